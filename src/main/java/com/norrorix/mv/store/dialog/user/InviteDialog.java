/*
 * Shows a non-cancellable invite sheet that lists share targets in a grid. Each target pairs a
 * label and an icon from two resource arrays. The constructor starts GetInviteInfoThread for the
 * group, which reports back through oneIntOneInvite. oneIntOneInvite stores the InviteInfo and
 * sets mIsGet. oneUserFilter receives a chosen UserInfo and picks a route by matching its label
 * against mArrs: index 0 or 1 shares through Tencent, index 2 or 3 loads the invite image and then
 * shares to WeChat, and any other item uses a generic share. Only the close image dismisses the
 * dialog.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.UserInviteAdapter;
import com.norrorix.mv.store.bean.InviteInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.filter.OneIntOneInviteInfoFilter;
import com.norrorix.mv.store.utils.filter.OneUserInfoFilter;
import com.norrorix.mv.store.utils.recyclerview.CustomGridLayoutManager;
import com.norrorix.mv.store.utils.thread.user.GetInviteInfoThread;
import com.norrorix.mv.store.utils.user.InviteUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

//邀请弹框
public class InviteDialog  implements View.OnClickListener,OneIntOneInviteInfoFilter,OneUserInfoFilter{
	
	private TextView mTitle_Text;
	private ImageView mClose_Img;
	
	private RecyclerView mRecycler_View;
	
	
	private LinearLayout mBottom_View;
	
	private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
	
	private AlertDialog mAlertDialog;
	
	private IWXAPI mWxApi;
	private Tencent mTencent;
	private DisplayImageOptions mOptions;
	private Context mContext;
	
	private InviteInfo mInviteInfo;
	
	
	/**
	 * Routing in oneUserFilter compares labels with entries by index, so the order of
	 * select_share_items decides which share route each item takes.
	 */
	private String[] mArrs;
	private int mGroupId;
	private WaitDialog mWaitDialog;
	
	/**
	 * Stays false until the invite info arrives, and is never reset afterwards.
	 */
	private boolean mIsGet = false;
	
	public InviteDialog(Context context,int ID){
		
		this.mContext = context;
		this.mGroupId = ID;
		this.mAlertDialog = new AlertDialog.Builder(mContext).create();
		this.mAlertDialog.setCancelable(false);				 //设置是否可以通过点击Back键取消
		this.mAlertDialog.setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog 
		this.mAlertDialog.show();
		
		// The same app id is used to create the WeChat API and to register it; shareToWx later
		// receives this instance.
		this.mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		this.mWxApi.registerApp("YOUR_WX_APP_ID");
		
		//创建QQ分享对象
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		
		initUI();
		addEventListener();
		getDatas();
		
		// The thread starts only after the list and adapter exist, so the grid is visible while
		// the invite info loads.
		new GetInviteInfoThread(mContext,this,mGroupId,1).start();
	}
	
	private void initUI(){
		Window window = this.mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_layout_share);
		
		mTitle_Text = (TextView) window.findViewById(R.id.title_text);
		mClose_Img = (ImageView) window.findViewById(R.id.close_img);
		
		mRecycler_View = (RecyclerView) window.findViewById(R.id.recycler_view);
		mBottom_View = (LinearLayout) window.findViewById(R.id.bottom_view);
		mBottom_View.setVisibility(View.GONE);
	}
	
	private void addEventListener(){
		mClose_Img.setOnClickListener(this);
	}
	
	 /**
	  * Builds one UserInfo per label and pairs label i with drawable i from the parallel array; a
	  * missing icon entry yields resource id 0.
	  */
	 private void getDatas() {
		 TypedArray drawables = mContext.getResources()
	                .obtainTypedArray(R.array.select_share_icons);
	        mArrs = mContext.getResources().getStringArray(R.array.select_share_items);
	        for (int i = 0; i < mArrs.length; i++) {
	        	UserInfo templatetypeInfo = new UserInfo();
	        	templatetypeInfo.mDrawable = drawables.getResourceId(i, 0);
	        	templatetypeInfo.mResId = mArrs[i];
	            mUserList.add(templatetypeInfo);
	        }
	        showUI();
	   }
	 
	 private void showUI(){
		 mTitle_Text.setText(R.string.jm_invite_friends_str); 
		 // The adapter receives this object and the AlertDialog along with the item list.
		 UserInviteAdapter userInviteAdapter = new UserInviteAdapter(mContext,this, this.mAlertDialog, mUserList);
		 mRecycler_View.setAdapter(userInviteAdapter);
		 mRecycler_View.setLayoutManager(new CustomGridLayoutManager(mContext, 3));
	 }
	 
	 @Override
		public void onClick(View v) {
			if (Util.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.close_img:
				// Dismissing and nulling here makes this the only close path; a second tap finds
				// null and does nothing.
				if(this.mAlertDialog != null && this.mAlertDialog.isShowing()){
					this.mAlertDialog.dismiss();
					this.mAlertDialog = null;
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void oneIntOneInvite(int id, InviteInfo inviteInfo) {
			this.mInviteInfo = inviteInfo;
			this.mIsGet = true;
		}
		
		@Override
		public void oneUserFilter(UserInfo userInfo) {
			// Until oneIntOneInvite has run, mInviteInfo is unset, so taps are ignored instead of
			// sharing empty content.
			if(!mIsGet){
				return;
			}
			if(userInfo.mResId.equals(mArrs[0])){//QQ好友
				InviteUtil.getIntance().shareToQq(mContext,mTencent,mInviteInfo);
			}else if(userInfo.mResId.equals(mArrs[1])){//QQ空间
				InviteUtil.getIntance().shareToZone(mContext,mTencent,mInviteInfo);
			}else if(userInfo.mResId.equals(mArrs[2])){//微信好友
				// WeChat friends pass fromType 1 and moments pass 0 to the listener; the share
				// happens only after the image load finishes.
				ImageLoader.getInstance().loadImage(this.mInviteInfo.mImageUrl , this.mOptions, new SimpleImageLoadingListenerImpl(1));	
			}else if(userInfo.mResId.equals(mArrs[3])){//微信朋友圈
				ImageLoader.getInstance().loadImage(this.mInviteInfo.mImageUrl , this.mOptions, new SimpleImageLoadingListenerImpl(0));	
			}else{
				InviteUtil.getIntance().shareToOthers(mContext, mInviteInfo);
			}
		}
		
		/**
		 * Each listener writes the outer mWaitDialog field, so the most recently started load owns
		 * the wait dialog that the end callbacks close.
		 */
		private  class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {
			private int fromType = 0;
			public SimpleImageLoadingListenerImpl(int fromType){
				this.fromType = fromType;
			}
	        @SuppressWarnings("deprecation")
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	        	// The wait dialog opens when loading starts and is closed in each of the
	        	// cancelled, failed and complete callbacks.
	        	mWaitDialog = new WaitDialog(mContext);
				mWaitDialog.setMessage(R.string.jm_get_share_image_loading_dialog_str);
				mWaitDialog.setCancelable(false);
	        }
	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {
	        	Util.closeDialog(mWaitDialog);
	        }
	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	        	Util.closeDialog(mWaitDialog);
	        	Util.toastDialogMessage(mContext, R.string.jm_share_fail_str);
	        }
	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        	Util.closeDialog(mWaitDialog);
	        	// A null bitmap falls back to the app logo. Otherwise the image is center-cropped
	        	// and scaled to exactly 100×100, so an 800×600 photo loses its side strips before
	        	// shrinking.
	        	if(loadedImage == null){
	        		loadedImage = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.ic_logo);
	        	}else{
	        		loadedImage = ThumbnailUtils.extractThumbnail(loadedImage, 100, 100);
	        	}
	            InviteUtil.getIntance().shareToWx(mContext,mWxApi,loadedImage,mInviteInfo,fromType);
	        }

	   }

}
