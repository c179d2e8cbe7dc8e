/*
 * Fetches the logged-in user's daily tasks and lists them under a fixed header. onResume requests
 * the data on every return, so the list refreshes each time. showJSON turns the datas array into
 * DaliyTaskInfo entries, and showUI rebuilds the adapter and restores the scroll position.
 * onScrollStateChanged tracks that position, and the saved-state bundle keeps it across
 * recreation, so both reloads and rotation keep the user's place.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.DaliyTaskAdapter;
import com.norrorix.mv.store.bean.DaliyTaskInfo;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日常任务界面
 * 
 * 
 */
public class DaliyTaskActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private RelativeLayout mBack_View;
	private RelativeLayout mLoad_View;
	private ListView mListView;
	private ImageView mReload_Btn;
	private View mHeadView;

	private AnimationDrawable mAnimationDrawable;
	/**
	 * Replaced as a whole on each successful response. Whether it is empty also decides if
	 * onBefore shows the full loading view.
	 */
	private ArrayList<DaliyTaskInfo> mDaliyTaskList = new ArrayList<DaliyTaskInfo>();
	/**
	 * The first visible list position, header included. It is passed with mScrollTop to
	 * setSelectionFromTop.
	 */
	private int mScrollPos;// 滚动位置
	/**
	 * Pixel offset of the first visible child's top edge, used with mScrollPos to restore the
	 * exact scroll place.
	 */
	private int mScrollTop;

	/* 网络请求Tag */
	public static final String TAG = DaliyTaskActivity.class.getSimpleName()
			+ System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daliytask);
		// 初始化UI
		initUI();
		// 监听事件
		addEventListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, including the first one after onCreate, so returning to the screen
		// reloads the tasks.
		getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	/* 重建数据前 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
	}

	/* 重建数据后 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs before onResume, so the restored values are in place before
		// getData's response calls showUI.
		mScrollPos = savedInstanceState.getInt("mScrollPos");
		mScrollTop = savedInstanceState.getInt("mScrollTop");
	}

	/**
	 * *
	 * 
	 * @Description:初始化UI
	 */
	private void initUI() {
		TextView title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText(R.string.jm_my_task_str);
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mLoad_View = (RelativeLayout) this.findViewById(R.id.load_view);
		mReload_Btn = (ImageView) this.findViewById(R.id.reload_btn);

		mAnimationDrawable = (AnimationDrawable) ((ImageView) this
				.findViewById(R.id.loadImage)).getDrawable();

		mListView = (ListView) this.findViewById(R.id.listView);
		mListView.setDividerHeight(0);

		// Makes sure the header view is added only once.
		if (mListView.getHeaderViewsCount() == 0) {
			mHeadView = LayoutInflater.from(this).inflate(
					R.layout.layout_daliytask_headview, null);
			mListView.addHeaderView(mHeadView);
		}
	}

	/**
	 * *
	 * 
	 * @Description:监听事件
	 */
	private void addEventListener() {
		/* 返回键监听 */
		mBack_View.setOnClickListener(this);
		/* 重新加载监听 */
		mReload_Btn.setOnClickListener(this);
		/* 滚动监听 */
		mListView.setOnScrollListener(this);
	}

	/**
	 * *
	 * 
	 * @Description:获取数据
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<>();
		map.put("aid", "9993");
		map.put("login_uid",
				String.valueOf(Util.getLoginUserId(DaliyTaskActivity.this)));

		OkHttpUtils.get()
				.url("http://api.example:8080/jmcomicv2/v20/appclient/data_infos.json")// 地址
				.params(map)// 参数
				.build()// 构建
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request) {
						// The spinner shows only when nothing is listed yet; a refresh over
						// existing data happens without it.
						if (mDaliyTaskList.size() == 0) {
							mLoad_View.setVisibility(View.VISIBLE);
							mReload_Btn.setVisibility(View.GONE);
							mAnimationDrawable.start();
						}
					}

					@Override
					public void onAfter() {
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						if (DaliyTaskActivity.this != null
								&& !DaliyTaskActivity.this.isFinishing()) {
							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(DaliyTaskActivity.this,R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String response) {
						try {
							if (DaliyTaskActivity.this != null
									&& !DaliyTaskActivity.this.isFinishing()) {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								// A code of 0 is treated as a refusal: the server msg is shown and
								// reload is offered; other codes go to parsing.
								if (code == 0) {
									mReload_Btn.setVisibility(View.VISIBLE);
									Util.toastMessage(DaliyTaskActivity.this,
											jsonObject.getString("msg"));
								} else {
									// Cleared before parsing so repeated resumes do not append
									// duplicate tasks.
									mDaliyTaskList.clear();
									JSONArray jsonArray = jsonObject
											.getJSONArray("datas");
									showJSON(jsonArray);
									// An empty datas array hides the list and offers reload;
									// otherwise the list is shown and rebuilt.
									if(jsonArray.length() == 0){
										Util.toastMessage(DaliyTaskActivity.this, "获取数据失败,请重新加载");
										mReload_Btn.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.INVISIBLE);
									}else{
										mListView.setVisibility(View.VISIBLE);
										showUI();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A top-level parse failure offers reload and a server-busy message.
							mReload_Btn.setVisibility(View.VISIBLE);
							Util.toastMessage(DaliyTaskActivity.this,
									R.string.jm_server_busy_str);
						}
					}
				});
	}

	/**
	 * *
	 * 
	 * @Description:解析数据
	 */
	private void showJSON(JSONArray jsonArray) {
		// Each entry is parsed in its own try, so a malformed entry is skipped and the rest are
		// still added.
		for (int i = 0; i < jsonArray.length(); i++) {
			DaliyTaskInfo daliyTaskInfo = new DaliyTaskInfo();
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				daliyTaskInfo.mintro = object.getString("mintro");
				daliyTaskInfo.limittimespercycle = object
						.getInt("limittimespercycle");
				daliyTaskInfo.earnnum = object.getInt("earnnum");
				// For example, limittimespercycle 3 and earnnum 10 give a maxcount of 30.
				daliyTaskInfo.maxcount = daliyTaskInfo.limittimespercycle
						* daliyTaskInfo.earnnum;
				daliyTaskInfo.type = object.getInt("type");
				JSONArray array = object.getJSONArray("datas9992");
				// With no datas9992 record the progress is 0. Otherwise it is the first record's
				// timescurcycle times earnnum; for example, 2 × 10 = 20.
				if (array.length() == 0) {
					daliyTaskInfo.currentcount = 0;
				} else {
					int timescurcycle = array.getJSONObject(0).getInt(
							"timescurcycle");
					daliyTaskInfo.currentcount = daliyTaskInfo.earnnum
							* timescurcycle;
				}
				mDaliyTaskList.add(daliyTaskInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * *
	 * 
	 * @Description:显示数据
	 */
	private void showUI() {
		// A new adapter is set on each refresh, then the saved position and offset are applied.
		mListView.setAdapter(new DaliyTaskAdapter(this, mDaliyTaskList));
		mListView.setSelectionFromTop(mScrollPos, mScrollTop);
	}

	/* 滚动监听 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The offset is recorded on every state change once data exists; if there is no first
		// child, it falls back to 0.
		if (mDaliyTaskList.size() != 0) {
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The position is updated only when scrolling comes to rest.
			mScrollPos = mListView.getFirstVisiblePosition();
		}

	}

	/* 点击事件监听 */
	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {return;}
		switch (v.getId()) {
		
		case R.id.back_view:
			onBackPressed();
			break;

		case R.id.reload_btn:
			getData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Finishes with a slide-out transition; the back_view click also goes through here.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
