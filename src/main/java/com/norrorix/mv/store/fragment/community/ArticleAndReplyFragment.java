/*
 * Lists either articles or replies for the logged-in user, fetched by GET in pages of 20 and
 * chosen by the "type" argument. The first page loads lazily once the view exists and the fragment
 * is visible. Saved state restores the list, scroll position and footer without fetching again.
 * Responses are parsed into the list by CommunityJSONHelper. A full page of 20 reveals the "load
 * more" footer, and reaching the list bottom triggers the next page through getMoreData.
 * deleteSuccess removes the deleted entry, lowers the matching counter on the
 * CommunityMainActivity instance, and fetches more rows when fewer than one page remain. Pending
 * requests carrying TAG are cancelled in onDestroy.
 */
package com.norrorix.mv.store.fragment.community;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.community.CommunityMainActivity;
import com.norrorix.mv.store.adapter.community.ArtcileAndReplyAdapter;
import com.norrorix.mv.store.bean.community.CommunityDetailInfo;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.community.CommunityJSONHelper;
import com.norrorix.mv.store.utils.customfilter.DeleteArtcileCustomFilter;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleAndReplyFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, DeleteArtcileCustomFilter {
	public static final String TAG = ArticleAndReplyFragment.class
			.getSimpleName() + System.currentTimeMillis();
	private ListView listView;
	private ArrayList<CommunityDetailInfo> list = new ArrayList<CommunityDetailInfo>();
	private ArtcileAndReplyAdapter adapter;
	private View view;
	private int type;
	/**
	 * Read from DiyData under "loginUid", defaulting to 0, and sent with each request as
	 * login_uid.
	 */
	private int loginuid;
	private int scrollPos;
	private int scrollTop;
	// 数据是否已加载
	private boolean mIsLoad;
	// 分页
	private int LOAD_MORE;
	private View footerView;
	private int totalItemCount;
	private int visibleItemCount;
	/**
	 * Set by getMoreData and cleared in onAfter, so only one page request runs at a time.
	 */
	private boolean loadFlags;
	private int footerLen;
	private int footerViewHeight;
	// 加载数据时动画
	private AnimationDrawable animationDrawable;
	// 分页加载动画
	private AnimationDrawable footerAnimationDrawable;
	// 重新加载按钮
	private ImageView reload_btn;
	// 加载进度条布局
	private RelativeLayout load_view;
	private boolean isPrepared;

	public ArticleAndReplyFragment() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests still running, so their callbacks are dropped once the fragment is
		// destroyed.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("list", list);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		outState.putBoolean("isPrepared", isPrepared);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putInt("footerLen", footerLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused, keeping its list and adapter across calls.
		if (view == null) {
			initUI();

			if (savedInstanceState == null) {
				isPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");

				// Reuses the saved list only if data had loaded; otherwise it fetches as on a
				// first start.
				if (mIsLoad) {
					isPrepared = savedInstanceState.getBoolean("isPrepared");
					list = (ArrayList<CommunityDetailInfo>) savedInstanceState
							.getSerializable("list");
					scrollPos = savedInstanceState.getInt("scrollPos");
					scrollTop = savedInstanceState.getInt("scrollTop");
					footerLen = savedInstanceState.getInt("footerLen");
					LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");

					showUI();

					// Called after showUI because positioning needs an adapter.
					listView.setSelectionFromTop(scrollPos, scrollTop);
					// Recomputes the footer from the saved page size, and sets LOAD_MORE to 1
					// again when that page was full.
					showorhieFooterView(footerLen);
				} else {
					isPrepared = true;
					lazyLoad();
				}
			}
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	private void initUI() {
		Bundle bundle = getArguments();
		// Missing arguments fall back to type 0, the article list.
		type = bundle != null ? bundle.getInt("type", 0) : 0;
		loginuid = DiyData.getIntance().getIntegerData(getActivity(),
				"loginUid", 0);

		LayoutInflater inflater = getActivity().getLayoutInflater();

		view = inflater
				.inflate(R.layout.activity_articleandreply_fragment, null);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);

		load_view = (RelativeLayout) view.findViewById(R.id.load_view);

		animationDrawable = (AnimationDrawable) ((ImageView) view
				.findViewById(R.id.loadImage)).getDrawable();

		reload_btn = (ImageView) view.findViewById(R.id.reload_btn);

		// 添加底部加载更多选项
		if (listView.getFooterViewsCount() == 0) {
			// 60dp converted to pixels, used to collapse the hidden footer with negative padding.
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = inflater
					.inflate(R.layout.jm_listview_load_more_item, null);

			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();

			listView.addFooterView(footerView);

			// Starts with the footer hidden until a full page arrives.
			showorhieFooterView(0);
		}

		addEventListener();
	}

	private void addEventListener() {
		reload_btn.setOnClickListener(this);

		listView.setOnScrollListener(this);
	}

	@Override
	protected void lazyLoad() {
		// Unlike the view and visibility checks, this also stops if the activity is gone or
		// finishing.
		if (!isPrepared || !isVisible || getActivity() == null
				|| getActivity().isFinishing())
			return;

		if (list.size() == 0) {
			getData();
		}
	}

	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// type 0 sends the first aid value; any other type sends the second.
		params.put("aid", type == 0 ? "600721" : "600722");
		// The first page starts at 0. Later pages start at the current size; for example, 20 rows
		// held gives start_row 20.
		params.put("start_row",
				LOAD_MORE == 0 ? "0" : String.valueOf(list.size()));
		params.put("login_uid", String.valueOf(loginuid));
		params.put("show_num", String.valueOf(20));

		OkHttpUtils.get()
				.url("http://api.example:8080/jmcomicv2/v20/appclient/data_infos.json")
				.tag(TAG).params(params).build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {

						// The full-area loading animation is used only for the first page.
						if (LOAD_MORE == 0) {
							reload_btn.setVisibility(View.GONE);
							load_view.setVisibility(View.VISIBLE);
							animationDrawable.start();
						}

					}

					@Override
					public void onAfter() {

						// Runs after each request and resets both loading indicators and the load
						// guard.
						loadFlags = false;
						load_view.setVisibility(View.GONE);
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
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							if (LOAD_MORE == 0) {
								reload_btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(getActivity(),
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {

						try {

							// Responses that arrive after the activity has gone are ignored.
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								JSONObject resobj = new JSONObject(result);
								int code = resobj.getInt("code");
								// A code of 0 means failure, and the early return leaves the list
								// untouched.
								if (code == 0) {// 判断是否成功

									if (LOAD_MORE == 0) {
										reload_btn.setVisibility(View.VISIBLE);
									}

									Util.toastMessage(getActivity(),
											R.string.jm_server_busy_str);

									return;
								}

								mIsLoad = true;

								JSONArray jsonArray = resobj
										.getJSONArray("datas");

								footerLen = jsonArray.length();

								if (LOAD_MORE == 0) {
									// A first-page response replaces the old rows.
									list.clear();
								}

								// type 0 parses the rows as articles and other types as replies,
								// adding them to list.
								if (type == 0) {
									CommunityJSONHelper.getIntance()
											.showArticleJsonArray(list,
													jsonArray);
								} else {
									CommunityJSONHelper.getIntance()
											.showReplayJsonArray(list,
													jsonArray);
								}

								if (LOAD_MORE == 0) {
									showUI();
								} else {
									// An adapter exists only after a first page, so later pages
									// just notify it.
									adapter.notifyDataSetChanged();
								}

								showorhieFooterView(jsonArray.length());

							}

						} catch (Exception e) {
							// The catch covers parse errors and a missing "datas" array, and shows
							// the same server-busy message.
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								if (LOAD_MORE == 0) {
									reload_btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(getActivity(),
										R.string.jm_server_busy_str);
							}
						}

					}
				});

	}

	private void showUI() {
		adapter = new ArtcileAndReplyAdapter(getActivity(), this, list, type);
		listView.setAdapter(adapter);
	}

	void showorhieFooterView(int len) {
		// A page of exactly 20 rows shows the footer and switches to append mode. For example, a
		// page of 7 hides it and stops further paging.
		if (len != 0 && len % 20 == 0) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		} else {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			// If the first page failed, LOAD_MORE is still 0, so retrying requests it again from
			// row 0.
			getData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores one past the last visible index, so it equals totalItemCount when the bottom row
		// is on screen.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (list.size() != 0) {
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrollPos = listView.getFirstVisiblePosition();

			// The guard against repeated requests sits in getMoreData.
			if ((visibleItemCount == totalItemCount)
					&& footerView.getVisibility() == View.VISIBLE) {

				getMoreData();

			}

			break;

		default:
			break;
		}

	}

	private void getMoreData() {
		// Ignores the call while a page request is in flight.
		if (!loadFlags) {
			loadFlags = true;
			((TextView) footerView.findViewById(R.id.load_more_textView))
					.setVisibility(View.INVISIBLE);
			((RelativeLayout) footerView.findViewById(R.id.loading_layout))
					.setVisibility(View.VISIBLE);

			footerAnimationDrawable.start();
			getData();
		}
	}

	@Override
	public void deleteSuccess(int type, int position) {

		// The counters are changed only when the activity instance exists; the list entry is
		// removed either way.
		if (CommunityMainActivity.getIntance() != null) {
			if (type == 1) {
				CommunityMainActivity.getIntance().mArticleNum = CommunityMainActivity
						.getIntance().mArticleNum - 1;

				CommunityMainActivity.getIntance().mPublishCount_Text
						.setText(String
								.valueOf(CommunityMainActivity.getIntance().mArticleNum));

				// Keeps the stored article count from going below zero.
				if (CommunityMainActivity.getIntance().mArticleNum < 0) {
					CommunityMainActivity.getIntance().mArticleNum = 0;
				}

			} else {
				CommunityMainActivity.getIntance().mPartakeNum = CommunityMainActivity
						.getIntance().mPartakeNum - 1;

				if (CommunityMainActivity.getIntance().mPartakeNum < 0) {
					CommunityMainActivity.getIntance().mPartakeNum = 0;
				}

				CommunityMainActivity.getIntance().mJoinCount_Text
						.setText(String
								.valueOf(CommunityMainActivity.getIntance().mPartakeNum));
			}
		}

		// position must be a valid index into list; removal by int index shifts later entries up.
		list.remove(position);

		adapter.notifyDataSetChanged();

		// If paging is still active and fewer than 20 rows remain, the next page is fetched from
		// the new list size. For example, 20 rows minus one deletion gives 19, so start_row is 19.
		if (footerView.getVisibility() == View.VISIBLE
				&& list.size() < 20) {
			getMoreData();
		}
	}

}
