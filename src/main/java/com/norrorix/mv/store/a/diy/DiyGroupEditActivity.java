/*
 * Shows the stored groups in a three-column grid where they can be dragged, then writes the edited
 * list back when the user confirms. getDates reads the groups from JsonDataUtil on a background
 * thread, and onPostExecute hands the result to showUI. The adapter gets the same list instance in
 * mGroupList that saveDatas later writes, so any reorder or removal the adapter makes to that list
 * is what gets stored. Confirming stores the groups, resets the selected group index when groups
 * remain, returns RESULT_OK and closes the screen.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.DiyGroupEditAdapter;
import com.norrorix.mv.store.adapter.helper.ItemDragHelperCallback;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyGroupEditActivity extends Activity implements View.OnClickListener {
	/** 上下文对象 */
	private static DiyGroupEditActivity mIntance;

	/** 标题栏左侧视图 */
	private RelativeLayout mBack_View;
	/** 标题栏标题显示 */
	private TextView mTitle_Text;
	/** 标题栏右侧视图 */
	private RelativeLayout mOperate_View;
	/** 标题栏操作显示 */
	private TextView mOperate_Text;
	/** 通用列表 */
	private RecyclerView mRecycler_View;
	/** 进度条对话框 */
	private WaitDialog mWaitDialog;
	/** 通用列表适配器 */
	private DiyGroupEditAdapter mAdapter;
	/** 通用列表布局管理器 */
	private RecyclerView.LayoutManager mManager;
	/** 当前分组属性列表 */
	private ArrayList<JSONObject> mGroupList = new ArrayList<JSONObject>();

	/**
	 * 获取上下文对象
	 *
	 * @return
	 */
	public DiyGroupEditActivity getIntance() {
		// Returns the static field, not necessarily this object; it is set during onCreate and set
		// to null in onDestroy, so callers get null once the screen is destroyed.
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header);

		// 获取上下文数据
		getIntentData();
		// 初始化UI控件
		initUI();
		// 添加事件监听器
		addEventListener();
		// Data loads on a fresh start and also when the instance is recreated from saved state.
		if (savedInstanceState == null) {
			// 加载数据
			if (this == null) {
				return;
			}
			getDates();
		} else {
			getDates();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the destroyed activity is no longer reachable through
		// mIntance.
		mIntance = null;
	}

	/**
	 * 获取上下文数据
	 */
	private void getIntentData() {
		// Only stores this activity in the static field; no Intent extras are read here.
		mIntance = this;
	}

	/**
	 * 初始化UI控件
	 */
	private void initUI() {
		// 标题栏左侧视图
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		// 标题栏右侧视图
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		// The right title-bar view is the confirm control that triggers saveDatas, so it is made
		// visible for this screen.
		mOperate_View.setVisibility(View.VISIBLE);
		// 标题栏标题显示
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		// 标题栏操作显示
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		// 设置标题样式
		mTitle_Text.setText(R.string.jm_sort_delete_str);
		// 设置操作样式
		mOperate_Text.setText(R.string.jm_sure_str);
		// 获取通用列表
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
	}

	/**
	 * 添加事件监听器
	 */
	private void addEventListener() {
		// 标题栏左侧视图单击事件监听器
		mBack_View.setOnClickListener(this);
		// 标题栏右侧视图单击事件监听器
		mOperate_View.setOnClickListener(this);
	}

	/**
	 * 获取当前分组，属性列表
	 */
	private void getDates() {
		// showUI is called only from onPostExecute, so the grid and adapter are built only after
		// the stored list has been read.
		new AsyncTask<Void, Void, ArrayList<JSONObject>>() {
			@Override
			protected void onPreExecute() {
				// 实例化进度对话框
				mWaitDialog = new WaitDialog(DiyGroupEditActivity.this);
				// 设置提示消息
				mWaitDialog.setMessage("正在加载组信息。。。");
				// 设置无法取消
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected ArrayList<JSONObject> doInBackground(Void... params) {
				// This empty array is replaced a few lines below by the array read from
				// JsonDataUtil.
				JSONArray jsonArray = new JSONArray();
				// 数据存储
				ArrayList<JSONObject> groupList = new ArrayList<>();
				// 获取当前分组，数据列表
				jsonArray = JsonDataUtil.getIntance().jsonGetGroupArray();

				// An entry that fails getJSONObject is logged and skipped, so the list can be
				// shorter than the stored array; an empty array gives an empty list and an empty
				// grid.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						groupList.add(jsonArray.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return groupList;
			}

			@Override
			protected void onPostExecute(ArrayList<JSONObject> result) {
				// Replacing the field before showUI makes the adapter and saveDatas share this one
				// list instance.
				mGroupList = result;

				Util.closeDialog(mWaitDialog);
				// 显示UI
				showUI();
			}

		}.execute();
	}

	/**
	 * 显示UI
	 */
	private void showUI() {
		// 获取布局管理器
		mManager = new GridLayoutManager(this, 3);
		// GridLayoutManager with span 3 lays items out three per row, so seven groups fill rows of
		// 3, 3 and 1.
		mRecycler_View.setLayoutManager(mManager);
		// 实例化回调对象
		ItemDragHelperCallback callback = new ItemDragHelperCallback();
		// Drag behaviour comes from ItemDragHelperCallback, and the same helper attached here is
		// also passed to the adapter.
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(mRecycler_View);
		// 实例化适配器
		mAdapter = new DiyGroupEditAdapter(this, helper, mGroupList, mRecycler_View);
		// 设置适配器
		mRecycler_View.setAdapter(mAdapter);
	}

	/**
	 * 保存当前排序数据到本地json
	 */
	private void saveDatas() {
		// Items are copied in current list order, so the order left in the grid is the order
		// written. If the chapter still has at least one group afterwards, the group index is
		// reset to 0; with zero groups it is left unchanged.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mGroupList.size(); i++) {
			jsonArray.put(mGroupList.get(i));
		}
		// 更新本地配置文件
		JsonDataUtil.getIntance().jsonUpdateGroups(this, jsonArray);
		// 存在分组，自动选择第一个分组
		if (JsonDataUtil.getIntance().jsonGetGroupNum(DiyInfo.getmChapterJson()) > 0) {
			// 重置分组，属性下标
			DiyInfo.setmGroupIndex(this, 0);
		}
		// The empty Intent with RESULT_OK tells the calling screen that the groups were saved.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 当某个控件被点击时执行
	 */
	@Override
	public void onClick(View v) {
		// Back leaves through onBackPressed without setting a result, so the caller gets the
		// default RESULT_CANCELED. Only the operate view saves.
		switch (v.getId()) {
		// 标题栏左侧视图
		case R.id.back_view:
			// 回退处理
			onBackPressed();
			break;
		// 标题栏右侧视图
		case R.id.operate_view:
			// 保存数据
			saveDatas();
			break;
		default:
			break;
		}
	}

	/**
	 * 回退事件
	 */
	@Override
	public void onBackPressed() {
		// 关闭当前界面
		super.onBackPressed();
	}
}
