/*
 * Shows a grid of comic items fetched over HTTP for the type and URL given in the fragment
 * arguments, and adds pages of 20 when the user scrolls to a visible footer. The first load
 * happens lazily, once the view is prepared and visible; one fixed URL skips the visibility check.
 * mLOAD_MORE switches getData, onResponse and the loaders between first-page mode and append mode.
 * Requests need a logged-in uid; without one a login dialog opens and loginSuccess restarts the
 * load. The list, the flags, the footer length, the paging mode and the grid scroll position are
 * saved and restored across recreation.
 */
package com.norrorix.mv.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.SceneAdapter;
import com.norrorix.mv.store.bean.ComicInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.user.LoginDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneComicInfoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.user.AuthLoginThread;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.gridview.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneFragment extends BaseFragment implements AuthLoginThread.LoginCustomFilter,View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null before the first view is
	 * built and after destruction.
	 */
	public static SceneFragment intance;
	private View mView;
	private FooterGridView mGridView;
	private View mFooterView;
	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	public ArrayList<ComicInfo> mComicList = new ArrayList<ComicInfo>();
	private SceneAdapter mAdapter;
	private int mLoginUid;
	/**
	 * mVisibleItemCount holds firstVisibleItem + visibleItemCount, the position just past the last
	 * visible item; matching mTotalItemCount means the grid is at its bottom.
	 */
	private int mVisibleItemCount,mTotalItemCount;
	private int mType;
	private int mFooterLen,mFooterViewHeight;
	/**
	 * 0 means the first page is not loaded yet: getData shows the full-screen loader and requests
	 * startrow 0, and onResponse builds a new adapter. showorhideFooterView sets it to 1 after a
	 * full page; from then on requests start at the list size and only notify the adapter.
	 */
	private int mLOAD_MORE;
	/**
	 * mIsLoad becomes true after a successful parse and decides whether saved state is restored.
	 * mLoadFlags blocks repeated load-more triggers until onAfter clears it. mIsPrepared lets
	 * lazyLoad proceed.
	 */
	private boolean mIsLoad, mLoadFlags, mIsPrepared;
	private String mURL = "";
	
	public static SceneFragment getIntance(){
		return intance;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		intance = null;
	}

	// 获取数据
	private void getIntentData() {
		// Assumes arguments were set; a null bundle fails at the getInt call below.
		Bundle bundle = getArguments();
		mLoginUid = Util.getLoginUserId(getActivity());
		mType = bundle.getInt("type", 0);
		mURL = bundle.getString("url");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list is read back only when the saved mIsLoad is true.
		outState.putSerializable("mComicList", mComicList);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
		// 保存上次浏览的位置
		if (mGridView != null) {
			outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is kept across view recreation; when reused it is detached from its old parent
		// first, because a view cannot be added to a second parent.
		if (mView == null) {
			getIntentData();
			initUI();
			if (savedInstanceState == null) {// 第一次创建并初始化的过程
				mIsPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				if (mIsLoad) {
					mComicList = (ArrayList<ComicInfo>) savedInstanceState.getSerializable("mComicList");
					mIsPrepared =  savedInstanceState.getBoolean("mIsPrepared");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					// showUI sets the adapter on the restored list before the footer and scroll
					// position are restored, so the grid has items to position against.
					showUI();
					showorhideFooterView(mFooterLen);
					Parcelable mParcelable = savedInstanceState
							.getParcelable("mKeepPos");
					if (mParcelable != null) {
						mGridView.onRestoreInstanceState(mParcelable);
					}
				} else {
					mIsPrepared = true;
					lazyLoad();
				}
			}
		} else {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}
		return mView;
	}
	
	// 初始化相关控件
	private void initUI() {
		intance = this;
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scene_show, null);
		(((LinearLayout) mView.findViewById(R.id.bottom_view))).setVisibility(View.GONE);
		(((RelativeLayout) mView.findViewById(R.id.title_head))).setVisibility(View.GONE);
		mGridView = (FooterGridView) mView.findViewById(R.id.gridView);
		// Adds the footer only once, even if the grid already has one.
		if (mGridView.getFooterViewCount() == 0) {
			// Converts 60dp to pixels; showorhideFooterView uses this as a negative top padding to
			// collapse the hidden footer.
			mFooterViewHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics());//60为底部布局文件的高度值
			mFooterView = getActivity().getLayoutInflater().inflate(
					R.layout.layout_load_more, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView
					.findViewById(R.id.load_img)).getDrawable();
			mGridView.addFooterView(mFooterView); // 设置列表底部视图
			showorhideFooterView(0);
		}
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mReload_Btn = (ImageView) mView.findViewById(R.id.reload_img);

		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView
				.findViewById(R.id.load_img)).getDrawable();
		addEventListener();
	}
	
	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true,this));
	}
	
	@Override
	protected void lazyLoad() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// For this one endpoint, data loads whenever the activity is alive. Every other URL
			// also needs mIsPrepared and mIsVisible.
			if (mURL
					.equals("http://server.example:8080/store_Server/JMApi/TemplateAction_multiMediaTemplatesByTime")) {
				if(mComicList.size() == 0){
					getData();
				}else{
					// Items are already loaded, so only the adapter is refreshed and no request is
					// sent.
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (mIsPrepared && mIsVisible) {// 满足准备和可见的情况下才加载数据
					if(mComicList.size() == 0){
						getData();
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	private void getData(){
		// Only the first-page request uses the full-screen loader; load-more uses the footer
		// spinner that onScrollStateChanged starts.
		if (mLOAD_MORE == 0) {
			mLoad_View.setVisibility(View.VISIBLE);
			mReload_Btn.setVisibility(View.GONE);
			mAnimationDrawable.start();
		}
		// With no logged-in user no request is sent; the login dialog opens, and loginSuccess
		// supplies the uid.
		if (mLoginUid != 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginuid", String.valueOf(mLoginUid));
			// With two pages of 20 already loaded, the list size is 40, so the next request asks
			// for startrow 40.
			map.put("startrow", mLOAD_MORE == 0 ? "0"
					: String.valueOf(mComicList.size()));
			map.put("querynum", String.valueOf(20));
			map.put("templatedictid", String.valueOf(mType));
			OkHttpUtils.get().url(mURL).params(map).build().execute(new StringCallback() {
				

				@Override
				public void onAfter() {
					// onAfter runs after both success and error; clearing the flag lets the next
					// scroll to the bottom request again.
					mLoadFlags = false;
					mLoad_View.setVisibility(View.GONE);
					mAnimationDrawable.stop();
					(((TextView)mFooterView.findViewById(R.id.loadmore_text))).setVisibility(View.VISIBLE);
					(((RelativeLayout)mFooterView.findViewById(R.id.loading_view))).setVisibility(View.INVISIBLE);
					mFooterAnimationDrawable.stop();
				}

				@Override
				public void onError(Call call, Exception e) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (mLOAD_MORE == 0) {
							mReload_Btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(getActivity(),R.string.jm_net_is_not_connect_str);
					}
				}

				@Override
				public void onResponse(String result) {
					try {
						if (getActivity() != null && !getActivity().isFinishing()) {
							JSONObject jsonObject = new JSONObject(result);
							// A code of 0 counts as a busy server; any other value counts as
							// success and is parsed.
							if (jsonObject.getInt("code") == 0) {
								if (mLOAD_MORE == 0) {
									mReload_Btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(getActivity(),R.string.jm_server_busy_str);
							} else {
								mIsLoad = true;
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// mFooterLen is the count returned by JsonDataUtil; it is saved
								// and later passed to showorhideFooterView on restore.
								mFooterLen = JsonDataUtil.getIntance().jsonComicInfo(jsonArray, getActivity(), mComicList);
								if(mLOAD_MORE == 0){
									showUI();
								}else{
									mAdapter.notifyDataSetChanged();
								}
								// A page of 20 keeps the footer and sets append mode. A page of
								// 13, or 0, hides the footer, so scrolling no longer triggers
								// loads.
								showorhideFooterView(jsonArray.length());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure only surfaces to the user on the first page; in append
						// mode it is just logged.
						if (mLOAD_MORE == 0 && getActivity() != null && !getActivity().isFinishing()) {
							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(getActivity(),R.string.jm_server_busy_str);
						}
					}
				}
			});
		} else {
			// This fragment is passed as the login callback, so loginSuccess continues the load.
			new LoginDialog(getActivity(), this);// 登录后由loginSuccess继续加载
		}
	}
	
	private void showUI() {
		mGridView.setVisibility(View.VISIBLE);
		// The hosting activity must implement OneComicInfoFilter, or this cast throws
		// ClassCastException.
		mAdapter = new SceneAdapter(getActivity(), (OneComicInfoFilter) getActivity(), mComicList);
		mGridView.setAdapter(mAdapter);
	}

	// 如果数据填充满一页是要把FooterView显示出来,不然不做处理
	private void showorhideFooterView(int len) {
		// 20 or 40 show the footer; 0, 13 or 25 hide it.
		if (len != 0 && len % 20 == 0) {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		} else {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_img:	//重新加载数据
			getData();
			break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 10 and visibleItemCount 8, this stores 18; the grid is at its
		// bottom when totalItemCount is also 18.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//如果停止滑动并且滑动到底部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mVisibleItemCount == mTotalItemCount 
				&& mFooterView.getVisibility() == View.VISIBLE && !mLoadFlags) {
			mLoadFlags = true;	//防止在短时间内加载多少次数据
			(((TextView)mFooterView.findViewById(R.id.loadmore_text))).setVisibility(View.INVISIBLE);
			(((RelativeLayout)mFooterView.findViewById(R.id.loading_view))).setVisibility(View.VISIBLE);
			mFooterAnimationDrawable.start();
			getData();
		}
	}

	@Override
	public void loginSuccess(UserInfo info) {
		// The uid is read again from Util rather than taken from info.
		mLoginUid = Util.getLoginUserId(getActivity());
		// Still no uid: the loader is dropped and the reload button is shown, so the user can
		// retry.
		if(mLoginUid == 0){
			Util.toastMessage(getActivity(),R.string.jm_net_is_not_connect_str);
			mReload_Btn.setVisibility(View.VISIBLE);
			mLoad_View.setVisibility(View.GONE);
			mAnimationDrawable.stop();
		}else{
			getData();
		}
	}
}
