/*
 * A 162dp panel showing template categories from a list of string maps in a three-column grid
 * built by TemplateCategoryAdapter. It shares the caller's container mPlace with a second-level
 * ImageCategoryPopupView. The reverse callback given to the adapter switches between the two
 * levels by adding or removing that view and hiding or showing this one, and mIsImageCategoryShow
 * records which level is visible. backPressed lets the host step back from the second level.
 */
package com.norrorix.mv.store.view.popup;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.TemplateCategoryAdapter;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageTemplateCategoryPopupView extends    LinearLayout{
    private Context mContext;
    private ImageCategoryPopupView.ChooseActionFilter mChooseFilter;
    private RecyclerView mRecycler_View;
    private ArrayList<HashMap<String, String>> mTemplates= new ArrayList<>();

    /**
     * True while a second-level view is in mPlace and this panel is hidden.
     */
    private boolean mIsImageCategoryShow = false;
    private LinearLayout mPlace;
    private ImageCategoryPopupView mSecondView;
    private Handler mHandler;
    private int mFromType;
    private int mFlag,mImgCount;
    /**
     * Always this panel; the anonymous callback uses it to hide and show the first level.
     */
    private ImageTemplateCategoryPopupView mFirstView;

    public ImageTemplateCategoryPopupView(Context context, ImageCategoryPopupView.ChooseActionFilter chooseFilter, Handler handler, int fromType, int flag, int imgCount,ArrayList<HashMap<String, String>> Templates,LinearLayout place) {
        super(context);
        mContext = context;
        mChooseFilter = chooseFilter;
        mHandler = handler;
        mFromType = fromType;
        mFlag = flag;
        mImgCount = imgCount;
        mTemplates = Templates;
        setFocusable(false);
        mPlace = place;
        mFirstView = ImageTemplateCategoryPopupView.this;
        initViews();
        showUI();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_ceshi, this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 162.0F));
        setLayoutParams(lp);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycler_View.setLayoutManager(new GridLayoutManager(mContext,3));
        mRecycler_View.setHasFixedSize(true);
    }

    private void showUI(){
        mRecycler_View.setAdapter(new TemplateCategoryAdapter(mContext, mChooseFilter, mFromType, mFlag , mImgCount,mTemplates,new TemplateCategoryAdapter.ReverseImageCategoryWindowFilter() {
            @Override
            public void reverseImageCategoryWindow(ImageCategoryPopupView pop) {
                // The flag alone chooses between opening and closing: the first call adds pop and
                // hides this panel, the next removes pop and shows it again. An
                // ImageCategoryPopupView that receives a null template and passes itself therefore
                // closes the second level.
                if(!mIsImageCategoryShow){
                    mPlace.addView(pop);
                    mSecondView = pop;
                    mFirstView.setVisibility(GONE);
                    mIsImageCategoryShow = true;
                    // Message 1 is sent only when opening; closing sends nothing to the handler.
                    mHandler.sendEmptyMessage(1);
                }else {
                    // 移除视图
                    mFirstView.setVisibility(VISIBLE);
                    mPlace.removeView(pop);
                    mIsImageCategoryShow = false;
                }
            }
        }));
        mRecycler_View.setVisibility(VISIBLE);
    }

    /**
     * Returns true only when it closed the second level, so the host can tell whether the back
     * press was consumed.
     */
    public boolean backPressed(){
        boolean handled = false;
        if(mIsImageCategoryShow){
            mFirstView.setVisibility(VISIBLE);
            // Removes the view stored when the level opened, the same one the toggle added, and
            // clears the flag so the next toggle opens again.
            mPlace.removeView(mSecondView);
            mIsImageCategoryShow = false;
            handled = true;
        }
        return handled;
    }


}
