/*
 * Parses the raw pay result once in the constructor by splitting on semicolons and keeping only
 * the resultStatus value. getResultStatus returns that value, or the empty string when the input
 * was empty or had no such field.
 */
package com.norrorix.mv.store.utils.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果：PayTask.pay 返回 "resultStatus={9000};memo={...};result={...}" 形式的字符串，
 * 这里取出其中的 resultStatus（9000 成功，8000 处理中，其余为失败）
 */
public class PayResult {

	private String mResultStatus = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// If resultStatus appears more than once, the last occurrence wins.
		for (String item : rawResult.split(";")) {
			String pair = item.trim();
			if (pair.startsWith("resultStatus=")) {
				String value = pair.substring("resultStatus=".length());
				// 值写在 {} 之间
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				mResultStatus = value;
			}
		}
	}

	public String getResultStatus() {
		return mResultStatus;
	}
}
