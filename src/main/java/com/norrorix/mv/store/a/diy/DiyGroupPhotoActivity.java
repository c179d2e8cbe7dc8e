/*
 * Lists one group's photo entries from a server in pages of 20, with a "create new" action that
 * adds entries locally. getData posts the current offset and group id, and tracks two flags.
 * mIsLoadFlags blocks overlapping requests until onAfter. mIsLoaded switches between the full-page
 * loading view for the first load and the footer spinner for later pages. A successful response is
 * parsed into mPhotoInfos, and mFooterLen decides whether the footer stays visible.
 * onScrolledToBottom requests another page only while the footer is visible. Requests carry a
 * per-instance tag so onDestroy can cancel them.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MyPhotoAdapter;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.dialog.user.CreateGroupPhotoDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneGroupPhotoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyGroupPhotoActivity extends Activity implements View.OnClickListener,
		OneGroupPhotoFilter, RecyclerScrollListener.ScrollCustomFilter {
	/** 上下文对象 */
	private static DiyGroupPhotoActivity mIntance;
	/** 唯一标识 */
	private final String mTAG = DiyGroupPhotoActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	/**
	 * 标题栏左侧视图
	 */
	private RelativeLayout mBack_View;
	/**
	 * 标题栏标题显示
	 */
	private TextView mTitle_Text;
	/**
	 * 标题栏加入视图
	 */
	private RelativeLayout mOperate_View;
	/**
	 * 标题栏加入显示
	 */
	private TextView mOperate_Text;
	/**
	 * 通用列表
	 */
	private RecyclerView mRecycler_View;
	/**
	 * 底部加载更多视图
	 */
	private View mFooter_View;
	/**
	 * 加载更多视图
	 */
	private RelativeLayout mLoadIng_View;
	/**
	 * 加载更多显示
	 */
	private TextView mLoadMore_Text;
	/**
	 * 页面加载视图
	 */
	private RelativeLayout mLoad_View;
	/**
	 * 页面加载动画
	 */
	private AnimationDrawable mAnimationDrawable;
	/**
	 * 重新加载
	 */
	private ImageView mReload_Img;
	/**
	 * 底部加载动画
	 */
	private AnimationDrawable mFooterAnimationDrawable;
	/**
	 * 通用列表适配器
	 */
	private RecyclerViewAdapter mAdapter;
	/**
	 * 通用信息存储列表
	 */
	private ArrayList<GroupPhotoInfo> mPhotoInfos = new ArrayList<GroupPhotoInfo>();
	/**
	 * 底部列表偏移高度
	 */
	private int mFooterHeight;
	/**
	 * 底部列表增加数量
	 */
	private int mFooterLen;
	/**
	 * 布局填充器
	 */
	private LayoutInflater mInflater;
	/** 组id */
	private int mGroupId;
	/**
	 * 是否首次加载完成
	 */
	private boolean mIsLoaded = false;
	/**
	 * 是否加载
	 */
	private boolean mIsLoadFlags = false;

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
		// 获取通用列表数据
		getData();
	}

	@Override
	protected void onDestroy() {
		// Cancels requests still running under this instance's tag; the timestamp in mTAG keeps
		// another instance's requests from matching.
		super.onDestroy();
		// 取消请求
		OkHttpUtils.getInstance().cancelTag(mTAG);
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
		// 关闭输入法
		Util.hideSoftInputView(mIntance);
	}

	/**
	 * 获取上下文数据
	 */
	private void getIntentData() {
		mIntance = this;
		// The group id comes from the "mGroupId" extra and is 0 when it is missing; the footer
		// height is 60dp converted to pixels for the footer visibility check.
		mGroupId = getIntent().getIntExtra("mGroupId", 0);
		// 实例化布局填充器
		mInflater = LayoutInflater.from(this);
		// 设置页脚高度
		mFooterHeight = Util.dip2px(this, 60.0F);
	}

	/**
	 * 初始化UI控件
	 */
	private void initUI() {
		// 标题栏左侧视图
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		// 标题栏标题显示
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		// 标题栏加入视图
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		// 标题栏加入显示
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		// 标题栏加入视图
		mOperate_View.setVisibility(View.VISIBLE);
		// 设置标题显示
		mTitle_Text.setText(R.string.jm_group_chapter_str);
		// 设置加入显示
		mOperate_Text.setText(R.string.jm_create_new_str);
		// 获取通用列表
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		// 获取底部加载更多视图
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		// 底部加载更多显示
		mLoadMore_Text = (TextView) mFooter_View
				.findViewById(R.id.loadmore_text);
		// 底部加载动画视图
		mLoadIng_View = (RelativeLayout) mFooter_View
				.findViewById(R.id.loading_view);
		// 底部加载动画
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View
				.findViewById(R.id.load_img)).getDrawable();
		// 首次加载视图
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		// 重新加载
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		// 获取页面动画
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img))
				.getDrawable();
	}

	/**
	 * 添加事件监听器
	 */
	private void addEventListener() {
		// 标题栏左侧视图点击事件
		mBack_View.setOnClickListener(this);
		// 标题栏右侧视图点击事件
		mOperate_View.setOnClickListener(this);
		// The reload image retries getData after a failed first load.
		mReload_Img.setOnClickListener(this);
		// The scroll listener calls back into onScrolledToBottom, which drives paging.
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
	}

	/**
	 * 获取通用列表数据
	 *
	 */
	private void getData() {
		// While a request is in flight the flag is true and further calls do nothing; onAfter sets
		// it back to false.
		if (!mIsLoadFlags) {
			mIsLoadFlags = true;
			HashMap<String, String> map = Util.getMap(this);
			// Before the first successful load the offset is 0; afterwards it is the current list
			// size, so with 20 entries loaded startow is "20" and the next 20 rows are requested.
			map.put("startow", String.valueOf(mIsLoaded ? mPhotoInfos.size()
					: 0));
			map.put("querynum", String.valueOf(20));
			map.put("groupid", String.valueOf(mGroupId));
			OkHttpUtils
					.post()
					.url("http://server.example:8080/app/json/querygroupuserimgtypes")
					.params(map)
					.tag(mTAG)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onBefore(Request request) {
							// The first load shows the full-page loader and hides the reload
							// image; later pages show the footer spinner in place of the "load
							// more" text.
							if (!mIsLoaded) {
								mLoad_View.setVisibility(View.VISIBLE);
								mReload_Img.setVisibility(View.GONE);
								if (!mAnimationDrawable.isRunning())
									mAnimationDrawable.start();
							} else {
								mLoadMore_Text.setVisibility(View.GONE);
								mLoadIng_View.setVisibility(View.VISIBLE);
								if (!mFooterAnimationDrawable.isRunning())
									mFooterAnimationDrawable.start();
							}
						}

						@Override
						public void onAfter() {
							// Clears the in-flight flag and hides both loading indicators,
							// restoring the footer text.
							mIsLoadFlags = false;
							mLoad_View.setVisibility(View.GONE);
							mLoadMore_Text.setVisibility(View.VISIBLE);
							mLoadIng_View.setVisibility(View.GONE);
							if (mAnimationDrawable.isRunning())
								mAnimationDrawable.stop();
							if (mFooterAnimationDrawable.isRunning())
								mFooterAnimationDrawable.stop();
						}

						@Override
						public void onError(Call call, Exception e) {
							// Skips all UI work if the activity has been destroyed or is
							// finishing, since the reply can arrive after the screen closes.
							if (mIntance == null || mIntance.isFinishing()) {
								return;
							}
							Util.toastDialogMessage(mIntance, e.toString());
							System.out
									.println("OkHttpInterUtil.start() "
											+ e.toString());
							// The reload image appears only when the first load has not succeeded;
							// a failed later page leaves the existing list in place.
							if (!mIsLoaded)
								mReload_Img.setVisibility(View.VISIBLE);
						}

						@Override
						public void onResponse(String response) {
							if (mIntance == null || mIntance.isFinishing()) {
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(response);
								// 获取请求成功标志
								int code = jsonObject.getInt("code");
								// A code of 0 means the server refused, and its "msg" is shown as
								// a toast; any other code carries a "data" array that is parsed.
								if (code == 0) {
									Util.toastMessage(mIntance,
											jsonObject.getString("msg"));
								} else {
									// 获取请求数据信息
									JSONArray jsonArray = jsonObject
											.getJSONArray("data");
									// 解析数据信息
									mFooterLen = JsonDataUtil
											.getIntance()
											.jsonQueryGroupPhotos(mIntance,
													jsonArray, mPhotoInfos);
									// Marking the first load done makes later calls use the list
									// size as offset and the footer spinner as indicator.
									mIsLoaded = true;
									if (!mIsLoaded) {
										if (mFooterLen >= 0)
											mIsLoaded = true;
										else {
											mReload_Img.setVisibility(View.VISIBLE);
											return;
										}
									}
									// Runs for every successful page, updating the footer and
									// refreshing or creating the adapter.
									showUI();
								}
							} catch (JSONException e) {
								System.out
										.println("UserGroupListActivity.getData()"
												+ e.toString());
							}
						}
					});
		}
	}

	/**
	 * 显示UI界面
	 */
	private void showUI() {
		// Whether the footer stays visible depends on mFooterLen, the count returned by
		// jsonQueryGroupPhotos, and the footer height; onScrolledToBottom checks that visibility,
		// so this decides whether paging continues.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		// 判断是否需要重新填充数据
		if (mAdapter != null) {
			// 刷新适配器
			mAdapter.notifyDataSetChanged();
		} else {
			// The adapter and footer are set up once, on the first successful load; later pages
			// only notify, because the adapter holds the same mPhotoInfos list.
			RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
			mRecycler_View.setLayoutManager(manager);
			// 创建适配器装饰器
			MyPhotoAdapter adapter = new MyPhotoAdapter(this, mRecycler_View,
					mPhotoInfos, 1);
			// 创建适配器
			mAdapter = new RecyclerViewAdapter(adapter);
			// 设置适配器
			mRecycler_View.setAdapter(mAdapter);
			// 添加底部视图
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}

	/**
	 * 单击处理事件
	 */
	@Override
	public void onClick(View v) {
		// Ignores a click that comes too soon after the previous one.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		// 返回上一界面
		case R.id.back_view:
			onBackPressed();
			break;
		// 到创建界面
		case R.id.operate_view:
			// The dialog gets this activity as its OneGroupPhotoFilter, so a created entry comes
			// back through oneGroupPhotoFilter.
			new CreateGroupPhotoDialog(this, this, mGroupId, 1);
			break;
		case R.id.reload_img:
			getData();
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
		// Leaves through Util.closeActivity instead of the default back handling.
		Util.closeActivity(this);
	}

	/**
	 * 一条信息回调方法
	 */
	@Override
	public void oneGroupPhotoFilter(GroupPhotoInfo photoInfo) {
		// The new entry goes at the end of the list; the adapter is refreshed only if the first
		// load has already built it.
		mPhotoInfos.add(photoInfo);
		// 刷新适配器
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrolledToBottom() {
		// The footer is visible only while more pages may exist, so reaching the bottom after the
		// last page does not send a request.
		if (mFooter_View.getVisibility() == View.VISIBLE) {
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int newState) {
	}
}
