package com.norrorix.mv.store.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies assets.zip from the APK onto the SD card, unpacks it there, and records the version it
 * was unpacked for.
 */
public class AssetFileCopyUtil {
	
	/**
	 * 开始资源拷贝
	 */
	public void fileCopy(Context context,int type,Handler handler,int versionCode,String versionName) {
		/**
		 * 1删除sd卡中旧的zip包 2拷贝assets中的zip包到sd  3解压资源包
		 */
		try {
		    // Written on every call, before the copy starts.
		    DiyData.getIntance().insertStringData(context, "versionso", "1");
			File file1 = new File("/mnt/sdcard/9man/mcomics/");
			if(!file1.exists()){
				file1.mkdirs();
			}
			
			InputStream in = context.getResources().getAssets().open("assets.zip");
			/**
			 * assets 中的文件输出到sd卡的目标文件
			 */
			File fileout = new File("/mnt/sdcard/9man/mcomics/","assets.zip");
			// Removes any earlier copy so the output file starts empty.
			if(fileout.exists()){
			    fileout.delete();
			}

			OutputStream out = new FileOutputStream(fileout);
			byte[] buffer = new byte[1024];
			int len = -1;
			while (true) {
				len = in.read(buffer);
				// read() returns -1 at end of stream; a zero-length read also ends the loop.
				if (len <= 0) {
					break;
				}
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			new File("/mnt/sdcard/9man/mcomics/","assets.zip").delete();
		} catch (IOException e) {
			e.printStackTrace();
			new File("/mnt/sdcard/9man/mcomics/","assets.zip").delete();
		}

		File file = new File("/mnt/sdcard/9man/mcomics/assets.zip");
		// Unzips when the copy produced a non-empty file, and saves the version only when the unzip
		// succeeded. After a failed copy or unzip the stored version stays stale, so the next check
		// copies again.
		if (file.length() > 0) {
			UnZipper unZipper = new UnZipper();
			if (unZipper.unZip("/mnt/sdcard/9man/mcomics/assets.zip",
					"/mnt/sdcard/9man/mcomics/",type)) {
				DiyData.getIntance().insertIntegerData(context, "versionCode", versionCode);
				DiyData.getIntance().insertStringData(context, "versionName", versionName);
			}
		}
		// Sent whether or not the copy and unzip happened.
		handler.sendEmptyMessage(-20);
	}

	
	
}
