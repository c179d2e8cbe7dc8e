/*
 * Shows a grid of templates fetched over HTTP, 20 per page, and appends further pages as the user
 * scrolls to the end. onCreateView builds the view once through initUI. It then either starts
 * lazyLoad or restores the list and paging state from the saved bundle. getData requests the next
 * page, or, while no login uid is stored, starts RegisterAndLoginThread, whose loginSuccessful
 * callback calls getData again. Each response fills mComicList, which the adapter shares.
 * showorhideFooterView decides from the page size whether the footer, and so another page, is
 * offered. The static intance points at this fragment from initUI until onDestroy.
 */
package com.norrorix.mv.store.fragment.media;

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
import com.norrorix.mv.store.adapter.diy.media.SceneAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.RegisterAndLoginThread;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneFragment extends BaseFragment implements LoginCustomFilter, View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Zero means no stored login; getData then starts registration instead of querying.
	 */
	private int mLoginUid;
	private View mView;
	public ArrayList<Comic> mComicList = new ArrayList<Comic>();
	private SceneAdapter mAdapter;
	private FooterGridView mGridView;
	private RelativeLayout mLoad_View;
	private ImageView mReload_Btn;
	private int mType, mViewIndex;
	private String mURL = "";

	/**
	 * Returns the fragment that last ran initUI, or null once onDestroy has run.
	 */
	public static SceneFragment getIntance() {
		return intance;
	}

	public static SceneFragment intance;

	@Override
	public void onDestroy() {
		super.onDestroy();
		intance = null;
	}

	/**
	 * getArguments must be non-null and must carry "url", since lazyLoad and getData call equals
	 * on mURL.
	 */
	private void getIntentData() {
		Bundle bundle = getArguments();
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginUid", 0);
		mType = bundle.getInt("type", 0);
		mURL = bundle.getString("url");
		mViewIndex = bundle.getInt("viewindex", 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the list together with the paging flags lets a recreated fragment redraw an
		// already loaded page without another request.
		outState.putSerializable("mComicList", mComicList);
		outState.putBoolean("mIsPrepared", mIsPrepared);
		outState.putInt("mLOAD_MORE", mLOAD_MORE);
		outState.putInt("mFooterLen", mFooterLen);
		outState.putBoolean("mIsLoad", mIsLoad);
		if (mGridView != null) {
			outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once; on later calls it is detached from its old parent,
		// because a view can belong to only one parent.
		if (mView == null) {
			getIntentData();
			initUI();
			if (savedInstanceState == null) {
				mIsPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// mIsLoad becomes true only after a successful response, so a fragment saved
				// before any data arrived loads again from scratch.
				if (mIsLoad) {
					mComicList = (ArrayList<Comic>) savedInstanceState.getSerializable("mComicList");
					mIsPrepared = savedInstanceState.getBoolean("mIsPrepared");
					mFooterLen = savedInstanceState.getInt("mFooterLen");
					mLOAD_MORE = savedInstanceState.getInt("mLOAD_MORE");
					showUI();
					showorhideFooterView(mFooterLen);
					Parcelable mParcelable = savedInstanceState.getParcelable("mKeepPos");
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

	private boolean mIsLoad;

	private void initUI() {
		intance = this;
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scene_show, null);
		((LinearLayout) mView.findViewById(R.id.bottom_view)).setVisibility(View.GONE);
		((RelativeLayout) mView.findViewById(R.id.title_head)).setVisibility(View.GONE);
		mGridView = (FooterGridView) mView.findViewById(R.id.gridView);
		// Adds the footer only once and starts it collapsed.
		if (mGridView.getFooterViewCount() == 0) {
			// Converts 60dp to pixels, for example 120 px at density 2.0; the negative of this
			// value is the top padding that collapses the footer.
			mFooterViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
					getResources().getDisplayMetrics());
			mFooterView = getActivity().getLayoutInflater().inflate(R.layout.jm_listview_load_more_item, null);
			mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooterView.findViewById(R.id.load_progressBar)).getDrawable();
			mGridView.addFooterView(mFooterView);
			showorhideFooterView(0);
		}
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.loadImage)).getDrawable();
		addEventListener();
	}

	private void addEventListener() {
		mReload_Btn.setOnClickListener(this);
		// PauseOnScrollListener pauses image loading while scrolling or flinging and passes scroll
		// events on to this fragment.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
	}

	@Override
	protected void lazyLoad() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// The fixed endpoint compared here loads as soon as possible; every other URL waits
			// until mIsPrepared and isVisible are both true.
			if (mURL.equals("http://www.store.example:8080/server/Api/TemplateAction_multiMediaTemplatesByTime")) {
				if (mComicList.size() == 0) {
					getData();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (mIsPrepared && isVisible) {
					if (mComicList.size() == 0) {
						getData();
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * 0 loads the first page, 1 appends the next page
	 */
	private int mLOAD_MORE;
	private boolean mIsPrepared;

	private void getData() {
		// The full-screen spinner is shown only for the first page; later pages show the footer
		// spinner started in onScrollStateChanged.
		if (mLOAD_MORE == 0) {
			mLoad_View.setVisibility(View.VISIBLE);
			mReload_Btn.setVisibility(View.GONE);
			mAnimationDrawable.start();
		}
		if (mLoginUid == 0) {
			new RegisterAndLoginThread(getActivity(), this).start();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginuid", String.valueOf(mLoginUid));
			// When appending, the current list size is the start row; for example, with 40 items
			// loaded the request asks for rows from 40, 20 rows at a time.
			map.put("startrow", mLOAD_MORE == 0 ? "0" : String.valueOf(mComicList.size()));
			map.put("querynum", String.valueOf(20));
			// The type parameter is sent for every URL except the fixed endpoint.
			if (!mURL.equals("http://www.store.example:8080/server/Api/TemplateAction_multiMediaTemplatesByTime")) {
				map.put("type", String.valueOf(mType));
			}
			OkHttpUtils.get().url(mURL).params(map).build().execute(new StringCallback() {

				@Override
				public void onAfter() {
					// Clearing mLoadFlags lets a later scroll to the bottom request again; both
					// spinners are stopped and the footer text is restored.
					mLoadFlags = false;
					mLoad_View.setVisibility(View.GONE);
					mAnimationDrawable.stop();
					((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.VISIBLE);
					((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.INVISIBLE);
					mFooterAnimationDrawable.stop();
				}

				@Override
				public void onError(Call call, Exception e) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						// The reload button appears only when the first page fails; a failed
						// append leaves the items already shown.
						if (mLOAD_MORE == 0) {
							mReload_Btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
					}
				}

				@Override
				public void onResponse(String response) {
					try {
						if (getActivity() != null && !getActivity().isFinishing()) {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getInt("code") == 0) {// 获取失败
								if (mLOAD_MORE == 0) {
									mReload_Btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
							} else {
								mIsLoad = true;
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// Kept so onSaveInstanceState can restore the footer state.
								mFooterLen = jsonArray.length();
								// DiyHelper.showSerialInfo receives the array together with
								// mComicList; the adapter is then built or refreshed over that
								// same list.
								DiyHelper.getIntance().showSerialInfo(jsonArray, getActivity(), mComicList);
								if (mLOAD_MORE == 0) {
									// The first page creates the adapter; later pages only notify
									// it.
									showUI();
								} else {
									mAdapter.notifyDataSetChanged();
								}
								showorhideFooterView(jsonArray.length());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON is handled like a server failure.
						if (getActivity() != null && !getActivity().isFinishing()) {
							if (mLOAD_MORE == 0) {
								mReload_Btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
						}
					}
				}
			});
		}
	}

	private void showUI() {
		mGridView.setVisibility(View.VISIBLE);
		// The adapter is given mComicList itself, so notifyDataSetChanged later shows items added
		// to that list.
		mAdapter = new SceneAdapter(getActivity(), mComicList, mURL, mViewIndex);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * mVisibleItemCount holds the position just past the last visible item.
	 */
	private int mVisibleItemCount, mTotalItemCount;
	private View mFooterView;
	private int mFooterViewHeight;
	private AnimationDrawable mFooterAnimationDrawable;
	private AnimationDrawable mAnimationDrawable;
	private int mFooterLen;

	private void showorhideFooterView(int len) {
		// Only a non-zero multiple of 20 suggests more rows: 20 shows the footer and switches to
		// append mode, while 13 or 0 hides it. Hiding uses both GONE and a negative top padding.
		if (len != 0 && (len % 20) == 0) {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
			mLOAD_MORE = 1;
		} else {
			mFooterView.setVisibility(View.GONE);
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		}
	}

	@Override
	public void loginSuccessful() {
		// Rereads the uid that the login thread stored; if it is still zero, the failure is shown
		// like a network error and the reload button is offered.
		mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginUid", 0);
		if (mLoginUid == 0) {
			Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
			mReload_Btn.setVisibility(View.VISIBLE);
			mLoad_View.setVisibility(View.GONE);
			mAnimationDrawable.stop();
		} else {
			getData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first item 36 with 4 visible gives 40, which matches a total of 40 when the
		// last row, footer included, is on screen.
		mVisibleItemCount = firstVisibleItem + visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	private boolean mLoadFlags;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only when scrolling has stopped at the end, the footer is
		// offered and no request is in flight; mLoadFlags blocks repeats until onAfter.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mVisibleItemCount == mTotalItemCount && mFooterView.getVisibility() == View.VISIBLE
				&& !mLoadFlags) {
			mLoadFlags = true;
			((TextView) mFooterView.findViewById(R.id.load_more_textView)).setVisibility(View.INVISIBLE);
			((RelativeLayout) mFooterView.findViewById(R.id.loading_layout)).setVisibility(View.VISIBLE);
			mFooterAnimationDrawable.start();
			getData();
		}
	}
}
