/*
 * Shows the make-entry screen with two choices, and both open ImageCategoryActivity after writing
 * settings into DiyInfo. The media choice sets switch type 3 and starts the activity at once. The
 * ordinary choice sends a message to mHandlerP, which sets switch type 9, image limits of 100 and
 * the MAKEFASTCONTINUE_TYPE preference before starting the same activity. lazyLoad does nothing,
 * so all setup happens in onActivityCreated.
 */
package com.norrorix.mv.store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.BaseFragment;

/**
 * 制作入口
 */
public class MyMakeFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    LinearLayout layout_fast, layout_high;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and detached from any old parent, so it can be returned
        // again when the fragment's view is recreated.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mymake, container, false);
        } else {
            ViewGroup mGroup = (ViewGroup) mView.getParent();
            if (mGroup != null) {
                mGroup.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must come first, because addEventListener sets listeners on the layouts it finds.
        initUI();
        addEventListener();
    }

    void initUI() {

        layout_fast = (LinearLayout) mView.findViewById(R.id.ordinary_view);
        layout_high = (LinearLayout) mView.findViewById(R.id.media_view);
    }

    void addEventListener() {
        layout_fast.setOnClickListener(this);
        layout_high.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intentCategory;

        // Taps on other views fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.ordinary_view:
                // The Handler handles this later on its thread's looper, so the settings and the
                // activity start happen after onClick returns.
                mHandlerP.sendEmptyMessage(1);
                break;
            case R.id.media_view:
                DiyInfo.setmSwitchType(getContext(), 3);
                DiyInfo.setmChapterFrom(getContext(), 0);
                intentCategory = new Intent(getContext(), ImageCategoryActivity.class);
                startActivity(intentCategory);
                Util.openActivity(getContext());
                break;
        }

    }

    // 设置制作参数后跳转到图片分类界面
    private Handler mHandlerP = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(getContext(), ImageCategoryActivity.class);
            DiyInfo.setmSwitchType(getContext(), 9);
            DiyInfo.setmChapterFrom(getContext(), 0);
            SharedPreferenceUtil.getIntance().insertIntegerData(getContext(), "MAKEFASTCONTINUE_TYPE", 1);
            DiyInfo.setmImgCanAddNum(100);
            DiyInfo.setmImgMaxNum(100);
            DiyInfo.setmAllImageCount(3, 0);
            MyMakeFragment.this.startActivity(intent);
            Util.openActivity(getContext());
        }
    };

}
