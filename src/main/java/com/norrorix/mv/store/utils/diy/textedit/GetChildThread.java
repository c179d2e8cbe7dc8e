/*
 * Builds each scene's child .so JSON in turn, from the parent list that GetParentThread loaded
 * into the Comic. start() maps scene index i to fatherList[i % scene count]. For indices below the
 * scene count it reads a cached file of the same template or downloads one; higher indices reuse
 * an already built scene file. chuliData stores texts through SightDao, swaps replaceable image
 * paths from the saved image list, writes s(i+1).so, and for repeated scenes extends the parent
 * file and the Comic's durations. It then calls start() for the next index, or saves the Comic and
 * reports success; mComic, mCurrentIndex and mReplaceIndex carry state across these calls.
 */
package com.norrorix.mv.store.utils.diy.textedit;

import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.bean.diy.FatherSoInfo;
import com.norrorix.mv.store.bean.video.EffectInfo;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.db.video.EffectDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one child .so per scene index, writes text and replacement images into it, then calls
 * start() again until every image is used (if some scene can take one) and the scene count or
 * duration target is reached.
 */
public class GetChildThread {
	private Comic mComic=new Comic();
	private final int mMaxConnectTime=60*1000;
	private TextEditCustomFilter mCustomFilter;
	/**
	 * Zero-based scene index being built; the output is s(mCurrentIndex+1).so, which leaves s0.so
	 * for the parent file.
	 */
	private int mCurrentIndex;
	/**
	 * Count of images placed across all scenes so far; taken modulo the image count to pick the
	 * next path, and compared with it to decide when to stop.
	 */
	private int mReplaceIndex;
	/**
	 * Fixed at construction, so scenes appended to the parent file later do not change the modulo
	 * mapping.
	 */
	private int mFatherCount;
	/**
	 * Target length in ms, compared with mComic.templateTimes only for category-1 templates.
	 */
	private int mVideoTime;
	/**
	 * Compared with mComic.templateid to decide whether .so files already in mPrePath can be
	 * reused.
	 */
	private int mTemplateId=-1;
	private String mPrePath="";
	/**
	 * Stays empty when no images were saved, so the replacement branch is skipped and the image
	 * count in the loop condition is 0.
	 */
	private String[]mImgArrs=new String[]{};
	private Context mContext;
	private FatherSoInfo mFatherSoInfo;
	private File mFatherFile,mChildFile;
	private WaitDialog mWaitDialog;

	public GetChildThread(Context context, TextEditCustomFilter customFilter, Comic template, String prePath,
						  int templateId, int currentSoIndex, int replaceIndex, int videoTime, WaitDialog waitDialog) {
		mContext=context;
		mCustomFilter=customFilter;
		mTemplateId=templateId;
		mComic=template;
		mPrePath=prePath;
		mCurrentIndex=currentSoIndex;
		mReplaceIndex=replaceIndex;

		mVideoTime=videoTime;

		// start() indexes fatherList and takes mCurrentIndex modulo this count, so it must be at
		// least one.
		mFatherCount=mComic.fatherList.size();

		mWaitDialog=waitDialog;
		if(mWaitDialog!=null)
		{
			mWaitDialog.setCancelable(false);
		}

		// The same recorder temp prefix test later sets mSoType, so image list and so type always
		// match.
		String tempImages=DiyData.getIntance().getStringData(mContext, prePath.contains("/mnt/sdcard/9man/mcomics/recorder/temp/")?
				"tempImages" : "recorderImages", "");

		if(tempImages.length()>0)
		{
			// Splitting is skipped for an empty value, because split would yield one empty path
			// instead of no images.
			mImgArrs=tempImages.split(",");
		}
	}
	
