/*
 * A full-width dialog docked at the bottom of the screen with three controls that all send clicks
 * to one listener supplied by the caller. That listener must tell the controls apart by view id.
 * The constructor inflates the layout, styles the window, installs an outside-touch handler, then
 * finds the controls and wires them. The dialog does not close itself on a button click; that is
 * left to the listener.
 */
package com.norrorix.mv.store.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;

//底部选项弹窗
public class ExitGroupPopupWindow extends Dialog {
    private Button mDissolve_Btn;//解散群
    private LinearLayout mTransfer_Btn;//转让群主
    private Button mCancel_Btn;//取消
    private View mMenuView;
    private View.OnClickListener mClickListener;
    private Context mContext;

    public ExitGroupPopupWindow(Context context, View.OnClickListener clickListener) {
        super(context, R.style.dialog_button);
        mContext = context;
        mClickListener = clickListener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_exit_group_bottom, null);
        setContentView(mMenuView);
        // Bottom gravity, the slide animation and a transparent window background let the inflated
        // layout's own background show as a sheet at the screen's lower edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.Popup_Animation_From_Bottom);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The attributes are read, changed and then written back with setAttributes so the window
        // applies full width and content height.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Releasing a touch above the top of pop_layout counts as a tap outside the sheet; e.g.
        // with pop_layout's top at 200 px, lifting at y=150 dismisses and lifting at 250 does not.
        // Returning true consumes the whole gesture on the root view.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                    v.performClick();
                }
                return true;
            }
        });
        // initUI must run before addEventListener, because the listener wiring uses the fields
        // initUI fills.
        initUI();
        addEventListener();
    }

    private void initUI() {
        mDissolve_Btn = (Button) mMenuView.findViewById(R.id.dissolve_btn);
        mTransfer_Btn = (LinearLayout) mMenuView.findViewById(R.id.transfer_btn);
        mCancel_Btn = (Button) mMenuView.findViewById(R.id.cancel_btn);
    }

    private void addEventListener() {
        mDissolve_Btn.setOnClickListener(mClickListener);
        mTransfer_Btn.setOnClickListener(mClickListener);
        mCancel_Btn.setOnClickListener(mClickListener);
    }

}
