/*
 * Handles the stored video for a scene slot. It removes a slot's recorded video and its database
 * row, builds a JSON widget description for a video and saves it to the "VIDEO" XML storage, maps
 * a video's file name to its relative temp path, grabs a thumbnail frame, and lists the video
 * types already placed in a scene's style file. Callers share one instance, created on the first
 * getInstant call.
 */
package com.norrorix.mv.store.utils.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHighHelper {
	
	public static VideoHighHelper instant;
	
	/**
	 * Creates the shared instance on the first call, and later calls return that same object.
	 */
	public static VideoHighHelper getInstant() {
		if (instant == null) {
			instant = new VideoHighHelper();
		}
		return instant;
	}

	public void mediaMessageInit(Context context,int sceneposition,int seattype) {
		VideoInfo mInfo = new VideoInfo();
		// The new VideoInfo is replaced at once by the DAO result, which may be null when nothing
		// is stored for this scene position and seat type.
		mInfo = VideoDao.getInstan(context).getVideoByScenePosition(sceneposition,seattype);
		// Only an entry with a non-empty file name has its temp file deleted and then its row
		// removed; otherwise nothing changes.
		if (mInfo != null && !mInfo.mVideoFileName.equals("")) {
			FileHelper.getIntance().deleteTemp(mInfo.mVideoFileName);
			VideoDao.getInstan(context).deleteVideoByScenePostionAndSeatType(sceneposition,seattype);
		}	
	}
	
	public JSONObject getOBJ(Context mContext,VideoInfo mInfo,int location,int width,int height) {
		String videoMessage = "";
		String twidth = "";
		String theight = "";
		Map<String, Object> map = new HashMap<String, Object>();
		map = DiyHelper.getIntance().getDiskBitmapSingle(mInfo.mVideoFace);
		// If the face image map lacks either the "heightmap" or the "widthtmap" key, the passed
		// width and height are used as strings instead.
		if(map.get("heightmap") == null || map.get("widthtmap") == null ) {
			twidth = width + "";
			theight = height + "";
		}else {
			twidth = (String) map.get("widthtmap");
			theight = (String) map.get("heightmap");
		}
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("version", 2);
			obj.put("type", 20);//图片粒子，视频右上角
			obj.put("imagetext", 0);//0为图片，1为文字
			obj.put("videotype", location);//图片合成视频的种类:0、色键 1、规定角度
			obj.put("filename",getRelativePath(mInfo.mVideoFileName, "/0.mp4"));// 视频路径
			obj.put("mypath",getRelativePath(mInfo.mVideoFileName, "/1.png"));// 人物图片路径
			obj.put("iscanreplace",0);//0：不可替换 1可替换
			obj.put("x", 320);// x坐标
			obj.put("y", 430);// y坐标
			obj.put("actime", 0);
			obj.put("dytime", -1);
			// 宽度小于480时宽高都放大1.5倍
			obj.put("width", width < 480 ? width * 1.5 : width);// 视频宽
			obj.put("height", width < 480 ? height * 1.5 : height);// 视频高
			obj.put("twidth", twidth);// 原背景编辑界面宽
			obj.put("theight", theight);// 原背景编辑界面高
			obj.put("visible", 1);// 是否显示
			obj.put("scale", 0.89);// 缩放比例
			obj.put("myadd", 1);// 是否是自定义粒子  1是 0不是
			obj.put("myvisible", 1);// 是否是自定义透明度 1是 0不是
			obj.put("ac", "");
			videoMessage = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even when building the JSON failed, in which case an empty string is saved and
		// null is returned.
		FileStorageXML.saveXmlFile(mContext, "VIDEO", "newWidget", videoMessage);
		return obj;
	}
	
	public String getRelativePath(String path,String index) {
		String FileName = StartDiyHighActivityUtils.getInstant().getFileName(path, "/");
		// For example, a name "abc" with index "/0.mp4" gives "recorder/temp/videos/abc/0.mp4".
		return "recorder/temp/videos/" + FileName + index;
	}
	
	/**
	 * 获取视频缩略图(SD卡上视频)，返回Bitmap
	 * */
	public Bitmap getVideoThumbnail(String videopath) {
		Bitmap mbitmap = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	    try {
	    	// 根据文件路径获取缩略图
	        mmr.setDataSource(videopath);
	        // 获得一帧图片
	        mbitmap = mmr.getFrameAtTime();
	    } catch (IllegalArgumentException e) {
	    	e.printStackTrace();
	    } catch (RuntimeException e) {
	    	e.printStackTrace();
	    } finally {
            // Releasing in finally frees the retriever on both success and failure.
            try {
                mmr.release();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
	    return mbitmap;
	}

	public ArrayList<Integer> getAddedVideo(int scenename) {
		ArrayList<Integer> mAddedVideo = new ArrayList<Integer>();
		// The scene number picks the file, so scene 3 reads ".../style/s3.so".
		String mSceneContent = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/s"+ scenename + ".so");
		// Empty content gives an empty list. Parse errors at every level are swallowed. Entries
		// without an int "videotype" are skipped, and the rest are kept in array order, duplicates
		// included.
		if(!mSceneContent.equals("")) {
			JSONObject obj = null;
			JSONArray mArray = null;
			try {
				obj = new JSONObject(mSceneContent);
				try {
					mArray = obj.getJSONArray("videodatas");
					for (int index = 0; index < mArray.length(); index++) {
						JSONObject jsonObject1 = mArray.getJSONObject(index);
						try {
							int type = jsonObject1.getInt("videotype");
							mAddedVideo.add(type);
						} catch (Exception e) {
							
						}
						
					}
				}catch (Exception e) {
					
				}
			} catch (JSONException e) {
				
			}
		}
		return mAddedVideo;
	}
	
}
