/*
 * Shares an InviteInfo's title, content, download URL and image to QQ, Qzone, WeChat or the system
 * share chooser. Callers get the single instance from getIntance and pass in the Context and SDK
 * objects for each call, so the class keeps no state between shares. The QQ and Qzone paths cast
 * the context to Activity and report cancel or error through BaseIUiListener dialogs. The WeChat
 * path checks install and API support before sending.
 */
package com.norrorix.mv.store.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.InviteInfo;
import com.norrorix.mv.store.utils.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class InviteUtil {
    public static InviteUtil mIntance;

    /**
     * The instance is created lazily on first use, and every later call returns that same
     * instance.
     */
    public static InviteUtil getIntance() {
        if (mIntance == null) {
            mIntance = new InviteUtil();
        }
        return mIntance;
    }

    /**
     * Here imageUrl is one string. shareToZone sends the same image inside a list instead.
     */
    public void shareToQq(Context context, Tencent tencent, InviteInfo chapterInfo) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", chapterInfo.mTitle);
        params.putString("summary", chapterInfo.mContent);
        params.putString("targetUrl", chapterInfo.mDownloadUrl);
        params.putString("imageUrl", chapterInfo.mImageUrl);
        params.putString("appName",context.getString(R.string.app_name));
        tencent.shareToQQ((Activity) context, params, new BaseIUiListener(context));
    }

    /**
     * The Qzone call takes imageUrl as a string list, so the single image is wrapped in a
     * one-element ArrayList.
     */
    public void shareToZone(Context context, Tencent tencent, InviteInfo chapterInfo) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", chapterInfo.mTitle);
        params.putString("summary", chapterInfo.mContent);
        params.putString("targetUrl", chapterInfo.mDownloadUrl);
        params.putString("appName",context.getString(R.string.app_name));
        ArrayList<String> mArr=new ArrayList<>();
        mArr.add(chapterInfo.mImageUrl);
        params.putStringArrayList("imageUrl",mArr);
        tencent.shareToQzone((Activity) context,params,new BaseIUiListener(context));
    }

    /**
     * fromType 0 sends to a chat session with the title and content as given. Any other value
     * posts to the timeline with the two swapped. For example, fromType 1 shows mContent as the
     * title and mTitle as the description.
     */
    public void shareToWx(Context context, IWXAPI wxApi, Bitmap bitmap, InviteInfo chapterInfo, int fromType) {
        if (!wxApi.isWXAppInstalled()) {
            Util.toastDialogMessage(context, R.string.jm_share_installe_wx_str);
        } else if (!wxApi.isWXAppSupportAPI()) {
            Util.toastDialogMessage(context, R.string.jm_share_is_support_version_str);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            WXMediaMessage msg = new WXMediaMessage();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            webpage.webpageUrl = chapterInfo.mDownloadUrl;
            // The bitmap is converted to bytes by Util.bmpToByteArray and becomes the message
            // thumbnail.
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
            // A millisecond timestamp is used as the transaction id, so each request carries its
            // own tag.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // Only a false return is reported, as a share-failure dialog. A true return shows
            // nothing here.
            boolean fl = wxApi.sendReq(req);
            if (!fl)
                Util.toastDialogMessage(context, R.string.jm_share_fail_str);
        }
    }

    /**
     * Sends plain text of the form "<mTitle> , <mDownloadUrl>" through a chooser titled
     * jm_invite_friends_str. A null chooser shows the failure dialog instead of starting an
     * activity.
     */
    public void shareToOthers(Context context, InviteInfo chapterInfo) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.jm_share_str));
        textIntent.putExtra(Intent.EXTRA_TEXT, chapterInfo.mTitle + " , " + chapterInfo.mDownloadUrl);
        // FLAG_ACTIVITY_NEW_TASK is set on the inner send intent, not on the chooser that
        // startActivity receives.
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent mIntent = Intent.createChooser(textIntent, context.getString(R.string.jm_invite_friends_str));
        if (mIntent == null) {
            Util.toastDialogMessage(context, R.string.jm_share_fail_str);
        } else {
            context.startActivity(mIntent);
        }
    }

    /**
     * onComplete does nothing, so a successful QQ or Qzone share is silent. A cancel shows
     * jm_share_cancel_str, and an error shows the UiError's toString text in a dialog.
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
