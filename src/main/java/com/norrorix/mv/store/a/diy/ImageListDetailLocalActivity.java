/*
 * Lets the user page through local images passed in the intent and edit one caption per image. A
 * single EditText serves every page. mCustomTextWatch is built on the same list and attached to
 * that box. Each swipe moves the watcher's position before refilling the box with that image's
 * caption. Images are read from each item's mMd5Path as file URIs.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.CustomTextWatch;
import com.norrorix.mv.store.view.imageview.ZoomImageView;
import com.norrorix.mv.store.view.viewpager.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @description 本地图片详情列表
 */
public class ImageListDetailLocalActivity extends Activity implements View.OnClickListener {

    /** 图片放大缩小控件 */
    private HackyViewPager mViewPager;
    /** 返回按钮 */
    private ImageView picture_iv_back;
    /** 图片集合 */
    private ArrayList<ImageInfo> mImageList =  new ArrayList<ImageInfo>();
    /** 当前图片的索引 */
    private int mCurrentIndex;
    /** 每张图片的评论 */
    private EditText mContext_Edit;
    /**
     * Watcher built on mImageList; its item position is kept equal to the page on screen.
     */
    private CustomTextWatch mCustomTextWatch;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagelist_detail_loacl);
        // getIntentData must run first: it builds mCustomTextWatch, which addEventListener
        // attaches.
        getIntentData();
        initView();
        addEventListener();
        initParams();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Util.hideSoftInputView2(this);
        MobclickAgent.onPause(this);
    }

    /**
     * @description 获取Intent传递的数据
     */
    private void getIntentData() {
        // Precondition: the intent carries the list. It is used unchecked here and in the pager.
        mImageList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("mImageList");
        
        // The watcher receives this same list object, the one the pager and the edit box read.
        mCustomTextWatch = new CustomTextWatch(mImageList);
        mCurrentIndex = getIntent().getIntExtra("mCurrentIndex", 0);
    }

    private void initView() {
        mViewPager = (HackyViewPager) findViewById(R.id.photo_vp);
        picture_iv_back = (ImageView) findViewById(R.id.back_img);
        mContext_Edit = (EditText) findViewById(R.id.context_edit);
    }

    private void addEventListener() {
        picture_iv_back.setOnClickListener(this);
        mContext_Edit.addTextChangedListener(mCustomTextWatch);
        // Set to the starting page before initParams fills the box, so the first setText already
        // has the right position.
        mCustomTextWatch.setItemPosition(mCurrentIndex);
    }

    private void initParams() {
        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPagerChangeListener());
        mViewPager.setCurrentItem(mCurrentIndex);
        // Loads the starting caption. The watcher is already attached, so this setText also
        // reaches it.
        mContext_Edit.setText(mImageList.get(mCurrentIndex).mContent);
        // This listener replaces the one set in addEventListener, so the back image calls finish
        // directly rather than going through onClick.
        picture_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            //返回按钮
            case R.id.back_img:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }
    
    /**
     * @description 滑动图片切换的监听器
     */
    private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The position is updated before setText, so the watcher already points at the new
            // page when the refill fires it.
            mCustomTextWatch.setItemPosition(arg0);
            mContext_Edit.setText(mImageList.get(arg0).mContent);
        }

    }
    
    /**
     * @description 图片切换的适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mView = getLayoutInflater().inflate(R.layout.activity_image_scale, null);
            final ZoomImageView mZoom_Img = (ZoomImageView) mView.findViewById(R.id.zoom_img);
            ImageInfo mImageInfo = mImageList.get(position);
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mImageInfo.mMd5Path), mZoom_Img);
            mZoom_Img.setTypes(1);
            mZoom_Img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Tapping the image hides the keyboard opened for the caption box.
                    Util.hideSoftInputView2(ImageListDetailLocalActivity.this);
                }
            });
            container.addView(mView);
            return mView;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are keyed by their root view, the object instantiateItem returns.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            View mView = (View) obj;
            container.removeView(mView);
        }
    }
    
}
