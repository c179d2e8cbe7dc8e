/*
 * Shows a community home screen: a pull-to-refresh list with a header of three counters, and a
 * footer that loads more posts. Loading runs as two chained GET requests. getData fetches the
 * user's counts, first starting a login thread when no uid is stored; that thread calls back
 * loginSuccessful. showTopData then starts getCommunityMainData for the first page or for the next
 * 20 rows. mLOAD_MORE decides whether a page replaces the list or is appended to it. The list, the
 * counts and the scroll position are saved to the bundle, and they are restored without a new
 * request if a load had succeeded.
 */
package com.norrorix.mv.store.a.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.community.CommunityMainAdapter;
import com.norrorix.mv.store.bean.community.CommunityMainInfo;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.RegisterAndLoginThread;
import com.norrorix.mv.store.utils.community.CommunityJSONHelper;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.view.toast.AppMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMainActivity extends Activity implements View.OnClickListener,
		LoginCustomFilter, AbsListView.OnScrollListener {
	/**
	 * Every request this screen sends carries this tag, so onDestroy can cancel them all in one
	 * call. The time suffix is fixed once, when the class loads, so all instances share it.
	 */
	public final static String TAG = CommunityMainActivity.class
			.getSimpleName() + System.currentTimeMillis();
	/**
	 * Set in getIntentData, cleared in onDestroy and returned by getIntance.
	 */
	public static CommunityMainActivity mIntance;
	// PullToRefreshListView
	private PullToRefreshListView mRefreshListView;
	// ListView
	private ListView mListView;
	// 设置刷新看是不是刷新
	private boolean mIsfresh;
	/**
	 * 0 means no stored login; getData then starts a login thread instead of sending a request.
	 */
	public int mLoginUid = 0;
	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	private AnimationDrawable mAnimationDrawable;
	// TopView
	private LinearLayout mJoin_View;
	private LinearLayout mPublish_View;
	private LinearLayout mConcern_View;
	public TextView mJoinCount_Text;
	public TextView mPublishCount_Text;
	public TextView mConcernCount_Text;
	// 获取我的参与数，我的发表数、我的关注数
	public int mPartakeNum;// 参与数
	public int mArticleNum;// 发表数
	public int mConcernNum;// 关注数
    private AnimationDrawable mFooterAnimationDrawable;
    private View mFooterView;
	/**
	 * True while a load-more request is pending. It is set in onScrollStateChanged and cleared in
	 * onAfter, so more idle events at the bottom do not start a second page request.
	 */
	private boolean mLoadFlags;
	// 社区数据信息
	private ArrayList<CommunityMainInfo> mCommunityMainInfoList = new ArrayList<CommunityMainInfo>();
	// CommunityMainAdapter
	private CommunityMainAdapter mAdapter;
	// 记录ListView滑动到的位置
	public int mScrollPos;
	public int mScrollTop;
	/**
	 * 0 means the next list request starts at row 0, replaces the list and builds a new adapter. 1
	 * means the request appends from the current list size. showorhideFooterView sets it to 1 and
	 * pull-down refresh sets it back to 0.
	 */
	public int mLOAD_MORE;
	// 判断时不时加载成功了
	private boolean mIsLoad;
	// 当前页item条数
	public int mFooterLen;
	public int mFooterViewHeight;
	/**
	 * Index one past the last visible row, counting header and footer. It equals mTotalItemCount
	 * when the footer row is on screen.
	 */
	public int mVisibleItemCount;
	public int mTotalItemCount;
    private AppMsg mAppMsg = null;
    /**
     * True for 1500 ms after the first back press; a second press inside that window closes the
     * screen.
     */
    private boolean mIsExit;
    
    public static CommunityMainActivity getIntance() {
        return mIntance;
    }
    
    /**
     * Message 13 is posted 1500 ms after the first back press and clears mIsExit, which closes the
     * double-press window.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    mIsExit = false;
                    break;
            }
        }
    };

	/**
	 * initUI must run before addEventListener and getData, because both touch the views it looks
	 * up. When state is being restored, no request is made here and onRestoreInstanceState decides
	 * instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_main);
		getIntentData();
		initUI();
		addEventListener();
		if (savedInstanceState == null) {
			getData();
		}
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
	

	/**
	 * Cancels pending requests by tag so their callbacks do not reach this screen's views after it
	 * is gone, and drops the static reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mLoginUid", mLoginUid);
		outState.putInt("mArticleNum", mArticleNum);
		outState.putInt("mPartakeNum", mPartakeNum);
		outState.putInt("mConcernNum", mConcernNum);
		outState.putSerializable("mCommunityMainInfoList", mCommunityMainInfoList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	/**
	 * Runs after onCreate, so the views already exist. It refills the counters, builds a new
	 * adapter over the restored list and scrolls back. For example, mScrollPos 5 with mScrollTop
	 * -30 puts row 5 thirty pixels above the top of the list.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		if (mIsLoad) {
			mArticleNum = savedInstanceState.getInt("mArticleNum");
			mPartakeNum = savedInstanceState.getInt("mPartakeNum");
			mConcernNum = savedInstanceState.getInt("mConcernNum");
			mCommunityMainInfoList = (ArrayList<CommunityMainInfo>) savedInstanceState
					.getSerializable("mCommunityMainInfoList");
			mScrollPos = savedInstanceState.getInt("mScrollPos");
			mScrollTop = savedInstanceState.getInt("mScrollTop");
			mLoginUid = savedInstanceState.getInt("mLoginUid");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
			mJoinCount_Text.setText(String.valueOf(mPartakeNum));
			mPublishCount_Text.setText(String.valueOf(mArticleNum));
			mConcernCount_Text.setText(String.valueOf(mConcernNum));
			showUI();
			mListView.setSelectionFromTop(mScrollPos, mScrollTop);
			// Shows the footer again only if the last page was full. A value of 20 makes it
			// visible; a value of 7 hides it.
			showorhideFooterView(mFooterLen);
		} else {
			// No successful load was saved, so fetch everything again.
			getData();
		}
	}

	/****************************************************************
	 * 功能函数
	 ****************************************************************/

	private void getIntentData() {
		mIntance = this;
		mLoginUid = DiyData.getIntance().getIntegerData(this,
				"loginUid", 0);
		// 60 dp in pixels; at density 3.0 this is 180. It is used as a negative top padding to
		// collapse the footer.
		mFooterViewHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
						.getDisplayMetrics());// 60
	}

	/**
	 * The header and footer are added here, before showUI sets an adapter. The header therefore
	 * sits at position 0 and the footer is the last row.
	 */
	private void initUI() {
		((RelativeLayout) findViewById(R.id.back_view))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.jm_community_str);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		// TopView
		View mHeadView = LayoutInflater.from(this).inflate(
				R.layout.layout_community_top, null);
		mListView.addHeaderView(mHeadView);
		mJoin_View = (LinearLayout) mHeadView.findViewById(R.id.joinlayout);
		mPublish_View = (LinearLayout) mHeadView
				.findViewById(R.id.publishlayout);
		mConcern_View = (LinearLayout) mHeadView
				.findViewById(R.id.concernlayout);
		mJoinCount_Text = (TextView) mHeadView.findViewById(R.id.joincount);
		mPublishCount_Text = (TextView) mHeadView
				.findViewById(R.id.publishcount);
		mConcernCount_Text = (TextView) mHeadView
				.findViewById(R.id.concerncount);
		// mFooterView
        mFooterView = getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
        mFooterAnimationDrawable = (AnimationDrawable) (
                (ImageView) mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
        mListView.addFooterView(mFooterView);
        // The footer starts collapsed and stays so until a full page arrives.
        showorhideFooterView(0);
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		mJoin_View.setOnClickListener(this);
		mPublish_View.setOnClickListener(this);
		mConcern_View.setOnClickListener(this);
		// 滑动事件
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
		// PullDown
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down goes back to the first page. mLOAD_MORE 0 makes the list
						// request start at row 0 and replace the list. mIsfresh keeps the
						// full-screen loader hidden and tells onAfter to end the refresh
						// indicator.
						mLOAD_MORE = 0;
						mIsfresh = true;
                        mIsLoad = true;
						getData();
					}
				});
	}

	private void getData() {
		// The full-screen loader appears only for a first load or a reload, never for a pull
		// refresh or while paging is on.
		if (!mIsfresh && mLOAD_MORE != 1) {
			mLoad_View.setVisibility(View.VISIBLE);
			mAnimationDrawable.start();
			mReload_Btn.setVisibility(View.GONE);
		}
		// With no uid, the login thread runs; its loginSuccessful callback reads the uid again and
		// then calls getData once more.
		if (mLoginUid == 0) {
			new RegisterAndLoginThread(CommunityMainActivity.this,
					CommunityMainActivity.this).start();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("aid", "401");
			map.put("login_uid", String.valueOf(mLoginUid));
			OkHttpUtils.get()
					.url("http://api.example:8080/comicv2/v20/appclient/data_infos.json")
					.params(map).tag(TAG)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e) {
							// The isFinishing check stops a late callback from changing views
							// while the screen is closing.
							if (CommunityMainActivity.this != null && !CommunityMainActivity.this.isFinishing()) {
								mRefreshListView.onRefreshComplete();
								mIsfresh = false;
								mListView.setVisibility(View.INVISIBLE);
								mLoad_View.setVisibility(View.GONE);
								mAnimationDrawable.stop();
								mReload_Btn.setVisibility(View.VISIBLE);
								Util.toastMessage(CommunityMainActivity.this, R.string.jm_net_is_not_connect_str);
							}
						}

						@Override
						public void onResponse(String result) {
							try {
								if (CommunityMainActivity.this != null && !CommunityMainActivity.this.isFinishing()) {
									JSONObject jsonObject = new JSONObject(result);
									// Code 0 is treated as server busy; any other code is taken as
									// success.
									int code = jsonObject.getInt("code");
									if(code == 0){
										mRefreshListView.onRefreshComplete();
										mIsfresh = false;
										mListView.setVisibility(View.INVISIBLE);
										mLoad_View.setVisibility(View.GONE);
										mAnimationDrawable.stop();
										mReload_Btn.setVisibility(View.VISIBLE);
										Util.toastMessage(CommunityMainActivity.this, R.string.jm_server_busy_str);
									}else{
										JSONArray jsonArray = jsonObject.getJSONArray("datas");
										// Only the first element of datas holds the counts. An
										// empty array ends the chain here, so neither the counters
										// nor the list request run.
										if (jsonArray.length() > 0) {
											JSONObject obj = jsonArray.getJSONObject(0);
											mArticleNum = obj.getInt("articlenum");
											mPartakeNum = obj.getInt("partakenum");
											mConcernNum = obj.getInt("concernnum");
											showTopData();
										}
									}	
								}
							} catch (JSONException e) {
								// A parse failure is handled like code 0.
								e.printStackTrace();
								mRefreshListView.onRefreshComplete();
								mIsfresh = false;
								mListView.setVisibility(View.INVISIBLE);
								mLoad_View.setVisibility(View.GONE);
								mAnimationDrawable.stop();
								mReload_Btn.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/**
	 * Fills the counters first and only then requests the list, so the list loads only after the
	 * count request succeeds.
	 */
	private void showTopData() {
		mJoinCount_Text.setText(String.valueOf(mPartakeNum));
		mPublishCount_Text.setText(String.valueOf(mArticleNum));
		mConcernCount_Text.setText(String.valueOf(mConcernNum));
		getCommunityMainData();
	}

	// 社区主页数据
	private void getCommunityMainData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", "600702");
		// Row offset: 0 for the first page, otherwise the current list size. After two full pages
		// of 20, the next request asks for rows starting at 40. show_num 20 matches the 20 in
		// showorhideFooterView.
		map.put("start_row", mLOAD_MORE == 0 ? "0" : String.valueOf(mCommunityMainInfoList.size()));
		map.put("show_num", String.valueOf(20));
		OkHttpUtils.get()
        .url("http://api.example:8080/comicv2/v20/appclient/data_infos.json")
        .params(map)
        .tag(TAG)
        .build()
        .execute(new StringCallback() {
            @Override
            public void onAfter() {
                mLoadFlags = false;
                if (mIsfresh) {
                    mRefreshListView.onRefreshComplete();
                    mIsfresh = false;
                }
                mLoad_View.setVisibility(View.GONE);
                mAnimationDrawable.stop();
                ((TextView) mFooterView.findViewById(R.id.load_more_textView))
                        .setVisibility(View.VISIBLE);
                ((RelativeLayout) mFooterView
                        .findViewById(R.id.loading_layout))
                        .setVisibility(View.INVISIBLE);
                mFooterAnimationDrawable.stop();
            }

            @Override
            public void onError(Call call, Exception e) {
            	if (CommunityMainActivity.this != null && !CommunityMainActivity.this.isFinishing()) {
	                // A failed first page shows the reload button. A failed append shows only the
	                // toast and keeps the rows already loaded.
	                if (mLOAD_MORE == 0) {
	                    mReload_Btn.setVisibility(View.VISIBLE);
	                }
	                Util.toastMessage(CommunityMainActivity.this, R.string.jm_net_is_not_connect_str);
            	}
            }

            @Override
            public void onResponse(String result) {
                try {
                	if (CommunityMainActivity.this != null && !CommunityMainActivity.this.isFinishing()) {
	                    JSONObject resobj = new JSONObject(result);
	                    if (resobj.getInt("code") == 0) {
	                        if (mLOAD_MORE == 0) {
	                            mReload_Btn.setVisibility(View.VISIBLE);
	                        }
	                        Util.toastMessage(CommunityMainActivity.this, R.string.jm_server_busy_str);
	                    } else {
                            // Marks the data as worth saving and restoring.
                            mIsLoad = true;
                            mListView.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = resobj.getJSONArray("datas");
                            mFooterLen = jsonArray.length();
                            if (mLOAD_MORE == 0) {
                                // The list is cleared only when a first page replaces it; later
                                // pages are added after the existing rows.
                                mCommunityMainInfoList.clear();
                            }
                            CommunityJSONHelper.getIntance().showJsonArray(mCommunityMainInfoList, jsonArray);
                            // A first page gets a new adapter. Later pages only notify the
                            // adapter, so the scroll position is kept.
                            if (mLOAD_MORE == 0) {
                                showUI();
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            showorhideFooterView(jsonArray.length());
	                    }
                	}
                } catch (Exception e) {
                    // Any parse or other failure on a first page shows the reload button, with no
                    // toast.
                    if (mLOAD_MORE == 0) {
                        mReload_Btn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
	}
	
	/**
	 * A page whose size is a nonzero multiple of 20 is taken to mean more rows may follow. For
	 * example, 20 shows the footer and sets mLOAD_MORE to 1, while 13 or 0 hides it. The negative
	 * padding of its own height keeps the hidden footer from taking space. mLOAD_MORE is not reset
	 * here.
	 */
	private void showorhideFooterView(int len) {
		if (len != 0 && len % 20 == 0) {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setPadding(0, 0, 0, 0);
            mLOAD_MORE = 1;
		} else {
            mFooterView.setVisibility(View.GONE);
            mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}
	}
	
	/**
	 * The adapter is given the same list object, so rows appended later show up after
	 * notifyDataSetChanged.
	 */
	private void showUI() {
		mAdapter = new CommunityMainAdapter(mCommunityMainInfoList, this);
		mListView.setAdapter(mAdapter);
	}

	/****************************************************************
	 * 触屏事件
	 ****************************************************************/

	// 控件的点击事件
	@Override
	public void onClick(View v) {
		// The click is skipped when Util.isFastDoubleClick reports a quick repeat.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			// 重新加载
			case R.id.reload_btn:
				getData();
				break;
			// Both cases open MyCommunityActivity; the extra "type" is 2 here and 1 for the
			// published layout.
			case R.id.joinlayout:// 我参与的
				Intent intent = new Intent(CommunityMainActivity.this,
						MyCommunityActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.publishlayout:// 我发表的
				Intent intent1 = new Intent(CommunityMainActivity.this,
						MyCommunityActivity.class);
				intent1.putExtra("type", 1);
				startActivity(intent1);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			}
		}
	}

	@Override
	public void loginSuccessful() {
		mLoginUid = DiyData.getIntance().getIntegerData(this,
				"loginUid", 0);
		if (mLoginUid == 0) {
			Util.toastMessage(CommunityMainActivity.this,
					R.string.jm_net_is_not_connect_str);
			mLoad_View.setVisibility(View.GONE);
			if (mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
			}
			mReload_Btn.setVisibility(View.VISIBLE);
		} else {
			getData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 10 with 6 rows visible gives 16. When the total is
		// also 16, the last row, which is the footer, is on screen.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The offset of the first visible child is saved together with mScrollPos, so the exact
		// scroll position can be restored later.
		if (mCommunityMainInfoList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mScrollPos = mListView.getFirstVisiblePosition();
			// The next page loads only when the list is idle at the bottom, the footer is visible
			// (the last page was full) and no page request is pending. The footer's text is
			// swapped for the spinner before the request, and onAfter swaps them back.
			if (mVisibleItemCount == mTotalItemCount
					&& mFooterView.getVisibility() == View.VISIBLE
					&& !mLoadFlags) {
				mLoadFlags = true;
                ((TextView) mFooterView
                        .findViewById(R.id.load_more_textView))
                        .setVisibility(View.INVISIBLE);
                ((RelativeLayout) mFooterView
                        .findViewById(R.id.loading_layout))
                        .setVisibility(View.VISIBLE);
                mFooterAnimationDrawable.start();
				getCommunityMainData();
			}
		}
	}
	
    @Override
    public void onBackPressed() {
        // The first press shows a 1500 ms message and arms mIsExit, and message 13 disarms it
        // after 1500 ms. A second press inside that window cancels the message and finishes the
        // screen.
        if (!mIsExit) {
            mIsExit = true;
            if (null == mAppMsg) {
                mAppMsg = new AppMsg(this);
            }
            mAppMsg = AppMsg
                    .makeText(this, getResources().getString(R.string.jm_setting_exit_click_double_str), 1500);
            mAppMsg.show();
            mHandler.sendEmptyMessageDelayed(13, 1500L);
        } else {
            try {
                mAppMsg.cancel();
                finish();
            } catch (Exception e) {
            }
        }
    }
}
