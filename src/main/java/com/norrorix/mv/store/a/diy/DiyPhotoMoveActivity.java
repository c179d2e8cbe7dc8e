/*
 * Loads a paged list of photo groups from a server and shows it in a RecyclerView with a load-more
 * footer, letting the user add new groups through a dialog. mFromType chooses between a user list
 * and a group list, and only the group list sends a group id. getData is the one entry for every
 * request: the first-load flag decides the row offset and which spinner is shown, and an in-flight
 * flag blocks overlapping calls. Results are appended to the shared mPhotoInfos, which the adapter
 * reads directly. Every request carries a per-instance tag that onDestroy cancels.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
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
import com.norrorix.mv.store.adapter.diy.MovePhotoAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.dialog.user.CreateGroupPhotoDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneGroupPhotoFilter;
import com.norrorix.mv.store.utils.filter.TwoIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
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

public class DiyPhotoMoveActivity extends Activity implements View.OnClickListener, OneGroupPhotoFilter,
		TwoIntFilter {

	/**
	 * The creation time is added to the class name so each instance gets its own tag, and
	 * onDestroy cancels only this instance's pending calls.
	 */
	private final String mTAG = DiyPhotoMoveActivity.class.getSimpleName() + System.currentTimeMillis();

	private RelativeLayout mBack_View, mOperate_View;

	private LayoutInflater mInflater;
	private RecyclerViewAdapter mAdapter;
	private RecyclerView mRecycler_View;
	private RelativeLayout mLoadIng_View,mLoad_View;
	private TextView mTitle_Text, mOperate_Text, mLoadMore_Text;
	private ImageView mReload_Img;
	private View mFooter_View;
	/**
	 * This is set in getIntentData to the most recently created instance, and the network
	 * callbacks check it for null or finishing before touching views.
	 */
	private static DiyPhotoMoveActivity mIntance;
	private ArrayList<GroupPhotoInfo> mPhotoInfos = new ArrayList<>();
	private GroupPhotoInfo mPhotoInfo;
	/**
	 * This is true while a request is in flight. getData sets it and onAfter clears it, so scrolls
	 * or reload taps during a request send nothing.
	 */
	private boolean mIsLoadFlags;
	private int mCurrrntIndex, mFooterLen, mTypeId, mMaxCount;
	private int mFromType;
	private String mUrl = "", mUrl2 = "";
	private int mFooterHeight;
	/**
	 * This stays false until the first response with a non-zero code. It picks the request offset
	 * (zero or the list size) and whether the full-screen loader or the footer spinner is used.
	 */
	private boolean mIsLoaded = false;
	
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	private UploadDialog mUploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_normal_recyclerview_with_header);
		this.getIntentData();
		this.initUI();
		this.addEventListener();
		// A request is sent on every creation, including recreation from saved state, since the
		// list is not kept in the saved state.
		this.getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(mTAG);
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
		
		// This uses the static instance field rather than this.
		Util.hideSoftInputView(mIntance);
	}

	private void getIntentData() {
		mIntance = DiyPhotoMoveActivity.this;
		Intent intent = this.getIntent();
		mFromType = intent.getIntExtra("mFromType", 0);
		// Zero selects the user URL and any other value selects the group URL, but only a value of
		// 1 adds the groupid parameter in getData.
		mUrl = mFromType == 0 ? "http://it.example:8080/jmtravel/json/queryuserimgtypes"
				: "http://it.example:8080/jmtravel/json/querygroupuserimgtypes";
		// With mFromType 1, callers must supply this extra, because getData dereferences it
		// without a null check.
		mPhotoInfo = (GroupPhotoInfo) intent
				.getSerializableExtra("groupPhotoInfo");
		this.mInflater = LayoutInflater.from(this);
		// The 60dp footer height in pixels is handed to Util.isShowFooterView together with
		// mFooterLen.
		this.mFooterHeight = Util.dip2px(this, 60.0F);

		mMaxCount = DiyInfo.getmImageList().size();
	}

	private void initUI() {
		this.mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		this.mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		this.mOperate_View = (RelativeLayout) this
				.findViewById(R.id.operate_view);
		this.mOperate_Text = (TextView) this.findViewById(R.id.operate_text);
		this.mOperate_View.setVisibility(View.VISIBLE);

		this.mTitle_Text.setText(R.string.jm_my_chapter_str);
		this.mOperate_Text.setText(R.string.jm_create_new_str);

		this.mRecycler_View = (RecyclerView) this
				.findViewById(R.id.recycler_view);

		// The footer is inflated with no parent and attached to the list only when showUI creates
		// the adapter.
		this.mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);

		this.mLoadMore_Text = (TextView) this.mFooter_View
				.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
		
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();//获取AnimationDrawable对象 
	}

	private void addEventListener() {
		this.mBack_View.setOnClickListener(this);
		this.mOperate_View.setOnClickListener(this);
		this.mReload_Img.setOnClickListener(this);
		this.mRecycler_View.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loading more needs an idle list, an adapter (so the first page has loaded), a
				// footer that is laid out and visible, and the last adapter position on screen;
				// with 21 adapter items, for example, the last visible position must be 20.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter != null
						&& mFooter_View.isShown() && mFooter_View.getHeight() > 0
						&& ((LinearLayoutManager) recyclerView.getLayoutManager())
								.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
					getData();
				}
			}
		});
	}

	private void getData() {
		if (!mIsLoadFlags) {
			mIsLoadFlags = true;
			
			HashMap<String, String> map = Util.getMap(this);
			// The first page requests offset 0. Later pages start at the current list size, so
			// after 20 entries the request is startow 20 with querynum 20.
			map.put("startow", String.valueOf(mIsLoaded ? mPhotoInfos.size() : 0));
			map.put("querynum", String.valueOf(20));

			if (mFromType == 1) {
				map.put("groupid", String.valueOf(mPhotoInfo.mGroupId));
			}

			OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build()
					.execute(new StringCallback() {
						@Override
						public void onBefore(Request request) {
							// 显示提示框
							if (!mIsLoaded) {
								mLoad_View.setVisibility(View.VISIBLE);
								mReload_Img.setVisibility(View.GONE);
								if (!mAnimationDrawable.isRunning()) {
									mAnimationDrawable.start();
								}
							} else {
								mLoadMore_Text.setVisibility(View.GONE);
								mLoadIng_View.setVisibility(View.VISIBLE);
								if (!mFooterAnimationDrawable.isRunning()) {
									mFooterAnimationDrawable.start();
								}
							}
						}

						@Override
						public void onError(Call call, Exception e) {
							if (mIntance == null || mIntance.isFinishing())
								return;
							Util.toastDialogMessage(mIntance, e.toString());
							System.out.println("OkHttpInterUtil.start() "
									+ e.toString());
							// The reload button comes back only if nothing has loaded yet; a
							// failed later page leaves the existing list as it is.
							if (!mIsLoaded) {
								mReload_Img.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onResponse(String response) {
							if (mIntance == null || mIntance.isFinishing())
								return;

							try {
								JSONObject json = new JSONObject(response);
								int code = json.getInt("code");
								// A code of 0 is treated as a failure and the server's msg is
								// shown; any other code means data is present.
								if (code == 0) {
									Util.toastMessage(mIntance,
											json.getString("msg"));
								} else {
									JSONArray dataArray = json
											.getJSONArray("data");
									// This parses the data array into mPhotoInfos and keeps the
									// returned length, which showUI passes to
									// Util.isShowFooterView.
									mFooterLen = JsonDataUtil
											.getIntance()
											.jsonQueryGroupPhotos(mIntance,
													dataArray, mPhotoInfos);
									mIsLoaded = true;
									if (!mIsLoaded) {
										if (mFooterLen < 0) {
											mReload_Img.setVisibility(View.VISIBLE);
											return;
										}
										mIsLoaded = true;
									}

									showUI();
								}
							} catch (JSONException e) {
								System.out.println("UserGroupListActivity.getData()"
										+ e.toString());
							}
						}

						@Override
						public void onAfter() {
							// 隐藏加载进度
							mIsLoadFlags = false;
							// Both spinners are hidden and stopped whichever branch onBefore took,
							// leaving the footer showing its text again.
							mLoad_View.setVisibility(View.GONE);
							mLoadMore_Text.setVisibility(View.VISIBLE);
							mLoadIng_View.setVisibility(View.GONE);
							if(mAnimationDrawable.isRunning()){
								mAnimationDrawable.stop();
							}
							if(mFooterAnimationDrawable.isRunning()){
								mFooterAnimationDrawable.stop();
							}
						}
					});
		}
	}
	
	/**
	 * The first call sets up the layout manager, wraps MovePhotoAdapter over the shared list and
	 * attaches the footer once. Later calls only refresh it.
	 */
	private void showUI() {
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mRecycler_View
					.setLayoutManager(new LinearLayoutManager(this));
			mAdapter = new RecyclerViewAdapter(
					new MovePhotoAdapter(this, this, mRecycler_View,
							mPhotoInfos, mFromType));
			mRecycler_View.setAdapter(mAdapter);

			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
		}
	}

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				new CreateGroupPhotoDialog(this,this,0,2);
				break;
			case R.id.reload_img:
				// Because the first-load flag is still false here, the retry starts again from
				// offset 0.
				getData();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	public void oneGroupPhotoFilter(GroupPhotoInfo photoInfo) {
		// The entry goes at the end of the shared list. If no adapter exists yet, it appears once
		// showUI builds one, and it also raises the offset used for the next page.
		mPhotoInfos.add(photoInfo);
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void twoIntFilter(int spare, int typeId) {
		// Only typeId is kept; spare is ignored.
		mTypeId  = typeId;
		System.out.println("DiyPhotoMoveActivity.enclosing_method()" + typeId);
	}
}
