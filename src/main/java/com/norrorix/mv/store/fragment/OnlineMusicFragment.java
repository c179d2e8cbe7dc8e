/*
 * Shows a searchable music list that is fetched page by page, 20 rows at a time, by an HTTP POST
 * and appended into a ListView through MusicAdapter. The first load runs lazily once the views
 * exist and the fragment is visible. A search resets paging, and a footer row that appears after a
 * full page lets an idle scroll at the bottom request the next page. mLOAD_MORE tells each request
 * whether to replace the list (0) or append to it (1). The list, scroll position, keyword and
 * paging state are saved to the Bundle and restored only if a response has already been loaded.
 */
package com.norrorix.mv.store.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMusicFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Static, so every instance shares one tag, and onDestroy cancels all requests carrying it.
	 */
	public static final String TAG = OnlineMusicFragment.class.getSimpleName() + System.currentTimeMillis();
	
	private ListView mListView;

	private RelativeLayout mLoad_View;					//加载布局
	private ImageView mReload_Btn;
	private AnimationDrawable mAnimationDrawable;
	private AnimationDrawable mFooterAnimationDrawable;

	/**
	 * 0 means the next request fetches the first page and replaces the list; showorhideFooterView
	 * sets it to 1 after a full page, and only startSearchComic sets it back to 0.
	 */
	private int mLOAD_MORE = 0;
	
	private boolean mSearchFlag = false;
	private LinearLayout mSearch_View;
	private EditText mSearch_Edit;
	private ImageView mSearch_Image;

	private View mFooterView;
	/**
	 * Set while a load-more request is in flight so repeated idle scroll events don't start
	 * another; onAfter clears it.
	 */
	private boolean mLoadFlags;
	/**
	 * Becomes true after the first response with data is handled, and decides whether onCreateView
	 * restores saved state or fetches again.
	 */
	private boolean mIsLoad;
	private boolean mIsPrepared;
	
	private int mVisibleItemCount;
	private int mTotalItemCount;

	/**
	 * mFooterLen holds the row count of the last page received, so the footer can be shown or
	 * hidden the same way after a restore.
	 */
	private int mScrollPos,mScrollTop,mFooterViewHeight,mFooterLen;
	
	private View mView;

	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	private MusicAdapter mAdapter;

	private String mKeyword = "";
	
	@Override
	protected void lazyLoad() {
		if(mIsPrepared && isVisible && getActivity() != null && !getActivity().isFinishing()){
			if(mMusicList.size() == 0) {
				getData();
			}else {
				if(mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mMusicList", mMusicList);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putString("mKeyword", mKeyword);
		outState.putBoolean("mSearchFlag", mSearchFlag);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept; on later calls the cached view is detached from its
		// old parent, because a view can have only one parent.
		if(mView == null) {
			initUI();
			addEventListener();
			
			if (savedInstanceState == null) {	//首次创建
				mIsPrepared = true;
				lazyLoad();
			}else {	//从保存的状态恢复
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				if(mIsLoad) {
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					// The list must be restored before showUI, which builds the adapter around
					// mMusicList.
					mMusicList = (ArrayList<MusicInfo>) savedInstanceState.getSerializable("mMusicList");
					mScrollPos = savedInstanceState.getInt("mScrollPos");
					mScrollTop = savedInstanceState.getInt("mScrollTop");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					mKeyword = savedInstanceState.getString("mKeyword");
					mSearchFlag = savedInstanceState.getBoolean("mSearchFlag");
					
					mSearch_Edit.setText(mKeyword);
					
					showUI();
					// Scrolling back to the saved position needs the adapter to be set first,
					// which showUI does.
					mListView.setSelectionFromTop(mScrollPos, mScrollTop);
					showorhideFooterView(mFooterLen);
				}else {
					mIsPrepared = true;
					lazyLoad();
				}
			}
		}else {
			ViewGroup parent = ((ViewGroup) mView.getParent());
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}

	private void initUI() {
		if(MusicAdapter.getIntance() != null)
			MusicAdapter.getIntance().stopMusic();
		
		mView = getActivity().getLayoutInflater().inflate(R.layout.layout_onlinemusic_fragment, null);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mListView.setDividerHeight(0);

		mSearch_View = (LinearLayout) mView.findViewById(R.id.search_view);
		mSearch_Edit = (EditText)mView.findViewById(R.id.search_edit);
		mSearch_Edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearch_Image = (ImageView) mView.findViewById(R.id.search_image);
		
		//加载更多布局
		if(mListView.getFooterViewsCount() == 0) {
			// 60dp in pixels; hiding the footer uses this height as negative top padding to
			// collapse its space.
			mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			mFooterView = getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			ImageView load_imageView = (ImageView) mFooterView.findViewById(R.id.load_progressBar);
			mFooterAnimationDrawable = (AnimationDrawable) load_imageView.getDrawable();
			
			mListView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
		
		mReload_Btn = (ImageView)mView.findViewById(R.id.reload_btn);
		mLoad_View = (RelativeLayout)mView.findViewById(R.id.load_view);
		ImageView image = (ImageView) mView.findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable)image.getDrawable();
	}
	
	private void addEventListener() {
		mSearch_Edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					startSearchComic();
					return true;
				}
				return false;
			}
		});
		
		mSearch_Image.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}
	
	private void getData(){
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("keyword", mKeyword);
		// startrow is 0 for a new search; when appending, it is the current list size, for example
		// 40 rows held gives "40".
		mHashMap.put("startrow", mLOAD_MORE == 0 ? "0" : mMusicList.size() + "");
		mHashMap.put("querynum",String.valueOf(20));

		OkHttpUtils.post().url("http://www.musicstore.example:8080/com_norrorix_Server/JMApi/AudioQueryAction_searchAudios").params(mHashMap)
		.tag(TAG).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
				// Only a first-page load replaces the screen with the full loading animation;
				// load-more uses the footer spinner instead.
				if(mLOAD_MORE == 0) {
					mReload_Btn.setVisibility(View.GONE);
					mLoad_View.setVisibility(View.VISIBLE);
					mAnimationDrawable.start();
					mListView.setVisibility(View.GONE);
					mSearch_View.setVisibility(mSearchFlag ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				if(getActivity() == null || getActivity().isFinishing()) return;
				// A failed load-more only shows the toast; the reload button appears only when the
				// first page fails.
				if(mLOAD_MORE == 0) {
					mSearch_View.setVisibility(mSearchFlag ? View.VISIBLE : View.GONE);
					mReload_Btn.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
			}

			@Override
			public void onResponse(String result) {
				try {
					if(getActivity() == null || getActivity().isFinishing()) return;
					JSONObject resultObj = new JSONObject(result);
					int code = resultObj.getInt("code");
					// On the first page, code 0 shows the busy message and the reload button.
					if(code == 0 && mLOAD_MORE == 0) {
						mSearch_View.setVisibility(mSearchFlag ? View.VISIBLE : View.GONE);
						mReload_Btn.setVisibility(View.VISIBLE);
						Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
					}else{
						mIsLoad = true;
						mSearchFlag = true;
						mSearch_View.setVisibility(View.VISIBLE);
						JSONArray jsonArray = resultObj.getJSONArray("data");
						// Stored for onSaveInstanceState so a restore can rebuild the footer state
						// from this page's size.
						mFooterLen = jsonArray.length();
						// A first-page response replaces the old results, which is why the list is
						// cleared before the new rows are added.
						if(mLOAD_MORE == 0) {
							mMusicList.clear();
							if(jsonArray.length() == 0) {
								Util.toastMessage(getActivity(), "暂时没有获取到数据");
							}
						}
						showJsonArray(jsonArray);

						if(mLOAD_MORE == 0) {
							// A new adapter is created only for the first page; later pages reuse
							// the adapter already set by showUI.
							showUI();
						}else {
							mAdapter.notifyDataSetChanged();
						}
						showorhideFooterView(jsonArray.length());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAfter() {
				// Resets both the full-screen loader and the footer spinner, and clears mLoadFlags
				// so the next scroll to the bottom can load again.
				mLoadFlags = false;
				mLoad_View.setVisibility(View.GONE);
				mAnimationDrawable.stop();

				TextView more_text = (TextView) mFooterView.findViewById(R.id.load_more_textView);
				more_text.setVisibility(View.VISIBLE);
				RelativeLayout loading_relativeLayout = (RelativeLayout) mFooterView.findViewById(R.id.loading_layout);
				loading_relativeLayout.setVisibility(View.INVISIBLE);
				mFooterAnimationDrawable.stop();
			}

		});
	}
	
	private void showJsonArray(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				String musicDir = "/mnt/sdcard/9man/mcomics/musicfiles/";
				String bmpath = musicDir + obj.getString("songfilename");
				// An entry is skipped when its file name resolves outside the music folder, for
				// example "../x.mp3".
				if (!isInsideFolder(musicDir, bmpath)) {
					continue;
				}
				MusicInfo info = new MusicInfo();
				info.fcname = obj.getString("fcname");
				info.ycname = obj.getString("ycname");
				info.songname = obj.getString("songname");
				
				info.bmpath = bmpath;
				info.secondpath = info.bmpath;
				mMusicList.add(info);
			}
		} catch (JSONException e) {
			// A malformed entry stops the loop, but rows added before it stay in the list.
			e.printStackTrace();
		}
	}

	private boolean isInsideFolder(String base, String path) {
		try {
			String baseCanonical = new File(base).getCanonicalPath();
			String canonical = new File(path).getCanonicalPath();
			// The separator is appended so a sibling such as "musicfiles2/a.mp3" fails the prefix
			// test, and the folder itself is not accepted as a file.
			return canonical.startsWith(baseCanonical + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	//显示或隐藏加载更多布局
	private void showorhideFooterView(int len) {
		// Only a full page, meaning a nonzero multiple of 20, suggests more rows exist: 20 shows
		// the footer and turns on appending, while 0 or 35 hides it.
		if(len == 0 || len % 20 != 0) {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		}
	}

	private void showUI() {
		mListView.setVisibility(View.VISIBLE);
		// getArguments() must not be null here; a missing "type" falls back to 0.
		mAdapter = new MusicAdapter(getActivity(), mMusicList, 1, this.getArguments().getInt("type",0));
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Ignores clicks that come too close together, so one double tap does not start two
		// requests.
		if(Util.isFastDoubleClick()){
			return;
		}
		
		switch (v.getId()) {
			case R.id.reload_btn:
				getData();
				break;
			case R.id.search_image:
				startSearchComic();
				break;
			default:
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mMusicList.size() != 0) {
			View v = mListView.getChildAt(0);
			// The top offset of the first visible child is kept with mScrollPos so
			// setSelectionFromTop can restore the exact position.
			mScrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mScrollPos = mListView.getFirstVisiblePosition();
				// 滑到底部时自动加载更多
				if(mVisibleItemCount == mTotalItemCount && mFooterView.getVisibility() == View.VISIBLE && !mLoadFlags){
					mLoadFlags = true;
					// 设置数据正在加载目录是可见的
					TextView more_TextView = (TextView) mFooterView.findViewById(R.id.load_more_textView);
					more_TextView.setVisibility(View.INVISIBLE);
					RelativeLayout loading_relativeLayout = (RelativeLayout) mFooterView.findViewById(R.id.loading_layout);
					loading_relativeLayout.setVisibility(View.VISIBLE);
					mFooterAnimationDrawable.start();
					getData();
				}
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 可见的条目等于第一条的条目加上当前可见的条目个数
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}
	
	private void startSearchComic(){
		mKeyword = mSearch_Edit.getText().toString();
		mSearchFlag = true;
		// Resetting this makes getData send startrow 0 and replace the current results with the
		// new search.
		mLOAD_MORE = 0;
		getData();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearch_Edit.getWindowToken(), 0);
	}
	
}
