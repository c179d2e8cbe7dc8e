/*
 * Lists group-join notifications, each with the same title, a message built from the join status
 * and the group's name, and a relative time. The group name inside the message is colored blue and
 * covered by a clickable span that carries the group id.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ManagerMsgInfo;
import com.norrorix.mv.store.utils.date.DateUtil;

import java.util.ArrayList;

public class SystemMsgAdapter extends RecyclerView.Adapter<SystemMsgAdapter.MyViewHolder>{

	
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * The constructor replaces this with the caller's list, which the adapter only reads.
	 */
	private ArrayList<ManagerMsgInfo> mMsgInfos=new ArrayList<ManagerMsgInfo>();
	
	public SystemMsgAdapter(Context context,ArrayList<ManagerMsgInfo> msgInfos) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMsgInfos=msgInfos;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder=new MyViewHolder(mInflater.inflate(R.layout.item_system_message, parent,false));
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder,int position) {
		ManagerMsgInfo msgInfo=mMsgInfos.get(position);
		// The title is the same string resource on every row; only the content and the time vary.
		holder.mTitle_Text.setText(R.string.jm_join_group_notify_str);
		holder.mContent_Text.setText(getResult(msgInfo));
		holder.mTime_Text.setText(DateUtil.chuliTime(msgInfo.mAddtime));
	};
	
	@Override
	public int getItemCount() {
		return mMsgInfos.size();
	}
	
	/**
	 * Chooses the message text by status. Statuses 0, 1 and 2 each embed the group name, and any
	 * other status leaves the text empty.
	 */
	private SpannableString getResult(ManagerMsgInfo msgInfo){
		String str="";
		switch (msgInfo.mStatus) {
			case 0:{
				str=" 加入群："+msgInfo.mGroupName+"正在审核中。";
				break;
			}
			case 1:{
				str=" 欢迎加入  "+ msgInfo.mGroupName+"  ，请及时修改您的群名片。";	
				break;
			}
			case 2:{
				str=" 您  被拒绝加入  "+ msgInfo.mGroupName+"。";
				break;
			}
		
			default:
				break;
		}
		return getClickableSpan(msgInfo,str);
	}
	
	/**
	 * Spans the first occurrence of the group name. For status 0, the name follows five characters
	 * (a space and four fixed characters), so a four-character name gives start 5 and end 9. When
	 * the name is not found, indexOf returns -1 and the text comes back without spans.
	 */
	private SpannableString getClickableSpan(ManagerMsgInfo commentInfo,String str){
		SpannableString spanableInfo = new SpannableString(str);
		int start=str.indexOf(commentInfo.mGroupName);
		int end=start+commentInfo.mGroupName.length();
		if(start>=0){
			spanableInfo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_tv_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new Clickable(commentInfo.mGroupId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanableInfo;
	}
	
	private void startActivityOnclickListener(int mGroupId){
	}
	
	/**
	 * A link span that holds the group id in a field named userId and forwards it to
	 * startActivityOnclickListener on click. updateDrawState leaves out the default link underline
	 * and link color.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener{
		private int userId;
		public Clickable(int userId) {
			this.userId=userId;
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
		public TextView mTitle_Text,mContent_Text,mTime_Text;

		public MyViewHolder(View itemView) {
			super(itemView);
			mContent_Text = (TextView) itemView.findViewById(R.id.content_text);
			mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
			mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
		}
	}
}
