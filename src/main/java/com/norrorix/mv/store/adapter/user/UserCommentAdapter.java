/*
 * Displays a work's comments in a RecyclerView, with each row showing the author's avatar,
 * nickname, formatted time and text. A reply is rendered as 回复 plus the replied-to nickname in
 * red, and tapping that nickname opens the user's homepage. Tapping a row calls closeComment on
 * the OpenWriteCommentFilter and opens a bottom popup menu. Its buttons can copy the text, ask the
 * filter to open a reply, or post a delete request. The popup is held in mWindow, so menu buttons
 * work only after a row tap has created it.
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
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.date.DateUtil;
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

public class UserCommentAdapter extends RecyclerView.Adapter<UserCommentAdapter.MyViewHolder> {
	/**
	 * This request tag is built from the creation time, which gives each adapter instance its own
	 * tag for its delete requests.
	 */
	private final String mTAG = System.currentTimeMillis() + "";
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions mUserOptions;
	private ArrayList<CommentInfo> mCommentList = new ArrayList<>();
	private OpenWriteCommentFilter mFilter;
	private int mIsUserWork;
	private SelectMenuBottomPopupWindow mWindow;
	private int mUserId, mWorkUserId;

	public interface OpenWriteCommentFilter {
		void openWriteComment(int workcommentid, int userId, int commentId, String userNickname);

		void closeComment();
	}

	public UserCommentAdapter(Context context, OpenWriteCommentFilter filter, ArrayList<CommentInfo> commentList, int workUserId) {
		mContext = context;
		mFilter = filter;
		this.mCommentList = commentList;
		mInflater = LayoutInflater.from(mContext);

		mUserId = Util.getLoginUserId(mContext);
		mWorkUserId = workUserId;
		// The value is 1 when the logged-in user owns the commented work, else 2; for example,
		// user 5 viewing a work of user 5 gives 1. It is passed unchanged to every popup.
		mIsUserWork = (mUserId == mWorkUserId) ? 1 : 2;

		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_user_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public int getItemCount() {
		return mCommentList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_user_comment, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		CommentInfo commentInfo = mCommentList.get(position);
		// No load starts when the avatar URL fails the check; the image is reset to the placeholder.
		if (Util.isAvailableImgUrl(commentInfo.mUserAvatarImgPath)) {
			ImageLoader.getInstance().displayImage(commentInfo.mUserAvatarImgPath, holder.mUser_Img, mUserOptions);
		} else {
			// Cancels any load still bound to this recycled view, so it cannot later replace the
			// placeholder with another row's avatar.
			ImageLoader.getInstance().cancelDisplayTask(holder.mUser_Img);
			holder.mUser_Img.setImageResource(R.mipmap.ic_user_before_loading);
		}
		holder.mName_Text.setText(commentInfo.mUserNickname);
		holder.mTime_text.setText(DateUtil.chuliTime(commentInfo.mCommentTime));

		// A parent comment id of 0 marks a top-level comment; any other value marks a reply, which
		// gets the clickable prefix.
		if (commentInfo.mParentCommentId == 0) {
			holder.mCommentContent_Text.setText(commentInfo.mContent);
		} else {
			holder.mCommentContent_Text.setText(getClickableSpan(commentInfo));
			// LinkMovementMethod is what routes taps on the text to its ClickableSpan.
			holder.mCommentContent_Text.setMovementMethod(LinkMovementMethod.getInstance());
		}
		holder.mUser_Img.setOnClickListener(new MyOnClickListener(commentInfo, position));
		holder.mReplay_View.setOnClickListener(new MyOnClickListener(commentInfo, position));
	}

	/**
	 * Serves both the row views and the popup's buttons, dispatching on the tapped view's id; it
	 * carries the comment and position it was bound with.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private CommentInfo commentInfo;
		private int position;

		public MyOnClickListener(CommentInfo commentInfo, int position) {
			this.commentInfo = commentInfo;
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			if (!Util.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.user_img:
					startActivityOnclickListener(commentInfo.mUserId);
					break;
				case R.id.replay_view:
					mFilter.closeComment();
					// The popup gets 1 when the tapped comment was written by the logged-in user,
					// else 2, together with mIsUserWork and a fresh listener for this comment to
					// handle its buttons.
					mWindow = new SelectMenuBottomPopupWindow(mContext, (commentInfo.mUserId == mUserId) ? 1 : 2, mIsUserWork, new MyOnClickListener(commentInfo, position));
					mWindow.show();
					break;
				case R.id.menu_cancel_btn:
					mWindow.dismiss();
					break;
				case R.id.menu_copy_btn:
					mWindow.dismiss();
					ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("Label", commentInfo.mContent);
					copy.setPrimaryClip(clipData);
					break;
				case R.id.menu_reply_btn:
					mWindow.dismiss();
					// Passes the tapped comment's id as both the first and third argument, along
					// with its author's id and nickname.
					mFilter.openWriteComment(commentInfo.mWorkCommentId, commentInfo.mUserId, commentInfo.mWorkCommentId, commentInfo.mUserNickname);
					break;
				case R.id.menu_delete_btn:
					mWindow.dismiss();
					deleteComment(commentInfo, position);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Only the comment id is added to the common request parameters from Util.getMap. On success
	 * the comment is removed by object rather than by position, and on failure the exception text
	 * is shown as a toast.
	 */
	private void deleteComment(final CommentInfo commentinfo, final int position) {
		HashMap<String, String> map = Util.getMap(mContext);
		map.put("commentid", String.valueOf(commentinfo.mWorkCommentId));

		String url = "http://it.example:8080/jmtravel/json/deletecomment";
		OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onResponse(String response) {
				// Any response that reaches onResponse removes the comment; the body is not read.
				mCommentList.remove(commentinfo);
				UserCommentAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onError(Call call, Exception e) {
				Util.toastMessage(mContext, e.toString());
			}
		});
	}

	private SpannableString getClickableSpan(CommentInfo commentInfo) {
		SpannableString spanableInfo = new SpannableString("回复" + commentInfo.mToUserNickname + ":" + commentInfo.mContent);
		// The span starts after the two characters of 回复 and covers just the nickname. With
		// nickname Ann the text is 回复Ann:..., and the span runs over indices 2 to 5, leaving the
		// colon unstyled.
		int start = 2;
		int end = 2 + commentInfo.mToUserNickname.length();

		spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new Clickable(commentInfo.mToUserId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Implements the abstract ClickableSpan.onClick, which also satisfies View.OnClickListener,
	 * and opens the homepage of the replied-to user.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private int userId;

		public Clickable(int userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
			startActivityOnclickListener(userId);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView mName_Text;
		public TextView mTime_text;
		public TextView mCommentContent_Text;
		public CircleImageView mUser_Img;
		public LinearLayout mReplay_View;

		public MyViewHolder(View itemView) {
			super(itemView);
			mReplay_View = (LinearLayout) itemView.findViewById(R.id.replay_view);
			mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
			mName_Text = (TextView) itemView.findViewById(R.id.name_text);
			mTime_text = (TextView) itemView.findViewById(R.id.time_text);
			mCommentContent_Text = (TextView) itemView.findViewById(R.id.commentcontent_text);
		}
	}

	/**
	 * Opens UserMineHomepagerActivity with the user id in the userId extra, then calls
	 * Util.openActivity on the same context.
	 */
	private void startActivityOnclickListener(int userId) {
		Intent intent = new Intent();
		intent.setClass(mContext, UserMineHomepagerActivity.class);
		intent.putExtra("userId", userId);
		mContext.startActivity(intent);
		Util.openActivity(mContext);
	}
}
