/*
 * Shows the user's coin balance and a horizontal list of recharge products before exporting a
 * chapter. Loading is two chained POSTs: with mThreadType 1 it fetches the balance and stores it
 * through UserDao, then switches mThreadType to 2 and calls getDatas again for the product list.
 * After the product request, onAfter starts JudgeExportChapterThread. Both export threads receive
 * this activity, and noValueFilter moves mType to 1, which turns the export button into a link to
 * the download page. The recharge panel is scaled in and out by startAnim, and Alipay results
 * arrive on mHandler to credit the balance.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.UserRechargeAdapter;
import com.norrorix.mv.store.bean.ProductInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.alipay.PayResult;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.pay.AlipayThread;
import com.norrorix.mv.store.utils.thread.user.ExportChapterThread;
import com.norrorix.mv.store.utils.thread.user.JudgeExportChapterThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导出视频页面
 */
public class UserExportActivity extends Activity implements View.OnClickListener,
		Animation.AnimationListener, UserRechargeAdapter.SelectCustomFilter,NoValueFilter {

	/**
	 * Holds the live instance so code elsewhere can reach it through getIntance. It is set in
	 * getIntentData and cleared in onDestroy.
	 */
	public static UserExportActivity mIntance;
	private final String mTAG = UserExportActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	private ImageView mReload_Img;
	private ScrollView mScroll_View;
	private TextView mWealth_Text, mMoney_Text, mTitle_Text;
	private RelativeLayout mBack_View, mLoad_View;
	private Button mPrepareRecharge_Btn, mSureRecharge_Btn, mSureExport_Btn;
	private LinearLayout mRecharge_View, mTakeBack_View;
	private RecyclerView mRecycler_View;

	private AnimationDrawable mAnimationDrawable;
	private ScaleAnimation mScaleAnimation;

	private ArrayList<ProductInfo> mProductList = new ArrayList<ProductInfo>();
	private ProductInfo mProductInfo = new ProductInfo();
	private UserInfo mUserInfo = new UserInfo();

	private int mChapterId, mThreadType;
	/**
	 * mIsIn is true while the recharge panel is fully open. mIsStartAnim is true while a panel
	 * animation runs. mIsLoaded becomes true only after the product list has been shown, and it
	 * decides whether a recreated page reloads or restores.
	 */
	private boolean mIsIn = false, mIsStartAnim = false, mIsLoaded = false;

	private int mType = 0;// 0 未导出，1 导出中

	public static UserExportActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_export);
		getIntentData();
		initUI();
		addEventListener();
		// On a fresh start, loading begins with the balance request. On recreation, loading is
		// left to onRestoreInstanceState, which runs after onCreate.
		if (savedInstanceState == null) {
			mThreadType = 1;
			getDatas();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(mTAG);
		mIntance = null;
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("productList", mProductList);
		outState.putSerializable("productInfo", mProductInfo);
		outState.putSerializable("userInfo", mUserInfo);
		outState.putBoolean("isLoaded", mIsLoaded);
		outState.putInt("threadType", mThreadType);
	}

    @SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoaded = savedInstanceState.getBoolean("isLoaded");
		mThreadType = savedInstanceState.getInt("threadType");
		// The restored mThreadType is kept, so a page saved during the product request reloads
		// only the products and skips the balance.
		if (!mIsLoaded) {
			getDatas();
		} else {
			mProductList = (ArrayList<ProductInfo>) savedInstanceState
					.getSerializable("productList");
			mProductInfo = (ProductInfo) savedInstanceState
					.getSerializable("productInfo");
			mUserInfo = (UserInfo) savedInstanceState
					.getSerializable("userInfo");
			showUI();
		}
	}

	private void getIntentData() {
		mIntance = this;
		mChapterId = getIntent().getIntExtra("chapterId", 0);
		// The starting balance comes from the local user record. It is later overwritten by the
		// server value and by completed payments.
		mUserInfo = UserDao.getInstan(this).getUserByUserId(Util.getLoginUserId(this));
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_export_viode_str);
		mScroll_View = (ScrollView) findViewById(R.id.scroll_view);
		mPrepareRecharge_Btn = (Button) findViewById(R.id.preparerecharge_btn);
		mSureRecharge_Btn = (Button) findViewById(R.id.surerecharge_btn);
		mSureExport_Btn = (Button) findViewById(R.id.sureexport_btn);
		mRecharge_View = (LinearLayout) findViewById(R.id.recharge_view);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mWealth_Text = (TextView) findViewById(R.id.welath_text);
		mMoney_Text = (TextView) findViewById(R.id.money_text);
		mTakeBack_View = (LinearLayout) findViewById(R.id.takeback_view);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img))
				.getDrawable();
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mPrepareRecharge_Btn.setOnClickListener(this);
		mSureRecharge_Btn.setOnClickListener(this);
		mSureExport_Btn.setOnClickListener(this);
		mTakeBack_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
	}

	/**
	 * 开始动画
	 */
	private void startAnim() {
		if (!mIsIn) {
			// Pivot type 1 is Animation.RELATIVE_TO_SELF, so the panel grows from 0 to full size
			// around its own centre over 400 ms. The panel is made visible before growing. When
			// closing, it stays visible until onAnimationEnd hides it.
			mScaleAnimation = new ScaleAnimation(0, 1, 0, 1, 1, 0.5f, 1, 0.5f);
			mPrepareRecharge_Btn.setVisibility(View.GONE);
			mRecharge_View.setVisibility(View.VISIBLE);
		} else {
			mScaleAnimation = new ScaleAnimation(1, 0, 1, 0, 1, 0.5f, 1, 0.5f);
		}
		mScaleAnimation.setDuration(400);
		mScaleAnimation.setAnimationListener(this);
		mRecharge_View.startAnimation(mScaleAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mIsStartAnim = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mIsStartAnim = false;
		// The open/closed state flips only when an animation finishes. A closing animation
		// restores the prepare button and removes the panel from the layout.
		mIsIn = !mIsIn;
		if (!mIsIn) {
			mPrepareRecharge_Btn.setVisibility(View.VISIBLE);
			mRecharge_View.setVisibility(View.GONE);
		}
	}

	private void getDatas() {
		HashMap<String, String> map = new HashMap<String, String>();
		String url;
		if (mThreadType == 1) {
			url = "http://api.example:8080/jmtravel/json/querywealth";
			map.put("userid", String.valueOf(Util.getLoginUserId(this)));
		} else {
			url = "http://api.example:8080/jmtravel/json/queryothersproducts";
			// Type 1 asks the server for products of type 1. Both requests also carry loginuserid,
			// platform and version.
			map.put("type", String.valueOf(1));
		}
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(this)));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");
		OkHttpUtils.post().url(url).params(map).tag(mTAG).build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						// Content and the export button are hidden while loading. For the balance
						// request the loading view stays up through the chained product request,
						// and only onAfter of the product request or showErrorUI takes it down.
						mScroll_View.setVisibility(View.GONE);
						mSureExport_Btn.setVisibility(View.GONE);
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Img.setVisibility(View.GONE);
						if (!mAnimationDrawable.isRunning()) {
							mAnimationDrawable.start();
						}
					}

					@Override
					public void onAfter() {
						if (mThreadType == 2) {
							mLoad_View.setVisibility(View.GONE);
							if (mAnimationDrawable.isRunning()) {
								mAnimationDrawable.stop();
							}
						
							// The export check starts only after the product request ends, that
							// is, after the balance request has already led on to it.
							new JudgeExportChapterThread(mIntance,mIntance,mChapterId).start();
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (UserExportActivity.this != null
								&& !UserExportActivity.this.isFinishing()) {
							mReload_Img.setVisibility(View.VISIBLE);
							showErrorUI();
							Util.toastMessage(UserExportActivity.this,
									e.toString());
						}
					}

					@Override
					public void onResponse(String result) {
						if (UserExportActivity.this != null
								&& !UserExportActivity.this.isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									mReload_Img.setVisibility(View.VISIBLE);
									showErrorUI();
									Util.toastMessage(UserExportActivity.this,
											jsonObject.getString("msg"));
								} else {
									JSONArray jsonArray = jsonObject
											.getJSONArray("data");
									// If jsonWealthData returns a negative length, the reload
									// button appears. The parsed balance is still shown and saved,
									// and the product request still follows.
									if (mThreadType == 1) {
										int len = JsonDataUtil.getIntance()
												.jsonWealthData(
														UserExportActivity.this,
														jsonArray, mUserInfo);
										if (len < 0) {
											mReload_Img.setVisibility(View.VISIBLE);
											showErrorUI();
										}
										setWealth(mUserInfo.mWealth);
										UserDao.getInstan(
												UserExportActivity.this)
												.updateWealthByUserId(
														mUserInfo);
										mThreadType = 2;
										getDatas();
									} else {
										int len = JsonDataUtil.getIntance()
												.jsonProductDatas(
														UserExportActivity.this,
														jsonArray, mProductList,
														1,
														1);
										if (len < 0) {
											mReload_Img.setVisibility(View.VISIBLE);
										} else {
											mIsLoaded = true;
											mScroll_View.setVisibility(View.VISIBLE);
											mSureExport_Btn.setVisibility(View.VISIBLE);
											mProductInfo = mProductList.get(0);
											showUI();
										}
									}
								}
							} catch (JSONException e) {
								mReload_Img.setVisibility(View.VISIBLE);
								showErrorUI();
								Util.toastMessage(UserExportActivity.this,
										e.toString());
							}
						}
					}

				});
	}
	
	/**
	 * 显示错误界面
	 */
	private void showErrorUI() {
		// Hides the loader only while in the balance step. In the product step, onAfter hides it.
		if (mThreadType == 1) {
			mLoad_View.setVisibility(View.GONE);
			if (mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
			}
		}
	}

	private void showUI() {
		// A new adapter is built on every call, including after a restore, and it reports picks
		// back through selectProduct.
		UserRechargeAdapter mRecharge_Adapter = new UserRechargeAdapter(this,this,
				mProductList, 0);
		mRecycler_View.setAdapter(mRecharge_Adapter);
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		selectProduct(mProductInfo);
	}

	@Override
	public void selectProduct(ProductInfo productInfo) {
		mProductInfo = productInfo;
		mMoney_Text.setText(String.valueOf(mProductInfo.mSpendMoney));
	}

	public void setWealth(int wealth) {
		mUserInfo.mWealth = wealth;
		// With a wealth of 50 this reads the label, then " 50 ", then the unit string.
		mWealth_Text.setText(getString(R.string.jm_export_video_tv_3_str)+ " "
				+ mUserInfo.mWealth + " "+ getString(R.string.jm_count_str));
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			PayResult payResult = new PayResult((String) msg.obj);
			String resultStatus = payResult.getResultStatus();
			// 9000 is Alipay's success status: the chosen product's coins are added, for example
			// 50 + 30 = 80, and saved through UserDao. 8000 means the payment is still being
			// processed, and nothing is credited.
			if (TextUtils.equals(resultStatus, "9000")) {
				Util.toastMessage(UserExportActivity.this,
						R.string.jm_pay_success_str);
				mUserInfo.mWealth += mProductInfo.mCoin;
				setWealth(mUserInfo.mWealth);
				UserDao.getInstan(UserExportActivity.this).updateWealthByUserId(
						mUserInfo);
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Util.toastMessage(UserExportActivity.this,
						R.string.jm_wait_pay_str);
			} else {
				Util.toastMessage(UserExportActivity.this,
						R.string.jm_pay_fail_str);
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.preparerecharge_btn:
			case R.id.takeback_view:
				startAnim();
				break;
			case R.id.surerecharge_btn:
				new AlipayThread(this,mHandler,mProductInfo).start();
				break;
			case R.id.reload_img:
				getDatas();
				break;
			case R.id.sureexport_btn:
				// While mType is 0 a new export is started. Once noValueFilter has set it to 1,
				// the same button opens UserDownloadActivity instead.
				if (mType == 0) {
	                new ExportChapterThread(this,this, mChapterId).start();
				}else {
					Intent intent = new Intent(UserExportActivity.this, UserDownloadActivity.class);
					startActivity(intent);
					Util.openActivity(this);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses during a panel animation are ignored. An open panel is animated closed
		// instead of leaving the page.
		if (!mIsStartAnim) {
			if (mIsIn) {
				startAnim();
			} else {
				Util.closeActivity(this);
			}
		}
	}

	@Override
	public void noValueFilter() {
		mType = 1;
		mSureExport_Btn.setText(R.string.jm_exporting_str);
	}

}
