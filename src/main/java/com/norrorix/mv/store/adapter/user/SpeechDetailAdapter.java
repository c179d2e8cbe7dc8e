/*
 * Shows a list of comments in a RecyclerView, each row with avatar, name, relative time and text,
 * where a reply shows its addressee's name highlighted ahead of the content. Tapping the avatar
 * opens that user's homepage. Tapping the row's reply area opens a bottom menu whose buttons are
 * routed back into the same listener class to reply, copy, delete or cancel. Deleting posts to the
 * server and, on response, removes the item from the list, redraws the list and calls the no-value
 * callback.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserMineHomepagerActivity;
import com.norrorix.mv.store.bean.SpeechInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.view.imageview.CircleImageView;
import com.norrorix.mv.store.view.popup.SelectMenuBottomPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class SpeechDetailAdapter extends RecyclerView.Adapter<SpeechDetailAdapter.MyViewHolder>{
	
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Holds the most recently shown bottom menu. The menu buttons dismiss whatever this field
	 * holds, so they rely on a reply-area tap having set it first.
	 */
	private SelectMenuBottomPopupWindow mWindow;
	
	private UserCommentAdapter.OpenWriteCommentFilter mFilter;
	
	private NoValueFilter mFilter2;

	/**
	 * The logged-in user's id, read once at construction. It is compared with each comment
	 * author's id to choose the menu type.
	 */
	private int mUserId;

	/**
	 * Set to 1 when the logged-in user equals the work owner id passed in, otherwise 2. It is
	 * handed unchanged to every menu.
	 */
	private int mIsUserWork;

	private RecyclerView mRecycler_View;

	/**
	 * The constructor replaces this with the caller's list, so removals in deleteComment change
	 * that same list object.
	 */
	private ArrayList<SpeechInfo> mMsgBoardInfos=new ArrayList<SpeechInfo>();
	
	private DisplayImageOptions mUserOptions;

	/**
	 * A request tag built from the construction time in milliseconds and attached to each delete
	 * request.
	 */
	private final String mTAG=System.currentTimeMillis()+"";

	public SpeechDetailAdapter(Context context,NoValueFilter filter2,
			UserCommentAdapter.OpenWriteCommentFilter filter, RecyclerView recycler_View,int workUserId,ArrayList<SpeechInfo> speechInfos) {
		mContext = context;
		mFilter2=filter2;
		mRecycler_View = recycler_View;
		mFilter=filter;
		mUserId = Util.getLoginUserId(mContext);
		mIsUserWork = mUserId == workUserId ? 1 : 2;
		mMsgBoardInfos=speechInfos;
		mInflater = LayoutInflater.from(mContext);
		mUserOptions=ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading,
				true, true, false,ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder=new MyViewHolder(mInflater.inflate(R.layout.item_user_comment, parent,false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder,final int position) {
		final SpeechInfo msgBoardInfo=mMsgBoardInfos.get(position);
		// A recycled holder may still have an avatar load in flight. It is cancelled before the
		// placeholder is set, so a late image cannot overwrite the placeholder.
		if (Util.isAvailableImgUrl(msgBoardInfo.mAvatarImgPath)) {
			ImageLoader.getInstance().displayImage(msgBoardInfo.mAvatarImgPath,holder.mUser_Img,mUserOptions);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(holder.mUser_Img);
			holder.mUser_Img.setImageResource(R.mipmap.ic_user_before_loading);
		}
		holder.mName_Text.setText(msgBoardInfo.mUserName);
		holder.mTime_text.setText(DateUtil.chuliTime(msgBoardInfo.mAddtime));
		// A parent id of 0 marks a top-level comment, shown as plain text. Any other value is a
		// reply with a clickable addressee name, which needs LinkMovementMethod for span clicks to
		// fire.
		if(msgBoardInfo.mParentCommentId==0){
			holder.mCommentContent_Text.setText(msgBoardInfo.mContent);
		}else{
			holder.mCommentContent_Text.setText(getClickableSpan(msgBoardInfo));
			holder.mCommentContent_Text.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Both views get the same listener type, and onClick tells them apart by view id.
		holder.mUser_Img.setOnClickListener(new MyOnClickListener(msgBoardInfo,position));
		holder.mReplay_View.setOnClickListener(new MyOnClickListener(msgBoardInfo,position));
	}
	
	/**
	 * Builds the prefix, then the addressee name, ':' and the content, and marks the name both red
	 * and clickable. The fixed start of 2 is the length of the two-character prefix. For example,
	 * the name abc gives start 2 and end 5, covering exactly the name.
	 */
	private SpannableString getClickableSpan(SpeechInfo msgBoardInfo){
		SpannableString spanableInfo = new SpannableString("回复"+msgBoardInfo.mToUserName+":"+msgBoardInfo.mContent);
		int start=2;
		int end=2+msgBoardInfo.mToUserName.length();
		spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new Clickable(msgBoardInfo.mToUserId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	
	/**
	 * A link span that shows the addressee's id in a toast. updateDrawState skips the default link
	 * styling, so no underline is drawn and the red comes only from the color span.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener{
		private int userId;
		public Clickable(int userId) {
			this.userId=userId;
		}
		@Override
		public void onClick(View v) {
			Util.toastMessage(mContext,userId+"");
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
		
	}
	
	//回复 评论
		private class MyOnClickListener implements View.OnClickListener{
			private SpeechInfo commentInfo;
			private int position;
			public MyOnClickListener(SpeechInfo commentInfo,int position) {
				this.commentInfo=commentInfo;
				this.position=position;
			}
			/**
			 * Returns early when Util.isFastDoubleClick reports true, then dispatches on the
			 * clicked view's id. The avatar and the reply area come from the row, and the menu_*
			 * ids come from the popup.
			 */
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				switch (v.getId()) {
				case R.id.user_img:{
					Intent intent=new Intent(mContext, UserMineHomepagerActivity.class);
					// The extra key "userId" carries the comment author's id, not the logged-in
					// user's id.
					intent.putExtra("userId", commentInfo.mUserId);
					mContext.startActivity(intent);
					break;
				}
				//回复
				case R.id.replay_view:{
					// Closes the comment input before the menu appears. The menu gets a fresh
					// listener for the same comment and position, so its button clicks land back
					// in this switch.
					mFilter.closeComment();
					// 1: own comment, 2: someone else's
					int type=commentInfo.mUserId==mUserId?1:2;
					mWindow=new SelectMenuBottomPopupWindow(mContext, type, mIsUserWork, new MyOnClickListener(commentInfo,position));
					mWindow.show();
					break;
				}
				case R.id.menu_reply_btn:{
					mWindow.dismiss();
					mFilter.openWriteComment(commentInfo.mGroupTalkId,commentInfo.mUserId,commentInfo.mGroupTalkId,commentInfo.mUserName);
					break;
				}
				case R.id.menu_copy_btn:{
					mWindow.dismiss();
					ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);   
					copy.setPrimaryClip(ClipData.newPlainText("Label", commentInfo.mContent));
					break;
				}
				case R.id.menu_delete_btn:{
					mWindow.dismiss();
					deleteComment(commentInfo,position);
					break;
				}
				case R.id.menu_cancel_btn:{
					mWindow.dismiss();
					break;
				}

				default:
					break;
				}
			}
		}
		
		/**
		 * Posts the comment's speech id as talkcommentid, together with the common parameters from
		 * Util.getMap. Any response counts as success. The item is found by object rather than by
		 * the bound position, which may be stale after earlier removals, and an item already gone
		 * is skipped. The list is then redrawn and the no-value callback runs. Errors only show
		 * the exception text in a toast.
		 */
		private void deleteComment(final SpeechInfo commentinfo,final int position){
			HashMap<String, String> map = Util.getMap(mContext);
			map.put("talkcommentid",String.valueOf(commentinfo.mSpeechId));
			OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/deletetalkcomment").params(map).tag(mTAG).build().execute(new StringCallback() {
				@Override
				public void onResponse(String response) {
					int index=mMsgBoardInfos.indexOf(commentinfo);
					if(index>=0){
						mMsgBoardInfos.remove(index);
					}
					notifyDataSetChanged();
					mFilter2.noValueFilter();
				}
				
				@Override
				public void onError(Call call, Exception e) {
					Util.toastMessage(mContext, e.toString());
				}
			});
		};

	@Override
	public int getItemCount() {
		return mMsgBoardInfos.size();
	}

	/**
	 * Caches the row's views once per holder. replay_view is the tap target that opens the comment
	 * menu.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public CircleImageView mUser_Img;
		public LinearLayout mReplay_View;
		public TextView mName_Text,mTime_text,mCommentContent_Text;

		public MyViewHolder(View itemView) {
			super(itemView);
			mReplay_View = (LinearLayout) itemView.findViewById(R.id.replay_view);
			mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
			mName_Text = (TextView) itemView.findViewById(R.id.name_text);
			mTime_text = (TextView) itemView.findViewById(R.id.time_text);
			mCommentContent_Text = (TextView) itemView.findViewById(R.id.commentcontent_text);
		}
	}
}
