/*
 * A popup that shows a list of strings in a horizontal RecyclerView with a fade animation. The
 * constructor passes the inflated layout to BasePopupWindow, keeps the context and list, then
 * showUI attaches a GroupPopupAdapter built from them. initEvents adds no handlers; the adapter
 * also gets this popup.
 */
package com.norrorix.mv.store.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.GroupPopupAdapter;
import com.norrorix.mv.store.utils.recyclerview.WrapLinearLayoutManager;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class GroupPopupWindow extends BasePopupWindow{
    private RecyclerView mRecycler_View;
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so the caller's list object
     * is the one the adapter receives.
     */
    private ArrayList<String> mStringList = new ArrayList<>();

    public GroupPopupWindow(Context context, ArrayList<String> strings, int mWidth, int mHeight) {
        super(LayoutInflater.from(context).inflate(R.layout.layout_group_top_popup, null),
                mWidth, mHeight);
        mContext = context;
        mStringList = strings;
        this.setAnimationStyle(R.style.Popup_Animation_Alpha);
        // showUI uses mRecycler_View, which only initViews assigns, so initViews must already have
        // run by this point.
        showUI();
    }

    @Override
    public void initViews() {
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        // Horizontal, not reversed: items lay out left to right in list order.
        mRecycler_View.setLayoutManager(new WrapLinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
    }

    @Override
    public void initEvents() {

    }

    private void showUI(){
        // Passing the popup itself lets the adapter hold a reference to the window showing it.
        GroupPopupAdapter adapter = new GroupPopupAdapter(mContext,mStringList, GroupPopupWindow.this);
        mRecycler_View.setAdapter(adapter);
    }
}
