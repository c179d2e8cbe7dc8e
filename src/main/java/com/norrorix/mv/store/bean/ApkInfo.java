/*
 * Mutable record of an APK's path, total size, downloaded size and progress.
 */
package com.norrorix.mv.store.bean;

public class ApkInfo {
	public String apkPath="";
	public long apkSize;
	public long completeSize;
	public int proValue;
}
