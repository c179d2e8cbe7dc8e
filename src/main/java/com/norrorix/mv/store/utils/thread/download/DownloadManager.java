/*
 * Keeps one process-wide registry of running downloads keyed by download URL, with two maps kept
 * in step: the worker thread and the DownloadChapterThread that owns it. Adding and removing are
 * synchronized; the lookups are not.
 */
package com.norrorix.mv.store.utils.thread.download;

import com.norrorix.mv.store.utils.thread.download.DownloadChapterThread.DLThread;

import java.util.HashMap;

public class DownloadManager {

	private static DownloadManager instance = null;
	private HashMap<String, DLThread> tmap;
	private HashMap<String, DownloadChapterThread> dmap;

	private DownloadManager() {
		tmap = new HashMap<>();
		dmap = new HashMap<>();
	}

	public static synchronized DownloadManager getInstantce() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized void removeThreadByKey(String mp3Url) {
		tmap.remove(mp3Url);
		dmap.remove(mp3Url);
	}

	public synchronized DLThread removeAndReturnThreadByKey(String mp3Url) {
		DLThread thread = tmap.get(mp3Url);
		removeThreadByKey(mp3Url);
		return thread;
	}

	public synchronized void addThread(String mp3Url, DLThread thread, DownloadChapterThread dl) {
		tmap.put(mp3Url, thread);
		dmap.put(mp3Url, dl);
	}

	public boolean isExist(String mp3Url) {
		// True only when both maps hold the key.
		if (tmap.containsKey(mp3Url) && dmap.containsKey(mp3Url)) {
			return true;
		}
		return false;
	}

	public int getdownCount() {
		return dmap.size();
	}

	public DLThread getThreadByKey(String mp3Url) {
		return tmap.get(mp3Url);
	}

	public DownloadChapterThread getDownloaderByKey(String mp3Url) {
		return dmap.get(mp3Url);
	}

	/**
	 * Returns the internal map itself, so changes through it affect the registry.
	 */
	public HashMap<String, DLThread> getThread() {
		return tmap;
	}

}
