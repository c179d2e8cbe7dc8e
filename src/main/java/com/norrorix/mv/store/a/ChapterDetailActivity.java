/*
 * Shows one chapter's detail screen: a list header with the cover, author, praise and follow state
 * and collapsible share text, followed by that chapter's comments, loaded 20 at a time. onCreate
 * runs getIntentData, which reads the chapter from the local HomeComicDao, then initUI and
 * addEventListener, then getData. If the local record is empty, getData first fetches the chapter
 * from the server and then calls itself again. Otherwise it draws the header and requests
 * comments, which are appended to the shared mCommentList. mLOAD_MORE switches requests between
 * first-page and append mode, and mLoadFlags stops load-more requests from overlapping. Callbacks
 * from worker threads and the adapter (praSuccess, concernSuccess, deleteSuccess) update mComic,
 * the views and the local database.
 */
package com.norrorix.mv.store.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.ExportActivity;
import com.norrorix.mv.store.adapter.CommentAdapter;
import com.norrorix.mv.store.adapter.MainAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.CommentDao;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Home2Json;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.commom.AddOrCancelPraThread;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.mv.store.utils.customfilter.DeleteCommentCustomFilter;
import com.norrorix.mv.store.utils.customfilter.PraCustomFilter;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.norrorix.mv.store.utils.display.CheckLocalVersionThread;
import com.norrorix.mv.store.view.HomePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterDetailActivity extends Activity implements View.OnClickListener,
		PraCustomFilter, ConcernCustomFilter, AbsListView.OnScrollListener,
		DeleteCommentCustomFilter {
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns the open screen, or null once
	 * it is destroyed.
	 */
	public static ChapterDetailActivity intance;

	/**
	 * The millisecond suffix gives each instance its own request tag, so onDestroy cancels only
	 * this instance's requests.
	 */
	final public String TAG = ChapterDetailActivity.class.getSimpleName() + System.currentTimeMillis();

	private RelativeLayout mBack_View, mLoad_View, mDisplay_View,
			mMore_View;
	private DisplayImageOptions mUserOptions, mCoverOptions;

	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;

	private DisplayMetrics dm;

	private View mFooterView, mHeadView;

	private ImageView mReload_Btn;

	private LinearLayout mPra_View, mConcern_View, mBottom_View, mAllPra_View;

	private ImageView mMale_Image, mCover_Image, mPra_Image, mConcern_Image,
			mUser_Image;

	private TextView mPraCount_Text, mConcernCount_Text, mTitle_Text,
			mUserName_Text, mAddtime_Text, mShareContent_Text, mObserver_Text,
			mCommentCount_Text, mConcern_Text;

	private EditText mContent_Edit;

	private ListView mListView;

	private CommentAdapter mAdapter;

	private ArrayList<CommentInfo> mCommentList = new ArrayList<CommentInfo>();

	/**
	 * mLOAD_MORE is 0 until a full page arrives; showorhideFooterView then sets it to 1.
	 * mFooterLen is the size of the last page received. mScrollPos and mScrollTop hold the list
	 * position that is saved and restored.
	 */
	private int mLOAD_MORE, mFooterLen, mChapterId, mScrollTop, mScrollPos,
			mFooterViewHeight, mTotalItemCount, mVisibleItemCount, mMaxLen,
			mLoginUid;

	/**
	 * mLoadFlags is true while a load-more request is in flight. mIsLoad is true once a comment
	 * page has been received. mIsMeasure makes the share-text measurement run once.
	 */
	private boolean mLoadFlags, mIsLoad, mIsMeasure;

	private Comic mComic = new Comic();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_main);
		getIntentData();
		initUI();
		addEventListener();
		// With saved state, onRestoreInstanceState decides whether to rebuild from the bundle or
		// call getData.
		if (savedInstanceState == null) {
			getData();
		}
	}

	public static ChapterDetailActivity getIntance() {
		return intance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intance = null;
		// Drops this instance's pending requests by its unique tag.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		out.putInt("mScrollPos", mScrollPos);
		out.putInt("mScrollTop", mScrollTop);
		out.putSerializable("mCommentList", mCommentList);
		out.putInt("mIsobserver", mComic.isobserver);
		out.putInt("mLOAD_MORE", mLOAD_MORE);
		out.putInt("mFooterLen", mFooterLen);
		out.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If no comment page had loaded before the state was saved, the bundle holds nothing worth
		// restoring, so the else branch loads from scratch.
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		if (mIsLoad) {
			mScrollPos = savedInstanceState.getInt("mScrollPos");
			mScrollTop = savedInstanceState.getInt("mScrollTop");
			// The header data is read again from the local database; mChapterId was already set by
			// getIntentData in onCreate. Only the expand state comes from the bundle.
			mComic = HomeComicDao.getInstan(this)
					.getSimpleComicInfoByChapterId(this, mChapterId);
			mComic.isobserver = savedInstanceState.getInt("mIsobserver");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
			mCommentList = (ArrayList<CommentInfo>) savedInstanceState
					.getSerializable("mCommentList");
			// The restored list is passed with the chapter id to the comment DAO, and its return
			// value becomes the list. Each first-page load clears that DAO's temporary comments.
			mCommentList = CommentDao.getInstan(this).getTempCommentInfos(
					mChapterId, mCommentList);
			// The adapter must be set before setSelectionFromTop can scroll to the saved row.
			showUI();
			mListView.setSelectionFromTop(mScrollPos, mScrollTop);
			// The saved page size decides the footer again; a full page also sets mLOAD_MORE back
			// to 1.
			showorhideFooterView(mFooterLen);
			showTopData();
		} else {
			getData();
		}
	}

	private void initUI() {
		intance = this;
		dm = this.getResources().getDisplayMetrics();
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(this.getIntent().getStringExtra("title"));
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mMore_View = (RelativeLayout) findViewById(R.id.more_view);
		mMore_View.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mContent_Edit = (EditText) findViewById(R.id.content_edit);
		mContent_Edit.setHint(R.string.jm_post_comment_str);
		// The count checks add the footer and header only once. The footer height is 60dp, for
		// example 180px at density 3.0; it is used as a negative top padding to collapse the
		// footer.
		if (mListView.getFooterViewsCount() == 0) {
			mFooterViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, dm);
			mFooterView = LayoutInflater.from(this).inflate(
					R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView
					.findViewById(R.id.load_progressBar)).getDrawable();
			mListView.addFooterView(mFooterView);
			// The footer starts hidden until the first page shows whether more comments may
			// follow.
			showorhideFooterView(0);
		}
		if (mListView.getHeaderViewsCount() == 0) {
			mHeadView = LayoutInflater.from(this).inflate(
					R.layout.layout_display_main_head, null);
			mDisplay_View = (RelativeLayout) mHeadView
					.findViewById(R.id.display_view);
			mCover_Image = (ImageView) mHeadView.findViewById(R.id.cover_image);
			mUser_Image = (ImageView) mHeadView.findViewById(R.id.user_image);
			mUserName_Text = (TextView) mHeadView
					.findViewById(R.id.username_text);
			mMale_Image = (ImageView) mHeadView.findViewById(R.id.male_image);
			mAllPra_View = (LinearLayout) mHeadView
					.findViewById(R.id.allpra_view);
			mPra_View = (LinearLayout) mHeadView.findViewById(R.id.pra_view);
			mPra_Image = (ImageView) mHeadView.findViewById(R.id.pra_image);
			mPraCount_Text = (TextView) mHeadView
					.findViewById(R.id.pracount_text);
			mConcern_View = (LinearLayout) mHeadView
					.findViewById(R.id.concern_view);
			mConcern_Image = (ImageView) mHeadView
					.findViewById(R.id.concern_image);
			mConcern_Text = (TextView) mHeadView.findViewById(R.id.concern_text);
			mConcernCount_Text = (TextView) mHeadView
					.findViewById(R.id.concerncount_text);
			mAddtime_Text = (TextView) mHeadView.findViewById(R.id.addtime_text);
			mShareContent_Text = (TextView) mHeadView
					.findViewById(R.id.sharecontent_text);
			mObserver_Text = (TextView) mHeadView
					.findViewById(R.id.observer_text);
			mCommentCount_Text = (TextView) mHeadView
					.findViewById(R.id.commentcount_text);
			mListView.addHeaderView(mHeadView);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		mUserName_Text.setOnClickListener(this);
		mUser_Image.setOnClickListener(this);
		// Image loading pauses while the list scrolls or flings, and scroll events are still
		// forwarded to this activity's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
		mAllPra_View.setOnClickListener(this);
		mPra_View.setOnClickListener(this);
		mDisplay_View.setOnClickListener(this);
		mMore_View.setOnClickListener(this);
		mConcern_View.setOnClickListener(this);
		mObserver_Text.setOnClickListener(this);
	}

	private void getData() {
		mLoad_View.setVisibility(View.VISIBLE);
		if (!mAnimationDrawable.isRunning()) {
			mAnimationDrawable.start();
		}
		mReload_Btn.setVisibility(View.GONE);
		// A zero chapter id together with a zero uid means the local lookup gave nothing usable.
		// getChapter fills mComic from the server and then calls getData again.
		if (mComic.chapterid == 0 && mComic.uid == 0) {
			getChapter();
		} else {
			// The header is redrawn only in first-page mode; once mLOAD_MORE is 1, later calls
			// only request more comments.
			if (mLOAD_MORE == 0) {
				showTopData();
			}
			getCommentData();
		}
	}

	public void showTopData() {
		// The cover is forced square at the screen width in pixels, for example 1080 by 1080.
		mCover_Image.setLayoutParams(new RelativeLayout.LayoutParams(
				this.dm.widthPixels, this.dm.widthPixels));
		ImageLoader.getInstance().displayImage(mComic.fullcoverimg,
				mCover_Image, mCoverOptions,
				new ImageLoadUtil.DetailImageOnLoadImpl(this.dm));
		// An empty avatar URL or one ending in a slash is not loaded, so the default image set in
		// mUserOptions stays.
		if (!mComic.avatarimgurl.endsWith("/")
				&& mComic.avatarimgurl.length() > 0) {
			ImageLoader.getInstance().displayImage(mComic.avatarimgurl,
					mUser_Image, mUserOptions);
		}
		mTitle_Text.setText(mComic.title);
		mUserName_Text.setText(mComic.username);
		// 1 selects one icon and any other positive value selects the other; 0 leaves the image
		// view as laid out.
		if (mComic.male > 0) {
			mMale_Image.setVisibility(View.VISIBLE);
			mMale_Image.setImageResource(mComic.male == 1 ? R.drawable.males
					: R.drawable.fmales);
		}
		mPraCount_Text.setText(Util.editCount(mComic.supportcount));
		mConcernCount_Text.setText(mPraCount_Text.getText().toString());
		mPra_Image
				.setImageResource(mComic.supportstatus == 0 ? R.drawable.tabhome_pra_normal
						: R.drawable.tabhome_pra_selected);
		mAddtime_Text.setText(RelativeDateFormat.chuliTime(mComic.addtime));
		mShareContent_Text.setText(mComic.sharecontent);
		// The line count is known only after layout, so the collapse decision is deferred to a
		// pre-draw listener.
		measureTextView();
		mConcern_Image
				.setImageResource(mComic.concernstatus == 0 ? R.drawable.hometab_addconcern
						: R.drawable.tabhome_email);
		mConcern_Text
				.setText(mComic.concernstatus == 0 ? R.string.jm_concerns_str
						: R.string.jm_import_str);
		// A zero count shows a fixed text; any other count is shown inside a sentence.
		mCommentCount_Text
				.setText((mComic.commentcount == 0 ? "暂无评论" : "已有"
						+ mComic.commentcount + "条评论"));
	}

	/**
	 * Builds the image options and reads the login uid (default 0) and the chapter id from the
	 * intent (default 0). Loads mComic from the local database, which getData later checks for
	 * emptiness.
	 */
	private void getIntentData() {
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
		mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.jm_image_bg_default, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
		mLoginUid = DiyData.getIntance()
				.getIntegerData(this, "loginUid", 0);
		mChapterId = this.getIntent().getIntExtra("chapterid", 0);
		mComic = HomeComicDao.getInstan(this).getSimpleComicInfoByChapterId(
				this, mChapterId);
	}

	private void getChapter() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		map.put("chapterid", String.valueOf(mChapterId));
		// Requests the chapter by id for the logged-in uid. The tag lets onDestroy cancel the
		// request.
		OkHttpUtils
				.get()
				.url("http://www.mvstore.example:8080/store_Server/JMApi/ChapterQueryAction_getChapter")
				.params(map)
				.tag(TAG)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if(ChapterDetailActivity.this == null || ChapterDetailActivity.this.isFinishing()){
							return;
						}
						if (mAnimationDrawable.isRunning()) {
							mAnimationDrawable.stop();
						}
						mLoad_View.setVisibility(View.GONE);
						mReload_Btn.setVisibility(View.VISIBLE);
						Util.toastMessage(ChapterDetailActivity.this,
								R.string.jm_net_is_not_connect_str);
					}

					@Override
					public void onResponse(String response) {
						try {
							if(ChapterDetailActivity.this == null || ChapterDetailActivity.this.isFinishing()){
								return;
							}
							JSONObject resobj = new JSONObject(response);
							// The server signals failure with code 0; any other code carries data.
							// On failure the spinner stops and the reload button appears.
							if (resobj.getInt("code") == 0) {
								if (mAnimationDrawable.isRunning()) {
									mAnimationDrawable.stop();
								}
								mLoad_View.setVisibility(View.GONE);
								mReload_Btn.setVisibility(View.VISIBLE);
								Util.toastMessage(ChapterDetailActivity.this,
										R.string.jm_server_busy_str);
							} else {
								JSONArray jsonArray = resobj
										.getJSONArray("data");
								// An empty data array means the chapter no longer exists, so a
								// toast is shown and the screen closes.
								if (jsonArray.length() == 0) {
									Util.toastMessage(
											ChapterDetailActivity.this,
											"该作品已被删除");
									onBackPressed();
								} else {
									ArrayList<Comic> comicList = new ArrayList<Comic>();
									// Home2Json parses the array into comicList, and its first
									// entry becomes mComic. The call to getData then takes the
									// branch that draws the header and loads comments.
									Home2Json.getIntance().showJSON(
											ChapterDetailActivity.this,
											resobj.getJSONArray("data"),
											comicList,
											0,
											0);
									mComic = comicList.get(0);
									getData();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response leaves the same retry state as a failed
							// request.
							mAnimationDrawable.stop();
							mLoad_View.setVisibility(View.GONE);
							mReload_Btn.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void getCommentData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuid", String.valueOf(mLoginUid));
		map.put("chapterid", String.valueOf(mChapterId));
		// First-page mode asks from row 0; append mode asks from the current list size. For
		// example, with 40 comments loaded the request is startrow 40 with querynum 20.
		map.put("startrow",
				mLOAD_MORE == 0 ? "0" : String.valueOf(mCommentList.size()));
		map.put("querynum", String.valueOf(20));
		OkHttpUtils
				.get()
				.url("http://www.mvstore.example:8080/store_Server/JMApi/CommentQueryAction_getComments")
				.tag(TAG)
				.params(map)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onAfter() {
						mLoadFlags = false;
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
						((TextView) mFooterView
								.findViewById(R.id.load_more_textView))
								.setVisibility(View.VISIBLE);
						((RelativeLayout) mFooterView
								.findViewById(R.id.loading_layout))
								.setVisibility(View.INVISIBLE);
						mFooterAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						if(ChapterDetailActivity.this == null || ChapterDetailActivity.this.isFinishing()){
							return;
						}
						// The reload button is offered only for a failed first page; a failed
						// append keeps the list and the footer, so scrolling to the end again
						// retries.
						if (mLOAD_MORE == 0) {
							mReload_Btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(ChapterDetailActivity.this,
								R.string.jm_net_is_not_connect_str);
					}

					@Override
					public void onResponse(String response) {
						try {
							if(ChapterDetailActivity.this == null || ChapterDetailActivity.this.isFinishing()){
								return;
							}
							JSONObject resobj = new JSONObject(response);
							if (resobj.getInt("code") == 0) {
								if (mLOAD_MORE == 0) {
									mReload_Btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(ChapterDetailActivity.this,
										R.string.jm_server_busy_str);
							} else {
								// Marks that there is data worth saving in onSaveInstanceState.
								mIsLoad = true;
								JSONArray jsonArray = resobj
										.getJSONArray("data");
								// Kept so a restore can decide footer visibility from the last
								// page size.
								mFooterLen = jsonArray.length();
								// A first-page load clears both the DAO's temporary comments and
								// the list before appending, so a reload does not duplicate rows.
								if (mLOAD_MORE == 0) {
									CommentDao.getInstan(
											ChapterDetailActivity.this)
											.deleteTempComments();
									mCommentList.clear();
								}
								showJsonArray(jsonArray);
								// The first page builds a new adapter; later pages only notify the
								// existing one of the appended rows.
								if (mLOAD_MORE == 0) {
									showUI();
								} else {
									mAdapter.notifyDataSetChanged();
								}
								showorhideFooterView(jsonArray.length());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (mLOAD_MORE == 0) {
								mReload_Btn.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	// A full page of 20 means more comments may follow, so the footer is shown.
	private void showorhideFooterView(int len) {
		// Any count that is zero or not a multiple of 20, for example 13, hides the footer and
		// collapses it. A count of 20 shows it and switches to append mode, so the next request
		// starts at the list size.
		if (len == 0 || len % 20 != 0) {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		}
	}

	private void showUI() {
		// Shows the bottom comment bar and binds a new adapter over mCommentList and mComic; later
		// appends reach it through notifyDataSetChanged.
		mBottom_View.setVisibility(View.VISIBLE);
		mAdapter = new CommentAdapter(ChapterDetailActivity.this, this,
				mCommentList, mComic);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Converts each comment object and appends it to mCommentList. Errors in the required fields
	 * end the loop through the outer catch, and entries already added are kept.
	 */
	private void showJsonArray(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				CommentInfo info = new CommentInfo();
				info.mUserId = obj.getInt("uid");
				info.mToUserId = obj.getInt("touid");
				info.mWorkId = obj.getInt("chapterid");
				info.mContent = obj.getString("content");
				info.mCommentTime = obj.getString("addtime");
				info.mWorkCommentId = obj.getInt("commentid");
				// The user object is optional; if it is missing or malformed, the name and avatar
				// are left empty. The avatar path is prefix + uid + separator + file, for example
				// "p/" + 7 + "/" + "a.jpg" gives "p/7/a.jpg".
				try {
					JSONObject userObject = obj.getJSONObject("user");
					info.mUserNickname = Util.bigToName(
							userObject.getString("username"), "用户");
					info.mUserAvatarImgPath = userObject.getString("fileprefix")
							+ info.mUserId + File.separator
							+ userObject.getString("avatarimgurl");
				} catch (Exception e) {
					info.mUserAvatarImgPath = "";
					info.mUserNickname = "";
				}
				// The reply-target user is optional as well; if it is missing, the name stays
				// empty.
				try {
					JSONObject touserObject = obj.getJSONObject("touser");
					info.mToUserNickname = Util.bigToName(
							touserObject.getString("username"), "用户");
				} catch (Exception e) {
					info.mToUserNickname = "";
				}
				mCommentList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the index just past the last visible row. With first 18, visible 4 and total 22,
		// this gives 22, which equals the total, so the list is at its end. The counts include the
		// header and footer rows.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The offset of the first child from the list top is negative when that child is partly
		// scrolled off; the saved instance state uses it.
		if (mCommentList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The first visible position is stored only when scrolling stops.
			mScrollPos = mListView.getFirstVisiblePosition();
			// Loads the next page only when the end is in view and the footer is visible, that is,
			// after a full page.
			if (mVisibleItemCount == mTotalItemCount
					&& mFooterView.getVisibility() == View.VISIBLE) {
				getMoreData();
			}
			break;
		default:
			break;
		}
	}

	private void getMoreData() {
		// The flag blocks a second request until onAfter clears it.
		if (!mLoadFlags) {
			mLoadFlags = true;
			((TextView) mFooterView.findViewById(R.id.load_more_textView))
					.setVisibility(View.INVISIBLE);
			((RelativeLayout) mFooterView.findViewById(R.id.loading_layout))
					.setVisibility(View.VISIBLE);
			mFooterAnimationDrawable.start();
			getCommentData();
		}
	}

	@Override
	public void praSuccess(int type, int position) {
		// Type 1 means a praise was added, so the count goes up by one; any other type removes it,
		// so the count goes down by one. The result is saved locally and pushed to the MainAdapter
		// instance when that adapter has items.
		mComic.supportstatus = type == 1 ? 1 : 0;
		mComic.supportcount = type == 1 ? mComic.supportcount + 1
				: mComic.supportcount - 1;
		mPra_Image
				.setImageResource(type == 1 ? R.drawable.tabhome_pra_selected
						: R.drawable.tabhome_pra_normal);
		mPraCount_Text.setText(Util.editCount(mComic.supportcount));
		mConcernCount_Text.setText(mPraCount_Text.getText().toString());
		HomeComicDao.getInstan(this).updatePraStatus(mChapterId,
				mComic.supportstatus, mComic.supportcount);
		if (MainAdapter.getIntance() != null
				&& MainAdapter.getIntance().getCount() > 0) {
			MainAdapter.getIntance().notifySupportData(type, mComic);
		}
	}

	@Override
	public void concernSuccess(int type, int position) {
		// Type 1 means the author is now followed; any other type means not followed. The state
		// goes to the local comic table, and the type is passed with the login uid to
		// UserDao.updateFollowCount.
		mComic.concernstatus = type == 1 ? 1 : 0;
		mConcern_Image
				.setImageResource(type == 1 ? R.drawable.tabhome_email
						: R.drawable.hometab_addconcern);
		mConcern_Text
				.setText(type == 1 ? R.string.jm_import_str
						: R.string.jm_concerns_str);
		HomeComicDao.getInstan(this).updateConcernStatus(mComic.uid,
				mComic.concernstatus);
		UserDao.getInstan(this).updateFollowCount(type, mLoginUid);
	}

	private void measureTextView() {
		ViewTreeObserver observer = mShareContent_Text.getViewTreeObserver();
		// Fewer than 2 lines hides the toggle. Otherwise the text is cut to 2 lines unless
		// isobserver is nonzero. mIsMeasure limits this to the first pre-draw, and returning true
		// lets each draw proceed.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!mIsMeasure) {
					mMaxLen = mShareContent_Text.getLineCount();
					if (mMaxLen < 2) {
						mObserver_Text.setVisibility(View.GONE);
					} else {
						mShareContent_Text
								.setMaxLines(mComic.isobserver != 0 ? mMaxLen
										: 2);
						mObserver_Text
								.setText(mComic.isobserver == 0 ? "展开" : "收起");
					}
				}
				mIsMeasure = true;
				return true;
			}
		});
	}

	@Override
	public void deleteSuccess(int position) {
		if(this == null || this.isFinishing()){
			return;
		}
		// Removes the comment at the adapter's position and lowers the stored count. If the footer
		// is visible and fewer than 20 comments remain, the next page is fetched from the new list
		// size, for example from row 19 after deleting one of 20.
		CommentInfo info = mCommentList.get(position);
		mComic.commentcount = mComic.commentcount - 1;
		mCommentCount_Text.setText("已有" + mComic.commentcount + "条评论");
		HomeComicDao.getInstan(this).updateCommentCount(info.mWorkId,
				mComic.commentcount);
		mCommentList.remove(position);
		mAdapter.notifyDataSetChanged();
		if (mFooterView.getVisibility() == View.VISIBLE
				&& mCommentList.size() < 20) {
			getMoreData();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too quickly after the previous one are ignored.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.user_image:
		case R.id.username_text:
			CommonHelper.getIntance().intentToUserActivity(this, mComic.uid);
			break;
		case R.id.reload_btn:
			getData();
			break;
		case R.id.pra_view:
			// Sends 1 to add a praise when none is set and 2 to remove it; the result returns
			// through praSuccess.
			new AddOrCancelPraThread(this, this, mComic, 0,
					mComic.supportstatus == 0 ? 1 : 2).start();
			break;
		case R.id.concern_view:
			// Only the follow action (type 1) runs the thread, with the result coming back through
			// concernSuccess. When the author is already followed, the screen opens ExportActivity
			// for this chapter instead.
			int type = mComic.concernstatus == 0 ? 1 : 2;
			if (type == 1) {
				new AddOrCancelConcernThread(this, this, 0, type, mComic.uid)
						.start();
			} else {
				Intent intent = new Intent(this, ExportActivity.class);
				intent.putExtra("chapterid", mComic.chapterid);
				this.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.observer_text:
			// The text and line limit are chosen from the state before the flip. For example, with
			// isobserver at 0 the text expands to mMaxLen lines, and isobserver then becomes 1.
			mObserver_Text.setText(mComic.isobserver == 0 ? "收起" : "展开");
			mShareContent_Text.setMaxLines(mComic.isobserver == 0 ? mMaxLen : 2);
			mComic.isobserver = mComic.isobserver == 0 ? 1 : 0;
			break;
		case R.id.display_view:
			new CheckLocalVersionThread(this, mComic, 1).start();
			break;
		case R.id.allpra_view:
			Intent intent_allpra = new Intent(this, UserListActivity.class);
			intent_allpra.putExtra("chapterid", mChapterId);
			intent_allpra.putExtra("title", mComic.title);
			intent_allpra.putExtra("type", 3);
			this.startActivity(intent_allpra);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.more_view:
			// The popup is 130dp wide. The mode is 3 when the viewer owns the chapter and 4
			// otherwise, and the popup opens below the more button, raised by a sixth of its
			// height.
			int mWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 130, dm);
			HomePopupWindow popupWindow = new HomePopupWindow(
					ChapterDetailActivity.this, mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT,
					mComic, mLoginUid == mComic.uid ? 3 : 4);
			popupWindow.showAsDropDown(mMore_View, 0,
					-(mMore_View.getHeight() / 6));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the screen with the slide-right transition; it is also used when a chapter turns
		// out to be deleted.
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
