/*
 * Starts an Alipay payment for one product. start() builds the order parameters and sends them to
 * a signing server. The response callback rebuilds the order string with AlipyUtil and appends the
 * returned signature. It then runs the SDK's PayTask on a new thread and posts the raw result
 * string to the caller's Handler. The same out_trade_no is captured once and used both in the
 * signing request and in the order string, so the two always match. As a dialog cancel listener,
 * onCancel only drops a signing request that is still pending, not a payment already handed to the
 * SDK.
 */
package com.norrorix.mv.store.utils.thread.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.norrorix.mv.store.bean.ProductInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.alipay.AlipyUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayThread implements DialogInterface.OnCancelListener {
	/**
	 * The tag is static and suffixed with the class-load time, so every instance shares it, and
	 * onCancel cancels all pending signing requests of this class.
	 */
	public static final String mTAG = AlipayThread.class.getSimpleName()+System.currentTimeMillis();
	private Context mContext;
	private ProductInfo mProductInfo;
	private Handler mHandler;
	public AlipayThread(Context context,Handler handler,ProductInfo product){
		mContext = context;
		mHandler = handler;
		mProductInfo = product;
	}
	
	public void start(){
		HashMap<String, String> params = new HashMap<String, String>();
		// Joins user id, product type, product id and current millis with underscores, for example
		// 42_3_15_<millis>, so repeated purchases of one product get distinct order numbers.
		final String out_trade_no = String.valueOf(Util.getLoginUserId(mContext))+"_"+mProductInfo.mType+"_"+mProductInfo.mProductId+"_"+System.currentTimeMillis();
		params.put("partner", "YOUR_ALIPAY_PARTNER_ID");//商户id
		params.put("seller_id", "seller@store.example");//商户账号
		params.put("out_trade_no", out_trade_no);//商户订单号
		params.put("subject", mProductInfo.mName);//产品名
		params.put("payment_type", "1");//支付类型 1商品付款
		params.put("body", mProductInfo.mDescription);//产品描述
		params.put("total_fee", String.valueOf(mProductInfo.mSpendMoney));//订单总金额 被消费金额
		params.put("notify_url", "http://api.store.example:8080/jmtravel/json/rechargealipay");//回调服务器页面
		OkHttpUtils.get().url("http://www.store.example:8080/jmcomicv2/alipaysign.jsp")
									   .params(params)
									   .tag(mTAG)
									   .build()
									   .execute(new StringCallback() {

												
				@Override
				public void onError(Call call, Exception e) {
					// mContext must be an Activity because it is cast here and in onResponse; the
					// toast is skipped once the Activity is finishing.
					if(mContext!=null&&!((Activity)mContext).isFinishing()){
						Util.toastMessage(mContext,e.toString());
					}
				}

				@Override
				public void onResponse(String result) {
					if(mContext==null){
						return;
					}
					if(((Activity)mContext).isFinishing()){
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						int iscodeOK = jsonObject.getInt("code");
						// A code of 0 means the server refused to sign and msginfo is shown; any
						// other code is treated as success and must carry a "sign" field.
						if(iscodeOK==0){
							String error = jsonObject.getString("msginfo");
							Util.toastMessage(mContext,error);
						}else{
							String orderInfo = AlipyUtil.getIntance().getOrderInfo(mProductInfo, out_trade_no);
							String sign = jsonObject.getString("sign");
							try {
								/**
								 * 仅需对sign 做URL编码
								 */
								sign = URLEncoder.encode(sign, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								// If encoding fails, the unencoded sign is still used in payInfo
								// below.
								e.printStackTrace();
							}
							/**
							 * 完整的符合支付宝参数规范的订单信息
							 */
							final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipyUtil.getIntance().getSignType();
							
							// PayTask.pay blocks until the user finishes paying, so it runs on its
							// own thread; the Handler carries the result back to its own looper
							// thread with msg.what left at 0.
							Runnable payRunnable = new Runnable() {
								
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask((Activity)mContext);
									// 调用支付接口，获取支付结果
									String result = alipay.pay(payInfo,true);
									
									Message msg = new Message();
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
							
							//必须异步调用
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} 
						
					
				}
			});
		
		 
	}


	/**
	 * Cancelling the wait dialog cancels every request tagged mTAG.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
