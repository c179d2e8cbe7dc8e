/*
 * Shares a ChapterInfo to QQ, Qzone, WeChat or an Android chooser, using mShareUrl as the link and
 * mCoverImage as the picture. Callers reach one lazily created instance through getIntance and
 * supply the Context and SDK handles on every call, so nothing is stored across shares. The QQ and
 * Qzone methods require an Activity context because of the casts, and they report cancel and error
 * through BaseIUiListener. The WeChat path first checks that the client is installed and supports
 * the API, and only then builds and sends the message.
 */
package com.norrorix.mv.store.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareUtil {
    public static ShareUtil mIntance;

    /**
     * The instance is created on the first call, and later calls return that same object.
     */
    public static ShareUtil getIntance() {
        if (mIntance == null) {
            mIntance = new ShareUtil();
        }
        return mIntance;
    }

    /**
     * imageUrl goes in as a single string for QQ, while the Qzone method below sends a list.
     */
    public void shareToQq(Context context, Tencent tencent, ChapterInfo chapterInfo) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", chapterInfo.mTitle);
        params.putString("summary", chapterInfo.mContent);
        params.putString("targetUrl", chapterInfo.mShareUrl);
        params.putString("imageUrl", chapterInfo.mCoverImage);
        params.putString("appName",context.getString(R.string.app_name));
        tencent.shareToQQ((Activity) context, params, new BaseIUiListener(context));
    }

    /**
     * shareToQzone takes imageUrl as a string list, so the cover image is put in a one-element
     * ArrayList.
     */
    public void shareToZone(Context context, Tencent tencent, ChapterInfo chapterInfo) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", chapterInfo.mTitle);
        params.putString("summary", chapterInfo.mContent);
        params.putString("targetUrl", chapterInfo.mShareUrl);
        params.putString("appName",context.getString(R.string.app_name));
        ArrayList<String> mArr=new ArrayList<>();
        mArr.add(chapterInfo.mCoverImage);
        params.putStringArrayList("imageUrl",mArr);
        tencent.shareToQzone((Activity) context,params,new BaseIUiListener(context));
    }

    /**
     * With fromType 0 the message goes to a chat session with mTitle as the title. With any other
     * value, such as 1, it goes to the timeline with mContent as the title and mTitle as the
     * description.
     */
    public void shareToWx(Context context, IWXAPI wxApi, Bitmap bitmap, ChapterInfo chapterInfo, int fromType) {
        if (!wxApi.isWXAppInstalled()) {
            Util.toastDialogMessage(context, R.string.jm_share_installe_wx_str);
        } else if (!wxApi.isWXAppSupportAPI()) {
            Util.toastDialogMessage(context, R.string.jm_share_is_support_version_str);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            WXMediaMessage msg = new WXMediaMessage();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            webpage.webpageUrl = chapterInfo.mShareUrl;
            // Util.bmpToByteArray turns the bitmap into the byte array used as the thumbnail.
            msg.thumbData = Util.bmpToByteArray(bitmap,true);
            if (fromType == 0) {
                msg.title = chapterInfo.mTitle;
                msg.description =chapterInfo.mContent;
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                msg.title = chapterInfo.mContent;
                msg.description =chapterInfo.mTitle;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            msg.mediaObject = webpage;
            req.message = msg;
            // The current time in milliseconds tags the request as its transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // A false return means the request was not sent and shows the failure dialog. Success
            // shows nothing here.
            boolean fl = wxApi.sendReq(req);
            if (!fl)
                Util.toastDialogMessage(context, R.string.jm_share_fail_str);
        }
    }

    /**
     * The text shared is mTitle, " , " and mShareUrl joined, offered through a chooser titled
     * jm_share_detail_str. If createChooser returns null, a failure dialog is shown instead.
     */
    public void shareToOthers(Context context, ChapterInfo chapterInfo) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.jm_share_str));
        textIntent.putExtra(Intent.EXTRA_TEXT, chapterInfo.mTitle + " , " + chapterInfo.mShareUrl);
        // The new-task flag is set on the wrapped send intent, while startActivity is called with
        // the chooser.
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent mIntent = Intent.createChooser(textIntent, context.getString(R.string.jm_share_detail_str));
        if (mIntent == null) {
            Util.toastDialogMessage(context, R.string.jm_share_fail_str);
        } else {
            context.startActivity(mIntent);
        }
    }

    /**
     * A successful share is silent because onComplete is empty. Cancel shows jm_share_cancel_str,
     * and an error shows UiError.toString() in a dialog for the context given at construction.
     */
    private class BaseIUiListener implements IUiListener {
        private Context context;

        public BaseIUiListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCancel() {
            Util.toastDialogMessage(context, R.string.jm_share_cancel_str);
        }

        @Override
        public void onComplete(Object arg0) {
        }

        @Override
        public void onError(UiError errorMsg) {
            Util.toastDialogMessage(context, errorMsg.toString());
        }
    }


}
