/*
 * Builds the rows of a list of comic entries from a list of Comic objects the caller owns. Each
 * row shows the author's avatar and name, a relative time, a bold title followed by a coloured
 * music line, a square cover, a description that can fold to two lines, up to four tag buttons, up
 * to five liker avatars plus a "more" tile, and up to three comments whose names and text are
 * tappable spans. When mComicType is 0 the row shows owner actions (share, update album, export);
 * any other value shows like, share and comment actions instead. A like tap starts
 * AddOrCancelPraThread with this adapter as its PraCustomFilter, and praSuccess writes the result
 * into the Comic, the like table and the home-comic table, then redraws. Per-row UI state, such as
 * whether a description is unfolded, lives on the Comic itself, so it survives view recycling.
 */
package com.norrorix.mv.store.adapter.user;

import com.norrorix.mv.store.utils.Util;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.CategoryDetailActivity;
import com.norrorix.mv.store.a.ChapterDetailActivity;
import com.norrorix.mv.store.a.UserListActivity;
import com.norrorix.mv.store.a.user.ExportActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.bean.PraInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.PraDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.ShareDialog;
import com.norrorix.mv.store.myui.diy.UpdateAlbumDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddOrCancelPraThread;
import com.norrorix.mv.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.mv.store.utils.customfilter.PraCustomFilter;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.norrorix.mv.store.utils.display.CheckLocalVersionThread;
import com.norrorix.mv.store.utils.diy.HomeComicHelper;
import com.norrorix.mv.store.view.HomePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * Also serves as the PraCustomFilter callback for like requests, so it must outlive any
 * AddOrCancelPraThread it starts.
 */
public class MagicAdapter extends BaseAdapter implements PraCustomFilter{

	private Context mContext;
	/**
	 * The constructor replaces this list with the caller's list object itself, so the adapter and
	 * caller read and write the same list.
	 */
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	private ChapterCustomFilter mCustomFilter;
	/**
	 * The logged-in user's record, read once in the constructor; praSuccess uses its id and avatar
	 * to add or remove the user's own PraInfo.
	 */
	private UserInfo mUserInfo = new UserInfo();
	/**
	 * Holds whichever popup the "more" button built last; each tap builds and stores a new one.
	 */
	private HomePopupWindow mPopupWindow;
	/**
	 * Compared with comic.uid to decide whether the "more" popup gets the owner variant.
	 */
	private int mLoginUid;
	/**
	 * 0 selects the owner action bar; any other value selects the like, share and comment bar.
	 */
	private int mComicType;
	private DisplayMetrics dm;
	/**
	 * Scratch slot for the span built last in the reply branch of addCommentView; it holds no
	 * state that is read later.
	 */
	private ClickableSpan mClickSpan;
	
	private DisplayImageOptions mCoverOptions; 
	private DisplayImageOptions mUserOptions;
	/**
	 * Cover side length in pixels, the screen width less 16dp; for example, a 1080px-wide screen
	 * at density 3 gives 1080 - 48 = 1032.
	 */
	private int mYWidth;
	/**
	 * 40dp in pixels, passed with mYWidth to the cover's image-load callback.
	 */
	private int mCircleWidth;
	/**
	 * Width of the "more" popup, 130dp converted to pixels.
	 */
	private int mWidth;
	
