/*
 * Builds and shows a non-cancelable share dialog as soon as it is constructed, with a three-column
 * grid of share targets taken from two parallel resource arrays. Taps on grid items come back
 * through oneUserFilter, which picks a share path by comparing the tapped label with the first
 * four labels: shareToQq, shareToZone, two shareToWx paths that first load the cover image, and
 * shareToOthers for any other label. When the chapter has a nonzero group id, a background thread
 * fetches invite info, and oneIntOneInvite copies its content into the chapter and sets mIsOk.
 * Until that happens, taps are ignored. The close image dismisses the dialog and, for share type
 * 2, also clears DIY state and closes the activity.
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
import com.norrorix.mv.store.adapter.user.UserShareAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.InviteInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.filter.OneIntOneInviteInfoFilter;
import com.norrorix.mv.store.utils.filter.OneUserInfoFilter;
import com.norrorix.mv.store.utils.recyclerview.CustomGridLayoutManager;
import com.norrorix.mv.store.utils.thread.user.GetInviteInfoThread;
import com.norrorix.mv.store.utils.user.ShareUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享dialog
 */
public class ShareDialog implements View.OnClickListener, OneUserInfoFilter,
		OneIntOneInviteInfoFilter {

	private TextView mTitle_Text;// 标题
	private ImageView mClose_Img;// 关闭按钮
	private RecyclerView mRecycler_View;// recyclerview
	private LinearLayout mBottom_View;// 底部容器
	private LinearLayout mContinueMake_View;// 继续制作

	private Context mContext;
	private AlertDialog mAlertDialog;
	private WaitDialog mWaitDialog;// 等待框
	/**
	 * One entry per share item, filled by getDatas before showUI hands this same list to the
	 * adapter.
	 */
	private ArrayList<UserInfo> mUserList = new ArrayList<UserInfo>();
	private Tencent mTencent;// QQ分享
	/**
	 * Share labels in resource order. oneUserFilter reads indices 0 to 3 for any label that does
	 * not match earlier, so the array needs at least four entries.
	 */
	private String[] mArrs;
	private DisplayImageOptions mOptions;
	private ChapterInfo mChapterInfo;
	private IWXAPI mWxApi;
	private int mShareType;
	/**
	 * Gate for oneUserFilter. It stays false while an invite fetch is pending, so a share never
	 * goes out before mChapterInfo.mContent has been replaced.
	 */
	private boolean mIsOk = false;// 是否获取成功数据

	public ShareDialog(Context context, ChapterInfo chapterInfo, int shareType) {
		mContext = context;
		mChapterInfo = chapterInfo;
		mShareType = shareType;
		// show() runs before initUI, so the custom layout set on the window replaces the
		// AlertDialog's own content rather than being set before the dialog builds it.
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		// 初始化微信
		mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		mWxApi.registerApp("YOUR_WX_APP_ID");
		// 初始化QQ
		mTencent = Tencent
				.createInstance("YOUR_QQ_APP_ID", mContext);

		// Display options reused for every cover-image load started from oneUserFilter.
		mOptions = ImageLoadUtil.getIntance()
				.initImgOptinos(true, true, false, ImageScaleType.IN_SAMPLE_INT,
						0);
		// Order matters: the views must exist before listeners attach, and the list must be filled
		// before the adapter receives it.
		initUI();
		addEventListener();
		getDatas();
		showUI();
		// A group id of 0 means there is no invite data to wait for, so sharing is enabled at
		// once.
		if(mChapterInfo.mGroupId != 0){
			new GetInviteInfoThread(mContext, this, mChapterInfo.mGroupId, 2).start();
		}
		else{
			mIsOk = true;
		}
	}

	private void initUI() {
		Window window = mAlertDialog.getWindow();

		window.setContentView(R.layout.dialog_layout_share);
		mTitle_Text = (TextView) window.findViewById(R.id.title_text);
		mClose_Img = (ImageView) window.findViewById(R.id.close_img);
		mRecycler_View = (RecyclerView) window
				.findViewById(R.id.recycler_view);
		mBottom_View = (LinearLayout) window
				.findViewById(R.id.bottom_view);
		mContinueMake_View = (LinearLayout) window
				.findViewById(R.id.continuemake_view);
		// The bottom container starts hidden, so the continue-make view inside it is not shown.
		mBottom_View.setVisibility(View.GONE);
	}

	private void addEventListener() {
		mClose_Img.setOnClickListener(this);
		mContinueMake_View.setOnClickListener(this);
	}

	/***
	 * 设置主标题
	 * 
	 * @param resId
	 */
	public void setTitle(int resId) {
		mTitle_Text.setText(resId);
	}

	private void getDatas() {
		// 获取名称和头像资源id
		TypedArray arrs = mContext.getResources().obtainTypedArray(
				R.array.select_share_icons);
		mArrs = mContext.getResources().getStringArray(
				R.array.select_share_items);
		// The icon array is indexed in parallel with the names. A missing icon gives resource id 0
		// through the default argument.
		for (int i = 0; i < mArrs.length; i++) {
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.mDrawable = arrs.getResourceId(i, 0);
			mUserInfo.mResId = mArrs[i];
			mUserList.add(mUserInfo);
		}
	}

	private void showUI() {
		mRecycler_View.setAdapter(new UserShareAdapter(
				mContext, this, mUserList));
		mRecycler_View.setLayoutManager(new CustomGridLayoutManager(
				mContext, 3));
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any dismissal logic runs.
		if (Util.isFastDoubleClick()) {
			return ;
		}
		switch (v.getId()) {
		case R.id.close_img:
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
				// Clearing the reference makes a second close tap skip dismiss through the null
				// check.
				mAlertDialog = null;
			}
			// Only share type 2 also tears down the DIY flow and its hosting activity.
			if(mShareType == 2){
				DiyInfo.clearmActivityList();
				DiyInfo.clearAllMessage(mContext);
				Util.closeActivity(mContext);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void oneUserFilter(UserInfo userInfo) {
		if(!mIsOk){
			return ;
		}
		// Dispatch is by label text, not position, so two identical labels would always resolve to
		// the first match.
		if (userInfo.mResId.equals(mArrs[0])) {
			ShareUtil.getIntance()
					.shareToQq(mContext, mTencent, mChapterInfo);
		} else if (userInfo.mResId.equals(mArrs[1])) {
			ShareUtil.getIntance()
					.shareToZone(mContext, mTencent, mChapterInfo);
		} else if (userInfo.mResId.equals(mArrs[2])) {
			// Both WeChat paths load the cover first. The listener's fromType (1 here, 0 below) is
			// passed unchanged to shareToWx.
			ImageLoader.getInstance().loadImage(
					mChapterInfo.mCoverImage, mOptions,
					new SimpleImageLoadingListenerImpl(1));
		} else if (userInfo.mResId.equals(mArrs[3])) {
			ImageLoader.getInstance().loadImage(
					mChapterInfo.mCoverImage, mOptions,
					new SimpleImageLoadingListenerImpl(0));
		} else{
			ShareUtil.getIntance().shareToOthers(mContext, mChapterInfo);
		}
	}
	
	/**
	 * Wraps a cover-image load with a wait dialog and, on success, hands a thumbnail to shareToWx
	 * with the stored fromType.
	 */
	private class SimpleImageLoadingListenerImpl extends
	SimpleImageLoadingListener{
		
		private int fromType;
		
		public SimpleImageLoadingListenerImpl(int fromType){
			this.fromType = fromType;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The wait dialog is created on start and closed in each of the three terminal
			// callbacks.
			mWaitDialog = new WaitDialog(mContext);
			mWaitDialog.setMessage(R.string.jm_get_share_image_loading_dialog_str);
			mWaitDialog.setCancelable(false);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Util.closeDialog(mWaitDialog);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Util.closeDialog(mWaitDialog);
			Util.toastDialogMessage(mContext,
					R.string.jm_share_fail_str);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Util.closeDialog(mWaitDialog);
			Bitmap bitmap = null;
			// A null bitmap falls back to the placeholder mipmap. Otherwise the image is cropped
			// and scaled to a 100×100 thumbnail.
			if (loadedImage == null) {
				bitmap = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.mipmap.ic_image_before_loading);
			} else {
				bitmap = ThumbnailUtils.extractThumbnail(loadedImage,
						100, 100);
			}
			ShareUtil.getIntance().shareToWx(mContext, mWxApi,
					bitmap, mChapterInfo, fromType);
		}
	}

	@Override
	public void oneIntOneInvite(int inviteAhead, InviteInfo inviteInfo) {
		// Called when the invite fetch finishes. The shared text then comes from the invite.
		mIsOk = true;
		mChapterInfo.mContent = inviteInfo.mContent;
	}

}
