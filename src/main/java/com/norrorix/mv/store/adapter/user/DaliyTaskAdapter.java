/*
 * Shows daily tasks as rows with an intro text, a progress count and an action icon, and runs the
 * task's action when the icon is tapped. The constructor prepares the WeChat and QQ share clients
 * and reads the logged-in user's name, which the share texts for task types 4 and 5 include. No
 * task action runs until UpdateUserInfoDialog.checkInfo passes; until then a tap only leads to
 * takeToUpdateInfo. Types 1 to 7 each open a screen or share, and any other type does nothing. The
 * Context must be an Activity, because the actions cast it to run transitions.
 */
package com.norrorix.mv.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.a.invited.InvitedSinglePage;
import com.norrorix.mv.store.a.user.MyMagicActivity;
import com.norrorix.mv.store.bean.DaliyTaskInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.share.ShareHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class DaliyTaskAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<DaliyTaskInfo> mDaliyTaskList = new ArrayList<DaliyTaskInfo>();

	private int mLoginUid;

	public DaliyTaskAdapter(Context mContext,
			ArrayList<DaliyTaskInfo> mDaliyTaskList) {
		this.mContext = mContext;
		this.mDaliyTaskList = mDaliyTaskList;

		// The WeChat API object is created and registered under the same app id before any share
		// uses it.
		mWxApi = WXAPIFactory.createWXAPI(mContext,"YOUR_WEIXIN_APP_ID");
		mWxApi.registerApp("YOUR_WEIXIN_APP_ID");

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",mContext);

		mLoginUid = Util.getLoginUserId(mContext);

		// Looks up the logged-in user by id in UserDao and takes its mName.
		mUserName = UserDao.getInstan(mContext).getUserByUserId(mLoginUid).mName;

		// Field initializers such as mUserName = "" run before this body even though they are
		// declared at the end of the class, so the value set here is the one the taps later use.
		mUserName = Util.bigToName(mUserName,"用户");
	}

	public int getCount() {
		return mDaliyTaskList.size();
	}

	public Object getItem(int position) {
		return mDaliyTaskList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DaliyTaskInfo tempDaliyTask = mDaliyTaskList.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_daliytask_item, null);

			holder.introTextView = (TextView) convertView.findViewById(R.id.introTextView);

			holder.countTextView = (TextView) convertView.findViewById(R.id.countTextView);

			holder.operImageView = (ImageView) convertView.findViewById(R.id.operImageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.introTextView.setText(tempDaliyTask.mintro.toString());

		// A maxcount of 0 shows 不限 in place of a limit. For example, currentcount 3 with maxcount
		// 0 reads "3/不限", and with maxcount 5 reads "3/5".
		String max = (tempDaliyTask.maxcount == 0) ? "不限" : tempDaliyTask.maxcount+"";

		holder.countTextView.setText(tempDaliyTask.currentcount + "" + "/" + max);

		// The listener is rebuilt on every bind so that recycled rows act on their current
		// position.
		holder.operImageView.setOnClickListener(new OperOnClickImpl(position));

		return convertView;
	}

	public class ViewHolder {
		public TextView introTextView;
		public TextView countTextView;
		public ImageView operImageView;
	}

	class OperOnClickImpl implements View.OnClickListener{

		private int position;

		public OperOnClickImpl(int position)
		{
			this.position = position;
		}

		public void onClick(View v)
		{
			if(!Util.isFastDoubleClick())
			{
				// If checkInfo fails, the tap only calls takeToUpdateInfo and no task action runs.
				if(!UpdateUserInfoDialog.getIntance().checkInfo(mContext))
				{
					UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
				}
				else
				{
					DaliyTaskInfo mDaliyTaskInfo = mDaliyTaskList.get(position);
					switch(mDaliyTaskInfo.type)
					{
						// Types 1 and 2 both return to an existing MainActivity with
						// FLAG_ACTIVITY_CLEAR_TOP; type 2 first stores "isuploadsuccess" as true.
						case 1:
							Intent intent = new Intent(mContext,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;

						case 2:
							Intent intent2 = new Intent(mContext,MainActivity.class);
							DiyData.getIntance().insertBooleanData(mContext, "isuploadsuccess", true);
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent2);
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;

						case 3:
							mContext.startActivity(new Intent(mContext,MyMagicActivity.class));
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;

						case 4:
							// The app logo is decoded on every tap and passed to the WeChat share
							// as its bitmap.
							Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_logo);

							// The last URL argument is prefixed with the current time in
							// milliseconds followed by "-".
							ShareHelper.getIntance().shareToWeiXin(mContext,mWxApi,mBitmap, "这个应用好赞，不玩你就OUT了。","作品已完成就差你来观看了，还不来关注"+mUserName, "http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.mv.store", System.currentTimeMillis()+"-"+"http://www.mvserver.example:8080/app_server/JMApi/EarnCoinAction_ShareAppToWXTimeline",1);
							break;

						case 5:
							// The QQ zone share reuses the title and text of the WeChat share,
							// adding an icon URL and a second server URL.
							ShareHelper.getIntance().shareToQQzone(mContext,mTencent,"这个应用好赞，不玩你就OUT了。","作品已完成就差你来观看了，还不来关注"+mUserName,"http://a.app.qq.com/o/simple.jsp?pkgname=com.norrorix.mv.store","http://www.mvserver.example:8080/jmcomicv2/appicon/mv.png","http://www.mvserver.example:8080/app_server/JMApi/EarnCoinAction_ShareAppToQQZone");
							break;

						case 6:
							mContext.startActivity(new Intent(mContext,InvitedSinglePage.class));
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 7:
							// Opens WebUrlActivity, passing the title from
							// R.string.jm_evaluate_str as "curActivityName" and the page address
							// as "url".
							Intent intent3 = new Intent(mContext,WebUrlActivity.class);
							intent3.putExtra("curActivityName", mContext.getResources().getString(R.string.jm_evaluate_str));
							intent3.putExtra("url","http://www.mvserver.example:8889/comment_mobile.aspx");
							mContext.startActivity(intent3);
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
					}
				}
			}
		}
	}

	/**
	 * Declared here, but the constructor assigns all three before any tap can read them.
	 */
	private String mUserName = "";

	private IWXAPI mWxApi;

	private Tencent mTencent;

}
