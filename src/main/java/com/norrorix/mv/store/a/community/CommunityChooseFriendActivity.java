/*
 * Shows the signed-in user's friends, fetched 20 at a time, in a list where friends can be ticked,
 * then sends the ticked names to PostBarActivity when the user confirms. getData fills list; the
 * first page builds the adapter through showUI, and later pages append and notify it.
 * showorhideFooterView decides from each page's size whether the load-more footer stays and
 * switches LOAD_MORE to append mode. Scrolling to the bottom while idle requests the next page.
 * The adapter reports ticks through addremooveFriend. List, choices and scroll position survive
 * recreation through the saved-state bundle.
 */
package com.norrorix.mv.store.a.community;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.community.CommunityChooseFriendAdapter;
import com.norrorix.mv.store.bean.FriendInfo;
import com.norrorix.mv.store.db.community.ChooseFriendDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ChooseFriendCustomFilter;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityChooseFriendActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener, ChooseFriendCustomFilter {

	/**
	 * The creation time is part of the tag, so instances created at different milliseconds get
	 * different tags, and cancelTag in onDestroy only reaches this instance's requests.
	 */
	public final String TAG = CommunityChooseFriendActivity.class
			.getSimpleName() + System.currentTimeMillis();

	private RelativeLayout back_view, operate_view, load_view;
	private TextView title_text;
	private ListView listView;
	private ImageView reload_btn;
	private AnimationDrawable animationDrawable, footerAnimationDrawable;
	/**
	 * LOAD_MORE 0 means the next request loads the first page; showorhideFooterView sets it to 1
	 * after a full page, and nothing here sets it back. footerLen is the size of the last page,
	 * kept so the footer can be rebuilt after restore.
	 */
	private int totalItemCounts, visibleItemCounts, scrollPos, scrollTop,
			LOAD_MORE, footerViewHeight, footerLen, loginuid;
	/**
	 * loadFlags blocks a second load-more while one is running and is cleared in onAfter. mIsLoad
	 * is true once any page has parsed.
	 */
	private boolean loadFlags, mIsLoad;
	private View footerView;

	private ArrayList<FriendInfo> list = new ArrayList<>();
	private ArrayList<FriendInfo> chooseList = new ArrayList<>();

	private CommunityChooseFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_normal);
		initUI();
		addEventListener();

		// 需要判断，不能横竖输频繁的请求网络
		if (savedInstanceState == null) {
			loginuid = DiyData.getIntance().getIntegerData(
					CommunityChooseFriendActivity.this, "loginUid", 0);
			getData();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollPos", scrollPos);
		outState.putInt("scrollTop", scrollTop);
		outState.putSerializable("list", list);
		outState.putSerializable("chooseList", chooseList);
		outState.putInt("loginuid", loginuid);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putInt("footerLen", footerLen);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");

		// Without a successful load there is nothing to restore, so only the user id is recovered
		// and the first page is requested again.
		if (mIsLoad) {
			scrollPos = savedInstanceState.getInt("scrollPos");
			scrollTop = savedInstanceState.getInt("scrollTop");
			list = (ArrayList<FriendInfo>) savedInstanceState
					.getSerializable("list");
			ArrayList<FriendInfo> savedChoose = (ArrayList<FriendInfo>) savedInstanceState
					.getSerializable("chooseList");
			// Each saved choice is matched by fuid to the restored list entry, so chooseList holds
			// the same objects the adapter shows; a later chooseList.remove of an adapter item can
			// then find it. Choices with no match are dropped.
			chooseList.clear();
			if (savedChoose != null) {
				for (FriendInfo c : savedChoose) {
					for (FriendInfo f : list) {
						if (f.fuid == c.fuid) {
							chooseList.add(f);
							break;
						}
					}
				}
			}
			loginuid = savedInstanceState.getInt("loginuid");
			LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
			footerLen = savedInstanceState.getInt("footerLen");
			showUI();
			listView.setSelectionFromTop(scrollPos, scrollTop);
			// Rebuilds the footer from the last page size, which also sets LOAD_MORE back to 1 if
			// that page was full.
			showorhideFooterView(footerLen);
		} else {
			loginuid = savedInstanceState.getInt("loginuid");
			getData();
		}

	}

	private void getData() {

		HashMap<String, String> map = new HashMap<>();
		map.put("aid", "600192");
		// In append mode the offset is the number of rows already held, e.g. 40 after two full
		// pages.
		map.put("start_row", LOAD_MORE == 0 ? "0" : String.valueOf(list.size()));
		map.put("query_id", String.valueOf(loginuid));
		map.put("show_num", String.valueOf(20));

		OkHttpUtils
				.get()
				.url("http://www.app-server.example:8080/jmcomicv2/v20/appclient/data_infos.json")
				.tag(TAG)
				.params(map)
				.build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						// The full-screen loader appears only for the first page; later pages use
						// the footer spinner started in onScrollStateChanged.
						if (LOAD_MORE == 0) {
							load_view.setVisibility(View.VISIBLE);
							reload_btn.setVisibility(View.GONE);
							animationDrawable.start();
						}
					}

					@Override
					public void onAfter() {
						// Runs whether the request failed or succeeded, so load-more is allowed
						// again and the footer returns to its idle text.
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
						if (CommunityChooseFriendActivity.this != null
								&& !CommunityChooseFriendActivity.this
										.isFinishing()) {
							if (LOAD_MORE == 0) {
								reload_btn.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(
									CommunityChooseFriendActivity.this,
									R.string.jm_net_is_not_connect_str);
						}

					}

					@Override
					public void onResponse(String result) {
						try {

							if (CommunityChooseFriendActivity.this != null
									&& !CommunityChooseFriendActivity.this
											.isFinishing()) {

								JSONObject resobj = new JSONObject(result);
								int code = resobj.getInt("code");

								// A code of 0 counts as a server failure; the reload button is
								// offered only if the list has not loaded yet.
								if (code == 0) {
									if (LOAD_MORE == 0) {
										reload_btn.setVisibility(View.VISIBLE);
									}
									Util.toastMessage(
											CommunityChooseFriendActivity.this,
											R.string.jm_server_busy_str);
								} else {
									mIsLoad = true;
									JSONArray jsonArray = resobj
											.getJSONArray("datas");
									// The first page replaces list before parsing and gets a new
									// adapter; later pages are appended and the existing adapter
									// is notified.
									footerLen = jsonArray.length();
									if (LOAD_MORE == 0) {
										list.clear();
									}
									showJSONArray(jsonArray);

									if (LOAD_MORE == 0) {
										showUI();
									} else {
										adapter.notifyDataSetChanged();
									}

									showorhideFooterView(jsonArray.length());

								}
							}

						} catch (Exception e) {
							// A parse error in the response body reports the server as busy, as a
							// code of 0 does.
							if (!CommunityChooseFriendActivity.this.isFinishing()) {
								if (LOAD_MORE == 0) {
									reload_btn.setVisibility(View.VISIBLE);
								}
								Util.toastMessage(
										CommunityChooseFriendActivity.this,
										R.string.jm_server_busy_str);
							}
						}

					}
				});

	}

	private void showUI() {

		adapter = new CommunityChooseFriendAdapter(
				CommunityChooseFriendActivity.this,
				CommunityChooseFriendActivity.this, list);
		listView.setAdapter(adapter);

	}

	private void showorhideFooterView(int len) {

		// Only a non-empty page whose size is a multiple of 20 keeps the footer, e.g. 20 rows show
		// it and 13 or 0 hide it. Negative top padding equal to the footer's height collapses the
		// hidden footer.
		if (len != 0 && len % 20 == 0) {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		} else {
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);

		}
	}

	private void showJSONArray(JSONArray jsonArray) {

		try {

			// If an element fails to parse, the loop stops there, and items already added stay in
			// list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				FriendInfo info = new FriendInfo();

				info.status = obj.getInt("status");
				info.fuid = obj.getInt("fuid");
				info.favatarimgurl = obj.getString("favatarimgurl");
				info.fusername = Util.bigToName(obj.getString("fusername"),
						"用户");
				// The name goes through Util.bigToName with a default label, and each new item
				// starts with ischoose 0.
				info.ischoose = 0;
				list.add(info);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initUI() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_choosefriend_str);
		listView = (ListView) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);

		((TextView) findViewById(R.id.operate_text))
				.setText(R.string.jm_accomplish_str);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();

		// The footer is built once, and the 60dp height is stored so showorhideFooterView can
		// collapse it. showorhideFooterView(0) hides it until a full page arrives.
		if (listView.getFooterViewsCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();
			listView.addFooterView(footerView);
			showorhideFooterView(0);
		}

	}

	private void addEventListener() {
		reload_btn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		listView.setOnScrollListener(this);
		operate_view.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(CommunityChooseFriendActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(CommunityChooseFriendActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The first child's top offset is saved with scrollPos so setSelectionFromTop can put the
		// list back at the same pixel offset after recreation.
		if (list.size() != 0) {
			View v = listView.getChildAt(0);
			scrollTop = (v == null) ? 0 : v.getTop();
		}

		switch (scrollState) {

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 静止

			scrollPos = listView.getFirstVisiblePosition();

			// At the bottom the two counts match, and the load starts only when the footer shows
			// that more may exist and no load is running.
			if (totalItemCounts == visibleItemCounts
					&& footerView.getVisibility() == View.VISIBLE && !loadFlags) {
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
		// This is the position one past the last visible item. For example, with 20 rows plus the
		// footer, first 15 and 6 visible give 21, matching a total of 21.
		visibleItemCounts = firstVisibleItem + visibleItemCount;
		totalItemCounts = totalItemCount;
	}

	@Override
	public void addremooveFriend(FriendInfo info, int type) {
		// Type 1 adds the friend and also records its fuid and name through ChooseFriendDao; any
		// other type only removes it from chooseList.
		if (type == 1) {
			chooseList.add(info);
			ChooseFriendDao.getInstan(CommunityChooseFriendActivity.this)
					.insertChooseFriend(info.fuid, info.fusername);
		} else {
			chooseList.remove(info);
		}
	}

	@Override
	public void onClick(View v) {
		// Util.isFastDoubleClick filters rapid repeat taps on all three buttons.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				if (list.size() == 0) {
					Util.toastMessage(CommunityChooseFriendActivity.this, "您还未添加任何好友");
				} else if (chooseList.size() == 0) {
					Util.toastMessage(CommunityChooseFriendActivity.this,
							"您还未@任何人");
				} else {
					// Names are sent in chooseList order, and only when a PostBarActivity instance
					// exists. The screen closes even if none does.
					for (int i = 0; i < chooseList.size(); i++) {
						FriendInfo info = chooseList.get(i);
						if (PostBarActivity.getIntance() != null) {
							PostBarActivity.getIntance().onEvent(
									info.fusername);
						}
					}
					onBackPressed();
				}
				break;
			case R.id.reload_btn:
				getData();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back button and back_view both come here, so every exit uses the slide-out
		// animation.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
