/*
 * Lists share targets as icon-and-label rows and, on a tap, shares the Comic passed to the
 * constructor. Targets are told apart by comparing the row's name with the fixed labels in arrs,
 * so ShareInfo names must match them exactly. QQ, QQ zone and the generic share go straight to
 * ShareHelper. The two WeChat targets first load the cover image through ImageLoader and finish in
 * ImageLoadingListenerImpl. The album target either closes the Cocos2dx display when type is 10 or
 * opens MyMagicActivity.
 */
package com.norrorix.mv.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighUpLoadActivity;
import com.norrorix.mv.store.a.user.MyMagicActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.ShareInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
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

public class ShareAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShareInfo> list = new ArrayList<ShareInfo>();
	/**
	 * Created and registered in the constructor; only the WeChat branch in
	 * ImageLoadingListenerImpl uses it.
	 */
	private IWXAPI wxApi;
	private DisplayImageOptions options;
	private Comic comic;
	private Tencent mTencent;// qq分享
	/**
	 * Only the value 10 is checked, and it changes what the album entry does.
	 */
	private int type;
	/**
	 * Order matters: indexes 2 and 3 choose the WeChat flag, and a row whose name matches none of
	 * these does nothing on tap.
	 */
	private String[] arrs = { "QQ", "QQ空间", "微信好友", "朋友圈", "其它分享", "我的相册" };
	private WaitDialog waitDialog;

	public ShareAdapter(Context context, Comic comic,
			ArrayList<ShareInfo> list, int type) {
		this.context = context;
		this.comic = comic;
		this.list = list;
		this.type = type;
		this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
		this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID" , context);
	    this.options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, false, false, false,ImageScaleType.NONE, 0);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareInfo info = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_dialog_item, null);
			viewHolder.shareImageView = (ImageView) convertView
					.findViewById(R.id.coverImage);
			viewHolder.shareTextView = (TextView) convertView
					.findViewById(R.id.coverTextView);
			viewHolder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.itemlayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.shareImageView.setImageResource(info.imageid);
		viewHolder.shareTextView.setText(info.name);
		// A new listener per bind keeps the captured position in step with the recycled row.
		viewHolder.itemLayout.setOnClickListener(new MyOnClickListenerImpl(
				position));
		return convertView;
	}

	class MyOnClickListenerImpl implements OnClickListener {
		private int position;

		public MyOnClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (Util.isFastDoubleClick()) {

			} else {
				String name = list.get(position).name;
				if (name.equals(arrs[0])) {
					ShareHelper.getIntance().shareToQQ(context, 
							mTencent,
							comic.title,
							comic.sharecontent,
							comic.shareurl,
							comic.smallfullcoverimg,null);
				} 
				else if (name.equals(arrs[1])) {
					ShareHelper.getIntance().shareToQQzone(context, 
							mTencent,
							comic.title,
							comic.sharecontent,
							comic.shareurl,
							comic.smallfullcoverimg, "http://share.example:8080/Server/Api/EarnCoinAction_ShareAlbumToQQZone");
				}
				else if (name.equals(arrs[2])
						|| name.equals(arrs[3])) {
					// The field is shared with the loading callbacks, and each callback dismisses
					// the dialog and clears it.
					waitDialog = new WaitDialog(context);
					waitDialog.setMessage("正在解析封面图片中...");
					// Flag 0 is passed for the friend target and 1 for the timeline target; the
					// share itself waits until the cover has loaded.
					ImageLoader.getInstance().loadImage(comic.smallfullcoverimg, options,new ImageLoadingListenerImpl(name.equals(arrs[2]) ? 0 : 1));
				} else if (name.equals(arrs[4])) {
					ShareHelper.getIntance().shareToother(context, comic.sharecontent+" "+comic.shareurl);
				} else if (name.equals(arrs[5])) {
					// With type 10, the album entry finishes the upload activity if an instance
					// exists, closes the Cocos2dx display, and stores 10001 under "closedisplay"
					// in the "DiyMV" file.
					if(type == 10){
						if (DiyHighUpLoadActivity.instant != null) {
							DiyHighUpLoadActivity.instant.finish();
						}
						Cocos2dxActivity.closeDisplay();
						FileStorageXML.saveXmlFile(context, "DiyMV", "closedisplay", 10001);
					}else{
						context.startActivity(new Intent(context,	MyMagicActivity.class));
					}
				}
			}
		}
	}
	class ViewHolder {
		public ImageView shareImageView;
		public TextView shareTextView;
		public RelativeLayout itemLayout;
	}

	private class ImageLoadingListenerImpl implements ImageLoadingListener {
		private int flag;
		public ImageLoadingListenerImpl(int flag) {
			this.flag = flag;
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			Util.toastMessage((Activity) context, "图片解析取消");
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			Bitmap shareBitmap = null;
			// A null bitmap falls back to the app logo; otherwise extractThumbnail scales and
			// center-crops the cover to 100x100.
			if (bitmap == null) {
				shareBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_logo);
			} else {
				shareBitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
			}
			String description = "";
			// When the logged-in uid (0 if none is stored) equals the comic's uid, the
			// first-person text is used; otherwise the text names the comic's author.
			if(DiyData.getIntance().getIntegerData(context, "loginUid", 0) == comic.uid){
				description = "我在魔音秀发了新作品,欢迎围观。";
			}else{
				description = "发现"+comic.username+"的新作品,不看会后悔的。";
			}
			// The second-to-last argument is the current time in milliseconds for a friend share.
			// For a timeline share, the same time is followed by "-" and an endpoint address.
			ShareHelper.getIntance().shareToWeiXin(context, 
					wxApi,
					shareBitmap,
					comic.title,
					description,
					comic.shareurl,
					flag == 0 ? System.currentTimeMillis()+"" : System.currentTimeMillis()+"-http://share.example:8080/Server/Api/EarnCoinAction_ShareAlbumToWXTimeline",flag);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			// On failure the dialog is closed and a toast is shown, and no share is sent.
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}
			Util.toastMessage((Activity) context, "图片解析失败");
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
	}
}
