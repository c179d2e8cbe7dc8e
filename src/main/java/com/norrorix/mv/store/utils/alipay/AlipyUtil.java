package com.norrorix.mv.store.utils.alipay;

import com.norrorix.mv.store.bean.ProductInfo;

public class AlipyUtil {
	
	public static AlipyUtil intance;

	public static AlipyUtil getIntance(){
		
		if(null == intance){
			intance = new AlipyUtil();
		}
		
		return intance;
	}
	
	/**
	 * Builds the unsigned order string as key="value" pairs joined by "&". aAccount becomes
	 * out_trade_no. The product fields are inserted as given.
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
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Same key="value" form as the pairs from getOrderInfo, so it can be joined to them with
		// "&".
		return "sign_type=\"RSA\"";
	}
}
