/*
 * Lists VIP recharge packages and pays for the selected one through the Alipay SDK. getData
 * fetches package JSON and, for each entry, builds a row with addView and appends a ComboInfo to
 * list, so list, the rows and imageList share one index that currentPosition points into. Tapping
 * a row moves the selection. Tapping fastopen_view signs an order for the selected package, runs
 * PayTask on a worker thread and posts the result to handler. On success, handler updates and
 * stores the user, refreshes VipMainActivity and closes. Loaded state is carried across recreation
 * through the instance-state bundle.
 */
package com.norrorix.mv.store.a.vip;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ComboInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.alipay.AlipyUtil;
import com.norrorix.mv.store.utils.alipay.PayResult;
import com.norrorix.mv.store.utils.date.RelativeDateFormat;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipRechargeActivity extends Activity implements View.OnClickListener{

	private RelativeLayout back_view;
	private TextView title_text;
	private ScrollView scrollView;
	private LinearLayout recharge_view,fastopen_view;
	private RelativeLayout load_view;
	private AnimationDrawable animationDrawable;
	private ImageView reload_btn;
	/**
	 * scrollTop is the last ScrollView offset seen during a touch move; currentPosition is the
	 * selected package index and starts at 0, so the first row is selected by default.
	 */
	private int scrollTop,currentPosition;
	/**
	 * Each row's selection image, in the same order as list, repainted when the selection changes.
	 */
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	private ArrayList<ComboInfo> list = new ArrayList<ComboInfo>();
	/**
	 * Set once the server answers with a non-zero code; on restore it decides between rebuilding
	 * rows from the bundle and fetching again.
	 */
	private boolean mIsLoad;
	private int loginuid = 0;
	private UserInfo userInfo = new UserInfo();
	/**
	 * Static, so it is computed once when the class initializes and shared by every instance;
	 * requests are tagged with it so onDestroy can cancel them.
	 */
	public static final String TAG = VipRechargeActivity.class.getSimpleName()+System.currentTimeMillis();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viprecharge);
		initUI();
		addEventListener();
		// After recreation the rows come from onRestoreInstanceState instead, so the fetch is
		// skipped here.
		if (savedInstanceState == null) {
			getData();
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
		// Cancels a pending request so its callbacks do not run against a destroyed screen.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollTop", scrollTop);
		outState.putInt("currentPosition",currentPosition);
		// ArrayList and UserInfo are stored as Serializable, so ComboInfo and UserInfo must be
		// serializable for this to succeed.
		outState.putSerializable("list", list);
		outState.putSerializable("userInfo", userInfo);
		outState.putInt("loginuid", loginuid);
		outState.putBoolean("mIsLoad", mIsLoad);
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad = savedInstanceState.getBoolean("mIsLoad");
		if (mIsLoad) {
			currentPosition = savedInstanceState.getInt("currentPosition");
			list = (ArrayList<ComboInfo>) savedInstanceState
					.getSerializable("list");
			userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
			loginuid = savedInstanceState.getInt("loginuid");
			// The new instance's imageList starts empty, so addView refills it in the same order
			// as the restored list.
			for (int i = 0; i < list.size(); i++) {
				addView(i, list.size(), list.get(i));
			}
			// Posting defers the scroll until the rebuilt rows are laid out; scrolling at once
			// would be clamped to the still-empty content height.
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, savedInstanceState.getInt("scrollTop"));
				}
			});
		}else{
			getData();
		}
	}

	private void initUI() {
		back_view = (RelativeLayout)findViewById(R.id.back_view);
		title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText(R.string.jm_vip_viprecharge_str);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		recharge_view = (LinearLayout)findViewById(R.id.recharge_view);
		fastopen_view = (LinearLayout)findViewById(R.id.fastopen_view);
		load_view = (RelativeLayout)findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable)((ImageView)findViewById(R.id.loadImage)).getDrawable();
		reload_btn = (ImageView)findViewById(R.id.reload_btn);
	}
	
	private void addEventListener() {
		back_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		fastopen_view.setOnClickListener(this);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					scrollTop = v.getScrollY();
					break;
				case MotionEvent.ACTION_UP:break;
				}
				// Returning false leaves scrolling to the ScrollView; the listener only records
				// the offset.
				return false;
			}
		});
	}

	private void getData() {
		loginuid = Util.getLoginUserId(this);
		// Loaded here and later modified in place by handler after a successful payment.
		userInfo = UserDao.getInstan(this).getUserByUserId(loginuid);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("aid", "900007");
		OkHttpUtils.get().url("http://api.example:8080/jmcomicv2/v20/appclient/data_infos.json").params(params).tag(TAG).build().execute(new StringCallback() {

			@Override
			public void onBefore(Request request) {
				// Hides the content and the reload button and shows the loading animation while
				// the request runs.
				fastopen_view.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				load_view.setVisibility(View.VISIBLE);
				reload_btn.setVisibility(View.GONE);
				animationDrawable.start();
			}

			@Override
			public void onAfter() {
				// Hides the loading overlay when the request ends; the reload button or the list
				// shown by the other callbacks stays visible.
				load_view.setVisibility(View.GONE);
				animationDrawable.stop();
			}

			@Override
			public void onError(Call call, Exception e) {
				// Skips UI updates once the screen is finishing.
				if (VipRechargeActivity.this!=null&&!VipRechargeActivity.this.isFinishing()) {
					reload_btn.setVisibility(View.VISIBLE);
					Util.toastMessage( VipRechargeActivity.this, R.string.jm_net_is_not_connect_str);
				}
			}

			@Override
			public void onResponse(String result) {
				try {
					if (VipRechargeActivity.this!=null&&!VipRechargeActivity.this.isFinishing()) {
						JSONObject jsonObject = new JSONObject(result);
						// Code 0 is treated as failure: the server message is shown, nothing is
						// loaded and mIsLoad stays false. Any other code counts as loaded, even
						// with an empty datas array, which leaves the content hidden.
						if (jsonObject.getInt("code") == 0) {
							Util.toastMessage( VipRechargeActivity.this, jsonObject.getString("msg"));
						}else{
							mIsLoad = true;
							JSONArray jsonArray = jsonObject.getJSONArray("datas");
							if (jsonArray.length() != 0) {
								scrollView.setVisibility(View.VISIBLE);
								fastopen_view.setVisibility(View.VISIBLE);
								imageList.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray.getJSONObject(i);
									ComboInfo info = new ComboInfo();
									// A missing or mistyped field throws JSONException, which is
									// caught below; rows added before it remain.
									info.spendmoney = object.getDouble("spendmoney");
									info.magiccoin = object.getInt("magiccoin");
									info.extracoin = object.getInt("extracoin");
									info.name = object.getString("name");
									info.vipduration = object.getInt("vipduration");
									// The row and the list entry are added at the same index i,
									// which keeps list and imageList aligned.
									addView(i, jsonArray.length(), info);
									list.add(info);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		});
	}
	
	/**
	 * Inflates one package row, records its selection image, attaches it and paints it selected
	 * when i equals currentPosition. The offer text sums both coin fields (magiccoin 100 plus
	 * extracoin 20 shows 120), and the year badge shows only on the last row (i == length - 1).
	 */
	private void addView(int i,int length,ComboInfo info) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_viprecharge_item, null);
		LinearLayout item_view = (LinearLayout)view.findViewById(R.id.item_view);
		TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
		TextView payTextView = (TextView)view.findViewById(R.id.payTextView);
		TextView contentTextView = (TextView)view.findViewById(R.id.contentTextView);
		TextView yearvipTextView = (TextView)view.findViewById(R.id.yearvipTextView);
		ImageView payImageView = (ImageView)view.findViewById(R.id.payImageView);
		imageList.add(payImageView);
		recharge_view.addView(view);
		payImageView.setBackgroundResource(currentPosition == i ? R.drawable.ic_vip_corn_selected : R.drawable.ic_vip_corn_normal);
		titleTextView.setText(info.name);
		payTextView.setText(info.spendmoney+"");
		contentTextView.setText("赠送"+(info.extracoin+info.magiccoin)+"魔币");
		yearvipTextView.setVisibility(i == length - 1 ? View.VISIBLE : View.GONE);
		item_view.setOnClickListener(new ItemOnClickImpl(i));
	}
	
	/**
	 * Captures the row index at creation. A tap on the already selected row does nothing;
	 * otherwise every image is repainted and currentPosition moves to the tapped index.
	 */
	private class ItemOnClickImpl implements View.OnClickListener{
		
		private int position;
		
		public ItemOnClickImpl(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (position != currentPosition) {
				for (int i = 0; i < imageList.size(); i++) {
					ImageView payImageView = imageList.get(i);
					if (i == position) {
						currentPosition = i;
						payImageView.setBackgroundResource(R.drawable.ic_vip_corn_selected);
					}else{
						payImageView.setBackgroundResource(R.drawable.ic_vip_corn_normal);
					}
				}
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and show toasts. Message 2 is the only one pay sends.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				ComboInfo info = (ComboInfo) map.get("info");
				// Status "9000" takes the success branch and "8000" the pending branch; any other
				// status is reported as a failure.
				PayResult payResult = new PayResult((String) map.get("result"));
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Util.toastMessage( VipRechargeActivity.this, "支付成功");
					// Adds both coin amounts to the wealth, passes vipduration to
					// RelativeDateFormat.addDay for the deadline, and adds it to mTotalTime, the
					// value VipMainActivity divides by 12.
					userInfo.mWealth += info.magiccoin + info.extracoin;
					userInfo.mDeadLine = RelativeDateFormat.addDay(userInfo.mDeadLine, info.vipduration);
					userInfo.mTotalTime += info.vipduration;
					// Stored before refreshing the main screen, because setData reloads the user
					// from UserDao rather than using this object.
					UserDao.getInstan(VipRechargeActivity.this).updateVipByUserId(userInfo);
					// Null when the main screen has already been destroyed, in which case it is
					// simply not refreshed.
					if (VipMainActivity.intance != null) {
						VipMainActivity.intance.setData();
					}
					onBackPressed();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Util.toastMessage( VipRechargeActivity.this, "正在等待支付中");
					} else {
						Util.toastMessage( VipRechargeActivity.this, "支付失败");
					}
				}
				break;
			default:break;
			}
		};
	};
	
	/**
	 * @Description: 支付宝支付
	 * 
	 */
	private void pay(final String orderInfo,final ComboInfo info) {
		// The signature is made over orderInfo and URL-encoded. UTF-8 is always available in Java,
		// so the catch is not reached. The encoded signature and the sign type are then appended
		// to form payInfo.
		String sign = AlipyUtil.getIntance().sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo+"&sign=\""+sign+"\"&"+AlipyUtil.getIntance().getSignType();
		// PayTask.pay blocks until the payment flow returns, so it runs on a new thread; the
		// result and the package go to handler in one map.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(VipRechargeActivity.this); // 构造PayTask对象
				String result = alipay.pay(payInfo); // 调用支付接口，获取支付结果
				Message msg = new Message();
				msg.what = 2;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("info", info);
				map.put("result", result);
				msg.obj = map;
				handler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}
	
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;

			case R.id.fastopen_view:
				// Does nothing until packages are loaded; otherwise it pays for the package at
				// currentPosition, which is index 0 unless a row was tapped.
				if (list!=null&&list.size()!=0) {
					ComboInfo info = list.get(currentPosition);
					// The amount is spendmoney as a string, so 30.0 is sent as "30.0", and the
					// same value is embedded in the order subject.
					String orderInfo = AlipyUtil.getIntance().getOrderInfo("会员充值"+info.spendmoney+"元","会员充值",info.spendmoney+"", " http://api.example:8080/jmcomicv2/vipalipaynotify.jsp", this);
					pay(orderInfo,info);
				}
				break;
				case R.id.reload_btn:
					// Shown only after a failed fetch; it re-runs the whole request, including
					// reloading the user.
					getData();
					break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
