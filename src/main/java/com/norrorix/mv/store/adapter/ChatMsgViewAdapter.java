/*
 * Binds chat messages to a ListView with two row layouts, one for each direction of message. For
 * your own messages the issuccess field drives a loading animation or a warning icon. A pending
 * message starts one DLThread, registered in ThreadManager under the message's md5 so that a
 * rebind does not start a second thread. A date header is shown only when a message's day text
 * differs from the one before it. Tapping an avatar opens your own main screen or the other user's
 * page, and a long press on the text builds a ChatMsgDialog for that message.
 */
package com.norrorix.mv.store.adapter;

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
import com.norrorix.mv.store.a.OtherUserChapterIdActivity;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.msg.DLThread;
import com.norrorix.mv.store.msg.ThreadManager;
import com.norrorix.mv.store.myui.ChatMsgDialog;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.DiyData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * getItemViewType returns these values. Together with getViewTypeCount of 2, they make the
	 * ListView recycle a row only into a row of the same kind.
	 */
	public interface IMsgViewType
	{
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private List<MessageInfo> msgList;
	private DisplayImageOptions userOptions;
	private ThreadManager threadManager;
	private Context context;
	private ListView listView;
	
	public ChatMsgViewAdapter(Context context,List<MessageInfo> msgList,ListView listView) {
		this.msgList = msgList;
		this.context = context;
		this.listView = listView;
		userOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		// The ThreadManager instance comes from a static getter. The md5-keyed thread registry
		// checked in getView therefore lives outside this adapter.
		threadManager = ThreadManager.getInstantce();
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A msgtype of 0 maps to IMVT_TO_MSG, and every other value maps to IMVT_COM_MSG.
		MessageInfo entity = msgList.get(position);
		   
		if (entity.msgtype==0)
		{
		   return IMsgViewType.IMVT_TO_MSG;
		}else
		{
		   return IMsgViewType.IMVT_COM_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;    
		final MessageInfo entity = msgList.get(position);
		// A new row inflates the left layout for msgtype 1 and the right layout otherwise. Its
		// child views are cached in a ViewHolder stored as the tag. The cast requires loadImage's
		// drawable to be an AnimationDrawable in both layouts.
		if (convertView == null) {  
			if(entity.msgtype==1){
				convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.loadImage = (ImageView) convertView.findViewById(R.id.loadImage);
			viewHolder.animationDrawable = (AnimationDrawable) viewHolder.loadImage.getDrawable();
			viewHolder.warnImage = (ImageView) convertView.findViewById(R.id.warnImage);
			convertView.setTag(viewHolder);  
		} else {  
			viewHolder = (ViewHolder) convertView.getTag();  
		}

		//0 自己发出去的消息  1 对方发过来的消息
		if(entity.msgtype==0){
			// The avatar URL is loaded only when it is non-empty and does not end with "/". A base
			// path with no file name therefore falls back to the circleimage placeholder.
			if(!entity.fullavatarimgurl.endsWith("/") && entity.fullavatarimgurl.length()>0){
				ImageLoader.getInstance().displayImage(entity.fullavatarimgurl, viewHolder.iv_userhead, userOptions);
			}else{
				viewHolder.iv_userhead.setImageResource(R.drawable.circleimage);
			}
			// A value of 0 means pending: the spinner runs, and a DLThread is created and started
			// only if none exists yet for this md5. A value of 2 shows the warning icon, and 1
			// hides both icons. Any other value leaves the icons as the recycled row had them.
			if(entity.issuccess==0){
				viewHolder.warnImage.setVisibility(View.GONE);
				viewHolder.loadImage.setVisibility(View.VISIBLE);
        		viewHolder.animationDrawable.start();
				if(!threadManager.isExist(entity.md5)){
					DLThread thread = new DLThread(viewHolder.animationDrawable,viewHolder.loadImage,
							msgList,position,this,context);
					threadManager.addThread(entity.md5, thread);
					
					thread.start();
				}else{
					threadManager.getThreadByKey(entity.md5);
				}
			}else if(entity.issuccess==2){
				viewHolder.loadImage.setVisibility(View.GONE);
				viewHolder.warnImage.setVisibility(View.VISIBLE);
			}
			else if(entity.issuccess==1){
				viewHolder.loadImage.setVisibility(View.GONE);
				viewHolder.warnImage.setVisibility(View.GONE);
			}
		}else{
			if(!entity.fullfavatarimgurl.endsWith("/") && entity.fullfavatarimgurl.length()>0){
				ImageLoader.getInstance().displayImage(entity.fullfavatarimgurl, viewHolder.iv_userhead, userOptions);
			}else{
				viewHolder.iv_userhead.setImageResource(R.drawable.circleimage);
			}
		}
		
		// The first row always shows its date. A later row hides its header when DateUtil.getDate
		// gives the same text for it and for the previous message. An empty addtime leaves the
		// header's state unchanged.
		if(entity.addtime.length()!=0){
			
			String strNewTime = DateUtil.getDate(entity.addtime);
			if(position==0){
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
				viewHolder.tvSendTime.setText(strNewTime);
			}else{
				String strOldTime = DateUtil.getDate(msgList.get(position-1).addtime);
				 //与上一条消息日期相同时，不显示当前item时间栏
		        if (strNewTime.equals(strOldTime)) {
               //隐藏这个时间
		            viewHolder.tvSendTime.setVisibility(View.GONE);
		        }else{
		        	viewHolder.tvSendTime.setVisibility(View.VISIBLE);
					viewHolder.tvSendTime.setText(strNewTime);
		        }
			}
		}
		
		viewHolder.tvContent.setText(entity.smscontent);

		// New listeners are attached on every bind, so a recycled row always refers to the
		// position it currently shows.
		viewHolder.iv_userhead.setOnClickListener(new UserHeadOnClickImpl(position));
		viewHolder.tvContent.setOnLongClickListener(new OnLongClickImpl(entity,position));
		return convertView;  
	}
	
	/**
	 * 设置头像监听
	 */
	class UserHeadOnClickImpl implements View.OnClickListener
	{
		private int position;

        public UserHeadOnClickImpl(int position)
        { this.position = position; }
		@Override
		public void onClick(View view)
		{
			// The message is read again at tap time. Your own message sets "ismyself" and opens
			// MainActivity with FLAG_ACTIVITY_CLEAR_TOP; any other message passes fuid to
			// OtherUserChapterIdActivity.
			MessageInfo entity = msgList.get(position);
			int isComMsg = entity.msgtype;
			Intent intent = new Intent();
			if(isComMsg==0){
				DiyData.getIntance().insertBooleanData(context, "ismyself", true);
				intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent.putExtra("otheruserid", entity.fuid);
				intent.setClass(context, OtherUserChapterIdActivity.class);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * 设置文字长按监听
	 */
	class OnLongClickImpl implements View.OnLongClickListener
	{
        private  int position;

        public OnLongClickImpl(MessageInfo messageInfo,int position)
        { this.position = position; }
        @Override
        public boolean onLongClick(View view)
        {
        	addDialog(position);
            // Returning false reports the long press as not consumed.
            return false;
        }

        public void addDialog(int position)
        { 
        	// The dialog object is constructed but not kept. The cast requires the adapter's
        	// context to be an Activity.
        	@SuppressWarnings("unused")
			ChatMsgDialog chatMsgResendDialog = new ChatMsgDialog((Activity)context,position,msgList,ChatMsgViewAdapter.this,listView);
        }
    }

	/**
	 * This holder is stored as the row's tag, so a recycled row reuses its views without calling
	 * findViewById again.
	 */
	class ViewHolder {  
		public boolean isComMsg = true;
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView iv_userhead;
		public ImageView loadImage;
		public ImageView warnImage;
		public AnimationDrawable animationDrawable;
	}
}
