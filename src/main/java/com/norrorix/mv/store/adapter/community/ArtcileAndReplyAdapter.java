/*
 * Binds a list of CommunityDetailInfo items to list rows, drawing each as an article row when type
 * is 0 and as a reply row for any other type. getView reuses rows through a ViewHolder kept in the
 * view tag, then fills avatar, name, gender icon, theme, time, reply count and content. Names,
 * avatars, theme titles and content spans open profile, theme or comment-detail screens. For
 * replies, the logged-in uid read in the constructor decides whose name and gender the row shows.
 * Delete taps hand the row position and an article or reply id to DeleteArtcileThread along with
 * the constructor's filter.
 */
package com.norrorix.mv.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.community.CommunityCommentDetailActivity;
import com.norrorix.mv.store.a.community.CommunityDetailActivity;
import com.norrorix.mv.store.bean.community.CommunityDetailInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.community.DeleteArtcileThread;
import com.norrorix.mv.store.utils.community.EmojiHelper;
import com.norrorix.mv.store.utils.customfilter.DeleteArtcileCustomFilter;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class ArtcileAndReplyAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		ImageView headImageView,maleImageView;
		TextView  usernameTextView,contentTextView,communitynameTextView,timeTextView,replycountTextView,deleteTextView;
	}
	
	private DeleteArtcileCustomFilter customFilter;
	private ArrayList<CommunityDetailInfo> list = new ArrayList<CommunityDetailInfo>();
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Fixed at construction: 0 gives article rows and delete kind 1, and any other value gives
	 * reply rows and delete kind 2.
	 */
	private int type;
	
	public ArtcileAndReplyAdapter(Context context,DeleteArtcileCustomFilter customFilter,ArrayList<CommunityDetailInfo> list,int type){
		this.context = context;
		this.customFilter = customFilter;
		this.list = list;
		this.type = type;
		// loginuid is declared further down; it is read once here with default 0, so this adapter
		// does not see a later login change.
		loginuid = DiyData.getIntance().getIntegerData(context, "loginUid", 0);
		// Built once and shared by every avatar load in this adapter, with the circleimage
		// drawable as its image resource.
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		CommunityDetailInfo info = list.get(position);
		// Only a fresh row is inflated and looked up; a recycled row takes the holder stored in
		// its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_mycommunity_fragment_item, null);
			vh.headImageView = (ImageView)convertView.findViewById(R.id.headImageView);
			vh.usernameTextView = (TextView)convertView.findViewById(R.id.usernameTextView);
			vh.maleImageView = (ImageView)convertView.findViewById(R.id.maleImageView);
			vh.contentTextView = (TextView)convertView.findViewById(R.id.contentTextView);
			vh.communitynameTextView = (TextView)convertView.findViewById(R.id.communitynameTextView);
			vh.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
			vh.replycountTextView = (TextView)convertView.findViewById(R.id.replycountTextView);
			vh.deleteTextView = (TextView)convertView.findViewById(R.id.deleteTextView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		// Every field from here on is set again on each bind, because a recycled row still holds
		// the previous item's text and listeners.
		vh.replycountTextView.setText("回复 "+info.articlereplynum);
		vh.timeTextView.setText(RelativeDateFormat.chuliTime(info.addtime));
		vh.communitynameTextView.setText(info.themetitle);
		vh.communitynameTextView.setOnClickListener(new ThemeOnClickImpl(info.themetitle,info.themeid));
		// Visibility is reset first, since an earlier item with an unknown gender may have hidden
		// this icon.
		vh.maleImageView.setVisibility(View.VISIBLE);
		if(type == 0){
			// The view tag remembers the URL last requested for this ImageView, so rebinding the
			// same item does not restart the load, while a different URL replaces both tag and
			// image.
			if(!info.avatarimgurl.equals(vh.headImageView.getTag())){
				vh.headImageView.setTag(info.avatarimgurl);
				// An empty URL, or one ending in "/", names no file, so the wrapped constant is
				// loaded in place of a remote image.
				if(info.avatarimgurl.endsWith("/")||info.avatarimgurl.length()<=0){
					ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap("2130837593"),vh.headImageView,options);
				}
				else{
					ImageLoader.getInstance().displayImage(info.avatarimgurl,vh.headImageView,options);
				}
			}
			vh.usernameTextView.setText(info.username);
			vh.usernameTextView.setOnClickListener(new NameOnClickImpl(info.userid));
			// A value of 2 shows fmales and 1 shows males; any other value hides the icon.
			if(info.usermale == 2){
				vh.maleImageView.setImageResource(R.drawable.fmales);
			}else if(info.usermale == 1){
				vh.maleImageView.setImageResource(R.drawable.males);
			}else{
				vh.maleImageView.setVisibility(View.GONE);
			}
			// EmojiHelper gets the content together with articleatuids and articleatunames, and
			// LinkMovementMethod is set so that any clickable spans in its result react to taps.
			vh.contentTextView.setText(EmojiHelper.getIntance().comentHanlder(context,info.articlecontent,info.articleatuids,info.articleatunames,0));
			vh.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			vh.contentTextView.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
			vh.headImageView.setOnClickListener(new NameOnClickImpl(info.userid));
			// Kind 1 makes the confirm handler delete by articleid.
			vh.deleteTextView.setOnClickListener(new deleteOnClickImpl(1,position));
		}else{
			String replycontent = "回复";
			String replytouseridcontent = info.replycontent;
			String usernamecontent;
			// When the logged-in user wrote the reply, the row shows "我" with the replied-to
			// user's gender and names replytousername in the text; otherwise it shows the
			// replier's name and gender and the text names "我".
			if(info.replyuserid == loginuid){
				usernamecontent = info.replytousername;
				vh.usernameTextView.setText("我");
				vh.usernameTextView.setOnClickListener(new NameOnClickImpl(info.replyuserid));
				if(info.replytomale == 2){
					vh.maleImageView.setImageResource(R.drawable.fmales);
				}else if(info.replytomale == 1){
					vh.maleImageView.setImageResource(R.drawable.males);
				}else{
					vh.maleImageView.setVisibility(View.GONE);
				}
			}else{
				usernamecontent = "我";
				vh.usernameTextView.setText(info.replyusername);
				vh.usernameTextView.setOnClickListener(new NameOnClickImpl(info.replyuserid));
				if(info.replymale == 2){
					vh.maleImageView.setImageResource(R.drawable.fmales);
				}else if(info.replymale == 1){
					vh.maleImageView.setImageResource(R.drawable.males);
				}else{
					vh.maleImageView.setVisibility(View.GONE);
				}
			}
			// This is the same tag check as the article branch, keyed on the replier's avatar URL.
			if(!info.replyavatarimgurl.equals(vh.headImageView.getTag())){
				vh.headImageView.setTag(info.replyavatarimgurl);
				if(info.replyavatarimgurl.endsWith("/")||info.replyavatarimgurl.length()<=0){
					ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"),vh.headImageView,options);
				}
				else{
					ImageLoader.getInstance().displayImage(info.replyavatarimgurl,vh.headImageView,options);
				}
			}
			// The avatar always opens the replier's profile, whichever name the row shows.
			vh.headImageView.setOnClickListener(new NameOnClickImpl(info.replyuserid));
			String replyText;
			// A reply to oneself shows only the reply text; otherwise the text becomes "回复" + name
			// + ":" + reply, for example "回复Ann:hi".
			if(info.replytouserid == info.replyuserid){
				replyText = replytouseridcontent;
			}else{
				replyText = replycontent+usernamecontent+":"+replytouseridcontent;
			}
			SpannableString sb = new SpannableString(replyText);
			//设置点击事件
			if(info.replytouserid != info.replyuserid){
				// Two spans: j = 0 covers the name after "回复", and j = 1 covers the text after the
				// colon. Example: replyText = "回复我:hello" gives span 0 over [2,3) "我" and span 1 over
				// [4,9) "hello". The colon at index 3 stays unclickable.
				for (int j = 0; j < 2; j++) {
					int stnum,endnum;
					if(j == 0){
						stnum = replycontent.length()+0;
						endnum = usernamecontent.length()+replycontent.length();
					}else{
						stnum = replycontent.length()+1+usernamecontent.length();
						endnum = replyText.length();
					}
					ClickableSpan clickSpan = getClickableSpan(j,info);//新建一个类继承ClickableSpan类，截获点击事件
					sb.setSpan(clickSpan,stnum , endnum, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else{
				// For a self-reply, one span with index 1 covers the whole text, so any tap on it
				// opens the comment detail.
				ClickableSpan clickSpan = getClickableSpan(1,info);//新建一个类继承ClickableSpan类，截获点击事件
				sb.setSpan(clickSpan,0 , replyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			vh.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			vh.contentTextView.setText(sb);
			vh.contentTextView.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
			// Kind 2 makes the confirm handler delete by replyid.
			vh.deleteTextView.setOnClickListener(new deleteOnClickImpl(2,position));
		}
		
		
		return convertView;
	}
	
	/**
	 * Index 0 opens the profile of replytouserid and draws black text; index 1 opens
	 * CommunityCommentDetailActivity for the whole item and draws artcolor. Neither index is
	 * underlined.
	 */
	private ClickableSpan getClickableSpan(int poistion,final CommunityDetailInfo info) {
		final int i =poistion;
	   return new ClickableSpan(){
			@Override
			public void onClick(View widget) {
				TextView mTextView=(TextView)widget;
				mTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
				if(i == 0){
					CommonHelper.getIntance().intentToUserActivity(context, info.replytouserid);
				}else{
					// context must be an Activity here, because it is cast for the slide
					// transition right after the launch.
					Intent intent = new Intent(context,CommunityCommentDetailActivity.class);
					// The whole item goes into the intent, so this putExtra call requires
					// CommunityDetailInfo to be Serializable or Parcelable.
					intent.putExtra("detailInfo", info);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				if(i == 1){
					ds.setColor(context.getResources().getColor(R.color.artcolor));
				}else{
					ds.setColor(Color.BLACK);
				}
				ds.setUnderlineText(false);			
			}
		};
	}
	
	/**
	 * Uid of the logged-in user, compared with replyuserid to choose whose side a reply row is
	 * drawn from.
	 */
	private int loginuid;
	
	
    /**
     * Opens the profile for the uid captured when the row was bound.
     */
    class NameOnClickImpl implements OnClickListener{
    	private int uid;
    	public NameOnClickImpl(int uid){
    		this.uid = uid;
    	}
		@Override
		public void onClick(View v) {
			CommonHelper.getIntance().intentToUserActivity(context, uid);
		}
    }
    
    /**
     * Opens CommunityDetailActivity with themetitle and themeid extras captured at bind time;
     * context must be an Activity because of the transition cast.
     */
    class ThemeOnClickImpl implements OnClickListener{
    	private String themetitle;
    	private int themeid;
    	public ThemeOnClickImpl(String themetitle,int themeid){
    		this.themetitle = themetitle;
    		this.themeid = themeid;
    	}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommunityDetailActivity.class);
			intent.putExtra("themetitle",themetitle);
			intent.putExtra("themeid", themeid);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
    }
    
    /**
     * Kind 1 targets an article and kind 2 a reply; position is the row index at bind time.
     */
    private class deleteOnClickImpl implements OnClickListener{
    	private int type;
    	private int position;
    	public deleteOnClickImpl(int type,int position){
    		this.type = type;
    		this.position = position;
    	}
		@Override
		public void onClick(View v) {
			// The item is read when the tap happens, using the bound position.
			final CommunityDetailInfo info = list.get(position);
			final NormalDialog normalDialog = new NormalDialog((Activity) context);
			normalDialog.setTitle(R.string.jm_prompt_tips_str);
			normalDialog.setMessage(R.string.jm_delete_message_str);
			normalDialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					normalDialog.dismiss();
					int id;
					// Kind 1 deletes by articleid and any other kind by replyid; the thread
					// receives the filter, row position, id and kind.
					if(type == 1){
						id = info.articleid;
					}else{
						id = info.replyid;
					}
					new DeleteArtcileThread(context, customFilter, position, id, type).start();
				}
			});
			normalDialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					normalDialog.dismiss();
				}
			});
		}
    }

}
