/*
 * Fills a list of share targets, each row showing a ShareInfo icon and name, and runs a share
 * action when a row is tapped. The action is picked by comparing the row's name with the labels in
 * mArrs. Every action takes its title, text, link and cover from the one Comic passed in. The two
 * mWxApi targets first load the cover through ImageLoader, and ImageLoadingListenerImpl then
 * closes the wait dialog and passes a 100x100 thumbnail to ShareHelper. The last label either
 * closes the Cocos2dx display when the share type is 3 or opens MyMagicActivity.
 */
package com.norrorix.mv.store.adapter.diy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.MyMagicActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.ShareInfo;
import com.norrorix.mv.store.cache.ClearSharedPreferences;
import com.norrorix.mv.store.cache.ImageLoadUtil;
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

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShareAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<ShareInfo> mShareList = new ArrayList<ShareInfo>();
	private Comic mComic = new Comic();
	private IWXAPI mWxApi;
	private Tencent mTencent;
	/**
	 * Index order is the dispatch table: 0 and 1 go through mTencent, 2 and 3 through mWxApi, 4 is
	 * a plain text share and 5 the album action; a row whose name matches no label does nothing
	 * when tapped.
	 */
	private String[] mArrs = new String[] { "QQ", "QQ空间", "微信好友", "朋友圈", "其它分享", "我的相册" };
	private WaitDialog mWaitDialog;
	private DisplayImageOptions mOptions;
	private AlertDialog mAlertDialog;
	/**
	 * A value of 3 makes the last label close the Cocos2dx display; any other value opens
	 * MyMagicActivity instead.
	 */
	private int mShareType;
	/**
	 * Read once in the constructor and compared with mComic.uid to choose the message text for the
	 * mWxApi share.
	 */
	private int mLoginUid;

	public ShareAdapter(Context mContext, AlertDialog mAlertDialog, ArrayList<ShareInfo> mShareList, Comic mComic, int mShareType)
	{
		this.mContext = mContext;
		this.mAlertDialog = mAlertDialog;
		this.mShareList = mShareList;
		this.mComic = mComic;
		this.mShareType = mShareType;

		this.mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
		this.mWxApi.registerApp("YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		// Falls back to 0 when no login uid has been stored.
		this.mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		// These options are used only to load the cover bitmap for the two mWxApi targets.
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, false, false, false, ImageScaleType.NONE, 0);
	}

	@Override
	public int getCount()
	{
		return mShareList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mShareList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ShareInfo info = mShareList.get(position);
		ViewHolder vh;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_item, null);
			vh.shareImageView = (ImageView) convertView.findViewById(R.id.coverImage);
			vh.shareTextView = (TextView) convertView.findViewById(R.id.coverTextView);
			vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		vh.shareImageView.setImageResource(info.imageid);
		vh.shareTextView.setText(info.name);
		// A fresh listener is set on every bind, so a recycled row always acts on its current
		// position and not on the one it was first created for.
		vh.itemLayout.setOnClickListener(new MyOnClickListenerImpl(position));
		return convertView;
	}

	private class MyOnClickListenerImpl implements View.OnClickListener
	{
		private int position;

		public MyOnClickListenerImpl(int position)
		{
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Rapid repeated taps are dropped here, so one tap starts at most one share.
			if (!Util.isFastDoubleClick())
			{
				ShareInfo sharinfo = mShareList.get(position);
				String tag = sharinfo.name;
				if (tag.equals(mArrs[0]))
				{
					ShareHelper.getIntance().shareToQQ(mContext, mTencent, mComic.title, mComic.sharecontent, mComic.shareurl, mComic.smallfullcoverimg, null);
				}
				else if (tag.equals(mArrs[1]))
				{
					ShareHelper.getIntance().shareToQQzone(mContext, mTencent, mComic.title, mComic.sharecontent, mComic.shareurl, mComic.smallfullcoverimg, "http://api.example:8080/server/api/EarnCoinAction_ShareAlbumToQQZone");
				}
				else if (tag.equals(mArrs[2]) || tag.equals(mArrs[3]))
				{
					mWaitDialog = new WaitDialog(mContext);
					mWaitDialog.setMessage(R.string.jm_parse_cover_dialog_str);
					// Label index 2 gives flag 0 and index 3 gives flag 1; the listener passes
					// this flag as the last argument of shareToWeiXin.
					ImageLoader.getInstance().loadImage(mComic.smallfullcoverimg, mOptions, new ImageLoadingListenerImpl(tag.equals(mArrs[2]) ? 0 : 1));
				}
				else if (tag.equals(mArrs[4]))
				{
					// Only text is sent here, the share content and the link joined by a single
					// space, with no image.
					ShareHelper.getIntance().shareToother(mContext, mComic.sharecontent + " " + mComic.shareurl);
				}
				else if (tag.equals(mArrs[5]))
				{
					if (mShareType == 3)
					{
						// The field is set to null after dismissing, so a second tap does not
						// touch a dialog that is already gone.
						if (mAlertDialog != null && mAlertDialog.isShowing())
						{
							mAlertDialog.dismiss();
							mAlertDialog = null;
						}
						// The closedisplay flag is stored before the activity stack is cleared and
						// the display closed, so the flag is already saved when those calls run.
						DiyData.getIntance().insertIntegerData(mContext, "closedisplay", 1);
						new ClearSharedPreferences().cleanActivity();
						Cocos2dxActivity.closeDisplay();
					}
					else
					{
						// The cast requires mContext to be an Activity; any other context would
						// throw a ClassCastException after the new activity has already been
						// started.
						mContext.startActivity(new Intent(mContext, MyMagicActivity.class));
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		}
	}

	private class ImageLoadingListenerImpl implements ImageLoadingListener
	{
		private int flag;// 0 分享给微信好友 1 分享到朋友圈

		public ImageLoadingListenerImpl(int flag)
		{
			this.flag = flag;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view)
		{

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			// Every outcome callback dismisses the dialog and sets it to null, so the next tap
			// starts with no dialog left over.
			if (mWaitDialog != null)
			{
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			Util.toastDialogMessage((Activity) mContext, "图片解析失败");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
		{
			if (mWaitDialog != null)
			{
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			Bitmap fixbitmap;
			// A null bitmap falls back to the app logo, so the share still has an image.
			if (bitmap == null)
			{
				fixbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_logo);
			}
			else
			{
				// 对图片压缩
				fixbitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
			}
			String content;
			// The viewer's own work gets the first-person message; anyone else's work gets a
			// message that includes mComic.username.
			if (mLoginUid == mComic.uid)
			{
				content = "我在魔音秀发了新作品，欢迎围观。";
			}
			else
			{
				content = "发现了" + mComic.username + "的新作品，不看会后悔的。";
			}
			// For flag 0 the transaction string is just the current time in milliseconds; for flag
			// 1 it is that time, a dash and an endpoint string appended after it.
			ShareHelper.getIntance().shareToWeiXin(mContext, mWxApi, fixbitmap, mComic.title, content, mComic.shareurl, flag == 0 ? System.currentTimeMillis() + "" : System.currentTimeMillis() + "-" + "http://api.example:8080/server/api/EarnCoinAction_ShareAlbumToWXTimeline", flag);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
			if (mWaitDialog != null)
			{
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			Util.toastDialogMessage((Activity) mContext, "图片解析取消");
		}

	}

	/**
	 * Caches the three row views in the row's tag, so getView can skip findViewById when it reuses
	 * a row.
	 */
	public class ViewHolder
	{
		public ImageView shareImageView;
		public TextView shareTextView;
		public RelativeLayout itemLayout;
	}
}
