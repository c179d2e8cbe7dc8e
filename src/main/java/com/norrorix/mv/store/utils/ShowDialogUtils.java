/*
 * Builds a confirm dialog offering an app update, showing the version name followed by the release
 * notes. Accepting it stores the APK URL and size in DiyData and starts ApkDownloadService, unless
 * a download is already counted.
 */
package com.norrorix.mv.store.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.download.ApkDownloadManager;
import com.norrorix.mv.store.utils.download.ApkDownloadService;

public class ShowDialogUtils {

	public static void promptDownload(final String apkUrl,String msg,final long apkSize,final String viersionName,final Activity activity){
		// A null or finishing Activity gets no dialog at all.
		if(activity!=null&&!activity.isFinishing()){
			final NormalDialog dialog = new NormalDialog(activity);
			dialog.setTitle(R.string.setting_update_prompt_title_str);
			
			// An escaped "\n" in msg becomes a line break before other backslashes are stripped,
			// and the split below breaks the text at line breaks.
			String updateMessage = msg.replace("\\n", "\n").replace("\\", "").trim();
			String[] msgs=updateMessage.split("\n");
			StringBuffer sb = new StringBuffer();
			sb.append(activity.getResources().getString(R.string.current_update_version)+":"+viersionName+"\n");
			// Every line but the last gets a trailing newline, so notes "a" and "b" come out as
			// two lines with no break at the end.
			for(int i=0;i<msgs.length;i++){
				if(i<msgs.length-1){
					sb.append(msgs[i]+"\n");
				}
				else if(i==msgs.length-1){
					sb.append(msgs[i]);
				}
			}
			dialog.setMessage(sb.toString());
			dialog.setPositiveButton("立即更新", new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A count of 1 means a download is running, so the dialog stays open and only
					// a toast is shown.
					if(ApkDownloadManager.getInstantce().getdownCount()==1){
						Util.toastMessage(activity, "应用正在下载");
					}else{
						dialog.dismiss();
						// The URL and size are saved before the service starts, so both are
						// already stored when it begins.
						DiyData.getIntance().insertStringData(activity, "apkPath", apkUrl);//存地址
						DiyData.getIntance().insertLongData(activity, "apkSize", apkSize);//存大小
						activity.startService(new Intent(activity,ApkDownloadService.class));//启动下载
					}
				}});
			
			dialog.setNegativeButton("暂不更新", new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

}
