/*
 * A dialog docked at the top of the screen that lists GroupInfo entries in a vertical
 * RecyclerView. The list height grows by one row per entry up to half of a maximum the caller
 * supplies. The constructor sizes the list, inflates and styles the window, installs an
 * outside-touch handler, then runs initUI and showUI in that order. Choices go through
 * SelectGroupAdapter with the choose filter and this dialog. Every dismissal ends with a call to
 * the close filter.
 */
package com.norrorix.mv.store.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.SelectGroupAdapter;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.recyclerview.WrapLinearLayoutManager;

import java.util.ArrayList;

/**
 * 选择需要添加到的群组
 */
public class GroupSelectPopupWindow extends Dialog {
    private RecyclerView mRecycler_View;
    private Context mContext;
    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<>();
    private OneIntFilter mChooseFilter;
    private NoValueFilter mCloseFilter;
    /**
     * Row height in pixels: 45dp converted for the device density, used for both the window's top
     * offset and the list height.
     */
    private int mSingle;
    /**
     * Cap on list height in pixels.
     */
    private int mHight;
    private View mMenuView;

    public GroupSelectPopupWindow(Context context, OneIntFilter canTalkFilter,NoValueFilter closeFilter, ArrayList<GroupInfo> groupinfos, int mWidth, int mHeight, int mMax) {
        super(context, R.style.dialog_button);
        mContext = context;
        mChooseFilter = canTalkFilter;
        mCloseFilter =closeFilter;
        mGroupInfos = groupinfos;
        // Integer half of the maximum; e.g. mMax 1601 gives 800.
        this.mHight = mMax/2;
        mSingle = Util.dip2px(mContext,45.0F);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_recycleriew, null);
        setContentView(mMenuView);
        getWindow().setGravity(Gravity.TOP);
        getWindow().setWindowAnimations(R.style.Popup_Animation_Down);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        // Pushes the window down from the top by one row height, e.g. 135 px at 3x density.
        lp.y = mSingle;

        getWindow().setAttributes(lp);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // Touch handling matches the bottom sheets: a release above pop_layout's
                        // top closes the dialog, and every root event is consumed.
                        dismiss();
                    }
                    v.performClick();
                }
                return true;
            }
        });
        initUI();
        showUI();
    }

    private void initUI(){
        // Dialog.findViewById searches the content view, so this must run after setContentView.
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        ViewGroup.LayoutParams params = mRecycler_View.getLayoutParams();
        // Height is rows times row height, capped. With mSingle 135 and mHight 800: 4 groups give
        // 540, 7 give 945, which is capped to 800 so the list scrolls. An empty list gives 0. The
        // params object is changed in place and applied at the next layout.
        params.height = mGroupInfos.size()*mSingle>mHight?mHight:mGroupInfos.size()*mSingle;
        mRecycler_View.setLayoutManager(new WrapLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
    }

    private void showUI(){
        // The adapter gets the same list object the height was computed from, so the height
        // matches the item count only while that list is unchanged.
        mRecycler_View.setAdapter(new SelectGroupAdapter(mContext,mChooseFilter,GroupSelectPopupWindow.this,mGroupInfos));
    }

    @Override
    public void dismiss() {
        // The close filter runs after the window is gone and on every dismissal path, including
        // the outside-touch handler.
        super.dismiss();
        mCloseFilter.noValueFilter();
    }
}
