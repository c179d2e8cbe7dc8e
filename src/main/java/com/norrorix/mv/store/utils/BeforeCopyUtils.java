package com.norrorix.mv.store.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.File;

/**
 * Decides whether the unpacked resources match the installed app version, and if they do not, has
 * AssetFileCopyUtil copy and unzip them again.
 */
public class BeforeCopyUtils {
    public static BeforeCopyUtils intance;
    private Context context;
    private Handler handler;
    public BeforeCopyUtils(Context context,Handler handler){
        this.context = context;
        this.handler = handler;
    }

    /**
     * Keeps the first context and handler it is given, and later calls ignore their arguments.
     */
    public static  BeforeCopyUtils getIntance(Context conext,Handler handler){
        if (intance == null) {
            intance = new BeforeCopyUtils(conext,handler);
        }
        return intance;
    }
    
    
    public boolean initCopy(){
	    int currentCode = 0;
	    String currentName = "";
	    // 已保存的资源版本信息
	    int yversionCode = DiyData.getIntance().getIntegerData(context,"versionCode", 0);
	    String yversionName = DiyData.getIntance().getStringData(context, "versionName", "");
	    // 获取当前应用的版本信息
	    try {	
	    	PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    	currentCode = pkgInfo.versionCode;
	    	currentName = pkgInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
		}
	    
	    File file = new File("/mnt/sdcard/9man/mcomics/main3.o");
	    boolean flag =false;
	    // Passes only with a non-empty main3.o (length() is 0 for a missing file) and a saved code
	    // and name that are set and equal the package's. A failed package lookup leaves
	    // currentCode at 0, so the copy runs on every call.
	    if(file.length()!=0&& (yversionCode==currentCode)&&(yversionName.equals(currentName))&&yversionCode!=0&&yversionName.length()!=0){
		       flag =true;
	    }else{
		       // Runs synchronously on the calling thread and ends by sending -20 to handler. The
		       // method then returns false.
		       new AssetFileCopyUtil().fileCopy(context, 2,handler,currentCode,currentName);
	    }
	    return flag;
    }
}