	/**
	 * Reads the login id and that user's record only here, so after the login changes the adapter
	 * must be rebuilt before likes are attributed correctly.
	 */
	public MagicAdapter(Context context,ChapterCustomFilter filter, ArrayList<Comic> comicList,int type){
		this.mContext = context;
		this.mCustomFilter = filter;
		this.mComicList = comicList;
		this.mComicType = type;
		mLoginUid = Util.getLoginUserId(context);
		mUserInfo = UserDao.getInstan(context).getUserByUserId(mLoginUid);
		dm = context.getResources().getDisplayMetrics();
		
		// Avatars and covers get separate options so each shows its own placeholder drawable while
		// loading.
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, 
				false,ImageScaleType.IN_SAMPLE_INT, 280);
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, 
				false, ImageScaleType.IN_SAMPLE_INT, 280);
		
		mYWidth = dm.widthPixels - (int)(16 * dm.density);
		mCircleWidth = (int)(40 * dm.density);
		mWidth =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, context.getResources().getDisplayMetrics());
    }
	
	@Override
	public int getCount() {
		return mComicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mComicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when items are inserted or removed.
		return position;
	}
	@Override
	public View getView(final int position, View converView, ViewGroup arg2) {
		
		// Holder pattern: the row is inflated and its views looked up once, then the holder rides
		// in the row's tag for reuse.
		final ViewHolder vh;
		final Comic comic = mComicList.get(position);
		if(converView == null){
			vh = new ViewHolder();
			converView = LayoutInflater.from(mContext).inflate(R.layout.magic_tab_item, null);
			
			vh.userImage = (ImageView)converView.findViewById(R.id.userImage);
			vh.usernameTextView = (TextView)converView.findViewById(R.id.username);
			vh.comicaddTime = (TextView)converView.findViewById(R.id.comicaddtime);
			vh.titleTextView = (TextView)converView.findViewById(R.id.title);
			vh.comicImageLayout = (RelativeLayout)converView.findViewById(R.id.comicImageLayout);
			vh.comicImageView = (ImageView)converView.findViewById(R.id.comicImage);
			vh.displayImage = (ImageView)converView.findViewById(R.id.displayImage);
			
			vh.sharecontentTextView = (TextView)converView.findViewById(R.id.sharecontent);
			vh.tagLayout = (LinearLayout)converView.findViewById(R.id.taglayout);
			vh.shareLayout = (LinearLayout)converView.findViewById(R.id.sharelayout);
			vh.updateLayout = (LinearLayout)converView.findViewById(R.id.updatelayout);
			vh.exportLayout = (LinearLayout)converView.findViewById(R.id.exportlayout);
			vh.moreLayout = (LinearLayout)converView.findViewById(R.id.morelayout);
			vh.praLayout = (LinearLayout)converView.findViewById(R.id.pralayout);
			vh.commentLayout = (LinearLayout)converView.findViewById(R.id.commentlayout);
			vh.morecommenttext = (TextView)converView.findViewById(R.id.morecommenttext);
			vh.view = converView.findViewById(R.id.view);
			vh.view2 = converView.findViewById(R.id.view2);
			vh.observer = (TextView)converView.findViewById(R.id.observer);
			
			vh.addpraLayout = (LinearLayout)converView.findViewById(R.id.addpralayout);
			vh.praImageView = (ImageView)converView.findViewById(R.id.praImageView);
			vh.praCountTextView = (TextView)converView.findViewById(R.id.praCountTextView);
			vh.shareLayouts = (LinearLayout)converView.findViewById(R.id.sharelayouts);
			vh.addcommentLayout = (LinearLayout)converView.findViewById(R.id.addcommentlayout);
			
			converView.setTag(vh);
		}else{
			vh = (ViewHolder) converView.getTag();
		}
		// Only one of the two action bars is visible at a time, depending on mComicType.
		vh.shareLayout.setVisibility(mComicType == 0 ?View.VISIBLE : View.GONE);
		vh.updateLayout.setVisibility(mComicType == 0 ?View.VISIBLE : View.GONE);
		vh.exportLayout.setVisibility(mComicType == 0 ?View.VISIBLE : View.GONE);
		vh.addpraLayout.setVisibility(mComicType == 0 ?View.GONE : View.VISIBLE);
		vh.shareLayouts.setVisibility(mComicType == 0 ?View.GONE : View.VISIBLE);
		vh.addcommentLayout.setVisibility(mComicType == 0 ?View.GONE : View.VISIBLE);
		
		// The last row hides the normal divider and shows view2 in its place.
		vh.view.setVisibility(position  == mComicList.size() - 1 ?View.GONE : View.VISIBLE);
		vh.view2.setVisibility(position  == mComicList.size() - 1?View.VISIBLE : View.GONE);
		//用户头像
		if(!comic.avatarimgurl.equals(vh.userImage.getTag())){
			vh.userImage.setTag(comic.avatarimgurl);
			// An avatar URL that is empty or ends in "/" is treated as missing, so the bundled
			// drawable is shown through the loader's drawable scheme.
			if(comic.avatarimgurl.endsWith("/")||comic.avatarimgurl.length() <= 0){
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), vh.userImage,mUserOptions);
			}else{
				ImageLoader.getInstance().displayImage(comic.avatarimgurl, vh.userImage,mUserOptions);
			}
		}
		//用户名称
		vh.usernameTextView.setText(comic.username);
		//时间
		vh.comicaddTime.setText(RelativeDateFormat.chuliTime(comic.addtime));
		//标题与配乐
		String title = "[" + comic.title + "]";
		// The trailing space separates title and music, and the bold span below stops one short so
		// the space stays plain.
		title = title + " ";
		String music = comic.songname;
		music = HomeComicHelper.getIntance().chuliMusic(music, comic.ycname, comic.fcname);
		music = title + music;
		// Span indices come from title, so they assume ToDBC keeps the bracketed prefix the same
		// length; e.g. "[Rain] Song" bolds "[Rain]" (0 to 6) and colours 7 to the end.
		music = HomeComicHelper.getIntance().ToDBC(music);
		SpannableString  spannableString = new SpannableString(music);
	
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,title.length() - 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.musiccolor)), 
				title.length(),music.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		vh.titleTextView.setText(spannableString);
		//漫画封面
		if(!comic.fullcoverimg.equals(vh.comicImageView.getTag())){
			vh.comicImageView.setTag(comic.fullcoverimg);
			vh.comicImageView.getLayoutParams().width = mYWidth ;
			vh.comicImageView.getLayoutParams().height = mYWidth ;
			ImageLoader.getInstance().displayImage(comic.fullcoverimg, vh.comicImageView, mCoverOptions,new ImageLoadUtil.ImageOnLoadImpl(mYWidth, mCircleWidth));
		}
		// A tap on the cover starts CheckLocalVersionThread in mode 1 for this comic.
		vh.comicImageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				new CheckLocalVersionThread(mContext,comic,1).start();
			}
		});

		//动画简介
		vh.sharecontentTextView.setText(comic.sharecontent);
		// Decides after setting the text whether the description folds and how the toggle label
		// reads.
		addObserver(vh.sharecontentTextView, vh.observer,comic);
		//动画标签
		vh.tagLayout.setVisibility(comic.taglabel.length() == 0 ? View.GONE : View.VISIBLE);
		addTagView(vh.tagLayout, comic);
		
		
		// Both share buttons open the same dialog; which one is visible depends on mComicType.
		vh.shareLayouts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!Util.isFastDoubleClick()){
					new ShareDialog(mContext, comic,2).setTitle(R.string.jm_sharedialog_str);
				}
			}
		});
		//分享
		vh.shareLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					new ShareDialog(mContext, comic,2).setTitle(R.string.jm_sharedialog_str);
				}
			}
		});
		//更新专辑
		vh.updateLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					new UpdateAlbumDialog().update(mContext,mCustomFilter,comic);
				}
			}
		});
		//导出
		vh.exportLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					Intent intent = new Intent(mContext, ExportActivity.class);
					intent.putExtra("chapterid", comic.chapterid);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		//更多操作
		final ViewHolder holder = vh;
		// The popup is placed at the button's window position, shifted up by the popup's height so
		// it sits above the button.
		vh.moreLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					
					// The author of the entry gets the popup variant carrying the filter and row
					// position; everyone else gets variant 2.
					if(comic.uid == mLoginUid){
						mPopupWindow = new HomePopupWindow(mContext,mCustomFilter,mWidth, 
								LayoutParams.WRAP_CONTENT, comic,1,position);
					}else{
						mPopupWindow = new HomePopupWindow(mContext,mWidth, 
								LayoutParams.WRAP_CONTENT, comic,2);
					}
					int[] location = new int[2];  
					holder.moreLayout.getLocationInWindow(location);
					mPopupWindow.showAtLocation(holder.moreLayout, Gravity.NO_GRAVITY,  
						                    location[0], location[1] - mPopupWindow.getHeight());
				}
			}
		});
		// 点赞
		vh.addpraLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){

					// Request type 1 adds a like when the user has none (supportstatus 0),
					// otherwise 2 removes it; praSuccess treats 1 as added and any other value as
					// removed.
					AddOrCancelPraThread thread = new AddOrCancelPraThread(mContext, MagicAdapter.this, comic, position, comic.supportstatus == 0 ? 1 : 2);
					thread.start();
				}
			}
		});
		//添加评论
		vh.addcommentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					Intent intent = new Intent(mContext, ChapterDetailActivity.class);
					intent.putExtra("chapterid", comic.chapterid);
					intent.putExtra("title", comic.title);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		//点赞
		vh.praImageView.setImageResource(comic.supportstatus == 0 ? R.drawable.tabhome_pra_normal : R.drawable.tabhome_pra_selected);
		vh.praLayout.setVisibility(comic.praList.size() == 0 ? View.GONE : View.VISIBLE);
		addPraView(vh.praLayout, comic);
		vh.praCountTextView.setText(comic.supportcount + "");
		// The "view all" line and the comment block both hide when there are no inline comments,
		// even if commentcount is nonzero.
		vh.morecommenttext.setVisibility(comic.commentList.size() == 0 ? View.GONE : View.VISIBLE);
		vh.commentLayout.setVisibility(comic.commentList.size() == 0?View.GONE : View.VISIBLE);
		addCommentView(vh.commentLayout, comic,vh.morecommenttext);
		
		// The name and the avatar both open the author's user page.
		vh.usernameTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					CommonHelper.getIntance().intentToUserActivity(mContext, comic.uid);
				}
			}
		});
		
		vh.userImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					CommonHelper.getIntance().intentToUserActivity(mContext, comic.uid);
				}
			}
		});
		return converView;
	}

	@Override
	public void praSuccess(int type, int position) {
		// An empty or null list skips all updates, so no DAO write or redraw happens.
		if(mComicList != null && mComicList.size() > 0){
			Comic comic = mComicList.get(position);
			if(type != 1){
				comic.supportstatus = 0;
				comic.supportcount --;
				for(int i = 0 ; i < comic.praList.size();i++){
					PraInfo praInfo = comic.praList.get(i);
					if(praInfo.uid == mUserInfo.mUserId){
						comic.praList.remove(i);
						break;
					}
				}
				PraDao.getInstan(mContext).deletePraByChapterId(comic.chapterid,mLoginUid);
			}else{
				comic.supportstatus = 1;
				comic.supportcount ++;
				PraInfo praInfo = new PraInfo();
				praInfo.uid = mUserInfo.mUserId;
				praInfo.avatarimgurl = mUserInfo.mAvatarImage;
				praInfo.chapterid = comic.chapterid;
				comic.praList.add(0,praInfo);
				PraDao.getInstan(mContext).insertPraInfo(praInfo);
			}
		
			// Persists the new status and count for the home list, then redraws every row, so the
			// icon, count and avatar strip all refresh.
			HomeComicDao.getInstan(mContext).updatePraStatus(comic.chapterid, comic.supportstatus, comic.supportcount);
			notifyDataSetChanged();
		}
	}
	

	/**
	 * Splits taglabel on ";" and shows at most four 70x34dp buttons; "a;b;c;d;e" yields buttons a
	 * to d, and an empty string yields none.
	 */
	public void addTagView(LinearLayout view,Comic comic){
		view.removeAllViews();
		if(comic.taglabel.length() > 0){
			final String[] taglabels = comic.taglabel.split(";");
			int len = taglabels.length > 4 ? 4 : taglabels.length;

			for(int i = 0 ; i < len; i++){
				// A per-iteration copy of i lets each button's listener look up its own label.
				final int position = i;
				View buttonView = LayoutInflater.from(mContext).inflate(R.layout.hots_hometab_button, null);		
				Button tagbtn = (Button)buttonView.findViewById(R.id.tagbtn);
				RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams((int)(dm.density * 70),(int)(dm.density * 34));
				tagbtn.setLayoutParams(btnLp);
				tagbtn.setText(taglabels[i]);
				tagbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,CategoryDetailActivity.class);
						intent.putExtra("keyword", taglabels[position]);
						// Passes two request addresses joined by ";" along with the tapped tag as
						// the search keyword.
						intent.putExtra("url", "http://api.example:8080/app_server/JMApi/ChapterQueryAction_tagChaptersByTime;" +
								"http://api.example:8080/app_server/JMApi/ChapterQueryAction_tagChaptersByHot");
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				
				view.addView(buttonView);
			}
		}
	}
	
	/**
	 * Folds descriptions longer than two lines; comic.isobserver is 0 when folded and nonzero when
	 * unfolded, and the toggle label names the action the next tap performs.
	 */
	public void addObserver(TextView sharecontentTextView ,TextView observer,final Comic comic){
		// Max lines is reset to unlimited before measuring, because a recycled row may still carry
		// the two-line limit and would report too few lines.
		sharecontentTextView.setMaxLines(Integer.MAX_VALUE);
		sharecontentTextView.setText(comic.sharecontent);
		int maxlen = sharecontentTextView.getLineCount();
		// Example: a five-line text with isobserver 0 is clipped to two lines under the expand
		// label; the tap sets isobserver to 1 and the redraw shows all five lines under the
		// collapse label.
		if(maxlen > 2){
			if(comic.isobserver == 0){
				observer.setText("展开");
				observer.setVisibility(View.VISIBLE);
				sharecontentTextView.setMaxLines(2);
			}else{
				observer.setText("收起");
				observer.setVisibility(View.VISIBLE);
				sharecontentTextView.setMaxLines(maxlen);
			}
		}else{
			observer.setText("");
			observer.setVisibility(View.GONE);
		}
		
		observer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				int isobserver = comic.isobserver;
				if(isobserver == 0){
					comic.isobserver  = 1;
				}else{
					comic.isobserver  = 0;
				}
				// Redraws the whole list rather than just this row, since the fold state is read
				// back from the Comic in getView.
				notifyDataSetChanged();
			}
		});
	}
	
	

	/**
	 * Adds one 35dp avatar per liker, up to five, then always one trailing "more" tile, so 8
	 * likers give six views; every view after the first gets a 6dp left gap.
	 */
	public void addPraView(LinearLayout view,Comic comic){
		view.removeAllViews();
		ArrayList<PraInfo> praInfos = comic.praList;

		int len = praInfos.size() > 5 ? 5 :praInfos.size();
		// The loop runs len + 1 times; the final pass, where i == len, has no PraInfo and builds
		// the "more" tile.
		for(int i = 0 ; i < len + 1;i++){
			PraInfo praInfo = null;
			if(i < len){
				praInfo = praInfos.get(i);
			}
			View imageview = LayoutInflater.from(mContext).inflate(R.layout.hots_hometab_imageview, null);
			ImageView praImageView = (ImageView)imageview.findViewById(R.id.praimage);
			LinearLayout.LayoutParams btns = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			btns.width =  (int)(dm.density * 35);
			btns.height =  (int)(dm.density * 35);
			if(i != 0){
				btns.leftMargin = (int)(dm.density * 6);
			}
			praImageView.setLayoutParams(btns);
			if(i < len){
				// A failed display call falls back to the circle placeholder, so a bad avatar URL
				// does not break the row.
				try {
					ImageLoader.getInstance().displayImage(praInfo.avatarimgurl, praImageView, mUserOptions);
				} catch (Exception e) {
					praImageView.setImageResource(R.drawable.circleimage);
				}
				final PraInfo info = praInfo;
				imageview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!Util.isFastDoubleClick()){
							// A liker avatar opens that liker's user page.
							CommonHelper.getIntance().intentToUserActivity(mContext, info.uid);
						}
					}
				});
			}else if(i == len) {
				praImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.morepra_click));
				imageview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!Util.isFastDoubleClick()){
							Intent intent = new Intent(mContext, UserListActivity.class);
							intent.putExtra("title", comic.title);
							intent.putExtra("chapterid", comic.chapterid);
							// The "more" tile opens the user list in mode 3 for this chapter.
							intent.putExtra("type", 3);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});
			}
			view.addView(imageview);
		
		}
	}  
	
	
	/**
	 * Shows at most three comments; moretext reports commentcount, the server total, rather than
	 * the number shown.
	 */
	private void addCommentView(LinearLayout view,Comic comic,TextView moretext){
		view.removeAllViews();
		ArrayList<CommentInfo> commentInfos = comic.commentList;
		int len = commentInfos.size() > 3 ? 3 : commentInfos.size();
		for(int i = 0 ; i < len; i++){
			CommentInfo commentInfo = commentInfos.get(i);
			View textView = LayoutInflater.from(mContext).inflate(R.layout.hots_hometab_textview,null);
			final TextView tv = (TextView)textView.findViewById(R.id.commenttext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(lp);
			//如果是回复
			if(commentInfo.mToUserId != 0){
				String text = commentInfo.mUserNickname + "回复" + commentInfo.mToUserNickname + ":" + commentInfo.mContent;
				SpannableString spannableString = new SpannableString(text);
				// Three spans are built for a reply. For example, "Li" replying to "Wu" with "hi"
				// gives a 9-character text with spans 0-2 (author), 4-6 (target) and 7-9
				// (content); the ":" at 6 is not tappable.
				for(int j = 0; j < 3;j++){
					int uid = 0;
					if(j == 0 || j == 2){
						uid = commentInfo.mUserId;
					}else if(j == 1){
						uid = commentInfo.mToUserId;
					}
					mClickSpan = getClickableSpan(2,uid,j,i,comic);
					int start = 0;
					int end = 0;
					if(j == 0){
						start = 0;
						end = commentInfo.mUserNickname.length();
					}else if(j == 1){
						start = commentInfo.mUserNickname.length() + 2;
						end = text.length() - commentInfo.mContent.length() - 1;
					}else{
						// Start is the author's length plus 2 for "回复" plus 1 for ":" plus the
						// target's length, which is the first character of the content.
						start = commentInfo.mUserNickname.length() + 3 + commentInfo.mToUserNickname.length();
						end = text.length();
					}
					spannableString.setSpan(mClickSpan, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				// LinkMovementMethod is what routes taps inside the TextView to the
				// ClickableSpans; without it the spans only change colour.
				tv.setMovementMethod(LinkMovementMethod.getInstance());	
				tv.setHighlightColor(mContext.getResources().getColor(R.color.clickcolor)); 
			}else{
				// A plain comment gets two spans: the author's name, then the content after the
				// ":", which is left untappable.
				String text = commentInfo.mUserNickname + ":" +commentInfo.mContent;
				SpannableString spannableString = new SpannableString(text);
				
				for(int j = 0 ; j < 2;j++){
					int start = 0;
					int end = 0;
					if(j == 0){
						start = 0;
						end = commentInfo.mUserNickname.length();
					}else {
						start = commentInfo.mUserNickname.length() + 1;
						end = text.length();
					}
					
					// Type 1 with j 1 marks the content span, which opens the chapter detail
					// rather than a user page.
					ClickableSpan  mClickSpan = getClickableSpan(1,commentInfo.mUserId,j,i,comic);
					spannableString.setSpan(mClickSpan, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(spannableString);
				tv.setMovementMethod(LinkMovementMethod.getInstance());	
				tv.setHighlightColor(mContext.getResources().getColor(R.color.clickcolor)); 
			}
			
			view.addView(textView);
		}
		
		moretext.setText("点击查看全部" + comic.commentcount + "条评论");
		moretext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					
					Intent intent = new Intent(mContext, ChapterDetailActivity.class);
					intent.putExtra("chapterid", comic.chapterid);
					intent.putExtra("title", comic.title);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}
	
	/**
	 * Content spans (type 1 with i 1, or type 2 with i 2) open the chapter detail and draw black;
	 * every other span opens otheruserid's page in the comment-name colour. No span is underlined.
	 */
	private ClickableSpan getClickableSpan(final int type,final int otheruserid,final int i,final int position,final Comic comic){
		return new ClickableSpan() {  
			@Override  
			public void onClick(View widget) {  
				if(!Util.isFastDoubleClick()){
					TextView tv = (TextView)widget; 
					// Clears the tapped TextView's background so the tap leaves no pressed look
					// behind.
					tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
					if((type == 1 && i== 1) || (type == 2 && i == 2)){
						Intent intent = new Intent(mContext, ChapterDetailActivity.class);
						intent.putExtra("chapterid", comic.chapterid);
						intent.putExtra("title", comic.title);
						mContext.startActivity(intent);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						CommonHelper.getIntance().intentToUserActivity(mContext, otheruserid);
					}
				}
			}  
			@Override
			public void updateDrawState(TextPaint ds) {
				if((type ==1 && i== 1) || (type == 2 && i == 2)){
					ds.setColor(Color.BLACK);
				}else{
					ds.setColor(mContext.getResources().getColor(R.color.commentusername));    //设置文字颜色  
				}
				ds.setUnderlineText(false);      //不显示下划线  
			}  
		};   
	}	
	
	/**
	 * Caches one row's child views so getView looks them up once per inflated row.
	 */
	public class ViewHolder{
			public RelativeLayout comicImageLayout; 
			public ImageView userImage;
			public ImageView comicImageView;
			public ImageView displayImage;
			
			public TextView sharecontentTextView;
			public TextView concerntext;
			public TextView observer;
			public LinearLayout addconcernLayout;
			public LinearLayout addpraLayout;
			public TextView usernameTextView;
			public TextView titleTextView;
			public TextView comicaddTime;
			public LinearLayout tagLayout;
			public LinearLayout praLayout;
			public LinearLayout shareLayout;
			public LinearLayout shareLayouts;
			public LinearLayout addcommentLayout;
			public LinearLayout updateLayout;
			public LinearLayout exportLayout;
			public LinearLayout moreLayout;
			public LinearLayout commentLayout;
			public TextView morecommenttext;
			public View view;
			public View view2;
			public ImageView praImageView;
			public TextView praCountTextView; 
	}

}
