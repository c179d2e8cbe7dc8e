/*
 * Prepares a template for text editing by loading its parent index file s0.so. When the saved
 * template's id matches the stored id and the file is non-empty, the cached copy is used.
 * Otherwise old videos and numbered .so files are cleared and the file is downloaded. Parsing
 * rebuilds the Comic's scene list, scene count and per-scene durations, saves the JSON, clears
 * stored effects and texts, and then starts GetChildThread at scene 0 with no images used.
 * Failures call the filter's getTextEditFail and show a toast.
 */
package com.norrorix.mv.store.utils.diy.textedit;

import android.content.Context;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.FatherSoInfo;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.db.video.EffectDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetParentThread {
	private Comic mComic=new Comic();
	private int mMaxConnetTime=60*1000;
	/**
	 * 300000 ms, five minutes; GetChildThread uses it only for category-1 templates.
	 */
	private int mVideoTime=300000;
	private int mTemplateId=-1;
	private String mPrePath="";
	private File mFatherFile=null;
	private Context mContext;
	private TextEditCustomFilter mCustomFilter;
	private WaitDialog mWaitDialog;

	public GetParentThread(Context context, TextEditCustomFilter myFilter, String prepath, WaitDialog waitDialog) {
		mContext=context;
		mCustomFilter=myFilter;
		// Guarantees a trailing separator so file names like s0.so can be appended directly.
		mPrePath=prepath.endsWith("/")?prepath : prepath+File.separator;
		mComic=TemplateDao.getInstan(mContext).getTemplate();
		// Stored template id, -1 if none; matched against the saved template to decide whether
		// local files are current.
		mTemplateId=DiyData.getIntance().getIntegerData(context, "templateid", -1);

		mWaitDialog=waitDialog;
		if(mWaitDialog!=null)
		{
			mWaitDialog.setCancelable(false);
		}
		mFatherFile=new File(mPrePath+"s0.so");
	}
	
	public void start() {
		if(mComic.templateid==mTemplateId&&mFatherFile.length()>0)
		{
			String result=FileHelper.getIntance().readFile(mFatherFile);
			chuliData(result);
		}
		else 
		{
			// Removes recorded videos and numbered scene files of a previous template before the
			// new parent file is fetched.
			deleteTemp();
			OkHttpUtils.get().url(mComic.indexsofile)
			.build()
			.connTimeOut(mMaxConnetTime)
			.readTimeOut(mMaxConnetTime)
			.writeTimeOut(mMaxConnetTime)
			.execute(new StringCallback() {
		        @Override
		        public void onError(Call call, Exception e) {
		        	if(mContext!=null) {
						mCustomFilter.getTextEditFail();
						Util.toastMessage(mContext,R.string.jm_net_is_not_connect_str);
					}
		        }

		        @Override
		        public void onResponse(String result) {
		        	chuliData(result);
		        }
		    });
		}
	}

	private void chuliData(String result)
	{
		try {
			if(mContext!=null)
			{
				if(result==null||result.length()==0)
				{
					mCustomFilter.getTextEditFail();
					Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
					return;
				}
				JSONObject jobject=new JSONObject(result);
				String downloadPath=mComic.downloadurl;
				JSONArray childrens=jobject.getJSONArray("datas");
				// Counters and the list are reset because the Comic loaded from TemplateDao may
				// hold values from an earlier run.
				mComic.soCount=0;
				mComic.templateTimes=0;
				mComic.templateTimesArrs="";
				mComic.fatherList.clear();
				for(int i=0;i<childrens.length();i++)
				{
					FatherSoInfo fatherSoInfo=new FatherSoInfo();
					JSONObject childobject=childrens.getJSONObject(i);
					String style=childobject.getString("style");
					// The URL is a plain concatenation of download URL, style and file name, so
					// any slashes must already be part of those values.
					fatherSoInfo.childfile=downloadPath+style+jobject.getString("file");
					// bgface is optional; when it is missing, both fields keep their defaults.
					try {
						String bgface=childobject.getString("bgface");
						fatherSoInfo.fullbgface=downloadPath+bgface;
						fatherSoInfo.bgface=bgface;
					} catch (Exception e) {
					}
					try {
						fatherSoInfo.flag=childobject.getInt("flag");
					} catch (Exception e) {
						fatherSoInfo.flag=0;
					}
					// For version 4, the category is reassigned for each scene, so the last
					// scene's flag decides it, unless tplclass is 2 or 4, which gives 0.
					if(mComic.version==4)
					{
						if(mComic.tplclass==2||mComic.tplclass==4)
						{
							mComic.templateCategory=0;
						}
						else 
						{
							mComic.templateCategory=fatherSoInfo.flag==0 ? 1 : 0;
						}
					}
					mComic.soCount+=1;
					// Durations are seconds in the JSON and ms here: 2.5 becomes 2500 and is
					// appended as "2500,".
					double time=childobject.getDouble("times");
					int videoTime=(int)(time*1000);
					mComic.templateTimes+=videoTime;
					mComic.templateTimesArrs=mComic.templateTimesArrs+videoTime+",";
					mComic.fatherList.add(fatherSoInfo);
				}
				FileHelper.getIntance().write(result, mFatherFile);
				// Cleared because GetChildThread inserts effects and texts again while building
				// the scenes.
				EffectDao.getInstan(mContext).deleteEffects();
				SightDao.getInstan(mContext).deleteSinghtInfos();
				GetChildThread childThread=new GetChildThread(mContext, mCustomFilter, mComic, mPrePath, mTemplateId,
						0, 0, mVideoTime, mWaitDialog);
				childThread.start();
			}
		} catch (JSONException e) {
			mCustomFilter.getTextEditFail();
			Util.toastMessage(mContext, e.toString());
		}
	}

	private void deleteTemp()
	{
		VideoDao.getInstan(mContext).deletVideos();
		String[] tempList=new File((mPrePath)).list();
		if(tempList!=null)
		{
			for(int i=0;i<tempList.length;i++)
			{
				File tempFile=new File(tempList[i]);
				// Matches s0.so through s999.so without leading zeros: s7.so and s120.so match,
				// s07.so and s1000.so do not.
				Pattern pattern=Pattern.compile("^(s[0-9]|s[1-9][0-9]|s[1-9][0-9][0-9])\\.so$");
				Matcher matcher=pattern.matcher(tempFile.getName());
				if(matcher.find())
				{
					FileHelper.getIntance().deleteTemp(mPrePath+tempList[i]);
				}
			}
		}
	}
}
