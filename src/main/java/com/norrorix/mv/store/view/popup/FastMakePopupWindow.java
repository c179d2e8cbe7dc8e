/*
 * A bottom sheet dialog with three text options whose clicks all go to one listener supplied by
 * the caller, which tells them apart by view id. The constructor inflates the layout into a
 * full-width window at the screen's bottom with a slide animation and a transparent background. A
 * touch released above pop_layout closes the dialog. Acting on a button, including closing, is the
 * listener's job.
 */
package com.norrorix.mv.store.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.mv.store.R;

//底部选项弹窗
public class FastMakePopupWindow extends Dialog {
    private TextView mContent_Btn;//从作品库中选择
    private TextView mDelete_Btn;//删除草稿
    private TextView mCancel_Btn;//取消
    private View mMenuView;
    private View.OnClickListener mClickListener;
    private Context mContext;

    public FastMakePopupWindow(Context context, View.OnClickListener clickListener) {
        super(context, R.style.dialog_button);
        mContext = context;
        mClickListener = clickListener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_fast_make_bottom, null);
        // The content view must be set before findViewById-style lookups and window styling that
        // depend on it.
        setContentView(mMenuView);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.Popup_Animation_From_Bottom);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The width and height changes take effect only once the attributes are written back with
        // setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // y comes from the root view's coordinates, so it compares directly with
                // pop_layout's top inside that root; release at y=80 with a top of 120 dismisses.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                    v.performClick();
                }
                // Every event on the root is consumed, so the root sees down, move and up for each
                // gesture.
                return true;
            }
        });
        // Lookup first, then wiring, since addEventListener reads the fields initUI sets.
        initUI();
        addEventListener();
    }

    private void initUI() {
        mContent_Btn = (TextView) mMenuView.findViewById(R.id.content_btn);
        mDelete_Btn = (TextView) mMenuView.findViewById(R.id.delete_btn);
        mCancel_Btn = (TextView) mMenuView.findViewById(R.id.cancel_btn);
    }

    private void addEventListener() {
        mContent_Btn.setOnClickListener(mClickListener);
        mDelete_Btn.setOnClickListener(mClickListener);
        mCancel_Btn.setOnClickListener(mClickListener);
    }

}
