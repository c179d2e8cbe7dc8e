/*
 * Shares content in four ways: plain text through the system share chooser, a web-page link
 * through the WeChat API (IWXAPI) to a chat or the timeline, and a link to Qzone or a QQ friend
 * through the Tencent SDK. One shared instance is reached through getIntance. When the QQ methods
 * get a non-null url, a BaseUiListener reports cancel and error as toasts. On completion it starts
 * AddWealthThread with that url, and this helper is passed as the callback.
 */
package com.norrorix.mv.store.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddWealthThread;
import com.norrorix.mv.store.utils.customfilter.WealthCustomFilter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享类
 *
 */
public class ShareHelper implements WealthCustomFilter{

	/**
	 * Single shared instance, created lazily by getIntance and reused after that.
	 */
	public static ShareHelper intance = null ;
	
	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static ShareHelper getIntance(){
		if(intance == null)
			intance = new ShareHelper() ;
		return intance ;
	}
	
	/****
	 * 通过系统分享选择器分享文字
	 * @param mContext 上下文对象
	 * @param extra_text 分享的文字
	 */
	public synchronized void shareToother(Context mContext , String extra_text){
		
		// Builds a plain-text ACTION_SEND intent that carries a subject from resources and the
		// caller's text.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		intent.putExtra(Intent.EXTRA_SUBJECT,mContext.getResources().getString(R.string.jm_serial_page_share_subject_str));
		intent.putExtra(Intent.EXTRA_TEXT,extra_text);  
		
		// NEW_TASK lets startActivity work when mContext is not an Activity, such as an
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        
        Intent chooserIntent = Intent.createChooser(intent, mContext.getResources().getString(R.string.jm_serial_page_share_str));
        if(chooserIntent == null || "".equals(chooserIntent)){
        	return ;
        }
        // If launching the chooser throws, the user sees a toast and the exception is not passed
        // on.
        try{
        	mContext.startActivity(chooserIntent);
        } 
        catch (Exception e){
        	Util.toastDialogMessage(mContext, "找不到相应的应用，暂时不能分享。") ;
        }
	}
	
	/****
	 * 分享到微信W
	 * @param mContext 上下文对象
	 * @param wxApi 
	 * @param thumbBmp 缩略图
	 * @param title 
	 * @param description
	 * @param shareurl 分享链接
	 * @param transaction 
	 * @param flag 为0分享给微信朋友，其他分享到朋友圈
	 */
	public synchronized void shareToWeiXin(Context mContext, IWXAPI wxApi , Bitmap thumbBmp, String title, String description  ,  String shareurl , String transaction  , int flag) {
		
        // Checks that the app is installed and then that its API is supported. Either failure
        // shows a toast and sends nothing.
        if(!wxApi.isWXAppInstalled())
        	Util.toastDialogMessage(mContext, "请先安装微信") ;
        else{
        	if(!wxApi.isWXAppSupportAPI())
        		Util.toastDialogMessage(mContext, "当前微信版本不支持分享") ;
        	else{
		    	WXWebpageObject webpage = new WXWebpageObject();
		    	webpage.webpageUrl = shareurl ;
		    	WXMediaMessage msg = new WXMediaMessage();
		    	
		    	msg.thumbData = Util.bmpToByteArray(thumbBmp, true) ;
		    	// With flag 0 the title and description are used as given. With any other flag
		    	// they are swapped, so the description becomes the title shown on the timeline.
		    	msg.title       = flag == 0 ? title : description ;  
		    	msg.description = flag == 0 ? description : title;  
		    	msg.mediaObject = webpage ;
		    	    
		        SendMessageToWX.Req req = new SendMessageToWX.Req();  
		        req.message     = msg;  
		        // Flag 0 selects the chat session scene, and any other value selects the timeline.
		        req.scene       = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		        req.transaction = transaction;
		        // sendReq returns false when the request could not be dispatched, and only then is
		        // a failure toast shown.
		        boolean fl = wxApi.sendReq(req);
		        if(!fl)
		        	Util.toastDialogMessage(mContext, "分享失败");
        	}
        }
	}
	
	/****
	 * 腾讯QQ空间分享
	 * @param mContext 上下文对象
	 * @param sharetitle 标题
	 * @param sharecontent 分享的内容
	 * @param shareurl 分享的url
	 * @param imagepath 图片路径
	 */
	public void shareToQQzone(Context mContext, Tencent mTencent, String sharetitle , String sharecontent , String shareurl , String imagepath , String url) {
		// Bundle keys follow the Tencent SDK share parameter names, and the app name comes from
		// resources.
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", sharetitle);
		params.putString("summary", sharecontent);
		params.putString("targetUrl", shareurl);
		params.putString("appName", mContext.getResources().getString(R.string.jm_app_name_str));
		
		// Qzone takes a list of image URLs, which here holds only imagepath, while shareToQQ
		// passes one string under the same key.
		ArrayList<String> imageUrls = new ArrayList<String>();//这里设置图片
		imageUrls.add(imagepath);
		params.putStringArrayList("imageUrl", imageUrls);
		// mContext must be an Activity or the cast throws. With a null url no listener is
		// attached, so there is no feedback and no AddWealthThread.
		mTencent.shareToQzone((Activity)mContext, params, url == null ? null : new BaseUiListener(mContext , url));
	}
	
	  /***
	   * 分享给QQ好友
	   * @param mContext 上下文对象
	 * @param mTencent 
	   * @param sharetitle 标题
	   * @param sharecontent 分享的内容
	   */
	  public void shareToQQ(Context mContext ,  Tencent mTencent, String sharetitle, String sharecontent, String shareurl, String imagepath, String url) {
		  
	      final Bundle params = new Bundle();
	      params.putInt("req_type", 1);
	      params.putString("title", sharetitle );
	      params.putString("summary", sharecontent);
	      params.putString("targetUrl", shareurl);
	      params.putString("imageUrl", imagepath);
	      params.putString("appName", mContext.getResources().getString(R.string.jm_app_name_str));
	      // Same Activity requirement and null-url rule as the Qzone share.
	      mTencent.shareToQQ((Activity)mContext, params, url == null ? null : new BaseUiListener(mContext , url));
	   }
	  
	  /**
	   * Listener for a single share, holding the context used for toasts and the url passed to
	   * AddWealthThread.
	   */
	  private class BaseUiListener implements IUiListener{
			private Context mContext ;
			private String url ;

			public BaseUiListener(Context mContext , String url){
				this.mContext = mContext ;
				this.url = url ;
			}
			
			@Override
			public void onCancel() {
				Util.toastDialogMessage(mContext, "分享取消") ;
			}

			@Override
			public void onComplete(Object arg0) {
				// A completed share starts AddWealthThread on its own thread, and ShareHelper.this
				// receives its result.
				new AddWealthThread(mContext, ShareHelper.this, url).start() ;
			}

			@Override
			public void onError(UiError arg0) {
				// Shows the SDK's UiError text directly to the user.
				Util.toastDialogMessage(mContext, arg0.toString()) ;
			}
		}
	  
	  @Override
	public void addWealthSuccess() {
		
	}
}
