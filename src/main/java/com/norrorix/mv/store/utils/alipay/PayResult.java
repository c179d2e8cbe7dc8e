package com.norrorix.mv.store.utils.alipay;

/**
 * 解析支付宝返回的结果串：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String mResultStatus;
	private String mMemo;
	private String mResult;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				mResultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("memo")) {
				mMemo = getValue(item, "memo");
			} else if (item.startsWith("result")) {
				mResult = getValue(item, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return "";
		}
		return content.substring(prefix.length(), end);
	}

	/**
	 * 9000支付成功，8000等待支付结果确认，其它为失败
	 */
	public String getResultStatus() {
		return mResultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + mResultStatus + "};memo={" + mMemo + "};result={" + mResult + "}";
	}
}
