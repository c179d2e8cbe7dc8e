/*
 * Holds a context and a file; openFile builds an ACTION_VIEW intent whose MIME type comes from the
 * file's extension.
 */
package com.norrorix.mv.store.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 按文件后缀取得类型，用系统中能打开该类型的应用打开文件
 */
public class GetFileType {

	private Context mContext;
	private File mFile;

	public GetFileType(Context context, File file) {
		mContext = context;
		mFile = file;
	}

	/**
	 * 打开文件；没有能打开的应用时startActivity抛出异常，由调用者处理
	 */
	public void openFile() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required when the context is not an activity, for example an application or
		// service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(mFile), getMIMEType(mFile.getName()));
		mContext.startActivity(intent);
	}

	private String getMIMEType(String name) {
		int dot = name.lastIndexOf('.');
		// Example: "Clip.MP4" gives the extension "mp4", which MimeTypeMap maps to a video type. A
		// name with no dot, or an unknown extension, falls back to the wildcard type so that any
		// viewer may offer to open it.
		if (dot >= 0) {
			String type = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
			if (type != null) {
				return type;
			}
		}
		return "*/*";
	}
}
