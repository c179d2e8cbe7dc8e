/*
 * Click handler for a text-entry confirm button: it passes the typed text to the Cocos side
 * through the local storage table, hides the soft keyboard, then tells the owning screen through
 * its Handler that the text is set. Both storage items are written after init and before destory,
 * and callCocos runs only once both are in place.
 */
package com.norrorix.mv.store.utils.diy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norrorix.mv.store.a.diy.ControlPSActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * 文字输入完成事件：把输入的文字交给cocos，收起键盘并通知面板文字设置完成
 */
public class InputTextListener implements View.OnClickListener {

    private EditText mEditText;
    private Activity mActivity;
    private Handler mHandler;

    public InputTextListener(EditText editText, Activity activity, Handler handler) {
        this.mEditText = editText;
        this.mActivity = activity;
        this.mHandler = handler;
    }

    @Override
    public void onClick(View v) {
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("what", "settext");
        Cocos2dxLocalStorage.setItem("text", mEditText.getText().toString());
        Cocos2dxHelper.callCocos();
        Cocos2dxLocalStorage.destory();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        // The Handler may be null; then only the text hand-off and keyboard hiding happen.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(ControlPSActivity.SET_TEXT_FINISH);
        }
    }
}
