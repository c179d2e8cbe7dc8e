/*
 * Keeps one shared registry of APK downloads, keyed by download URL, that pairs each running
 * DLThread with the ApkDownloader that owns it. ApkDownloader.download registers an entry before
 * it starts its thread. The downloader's handler removes the entry when the download finishes or
 * fails.
 */
package com.norrorix.mv.store.utils.download;

import java.util.HashMap;

/**
 * APK下载管理类
 * 
 */
public class ApkDownloadManager {
	/**
	 * tmap and dmap gain and lose keys only together, through addThread and removeThreadByKey, so
	 * a key is in both maps or in neither.
	 */
	private HashMap<String, ApkDownloader.DLThread> tmap;
	private HashMap<String, ApkDownloader> dmap;
	private static ApkDownloadManager instance = null;

	public static synchronized ApkDownloadManager getInstantce() {
		if (instance == null) {
			instance = new ApkDownloadManager();
		}
		return instance;
	}

	private ApkDownloadManager() {
		tmap = new HashMap<String, ApkDownloader.DLThread>();
		dmap = new HashMap<String, ApkDownloader>();
	}

	/**
	 * 删除下载线程
	 * 
	 * @param key
	 */
	public synchronized void removeThreadByKey(String key) {
		tmap.remove(key);
		dmap.remove(key);
	}

	/**
	 * 删除并且返回下载线程
	 * 
	 * @param key
	 * @return
	 */
	public synchronized ApkDownloader.DLThread removeAndReturnThreadByKey(String key) {
		// The thread is read before removal so the caller still gets it; an unknown key yields
		// null and the removal is harmless.
		ApkDownloader.DLThread t = tmap.get(key);
		removeThreadByKey(key);
		return t;
	}

	/**
	 * 添加线程
	 * 
	 * @param key
	 * @param value
	 * @param dl 下载器
	 */
	public synchronized void addThread(String key, ApkDownloader.DLThread value, ApkDownloader dl) {
		tmap.put(key, value);
		dmap.put(key, dl);
	}

	/**
	 * 判断是否存在下载
	 * 
	 * @param key
	 * @return
	 */
	public boolean isExist(String key) {
		return tmap.containsKey(key) && dmap.containsKey(key);
	}

	/**
	 * 获得下载数量
	 * 
	 * @return
	 */
	public int getdownCount() {
		return dmap.size();
	}

	/**
	 * 根据地址获得downloadthread
	 * 
	 * @param key
	 * @return
	 */
	public ApkDownloader.DLThread getThreadByKey(String key) {
		return tmap.get(key);
	}

	/**
	 * 根据地址获得downloader
	 * 
	 * @param key
	 * @return
	 */
	public ApkDownloader getDownloaderByKey(String key) {
		return dmap.get(key);
	}
}
