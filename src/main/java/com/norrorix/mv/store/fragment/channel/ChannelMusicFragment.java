/*
 * Shows a paged list of singer entries fetched by POST from the URL passed in the fragment
 * arguments. The first page loads lazily, once the view is built and the fragment is visible.
 * getData asks for 20 rows starting at the current list size. onResponse turns each row into a
 * SingerInfo through showJsonArray, then either builds a new adapter for the first page or
 * notifies the existing one. showorhideFooterView uses the page size to decide whether the "load
 * more" footer shows, and switches LOAD_MORE to 1 so later requests append. The scroll callbacks
 * record the list position for state saving, and request the next page when the last row is on
 * screen and the footer is visible.
 */
package com.norrorix.mv.store.fragment.channel;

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
import com.norrorix.mv.store.adapter.SingerAdapter;
import com.norrorix.mv.store.bean.SingerInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMusicFragment extends BaseFragment implements
		AbsListView.OnScrollListener {

	/**
	 * Computed once when the class loads; it is attached as the tag of every request made by
	 * getData.
	 */
	private static final String TAG = ChannelMusicFragment.class
			.getSimpleName() + System.currentTimeMillis();

	private int type;
	private String url;
	private String keyword = "";

	private ListView listView;
	private ArrayList<SingerInfo> singerList = new ArrayList<SingerInfo>();
	private SingerAdapter adapter;
	private View view;
	/**
	 * Pixel offset of the first visible child; together with scrollPos it is saved and later
	 * handed to setSelectionFromTop to restore the scroll position.
	 */
	private int scrollTop;
	private int scrollPos;
	/**
	 * Becomes true after the first successful response; on restore it decides whether the saved
	 * list is reused or the data is fetched again.
	 */
	private boolean mIsLoad;

	// 分页
	private int LOAD_MORE;
	private View footerView;
	/**
	 * Holds the index one past the last visible row, as set in onScroll, so that it equals
	 * totalItemCount when the list bottom is on screen.
	 */
	private int totalItemCount;
	private int visibleItemCount;
	/**
	 * True while a page request started from scrolling is in flight; onAfter clears it, which
	 * prevents a second request for the same page.
	 */
	private boolean loadFlags;
	/**
	 * Row count of the last page received, saved so the footer state can be worked out again after
	 * a restore.
	 */
	private int footerLen;
	/**
	 * Height of 60dp in pixels, used as a negative top padding to collapse the hidden footer.
	 */
	private int footerViewHeight;

	private boolean isPrepared;
	// 加载数据时动画
	private AnimationDrawable animationDrawable;
	// 底部"加载更多"动画
	private AnimationDrawable footerAnimationDrawable;
	// 重新加载按钮
	private ImageView reload_btn;
	// listview加载数据时显示的正在加载的布局
	private RelativeLayout load_view;

	public ChannelMusicFragment() {
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}

		// Fetches only when no data is held, so a fragment that becomes visible again does not
		// request its first page twice.
		if (singerList.size() == 0) {

			getData();

		}

	}

	private void initUI() {

		Bundle bundle = getArguments();

		// type 1 makes getData send the keyword parameter.
		type = bundle.getInt("type", 0);
		url = bundle.getString("url");

		keyword = bundle.getString("keyword");

		// Inflated without a parent because the view is cached in a field and handed back from
		// onCreateView.
		view = getActivity().getLayoutInflater().inflate(
				R.layout.activity_listview_normal, null);

		((RelativeLayout) view.findViewById(R.id.title_head))
				.setVisibility(View.GONE);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setDividerHeight(0);

		load_view = (RelativeLayout) view.findViewById(R.id.load_view);

		reload_btn = (ImageView) view.findViewById(R.id.reload_btn);

		animationDrawable = (AnimationDrawable) ((ImageView) view
				.findViewById(R.id.loadImage)).getDrawable();

		// 添加底部加载更多选项
		if (listView.getFooterViewsCount() == 0) {
			// For example, on a screen with density 2.0 this gives 120 pixels.
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = getActivity().getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);

			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();

			listView.addFooterView(footerView);

			// Hides and collapses the footer until a full first page arrives.
			showorhideFooterView(0);
		}

		// The two true flags pause image loading while the list scrolls or flings; the scroll
		// events are still passed on to this fragment.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("singerList", singerList);
		outState.putBoolean("isPrepared", isPrepared);
		outState.putInt("scrollTop", scrollTop);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putInt("footerLen", footerLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once, and later calls reuse it together with its loaded data.
		if (view == null) {
			initUI();

			if (savedInstanceState == null) {
				isPrepared = true;
				lazyLoad();
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");

				// A saved list exists only if data had loaded; otherwise the first page is fetched
				// as if the fragment were new.
				if (mIsLoad) {
					isPrepared = savedInstanceState.getBoolean("isPrepared");
					singerList = (ArrayList<SingerInfo>) savedInstanceState
							.getSerializable("singerList");
					scrollTop = savedInstanceState.getInt("scrollTop");
					scrollPos = savedInstanceState.getInt("scrollPos");
					footerLen = savedInstanceState.getInt("footerLen");
					LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");

					showUI();

					// Placed after showUI because selection needs the adapter to be set.
					listView.setSelectionFromTop(scrollPos, scrollTop);
					// If the last page had 20 rows, this shows the footer again and sets LOAD_MORE
					// to 1.
					showorhideFooterView(footerLen);
				} else {
					isPrepared = true;
					lazyLoad();
				}
			}

		} else {
			// A view that still has its old parent cannot be added to the new container, so it is
			// detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	private void getData() {

		HashMap<String, String> params = new HashMap<String, String>();
		if (type == 1) {
			params.put("keyword", keyword);
		}
		// For example, after two full pages the list holds 40 rows, so the next request starts at
		// row 40.
		params.put("startrow", LOAD_MORE == 0 ? "0" : "" + singerList.size());
		params.put("querynum", String.valueOf(20));

		OkHttpUtils.post().url(url).params(params).tag(TAG).build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						// Only the first page uses the full-area loading animation; later pages
						// show progress in the footer instead.
						if (LOAD_MORE == 0) {
							load_view.setVisibility(View.VISIBLE);
							reload_btn.setVisibility(View.GONE);
							animationDrawable.start();
						}
					}

					@Override
					public void onAfter() {
						// Runs whatever the outcome, resetting both the full-area indicator and
						// the footer indicator.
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
						if(getActivity() != null && !getActivity().isFinishing()){
							if (LOAD_MORE == 0) {
								reload_btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(getActivity(),
									R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						if(getActivity() == null || getActivity().isFinishing()){
							return;
						}

						try {
							JSONObject resObject = new JSONObject(result);

							int code = resObject.getInt("code");
							// A code of 0 is treated as failure; any other code carries data.
							if (code == 0) {

								if (LOAD_MORE == 0) {

									reload_btn.setVisibility(View.VISIBLE);

								}

								Util.toastMessage(getActivity(),
										R.string.jm_server_busy_str);

							} else {
								mIsLoad = true;

								JSONArray jsonArray = resObject
										.getJSONArray("data");

								footerLen = jsonArray.length();

								// For the first page the new rows replace the list instead of
								// being added to it.
								if (LOAD_MORE == 0) {
									singerList.clear();
								}

								showJsonArray(jsonArray);
								// The adapter exists only after the first page, so later pages
								// just notify it.
								if (LOAD_MORE == 0) {
									showUI();
								} else {
									adapter.notifyDataSetChanged();
								}

								showorhideFooterView(jsonArray.length());

							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (LOAD_MORE == 0) {
								reload_btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(getActivity(),
									R.string.jm_server_busy_str);
						}

					}
				});
	}

	private void showUI() {

		adapter = new SingerAdapter(getActivity(), singerList, type);

		listView.setAdapter(adapter);

	}

	private void showorhideFooterView(int len) {

		// A page of exactly 20 rows means more may follow, so the footer shows. A shorter page,
		// such as 13 rows, hides it and ends paging.
		if (len != 0 && len % 20 == 0) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		} else {
			footerView.setVisibility(View.GONE);
			// The negative top padding pulls the hidden footer out of the list layout.
			footerView.setPadding(0, -footerViewHeight, 0, 0);

		}

	}

	/**
	 * Appends one SingerInfo per element. Each field is read in its own try, so a missing key
	 * gives an empty string instead of dropping the row. An element that is not an object is
	 * skipped.
	 */
	private void showJsonArray(JSONArray jsonArray) {

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject resObject = jsonArray.getJSONObject(i);
				SingerInfo info = new SingerInfo();

				try {

					// The image URL is the prefix followed by the path; if either key is missing,
					// the URL is empty.
					info.sgimgurl = resObject.getString("fileprefix")
							+ resObject.getString("sgimgurl");

				} catch (Exception e) {
					info.sgimgurl = "";
				}

				try {

					info.sgname = resObject.getString("sgname");

				} catch (Exception e) {
					info.sgname = "";
				}

				try {

					info.sgvname = resObject.getString("sgvname");

				} catch (Exception e) {
					info.sgvname = "";
				}

				try {

					info.fcname = resObject.getString("fcname");

				} catch (Exception e) {
					info.fcname = "";
				}

				try {

					info.songname = resObject.getString("songname");

				} catch (Exception e) {
					info.songname = "";
				}

				singerList.add(info);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The first child's top offset is read only when rows exist; a missing child counts as 0.
		if (singerList.size() != 0) {
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			scrollPos = listView.getFirstVisiblePosition();

			// Loads the next page only when the bottom is visible, the footer shows, and no page
			// request is already running.
			if ((visibleItemCount == totalItemCount)
					&& footerView.getVisibility() == View.VISIBLE
					&& loadFlags == false) {
				loadFlags = true;
				((TextView) footerView.findViewById(R.id.load_more_textView))
						.setVisibility(View.INVISIBLE);
				((RelativeLayout) footerView.findViewById(R.id.loading_layout))
						.setVisibility(View.VISIBLE);

				footerAnimationDrawable.start();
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

		// Adds firstVisibleItem so the stored value marks the end of the visible range. For
		// example, rows 30 to 41 visible gives 30 + 12 = 42.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

}
