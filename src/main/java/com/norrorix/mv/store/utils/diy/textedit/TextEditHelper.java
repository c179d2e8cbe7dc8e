/*
 * Edits the JSON held in scene .so files. Each method reads the whole file through FileHelper,
 * changes entries of its datas or videodatas array, and writes the full JSON back. Image
 * replacement walks entries marked iscanreplace and gives each unfinished one the next image of a
 * cycling list. chuliSecond then passes that image to later entries with the same old path,
 * sharing an isFinish array with the caller. Other methods copy parent entries, record replacement
 * progress, update texts together with SightDao, and set video file names and fitted sizes. An
 * empty file returns early without writing.
 */
package com.norrorix.mv.store.utils.diy.textedit;

import android.content.Context;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextEditHelper {
	/**
	 * Created on the first getIntance call; the class holds no other state, so all callers share
	 * one instance.
	 */
	public static TextEditHelper intance;
	public static TextEditHelper getIntance()
	{
		if(intance==null)
		{
			intance=new TextEditHelper();
		}
		return intance;
	}
	
	public void addFatherSo(int index,int lastIndex,File fatherFile)
	{
		String result=FileHelper.getIntance().readFile(fatherFile);
		if(result==null||result.length()==0)
		{
			return;
		}
		try {
			JSONObject jobject=new JSONObject(result);
			JSONArray fatherarrs=jobject.getJSONArray("datas");
			if(fatherarrs.length()>0)
			{
				// Copies entry index to position lastIndex. GetChildThread passes soCount, which
				// equals the current length, so the copy is appended.
				JSONObject fatherobject=fatherarrs.getJSONObject(index);
				fatherarrs.put(lastIndex, fatherobject);
				FileHelper.getIntance().write(jobject.toString(), fatherFile);
			}
		} catch (JSONException e) {
		}
	}
	
	public void chuliSecond(Context context, JSONArray childrens, int index, String oldimagepath, String newimagepath, Integer[] isFinish)
	{
		// Starts after the entry just replaced and skips finished entries, so each entry in the
		// file is given an image at most once.
		for(int i=index;i<childrens.length();i++)
		{
			try {
				JSONObject childobject=childrens.getJSONObject(i);
				if(childobject.getInt("iscanreplace")==1&&isFinish[i]==null)
				{
					if(childobject.getString("imagepath").equals(oldimagepath))
					{
						childobject.put("imagepath", newimagepath);
						childrens.put(i, childobject);
						isFinish[i]=1;
					}
				}
			} catch (JSONException e) {
				// A malformed entry shows a toast and the loop continues with the next one.
				Util.toastMessage(context, e.getMessage());
			}
		}
	}

	/**
	 * 更新替换图片路径
     */
	public int updateImagePath(Context context, File fatherFile, int imageIndex, String[] imgArrs) {
		String result=FileHelper.getIntance().readFile(fatherFile);
		// With no file content or no images, the position resets to 0.
		if(result==null||result.length()==0||(imgArrs==null||imgArrs.length==0))
		{
			imageIndex=0;
			return imageIndex;
		}
		try {
			JSONObject jobject=new JSONObject(result);
			JSONArray childsos=jobject.getJSONArray("datas");
			if(childsos.length()>0)
			{
				Integer[]isFinish=new Integer[childsos.length()];
				for(int x=0;x<childsos.length();x++)
				{
					JSONObject resobject=childsos.getJSONObject(x);
					if(resobject.getInt("iscanreplace")==1&&isFinish[x]==null)//允许换图
					{
						// With images [a, b] and imageIndex 3, this entry gets b.
						String newImagePath=imgArrs[imageIndex%imgArrs.length];
						String oldImgPath=resobject.getString("imagepath");
						resobject.put("imagepath", newImagePath);
						isFinish[x]=1;
						chuliSecond(context, childsos, x+1, oldImgPath, newImagePath, isFinish);
						// Counts images used, not entries: two entries with the same old path use
						// one image.
						imageIndex++;
					}
				}
				FileHelper.getIntance().write(jobject.toString(),fatherFile);
			}
		} catch (JSONException e) {
		}
		return imageIndex;
	}

	/**
	 * 更新节点信息
     */
	public int updateChildText(Context context, File fatherFile, ArrayList<ChildSoInfo> childArrs, int textIndex) {
		int textCount=childArrs.size();
		String result=FileHelper.getIntance().readFile(fatherFile);
		if(result==null||result.length()==0)
		{
			// An empty file returns 0, not the incoming textIndex.
			return 0;
		}
		try {
			JSONObject jobject=new JSONObject(result);
			JSONArray childsos=jobject.getJSONArray("datas");
			for(int x=0;x<childsos.length();x++)
			{
				JSONObject resobject=childsos.getJSONObject(x);
				// Texts are taken in order from textIndex; once childArrs runs out, remaining
				// writable entries keep their text, and the returned index lets the next file
				// continue.
				if(resobject.getInt("imagetext")==1&&textIndex<textCount)//允许写字
				{
					ChildSoInfo childSoInfo=childArrs.get(textIndex);
					resobject.put("text", childSoInfo.childtext);
					SightDao.getInstan(context).updateChildTextByChildName(childSoInfo.childname, childSoInfo.childtext);
					textIndex++;
				}
			}
			FileHelper.getIntance().write(jobject.toString(),fatherFile);
		} catch (JSONException e) {
		}
		return textIndex;
	}

	public void updateFatherSo(Context context,File fatherFile, int imageNums, int index, int lastIndex)
	{
		String result=FileHelper.getIntance().readFile(fatherFile);
		if(result==null||result.length()==0)
		{
			return;
		}
		try {
			JSONObject jobject=new JSONObject(result);
			// Progress markers in the form GetChildThread writes: image count, 1-based scene
			// number and 1-based entry position.
			jobject.put("imagenums", imageNums);
			jobject.put("sceneindex", index);
			jobject.put("lastindex", lastIndex);
			FileHelper.getIntance().write(jobject.toString(), fatherFile);
		} catch (JSONException e) {
			Util.toastMessage(context, e.getMessage());
		}
	}

	public void initPreviewVideoFile(String previewSoFile, String videoFile)
	{
		File fatherFile=new File(previewSoFile);
		String result=FileHelper.getIntance().readFile(fatherFile);
		if(result==null||result.length()==0)
		{
			return;
		}
		try {
			JSONObject jobject=new JSONObject(result);
			JSONArray effectAarray=jobject.getJSONArray("videodatas");
			if(effectAarray.length()>0)
			{
				JSONObject effectObject=effectAarray.getJSONObject(0);
				// Only the first videodatas entry gets the new file name.
				effectObject.put("filename",videoFile);
				FileHelper.getIntance().write(jobject.toString(), fatherFile);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新录影文件
     */
	public boolean updateVideoFile(String previewSoFile, VideoInfo videoInfo)
	{
		File fatherFile=new File(previewSoFile);
		String result=FileHelper.getIntance().readFile(fatherFile);
		if(result==null||result.length()==0)
		{
			return false;
		}
		try {
			JSONObject jobject=new JSONObject(result);
			JSONArray videoarray=jobject.getJSONArray("videodatas");
			for(int i=0;i<videoarray.length();i++)
			{
				JSONObject videoObject=videoarray.getJSONObject(i);
				int videoType=videoObject.getInt("videotype");
				// Each entry whose videotype equals mSeatType gets the file name; true is returned
				// even if none matched.
				if(videoInfo.mSeatType==videoType)
				{
					videoObject.put("filename",videoInfo.mVideoFileName);
				}
				FileHelper.getIntance().write(jobject.toString(), fatherFile);
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	public boolean updateVideoFile(Comic comic, String previewSoFile, String videoFile, int videoWidth, int videoHeight)
	{
		float mVideoWidth=videoWidth*1.0f;
		float mVideoHeight=videoHeight*1.0f;
		File fatherFile=new File(previewSoFile);
		String result=FileHelper.getIntance().readFile(fatherFile);
		if(result==null||result.length()==0)
		{
			return false;
		}
		try {
			JSONObject jobject=new JSONObject(result);
			JSONArray effectAarray=jobject.getJSONArray("videodatas");
			if(effectAarray.length()>0)
			{
				JSONObject effectObject=effectAarray.getJSONObject(0);
				effectObject.put("filename",videoFile);
				float mWidthRate=comic.width/(mVideoWidth);
				float mHightRate=comic.height/(mVideoHeight*1.0f);
				int newWidth,newHeight;
				// Scales by the smaller ratio so the video fits inside the comic frame with its
				// aspect kept: 1280x720 in 640x480 uses 0.5, giving 640x360.
				if(mWidthRate<mHightRate)
				{
					newWidth=(int)(mWidthRate*mVideoWidth);
					newHeight=(int)(mWidthRate*mVideoHeight);
				}
				else {
					newWidth=(int)(mHightRate*mVideoWidth);
					newHeight=(int)(mHightRate*mVideoHeight);
				}
				effectObject.put("width", newWidth);
				effectObject.put("height",newHeight);
				FileHelper.getIntance().write(jobject.toString(), fatherFile);
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
