/*
 * Copies the bundled "assets.zip" from the app's assets into a fixed folder on external storage,
 * then unpacks it there with UnZipper. It marks "versionso" as "1" in DiyData before copying. The
 * installed version is recorded afterwards, as gated below. A missing asset or any read or write
 * error is caught and ignored, so callers get no signal of failure.
 */
package com.norrorix.mv.store.utils.zip;

import android.content.Context;

import com.norrorix.mv.store.utils.DiyData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFileCopyUtil {

	/**
	 * copyFlag is passed straight to UnZipper.unZip, where a value of 2 makes it delete the zip
	 * once extraction succeeds.
	 */
	public void fileCopy(Context context,int copyFlag,int versionCode,String versionName){
		try {
			String fileName = "assets.zip";
			String mZipPath = "/mnt/sdcard/9man/mcomics/assets.zip";
			DiyData.getIntance().insertStringData(context, "versionso", "1");
			File oResourceCheckDir = new File("/mnt/sdcard/9man/mcomics/");
			if (!oResourceCheckDir.exists()) {
				oResourceCheckDir.mkdirs();
			}
			
			InputStream in = context.getResources().getAssets().open(fileName);
	        File file = new File(mZipPath);
	        // Any earlier copy of the zip is removed so the new bytes start from an empty file.
	        if (file.exists()) {
	            file.delete();
	        }
	        OutputStream out = new FileOutputStream(file);
	        byte[] buf = new byte[1024];
	        int len = 0;
	        // The loop ends when read returns 0 or -1, so the whole asset stream is copied 1024
	        // bytes at a time.
	        while((len = in.read(buf)) > 0){
	            out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	        
	        File otestFile = new File(mZipPath);
	        // The version keys are written only when the copied zip has content and unpacks in full.
	        // If an IOException skips this step, the stored version stays stale and the next initCopy
	        // copies again.
	        if(otestFile.length() > 0){
	            UnZipper oUnZip = new UnZipper();
		        if(oUnZip.unZip(mZipPath, "/mnt/sdcard/9man/mcomics/",copyFlag)){
		        	DiyData.getIntance().insertIntegerData(context, "versionCode", versionCode);
		        	DiyData.getIntance().insertStringData(context, "versionName", versionName);
		        }
	        }
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
		}
	}
}