	public void start() {
		// Indices past the scene count wrap around: with 3 scenes, index 4 uses fatherList[1].
		if(mCurrentIndex<mFatherCount)
		{
			mFatherSoInfo=mComic.fatherList.get(mCurrentIndex);
		}
		else {
			mFatherSoInfo=mComic.fatherList.get(mCurrentIndex%mFatherCount);
		}
		mFatherFile=new File(mPrePath+"s0.so");
		mChildFile=new File(mPrePath+"s"+(mCurrentIndex+1)+".so");
		if(mCurrentIndex<mFatherCount)//小于场景数，从网络加载
		{
			// A non-empty child file is reused only for the same template id; otherwise it is
			// deleted and fetched again.
			if(mTemplateId==mComic.templateid&&mChildFile.length()>0)
			{
				String result=FileHelper.getIntance().readFile(mChildFile);
				chuliData(result);
			}
			else {
				mChildFile.delete();
				OkHttpUtils.get()
				.url(mFatherSoInfo.childfile)
		        .build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
				.execute(new StringCallback() {
			        @Override
			        public void onError(Call call, Exception e) {
			        	if(mContext!=null)
						{
							mCustomFilter.getTextEditFail();
							Util.toastMessage(mContext,R.string.jm_net_is_not_connect_str);
						}
			        }

			        @Override
			        public void onResponse(String result)
			        {
			        	if(mContext!=null)
						{
							chuliData(result);
						}
			        }
			    });
			}
		}
		else {//场景数小于循环次数，从本地加载
			if(mTemplateId==mComic.templateid&&mChildFile.length()>0)
			{
				String result=FileHelper.getIntance().readFile(mChildFile);
				chuliData(result);
			}
			else {
				// A repeated scene starts from the already built file of the scene it repeats:
				// with 3 scenes, index 4 reads s2.so.
				int mModelCount=(mCurrentIndex%mFatherCount)+1;
				String result=FileHelper.getIntance().readFile(new File(mPrePath+"s"+mModelCount+".so"));
				chuliData(result);
			}
		}
	}


