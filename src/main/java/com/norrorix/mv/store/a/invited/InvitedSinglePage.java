/*
 * Shows the user's own invite code and shares it to QQ zone, to WeChat, or through a generic
 * share. onCreate builds the SDK handles and image options, then the views and listeners, and then
 * calls getData. A code cached in DiyData is shown at once; otherwise a GET tagged with TAG
 * fetches the code, caches it and shows it, and onDestroy cancels that request by the tag. The
 * share handlers read invitecode and userInfo as getData left them. A WeChat share with an avatar
 * first loads the image and is finished inside ImageLoadingListenerImpl.
 */
package com.norrorix.mv.store.a.invited;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.share.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitedSinglePage extends Activity implements View.OnClickListener{
	
	/**
	 * Because the field is static, the timestamp is fixed once per class load, so every instance
	 * shares this tag and cancelTag in onDestroy cancels requests made by any of them.
	 */
	public static final String TAG = InvitedSinglePage.class.getSimpleName() + System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_single_page_activity);
		getIntentData();
		initUI();
		addEventListener();
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	/**
	 * getData replaces this with the UserDao lookup, and the share cases read mAvatarImage from
	 * it.
	 */
	private UserInfo userInfo = new UserInfo();
	private IWXAPI wxApi;
	private Tencent mTencent;
	/**
	 * An empty value means the code is not known yet and makes getData ask the server. Share texts
	 * use whatever value is here at click time.
	 */
	private String invitecode = "";
	
	private void getIntentData(){
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",this);
		// These options are used only when loading the avatar for a WeChat share.
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false,ImageScaleType.IN_SAMPLE_INT, 0);
	}
	private RelativeLayout back_view,load_view;
	private TextView title_text;
	
	private ScrollView scrollView;
	
	private Button zoneBtn,weiXinFriendBtn,weiXinBtn,otherBtn;
	private TextView invitedCodeTextView;
	private ImageView reload_btn;
	
	private AnimationDrawable animationDrawable;
	private void initUI(){
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(R.string.jm_invited_friend_str);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		
		zoneBtn = (Button)findViewById(R.id.zoneBtn);
		weiXinFriendBtn = (Button)findViewById(R.id.weixinfriendBtn);
		weiXinBtn = (Button)findViewById(R.id.weixinBtn);
		otherBtn = (Button)findViewById(R.id.otherBtn);
		invitedCodeTextView = (TextView)findViewById(R.id.invitedCodeTextView);
		load_view = (RelativeLayout)findViewById(R.id.load_view);
		// The loadImage view's drawable must be an AnimationDrawable, or this cast fails during
		// onCreate.
		animationDrawable = (AnimationDrawable)((ImageView)findViewById(R.id.loadImage)).getDrawable();
		reload_btn = (ImageView)findViewById(R.id.reload_btn);
	}
	private void addEventListener(){
		back_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		
		zoneBtn.setOnClickListener(this);
		weiXinFriendBtn.setOnClickListener(this);
		weiXinBtn.setOnClickListener(this);
		otherBtn.setOnClickListener(this);
	}
	
	private void getData(){
		// Only the empty default triggers the network request; any cached code skips it.
		invitecode = DiyData.getIntance().getStringData(this, "invitecode", "");
		loginuid = Util.getLoginUserId(this);
		userInfo = UserDao.getInstan(this).getUserByUserId(loginuid);
		if(invitecode.length() == 0){
			HashMap<String, String> map = new HashMap<>();
			map.put("loginuid", String.valueOf(loginuid));
			OkHttpUtils.get()
			.url("http://server.example:8080/api/UserInviteAction_getInviteInfo")
			.tag(TAG)
			.params(map)
			.build()
			.execute(new StringCallback() {

				@Override
				public void onBefore(Request request) {
					scrollView.setVisibility(View.GONE);
					load_view.setVisibility(View.VISIBLE);
					
					if(!animationDrawable.isRunning())
					animationDrawable.start();
					reload_btn.setVisibility(View.GONE);
				}

				@Override
				public void onAfter() {
					// onAfter hides the spinner on both success and error, while onError and
					// onResponse decide whether reload_btn appears.
					load_view.setVisibility(View.GONE);
					
					if(animationDrawable.isRunning())
					animationDrawable.stop();
				}

				@Override
				public void onError(Call call, Exception e) {
					// A cancelled call, for example one cancelled by cancelTag in onDestroy,
					// returns without touching any views.
					if(call.isCanceled())return;
					if(InvitedSinglePage.this == null)return;
					if(InvitedSinglePage.this.isFinishing())return;
					reload_btn.setVisibility(View.VISIBLE);
					Util.toastMessage(InvitedSinglePage.this, R.string.jm_net_is_not_connect_str);
				}

				@Override
				public void onResponse(String result) {
					if(InvitedSinglePage.this == null)return;
					if(InvitedSinglePage.this.isFinishing())return;
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						// A code of 0 counts as failure and shows the server's msg; any other code
						// reads data. For example, {"code":1,"data":[{"invitecode":"X"}]} shows X
						// and caches it, so the next getData skips the request.
						if(code == 0){
							reload_btn.setVisibility(View.VISIBLE);
							Util.toastMessage(InvitedSinglePage.this, jsonObject.getString("msg"));
						}else{
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// An empty data array leaves the content hidden and only offers
							// reload.
							if(jsonArray.length() > 0){
								scrollView.setVisibility(View.VISIBLE);
								JSONObject resObject = jsonArray.getJSONObject(0);
								invitecode = resObject.getString("invitecode");
								invitedCodeTextView.setText("邀请码："+invitecode);
								DiyData.getIntance().insertStringData(InvitedSinglePage.this, "invitecode", invitecode);
							}else{
								reload_btn.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						reload_btn.setVisibility(View.VISIBLE);
					}
				}
			});
		}else{
			scrollView.setVisibility(View.VISIBLE);
			invitedCodeTextView.setText("邀请码："+invitecode);
		}
		
	}
	
	private WaitDialog waitDialog;
	private DisplayImageOptions options;
	private int loginuid;
	@Override
	public void onClick(View v) {
		if(Util.isFastDoubleClick())return;
		switch(v.getId()){
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.reload_btn:
			// Reloading re-runs getData, which checks the cache again before going to the network.
			getData();
			break;
		case R.id.zoneBtn://QQ空间
			// An avatar that is empty or ends with "/" is replaced by the fixed icon URL.
			ShareHelper.getIntance().shareToQQzone(this, mTencent, "这是我做的相册，支持我并给我点赞吧。", "一起参加百万现金派送邀请活动，邀请码:"+invitecode, 
					"http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.mv.store", (userInfo.mAvatarImage.endsWith("/")||userInfo.mAvatarImage.length() == 0)?"http://server.example:8080/appicon/mv.png":userInfo.mAvatarImage, null);
			break;
		case R.id.weixinfriendBtn:
		case R.id.weixinBtn:
			// Without a usable avatar, the bundled logo is shared at once. The last argument is 0
			// for weixinBtn and 1 for weixinfriendBtn.
			if(userInfo.mAvatarImage.endsWith("/")||userInfo.mAvatarImage.length() == 0){
				ShareHelper.getIntance().shareToWeiXin(this, wxApi, BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo), "这个应用好赞，不玩你就OUT了。", "一起参加百万现金派送邀请活动，邀请码:"+invitecode
						, "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.mv.store", System.currentTimeMillis()+"",v.getId() == R.id.weixinBtn?0:1);
			}else{
				// The dialog is kept in a field so that whichever listener callback fires can
				// dismiss it and clear it.
				waitDialog = new WaitDialog(this);
				waitDialog.setMessage(R.string.jm_parse_cover_dialog_str);
				// Each load gets its own listener carrying the 0/1 flag, so the later callback
				// shares to the target that was tapped.
				ImageLoader.getInstance().loadImage(userInfo.mAvatarImage, options,new ImageLoadingListenerImpl((v.getId() == R.id.weixinBtn)?0:1));
			}
			break;
		case R.id.otherBtn://其它
			ShareHelper.getIntance().shareToother(InvitedSinglePage.this, "邀请您使用魔音秀观看ta制作的高清相册，邀请码:"+invitecode+"，【下载地址】 "+"http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.mv.store");
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	
	
	/**
	 * Finishes a WeChat share once the avatar load ends. Every callback except onLoadingStarted
	 * dismisses waitDialog and sets it to null.
	 */
	private class ImageLoadingListenerImpl implements ImageLoadingListener{
		
		private int flag;
		
		public ImageLoadingListenerImpl(int i){
			flag = i;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if(waitDialog != null){
				waitDialog.dismiss();
				waitDialog = null;
			}
			Util.toastMessage(InvitedSinglePage.this, "图片解析失败");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if(waitDialog != null){
				waitDialog.dismiss();
				waitDialog = null;
			}
			Bitmap bitmap = null;
			// A null image falls back to the logo. Otherwise extractThumbnail scales and
			// center-crops the image to 100×100 for the share thumbnail.
			if(loadedImage == null){
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
			}else{
				bitmap = ThumbnailUtils.extractThumbnail(loadedImage, 100, 100);
			}
			ShareHelper.getIntance().shareToWeiXin(InvitedSinglePage.this, wxApi, bitmap, "一起参加百万现金派送邀请活动，邀请码:"+invitecode, "这个应用好赞，不玩你就OUT了。"
					, "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.mv.store", System.currentTimeMillis()+"",flag);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if(waitDialog != null){
				waitDialog.dismiss();
				waitDialog = null;
			}
			Util.toastMessage(InvitedSinglePage.this, "图片解析取消");
		}
		
	}

}
