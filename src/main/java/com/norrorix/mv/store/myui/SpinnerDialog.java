/*
 * Shows a list dialog of fixed choices: marital status when type is 1, and gender for any other
 * type. It passes the options, the target TextView and the dialog to SpAdapter, which handles the
 * selection.
 */
package com.norrorix.mv.store.myui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.SpAdapter;

/**
 * 选择用户 婚姻状态或性别
 */
public class SpinnerDialog {

    private String[] mArrs;
    private Context mContext;

    private AlertDialog mAlertDialog;
    private TextView mTitle_Text;
    private ListView mListView;

    public SpinnerDialog (Context context, TextView textView, int type) {
        mContext = context;
        if (type == 1) {
            mArrs = new String[]{"单身","单身交友","已婚","保密"};
        } else{
            mArrs = new String[]{"男","女"};
        }
        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
        Window mWindow = mAlertDialog.getWindow();
        mWindow.setContentView(R.layout.layout_spinner);
        mTitle_Text = (TextView) mWindow.findViewById(R.id.title);
        mListView = (ListView) mWindow.findViewById(R.id.listView);
        // A divider height of zero removes the separators between list items.
        mListView.setDividerHeight(0);
        mListView.setAdapter(new SpAdapter(mContext,textView,mAlertDialog,mArrs));
    }

    public void setTitle(int tt) {
        mTitle_Text.setText(tt);
        mTitle_Text.setTextColor(mContext.getResources().getColor(R.color.diytitle));
        mTitle_Text.setTextSize(20);
    }

    /**
     * Acts only on a showing dialog and then drops the reference, so repeated calls do nothing.
     */
    public void dismiss () {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

}
