/*
 * The video counterpart of ApkDownloadManager: one shared registry that pairs each
 * Downloader.DLThread with its Downloader in two maps. addThread and removeThreadByKey always
 * update the two maps together. DownloadHelper uses the registry to skip videos that are already
 * downloading and to find the ones still running when it saves state.
 */
package com.norrorix.mv.store.utils.download;

import java.util.HashMap;

/**
 * 视频下载管理类
 * 
 */
public class DownloadManager {
	private HashMap<String, Downloader.DLThread> tmap;
	private HashMap<String, Downloader> dmap;
	private static DownloadManager instance = null;

	public static synchronized DownloadManager getInstantce() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	private DownloadManager() {
		tmap = new HashMap<String, Downloader.DLThread>();
		dmap = new HashMap<String, Downloader>();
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
	public synchronized Downloader.DLThread removeAndReturnThreadByKey(String key) {
		// Returns null for an unknown key; the removal still runs without effect.
		Downloader.DLThread t = tmap.get(key);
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
	public synchronized void addThread(String key, Downloader.DLThread value, Downloader dl) {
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
	 * 获得下载的mp4数量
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
	public Downloader.DLThread getThreadByKey(String key) {
		return tmap.get(key);
	}

	/**
	 * 根据地址获得downloader
	 * 
	 * @param key
	 * @return
	 */
	public Downloader getDownloaderByKey(String key) {
		return dmap.get(key);
	}

	/**
	 * 获得线程
	 * 
	 * @return
	 */
	public HashMap<String, Downloader.DLThread> getThread() {
		// Returns the live thread map itself, not a copy, and setVedioData iterates it directly.
		return tmap;
	}
}
