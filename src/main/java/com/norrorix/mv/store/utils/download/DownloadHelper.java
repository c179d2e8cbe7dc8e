/*
 * Carries video downloads across a restart and formats download progress as text. setVedioData
 * marks every video whose thread is still registered in DownloadManager as irregular, then stores
 * whether any were marked under the isvediodowning flag. isVedioNeedDownload reads that flag once,
 * clears it, and starts a Downloader for each irregular video that has no registered thread.
 */
package com.norrorix.mv.store.utils.download;

import android.content.Context;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.download.Mp4Dao;
import com.norrorix.mv.store.utils.DiyData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 下载帮助类
 * 
 */
public class DownloadHelper {
	public DownloadManager mDownloadManager;
	public static DownloadHelper intance;
	public static DownloadHelper getIntance() {
		if (intance == null) {
			intance = new DownloadHelper();
		}
		return intance;
	}

	/**
	 * 根据下载的字节数和总字节数返回下载文字
	 * 
	 * @param cursize
	 * @param total
	 * @return
	 */
	public String getdownloadText(long cursize, long total) {
		// Converts bytes to megabytes and scales cursize by the same factor; 5,242,880 of
		// 10,485,760 bytes gives "5M/10M".
		float singleMB = (float) (total / 1024.0 / 1024.0);
		float downsize = (float) (cursize * singleMB / total);
		DecimalFormat df = new DecimalFormat("#.#");// 对小数点进行截取
		return df.format(downsize) + "M" + "/" + df.format(singleMB) + "M";
	}

	/**
	 * 判断更新后是否存在下载，如果有下载则下载
	 * 
	 * @param context
	 */
	public void isVedioNeedDownload(Context context) {
		if (!DiyData.getIntance().getBoolean(context, "isvediodowning", false)) {
			return;
		}
		// The flag is cleared before any download starts, so a second call does nothing until
		// setVedioData sets the flag again.
		DiyData.getIntance().insertBooleanData(context, "isvediodowning",
				false);
		mDownloadManager = DownloadManager.getInstantce();
		ArrayList<Comic> dowmListMaps = Mp4Dao.getInstan(context)
				.getNotRegularVedios();
		for (int i = 0; i < dowmListMaps.size(); i++) {
			Comic item = dowmListMaps.get(i);
			// Skips any video whose vediourl already has a registered thread, so this loop never
			// starts a second download for it.
			if (mDownloadManager != null
					&& !mDownloadManager.isExist(item.vediourl)) {
				Downloader downloader = new Downloader(context, item.chapterid);
				downloader.download();
			}
		}
	}
	
	/**
	 * 保存正在下载的视频状态
	 */
	public void setVedioData(Context context) {
		boolean isdownvedio = false;
		// 先把状态改一下 把还在下载的状态改为非正常状态
		HashMap<String, Downloader.DLThread> map = DownloadManager.getInstantce()
				.getThread();
		Iterator<Map.Entry<String, Downloader.DLThread>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			isdownvedio = true;
			Map.Entry<String, Downloader.DLThread> entry = iterator.next();
			Mp4Dao.getInstan(context).updateRegular(
					1, entry.getKey());//1代表非正常状态
		}
		DiyData.getIntance().insertBooleanData(context, "isvediodowning",
				isdownvedio);
	}

}
