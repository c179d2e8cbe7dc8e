/*
 * Shows an update prompt with the version name and release notes. Confirming stores the download
 * URL and size in DiyData and starts ApkDownloadService, unless ApkDownloadManager reports that a
 * download is already running.
 */
package com.norrorix.mv.store.myui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.download.ApkDownloadManager;
import com.norrorix.mv.store.utils.download.ApkDownloadService;

/***************************
 * 功能描述: Apk更新Dialog
 ***************************/
public class ApkUpdateDialog {

	public void update(final Context mContext, final String apkUrl,
			String apkMsg, final long apkSize, String viersionName) {
		final NormalDialog dialog = new NormalDialog(mContext);
		dialog.setTitle(R.string.jm_setting_update_prompt_title_str);
		// Literal backslash-n sequences become line breaks and stray backslashes are dropped, so
		// the text Fix A\nFix B, written with a real backslash, yields the lines Fix A and Fix B.
		String[] msg = (apkMsg.replace("\\n", "\n").replace("\\", "")).trim().split("\n");
		StringBuffer sb = new StringBuffer();
		sb.append(mContext.getResources().getString(
				R.string.jm_current_update_version_str)
				+ ":" + viersionName + "\n");
		for (int i = 0; i < msg.length; i++) {

			// Joins the lines with newlines, leaving no trailing break after the last one.
			if (i < msg.length - 1) {
				sb.append(msg[i] + "\n");
			} else if (i == (msg.length - 1)) {
				sb.append(msg[i]);
			}
		}
		dialog.setMessage(sb.toString());
		dialog.setPositiveButton("立即更新", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int downCount = ApkDownloadManager.getInstantce()
						.getdownCount();
				if (downCount == 1) {
					Util.toastDialogMessage(mContext, "应用正在下载");
				} else {
					dialog.dismiss();
					// Both values are written before startService, so they are in place when the
					// service starts.
					DiyData.getIntance().insertStringData(mContext, "apkPath",
							apkUrl);
					DiyData.getIntance().insertLongData(mContext, "apkSize",
							apkSize);
					mContext.startService(new Intent(mContext,
							ApkDownloadService.class));
				}
			}
		});

		dialog.setNegativeButton("暂不更新", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
