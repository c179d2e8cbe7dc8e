/*
 * Keeps one shared registry that maps a download URL key to both its worker thread and the
 * downloader object that owns it. addThread and removeThreadByKey always change the two maps
 * together, under the singleton's lock. A key counts as present only when it is in both maps. The
 * getters read the maps directly, and getThread hands out the live thread map itself.
 */
package com.norrorix.mv.store.utils.thread.download;

import com.norrorix.mv.store.utils.thread.download.DownloadAttachThread.DLThread;

import java.util.HashMap;

/**
 * 
 * 附件下载线程管理器，按下载地址管理附件的下载线程
 * 
 */
public class DownloadAttachManager {

	private static DownloadAttachManager instance = null;
	/**
	 * tmap and dmap are parallel maps keyed by the same download URL, so one key gives both the
	 * running DLThread and its DownloadAttachThread.
	 */
	private HashMap<String, DLThread> tmap;
	private HashMap<String, DownloadAttachThread> dmap;

	private DownloadAttachManager() {
		tmap = new HashMap<String, DownloadAttachThread.DLThread>();
		dmap = new HashMap<String, DownloadAttachThread>();
	}

	/**
	 * Lazily creates the single instance; the static synchronized lock stops two first callers
	 * from each building one.
	 */
	public synchronized static DownloadAttachManager getInstantce() {
		if (instance == null) {
			instance = new DownloadAttachManager();
		}
		return instance;
	}

	public synchronized void removeThreadByKey(String key) {
		tmap.remove(key);
		dmap.remove(key);
	}

	/**
	 * Reads the thread before removing the key, so the caller still gets the worker that was
	 * registered, or null if the key was absent.
	 */
	public synchronized DLThread removeAndReturnThreadByKey(String key) {
		DLThread it = tmap.get(key);
		removeThreadByKey(key);
		return it;
	}

	public synchronized void addThread(String key, DLThread value,
			DownloadAttachThread dl) {
		tmap.put(key, value);
		dmap.put(key, dl);

	}

	/**
	 * Requires the key in both maps, so an entry added to only one map still reads as absent.
	 */
	public boolean isExist(String key) {
		if (tmap.containsKey(key) && dmap.containsKey(key)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counts the downloader map, which is the number of registered downloads.
	 */
	public int getdownCount() {
		return dmap.size();
	}

	public DLThread getThreadByKey(String key) {
		return tmap.get(key);
	}

	public DownloadAttachThread getDownloaderByKey(String key) {
		return dmap.get(key);
	}

	public HashMap<String, DLThread> getThread() {
		return tmap;
	}

}
