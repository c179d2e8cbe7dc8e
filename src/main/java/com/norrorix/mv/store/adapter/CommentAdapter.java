/*
 * Binds a list of CommentInfo rows to a comment list and drives the screen's shared comment box.
 * The constructor looks up the count label, text field and send button from the hosting Activity,
 * so the context must be an Activity whose layout contains them. Tapping a row puts the box into
 * reply or plain mode by replacing the button's listener with one that carries a reply user id and
 * nickname. Sending starts CommentChapterThread with this adapter as its CommentCustomFilter,
 * whose commentSuccess prepends the new comment, resets the box, raises and stores the count, and
 * refreshes. A long press on one's own comment prepares a delete confirmation that hands the row
 * to ChapterCommentDeleteThread with the caller's delete filter.
 */
package com.norrorix.mv.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.ChapterCommentDeleteThread;
import com.norrorix.mv.store.utils.commom.CommentChapterThread;
import com.norrorix.mv.store.utils.customfilter.CommentCustomFilter;
import com.norrorix.mv.store.utils.customfilter.DeleteCommentCustomFilter;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter implements
		CommentCustomFilter {

	private Context mContext;
	private DeleteCommentCustomFilter mCustomFilter;
	private ArrayList<CommentInfo> mCommentList = new ArrayList<CommentInfo>();
	private Button mComment_Btn;
	private EditText mContent_Edit;
	private TextView mCommentCount_Text;
	/**
	 * Scratch slot that getView overwrites for each span it builds; it carries no state between
	 * rows.
	 */
	private ClickableSpan mClickSpan;
	/**
	 * Id of the logged-in user, read once at construction with 0 as the default passed in. It is
	 * compared with each comment's author to choose between reply and plain mode and to allow
	 * deletion.
	 */
	private int mLoginUid;
	private DisplayImageOptions mUserOptions;
	/**
	 * Supplies the chapter id sent with each comment and the comment count that commentSuccess
	 * increments and persists.
	 */
	private Comic mComic = new Comic();

	public CommentAdapter(Context context,
			DeleteCommentCustomFilter customFilter,
			ArrayList<CommentInfo> commentList,Comic comic) {
		
		mContext = context;
		mCustomFilter = customFilter;
		mCommentList = commentList;
		mComic = comic;
		mCommentCount_Text = (TextView) ((Activity) mContext)
				.findViewById(R.id.commentcount_text);
		mContent_Edit = (EditText) ((Activity) mContext)
				.findViewById(R.id.content_edit);
		mComment_Btn = (Button) ((Activity) mContext)
				.findViewById(R.id.comment_btn);
		// The box starts in plain comment mode: an empty reply id and an empty nickname.
		mComment_Btn.setOnClickListener(new ReplyOrCommentClickImpl("",""));
		mLoginUid = DiyData.getIntance().getIntegerData(context, "loginUid", 0);
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
		
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final CommentInfo commentInfo = mCommentList.get(position);

		if (convertView == null) {
			
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_diy_comment_item, null);
			viewHolder.userImageView = (ImageView) convertView
					.findViewById(R.id.userImageView);
			viewHolder.usernameTextView = (TextView) convertView
					.findViewById(R.id.usernameTextView);
			viewHolder.addtimeTextView = (TextView) convertView
					.findViewById(R.id.addtimeTextView);
			viewHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.contentTextView);
			viewHolder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.itemlayout);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.addtimeTextView.setText(RelativeDateFormat
				.chuliTime(commentInfo.mCommentTime));
		viewHolder.contentTextView.setText(commentInfo.mContent.trim());
		viewHolder.itemLayout
				.setOnClickListener(new LayoutOnClickListenerImpl(position));
		viewHolder.itemLayout
				.setOnLongClickListener(new ItemOnLongClickListenerImpl(
						position));

		// The avatar's tag remembers the path last requested, so a recycled row with the same path
		// skips reloading; an empty path or one ending in a slash shows a fixed drawable URI
		// instead.
		if (!commentInfo.mUserAvatarImgPath.equals(viewHolder.userImageView.getTag())) {
			viewHolder.userImageView.setTag(commentInfo.mUserAvatarImgPath);

			if (commentInfo.mUserAvatarImgPath.endsWith("/")
					|| commentInfo.mUserAvatarImgPath.length() <= 0) {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"),
						viewHolder.userImageView, mUserOptions);
			}

			else {
				ImageLoader.getInstance().displayImage(
						commentInfo.mUserAvatarImgPath, viewHolder.userImageView,
						mUserOptions);
			}
		}

		// A new listener is set on every bind so that it captures this row's commentInfo and not
		// the row the view was first created for.
		viewHolder.userImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonHelper.getIntance().intentToUserActivity(mContext,
						commentInfo.mUserId);
			}
		});

		viewHolder.usernameTextView.setTextColor(mContext.getResources()
				.getColor(R.color.clickcolor));

		// A nonzero mToUserId marks a reply, shown as two linked names joined by 回复. For example,
		// nickname "Ann" and target "Bo" give "Ann回复Bo", with spans 0–3 for Ann's uid and 5–7 for
		// Bo's uid, since "回复" has length 2.
		if (commentInfo.mToUserId != 0) {
			String userName = String.valueOf(commentInfo.mUserNickname) + "回复"
					+ commentInfo.mToUserNickname;
			SpannableString spannableString = new SpannableString(userName);
			int start = 0;
			int end = 0;

			for (int i = 0; i < 2; i++) {
				if (i == 0) {
					start = 0;
					end = commentInfo.mUserNickname.length();
				} else {
					start = commentInfo.mUserNickname.length() + "回复".length();
					end = userName.length();
				}

				mClickSpan = getClickableSpan(i == 0 ? commentInfo.mUserId
						: commentInfo.mToUserId);
				spannableString.setSpan(mClickSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			viewHolder.usernameTextView.setText(spannableString);

			// LinkMovementMethod is what delivers taps to the ClickableSpans; without it the names
			// would not respond. The highlight color tints the span while it is pressed.
			viewHolder.usernameTextView
					.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.usernameTextView.setHighlightColor(mContext
					.getResources().getColor(R.color.clickcolor));
		}

		else {
			SpannableString spannableString = new SpannableString(
					commentInfo.mUserNickname);
			int start = 0;
			int end = commentInfo.mUserNickname.length();

			mClickSpan = getClickableSpan(commentInfo.mUserId);
			spannableString.setSpan(mClickSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			viewHolder.usernameTextView.setText(spannableString);

			viewHolder.usernameTextView
					.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.usernameTextView.setHighlightColor(mContext
					.getResources().getColor(R.color.clickcolor));
		}

		return convertView;
	}

	/**
	 * Each span opens the user screen for the uid it was built with. On a tap, the whole TextView
	 * gets a pressed background drawable, and updateDrawState colors the name and removes the
	 * default link underline.
	 */
	private ClickableSpan getClickableSpan(final int uid) {
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				TextView tv = (TextView) widget;
				tv.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.hometext_click_transparent_e3e3e3));
				CommonHelper.getIntance().intentToUserActivity(mContext, uid);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(mContext.getResources().getColor(
						R.color.username_color));
				ds.setUnderlineText(false);
			}
		};

		return clickableSpan;
	}

	@Override
	public void commentSuccess(CommentInfo commentInfo) {

		// Index 0 puts the new comment at the top of the list.
		mCommentList.add(0, commentInfo);
		mContent_Edit.setHint(R.string.jm_post_comment_str);
		mComment_Btn.setText(R.string.jm_comment_str);
		mComment_Btn.setOnClickListener(new ReplyOrCommentClickImpl("",""));
		mContent_Edit.setText("");
		// The count rises by one before the label is rebuilt; for example, 4 becomes 5 and the
		// label reads 已有5条评论. The same value is then written to HomeComicDao for this chapter.
		mComic.commentcount = mComic.commentcount + 1;
		mCommentCount_Text.setText("已有" + mComic.commentcount + "条评论");
		
		HomeComicDao.getInstan(mContext).updateCommentCount(mComic.chapterid, mComic.commentcount);
		
		notifyDataSetChanged();
	}

	private class ReplyOrCommentClickImpl implements View.OnClickListener {

		/**
		 * An empty fuid sends a top-level comment; a user id string sends a reply to that user.
		 */
		private String fuid;
		private String fstousername;
		
		public ReplyOrCommentClickImpl(String fuid,String fstousername) {
			this.fuid = fuid;
			this.fstousername = fstousername;
		}
		
		@Override
		public void onClick(View v) {

			CommonHelper.getIntance().hideSoftInputView(
					(Activity) mContext);

			// When checkInfo fails, the user is sent to update their profile and nothing is
			// posted.
			if (!UpdateUserInfoDialog.getIntance().checkInfo(mContext)) {
				UpdateUserInfoDialog.getIntance().takeToUpdateInfo(mContext);
			}

			else {
				String content = mContent_Edit.getText().toString();

				// Empty text only shows a prompt toast; the comment box keeps its current mode.
				if (content.length() == 0) {
					Util.toastMessage((Activity) mContext, R.string.jm_enter_comment_str);
				}

				else {
					// The thread gets this adapter as its result filter, together with the chapter
					// id, the reply target and the typed text.
					CommentChapterThread commentVideoThread = new CommentChapterThread(
							mContext, CommentAdapter.this,mComic.chapterid, fuid,fstousername, content);
					commentVideoThread.start();
				}
			}
		}
	}

	private class LayoutOnClickListenerImpl implements View.OnClickListener {

		private int position;

		public LayoutOnClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			CommentInfo commentInfo = mCommentList.get(position);
			String fuid = "";
			// Tapping one's own comment resets the box to plain mode with an empty fuid, and
			// tapping anyone else's sets a reply hint and passes their id.
			if (mLoginUid == commentInfo.mUserId) {
				mContent_Edit.setHint(R.string.jm_post_comment_str);
				mComment_Btn.setText(R.string.jm_comment_str);
			}
			else {
				mContent_Edit.setHint("回复:" + commentInfo.mUserNickname);
				mComment_Btn.setText(R.string.jm_reply_str);
				fuid = String.valueOf(commentInfo.mUserId);
			}

			mContent_Edit.requestFocus();
			CommonHelper.getIntance().showSoftInputView(
					mContent_Edit);
			// The button's listener is replaced on every tap, so the last row tapped decides what
			// the next send does.
			mComment_Btn.setOnClickListener(new ReplyOrCommentClickImpl(fuid,commentInfo.mUserNickname));
		}
	}

	private class ItemOnLongClickListenerImpl implements
			View.OnLongClickListener {

		private int position;

		public ItemOnLongClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {

			final CommentInfo commentInfo = mCommentList.get(position);

			// Only the author gets the delete confirmation, and the long press is consumed. For
			// any other comment, false leaves the event unconsumed.
			if (commentInfo.mUserId == mLoginUid) {
				final NormalDialog dialog = new NormalDialog(
						(Activity) mContext);
				dialog.setTitle(R.string.jm_prompt_tips_str);
				dialog.setMessage(R.string.jm_delete_message_str);
				dialog.setPositiveButton(R.string.jm_sure_str,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The thread receives the caller-supplied filter, the row position
								// and the comment's server id as a string.
								ChapterCommentDeleteThread chapterCommentDeleteThread = new ChapterCommentDeleteThread(
										mContext, mCustomFilter, position,
										String.valueOf(commentInfo.mWorkCommentId));
								chapterCommentDeleteThread.start();
							}
						});
				dialog.setNegativeButton(R.string.jm_cancel_str,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				return true;
			}

			return false;
		}
	}

	/**
	 * Caches a row's child views on the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView userImageView;
		TextView usernameTextView;
		TextView addtimeTextView;
		TextView contentTextView;
		RelativeLayout itemLayout;
	}

}
