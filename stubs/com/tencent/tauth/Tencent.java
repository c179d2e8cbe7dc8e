// Stand-in for the Tencent QQ SDK: no QQ client is installed, so login and share answer with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken mToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		// The error arrives before login returns, whereas the library opens QQ or its web login
		// and answers later.
		notInstalled(listener);
	}

	public void handleLoginData(Intent data, IUiListener listener) {
		notInstalled(listener);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	private static void notInstalled(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError("未安装QQ"));
		}
	}
}
