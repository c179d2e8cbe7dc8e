/*
 * Shows a swipeable full-screen preview of local image files whose names arrive in the intent,
 * opening at a given position. A round indicator and the current index follow each page change.
 * The replace button stores that index and a switch type in DiyInfo, opens ImageCategoryActivity
 * and closes the preview. Each page loads its file synchronously while the page is built.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.roundlinearlayout.RoundNavigationIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DiyPreViewPhotosActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager mView_Pager;// 图片viewPager
    private ImageView mClose_Img;// 关闭界面
    private TextView mReplace_Btn;// 替换按钮

    private RoundNavigationIndicator indicator;//指示器

    /**
     * getIntentData overwrites this with the intent's list, so callers must pass "imageList";
     * otherwise initUI's size call has nothing to read.
     */
    private ArrayList<String> mImageList = new ArrayList<String>();
    /**
     * This is the starting page, and it also seeds mCurrentIndex so pressing replace without
     * swiping uses it.
     */
    private int mPosition;
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_preview_photos);
        getIntentData();
        initUI();
        addEventListener();
        showUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void getIntentData(){
        mImageList = (ArrayList<String>) getIntent().getSerializableExtra("imageList");
        mPosition = getIntent().getIntExtra("position",0);
        mCurrentIndex = mPosition;
    }

    private void initUI(){
        indicator = (RoundNavigationIndicator) this
                .findViewById(R.id.indicator);
        // The indicator count is set before the selection, and it is redrawn after every change.
        indicator.setLenght(mImageList.size());// 设置指示器数量
        indicator.setSelected(mPosition);// 设置当前指示器
        indicator.draw();// 绘制指示器

        mView_Pager = (ViewPager) findViewById(R.id.view_pager);
        mReplace_Btn = (TextView)findViewById(R.id.replace_btn);
        mClose_Img = (ImageView) findViewById(R.id.close_img);

    }

    private void addEventListener(){
        mView_Pager.addOnPageChangeListener(this);
        mReplace_Btn.setOnClickListener(this);
        mClose_Img.setOnClickListener(this);

    }

    private void showUI(){
        mView_Pager.setAdapter(new MyPagerAdapter());
        // This must come after setAdapter, because ViewPager clamps the requested item to the
        // adapter's count.
        mView_Pager.setCurrentItem(mPosition);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // This keeps the indicator and mCurrentIndex in step with the visible page, so replace
        // acts on the page being viewed.
        indicator.setSelected(arg0);// 设置当前指示器
        indicator.draw();// 绘制指示器

        mCurrentIndex = arg0;
    }

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.close_img:// 关闭当前预览界面
                    onBackPressed();
                    break;
                case R.id.replace_btn:// 切换当前预览照片
                    Intent intent = new Intent();
                    intent.setClass(this, ImageCategoryActivity.class);
                    // The index and switch type 98 are stored in DiyInfo before the next screen
                    // starts, and finish removes the preview from the back stack.
                    DiyInfo.setmImageIndex(this, mCurrentIndex);
                    DiyInfo.setmSwitchType(this, 98);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed(){
        Util.closeActivity(this);
    }

    class MyPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater = LayoutInflater
                .from(getApplicationContext());

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by their root view, since instantiateItem returns the inflated
            // layout itself.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes a page the pager has dropped beyond its offscreen limit.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_image_pager, view,
                    false);

            ImageView imageview = (ImageView) imageLayout
                    .findViewById(R.id.image_view);
            imageview.setImageBitmap(ImageLoader.getInstance().loadImageSync(
                    ImageDownloader.Scheme.FILE.wrap(DiyInfo
                            .getmImgPath(DiyPreViewPhotosActivity.this)
                            + mImageList.get(position))));
            // The page is added to the container before it is returned, as PagerAdapter requires.
            view.addView(imageLayout);

            return imageLayout;
        }

    }
}
