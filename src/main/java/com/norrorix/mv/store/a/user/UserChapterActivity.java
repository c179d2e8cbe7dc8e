/*
 * Shows one user's works as a two-column grid, fetched from the server 20 at a time, with a footer
 * that loads the next page when the list is scrolled to the bottom. getDatas posts the request,
 * and its callback appends to mChapterList and calls showUI, which builds the adapter and layout
 * manager once and afterwards only notifies them. mIsLoadFlags blocks overlapping requests, and
 * mIsLoaded switches between the full-screen loading view and the footer spinner. On resume, a
 * chapter index stored in shared preferences under "isDeleteChapter" is removed from the list. A
 * request-1 result can reopen a work through continueMake, which parses it in the background and
 * then starts GroupMainActivity through mHandler.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.GroupMainActivity;
import com.norrorix.mv.store.adapter.user.HomePageAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.recyclerview.SpanSizeLookup;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserChapterActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter {
	/**
	 * The tag carries the creation time, so cancelTag in onDestroy targets the requests made by
	 * this instance.
	 */
	private final String mTAG = UserChapterActivity.class.getSimpleName() + System.currentTimeMillis();
	private LayoutInflater mInflater;
	private RelativeLayout mBack_View, mOperate_View;
	private TextView mTitle_Text, mOperate_Text, mLoadMore_Text;
	private RelativeLayout mLoadIng_View, mLoad_View;
	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;
	private View mFooter_View;
	/**
	 * mFooterLen is whatever the JSON parser returns for a page and decides footer visibility;
	 * mCurrentIdex is the first visible grid position, kept so a recreated activity can scroll
	 * back to it.
	 */
	private int mFooterHeight, mFooterLen, mCurrentIdex, mUserId, mLoginUid;
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
	/**
	 * mIsLoaded becomes true after the first page is accepted; mIsLoadFlags is true while a
	 * request is in flight and is cleared in onAfter.
	 */
	private boolean mIsLoaded = false, mIsLoadFlags = false, mIsNeedRefresh = false;
	private ImageView mReload_Img;
	private ChapterInfo mChapterInfo;
	private ExStaggeredGridLayoutManager mManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_normal_recyclerview_with_header);

		getIntentData();

		initUI();

		addEventListener();

		// With saved state, onRestoreInstanceState decides whether to restore the list or fetch
		// again, so fetching here as well would send a duplicate request.
		if (savedInstanceState == null) {
			getDatas();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//start page
		MobclickAgent.onResume(this);
		mIsNeedRefresh = false;
		// Message 2 applies any pending deletion, so a work removed on another screen disappears
		// when this one comes back.
		mHandler.sendEmptyMessage(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//end page
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mChapterList", mChapterList);
		outState.putSerializable("mChapterInfo", mChapterInfo);
		outState.putBoolean("mIsLoaded", mIsLoaded);
		outState.putBoolean("mIsNeedRefresh", mIsNeedRefresh);
		outState.putInt("mFooterLen", mFooterLen);
		// Clamps the saved index to the list size; for example, 10 items and an index of 12 saves
		// 10, which the grid can still scroll to because the footer occupies that position.
		outState.putInt("mCurrentIdex", mCurrentIdex > mChapterList.size() ? mChapterList.size() : mCurrentIdex);
		outState.putInt("mUserId", mUserId);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoaded = savedInstanceState.getBoolean("mIsLoaded");
		mIsNeedRefresh = savedInstanceState.getBoolean("mIsNeedRefresh");
		// If the first page never loaded, there is no useful list to restore, so the data is
		// fetched again from the start.
		if (mIsLoaded) {
			mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("mChapterList");
			mFooterLen = savedInstanceState.getInt("mFooterLen");
			mCurrentIdex = savedInstanceState.getInt("mCurrentIdex");
			mUserId = savedInstanceState.getInt("mUserId");
			mChapterInfo = (ChapterInfo) savedInstanceState.getSerializable("mChapterInfo");

			showUI();

			mHandler.sendEmptyMessage(2);

		} else {

			getDatas();

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	private void getIntentData() {
		mLoginUid = Util.getLoginUserId(this);
		mUserId = getIntent().getIntExtra("mUserId", 0);
		// The footer height is 60dp converted to pixels and is passed with mFooterLen to
		// Util.isShowFooterView on every showUI.
		mFooterHeight = Util.dip2px(this, 60);
		mInflater = LayoutInflater.from(this);
	}
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mTitle_Text.setText(R.string.jm_album_str);
		mOperate_Text.setText(R.string.jm_notify_str);
		mOperate_View.setVisibility(View.GONE);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		//初始化Footer
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView)mFooter_View.findViewById(R.id.load_img)).getDrawable(); 
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		mAnimationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable(); 
	}
	private void addEventListener() { 
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		mReload_Img.setOnClickListener(this);
	}
	private void showUI() {
		// Footer visibility is recomputed on every call because onScrolledToBottom only loads more
		// while the footer is visible.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (mAdapter != null) {

			mAdapter.notifyDataSetChanged();

		} else {

			// The adapter wraps the same mChapterList instance that getDatas appends to, so later
			// pages need only notifyDataSetChanged. Restoring the state can replace that list,
			// which is why the restored list is read before showUI first creates the adapter.
			mAdapter = new RecyclerViewAdapter(new HomePageAdapter(this, mRecycler_View, mChapterList, mLoginUid));
			mRecycler_View.setAdapter(mAdapter);
			// 设置布局管理器
			mManager = new ExStaggeredGridLayoutManager(2 , StaggeredGridLayoutManager.VERTICAL);
			mManager.setSpanSizeLookup(new SpanSizeLookup(mAdapter, 2));
			// findFirstVisibleItemPositions reports -1 when nothing is visible, and scrolling to
			// -1 is skipped.
			if (mCurrentIdex!=-1) {
				mManager.scrollToPosition(mCurrentIdex);
			}
			mRecycler_View.setLayoutManager(mManager);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}
	/**
	 * 分页获取用户的作品列表
	 */
	private void getDatas() {
		// A request already in flight makes repeated scroll or reload triggers do nothing until
		// onAfter clears the flag.
		if (!mIsLoadFlags) {
			HashMap<String, String> map = Util.getMap(this);
			mIsLoadFlags = true;
			map.put("userid", String.valueOf(mUserId));
			// The offset is 0 on the first load and the current list size afterwards; for example,
			// with 20 items loaded, startrow 20 and querynum 20 ask for items 20 to 39.
			map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mChapterList.size()));
			map.put("querynum", String.valueOf(20));
			OkHttpUtils
			.post()
			.url("http://store.example:8080/jmtravel/json/queryworksofuser")
			.params(map)
			.tag(mTAG)
			.build()
			.execute(new StringCallback() {


				@Override
				public void onBefore(Request request)
				{
					// Before the first page arrives, the whole-screen loading view is shown; later
					// pages only swap the footer text for its spinner.
					if (!mIsLoaded) {
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Img.setVisibility(View.GONE);
						if (!mAnimationDrawable.isRunning()) {
							mAnimationDrawable.start();
						}
					} else {
						mLoadMore_Text.setVisibility(View.GONE);
						mLoadIng_View.setVisibility(View.VISIBLE);
						if (!mFooterAnimationDrawable.isRunning()) {
							mFooterAnimationDrawable.start();
						}
					}

				}

				@Override
				public void onAfter()
				{
					// Runs after either outcome, so it is the single place that re-enables
					// requests and stops both animations.
					mIsLoadFlags = false;
					mLoad_View.setVisibility(View.GONE);
					mLoadMore_Text.setVisibility(View.VISIBLE);
					mLoadIng_View.setVisibility(View.GONE);
					if (mAnimationDrawable.isRunning()) {
						mAnimationDrawable.stop();
					}
					if (mFooterAnimationDrawable.isRunning()) {
						mFooterAnimationDrawable.stop();
					}

				}

				@Override
				public void onError(Call call, Exception e)
				{
					// A callback can arrive after the user has left, so UI updates are skipped
					// once the activity is finishing.
					if (UserChapterActivity.this != null 
							&& !UserChapterActivity.this.isFinishing()) {
						if (!mIsLoaded) {
							mReload_Img.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(UserChapterActivity.this,e.toString());
					}
				}

				@Override
				public void onResponse(String result) {
					if (UserChapterActivity.this != null 
							&& !UserChapterActivity.this.isFinishing()) { 
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// Code 0 carries an error message in "msg"; any other code is treated
							// as success with a "data" array.
							if (code==0) {

								if (!mIsLoaded) {
									mReload_Img.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(UserChapterActivity.this, jsonObject.getString("msg"));

							} else {

								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// The parser appends the page to mChapterList and returns the
								// footer value that showUI uses.
								mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(UserChapterActivity.this, jsonArray, mChapterList);
								if (!mIsLoaded) {
									// On the first load, a negative result shows the reload button
									// and leaves mIsLoaded false, so the next attempt starts from
									// row 0 again.
									if (mFooterLen<0) {

										mReload_Img.setVisibility(View.VISIBLE);
										return;

									} else {
										mIsLoaded = true;
									}
								}

								showUI();
							}

						} catch (JSONException e) {
							if (!mIsLoaded) {
								mReload_Img.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(UserChapterActivity.this, e.toString());
						}
					}
				}

			});

		}

	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored, which keeps reload from firing twice.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_img:
				getDatas();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	public void onScrolledToBottom() {
		// A hidden footer means there are no further pages to request.
		if (mFooter_View.getVisibility()==View.VISIBLE) {
			getDatas();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 0:
				// The preference defaults to 1, so the work is reopened only when it was
				// explicitly set to 0 and the result code is 0.
				int int_value = SharedPreferenceUtil.getIntance().getIntegerData(this, "ActivityResult", 1);
				if (int_value == 0) {
					continueMake(mChapterInfo);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 读取作品的s0.so并打开GroupMainActivity
	 * @param chapterInfo
	 */
	private void continueMake(final ChapterInfo chapterInfo) {
		// The work's file is expected at the recorder directory, then userId/chapterId/s0.so; if
		// it is missing, a toast is shown and nothing opens.
		String md5_path = PathControlUtil.getmRecorder_Dir(this) + chapterInfo.mUserId + File.separator 
				+ chapterInfo.mChapterId + File.separator
				+ "s0.so";
		chapterInfo.mMd5Path = md5_path;
		File md5_File = new File(chapterInfo.mMd5Path);
		if (!md5_File.exists()) {
			Util.toastMessage(this, "该作品不存在！");
			return;
		}
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The file is read and parsed off the main thread. A JSON error is only logged,
				// and onPostExecute still posts message 1, so GroupMainActivity opens either way.
				String json = FileUtil.getIntance().readFile(chapterInfo.mMd5Path);
				try {
					JSONObject mainJson = new JSONObject(json);
					DiyInfo.createAllMessage(UserChapterActivity.this, mainJson, 2, chapterInfo.mUserId, chapterInfo.mChapterId);

				} catch (JSONException e) {
					Log.i("ZYK", e.toString());

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mHandler.sendEmptyMessage(1);
			}

		}.execute();
	}
	/**
	 * Message 1 opens the editor after continueMake finishes; message 2 applies a pending
	 * deletion.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				startActivity(new Intent(UserChapterActivity.this, GroupMainActivity.class));	
			} else if (msg.what==2) {
				// The index is reset to -1 straight away, so each deletion is applied once, and an
				// index outside the current list is dropped.
				int index = SharedPreferenceUtil.getIntance().getIntegerData(UserChapterActivity.this, "isDeleteChapter", -1);
				SharedPreferenceUtil.getIntance().insertIntegerData(UserChapterActivity.this, "isDeleteChapter", -1);
				if (index==-1) {
					return;
				}
				if (mChapterList.size()>index) {
					mChapterList.remove(index);
					if (mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	};


	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof ExStaggeredGridLayoutManager) {
			int[] positions = ((ExStaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
			// The first visible positions of the two spans are taken and the smaller is kept; for
			// example, [4, 3] gives 3. Only the two columns created in showUI are read.
			mCurrentIdex = Math.min(positions[0], positions[1]);
		}
	}

}