	private void chuliData(String result) {
		// An empty result, from a failed read or an empty response, reports failure and ends the
		// chain.
		if(result==null||result.length()==0)
		{
			mCustomFilter.getTextEditFail();
			Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
			return;
		}
		try {
			JSONObject jobject=new JSONObject(result);
			// Effects and video frame geometry are read only from the first scene's file.
			if(mCurrentIndex==0)
			{
				try {
					JSONArray childrensoarr=jobject.getJSONArray("effectdatas");
					// A missing key in any effect ends this loop; effects inserted before it stay
					// in the database.
					for(int i=0;i<childrensoarr.length();i++)
					{
						JSONObject childobject=childrensoarr.getJSONObject(i);
						EffectInfo effectInfo=new EffectInfo();
						effectInfo.name=childobject.getString("name");
						effectInfo.filename=childobject.getString("filename");
						effectInfo.dytime=childobject.getDouble("dytime");
						try {
							effectInfo.vol=childobject.getInt("vol");
						} catch (Exception e) {
							// vol falls back to 40 when it is missing or not an integer.
							effectInfo.vol=40;
						}
						EffectDao.getInstan(mContext).insertEffect(effectInfo);
					}
				} catch (JSONException e) {
				}
				try {
					JSONArray videoarr=jobject.getJSONArray("videodatas");
					if(videoarr!=null&&videoarr.length()>0)
					{
						JSONObject videoobject=videoarr.getJSONObject(0);
						mComic.width=videoobject.getInt("width");
						mComic.height=videoobject.getInt("height");
						mComic.scrollx=videoobject.getInt("x");
						mComic.scrolly=videoobject.getInt("y");
					}
				} catch (JSONException e) {
				}
			}
			JSONArray childrens=jobject.getJSONArray("datas");
			// Marks entries whose image is already set in this file, so an entry sharing an
			// earlier entry's old path does not take a second image.
			Integer[]isFinish=new Integer[childrens.length()];
			int mTextNums=0;
			for(int x=0;x<childrens.length();x++)
			{
				JSONObject resobject=childrens.getJSONObject(x);
				ChildSoInfo csInfo=new ChildSoInfo();
				if(resobject.getInt("imagetext")==1)//允许写字
				{
					// Text rows are named scene-number, then text-number: the first text of index
					// 1 becomes "2-1".
					csInfo.childname=(mCurrentIndex+1)+"-"+(mTextNums+1);
					csInfo.bgface=mFatherSoInfo.bgface;
					csInfo.fullbgface=mFatherSoInfo.fullbgface;
					csInfo.childtext=resobject.getString("text");
					SightDao.getInstan(mContext).insertSightInfo(csInfo);
					mTextNums++;
				}
				if(resobject.getInt("iscanreplace")==1&&isFinish[x]==null)//允许换图
				{
					if(mImgArrs!=null&&mImgArrs.length>0)//换图
					{
						isFinish[x]=1;
						// Images cycle: with 3 images and mReplaceIndex 4, path 1 is used.
						String newImagePath=mImgArrs[mReplaceIndex%mImgArrs.length];
						String oldImgPath=resobject.getString("imagepath");
						resobject.put("imagepath", newImagePath);
						// Later entries with the same old path get the same image and are marked
						// done without using up another image.
						TextEditHelper.getIntance().chuliSecond(mContext,childrens, x+1, oldImgPath, newImagePath, isFinish);
						mReplaceIndex+=1;
						// Equality holds only when the last unused image is placed. The parent
						// file then records the image count, the 1-based scene number and the
						// 1-based entry position.
						if(mReplaceIndex==mImgArrs.length)//全部替换完成，需要将替换图片后的张数写到father.so里
						{
							TextEditHelper.getIntance().updateFatherSo(mContext, mFatherFile, mImgArrs.length, mCurrentIndex+1, x+1);
						}
					}
				}
			}
			// Replaced image paths are saved; texts are written as read.
			FileHelper.getIntance().write(jobject.toString(),mChildFile);
			if(mCurrentIndex>=mFatherCount)
			{
				// A repeated scene appends a copy of its parent entry at position soCount, keeping
				// s0.so, soCount, templateTimes and templateTimesArrs in step.
				TextEditHelper.getIntance().addFatherSo(mCurrentIndex%mFatherCount, mComic.soCount, mFatherFile);
				mComic.soCount+=1;
				String timesArrs=mComic.templateTimesArrs;
				String[]timesArr=timesArrs.split(",");
				// Durations come from the first scene-count entries: with "3000,2000," and 2
				// scenes, index 3 adds 2000.
				int time=Integer.valueOf(timesArr[mCurrentIndex%mFatherCount]);
				mComic.templateTimes+=time;
				mComic.templateTimesArrs=timesArrs+time+",";
			}
			mCurrentIndex=mCurrentIndex+1;
			// Continues while images remain and some scene can take them, while category-0 templates
			// have unvisited scenes, or while category-1 templates are shorter than mVideoTime.
			if((mReplaceIndex<mImgArrs.length&&(mCurrentIndex<mFatherCount||mReplaceIndex>0))||(mCurrentIndex<mFatherCount&&mComic.templateCategory==0)||(mComic.templateCategory==1&&mVideoTime>mComic.templateTimes))
			{
				// Each following scene runs in a new start() call; cached and local scenes recurse
				// on the current stack.
				start();
			}
			else 
			{
				if(mWaitDialog!=null)
				{
					mWaitDialog.dismiss();
					mWaitDialog=null;
				}
				// Stamping the id here is what lets a later run with this id reuse the built .so
				// files.
				mComic.templateid=mTemplateId;
				mComic.mSoType=mPrePath.contains("/mnt/sdcard/9man/mcomics/recorder/temp/")?1 : 2;
				TemplateDao.getInstan(mContext).updateTemlate(mComic);
				mCustomFilter.getTextEditSuccess(mComic);
			}
		} catch (JSONException e) {
			// A JSON error in any scene aborts the chain and shows the exception text.
			mCustomFilter.getTextEditFail();
			Util.toastMessage(mContext, e.toString());
		}
	}
}
