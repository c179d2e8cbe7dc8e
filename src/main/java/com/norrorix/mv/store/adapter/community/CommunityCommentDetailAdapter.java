/*
 * Binds a community thread to a list: the row whose isarticle is 1 shows the article title, text
 * and images, and every other row shows one reply floor with its nested sub-replies. The hosting
 * Activity's send button and text box are shared by all rows. Reply taps record the target row in
 * currentPosition and set the box hint. Sending hands the text, the list and currentPosition to
 * CommunityCommentThread, which reports back through replaySuccess. The "more" link runs
 * GetMoreCommentThread, which reports back through getSuccess. Both callbacks end in
 * notifyDataSetChanged so the rows are rebound.
 */
package com.norrorix.mv.store.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.community.CommunityMainActivity;
import com.norrorix.mv.store.a.community.CommunityPhotoScaleActivity;
import com.norrorix.mv.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.mv.store.bean.community.CommunityDetailInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.ReportDialog;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.community.CommunityCommentThread;
import com.norrorix.mv.store.utils.community.EmojiHelper;
import com.norrorix.mv.store.utils.community.GetMoreCommentThread;
import com.norrorix.mv.store.utils.community.ReportThread;
import com.norrorix.mv.store.utils.customfilter.MoreCommentCustomFilter;
import com.norrorix.mv.store.utils.customfilter.ReplyCustomFilter;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class CommunityCommentDetailAdapter extends BaseAdapter implements OnClickListener,ReplyCustomFilter,MoreCommentCustomFilter{
	/**
	 * Holds the caller's list itself, so rows added in replaySuccess also appear in the list that
	 * was passed in and in CommunityCommentThread.
	 */
	private ArrayList<CommunityCommentDetailInfo> list=new ArrayList<CommunityCommentDetailInfo>();
	private Context context;
	private DisplayImageOptions userOptions,coverOptions;
	/**
	 * View type ids must fall in 0..getViewTypeCount()-1, so the article row uses 1 and reply rows
	 * use 0.
	 */
	private final int TYPE_F=1;
	private final int TYPE_O=0;
	private DisplayMetrics dm;
	private Button comment_btn;
	/**
	 * currentPosition is the list index of the floor the next comment goes to; 0 means the first
	 * row. width is the screen width less 20dp, e.g. 1080px at density 3 gives 1080-60=1020.
	 */
	private int currentPosition=0,width;
	private EditText content_edit;
	private ClickableSpan clickSpan;
	private CommunityDetailInfo detailInfo;
	/**
	 * Context must be an Activity whose layout already holds comment_btn and content_edit, because
	 * both are cast and looked up here. The adapter becomes the button's click listener.
	 */
	public CommunityCommentDetailAdapter(ArrayList<CommunityCommentDetailInfo> list,Context context,CommunityDetailInfo detailInfo){
		this.list=list;
		this.context=context;
		this.detailInfo=detailInfo;
		userOptions=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true,false,ImageScaleType.IN_SAMPLE_INT,0);
		coverOptions=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true,false,ImageScaleType.IN_SAMPLE_INT,0);
		dm=context.getResources().getDisplayMetrics();
		width=dm.widthPixels-(int) (dm.density*20);
		comment_btn=(Button) ((Activity)context).findViewById(R.id.comment_btn);
		content_edit=(EditText) ((Activity)context).findViewById(R.id.content_edit);
		comment_btn.setOnClickListener(this);
		getData();
	}
	/**
	 * Preselects the floor named by detailInfo.replyfloorid; the first matching row wins. If the
	 * id is 0 or no row matches, currentPosition stays 0 and the hint is left unchanged.
	 */
	void getData(){
		if (detailInfo.replyfloorid!=0){
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).replyfloorid == detailInfo.replyfloorid) {
					currentPosition=i;
					content_edit.setHint("回复:" + list.get(i).replyusername);
					return;
				}
			}
		}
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		CommunityCommentDetailInfo info=list.get(position);
		// Only isarticle == 1 gives the article layout; any other value, including 0, gives the
		// reply layout.
		return info.isarticle!=1?TYPE_O:TYPE_F;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityCommentDetailInfo info=list.get(position);
		int type=getItemViewType(position);
			ViewHolder vh;
			// ListView only recycles a view into a row of the same type, so a reused holder
			// already has the fields its layout needs. Fields belonging to the other layout stay
			// null.
			if (convertView == null) {
				vh = new ViewHolder();
				if (type == TYPE_F) {
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_bar_detail_top, null);
					vh.titleTextView=(TextView) convertView.findViewById(R.id.titleTextView);
					vh.imageLayout=(LinearLayout) convertView.findViewById(R.id.imagelayout);
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.layout_bar_detail_otheritem, null);
					vh.commentLayout=(LinearLayout) convertView.findViewById(R.id.commentlayout);
					vh.commentmoreTextView=(TextView) convertView.findViewById(R.id.commentmoreTextView);
					vh.loadImageView=(ImageView) convertView.findViewById(R.id.loadImage);
					vh.btundlineView=convertView.findViewById(R.id.btundlineView);
				}
				vh.undlineView=convertView.findViewById(R.id.undlineView);
				vh.contentTextView=(TextView) convertView.findViewById(R.id.contentTextView);
				vh.headImageView=(ImageView) convertView.findViewById(R.id.headImageView);
				vh.usernameTextView=(TextView) convertView.findViewById(R.id.usernameTextView);
				vh.foolerTextView=(TextView) convertView.findViewById(R.id.foolerTextView);
				vh.maleImageView=(ImageView) convertView.findViewById(R.id.maleImageView);
				vh.timeTextView=(TextView) convertView.findViewById(R.id.timeTextView);
				vh.replyImageView=(ImageView) convertView.findViewById(R.id.replyImageView);
				vh.reportImageView=(ImageView) convertView.findViewById(R.id.reportImageView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Article rows only use titleTextView and imageLayout, and reply rows only use the
			// comment fields, matching what was filled in above for each type.
			if (info.isarticle==1){
				vh.titleTextView.setText(detailInfo.articletitle);
				vh.contentTextView.setText(EmojiHelper.getIntance().comentHanlder(context,detailInfo.articlecontent,info.replyatuids,info.replyatunames,0));
				vh.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				vh.contentTextView.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
				addImageView(vh.imageLayout,info);
			}else{
				if (list.size()==1||list.size()==2){
					vh.btundlineView.setVisibility(View.GONE);
				}
				// Sub-replies are rebuilt on every bind because the row view may have last shown a
				// different floor.
				addCommentView(vh.commentLayout,info,position,vh.commentmoreTextView);
				vh.contentTextView.setText(info.replycontent);
				// Listeners are created anew on each bind so they capture this row's position and
				// not the one the recycled view last held.
				vh.commentmoreTextView.setOnClickListener(new LoadMoreOnClickImpl(position,vh.loadImageView));
			}
			vh.usernameTextView.setText(info.replyusername);
			vh.timeTextView.setText(RelativeDateFormat.chuliTime(info.addtime));
			if (info.replyusermale==1){
				vh.maleImageView.setVisibility(View.VISIBLE);
				vh.maleImageView.setImageResource(R.drawable.males);
			}else if (info.replyusermale==2){
				vh.maleImageView.setVisibility(View.VISIBLE);
				vh.maleImageView.setImageResource(R.drawable.fmales);
			}else{
				vh.maleImageView.setVisibility(View.GONE);
			}
			if (info.replyavagarimgurl.length()==0){
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), vh.headImageView,userOptions);
			}
			ImageLoader.getInstance().displayImage(info.replyavagarimgurl,vh.headImageView, userOptions);
			vh.replyImageView.setOnClickListener(new ReplyOnclickImpl(position));
			vh.reportImageView.setOnClickListener(new ReportOnClickImpl(position));
			// Floor index 1 gets a fixed label; any other index gets the number plus a suffix,
			// e.g. 5 becomes "5楼".
			vh.foolerTextView.setText(info.replyfloorindex==1?"楼主":info.replyfloorindex+"楼");
			vh.usernameTextView.setOnClickListener(new NameOnClickImpl(position));
			vh.headImageView.setOnClickListener(new NameOnClickImpl(position));
		return convertView;
	}
	/**
	 * Splits the comma-separated names in replyimages and prefixes each with imagesroot, skipping
	 * empty entries, e.g. "a.jpg,,b.jpg" yields two images. Each image's index in the split array,
	 * empties included, is what the full-screen viewer receives. An empty replyimages leaves the
	 * layout untouched.
	 */
	public void addImageView(LinearLayout imageLayout,CommunityCommentDetailInfo info){
		String replyimages=info.replyimages;
		if (replyimages.length() > 0){
			imageLayout.removeAllViews();
			imageLayout.setVisibility(View.VISIBLE);
			String[] replyimagess = replyimages.split(",");
			if (replyimages.length()>0) {
				for (int i = 0; i < replyimagess.length; i++) {
					if (replyimagess[i].length()!=0) {
						final String imagepath = info.imagesroot + replyimagess[i];
						ImageView imageView = new ImageView(context);
						imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.jm_image_bg_default));
						ImageLoader.getInstance().displayImage(imagepath, imageView, coverOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								ImageView imageView = (ImageView) view;
								LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, width);
								linearParams.bottomMargin = (int) (7 * dm.density);
								imageView.setLayoutParams(linearParams);
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
								ImageView imageView = (ImageView) view;
								LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
								linearParams.width = width;
								linearParams.bottomMargin = (int) (7 * dm.density);
								linearParams.height = width * loadedImage.getHeight() / loadedImage.getWidth();
								imageView.setLayoutParams(linearParams);
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) { }
						});
						imageView.setOnClickListener(new ImageViewClickImpl(i, replyimagess, info.imagesroot));
						imageLayout.addView(imageView);
					}
				}
			}
		}
	}
	/**
	 * Shows one line per entry in info.foolerList; an empty list hides both the container and the
	 * "more" link. removeAllViews is needed because the layout may be recycled, otherwise old
	 * lines would stay and new ones would be appended.
	 */
	void addCommentView(LinearLayout commentlayout,CommunityCommentDetailInfo info,int position,TextView addcommentTextView){
		ArrayList<CommunityCommentDetailInfo> foolerList=info.foolerList;
		if (foolerList.size()==0){
			addcommentTextView.setVisibility(View.GONE);
			commentlayout.setVisibility(View.GONE);
		}else{
			addcommentTextView.setVisibility(View.VISIBLE);
			commentlayout.setVisibility(View.VISIBLE);
			commentlayout.removeAllViews();
			for (int i=0;i<foolerList.size();i++){
				final CommunityCommentDetailInfo  detailInfo=foolerList.get(i);
				View view=LayoutInflater.from(context).inflate(R.layout.layout_community_comment_reply_child,null);
				TextView tv=(TextView) view.findViewById(R.id.commenttext);
				String string;
				// A sub-reply aimed at the floor's own author reads "name:content"; otherwise the
				// target's name is inserted after a reply marker.
				if (info.replyuserid==detailInfo.replytouserid){
					string=detailInfo.replyusername+":"+detailInfo.replycontent;
				}else{
					string=detailInfo.replyusername+"回复"+detailInfo.replytousername+":"+detailInfo.replycontent;
				}
				SpannableString spannableString = new SpannableString(string);
				// span 0 covers the user name, span 1 the rest of the reply text
				for (int j = 0; j < 2; j++) {
					int start,end;
					if (j==0){
						start=0;
						end=detailInfo.replyusername.length();
					}else{
						// Span 0 covers the name, [0, name length). Span 1 starts one character
						// past the name and runs to the end, e.g. "Ann:hi" gives spans [0,3) and
						// [4,6).
						start=detailInfo.replyusername.length()+1;
						end=string.length();
					}
					clickSpan=getClickableSpan(j, detailInfo, position);
					spannableString.setSpan(clickSpan, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setHighlightColor(context.getResources().getColor(R.color.clickcolor));
				commentlayout.addView(view);
			}
		}
	}
	/**
	 * Index 0 opens the tapped user's page. Index 1 aims the next comment at the parent floor:
	 * currentPosition gets the floor's position, but the hint shows the sub-reply author.
	 */
	private ClickableSpan getClickableSpan(final int i,final CommunityCommentDetailInfo  detailInfo,final int position) {
		return new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					TextView tv = (TextView) widget;
					tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
					if (i==0){
						CommonHelper.getIntance().intentToUserActivity(context, detailInfo.replyuserid);
					}else{
						content_edit.requestFocus();
						currentPosition=position;
						content_edit.setHint("回复:" + detailInfo.replyusername);
						CommonHelper.getIntance().showSoftInputView(content_edit);
					}
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					if (i==1){
						ds.setColor(Color.BLACK);
					}else{
						ds.setColor(context.getResources().getColor(R.color.commenttext));
					}
					ds.setUnderlineText(false);
				}
			};
	}
	/**
	 * Handles only comment_btn. The keyboard is hidden first, then the user profile check runs
	 * before the empty-text check, so an incomplete profile redirects even when text is present.
	 */
	@Override
	public void onClick(View v) {
		// Repeated taps inside the Util.isFastDoubleClick window are ignored, which prevents duplicate
		// posts.
		if(Util.isFastDoubleClick()) {
			return;
		}
		CommonHelper.getIntance().hideSoftInputView((Activity) context);
		switch (v.getId()) {
			case R.id.comment_btn:
				final String content=content_edit.getText().toString();
				if (!UpdateUserInfoDialog.getIntance().checkInfo(context)){
					UpdateUserInfoDialog.getIntance().takeToUpdateInfo(context);
					return;
				}
				if (content.length()==0){
					Util.toastMessage((Activity)context,R.string.jm_enter_comment_str);
					return;
				}
				// The thread receives the list and currentPosition as they are at the time of the
				// tap, so the floor targeted is whichever reply tap came last, or the preselected
				// one.
				new CommunityCommentThread(context,(ReplyCustomFilter)this,content_edit,list,currentPosition,detailInfo.articleid,content).comment();
				break;
		}
	}
	@Override
	public void replaySuccess(CommunityCommentDetailInfo info,int isarticle) {
		if (isarticle==1){
			list.add(info);
		}else{
			((CommunityCommentDetailInfo)list.get(currentPosition)).foolerList.add(info);
		}
		if (CommunityMainActivity.getIntance()!=null){
			CommunityMainActivity.getIntance().mPartakeNum++;
			CommunityMainActivity.getIntance().mJoinCount_Text.setText(CommunityMainActivity.getIntance().mPartakeNum+"");
		}
		notifyDataSetChanged();
	}
	/**
	 * Opens the full-screen photo viewer with the tapped index, the whole name array and the root
	 * prefix as the extras "position", "arrs" and "prepath".
	 */
	class ImageViewClickImpl implements OnClickListener {
		private int position;
		private String[] arrs;
		private String prepath;
		public ImageViewClickImpl(int position, String[] arrs,
				String prepath) {
			this.position = position;
			this.arrs = arrs;
			this.prepath = prepath;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CommunityPhotoScaleActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("arrs", arrs);
			intent.putExtra("prepath", prepath);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_bottom_top, 0);
		}
	}
	@Override
	public void getSuccess() {
		notifyDataSetChanged();
	}
	class LoadMoreOnClickImpl implements OnClickListener {
		private int position;
		private ImageView loadImage;
		public LoadMoreOnClickImpl(int position,ImageView loadImage) {
			this.position = position;
			this.loadImage=loadImage;
		}

		@Override
		public void onClick(View v) {
			// The current sub-reply count is passed as the offset, so the next page starts after
			// the replies already shown. replyfloorid selects the floor.
			new GetMoreCommentThread(context,CommunityCommentDetailAdapter.this,loadImage,list.get(position).foolerList.size(),list.get(position).replyfloorid,list.get(position).foolerList).getmoreComment();
		}
	}
	class ReportOnClickImpl implements OnClickListener {
		private int position;
		public ReportOnClickImpl(int position) {
			this.position = position;
		}		
		@Override
		public void onClick(View v) {
			// Confirming with no reason chosen only shows a toast and keeps the dialog open.
			// Otherwise the dialog closes and the row at this position is reported with the chosen
			// data.
			final ReportDialog reportDialog=new ReportDialog(context);
			reportDialog.setTitle(R.string.jm_report_str);
			reportDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String data=reportDialog.getEndData();
					if (data.length()==0){
						Util.toastMessage((Activity)context,"请先选择举报内容");
					}else{
						reportDialog.dismiss();
						new ReportThread(context, list.get(position),data).report();
					}
				}
			});
			reportDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportDialog.dismiss();
				}
			});
		}
	}
	/**
	 * Holds the child views of both layouts; the fields that belong to the other view type remain
	 * null.
	 */
	class ViewHolder {
		public View undlineView;
		public View btundlineView;
		public TextView titleTextView;
		public TextView contentTextView;
		public ImageView headImageView;
		public TextView usernameTextView;
		public TextView foolerTextView;
		public ImageView maleImageView;
		public TextView timeTextView;
		public LinearLayout commentLayout;
		public LinearLayout imageLayout;
		public ImageView replyImageView;
		public ImageView reportImageView;
		public TextView commentmoreTextView;
		public ImageView loadImageView;
	}
	/**
	 * Reads the row at click time and opens that reply author's user page; it is used for both the
	 * name and the avatar.
	 */
	class NameOnClickImpl implements OnClickListener {
		private int position;
		public NameOnClickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			CommunityCommentDetailInfo info=list.get(position);
			CommonHelper.getIntance().intentToUserActivity(context,info.replyuserid);
		}
	}
	class ReplyOnclickImpl implements OnClickListener {
		private int position;
		public ReplyOnclickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			content_edit.requestFocus();
			final CommunityCommentDetailInfo info=list.get(position);
			currentPosition=position;
			// A reply floor shows the author's name in the hint; the article row shows a fixed
			// string resource instead.
			if (info.isarticle==0){
				content_edit.setHint("回复:"+info.replyusername);
			}else{
				content_edit.setHint(R.string.jm_replayfooler_str);
			}
			CommonHelper.getIntance().showSoftInputView(content_edit);
		}
	}
}
