/*
 * Static helpers that store and load data in app-private internal files and under SDPATH on
 * external storage, plus path-string splitting. Most failures are caught and printed rather than
 * thrown, so callers learn of them only through an empty string or null from the readers.
 */
package com.norrorix.mv.store.utils.fileutil;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class FileStorageSD {

	/**
	 * Resolved once, when the class loads.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath(); // SDcard路径

	/**
	 * MODE_PRIVATE replaces any existing file of that name.
	 */
	public static void saveInterFile(Context context, String filename,byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads one byte at a time and casts each byte to a char, so each byte becomes one char in the
	 * range 0–255. A missing file yields "".
	 */
	public static String readInterFile(Context context, String filename) {
		FileInputStream fis = null;
		StringBuffer sb = new StringBuffer();
		try {
			fis = context.openFileInput(filename);
			int i = -1;
			try {
				while ((i = fis.read()) != -1) {
					sb.append((char) i);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Does not create the label directory, so if it is absent the open fails, the error is
	 * printed, and nothing is written.
	 */
	public static void saveSDcardFile(String filename, byte[] data) {
		FileOutputStream fos = null;
		try {
			File f = new File(SDPATH+"/9man/mcomics/label/" + filename);
			fos = new FileOutputStream(f);
			fos.write(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	//保存添加标签的修改文件 String
		public static void saveSDcardFileString(String filename, String data) {
			// Appends data and a newline to a file in the label directory, creating the directory
			// and file first. PrintWriter reports no IOException, so write errors pass silently.
			try {
				File path = new File(SDPATH+"/9man/mcomics/label/");
				if(!path.exists()){
					path.mkdirs();
				}
				File filePath = new File(SDPATH+"/9man/mcomics/label/" +filename);
				if(!filePath.exists()){
					filePath.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(filePath,true);
				PrintWriter pw=new PrintWriter(fos);
				data+="\n";
				pw.write(data);
				pw.close();
				pw.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		
		//将字符串写入指定路径的文件（覆盖原文件）
				public static void saveFileString(String filename, String data) {
					// Replaces the whole file at the full path: the parent folder is created, any
					// old file is deleted, and the append-mode stream then starts on an empty
					// file.
					try {
						// For "/mnt/x/y.txt" getFilePath returns "//mnt/x", which java.io.File
						// treats as /mnt/x.
						File path = new File(getFilePath(filename));
						if(!path.exists()){
							path.mkdirs();
						}
						File filePath = new File(filename);
						if(filePath.exists()){
							filePath.delete();
						}
						filePath.createNewFile();

						FileOutputStream fos = new FileOutputStream(filePath,true);
						PrintWriter pw=new PrintWriter(fos);
						data+="\n";
						pw.write(data);
						pw.close();
						pw.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}		
		
	/**
	 * Each byte becomes a char 0–255, and getBytes("iso-8859-1") restores the exact bytes before
	 * decoding as UTF-8. For example, bytes C3 A9 decode to "é". Any read or decode error returns
	 * "".
	 */
	public static String readSDcardFile(String filename) {
		FileInputStream fis = null;
		StringBuffer sb = new StringBuffer();
		try {
			fis = new FileInputStream(filename);
			int i = -1;
			while ((i = fis.read()) != -1) {
				sb.append((char) i);
			}
		} catch (FileNotFoundException e) {
			return "";
		} catch (IOException e) {
			return "";
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			return new String(sb.toString().getBytes("iso-8859-1"), "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read; returns null when the
	 * file can't be opened.
	 */
	public static byte[] readSDcardFile1(String filename) {
		File file = new File(filename);
		byte[] buffer = null;
		try {
			FileInputStream input = new FileInputStream(file);
			int length = input.available();
			buffer = new byte[length];
			input.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	public String getFileName(String imgurl){
		// The last "/" segment is the name: "a/b/c.png" gives "c.png"; split drops trailing
		// empties, so "a/b/" gives "b", and "" gives "".
		String[] filenames=imgurl.split("/");
		String name="";
		if(filenames.length>0){
			name=filenames[filenames.length-1];
		}
		return name;
	}
	
	//获取文件所在目录
		public static String getFilePath(String imgUrl) {
			// Rebuilds every segment except the last, each prefixed with "/"; a single-segment
			// name gives "".
			String[] paths = imgUrl.split("/");
			String des = "";
			if (paths.length > 0) {
				for(int i=0;i<paths.length-1;i++){
					des=des+"/"+paths[i];
				}
			 return des;
			}
			return des;
		}

}
