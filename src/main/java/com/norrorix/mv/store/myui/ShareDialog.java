/*
 * Shows a grid of share targets built from two parallel resource arrays, one of icons and one of
 * names, and passes them to ShareAdapter together with the dialog, the comic and the type.
 * ShareAdapter handles the taps. The type decides whether the last target is dropped before the
 * adapter is created.
 */
package com.norrorix.mv.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.ShareAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.ShareInfo;

import java.util.ArrayList;

/**
 * 分享到
 */
public class ShareDialog {

    /**
     * Gets one ShareInfo per entry of select_dialog_items, in array order.
     */
    private ArrayList<ShareInfo> mShareList = new ArrayList<ShareInfo>();

    private Context mContext;

    private AlertDialog mAlertDialog;
    private TextView mTitle_text;
    private GridView mGridView;

    public ShareDialog (Context context, Comic comic, int type) {
        mContext = context;
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_dialog);
        mTitle_text = (TextView) window.findViewById(R.id.title_text);
        mGridView = (GridView) window.findViewById(R.id.gridView);
        // addData must run before the trim below, which reads the list size.
        addData();
        // only types 1 and 3 keep the last share entry
        if (type != 1 && type != 3) {
            // Needs at least one item in select_dialog_items, otherwise the index is -1 and remove
            // throws. The last item is 我的相册.
            mShareList.remove(mShareList.size() - 1);
        }
        mGridView.setAdapter(new ShareAdapter(mContext,mAlertDialog,mShareList,comic,type));
    }

    public void setTitle (int tt) {
        mTitle_text.setText(tt);
        mTitle_text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_text.setTextSize(20);
    }


    private void addData () {
        // The icon and the name at the same index form one entry, so select_feed_icons must list
        // its icons in the same order as the names.
        TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.select_feed_icons);
        String[] arrs = mContext.getResources().getStringArray(R.array.select_dialog_items);
        for (int i = 0 ; i < arrs.length ; i++) {
            ShareInfo mShareInfo = new ShareInfo();
            int feedResId = typedArray.getResourceId(i, 0);
            mShareInfo.imageid = feedResId;
            mShareInfo.name = arrs[i];
            mShareList.add(mShareInfo);
        }
    }

}
