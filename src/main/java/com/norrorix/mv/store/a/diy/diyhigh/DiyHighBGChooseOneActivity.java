/*
 * Loads background templates from a server into a grid ten at a time and pages in more as the user
 * scrolls to the bottom. onCreate builds the views and calls getData, which sends a GET request;
 * TemplateActionBack parses the "data" array into comicList through DiyHelper.showSerialInfo.
 * LOAD_MORE separates the first request, which shows a full-screen loader, clears the list and
 * creates the adapter, from later requests that append and notify it. The footer shows only after
 * a page whose size is a non-zero multiple of ten, and onScrollStateChanged uses it with loadFlags
 * so that only one further request runs until onAfter clears the flag.
 */
package com.norrorix.mv.store.a.diy.diyhigh;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.diyhigh.DiyHighBGChooseOneAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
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

/** 高级编辑背景选择 **/
public class DiyHighBGChooseOneActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	public static DiyHighBGChooseOneActivity instant;
	/**
	 * Computed once when the class is loaded, so every instance in the process tags its requests
	 * with the same string.
	 */
	public static final String TAG = DiyHighBGChooseOneActivity.class
			.getSimpleName() + System.currentTimeMillis();
	private FooterGridView scene_gridView;
	private RelativeLayout back_view;
	private RelativeLayout load_view;
	private TextView title_text;
	private DiyHighBGChooseOneAdapter adapter;
	private AnimationDrawable animationDrawable;
	public ArrayList<Comic> comicList = new ArrayList<Comic>();
	private int type;
	private int loginuid;
	private ImageView reload_btn;
	/**
	 * Stays 0 until a page whose size is a non-zero multiple of ten arrives; showorhideFooterView
	 * then sets it to 1 and nothing in this class sets it back.
	 */
	private int LOAD_MORE;
	/**
	 * Holds firstVisibleItem plus the visible count, which is the index just past the last visible
	 * item rather than a count.
	 */
	private int visibleItemCount;
	private int totalItemCount;
	private View footerView;
	private int footerViewHeight;
	/**
	 * True while a load-more request is in flight, so repeated idle scroll events at the bottom do
	 * not start a second one.
	 */
	private boolean loadFlags = false;
	private AnimationDrawable footerAnimationDrawable;
	private JSONArray jsonArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);
		instant = this;
		init();
		getData();
	}

	/** 初始化视图 **/
	private void init() {
		scene_gridView = (FooterGridView) findViewById(R.id.gridView);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		LinearLayout bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
		bottom_view.setVisibility(View.GONE);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) findViewById(R.id.loadImage);
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		// The footer is created and added only once; 60 dp becomes pixels for the hiding padding,
		// e.g. 120 px at density 2.0, and showorhideFooterView(0) starts it hidden.
		if (scene_gridView.getFooterViewCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			ImageView load_progressBar = (ImageView) footerView
					.findViewById(R.id.load_progressBar);
			footerAnimationDrawable = (AnimationDrawable) load_progressBar
					.getDrawable();
			scene_gridView.addFooterView(footerView);
			showorhideFooterView(0);
		}
		title_text.setText(R.string.jm_template_choose_str);
		back_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		// Pauses image loading while scrolling and flinging and passes the scroll events on to
		// this activity.
		scene_gridView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true, this));
	}

	/** 获取数据 **/
	private void getData() {
		type = getIntent().getIntExtra("type", 0);

		// Only the first page swaps the grid for the full-screen loader; paging requests use the
		// footer spinner instead.
		if (LOAD_MORE == 0) {
			scene_gridView.setVisibility(View.INVISIBLE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
			reload_btn.setVisibility(View.GONE);
		}

		loginuid = DiyData.getIntance().getIntegerData(this,
				"loginuid", 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("loginuid", loginuid + "");
		// startrow is 0 on the first page and the current list size afterwards, e.g. 20 once two
		// full pages are loaded.
		params.put("startrow", LOAD_MORE == 0 ? "0" : String.valueOf(comicList
				.size()));
		params.put("querynum", "10");
		params.put("hvflag", DiyData.getIntance().getIntegerData(this, "hvflag",
				0)
				+ "");
		OkHttpUtils
				.get()
				.url("http://mvstore.example:8080/server/api/TemplateAction_templatesHvflagByTime")
				.params(params).tag(TAG).build().execute(
						new TemplateActionBack());
	}

	/** 服务器返回回调 **/
	private class TemplateActionBack extends StringCallback {

		@Override
		public void onAfter() {
			// Clears loadFlags so another page may be requested, and returns every loading
			// indicator to its idle state.
			loadFlags = false;
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			((TextView) footerView.findViewById(R.id.load_more_textView))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) footerView.findViewById(R.id.loading_layout))
					.setVisibility(View.INVISIBLE);
			footerAnimationDrawable.stop();
		}

		@Override
		public void onError(Call call, Exception e) {
			if (DiyHighBGChooseOneActivity.this != null && !isFinishing()) {
				// The reload button is offered only when the first page failed; a failed later
				// page only shows a toast.
				if (LOAD_MORE == 0) {
					reload_btn.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(instant, R.string.jm_net_is_not_connect_str);
			}
		}

		@Override
		public void onResponse(String result) {
			try {
				if (DiyHighBGChooseOneActivity.this != null && !isFinishing()) {
					JSONObject jsonObject = new JSONObject(result);

					// A code of 0 is handled as a busy server, and no data is read.
					if (jsonObject.getInt("code") == 0) {
						if (LOAD_MORE == 0) {
							reload_btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(instant, R.string.jm_server_busy_str);
					} else {
						jsonArray = jsonObject.getJSONArray("data");
						if (LOAD_MORE == 0) {
							// Clearing on the first page keeps a retry through the reload button
							// from duplicating entries.
							comicList.clear();
						}
						DiyHelper.getIntance().showSerialInfo(jsonArray,
								instant, comicList);
						if (LOAD_MORE == 0) {
							showUI();
						} else {
							adapter.notifyDataSetChanged();
						}
						// For example, 10 items show the footer and set LOAD_MORE to 1, while 7
						// items hide it, which ends paging.
						showorhideFooterView(jsonArray.length());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON leaves the list unchanged and, on the first page, offers the
				// reload button.
				if (LOAD_MORE == 0) {
					reload_btn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			backview();
			break;
		case R.id.reload_btn:
			getData();
			break;
		}
	}

	/** 显示UI **/
	private void showUI() {
		scene_gridView.setVisibility(View.VISIBLE);
		// The adapter is created only here; later pages rely on notifyDataSetChanged on this
		// instance.
		adapter = new DiyHighBGChooseOneAdapter(comicList, instant, type);
		scene_gridView.setAdapter(adapter);
	}

	/** 返回退出 **/
	private void backview() {
		// With type 1102 the stored "nowscenename" is decremented on leaving, e.g. "3" becomes
		// "2"; a missing value reads as "0" and is saved as "-1".
		if (type == 1102) {
			String scenename = FileStorageXML.readXmlFile(instant, "DiyMV",
					"nowscenename", "0");
			int newscenename = Integer.parseInt(scenename) - 1;
			FileStorageXML.saveXmlFile(instant, "DiyMV", "nowscenename",
					String.valueOf(newscenename));
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		backview();
	}

	private void showorhideFooterView(int len) {
		// A page whose size is a non-zero multiple of ten may have more behind it; a shorter or
		// empty page hides the footer by pulling it up by its own height.
		if (len != 0 && len % 10 == 0) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		} else {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleCount, int totalItemCount) {
		this.visibleItemCount = firstVisibleItem + visibleCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops, the last item is in view and the footer is
		// showing; e.g. firstVisibleItem 4 plus 7 visible gives 11, matching a totalItemCount of
		// 11.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleItemCount == totalItemCount
				&& footerView.getVisibility() == View.VISIBLE) {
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
	}
}
