/*
 * A 150dp panel that splits a TemplateInfo list into pages of nine, each shown as a three-row
 * horizontal grid inside a ViewPager. An animated arrow image hints at the swipe direction. The
 * constructor computes the page count and the size of the last page, then initUI and addFragment
 * build the views, and addFragment finishes by calling showUI to attach the pager. Page changes
 * drive whereGo, which switches or restarts the arrow animation. Template picks come back through
 * chooseTemplate and go to one of two filters.
 */
package com.norrorix.mv.store.view.popup;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.ImageEditPopupwindowAdapter;
import com.norrorix.mv.store.adapter.diy.TemplateCategoryAdapter;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;

import java.util.ArrayList;

public class ImageCategoryPopupView extends LinearLayout implements ViewPager.OnPageChangeListener, ImageEditPopupwindowAdapter.ChooseTemplateFilter {
    private Context mContext;
    private ChooseActionFilter mChooseFilter;
    private ViewPager mView_Pager;
    /**
     * Prebuilt page views in page order; the pager adapter hands out these same instances, so each
     * page is created once.
     */
    private ArrayList<View> mViewLists = new ArrayList<>();
    private ArrayList<TemplateInfo> mImageCategoys = new ArrayList<>();
    private int mLastNum;//最后一页的数量
    private int mFlagNum;//一共有几页
    private LayoutInflater mInflater;
    private LinearLayout mAnimation_View;
    private ImageView mWhich_Img;
    /**
     * True while the left arrow drawable is the one loaded in mWhich_Img.
     */
    private boolean isLeft = false;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Last selected page, compared with the new one in onPageSelected to pick a direction.
     */
    private int mCurrentIndex = 0;
    final private int IS_LEFT = 1;
    final private int IS_RIGHT = 2;
    private TemplateCategoryAdapter.ReverseImageCategoryWindowFilter reverseImageCategoryWindowFilter;

    public ImageCategoryPopupView(Context context, ChooseActionFilter chooseFilter, ArrayList<TemplateInfo> imageCategoys, TemplateCategoryAdapter.ReverseImageCategoryWindowFilter reverseImageCategoryWindowFilter) {
        super(context);
        mContext = context;
        mChooseFilter = chooseFilter;
        mInflater = LayoutInflater.from(mContext);
        mImageCategoys = imageCategoys;
        // With 20 items, 20 % 9 = 2, so there are 20/9+1 = 3 pages and 2 items on the last page.
        // With 18 items the remainder is 0, so there are 2 pages and mLastNum becomes 9. With an
        // empty list mFlagNum is 0 and no page is built.
        mLastNum = mImageCategoys.size() % 9;
        mFlagNum = mLastNum == 0 ? mImageCategoys.size() / 9 : mImageCategoys.size() / 9 + 1;
        mLastNum = mLastNum == 0 ? 9 : mLastNum;
        setFocusable(false);
        this.reverseImageCategoryWindowFilter = reverseImageCategoryWindowFilter;
        // initUI must run before addFragment, which uses mAnimation_View and, through showUI,
        // mView_Pager and mWhich_Img.
        initUI();
        addEventListener();
        addFragment();
    }

