/*
 * Process-wide registry of running APK downloads, keyed by the download URL. Each entry holds the
 * download's thread and its ApkDownloader in two parallel maps. Adding and removing keep both maps
 * in step under the instance lock; the read methods take no lock.
 */
package com.norrorix.mv.store.utils.thread.download;

import java.util.HashMap;

public class ApkDownloadManager {
	private HashMap<String, ApkDownloader.DLThread> tmap = new HashMap<>();
	private HashMap<String, ApkDownloader> dmap = new HashMap<>();
    private static ApkDownloadManager instance=null;
	
	private ApkDownloadManager(){};
	
	/**
	 * The instance is created on the first call; the method is synchronized, so concurrent first
	 * calls share one instance.
	 */
	public static synchronized ApkDownloadManager getInstantce(){
		if(instance==null){
			instance=new ApkDownloadManager();
		}
		return instance;
	}
	public synchronized void removeThreadByKey(String key)
	{
		tmap.remove(key);
		dmap.remove(key);
	}
	/**
	 * Returns the thread that was stored, or null if the key was absent; both map entries are
	 * removed either way.
	 */
	public synchronized ApkDownloader.DLThread removeAndReturnThreadByKey(String key)
	{
		ApkDownloader.DLThread dl_thread = tmap.get(key);
		removeThreadByKey(key);
	    return dl_thread;
	}
	public synchronized void addThread(String key,ApkDownloader.DLThread dlthread,ApkDownloader downloader)
	{
	    tmap.put(key, dlthread);	
	    dmap.put(key, downloader);
	}
	public boolean isExist(String key)
	{
		return tmap.containsKey(key)&&dmap.containsKey(key);
	}
	public int getdownCount(){
		return dmap.size();
	}
	public ApkDownloader.DLThread getThreadByKey(String key)
	{
		return tmap.get(key);
	}
	
	public ApkDownloader getDownloaderByKey(String key)
	{
		return dmap.get(key);
	}
}
