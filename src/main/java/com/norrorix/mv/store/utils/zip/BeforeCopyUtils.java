/*
 * Decides whether the bundled asset archive must be unpacked again. initCopy reads the installed
 * version from PackageManager and compares it with the version AssetFileCopyUtil stored in
 * DiyData. It also checks that main3.o exists with content in the unpack folder. On any mismatch
 * it copies with flag 2 and posts -20 to the handler; it returns true only when no copy was
 * needed.
 */
package com.norrorix.mv.store.utils.zip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.norrorix.mv.store.utils.DiyData;

import java.io.File;

public class BeforeCopyUtils {
	private int mVersionCode;
	private String mVersionName;
	private PackageInfo mPackageInfo;
	/**
	 * Shared instance created on first getIntance call.
	 */
	public static BeforeCopyUtils intance;
	
	public static BeforeCopyUtils getIntance() {
		if(intance == null) {
			intance = new BeforeCopyUtils();
		}
		return intance;
	}
	
	public BeforeCopyUtils(){
		mVersionName = "";
	}
	
	public boolean initCopy(Context mContext,Handler mHandler){
		boolean copyflag = false;
		try {
			// If the lookup fails, the version fields keep their earlier values, which start as 0
			// and "".
			mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			mVersionCode = mPackageInfo.versionCode;
			mVersionName = mPackageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		int yVersionCode = DiyData.getIntance().getIntegerData(mContext, "versionCode", 0);
		String yVersionName = DiyData.getIntance().getStringData(mContext, "versionName", "");
		
		File otestFile = new File("/mnt/sdcard/9man/mcomics/main3.o");
		
        // Example: on a fresh install the stored code is 0 and main3.o is missing, so File.length
        // is 0, and either condition alone forces a copy.
        if(otestFile.length() == 0 || yVersionCode!=mVersionCode || !yVersionName.equals(mVersionName) || yVersionCode == 0 || yVersionName.length() == 0){
        	AssetFileCopyUtil oAssetFileCopy = new AssetFileCopyUtil();
    		oAssetFileCopy.fileCopy(mContext,2,mVersionCode,mVersionName);
    		mHandler.sendEmptyMessage(-20);
        }else{
        	copyflag = true;
        }
        return copyflag;
	 }
}
