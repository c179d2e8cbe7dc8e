/*
 * Builds the order parameter string for Alipay's mobile.securitypay.pay service and signs content
 * with the merchant's RSA key. One getOrderInfo takes the trade number from the caller and uses a
 * fixed notify URL. The other builds the trade number from the login user and the clock, and takes
 * the notify URL as an argument. sign must receive the exact string that will be sent. getSignType
 * names the algorithm that sign uses.
 */
package com.norrorix.mv.store.utils.alipay;

import android.content.Context;
import android.util.Base64;

import com.norrorix.mv.store.bean.ProductInfo;
import com.norrorix.mv.store.utils.Util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class AlipyUtil {
	
	// 商户私钥（PKCS8）
	private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	/**
	 * Lazily created singleton; the class keeps no state besides this reference.
	 */
	public static AlipyUtil intance;

	public static AlipyUtil getIntance(){
		
		if(null == intance){
			intance = new AlipyUtil();
		}
		
		return intance;
	}
	
	/**
	 * aAccount becomes out_trade_no. Every value is wrapped in double quotes and inserted as is,
	 * with no escaping or URL encoding.
	 */
	public String getOrderInfo(ProductInfo aProductInfo, String aAccount) {
		String orderInfo = "";
		// 签约合作者身份ID
		orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "seller@pay.example" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + aAccount + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + aProductInfo.mName + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + aProductInfo.mDescription + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + aProductInfo.mSpendMoney + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\""+ "http://pay.example:8080/app/json/rechargealipay" + "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * 客户端下单：订单号由登录用户和当前时间组成，其余同上
	 */
	public String getOrderInfo(String subject, String body, String price, String notifyUrl, Context context) {
		String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		orderInfo += "&seller_id=" + "\"" + "seller@pay.example" + "\"";
		// User 42 gives "42_" followed by the current milliseconds, so numbers differ per user and
		// per millisecond.
		orderInfo += "&out_trade_no=" + "\"" + Util.getLoginUserId(context) + "_" + System.currentTimeMillis() + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * 用商户私钥对订单做 RSA 签名；没有可用的私钥时返回空串，支付宝会拒绝该订单
	 */
	public String sign(String content) {
		try {
			// RSA_PRIVATE must be Base64 of a PKCS#8 DER key. A decode or key-spec failure lands
			// in the catch.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			// SHA1WithRSA matches the "RSA" that getSignType reports.
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// UTF-8 bytes match the _input_charset="utf-8" declared in the order string.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, so no newline enters the parameter string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Must stay in step with the algorithm chosen in sign.
		return "sign_type=\"RSA\"";
	}
}
