/*
 * Shows the comments of one community post, passed in through the intent, and pages them from a
 * remote JSON endpoint 20 rows at a time. Pulling the list down loads earlier rows using
 * topStartRow, and scrolling to the bottom while the footer is visible loads later rows using
 * bottomStartRow. Both paths go through getData, whose callback advances the matching offset by
 * the number of rows returned and hands parsing to CommunityJSONHelper. The first page builds the
 * adapter through showUI, and later pages only notify it. The list, offsets and scroll position
 * are saved so a recreated screen can be rebuilt without a new request.
 */
package com.norrorix.mv.store.a.community;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.community.CommunityCommentDetailAdapter;
import com.norrorix.mv.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.mv.store.bean.community.CommunityDetailInfo;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.community.CommunityJSONHelper;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区帖子评论详情
 */
public class CommunityCommentDetailActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Computed once when the class is initialised, so every instance of this activity shares this
	 * tag. Every request is tagged with it and onDestroy cancels by it.
	 */
	public static final String TAG = CommunityCommentDetailActivity.class
			.getSimpleName() + System.currentTimeMillis();
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private RelativeLayout back_view, loadView;
	private ImageView reload_btn;
	private TextView title_text;
	public EditText content_edit;
	private AnimationDrawable animationDrawable;
	private CommunityDetailInfo detailInfo = new CommunityDetailInfo();
	private ArrayList<CommunityCommentDetailInfo> list = new ArrayList<CommunityCommentDetailInfo>();
	private CommunityCommentDetailAdapter adapter;
	// 滚动的位置
	public int scrollPos;
	public int scrollTop;
	// 向上/向下请求的起始行
	public int topStartRow;
	/**
	 * Each offset is sent as start_row and grows by the rows received in its direction. For
	 * example, a first page of 20 rows moves bottomStartRow from 0 to 20, so the next downward
	 * request starts at row 20.
	 */
	public int bottomStartRow;
	// 最后一个可见item之后的位置及item总数
	public int visibleItemCounts;
	public int totalItemCounts;
	public int istopordown = 1;// 下载列表数据是置顶还是置底
	private AnimationDrawable footerAnimationDrawable;
	/**
	 * Stays 0 until showorhideFooterView sees a full page. While it is 0, getData shows the
	 * full-screen loader and failures show the reload button.
	 */
	public int LOAD_MORE;// 该页是否进行了加载更多的操作
	/**
	 * Set when any response with a non-zero code arrives. While it is false and LOAD_MORE is 0, a
	 * response rebuilds the list and adapter instead of appending.
	 */
	private boolean mIsLoad;// 该页是否加载过第一页数据
	public Button comment_btn;
	public LinearLayout bottom_view;
	private int replyfloorid;// 回复楼中楼评论传入的id
	private View footerView;
	/**
	 * Blocks a second bottom load while one is pending. onAfter clears it.
	 */
	private boolean loadFlags;// 加载更多标志
	/**
	 * 60dp in pixels, used as a negative top padding to collapse the hidden footer.
	 */
	public int footerViewHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communitycommentdetail);
		getIntentData();
		initUI();
		addEventListener();
		// On recreation, onRestoreInstanceState either rebuilds from saved state or calls getData
		// itself, so only a fresh start requests here.
		if (savedInstanceState == null) {
			getData();
		}
	}

	/**
	 * 获取评论列表数据
	 */
	void getData() {
		// The full-screen loader is used only before more-loading is enabled. Later loads rely on
		// the pull header or the footer spinner.
		if (LOAD_MORE == 0) {
			loadView.setVisibility(View.VISIBLE);
			reload_btn.setVisibility(View.GONE);
			animationDrawable.start();
		}
		final String aid;
		final int startRow;
		// The direction picks both the aid value and which offset is sent.
		if (istopordown == 1) {
			aid = "600738";
			startRow = bottomStartRow;
		} else {
			aid = "600739";
			startRow = topStartRow;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", aid);
		map.put("query_id", detailInfo.articleid + "");
		map.put("start_row", startRow + "");
		map.put("query_assid", replyfloorid + "");// 回复楼中楼评论时传入评论的id
		map.put("show_num", String.valueOf(20));
		OkHttpUtils.get()
				.url("http://mv-store.example:8080/appv2/v20/appclient/data_infos.json").tag(TAG)
				.params(map).build()
				.execute(new StringCallback() {
					@Override
					public void onAfter() {
						// Clears the load guard, finishes the pull header, hides the full-screen
						// loader and returns the footer from spinner to text label.
						loadFlags = false;
						refreshListView.onRefreshComplete();
						loadView.setVisibility(View.GONE);
						animationDrawable.stop();
						((TextView) footerView
								.findViewById(R.id.load_more_textView))
								.setVisibility(View.VISIBLE);
						((RelativeLayout) footerView
								.findViewById(R.id.loading_layout))
								.setVisibility(View.INVISIBLE);
						footerAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						if (CommunityCommentDetailActivity.this == null
								|| CommunityCommentDetailActivity.this
										.isFinishing()) {
							return;
						}
						if (LOAD_MORE == 0) {
							reload_btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(CommunityCommentDetailActivity.this,
								R.string.jm_net_is_not_connect_str);
					}

					@Override
					public void onResponse(String result) {
						try {
							if (CommunityCommentDetailActivity.this == null
									|| CommunityCommentDetailActivity.this
											.isFinishing()) {
								return;
							}
							JSONObject resobj = new JSONObject(result);
							int code = resobj.getInt("code");
							// First-load branch. Code 0 counts as server busy and offers reload.
							// An empty datas array means the post is gone, so the screen closes.
							if (LOAD_MORE == 0 && !mIsLoad) {
								if (code == 0) {
									reload_btn.setVisibility(View.VISIBLE);
									Util.toastMessage(
											CommunityCommentDetailActivity.this,
											R.string.jm_server_busy_str);
								} else {
									mIsLoad = true;
									JSONArray jsonArray = resobj
											.getJSONArray("datas");
									if (jsonArray.length() == 0) {
										Util.toastMessage(
												CommunityCommentDetailActivity.this,
												"该话题不存在或已被删除");
										onBackPressed();
									} else {
										if (istopordown == 0) {
											topStartRow += jsonArray.length();
										} else {
											bottomStartRow += jsonArray
													.length();
										}
										// Cleared before parsing so a retried first load does not
										// duplicate rows.
										list.clear();
										CommunityJSONHelper.getIntance()
												.showCommunityCommentDetailJsonArray(
														list, resobj,
														jsonArray,
														istopordown,
														refreshListView);
										showUI();
										// The footer depends only on bottomStartRow, so it is
										// re-evaluated just after downward loads.
										if (istopordown != 0) {
											showorhideFooterView(bottomStartRow);
										}
									}
								}
							} else {
								// Later loads only toast on code 0. The list already on screen
								// stays as it is.
								if (code == 0) {
									Util.toastMessage(
											CommunityCommentDetailActivity.this,
											R.string.jm_server_busy_str);
								} else {
									mIsLoad = true;
									JSONArray resultArr = resobj
											.getJSONArray("datas");
									if (istopordown == 0) {
										topStartRow += resultArr.length();
									} else {
										bottomStartRow += resultArr.length();
									}
									CommunityJSONHelper.getIntance()
											.showCommunityCommentDetailJsonArray(
													list, resobj, resultArr,
													istopordown,
													refreshListView);
									if (istopordown != 0) {
										showorhideFooterView(bottomStartRow);
									}
									adapter.notifyDataSetChanged();
									// For upward loads, selects the position equal to the rows
									// received, e.g. 20. The row that was at the top stays in view
									// instead of the list jumping to the new first row.
									if (istopordown == 0) {
										listView.setSelection(resultArr
												.length());
									}
								}
							}
						} catch (Exception e) {
							// A parse failure offers reload only while no more-loading has been
							// enabled.
							if (LOAD_MORE == 0) {
								reload_btn.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * Must run before initUI, which reads detailInfo.articletitle. The "detailInfo" extra replaces
	 * the default instance.
	 */
	void getIntentData() {
		detailInfo = (CommunityDetailInfo) getIntent().getSerializableExtra(
				"detailInfo");
		replyfloorid = detailInfo.replyfloorid;
	}

	/**
	 * Creates a new adapter over the current list each time, then restores the saved first
	 * position and pixel offset.
	 */
	void showUI() {
		bottom_view.setVisibility(View.VISIBLE);
		adapter = new CommunityCommentDetailAdapter(list, this, detailInfo);
		listView.setAdapter(adapter);
		listView.setSelectionFromTop(scrollPos, scrollTop);
	}

	/**
	 * Shows the footer only when len is a positive multiple of 20, the page size sent as show_num,
	 * meaning the last page was full and more may follow. For example, 40 shows it, sets LOAD_MORE
	 * to 1 and resets the scroll position. 35 or 0 hide it with GONE plus negative padding.
	 */
	void showorhideFooterView(int len) {
		if (len == 0 || (len % 20 != 0)) {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
			scrollPos = 0;
			scrollTop = 0;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list, offsets and flags so onRestoreInstanceState can rebuild the screen
		// without a request.
		outState.putSerializable("list", list);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		outState.putInt("topStartRow", topStartRow);
		outState.putInt("bottomStartRow", bottomStartRow);
		outState.putInt("istopordown", istopordown);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		// If no page had loaded, there is nothing worth restoring, so it requests afresh.
		if (mIsLoad) {
			scrollTop = savedInstanceState.getInt("scrollTop");
			scrollPos = savedInstanceState.getInt("scrollPos");
			topStartRow = savedInstanceState.getInt("topStartRow");
			bottomStartRow = savedInstanceState.getInt("bottomStartRow");
			list = (ArrayList<CommunityCommentDetailInfo>) savedInstanceState
					.getSerializable("list");
			LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
			showUI();
			// Recomputes footer visibility from the restored downward offset.
			showorhideFooterView(bottomStartRow);
		} else {
			getData();
		}
	}

	void initUI() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(detailInfo.articletitle);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		ImageView loadImageView = (ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImageView.getDrawable();
		refreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在加载...");// 刷新时
		startLabels.setReleaseLabel("放开加载...");// 下来达到一定距离时，显示的提示
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		// Adds the footer only once, and showorhideFooterView(0) starts it collapsed.
		if (listView.getFooterViewsCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources()
							.getDisplayMetrics());
			footerView = CommunityCommentDetailActivity.this.getLayoutInflater()
					.inflate(R.layout.jm_listview_load_more_item, null);
			ImageView loadImageView2 = (ImageView) footerView
					.findViewById(R.id.load_progressBar);
			footerAnimationDrawable = (AnimationDrawable) loadImageView2
					.getDrawable();
			listView
					.addFooterView(footerView);
			showorhideFooterView(0);
		}
		content_edit = (EditText) findViewById(R.id.content_edit);
		comment_btn = (Button) findViewById(R.id.comment_btn);
		bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
	}

	void addEventListener() {
		listView.setOnScrollListener(this);
		reload_btn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		comment_btn.setOnClickListener(this);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down switches to upward loading. The bottom-scroll path sets it
						// back to 1.
						istopordown = 0;
						getData();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts and stops analytics session tracking with the screen's visibility.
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
		// Cancels pending requests so their callbacks do not update a destroyed screen.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change in scroll state hides the soft keyboard.
		CommonHelper.getIntance().hideSoftInputView(this);
		if (list.size() != 0) {
			View v = listView.getChildAt(0);
			// Records the pixel offset of the first visible child, which showUI passes to
			// setSelectionFromTop.
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrollPos = listView.getFirstVisiblePosition();
			// Idle with the last item in view triggers a downward load. For example, first visible
			// 12 plus 8 visible gives 20 of 20 total. The footer must also be visible and no load
			// pending.
			if (visibleItemCounts == totalItemCounts
					&& footerView.getVisibility() == View.VISIBLE
					&& !loadFlags) {
				loadFlags = true;
				((TextView) footerView.findViewById(R.id.load_more_textView))
						.setVisibility(View.INVISIBLE);
				((RelativeLayout) footerView.findViewById(R.id.loading_layout))
						.setVisibility(View.VISIBLE);
				footerAnimationDrawable.start();
				istopordown = 1;
				getData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index just past the last visible item, compared in onScrollStateChanged with the total
		// count.
		visibleItemCounts = firstVisibleItem + visibleItemCount;
		totalItemCounts = totalItemCount;
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeated taps.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.reload_btn:
			getData();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Plays the slide-right transition as the screen closes.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
