/*
 * Shows a list of MessageInfo records, choosing each row's text, avatar, follow widgets and tap
 * action from the record's integer type. getView binds recycled rows through ViewHolder and
 * attaches listeners that capture the row position. A tap opens an activity picked by type. A long
 * press asks for confirmation and then deletes the record in an AsyncTask before removing it from
 * the list. The follow button hands the adapter, as a ConcernCustomFilter, to
 * AddOrCancelConcernThread, and concernSuccess marks the row followed. The list is the caller's
 * own instance, so removals and status changes made here are visible to the caller, and a captured
 * position stays meaningful only while the list is unchanged.
 */
package com.norrorix.mv.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.ChapterDetailActivity;
import com.norrorix.mv.store.a.OtherUserChapterIdActivity;
import com.norrorix.mv.store.a.SystemActivity;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.a.user.MsgActivity;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.MsgDao;
import com.norrorix.mv.store.db.NotificationDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.community.CommunityHelper;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter implements ConcernCustomFilter{
	private Context context;
	private DisplayImageOptions userOptions;
	private ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
	private int loginuid;
	private WaitDialog waitDialog;
	public NotificationAdapter(Context context,ArrayList<MessageInfo> list){
		this.context = context;
		this.list = list;
		// Read once at construction, with 0 when nothing is stored; concernSuccess passes it when
		// updating the follow count.
		loginuid = DiyData.getIntance().getIntegerData(context, "loginUid", 0);
		// One options object reused for every avatar load in getView.
		userOptions=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false,ImageScaleType.IN_SAMPLE_INT, 0);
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
		final MessageInfo info = list.get(position);
		ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row; a recycled row gets its holder back
		// from the tag set here.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_message_item, null);
			viewHolder.item_view = (LinearLayout)convertView.findViewById(R.id.item_view);
			viewHolder.cover_image = (ImageView)convertView.findViewById(R.id.cover_image);
			viewHolder.username_text = (TextView)convertView.findViewById(R.id.username_text);
			viewHolder.addtime_text = (TextView)convertView.findViewById(R.id.addtime_text);
			viewHolder.content_text = (TextView)convertView.findViewById(R.id.content_text);
			viewHolder.concern_btn = (Button)convertView.findViewById(R.id.concern_btn);
			viewHolder.hasconcern_text = (TextView)convertView.findViewById(R.id.hasconcern_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Type 1 rows show the app logo instead of an avatar, and recycled rows keep their old
		// state, so clickability is set explicitly on both branches.
		if(info.type == 1){
			viewHolder.cover_image.setImageResource(R.drawable.ic_logo);
			viewHolder.cover_image.setClickable(false);
		}else{
			viewHolder.cover_image.setClickable(true);
			if(!info.fullfavatarimgurl.equals(viewHolder.cover_image)){
				viewHolder.cover_image.setTag(info.fullfavatarimgurl);
				// A url ending in "/" or an empty url both count as no avatar; an empty string
				// fails endsWith and is caught by the length check.
				if(info.fullfavatarimgurl.endsWith("/") || info.fullfavatarimgurl.length() <= 0){
					// No usable avatar url: show the default avatar drawable
					ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837597"), viewHolder.cover_image,userOptions);
				}else{
					ImageLoader.getInstance().displayImage(info.fullfavatarimgurl, viewHolder.cover_image,userOptions);
				}
				
			}
			viewHolder.cover_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that Util.isFastDoubleClick reports as too quick is ignored.
					if(Util.isFastDoubleClick()){
						
					}else{
						CommunityHelper.getIntance(context).intentToUserActivity(info.fuid);
					}
				}
			});
		}
		// Type 4 rows are limited to one line and all other types to two; both calls run on every
		// bind so recycled rows are reset.
		viewHolder.content_text.setSingleLine(info.type == 4);
		viewHolder.content_text.setMaxLines(info.type == 4 ? 1 : 2);
		// Only type 7 shows follow state: status 0 shows the button, and any other status shows
		// the "已关注" label instead. For example, type 7 with status 1 hides the button and shows
		// the label, while every other type hides both.
		viewHolder.concern_btn.setVisibility((info.type == 7 && (info.status == 0)) ? View.VISIBLE : View.GONE);
		viewHolder.hasconcern_text.setVisibility((info.type == 7 && (info.status != 0)) ? View.VISIBLE : View.GONE);
		viewHolder.hasconcern_text.setText((info.type == 7 && (info.status != 0)) ? "已关注" : "");
		// Type 2 builds a "mentioned you in" sentence from cptitle, type 3 a "liked your"
		// sentence, and any other type shows smscontent unchanged.
		viewHolder.content_text.setText(info.type == 2 ? ("在"+info.cptitle+"作品中提到了你") : (info.type == 3 ? ("赞了你的" + info.cptitle + "作品") : info.smscontent));
		// An empty sender name falls back to the generic "用户" label, the same fallback the click
		// handler uses.
		viewHolder.username_text.setText(info.fusername.length() == 0 ? "用户" : info.fusername);
		viewHolder.addtime_text.setText(DateUtil.getallDate(info.addtime));
		// New listeners are created on each bind so that they carry this row's current position
		// rather than a recycled one.
		viewHolder.item_view.setOnLongClickListener(new LayoutLongClickImpl(position));
		viewHolder.item_view.setOnClickListener(new LayoutOnclickImpl(position));
		viewHolder.concern_btn.setOnClickListener(new ConcernClickImpl(position));
		return convertView;
	}
	class ViewHolder{
		public LinearLayout item_view;
		public ImageView cover_image;
		public TextView username_text;
		public TextView addtime_text;
		public TextView content_text;
		public Button concern_btn;
		public TextView hasconcern_text;
	}
	@Override
	public void concernSuccess(int type, int position) {
		MessageInfo messageInfo = list.get(position);
		messageInfo.status = 1;
		NotificationDao.getInstan(context).updateStatus(messageInfo.id, messageInfo.status);
		HomeComicDao.getInstan(context).updateConcernStatus(messageInfo.fuid, messageInfo.status);
		UserDao.getInstan(context).updateFollowCount(type, loginuid);
		list.set(position, messageInfo);
		notifyDataSetChanged();
	}
	private class LayoutOnclickImpl implements OnClickListener{
		private int position;
		public LayoutOnclickImpl(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// The record is read at tap time by position, so it reflects any status changes since
			// the row was bound.
			MessageInfo messageInfo = list.get(position);
			// Types 2 and 3 open the chapter, 7 opens the sender's page, 1 opens a url or system
			// text, and 4 opens the chat; any other type does nothing.
			if(messageInfo.type == 2 || messageInfo.type == 3){
				Intent intent = new Intent();
				intent.setClass(context, ChapterDetailActivity.class);
				intent.putExtra("chapterid", messageInfo.cpid);
				intent.putExtra("title", messageInfo.cptitle);
				context.startActivity(intent);
			}else if(messageInfo.type == 7){
				Intent intent = new Intent();
				intent.putExtra("otheruserid",messageInfo.fuid);
				intent.setClass(context, OtherUserChapterIdActivity.class);
				context.startActivity(intent);
			}else if(messageInfo.type == 1){
				// A system message with a url opens it in a web page; without one, its text is
				// shown in SystemActivity.
				if(messageInfo.url.length() != 0){
					Intent intent = new Intent();
					intent.putExtra("url", messageInfo.url);
					intent.putExtra("curActivityName", (messageInfo.fusername.length() == 0) ? "用户" : messageInfo.fusername);
					intent.setClass(context, WebUrlActivity.class);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(context, SystemActivity.class);
					intent.putExtra("text", messageInfo.smscontent);
					context.startActivity(intent);
				}
			}else if(messageInfo.type == 4){
				Intent intent = new Intent(context,MsgActivity.class);
				intent.putExtra("fuid", messageInfo.fuid);
				intent.putExtra("fusername", messageInfo.fusername.length() == 0 ? "用户" : messageInfo.fusername);
				intent.putExtra("favatarimgurl", messageInfo.fullfavatarimgurl);
				context.startActivity(intent);
			}
		}
	}
	private class LayoutLongClickImpl implements OnLongClickListener{
		private int position;
		public LayoutLongClickImpl(int position) {
			this.position = position;
		}
		@Override
		public boolean onLongClick(View v) {
			// The context must be an Activity here, otherwise the cast throws.
			final NormalDialog dialog = new NormalDialog((Activity)context);
			dialog.setTitle("删除提示");
			dialog.setMessage("确定要删除此消息吗?");
			dialog.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Kept in a field so onPostExecute can dismiss it once the delete finishes.
					waitDialog = new WaitDialog((Activity)context);
					waitDialog.setMessage("正在删除消息中...");
					waitDialog.setCancelable(false);
					new DeleteNotificationAsyncTask(position).execute();
				}
			});
			dialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Returning true consumes the long press, so the row's click handler does not also
			// run.
			return true;
		}
	}
	private class DeleteNotificationAsyncTask extends AsyncTask<String, Integer, Void>{
		private int position;
		public DeleteNotificationAsyncTask(int position) {
			this.position = position;
		}
		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread. A type 4 row stands for a conversation, so every message
			// from that fuid is deleted; any other type deletes the single notification by id.
			MessageInfo messageInfo = list.get(position);
			if(messageInfo.type != 4){
				NotificationDao.getInstan(context).deleteNotificationById(messageInfo.id);
			}else{
				MsgDao.getInstan(context).deleteMsgByFuid(messageInfo.fuid);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(waitDialog != null){
				waitDialog.dismiss();
				waitDialog = null;
			}
			// Removal happens on the UI thread only after the database delete, using the position
			// captured at the long press.
			list.remove(position);
			notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	private class ConcernClickImpl implements OnClickListener{
		private int position;
		public ConcernClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(Util.isFastDoubleClick()){
				
			}else{
				// If the user's profile info is incomplete, the user is sent to complete it and no
				// follow request is made.
				if(!UpdateUserInfoDialog.getIntance().checkInfo(context)){
					UpdateUserInfoDialog.getIntance().takeToUpdateInfo(context);
					return;
				}
				MessageInfo messageInfo = list.get(position);
				// Passes this adapter as the callback target together with the row position, so
				// concernSuccess can update the same row later.
				new AddOrCancelConcernThread(context, NotificationAdapter.this, position, 1, messageInfo.fuid).start();
			}
		}
	}
}
