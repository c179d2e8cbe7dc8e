/*
 * Binds a list of MessageInfo chat messages to ListView rows. For each row it picks a left or
 * right bubble layout, loads an avatar, shows the send state and decides whether to show a time
 * header. For unsent messages with msgtype 0, getView starts one DLThread per message and
 * registers it in ThreadManager under the message's md5, so rebinding the same row does not start
 * a second thread. Tapping an avatar opens MainActivity or another user's page, and a long press
 * on the text builds a ChatMsgDialog over the same list and adapter. The Context passed in must be
 * an Activity, because the click handlers cast it.
 */
package com.norrorix.mv.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.a.user.OtherUserChapterIdActivity;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.msg.DLThread;
import com.norrorix.mv.store.msg.ThreadManager;
import com.norrorix.mv.store.myui.ChatMsgDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter
{

	private Context mContext;

	private ListView mListView;

	/**
	 * Held by reference and handed on to DLThread and ChatMsgDialog, so all of them work on the
	 * same list object.
	 */
	private List<MessageInfo> mMessageList;

	private DisplayImageOptions mUserOptions;

	private ThreadManager mThreadManager;

	public ChatMsgViewAdapter(Context mContext, ListView mListView, List<MessageInfo> mMessageList)
	{
		this.mContext = mContext;
		this.mListView = mListView;
		this.mMessageList = mMessageList;

		mThreadManager = ThreadManager.getInstantce();
		
		// Avatar display options with circleimage as the placeholder drawable, built once here
		// instead of on every row bind.
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}

	public int getCount()
	{
		return mMessageList.size();
	}

	public Object getItem(int position)
	{
		return mMessageList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public int getItemViewType(int position)
	{
		MessageInfo mMessageInfo = mMessageList.get(position);
		// Maps msgtype 0 to view type 1 and any other msgtype to view type 0; for example, msgtype
		// 1 gives 0. Both results stay within the 0..1 range that getViewTypeCount allows.
		return (mMessageInfo.msgtype != IMsgViewType.IMVT_COM_MSG ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG);
	}

	public int getViewTypeCount()
	{
		return 2;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MessageInfo mMessageInfo = mMessageList.get(position);
		ViewHolder holder = null;

		if (convertView == null)
		{
			// Only msgtype 1 gets the left layout; 0 and any other value get the right one.
			if (mMessageInfo.msgtype == IMsgViewType.IMVT_TO_MSG)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_msg_text_left, null);

			} else
			{

				convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_msg_text_right, null);

			}

			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.loadImage = (ImageView) convertView.findViewById(R.id.loadImage);
			// The loadImage drawable must be an AnimationDrawable, or this cast fails when the row
			// is first inflated.
			holder.animationDrawable = (AnimationDrawable) holder.loadImage.getDrawable();
			holder.warnImage = (ImageView)convertView.findViewById(R.id.warnImage);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// msgtype 0 rows show fullavatarimgurl and get the send-state handling below; all other
		// rows show fullfavatarimgurl and skip it.
		if (mMessageInfo.msgtype == 0)
		{
			if (!mMessageInfo.fullavatarimgurl.endsWith("/") && mMessageInfo.fullavatarimgurl.length() > 0)
			{

				ImageLoader.getInstance().displayImage(mMessageInfo.fullavatarimgurl, holder.iv_userhead, mUserOptions);
			} else
			{
				holder.iv_userhead.setImageResource(R.drawable.circleimage);
			}
			// issuccess 0 hides the warning and runs the spinner, 2 shows the warning instead, and
			// 1 hides both.
			if(mMessageInfo.issuccess == 0)
			{
				holder.warnImage.setVisibility(View.GONE);
				holder.loadImage.setVisibility(View.VISIBLE);
				holder.animationDrawable.start();
				
				// start one sending thread per message, keyed by its md5
				if(!mThreadManager.isExist(mMessageInfo.md5))
				{
					// The thread receives the list and this row's position rather than the message
					// itself, together with the spinner views of the holder bound right now.
					DLThread thread = new DLThread(mContext,this,holder.loadImage,holder.animationDrawable,mMessageList,position);
					mThreadManager.addThread(mMessageInfo.md5, thread);
					thread.start();
				}
				else
				{
					mThreadManager.getThreadByKey(mMessageInfo.md5);
				}
				
			}
			else if(mMessageInfo.issuccess == 2)
			{
				holder.loadImage.setVisibility(View.GONE);
				holder.warnImage.setVisibility(View.VISIBLE);
			}
			else if(mMessageInfo.issuccess == 1)
			{
				holder.loadImage.setVisibility(View.GONE);
				holder.warnImage.setVisibility(View.GONE);
			}
		} else
		{
			if (!mMessageInfo.fullfavatarimgurl.endsWith("/") && mMessageInfo.fullfavatarimgurl.length() > 0)
			{
				ImageLoader.getInstance().displayImage(mMessageInfo.fullfavatarimgurl, holder.iv_userhead, mUserOptions);
			} else
			{
				holder.iv_userhead.setImageResource(R.drawable.circleimage);
			}
		}
		if (mMessageInfo.addtime.length() != 0)
		{
			String time = DateUtil.getDate(mMessageInfo.addtime);

			// The first row always shows its time. A later row shows it only when its formatted
			// date differs from the previous message's, so consecutive messages that
			// DateUtil.getDate formats to the same string share one header.
			if (position == 0)
			{
				holder.tvSendTime.setVisibility(View.VISIBLE);
				holder.tvSendTime.setText(time);
			} else
			{
				if (time.equals(DateUtil.getDate(mMessageList.get(position - 1).addtime)))
				{
					holder.tvSendTime.setVisibility(View.GONE);
				} else
				{
					holder.tvSendTime.setVisibility(View.VISIBLE);
					holder.tvSendTime.setText(time);
				}
			}

		}

		holder.tvContent.setText(mMessageInfo.smscontent);

		// New listeners are attached on every bind so that a recycled row reports its current
		// position, not the one it was first built for.
		holder.iv_userhead.setOnClickListener(new UserHeadOnClickImpl(position));

		holder.tvContent.setOnLongClickListener(new OnLongClickImpl(mMessageInfo, position));

		return convertView;
	}

	public class ViewHolder
	{
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;

		public ImageView iv_userhead;
		
		public ImageView loadImage;
		public ImageView warnImage;
		public AnimationDrawable animationDrawable;
		public boolean isComMsg = true;
	}

	/**
	 * Values of MessageInfo.msgtype. Rows with 0 get the send-state handling and open MainActivity
	 * on an avatar tap; rows with 1 use the left layout and open OtherUserChapterIdActivity.
	 */
	public interface IMsgViewType
	{
		int IMVT_COM_MSG = 0;

		int IMVT_TO_MSG = 1;

	}

	class OnLongClickImpl implements View.OnLongClickListener
	{
		private int position;

		public OnLongClickImpl(MessageInfo mMessageInfo, int position)
		{
			this.position = position;
		}

		public boolean onLongClick(View v)
		{
			addDialog(position);
			// Returning false leaves the long press unconsumed by this listener.
			return false;
		}

		public void addDialog(int position)
		{
			// The dialog receives the Activity, the ListView, this adapter, the shared list and
			// the position.
			new ChatMsgDialog((Activity) mContext, mListView, ChatMsgViewAdapter.this, mMessageList, position);
		}
	}
	
	private class UserHeadOnClickImpl implements View.OnClickListener
	{

		private int position;

		public UserHeadOnClickImpl(int position)
		{
			this.position = position;
		}

		public void onClick(View v)
		{
			// Reads the message at tap time, so if the list changed after binding, this acts on
			// whatever now sits at that position.
			MessageInfo mMessageInfo = mMessageList.get(position);
			int isComMsg = mMessageInfo.msgtype;
			Intent intent = new Intent();
			// For msgtype 0 it stores "ismyself" as true and returns to MainActivity with
			// FLAG_ACTIVITY_CLEAR_TOP. Otherwise it opens OtherUserChapterIdActivity with the
			// message's fuid as "otheruserid".
			if (isComMsg == IMsgViewType.IMVT_COM_MSG)
			{
				DiyData.getIntance().insertBooleanData(mContext, "ismyself", true);
				intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else
			{
				intent.putExtra("otheruserid", mMessageInfo.fuid);
				intent.setClass(mContext, OtherUserChapterIdActivity.class);
			}
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
