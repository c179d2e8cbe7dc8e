/*
 * Shows a grid of widget items of one type, loaded 15 at a time from one of four endpoints chosen
 * by maintype. onCreate reads the arguments, and onCreateView inflates the grid once.
 * setUserVisibleHint starts loading, which waits one second before calling getData.
 * TemplateActionBack parses each response and either builds the adapter or appends to it, then
 * updates the footer. LOAD_MORE switches getData to append mode after a full page. The static
 * loadFlags blocks a second footer load.
 */
package com.norrorix.mv.store.fragment.diyhigh;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.diyhigh.WidgetClassifyActivity;
import com.norrorix.mv.store.adapter.diy.diyhigh.WidgetAdapter;
import com.norrorix.mv.store.bean.diyhigh.WidgetInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.diyhigh.WidgetClassifyHelper;
import com.norrorix.mv.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class WidgetClassifyPage1 extends Fragment implements
		AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Points to the most recently created instance; each onCreate overwrites it.
	 */
	public static WidgetClassifyPage1 fragment;

	private View view;
	private AnimationDrawable animationDrawable;
	private ArrayList<WidgetInfo> mData = new ArrayList<WidgetInfo>();
	private WidgetAdapter madapter;
	private String text;
	private int maintype;
	private int type;
	private FooterGridView mGridView;
	private ImageView reload_btn;

	private View footerView;
	private int totalItemCount;
	private int visibleItemCount;
	private int footerViewHeight;
	private RelativeLayout load_view;
	private AnimationDrawable footerAnimationDrawable;
	private int LOAD_MORE;
	/**
	 * Static, so a footer load running in any instance blocks footer loads in all others until its
	 * onAfter runs.
	 */
	private static boolean loadFlags;

	/**
	 * Built from the activity's class name and the time when the class loads; requests are tagged
	 * with it.
	 */
	public static final String TAG = WidgetClassifyActivity.class
			.getSimpleName() + System.currentTimeMillis();

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = new Bundle();
		// Arguments are required; missing ints read as 0, and a maintype outside 1 to 4 leaves the
		// URL empty in getData.
		mBundle = getArguments();
		text = mBundle.getString("text");
		maintype = mBundle.getInt("maintype");
		type = mBundle.getInt("type");
		fragment = this;
		System.err.println("oncreate" + "  text = " + text + " ; maintype = "
				+ maintype + " ; type = " + type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated only once; detaching from the old parent happens in onDestroyView instead.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_widget_classify_1, null);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setText(text);
			initView(view);
			addListener();
			System.err.println("oncreateview");
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading state is shown only while no data has arrived yet.
		// Otherwise data already exists and only the adapter is refreshed.
		if (LOAD_MORE == 0 && mData.size() == 0) {
			mGridView.setVisibility(View.INVISIBLE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
			reload_btn.setVisibility(View.GONE);
		} else {
			flishUI();
		}
		System.err.println("on activity created; LOAD_MORE = " + LOAD_MORE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.err.println("set User Visible Hint");
		if (isVisibleToUser) { // 显示在最前面的Fragment
			// Loads only while nothing has arrived, so becoming visible again does not refetch.
			if (mData.size() == 0) {
				System.err.println("getData");
				loading();
			}
		}

	}

	private void initView(View v) {
		mGridView = (FooterGridView) v.findViewById(R.id.gridView);
		reload_btn = (ImageView) v.findViewById(R.id.reload_btn);
		load_view = (RelativeLayout) v.findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) v
				.findViewById(R.id.loadImage)).getDrawable();
		// Adds the footer once; 60dp in pixels is used as negative top padding to collapse it.
		if (mGridView.getFooterViewCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();
			mGridView.addFooterView(footerView);
			showorhideFooterView(0);
		}
		reload_btn.setOnClickListener(this);
	}

	private void showorhideFooterView(int len) {
		// The page size here is 15: a page of 15 or 30 shows the footer and sets LOAD_MORE, while
		// a shorter page hides it.
		if (len == 0 || len % 15 != 0) {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		}
	}

	private void loading() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Waits 1000 ms on a separate thread, then builds and sends the request.
					Thread.sleep(1000);
					getData();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(type));
		// The first page starts at 0; later pages start at the current count, for example "30"
		// after two full pages.
		map.put("startrow", LOAD_MORE == 0 ? "0" : String.valueOf(mData.size()));
		map.put("querynum", "15");
		String url = "";
		// maintype picks the endpoint: 1 to 4 each map to a different query action.
		if (maintype == 1) {
			url = "http://www.server.example:8080/app_server/api/UnitQueryAction_getStickersOfType";
		} else if (maintype == 2) {
			url = "http://www.server.example:8080/app_server/api/UnitQueryAction_getTextBoxesOfType";
		} else if (maintype == 3) {
			url = "http://www.server.example:8080/app_server/api/UnitQueryAction_getAnimatesOfType";
		} else if (maintype == 4) {
			url = "http://www.server.example:8080/app_server/api/UnitQueryAction_getEffectsOfType";
		}
		OkHttpUtils.post().url(url).params(map).tag(TAG).build().execute(new TemplateActionBack());
	}

	private void showUI() {
		mGridView.setVisibility(View.VISIBLE);
		madapter = new WidgetAdapter(mData, getActivity(), maintype);
		mGridView.setAdapter(madapter);
	}

	private void addListener() {
		// Image loading pauses during scroll and fling, and scroll events are passed on to this
		// fragment so its paging checks still run.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first item 12 with 3 visible gives 15, which matches the total when the
		// last row is on screen.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Unlike the footer label swap in other lists, only the footer animation is started here.
		if (scrollState == SCROLL_STATE_IDLE
				&& visibleItemCount == totalItemCount
				&& footerView.getVisibility() == View.VISIBLE && !loadFlags) {
			loadFlags = true;
			footerAnimationDrawable.start();
			getData();
		}
	}

	/**
	 * Refreshes the existing adapter; nothing happens before the first page has built it.
	 */
	public void flishUI() {
		if (madapter != null) {
			madapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the kept view so the next onCreateView can attach it again.
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// Only reload_btn is registered here, so any click retries in the current mode.
		reload_btn.setVisibility(View.GONE);
		getData();

	}
	
	class TemplateActionBack extends StringCallback {

		@Override
		public void onAfter() {
			// Resets loadFlags and stops both loading animations.
			loadFlags = false;
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			footerAnimationDrawable.stop();
		}

		@Override
		public void onError(Call call, Exception e) {
			// No toast here; the reload button shows only when the first page failed and the
			// fragment is attached and not hidden.
			if (getActivity() != null && !getActivity().isFinishing() && !WidgetClassifyPage1.this.isHidden()) {
				if (LOAD_MORE == 0) {
					reload_btn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onResponse(String response) {
			try {
				if (getActivity() != null && !getActivity().isFinishing() && !WidgetClassifyPage1.this.isHidden()) {
					JSONObject jsonObject = new JSONObject(response);
					int serverState = jsonObject.getInt("code");
					if (serverState == 0) {
						if (LOAD_MORE == 0) {
							reload_btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
						// Returning here leaves the list, the adapter and the footer unchanged.
						return;
					}
					if (LOAD_MORE == 0) {
						mData.clear();
					}
					// The helper returns the list that is kept; showUI wraps whichever instance is
					// held at that moment.
					mData = WidgetClassifyHelper.getInstent()
							.analysisWidgetJson(response, maintype, mData);
					if (LOAD_MORE == 0) {
						showUI();
					} else {
						madapter.notifyDataSetChanged();
					}
					// The footer decision uses the length of the "data" array in this response.
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					showorhideFooterView(jsonArray.length());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
