/*
 * Shows a full-screen dialog that embeds a WebView from WebViewUtil into its layout and loads the
 * given url. The dialog is shown when constructed and closed through closeDialog.
 */
package com.norrorix.mv.store.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.WebViewUtil;

public class WebDialog {

    private String TAG = "trh" + this.getClass().getSimpleName();
    private AlertDialog mAlertDialog;
    private Context mContext;
    String url;

    WebViewUtil webViewUtil;
    private RelativeLayout mRlWeb;

    public WebDialog(Context _context,String url) {
        this.url=url;
        mContext = _context;
        synchronized (WebDialog.class) {
            // mAlertDialog is an instance field that starts null, so each construction creates a
            // new dialog and leaves any earlier WebDialog open.
            if (this.mAlertDialog == null) {
                this.mAlertDialog = new AlertDialog.Builder(_context).create();
            }
            if (this.mAlertDialog.isShowing()) {
                this.mAlertDialog.dismiss();
            }
            // Outside touches don't close it, but Back still can, because cancelable is left
            // unchanged.
            this.mAlertDialog.setCanceledOnTouchOutside(false);
            this.mAlertDialog.show();
            initUI();
        }
    }

    private void bindViews(Window window) {
        mRlWeb = (RelativeLayout) window.findViewById(R.id.rl_web);
    }

    private void initUI() {
        Window window = this.mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_web);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // The window is sized to the full screen width and height reported by Util.
        p.height = Util.getScreenHeight(mContext);
        p.width = Util.getScreenWidth(mContext);
        window.setAttributes(p);     //设置生效
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bindViews(window);

        webViewUtil=new WebViewUtil(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The WebView is added to fill mRlWeb before the url is loaded.
        webViewUtil.intoView(mRlWeb,layoutParams);
        webViewUtil.loadUrl(url);
    }


    private void addEventListener() {
    }

    /**
     * Once closed, the reference is nulled and the instance shows nothing more.
     */
    public void closeDialog() {
        if (this.mAlertDialog != null && this.mAlertDialog.isShowing()) {
            this.mAlertDialog.dismiss();
            this.mAlertDialog = null;
        }
    }

}
