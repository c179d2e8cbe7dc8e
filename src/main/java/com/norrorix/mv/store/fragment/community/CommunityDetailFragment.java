/*
 * Shows a paged list of community detail entries fetched from the server 20 at a time. Loading
 * starts only once the fragment is prepared and visible. Scrolling to a visible footer requests
 * the next page. onCreateView builds the view through initUI, then either calls lazyLoad or
 * restores saved state. getData sends the request, and its callback either rebuilds the adapter or
 * appends to it, then calls showorhideFooterView. LOAD_MORE decides whether getData loads the
 * first page or appends. loadFlags stops a second footer request from starting while one is
 * running.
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
import com.norrorix.mv.store.adapter.community.CommunityDetailAdapter;
import com.norrorix.mv.store.bean.community.CommunityDetailInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.community.CommunityJSONHelper;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityDetailFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Built once when the class loads, so every instance shares it; requests are tagged with it
	 * and cancelled by it in onDestroy.
	 */
	public static final String TAG = CommunityDetailFragment.class
			.getSimpleName() + System.currentTimeMillis();

	private View view;
	private ListView listView;
	private CommunityDetailAdapter adapter;

	private RelativeLayout load_view;
	private AnimationDrawable animationDrawable;

	private ImageView reload_btn;

	/**
	 * Holds every loaded row; the adapter wraps this same instance, and its size is the start_row
	 * of the next page.
	 */
	private ArrayList<CommunityDetailInfo> list = new ArrayList<CommunityDetailInfo>();

	private View footerView;
	/**
	 * Index just past the last visible row, set in onScroll and compared with totalItemCounts to
	 * detect the end of the list.
	 */
	private int visibleItemCounts;
	private int totalItemCounts;
	private AnimationDrawable footerAnimationDrawable;
	/**
	 * 0 means first-page mode with the full-screen loader and a cleared list; showorhideFooterView
	 * sets it to 1 after a full page, and nothing here sets it back to 0.
	 */
	private int LOAD_MORE;
	/**
	 * True while a footer-triggered request is running; onAfter clears it.
	 */
	private boolean loadFlags;
	private int footerViewHeight;

	private int scrollPos;
	private int scrollTop;

	private int type;
	private int themeid;

	/**
	 * mIsLoad becomes true after a successful response and decides whether saved state is
	 * restored; footerLen is the size of the last page, replayed to rebuild the footer.
	 */
	private boolean isPrepared;
	private boolean mIsLoad;
	private int footerLen;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the rows and paging state so a recreated fragment can show them without fetching
		// again.
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		outState.putSerializable("list", list);
		outState.putBoolean("isPrepared", isPrepared);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putInt("footerLen", footerLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused; on reuse it is detached from its old parent so it
		// can be attached again.
		if (view == null) {
			initUI();
			if (savedInstanceState == null) {
				isPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// State is restored only if a response had succeeded; otherwise the first page is
				// fetched again.
				if (mIsLoad) {
					isPrepared = savedInstanceState.getBoolean("isPrepared");
					list = (ArrayList<CommunityDetailInfo>) savedInstanceState
							.getSerializable("list");
					scrollPos = savedInstanceState.getInt("scrollPos");
					scrollTop = savedInstanceState.getInt("scrollTop");
					footerLen = savedInstanceState.getInt("footerLen");
					LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");

					showUI();
					// Runs after showUI has set the adapter, so the saved position points into the
					// restored rows.
					listView.setSelectionFromTop(scrollPos, scrollTop);
					// Rebuilds the footer from the last page size, for example 20 shows it and
					// sets LOAD_MORE again.
					showorhideFooterView(footerLen);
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
		// Missing arguments default to 0; type 0 selects the first aid value in getData.
		type = bundle != null ? bundle.getInt("type", 0) : 0;
		themeid = bundle != null ? bundle.getInt("themeid", 0) : 0;
		LayoutInflater inflater1 = getActivity().getLayoutInflater();
		view = inflater1.inflate(R.layout.activity_communitydetail_fragment,
				null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		// These loader views are looked up in the hosting activity's layout, not in this
		// fragment's view.
		load_view = (RelativeLayout) getActivity().findViewById(
				R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) getActivity()
				.findViewById(R.id.loadImage)).getDrawable();
		reload_btn = (ImageView) getActivity().findViewById(R.id.reload_btn);
		// Adds the footer only once; 60dp becomes pixels, for example 120px at density 2, and is
		// later used as negative top padding to collapse it.
		if (listView.getFooterViewsCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = inflater1
					.inflate(R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();
			listView.addFooterView(footerView);
			showorhideFooterView(0);
		}
		addEventListener();
	}

	private void addEventListener() {
		reload_btn.setOnClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	protected void lazyLoad() {
		// The empty-list check stops a refetch when the fragment becomes visible again after data
		// has arrived.
		if (isPrepared && isVisible && getActivity() != null
				&& !getActivity().isFinishing() && list.size() == 0) {
			getData();
		}
	}

	private void getData() {
		// Only the first page shows the full-screen loader; later pages use the footer animation
		// instead.
		if (LOAD_MORE == 0) {
			reload_btn.setVisibility(View.GONE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", type == 0 ? "600711" : "600713");
		// The first page starts at row 0; later pages start at the current size, for example "40"
		// after two full pages, with a page size of 20.
		map.put("start_row", LOAD_MORE == 0 ? "0" : list.size() + "");
		map.put("show_num", String.valueOf(20));
		map.put("query_id", themeid + "");
		OkHttpUtils.get().url("http://www.server.example:8080/comicv2/v20/appclient/data_infos.json").tag(TAG)
				.params(map).build().execute(new StringCallback() {
					@Override
					public void onAfter() {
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
					public void onResponse(String response) {
						try {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								JSONObject resobj = new JSONObject(response);
								int serverState = resobj.getInt("code");
								// A code of 0 is treated as server busy; the reload button appears
								// only when the first page failed.
								if (serverState == 0) {
									if (LOAD_MORE == 0) {
										reload_btn.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(getActivity(),
											R.string.jm_server_busy_str);
								} else {
									mIsLoad = true;
									JSONArray jsonArray = resobj
											.getJSONArray("datas");
									// Kept so onSaveInstanceState can store the size of the last
									// page.
									footerLen = jsonArray.length();
									// A first-page load replaces any existing rows instead of
									// appending to them.
									if (LOAD_MORE == 0) {
										list.clear();
									}
									CommunityJSONHelper
											.getIntance()
											.showCommunityDetailJsonArray(list,
													jsonArray);
									// The first page creates the adapter; later pages only notify
									// it, because LOAD_MORE becomes 1 only after showUI has run.
									if (LOAD_MORE == 0) {
										showUI();
									} else {
										adapter.notifyDataSetChanged();
									}
									// A page of exactly 20 keeps paging open, and a shorter page
									// ends it.
									showorhideFooterView(jsonArray.length());
								}
							}
						} catch (Exception e) {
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
		adapter = new CommunityDetailAdapter(list, getActivity());
		listView.setAdapter(adapter);
	}

	private void showorhideFooterView(int len) {
		// len is the size of one page, not the total: 20 or 40 shows the footer and switches to
		// append mode, while 0 or 7 hides it.
		if (len == 0 || len % 20 != 0) {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			// Retries in whichever mode LOAD_MORE is in.
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first row 15 with 6 visible gives 21, which equals a total of 21 (footer
		// included) when the end is reached.
		visibleItemCounts = visibleItemCount + firstVisibleItem;
		totalItemCounts = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Records the pixel offset of the first child on every state change, for use when state is
		// restored.
		if (list.size() != 0) {
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			scrollPos = listView.getFirstVisiblePosition();
			// A next page loads only when the scroll stops at the end, the footer is showing and
			// no footer load is running.
			if (visibleItemCounts == totalItemCounts
					&& footerView.getVisibility() == View.VISIBLE
					&& !loadFlags) {
				loadFlags = true;
				((TextView) footerView.findViewById(R.id.load_more_textView))
						.setVisibility(View.INVISIBLE);
				((RelativeLayout) footerView.findViewById(R.id.loading_layout))
						.setVisibility(View.VISIBLE);
				footerAnimationDrawable.start();
				getData();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
}
