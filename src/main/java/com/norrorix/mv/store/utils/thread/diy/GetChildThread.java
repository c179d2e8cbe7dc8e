/*
 * Builds a comic JSON document from template files fetched over HTTP in a chain of asynchronous
 * requests. The constructor prepares the top-level object and the group object. start first
 * fetches a model file, whose "datas" length gives the number of segment files. Each later
 * response adds one scene whose replaceable slots take images from the list in order, and start
 * runs again until every image is used. Progress lives in mSoIndex, mImgIndex and mJsonArray
 * across callbacks, and the result or an error message goes to the filter with code 0 or 1.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.content.Context;
import android.util.Log;

import com.norrorix.mv.store.bean.ComicInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildThread {

	private ArrayList<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	/**
	 * Set from the first response and used to wrap segment numbers.
	 */
	private int mSoMaxCount;// so文件最大数量
	private String mUrl = "";
	private String mName = "";
	private OneIntOneStringFilter mFilter;
	private JSONArray mJsonArray = new JSONArray();
	private JSONObject mJsonSo = new JSONObject();// 总漫画对象
	private JSONObject mJsonGroup = new JSONObject();// 片段对象
	private int mSoIndex;// so文件下标
	private int mImgIndex = 0;// 图片下标
	private int mImgMaxCount;// 图片数量
	/**
	 * True until the first response arrives; it selects the model URL in start and chuliData2 in
	 * the callback.
	 */
	private boolean mIsFirst = true;
	private Context mContext;
	private final int mMaxConnectTime = 60 * 1000;// 连接容许时间
	private int mFromType;// 1为创建片段，2为编辑片段
	private ComicInfo mComicInfo;

	public GetChildThread(Context context, OneIntOneStringFilter filter, ComicInfo comicInfo, ArrayList<ImageInfo> imageInfos, int fromType) {
		mContext = context;
		mFilter = filter;
		mComicInfo = comicInfo;
		mImageInfos = imageInfos;
		mIsFirst = true;
		mFromType = fromType;
		mImgMaxCount = mImageInfos.size();
		mName = mComicInfo.mFileName;
		if (mFromType == 1) {
			int mChapterFrom = DiyInfo.getmChapterFrom(mContext);// 1是编辑草稿
			int GroupId;
			// When editing a draft, a pending preview flag forces group 0 and is cleared.
			// Otherwise the stored group id is used unless the chapter mode reads as creation (0).
			if (mChapterFrom == 1) {
				if (SharedPreferenceUtil.getIntance().getBooleanData(mContext, "isPreview", false)) {
					GroupId = 0;
					SharedPreferenceUtil.getIntance().insertBooleanData(mContext, "isPreview", false);// isPreview重置
				} else {
					if (DiyInfo.getmChapterFrom(mContext) == 0) {// 0是创建
						GroupId = 0;
					} else {
						GroupId = DiyInfo.getmGroupId(mContext);
					}
				}
			} else {
				if (DiyInfo.getmChapterFrom(mContext) == 0) {// 0是创建
					GroupId = 0;
				} else {
					GroupId = DiyInfo.getmGroupId(mContext);
				}
			}
			mJsonSo = JsonDataUtil.getIntance().jsonCreateSoObject(mComicInfo.mHvFlag, "", 3, DiyInfo.getmChapterFrom(mContext), GroupId, mComicInfo.mFileName,
					DiyInfo.getmGroupName(mContext));
		} else {
			// The existing chapter JSON is reused, but jsonCreateGroup replaces its "datas" with
			// an empty array.
			mJsonSo = DiyInfo.getmChapterJson();
		}
		jsonCreateGroup();
	}

	/**
	 * 开始运行线程
	 */
	public void start() {
		if (mIsFirst) {
			mUrl = "http://img.comic-cdn.example/jmcomicv2/moban/model/" + mName + ".so";
		} else {
			// Segment numbers are 1-based and wrap: with 3 segments, mSoIndex 0,1,2,3,4 gives
			// _1,_2,_3,_1,_2. Zero segments makes the modulus divide by zero, which chuliData2's
			// catch reports as error 1.
			if (mSoIndex < mSoMaxCount) {
				mUrl = "http://img.comic-cdn.example/jmcomicv2/moban/newmodel/" + mName + "_" + (mSoIndex + 1) + ".so";
			} else {
				mUrl = "http://img.comic-cdn.example/jmcomicv2/moban/newmodel/" + mName + "_" + ((mSoIndex % mSoMaxCount) + 1) + ".so";
			}
		}
		OkHttpUtils.get().url(mUrl).build().connTimeOut(mMaxConnectTime).readTimeOut(mMaxConnectTime).writeTimeOut(mMaxConnectTime).execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				// Responses and errors are dropped when no context is held.
				if (mContext != null) {
					mFilter.oneIntOneString(1, e.toString());
				}
			}

			@Override
			public void onResponse(String response) {
				if (mContext != null) {
					if (mIsFirst) {
						chuliData2(response);
					} else {
						chuliData(response);
					}
				}
			}
		});

	}

	/**
	 * 处理分段二次请求的数据
	 * 
	 * @param result
	 */
	private void chuliData(String result) {
		if (result != null && result.length() != 0) {
			try {
				// Each response becomes one scene; "bg" and "dfbg" both take the first "bgdatas"
				// entry's image path, and "ac" follows the same numbering as the request URL.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				JSONObject senceJB = new JSONObject();
				senceJB.put("type", 1);
				senceJB.put("bgtype", 0);
				senceJB.put("acprefix", mComicInfo.mFilePreFix);
				senceJB.put("bgprefix", "http://img.comic-cdn.example/jmcomicv2/moban/bgimg/");
				senceJB.put("bg", jsonObject.getJSONArray("bgdatas").getJSONObject(0).getString("imagepath"));
				senceJB.put("dfbg", jsonObject.getJSONArray("bgdatas").getJSONObject(0).getString("imagepath"));
				if (mSoIndex < mSoMaxCount) {
					senceJB.put("ac", mName + "_" + (mSoIndex + 1) + ".so");
				} else {
					senceJB.put("ac", mName + "_" + ((mSoIndex % mSoMaxCount) + 1) + ".so");
				}
				JSONArray imgArray = new JSONArray();
				for (int i = 0; i < jsonArray.length(); i++) {

					// Each slot marked iscanreplace 1 takes the next image and wraps past the end:
					// with 2 images and 3 slots, images 0, 1, 0 are used.
					if (jsonArray.getJSONObject(i).getInt("iscanreplace") == 1) {
						JSONObject imgObject = new JSONObject();

						if (mImgMaxCount > mImgIndex) {
							imgObject.put("img", mImageInfos.get(mImgIndex).mFileName);
							imgObject.put("content", mImageInfos.get(mImgIndex).mContent);
						} else {
							imgObject.put("img", mImageInfos.get(mImgIndex % mImgMaxCount).mFileName);
							imgObject.put("content", mImageInfos.get(mImgIndex % mImgMaxCount).mContent);
						}
						imgArray.put(imgObject);
						mImgIndex++;
					}
					// After a scene's last slot, either the next segment is requested, or the
					// scenes go into the group as "udatas", the group joins the top-level "datas",
					// and the document is delivered with code 0. A response whose "datas" is empty
					// never reaches this step, so neither result nor error is reported.
					if (i == (jsonArray.length() - 1)) {
						senceJB.put("imgdatas", imgArray);
						mJsonArray.put(senceJB);
						if (mImgIndex < mImgMaxCount) {
							mSoIndex++;
							start();
						} else {
							mJsonGroup.put("udatas", mJsonArray);
							JSONArray mJSONArray = (JSONArray) mJsonSo.get("datas");
							mJSONArray.put(mJsonGroup);
							Log.e("ff333", mJsonSo.toString());
							mFilter.oneIntOneString(0, mJsonSo.toString());
						}
					}
				}
			} catch (Exception e) {
				mFilter.oneIntOneString(1, e.toString());
			}
		} else {
			mFilter.oneIntOneString(1, "数据为空！");
		}
	}

	/**
	 * 处理首次请求的数据，取得so文件数量
	 * 
	 * @param result
	 */
	private void chuliData2(String result) {
		// Cleared before parsing, so any later start requests segment files even after a failed
		// first response.
		mIsFirst = false;
		if (result != null && result.length() != 0) {
			try {
				JSONObject jsonObject2 = new JSONObject(result);
				JSONArray jsonArray = jsonObject2.getJSONArray("datas");
				mSoMaxCount = jsonArray.length();
				start();
			} catch (Exception e) {
				mFilter.oneIntOneString(1, e.toString());
			}
		} else {
			mFilter.oneIntOneString(1, "数据为空！");
		}
	}

	/**
	 * 生成片段对象
	 */
	public void jsonCreateGroup() {
		// Sets the time, template name and image count on the top-level object and the fixed group
		// fields. A JSONException here is swallowed, which leaves the objects partly filled.
		try {
			mJsonSo.put("time", Util.getTimeNow(mContext));
			mJsonSo.put("templateindex", mComicInfo.mFileName);
			mJsonSo.put("imgcount", mImageInfos.size());
			mJsonGroup.put("gtype", 1);
			mJsonGroup.put("selected", 0);
			mJsonGroup.put("record", "");
			if ((mFromType == 1) == false) {
				try {
					JSONArray json = new JSONArray();
					mJsonSo.put("datas", json);
				} catch (Exception e) {
					System.out.println("GetChildThread.jsonCreateGroup()" + "sss" + e.toString());
				}
			}
		} catch (JSONException e) {
		}
	}
}
