/*
 * Shows a grid of scene templates that it loads from a server 20 at a time, and lets the user pick
 * one to continue to media upload or buy it. onCreate clears any stored selection and calls
 * getData. If no user id is stored yet, getData first runs a register-and-login thread, whose
 * loginSuccessful callback calls getData again. The first response builds the adapter through
 * showUI; later pages are appended to comicList, and showorhideFooterView decides from the page
 * size whether scrolling to the bottom may fetch more. On recreation the list, the flags and the
 * grid position come back from the saved Bundle instead of being fetched again.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.media.MediaUploadActivity;
import com.norrorix.mv.store.a.user.DaliyTaskActivity;
import com.norrorix.mv.store.adapter.diy.diyhigh.DiyHighSceneAdapter;
import com.norrorix.mv.store.alipay.AlipyActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.UploadPointDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.BuySceneThread;
import com.norrorix.mv.store.utils.commom.RegisterAndLoginThread;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.utils.customfilter.SceneCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpClientManager;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpectacleActivity extends Activity implements
		LoginCustomFilter, View.OnClickListener, SceneCustomFilter,
		AbsListView.OnScrollListener {
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null once the activity is
	 * destroyed.
	 */
	public static SpectacleActivity intance;
	public ArrayList<Comic> comicList = new ArrayList<Comic>();
	private RelativeLayout back_view;
	/**
	 * Static, so it is computed once per process and shared by every instance; requests are tagged
	 * with it and cancelled by it in onDestroy.
	 */
	public static final String TAG =SpectacleActivity.class.getSimpleName()+ System.currentTimeMillis();
	private RelativeLayout load_view;
	private AnimationDrawable animationDrawable;
	private ImageView reload_btn;
	private DiyHighSceneAdapter adapter;
	private TextView title_text;
	/**
	 * Makes the upload-point dialog appear at most once per activity; it is saved and restored
	 * across recreation.
	 */
	private boolean isLoadOnce;
	private WaitDialog waitDialog;
	private Button next_buttonF;
	/**
	 * The template chosen on the last next-button press; paySuccess marks it as bought and writes
	 * it back into the list.
	 */
	private Comic comic = new Comic();
	private int scenePosition;
	private FooterGridView gridView;
	// 底部
	private View footerView;
	private AnimationDrawable footerAnimationDrawable;
	/**
	 * True while a load-more request is running, so a second idle scroll does not start another
	 * one; onAfter clears it.
	 */
	private boolean loadFlags = false;
	/**
	 * 60dp in pixels, used as negative top padding to collapse the hidden footer.
	 */
	private int footerViewHeight;
	/** 最后一个可见Item的位置 */
	private int visibleItemCount // 总数量
	, totalItemCount;
	/**
	 * The last page received; its length is saved as footerLen so the footer state can be worked
	 * out again after restore.
	 */
	private JSONArray jsonArray = new JSONArray();
	/**
	 * 0 makes getData load the first page: full-screen spinner, startrow 0 and a cleared list.
	 * showorhideFooterView sets it to 1 once a full page arrives.
	 */
	private int LOAD_MORE;// 0第一次加载 大于0加载更多

	public static SpectacleActivity getIntance() {
		return intance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);
		initUI();
		addEventListener();
		// Runs only on a fresh start. It resets the stored selection to -1 so the next button asks
		// the user to pick a template, then clears SightDao records and fetches.
		if (savedInstanceState == null) {
			DiyData.getIntance().insertBooleanData(this, "isTextEdit", false);
			FileStorageXML.saveXmlFile(this, "DiyMV", "diy_sceneposition", -1);
			DiyData.getIntance().insertIntegerData(this, "last_diy_position",
					-1);
			SightDao.getInstan(this).deleteSinghtInfos();
			getData();
		}
	}

	/**
	 * 0 means no logged-in user is stored.
	 */
	private int loginuid;

	/**
	 * 获取数据
	 */
	private void getData() {
		if (LOAD_MORE == 0) {
			gridView.setVisibility(View.INVISIBLE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
			reload_btn.setVisibility(View.GONE);
		}
		// With no uid, this activity is passed to RegisterAndLoginThread as its LoginCustomFilter,
		// and loginSuccessful retries getData.
		loginuid = DiyData.getIntance().getIntegerData(this, "loginUid", 0);
		if (loginuid == 0)
			new RegisterAndLoginThread(this, this).start();
		else {
			HashMap<String, String> map = new HashMap<>();
			map.put("loginuid", String.valueOf(loginuid));
			// The current list size is the offset; for example, with 20 items loaded the next
			// request asks for rows from 20, 20 at a time.
			map.put("startrow",LOAD_MORE==0?"0": String.valueOf(comicList.size()));
			map.put("querynum", String.valueOf(20));
			new OkHttpRequest.Builder()
					.url("http://api.example:8080/server/api/TemplateAction_normalTemplatesByTime")
					.params(map)
					.tag(TAG).post(new ResultCallback<String>() {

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
						public void onError(Request request, Exception e) {
							if(SpectacleActivity.this==null||SpectacleActivity.this.isFinishing())
								return;
							// Only a failed first page shows the reload button; a failed load-more
							// just shows a toast.
							if (LOAD_MORE == 0)
								reload_btn.setVisibility(View.VISIBLE);
							Util.toastMessage(SpectacleActivity.this,
									R.string.jm_net_is_not_connect_str);
						}

						@Override
						public void onResponse(String result) {
							try {
								if(SpectacleActivity.this==null||SpectacleActivity.this.isFinishing())
									return;
								JSONObject jsonObject = new JSONObject(result);
								// A code of 0 is handled as server busy; any other code is read as
								// success with a data array.
								if (jsonObject.getInt("code") == 0) {
									if (LOAD_MORE == 0)
										reload_btn.setVisibility(View.VISIBLE);
									Util.toastMessage(SpectacleActivity.this,
											R.string.jm_server_busy_str);
								} else {
									jsonArray = jsonObject
											.getJSONArray("data");
									if (LOAD_MORE == 0)
										comicList.clear();
									// The list returned by DiyHelper replaces the field, and was
									// cleared first on a first-page load.
									comicList = DiyHelper.getIntance()
											.showSerialInfo(jsonArray,
													SpectacleActivity.this,
													comicList);
									// The first page builds a new adapter; later pages notify the
									// existing one.
									if (LOAD_MORE == 0)
										showUI();
									else
										adapter.notifyDataSetChanged();
									showorhideFooterView(jsonArray.length());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (LOAD_MORE == 0)
									reload_btn.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/**
	 * 开启/关闭底部加载更多
	 * 
	 * @param item_len
	 */
	private void showorhideFooterView(int item_len) {
		// A page of 20 (or 40) shows the footer and switches to load-more mode, while 13 or 0
		// hides it as the last page. When the final page holds exactly 20, the next request
		// returns 0 rows and hides the footer.
		if (item_len == 0 || item_len % 20 != 0) {
			footerView.setVisibility(View.GONE);
			// GONE plus negative padding removes the footer's space from the grid.
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		} else {
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		}
	}

	void initUI() {
		intance = this;
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.scene_choose);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		gridView = (FooterGridView) findViewById(R.id.gridView);
		// Adds the footer only once and starts it hidden until a full page arrives.
		if (gridView.getFooterViewCount() == 0) {
			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			footerView = getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();
			gridView.addFooterView(footerView);
			showorhideFooterView(0);
		}
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
	}

	private void addEventListener() {
		reload_btn.setOnClickListener(this);
		back_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DownloadHelper.getIntance().setVedioData(this);
		// Saves the list and flags so onRestoreInstanceState can rebuild the grid without a
		// network call.
		outState.putSerializable("comicList", comicList);
		outState.putInt("loginuid", loginuid);
		outState.putBoolean("isLoadOnce", isLoadOnce);
		// GridView状态
		outState.putParcelable("keepPos", gridView.onSaveInstanceState());
		outState.putInt("footerLen", jsonArray.length());
		outState.putInt("LOAD_MORE", LOAD_MORE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
		comicList = (ArrayList<Comic>) savedInstanceState
				.getSerializable("comicList");
		loginuid = savedInstanceState.getInt("loginuid");
		isLoadOnce = savedInstanceState.getBoolean("isLoadOnce");
		LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");
		showUI();
		showorhideFooterView(savedInstanceState.getInt("footerLen"));
		// Applied after showUI has set the adapter, so the saved scroll position has items to
		// refer to.
		gridView.onRestoreInstanceState(savedInstanceState
				.getParcelable("keepPos"));
	}

	void showUI() {
		gridView.setVisibility(View.VISIBLE);
		adapter = new DiyHighSceneAdapter(comicList, this);
		gridView.setAdapter(adapter);
		// The dialog is skipped once it has been shown here or when the stored uploadPoint flag is
		// true.
		if (!isLoadOnce && !DiyData.getIntance().getBoolean(this, "uploadPoint", false))
			if(this!=null&&!isFinishing()){
				isLoadOnce = true;
				new UploadPointDialog(this).show();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intance = null;
		// Drops any outstanding requests carrying this TAG so their callbacks do not reach the
		// destroyed views.
		OkHttpClientManager.getInstance().cancelTag(TAG);
	}

	@Override
	public void loginSuccessful() {
		// Re-reads the uid the login thread stored; 0 means login failed, so the spinner stops and
		// reload is offered.
		loginuid = DiyData.getIntance().getIntegerData(this, "loginUid", 0);
		if (loginuid == 0) {
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			reload_btn.setVisibility(View.VISIBLE);
			Util.toastMessage(this, R.string.jm_net_is_not_connect_str);
		} else
			getData();
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeated clicks on every button.
		if (!Util.isFastDoubleClick())
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.next_buttonF:
			// Reads the selected index from storage, defaulting to -1; onCreate resets it to -1.
			scenePosition = FileStorageXML.readXmlFile(this, "DiyMV",
					"diy_sceneposition", -1);
			// Checks run in order: the list is loaded, the user info is complete, a template is
			// selected, then whether the template must be paid for.
			if (comicList.size() == 0)
				Util.toastMessage(this, "模板还未加载");
			else if (!UpdateUserInfoDialog.getIntance().checkInfo(this))
				UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
			else if (scenePosition == -1)
				Util.toastMessage(this, "请先选择模板");
			else {
				comic = comicList.get(scenePosition);
				// A priced template that is not yet authorized goes to purchase; otherwise the
				// upload screen opens with type 1.
				if (comic.price > 0 && comic.authorized != 1)
					showBuyDialog();
				else {
					Intent intent2record = new Intent(this, MediaUploadActivity.class);
					intent2record.putExtra("type", 1);
					startActivity(intent2record);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
			break;
		case R.id.reload_btn:
			getData();
			break;
		default:
			break;
		}
	}

	private void showBuyDialog() {
		// The positive button only closes the dialog. The negative one starts BuySceneThread for
		// the template id, and the result comes back through paySuccess because this activity is
		// passed as its SceneCustomFilter.
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setTitle(R.string.buyscenetip);
		dialog.setMessage(getResources().getString(R.string.buyscenedtip)
				+ "   " + comic.price);
		dialog.setPositiveButton("免费模板", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("我是土豪", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isFastDoubleClick()) {
					dialog.dismiss();
					new BuySceneThread(SpectacleActivity.this,
							SpectacleActivity.this, comic.templateid).start();
				}
			}
		});
	}

	@Override
	public void paySuccess(int resultCode) {// 0:余额不足
		// 0 means the balance is too low. Any other code marks the template authorized in
		// comicList, so the next press of the next button goes straight to upload.
		if (resultCode == 0) {
			showIntentDialog();
		} else {
			comic.authorized = 1;
			comicList.set(scenePosition, comic);
		}
	}

	/**
	 *余额不足提示
	 */
	private void showIntentDialog() {
		// Offers two ways to get currency: the daily task screen or the recharge screen.
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setTitle("魔币余额不足提示");
		dialog.setMessage("当前余额不足,可以使用以下方式获得魔币");
		dialog.setPositiveButton("赚取魔币", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(SpectacleActivity.this,
						DaliyTaskActivity.class));
			}
		});
		dialog.setNegativeButton("我要充值", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(SpectacleActivity.this,
						AlipyActivity.class));
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int first, int visibleCount,
			int totalCount) {
		// Stores the index just past the last visible item. For example, first 12 with 8 visible
		// gives 20, which equals a total of 20 when the footer row is on screen.
		this.visibleItemCount = first + visibleCount;
		this.totalItemCount = totalCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling has stopped at the very bottom, the footer shows
		// more pages may exist, and no load is already running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleItemCount == totalItemCount
				&& footerView.getVisibility() == View.VISIBLE && !loadFlags) {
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
