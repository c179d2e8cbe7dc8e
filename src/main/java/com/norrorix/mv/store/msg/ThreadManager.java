/*
 * A process-wide registry of DLThread pollers keyed by message md5. Callers can check whether a
 * message already has a poller, and DLThread removes its own entry when done. Add, remove and the
 * singleton getter are synchronized; the two lookups are not.
 */
package com.norrorix.mv.store.msg;

import java.util.HashMap;

public class ThreadManager {
	private static ThreadManager instance = null;
	/**
	 * A later addThread with the same key replaces the earlier thread.
	 */
	private HashMap<String, DLThread> tmap = new HashMap<String, DLThread>();

	private ThreadManager() {}

	public static synchronized ThreadManager getInstantce() {
		if (instance == null) {
			instance = new ThreadManager();
		}
		return instance;
	}

	public synchronized void removeThreadByKey(String key) {
		tmap.remove(key);
	}

	public synchronized void addThread(String key, DLThread thread) {
		tmap.put(key, thread);
	}
	
	public boolean isExist(String key){
		return tmap.containsKey(key);
	}

	public DLThread getThreadByKey(String key) {
		return tmap.get(key);
	}
}
