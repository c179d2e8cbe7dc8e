/*
 * A bottom-animated popup with three text buttons that reports the user's pick to an OneIntFilter
 * when it closes. onClick stores 1, 2 or 0 in mType and then dismisses. The overridden dismiss
 * passes mType on before closing, so the filter hears a value on every dismissal, not only on
 * button clicks.
 */
package com.norrorix.mv.store.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;

public class AddMatePopupwindow extends BasePopupWindow implements View.OnClickListener{

    private TextView mDesk_Btn;
    private TextView mRoom_Btn;
    private TextView mCancel_Btn;
    private OneIntFilter mFilter;
    /**
     * Starts at 0, so closing before any button is tapped reports 0. It is never reset, so a later
     * close that does not come from a button reports the last stored choice.
     */
    private int mType = 0;

    public AddMatePopupwindow(Context context, OneIntFilter filter,int mWidth, int mHeight) {
        super(LayoutInflater.from(context).inflate(R.layout.popupwindow_add_mate, null), mWidth, mHeight);
        this.setAnimationStyle(R.style.Popup_Animation_From_Bottom);
        mFilter = filter;
    }

    @Override
    public void initViews() {
        mDesk_Btn = (TextView) findViewById(R.id.desk_btn);
        mRoom_Btn = (TextView) findViewById(R.id.room_btn);
        mCancel_Btn = (TextView) findViewById(R.id.cancel_btn);

    }

    @Override
    public void initEvents() {
        mDesk_Btn.setOnClickListener(this);
        mRoom_Btn.setOnClickListener(this);
        mCancel_Btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Taps for which isFastDoubleClick returns true change nothing and leave the popup open.
        if(!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.desk_btn:
                    mType = 1;
                    dismiss();
                    break;
                case R.id.room_btn:
                mType = 2;
                    dismiss();
                    break;
                case R.id.cancel_btn:
                    mType = 0;
                    dismiss();
                    break;
            }
        }
    }
    @Override
    public void dismiss() {
        // The filter is called before the window closes, so it sees the value set by the click
        // that triggered the close.
        mFilter.oneIntFilter(mType);
        super.dismiss();
    }
}
