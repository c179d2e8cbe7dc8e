/*
 * Binds MemberInfo users to rows with an avatar, a name and a follow-state button, and acts as the
 * ConcernCustomFilter callback for follow changes. The button is hidden on the logged-in user's
 * own row; otherwise its image follows fansstatus and befanstatus. Tapping the button starts an
 * AddOrCancelConcernThread to follow at once, or builds a confirmation dialog before unfollowing.
 * concernSuccess then flips fansstatus, updates the stored follow count and refreshes the list.
 * Taps on the avatar, the name or the row open the user's page, throttled by
 * Util.isFastDoubleClick.
 */
package com.norrorix.mv.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.community.MemberInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class MemberAdapter extends BaseAdapter implements ConcernCustomFilter{

	private ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();
	private Context mContext;
	private DisplayImageOptions mOptions;
	/**
	 * Read once in the constructor with 0 as the default, so a later login change is not seen
	 * until the adapter is rebuilt.
	 */
	private int mLoginUid = 0;
	
	public MemberAdapter(Context mContext, ArrayList<MemberInfo> mMemberList) {
		super();
		this.mContext = mContext;
		this.mMemberList = mMemberList;
		mLoginUid = DiyData.getIntance().getIntegerData(mContext, "loginUid", 0);
		mOptions = ImageLoadUtil.getIntance()
				 .initImgOptinos(R.drawable.circleimage,true,true,false,ImageScaleType.IN_SAMPLE_INT,0);
	}

	@Override
	public int getCount() {
		return mMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		MemberInfo info = mMemberList.get(position);
		if(convertView == null){	
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_pra_item, null);
			vh.headImageView = (ImageView) convertView.findViewById(R.id.userImageView);
			vh.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
			vh.operatImageView = (ImageView) convertView.findViewById(R.id.operateImageView);
			vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// Three states: fansstatus 0 gives center_not_watch; a nonzero fansstatus with befanstatus
		// 0 gives center_watch; both nonzero, for example 1 and 1, give xianghuconcern.
		if(mLoginUid != info.uid){
			vh.operatImageView.setVisibility(View.VISIBLE);
			if(info.fansstatus == 0){
				vh.operatImageView.setImageResource(R.drawable.center_not_watch);
			}else{
				if(info.befanstatus == 0){
					vh.operatImageView.setImageResource(R.drawable.center_watch);
				}else{
					vh.operatImageView.setImageResource(R.drawable.xianghuconcern);
				}
			}
		}else{
			vh.operatImageView.setVisibility(View.GONE);
		}
		// The same tag check as the cover image: the avatar loads only when its URL changed, and
		// avatarimgurl must not be null.
		if(!info.avatarimgurl.equals(vh.headImageView.getTag())){
			vh.headImageView.setTag(info.avatarimgurl);
			if(info.avatarimgurl.endsWith("/") || info.avatarimgurl.length() <= 0){
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), vh.headImageView, mOptions);
			}else{
				ImageLoader.getInstance().displayImage(info.avatarimgurl, vh.headImageView, mOptions);	
			}		
		}
		vh.usernameTextView.setText(info.username);	
		// Listeners store the position, not the item, so the list must not shift between binding
		// and the click.
		vh.headImageView.setOnClickListener(new NormalClickImpl(position));
		vh.usernameTextView.setOnClickListener(new NormalClickImpl(position));
		vh.itemLayout.setOnClickListener(new NormalClickImpl(position));
		vh.operatImageView.setOnClickListener(new OperatOnclickImpl(position));
		return convertView;
	}
	
	private class OperatOnclickImpl implements View.OnClickListener{
		
		private int position;
		
		public OperatOnclickImpl(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The item is read again at click time, so its current fansstatus picks the action.
			final MemberInfo info = mMemberList.get(position);
			// Type 1 means follow and 2 means unfollow, the same codes that concernSuccess gets
			// back.
			int type = info.fansstatus == 0 ? 1 : 2;
			if(type == 1){
				new AddOrCancelConcernThread(mContext, MemberAdapter.this, position, type, info.uid).start();
			}else{
				// Requires mContext to be an Activity, or this cast throws.
				final NormalDialog normalDialog = new NormalDialog((Activity)mContext);
				  normalDialog.setTitle(R.string.jm_prompt_tips_str); 
				  normalDialog.setMessage(R.string.jm_cancel_concern_message_preson_str);
				  normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
						// The dialog is dismissed first, then the unfollow runs with the position
						// and uid captured at the click.
						new AddOrCancelConcernThread(mContext, MemberAdapter.this, position, 2, info.uid).start();
					}
				});			  
				  
				  normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						normalDialog.dismiss();
					}
				});
			}	
		}
	}
	
	@Override
	public void concernSuccess(int type, int position) {
		MemberInfo info = mMemberList.get(position);
		if(type == 1){
			info.fansstatus = 1;
		}else{
			info.fansstatus = 0;
		}
		mMemberList.set(position, info);
		UserDao.getInstan(mContext).updateFollowCount(type, mLoginUid);
		notifyDataSetChanged();
	}
	
	private class NormalClickImpl implements View.OnClickListener{
		
		private int position;
		
		public NormalClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Taps that Util.isFastDoubleClick flags as a fast repeat are ignored, so one tap
			// opens one user page.
			if(!Util.isFastDoubleClick()){
				CommonHelper.getIntance().intentToUserActivity(mContext, mMemberList.get(position).uid);
			}
		}
	}
	
	/**
	 * Holds the looked-up views of one row so getView can rebind a recycled row without searching
	 * it again.
	 */
	public class ViewHolder{
		public ImageView headImageView,operatImageView;
		public TextView usernameTextView;
		public RelativeLayout itemLayout;
	}

}
