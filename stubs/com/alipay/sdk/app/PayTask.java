// Stand-in for the Alipay SDK: every payment answers unpaid (status 6001); only a test in this package can set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * orderInfo is ignored and nothing is shown to the user, whereas the real PayTask pays with it and
 * blocks until the user has finished.
 */
public class PayTask {

	static final String UNPAID = "resultStatus={6001};memo={未支付};result={}";

	private static volatile String sAnswer = UNPAID;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return sAnswer;
	}

	public String pay(String orderInfo, boolean showLoading) {
		return sAnswer;
	}

	/** For tests only (package-private): the next payments answer with the given result string. */
	static void setAnswer(String answer) {
		sAnswer = answer == null ? UNPAID : answer;
	}
}