    public void initUI() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 150.0F));
        setLayoutParams(lp);
        inflater.inflate(R.layout.layout_image_category_pop, this);
        mView_Pager = (ViewPager) findViewById(R.id.view_pager);
        mAnimation_View = (LinearLayout) findViewById(R.id.animation_view);
        mWhich_Img = (ImageView) findViewById(R.id.which_img);
    }

    private void addFragment() {
        int index = 0;
        if (mFlagNum == 1) {
            // The arrow hint is hidden only when there is exactly one page.
            mAnimation_View.setVisibility(GONE);
        } else {
            mAnimation_View.setVisibility(VISIBLE);
        }
        for (int i = 0; i < mFlagNum; i++) {
            ArrayList<TemplateInfo> cInfos = new ArrayList<>();
            // The last page takes mLastNum items and every other page nine, so index walks the
            // list once; with 20 items the pages get 0–8, 9–17 and 18–19.
            if (i == mFlagNum - 1) {
                for (int j = 0; j < mLastNum; j++) {
                    cInfos.add(mImageCategoys.get(index));
                    index++;
                }
            } else {
                for (int j = 0; j < 9; j++) {
                    cInfos.add(mImageCategoys.get(index));
                    index++;
                }
            }

            // The first page is type 1 and every later page type 2; the adapter also receives the
            // total page count.
            int pageType = i == 0 ? 1 : 2;
            View view = mInflater.inflate(R.layout.activity_ceshi2, null);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            RecyclerViewAdapter adapter = new RecyclerViewAdapter(new ImageEditPopupwindowAdapter(mContext, ImageCategoryPopupView.this, pageType, cInfos, mFlagNum));
            recyclerView.setAdapter(adapter);
            // Span count 3 with horizontal orientation gives three rows filled column by column,
            // so nine items form a 3×3 grid.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, LinearLayoutManager.HORIZONTAL, false));
            // The RecyclerView found by id, not the inflated root, is stored as the page.
            mViewLists.add(recyclerView);
        }
        showUI();
    }

    private void showUI() {
        // isLeft starts false, so this first call loads and starts the left drawable, which makes
        // mAnimationDrawable non-null before any later call.
        whereGo(IS_LEFT);
        mView_Pager.setAdapter(pagerAdapter);
        mView_Pager.setOnPageChangeListener(this);
        mView_Pager.setCurrentItem(0);
    }

    private void addEventListener() {
    }

    /**
     * Pages come from mViewLists. instantiateItem adds the view and returns it as its own key, so
     * isViewFromObject can match by identity. destroyItem removes the view from the container but
     * keeps it in the list for reuse.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return mViewLists.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewLists.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewLists.get(position));
            return mViewLists.get(position);
        }

    };

    /**
     * Stops any running animation, then loads the other direction's drawable only when the
     * direction changes, tracked by isLeft; otherwise it restarts the one already loaded. From
     * page 0 to 1 this gives IS_RIGHT with isLeft true, so the right drawable is loaded.
     */
    private void whereGo(int x) {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        switch (x) {
            case IS_LEFT:
                if (!isLeft) {
                    mWhich_Img.setImageResource(R.drawable.bg_image_go_left);
                    mAnimationDrawable = (AnimationDrawable) mWhich_Img.getDrawable();
                    mAnimationDrawable.start();
                    isLeft = true;
                } else {
                    mAnimationDrawable.start();
                }
                break;
            case IS_RIGHT:
                if (isLeft) {
                    mWhich_Img.setImageResource(R.drawable.bg_image_go_right);
                    mAnimationDrawable = (AnimationDrawable) mWhich_Img.getDrawable();
                    mAnimationDrawable.start();
                    isLeft = false;
                } else {
                    // This restart depends on mAnimationDrawable already being set, which the
                    // IS_LEFT call in showUI ensures.
                    mAnimationDrawable.start();
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int postion) {
        // Moving to a lower index plays the left hint, anything else the right one; 2→1 plays
        // left, 0→1 plays right.
        if (mCurrentIndex > postion) {
            whereGo(IS_LEFT);
        } else {
            whereGo(IS_RIGHT);
        }
        mCurrentIndex = postion;
    }

    /**
     * 选中模板后回调；为空时切换回分类视图
     */
    @Override
    public void chooseTemplate(TemplateInfo categoryInfo) {
        if (categoryInfo == null) {
            // Passes this view itself so the receiver knows which panel to swap.
            reverseImageCategoryWindowFilter.reverseImageCategoryWindow(ImageCategoryPopupView.this);
        } else {
            mChooseFilter.chooseActionFilter(categoryInfo);
        }
    }

    /**
     * Callback through which a picked template leaves this view.
     */
    public interface ChooseActionFilter {
        void chooseActionFilter(TemplateInfo templateInfo);
    }
}
