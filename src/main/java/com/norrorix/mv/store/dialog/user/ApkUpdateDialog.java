/*
 * Builds an update prompt from a version name and release notes and shows it in a NormalDialog. On
 * confirm it closes the prompt, stores the download address and size in shared preferences and
 * starts ApkDownloadService. The intent carries no extras, so the address and size reach the
 * service only through the apkPath and apkSize preferences, which are written before startService.
 */
package com.norrorix.mv.store.dialog.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.thread.download.ApkDownloadService;

public class ApkUpdateDialog {
    public void update(final Context mContext, final String apkUrl, String apkMsg, final long apkSize, String viersionName) {
        final NormalDialog dialog = new NormalDialog(mContext);
        // Escaped newlines become line breaks, other backslashes are removed, then the text is split
        // on line breaks. For example, the text a\nb splits into a and b.
        String[] msg = apkMsg.replace("\\n", "\n").replace("\\", "").trim().split("\n");
        StringBuffer sb = new StringBuffer();
        // The first line is the localized label, a colon and the version name, for example
        // label:2.0.
        sb.append(mContext.getResources().getString(R.string.jm_current_update_version_str) + ":" + viersionName + "\n");
        // Every note line but the last gets a trailing line break, so notes a\nb with version 2.0
        // give three lines: the version line, a, and b.
        for (int i = 0; i < msg.length; i++) {
            if (i < msg.length - 1) {
                sb.append(msg[i] + "\n");
            } else if (i == msg.length - 1) {
                sb.append(msg[i]);
            }
        }
        dialog.setMessage(sb.toString());
        dialog.setPositiveButton(R.string.jm_update_version_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt closes before the preferences are written and the service starts.
                dialog.closeDialog();
                SharedPreferenceUtil.getIntance().insertStringData(mContext, "apkPath", apkUrl);
                SharedPreferenceUtil.getIntance().insertLongData(mContext, "apkSize", apkSize);
                mContext.startService(new Intent(mContext, ApkDownloadService.class));
            }
        });
        dialog.setNegativeButton(R.string.jm_no_update_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the prompt; nothing is stored.
                dialog.closeDialog();
            }
        });
    }


}
