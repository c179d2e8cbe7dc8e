/*
 * Shows a paged list of groups from a server: a fixed data list when type is 1, or groups near the
 * device when type is 2, which first needs a location fix. The view is built once and reused. The
 * first page loads lazily once the fragment is prepared and visible and the list is empty, and
 * further pages of 20 are appended when the user scrolls to a visible footer. LOAD_MORE, list,
 * footerLen and loadFlags link request, parsing and footer state, and the list, scroll position,
 * coordinates and paging state are saved for recreation.
 */
package com.norrorix.mv.store.fragment.group;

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

import com.baidu.location.BDLocation;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.group.GroupMainAdapter;
import com.norrorix.mv.store.bean.group.GroupMainInfo;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.location.LocationCustomFilter;
import com.norrorix.mv.store.utils.location.LocationProvider;
import com.norrorix.mv.store.view.BaseFragment;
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

public class GroupMainFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, LocationCustomFilter {

	/**
	 * Static, so it is fixed when the class loads and shared by every instance; onDestroy cancels
	 * all requests sent under it.
	 */
	public static final String TAG = GroupMainFragment.class.getSimpleName()
			+ System.currentTimeMillis();

	private ListView listView;

	private View view;

	private RelativeLayout load_view;
	private AnimationDrawable animationDrawable;
	private ImageView reload_btn;

	private View footerView;
	private AnimationDrawable footerAnimationDrawable;

	private ArrayList<GroupMainInfo> list = new ArrayList<GroupMainInfo>();

	private GroupMainAdapter adapter;

	private int type;

	private int loginuid;

	/**
	 * One past the index of the last visible row; onScrollStateChanged compares it with
	 * totalItemCounts to detect that the list bottom is reached.
	 */
	private int visibleItemCounts;
	private int totalItemCounts;
	private int footerViewHeight;
	private int scrollPos;
	private int scrollTop;
	/**
	 * Size of the last page received, saved so the footer state can be rebuilt after recreation.
	 */
	private int footerLen;
	/**
	 * 0 means first-page mode (replace the list, show the full-screen loader, offer reload on
	 * failure); showorhideFooterView sets it to 1 after a full page, and nothing here sets it back
	 * to 0.
	 */
	private int LOAD_MORE;

	/**
	 * True after a successful response; on recreation it decides whether saved data is reused or
	 * fetched again.
	 */
	private boolean mIsLoad;

	/**
	 * Blocks a second load-more while one is running; onAfter clears it.
	 */
	private boolean loadFlags;

	/**
	 * Set once the view exists; lazyLoad needs it together with isVisible from BaseFragment.
	 */
	private boolean isPrepared;

	/**
	 * Empty strings mean no location yet, which makes type 2 ask for a location fix before
	 * fetching.
	 */
	private String latitude = "", longitude = "";

