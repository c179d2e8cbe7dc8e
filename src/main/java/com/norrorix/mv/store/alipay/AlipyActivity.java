/*
 * Gold-coin recharge screen. onCreate starts getDatas, which posts the product query under mTAG; a
 * good response fills mProductList, installs UserRechargeAdapter and preselects the first product,
 * revealing the confirm button. Confirm runs AlipayThread with mHandler and the chosen product,
 * and handleMessage reads msg.obj as the pay result string, turns it into a toast and closes the
 * screen on success. onDestroy cancels pending requests under this screen's tag and AlipayThread's
 * tag.
 */
package com.norrorix.mv.store.alipay;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.UserRechargeAdapter;
import com.norrorix.mv.store.bean.ProductInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.alipay.PayResult;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.pay.AlipayThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币充值：选择充值产品，经支付宝付款（AlipayThread），按返回的 resultStatus 提示结果
 */
public class AlipyActivity extends Activity implements View.OnClickListener,
		UserRechargeAdapter.SelectCustomFilter {

	/**
	 * Computed once when the class is initialised, so every instance of this screen shares the
	 * same tag.
	 */
	public static final String mTAG = AlipyActivity.class.getSimpleName() + System.currentTimeMillis();
	private RelativeLayout mBack_View;
	private RecyclerView mRecycler_View;
	private TextView mMoney_Text;
	private Button mSureRecharge_Btn;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private ImageView mReload_Img;
	private ArrayList<ProductInfo> mProductList = new ArrayList<ProductInfo>();
	/**
	 * Product the confirm button pays for; null until the first successful load, so confirm does
	 * nothing before then.
	 */
	private ProductInfo mProductInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipy);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_want_recharge_str);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		mMoney_Text = (TextView) findViewById(R.id.money_text);
		mSureRecharge_Btn = (Button) findViewById(R.id.surerecharge_btn);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		mBack_View.setOnClickListener(this);
		mSureRecharge_Btn.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		getDatas();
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
		OkHttpUtils.getInstance().cancelTag(mTAG);
		OkHttpUtils.getInstance().cancelTag(AlipayThread.mTAG);
	}

	/**
	 * 获取充值产品
	 */
	private void getDatas() {
		// Every load starts from the same state, with confirm and reload hidden and the animation
		// running; the callbacks then reveal either confirm or reload.
		mSureRecharge_Btn.setVisibility(View.GONE);
		mReload_Img.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(1));
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(this)));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");
		OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/queryothersproducts")
				.params(map).tag(mTAG).build().execute(new StringCallback() {

					@Override
					public void onAfter() {
						// Stops the loading animation once the request is over.
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						// Skips UI changes when the screen is already closing.
						if (!isFinishing()) {
							mReload_Img.setVisibility(View.VISIBLE);
							Util.toastMessage(AlipyActivity.this, R.string.jm_net_is_not_connect_str);
						}
					}

					@Override
					public void onResponse(String result) {
						if (isFinishing()) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A "code" of 0 shows the server's "msg" and offers reload; a missing
							// field throws JSONException and ends in the catch below.
							if (jsonObject.getInt("code") == 0) {
								mReload_Img.setVisibility(View.VISIBLE);
								Util.toastMessage(AlipyActivity.this, jsonObject.getString("msg"));
								return;
							}
							// Cleared before parsing so a reload does not append to the previous
							// products.
							mProductList.clear();
							// A negative return from the parser counts as failure: reload is
							// offered and no adapter is installed.
							if (JsonDataUtil.getIntance().jsonProductDatas(AlipyActivity.this,
									jsonObject.getJSONArray("data"), mProductList,
									Util.getLoginUserId(AlipyActivity.this), 1) < 0) {
								mReload_Img.setVisibility(View.VISIBLE);
								return;
							}
							mRecycler_View.setAdapter(new UserRechargeAdapter(AlipyActivity.this,
									AlipyActivity.this, mProductList, 0));
							// Preselecting the first product sets both the shown price and
							// mProductInfo without a tap.
							selectProduct(mProductList.get(0));
							mSureRecharge_Btn.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							mReload_Img.setVisibility(View.VISIBLE);
							Util.toastMessage(AlipyActivity.this, e.toString());
						}
					}
				});
	}

	@Override
	public void selectProduct(ProductInfo productInfo) {
		mProductInfo = productInfo;
		mMoney_Text.setText(String.valueOf(mProductInfo.mSpendMoney));
	}

	/**
	 * 支付结果：9000 成功，8000 等待确认，其余为失败
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String resultStatus = new PayResult((String) msg.obj).getResultStatus();
			// TextUtils.equals accepts null, so a missing status falls through to the failure
			// toast.
			if (TextUtils.equals(resultStatus, "9000")) {
				Util.toastMessage(AlipyActivity.this, R.string.jm_recharge_success_str);
				// Only success closes the screen; the waiting and failure cases stay open.
				finish();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Util.toastMessage(AlipyActivity.this, R.string.jm_wait_pay_str);
			} else {
				Util.toastMessage(AlipyActivity.this, R.string.jm_pay_fail_str);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.surerecharge_btn:
			if (mProductInfo != null) {
				// Each confirm starts a new thread; the result comes back through mHandler,
				// created here on the main thread.
				new AlipayThread(this, mHandler, mProductInfo).start();
			}
			break;
		case R.id.reload_img:
			getDatas();
			break;
		default:
			break;
		}
	}
}