	@Override
	protected void lazyLoad() {
		if (isPrepared && isVisible) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Only an empty list triggers a fetch, so becoming visible again does not reload.
				if (list.size() == 0) {
					getData();
				}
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
		outState.putInt("scrollPos", this.scrollPos);
		outState.putInt("scrollTop", this.scrollTop);
		outState.putBoolean("isPrepared", this.isPrepared);
		outState.putString("latitude", this.latitude);
		outState.putString("longitude", this.longitude);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putInt("footerLen", this.footerLen);
		outState.putBoolean("mIsLoad", this.mIsLoad);
		// The whole list goes into the bundle, so its elements must be serializable for the state
		// to be written.
		outState.putSerializable("list", this.list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached view is detached from its old parent, since adding a view that
		// still has a parent throws IllegalStateException.
		if (view == null) {
			initUI();
			if (savedInstanceState == null) {
				isPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// Saved data is reused only when a load had succeeded; otherwise the fragment
				// fetches again as on first creation.
				if (mIsLoad) {
					isPrepared = savedInstanceState.getBoolean("isPrepared");
					list = (ArrayList<GroupMainInfo>) savedInstanceState
							.getSerializable("list");
					scrollPos = savedInstanceState.getInt("scrollPos");
					scrollTop = savedInstanceState.getInt("scrollTop");
					latitude = savedInstanceState.getString("latitude");
					longitude = savedInstanceState.getString("longitude");
					footerLen = savedInstanceState.getInt("footerLen");
					LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
					showUI();
					// Runs after showUI has set the adapter, so the saved position and offset
					// refer to loaded rows.
					listView.setSelectionFromTop(scrollPos, scrollTop);
					// With a saved footerLen of 20 this shows the footer again and restores
					// LOAD_MORE to 1.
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
		list.clear();
		getIntentData();
		view = getActivity().getLayoutInflater().inflate(
				R.layout.activity_articleandreply_fragment, null);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);

		load_view = (RelativeLayout) view.findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) view.findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();

		reload_btn = (ImageView) view.findViewById(R.id.reload_btn);

		// The footer is added only once and starts hidden through a length of 0.
		if (this.listView.getFooterViewsCount() == 0) {
			footerView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			ImageView load_progressBar = (ImageView) footerView
					.findViewById(R.id.load_progressBar);
			footerAnimationDrawable = (AnimationDrawable) load_progressBar
					.getDrawable();
			// Converts 60dp to pixels, e.g. 120 at density 2; used as negative top padding to
			// collapse the hidden footer.
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			listView.addFooterView(footerView);
			showorhideFooterView(0);
		}

		addEventListener();
	}

	private void getIntentData() {
		type = getArguments().getInt("type");
		loginuid = Util.getLoginUserId(getActivity());
	}

	private void addEventListener() {
		reload_btn.setOnClickListener(this);
		// Pauses image loading while scrolling and flinging and forwards scroll events to this
		// fragment's onScroll and onScrollStateChanged.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	private void getData() {

		// The full-screen loader is for the first page only.
		boolean isShow = (LOAD_MORE == 0);
		String url;
		HashMap<String, String> map = new HashMap<String, String>();
		if (type == 2) {
			// Type 2 without coordinates also shows the loader, because a location lookup comes
			// before the fetch.
			if (latitude.length() == 0 || longitude.length() == 0) {
				isShow = true;
			}

		}
		if (isShow) {
			reload_btn.setVisibility(View.GONE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		if (type == 2) {
			if (latitude.length() == 0 || longitude.length() == 0) {
				LocationProvider provider = new LocationProvider();
				provider.initLocation(getActivity(), this);
				// Stops here; getLocationInfo calls getData again once coordinates are stored.
				return;
			}
		}
		// Row offset: 0 for the first page, otherwise the current list size, e.g. 40 after two
		// full pages.
		map.put("start_row", LOAD_MORE == 0 ? "0" : (list.size() + ""));
		map.put("show_num", String.valueOf(20));

		if (type == 1) {
			url = "http://www.app.example:8080/jmcomicv2/v20/appclient/data_infos.json";
			map.put("aid", String.valueOf("600601"));
			map.put("login_uid", loginuid + "");
		} else {
			url = "http://www.app.example:8080/jmcomicv2/v20/appclient/goperate.json";
			map.put("domethod", "groupnearby");
			map.put("address", latitude + "," + longitude);
			map.put("range", "10000");
			map.put("loginuid", loginuid + "");
		}

		OkHttpUtils.get().url(url).params(map).tag(TAG).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// The callback can arrive after the activity has gone, so the UI is
						// touched only while it is alive.
						if (getActivity() != null && !getActivity().isFinishing()) {
							if (LOAD_MORE == 0) {
								reload_btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(getActivity(),
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onAfter() {
						// Resets the loaders and the footer back to its text and clears loadFlags,
						// so another page can be requested by scrolling.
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
					public void onResponse(String result) {
						try {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								JSONObject resobj = new JSONObject(result);
								// A code of 0 is handled as a failure: reload button on the first
								// page and a busy toast.
								if (resobj.getInt("code") == 0) { // 解析错误
									if (LOAD_MORE == 0) {
										reload_btn.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(getActivity(),
											R.string.jm_server_busy_str);
								} else { // 解析正常

									// Marks that saved state holds usable data.
									mIsLoad = true;

									JSONArray jsonArray = resobj
											.getJSONArray("datas");
									footerLen = jsonArray.length();
									// The first page replaces the list; later pages are appended.
									if (LOAD_MORE == 0)
										list.clear();
									showJSONArray(jsonArray);
									if (LOAD_MORE == 0) {
										// The first page gets a new adapter; later pages only
										// notify the existing one.
										showUI();
									} else { // 刷新listView
										adapter.notifyDataSetChanged();
									}
									// The page length decides whether more pages are offered.
									showorhideFooterView(jsonArray.length());
								}
							}
						} catch (Exception e) {
							// Any exception from parsing or updating the UI is reported the same
							// way as a busy server.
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

	// 显示json数据
	private void showJSONArray(JSONArray jsonArray) {
		try {
			// The string fields are required: a missing one throws JSONException, which ends the
			// loop but keeps items already added. The count and distance fields default to 0 when
			// missing or not numeric.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				GroupMainInfo info = new GroupMainInfo();
				info.taglabel = obj.getString("taglabel");
				info.addressname = obj.getString("addressname");
				info.coverimg = obj.getString("coverimg");
				try {
					info.newworkcount = obj.getInt("newworkcount");
				} catch (Exception e) {
					info.newworkcount = 0;
				}
				info.name = obj.getString("name");
				try {
					info.memcount = obj.getInt("memcount");
				} catch (Exception e) {
					info.memcount = 0;
				}
				try {
					info.distance = obj.getInt("distance");
				} catch (Exception e) {
					info.distance = 0;
				}
				list.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示界面
	 */
	private void showUI() {
		adapter = new GroupMainAdapter(getActivity(), list, type);
		listView.setAdapter(adapter);
	}

	private void showorhideFooterView(int len) {
		// A page of exactly 20 (show_num) shows the footer; 0 or a short page such as 7 hides and
		// collapses it, meaning no more rows.
		if (len == 0 || (len % 20 != 0)) {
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
		int id = v.getId();
		switch (id) {
		case R.id.reload_btn:
			getData();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// firstVisibleItem plus visibleItemCount, e.g. 15 + 5 = 20, equals totalItemCount when the
		// last row is on screen.
		visibleItemCounts = firstVisibleItem + visibleItemCount;
		totalItemCounts = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Pixel offset of the first visible child, saved together with scrollPos to restore the
		// exact position.
		if (list.size() != 0) {
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPos = listView.getFirstVisiblePosition();
		}

		// Loads more only once scrolling stops with the last row visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& (visibleItemCounts == totalItemCounts)) {
			// Requires the footer to be showing (last page was full) and no load already running;
			// the footer switches to its spinner.
			if (footerView.getVisibility() == View.VISIBLE && !loadFlags) {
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
	public void getLocationInfo(BDLocation location) {
		// Without a location the loader stops and reload is offered; reload calls getData, which
		// asks for a location again.
		if (location == null) {
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			reload_btn.setVisibility(View.VISIBLE);
		} else {
			// Coordinates are stored as strings, so the next getData skips the location step and
			// sends them as the address.
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
			getData();
		}
	}

}
