/*
 * Keeps the state of the work-creation flow in static members shared across the app. Values that
 * must outlive the process are read and written through SharedPreferenceUtil under fixed string
 * keys. The chapter and scene JSON, the selected-image list, open activities, popups and the music
 * animation live only in memory. createAllMessage starts a session by storing the chapter JSON and
 * type, resetting the switch type and indexes, and deriving the working directory; clearAllMessage
 * resets part of that. The s0.so, s1.so, diy.so, images and voices paths are all built from that
 * one directory.
 */
package com.norrorix.mv.store.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.PopupWindow;

import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyInfo {
	public static final int HORIZONTAL=0;//横屏
	public static final int VERTICAL=1;//竖屏
	
	public static final int CREATECHAPTER_TYPE=1;//页面来于创建章节类型（代表创建章节）
	public static final int ADDGROUP_TPPE=2;//页面来于创建章节类型（代表编辑班级）
	public static final int TEXTSENCEADDIMAGE_TYPE=4;//页面来于创建章节类型（代表文字场景）（图片占位添加图文）
	public static final int IMAGESENCEADDIMAGE_TYPE=5;//页面来于创建章节类型（代表图片场景）（图片占位添加图文） 
	public static final int ADDTEXTSENCE_TYPE=7;//页面来于创建章节类型（代表新增文字场景）
	
	/**
	 * The three constants below are derived from this value and evaluate to 91, 92 and 93.
	 */
	public static final int SWITCHTYPEDIVIDE=90;//从草稿箱进入的分界线
	public static final int IMAGECHANGEBACKG_TYPE=SWITCHTYPEDIVIDE+1;//代表从已创建作品中进入切换背景（图片）
	public static final int TEXTCHANGEBACKG_TYPE=SWITCHTYPEDIVIDE+2;//代表从已创建作品中进入切换背景（文字）
	public static final int TEXTANDIMAGECHANGEBACKG=SWITCHTYPEDIVIDE+3;//代表从已创建作品中进入切换背景（图文）
	
	public static final int TEXTREPLACEIMAGE_TYPE=98;//代表从添加图文进入的替换（文字）
	public static final int IMAGEREPLACEIMAGE_TYPE=99;//代表从已创建作品中进入的替换（图片）
	public static final int MAKEFAST_TYPE=9;//从用你快拍营造模板进入
	public static final int UPLOADPICTURE=8;//从上传图片进入
	public static final int UPLOADIMAGE_TYPE=15;//从上传素材进入
	public static final int FIRSTEDITGROUP_TYPE=6;//从第一次拍摄模板进入（选择班级）
	public static final int GROUPPUBLISH_TYPR=10;//从发布到班级进入
	public static final int PUBLISHWHAT_TYPE=11;//从选择发布类型进入
	public static final int CHOOSEAVATARIMG_TYPE=12;//从选择头像进入
	public static final int GROUPCONTINUE_TYPE=13;//从编辑班级继续进入
	public static final int EDITGROUP_TYPE=14;//从编辑班级进入
	
	/**
	 * These are the whichinto codes that setmAllPath_DirCreate tests. They share numbers with the
	 * page-type constants above, for example 1 also equals CREATECHAPTER_TYPE, so a value's
	 * meaning depends on which method receives it.
	 */
	public static final int EDITDRAFTS=1;//编辑从草稿箱进入
	public static final int EDITMYCHAPTER=2;//编辑从我的制作进入
	public static final int CREATECHAPTER=3;//编辑创建进入
	
	/**
	 * Set by setmAnimationDrawable; deletemAnimationDrawable stops it and drops it when it is
	 * running.
	 */
	public static AnimationDrawable mAnimationDrawable;
	public static String mMusicName_Before="";
	/**
	 * Starts at -1, and deletemAnimationDrawable sets it back to -1.
	 */
	public static int mMusicType=-1;
	public static MusicAdapter mAdapter;
	
	/**
	 * Memory-only. createAllMessage replaces it and clearAllMessage sets it to null, so
	 * getmChapterJson can return null after a clear.
	 */
	public static JSONObject mChapterJson=new JSONObject();//章节信息
	public static int getmChapterType(Context context){
		return SharedPreferenceUtil.getIntance().getIntegerData(context, "mChapterType", 0);
	}
	public static void setmChapterType(Context context,int mChapterType){
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mChapterType", mChapterType);
		// Writing a chapter type also stores CREATECHAPTER_TYPE (1) as the switch type,
		// overwriting whatever was stored before.
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mSwitchType", CREATECHAPTER_TYPE);
	}
	public static JSONObject getmChapterJson(){
		return mChapterJson;
	}
	public static void setmChapterJson(JSONObject mChapterJsonParams){
		mChapterJson=mChapterJsonParams;
	}
	/**
	 * Memory-only, and clearAllMessage leaves it untouched, unlike the chapter JSON.
	 */
	public static JSONObject mSenceJson=new JSONObject();//场景信息
	public static int mIslocalPreview=0;
	public static int getmIslocalPreview(){
		return mIslocalPreview;
	}
	public static void setmIslocalPreview(int mIslocalPreviewParams){
		mIslocalPreview=mIslocalPreviewParams;
	}
	public static JSONObject getmSenceJson(){
		return mSenceJson;
	}
	public static void setmSenceJson(JSONObject mSenceJsonParams){
		mSenceJson=mSenceJsonParams;
	}
	/**
	 * deleteImage and isExist identify entries by mFilePath. addImage does not check for
	 * duplicates, so the same path can be added twice.
	 */
	public static ArrayList<ImageInfo> mImageList=new ArrayList<ImageInfo>();//图片列表
	public static ArrayList<Activity> mActivityList=new ArrayList<Activity>();//activity 列表
	/**
	 * Changed only through setmAllImageCount and not derived from the size of mImageList.
	 */
	public static int mAllImageCount = 0;
	//拍摄的作品（由四部分组成）
	public static int getmGroupIndex(Context context){//模板组的位置
		return SharedPreferenceUtil.getIntance().getIntegerData(context, "mGroupIndex", 0);
	}
	public static void setmGroupIndex(Context context,int mGroupIndexParams){
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mGroupIndex", mGroupIndexParams);
	}
	public static int getmSceneIndex(Context context){//模板组中第几个模板ID
		return SharedPreferenceUtil.getIntance().getIntegerData(context, "mSceneIndex", 0);
	}
	public static void setmSceneIndex(Context context,int mSceneIndexParams){
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mSceneIndex", mSceneIndexParams);
	}
	/**
	 * Returns true when nothing was written. createAllMessage stores false and clearAllMessage
	 * stores true.
	 */
	public static boolean getmIsFirstCreate(Context context){
		return SharedPreferenceUtil.getIntance().getBooleanData(context, "mIsFirstCreate", true);
	}
	public static void setmIsFirstCreate(Context context,boolean mIsFirstCreateParams){
		SharedPreferenceUtil.getIntance().insertBooleanData(context, "mIsFirstCreate", mIsFirstCreateParams);
	}
	public static int getmSwitchType(Context context){
		return SharedPreferenceUtil.getIntance().getIntegerData(context, "mSwitchType", 0);
	}
	public static void setmSwitchType(Context context,int mSwitchType){
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mSwitchType", mSwitchType);
	}
	
	public static void addImage(ImageInfo mImageParams) {
		mImageList.add(mImageParams);
	}

	public static void deleteImage(ImageInfo mImageParams) {
		// The loop does not stop at a match, so the last entry with an equal mFilePath is the one
		// removed. The argument must match an entry; otherwise index stays -1 and
		// ArrayList.remove(-1) throws IndexOutOfBoundsException.
		int index = -1;
		for (int i = 0; i < mImageList.size(); i++) {
			if (mImageList.get(i).mFilePath.equals(mImageParams.mFilePath)) {
				index = i;
			}
		}
		mImageList.remove(index);
	}
	
	public static ArrayList<ImageInfo> getmImageList() {
		return mImageList;
	}
	
	public static int getmAllImageCount() {
		return mAllImageCount;
	}
	/**
	 * Type 1 decrements and type 2 increments, ignoring endcount; any other type overwrites the
	 * count with endcount. Example: from 3, (2, 0) gives 4, (1, 0) gives 2 and (0, 5) gives 5.
	 */
	public static void setmAllImageCount(int type,int endcount) {
		if(type==1){
			mAllImageCount--;
		}else if(type==2){
			mAllImageCount++;			
		}else{
			mAllImageCount=endcount;
		}
	}
	
	public static void clearImageList(){
		// Clears the shared list in place, so any reference obtained earlier from getmImageList
		// sees it empty too.
		if(mImageList!=null&&mImageList.size()>0){
			mImageList.clear();
		}
	}
	
	public static void setmImageList(ArrayList<ImageInfo> mImageListParams) {
		// Only the elements are copied into the shared list after it is cleared; the passed list
		// object is not kept, so later changes to it do not reach DiyInfo.
		DiyInfo.clearImageList();
		for(int i=0;i<mImageListParams.size();i++){
			addImage(mImageListParams.get(i));
		}
	}

	public static boolean isExist(ImageInfo mImageParams) {
		// Compares mFilePath only and ignores mFromType; isExist2 is the source-aware check.
		for (int i = 0; i < mImageList.size(); i++) {
			if (mImageList.get(i).mFilePath.equals(mImageParams.mFilePath)) {
				return true;
			}
		}
		return false;
	}
	
	//用于判断相机相册的同步选中显示
	public static boolean isExist2(ImageInfo mImageListparams,int from) {
		for (int i = 0; i < mImageList.size(); i++) {
			// Entries from another source are skipped. For source 0 the check compares mFilePath,
			// and for any other source it compares mImagePath, so entries from different sources
			// never match each other.
			if(from!=mImageList.get(i).mFromType){
				continue;
			}
			if(from==0){
				if (mImageList.get(i).mFilePath.equals(mImageListparams.mFilePath)) {
					return true;
				}
			}else{
				if (mImageList.get(i).mImagePath.equals(mImageListparams.mImagePath)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each of these paths is the working directory plus a fixed file name, for example "/x/" gives
	 * "/x/s0.so". This relies on the directory ending with a separator, which
	 * setmAllPath_DirCreate ensures.
	 */
	public static String getSoPath(Context context){
		return getmAllPath_Dir(context)+"s0.so";
	}
	public static String getmDiyPath(Context context) {
		return getmAllPath_Dir(context)+"diy.so";
	}
	
	public static String getS1Path(Context context){
		return getmAllPath_Dir(context)+"s1.so";
	}
	/**
	 * In-memory copy of the working directory; setmAllPath_Dir also persists it under the key
	 * mAllPath_Dir.
	 */
	public static String mAllPath_Dir;//该路径下涵盖了so路径，图片路径，音频路径
	public static String getmAllPath_Dir(Context context){
		// When the field is null or blank, as after a process restart, the persisted value is
		// returned instead, or an empty string if none was stored. That fallback is not copied
		// back into the field.
		if(mAllPath_Dir==null||mAllPath_Dir.trim().length()==0||mAllPath_Dir.equals("")){
			return SharedPreferenceUtil.getIntance().getStringData(context, "mAllPath_Dir", "");
		}
		return mAllPath_Dir;
	}
	public static void setmAllPath_Dir(Context context,String mAllPath_DirParams){
		mAllPath_Dir=mAllPath_DirParams;
		// The field and the preference are written together so the directory survives a restart.
		SharedPreferenceUtil.getIntance().insertStringData(context, "mAllPath_Dir", mAllPath_DirParams);
	}
	public static String getmImgPath(Context context) {
		return getmAllPath_Dir(context)+"images"+File.separator;
	}
	
	public static String getmVoicePath(Context context) {
		return getmAllPath_Dir(context)+"voices"+File.separator;
	}
	public static int getmChapter(Context context){
		// setmAllPath_DirCreate reads this number to build the draft directory; returns 0 when
		// nothing was written.
		return SharedPreferenceUtil.getIntance().getIntegerData(context, "mChapter", 0);
	}
	public static void setmChapter(Context context,int mChapterParams){
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mChapter", mChapterParams);
	}

	public static int getmImageIndex(Context context) {
		// Defaults to -1 rather than 0 when nothing was written.
		return SharedPreferenceUtil.getIntance().getIntegerData(context, "mImageIndex", -1);
	}
	
	public static void setmImageIndex(Context context,int mImageIndexParams) {
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mImageIndex", mImageIndexParams);
	}
	/**
	 * Both limits are memory-only and stay -1 until their setter runs.
	 */
	public static int mImgMaxNum=-1;
	public static int mImgCanAddNum=-1;
	public static int getmImgCanAddNum() {
		return mImgCanAddNum;
	}
	public static void setmImgCanAddNum(int mImgCanAddNumParams) {
		mImgCanAddNum=mImgCanAddNumParams;
	}
	public static int getmImgMaxNum() {
		return mImgMaxNum;
	}
	public static void setmImgMaxNum(int mMaxNum) {
		mImgMaxNum=mMaxNum;
	}
	
	public static void addmActivity(Activity mActivityParams) {
		mActivityList.add(mActivityParams);
	}
	
	/**
	 * Popups registered here are dismissed together by clearPopupWindow.
	 */
	public static ArrayList<PopupWindow> mPopupWindows=new ArrayList<PopupWindow>();
	
	public static void addPopupWindow(PopupWindow mPopupWindowParams){
		mPopupWindows.add(mPopupWindowParams);
	}
	
	public static void clearPopupWindow(){
		for(int i=0;i<mPopupWindows.size();i++){
			// Null entries and popups that are not showing are skipped, and the list is then
			// emptied so the next call starts with no entries.
			if(mPopupWindows.get(i)!=null&&mPopupWindows.get(i).isShowing()){
				mPopupWindows.get(i).dismiss();
			}
		}
		mPopupWindows.clear();
	}
	
	public static void clearmActivityList() {
		Activity mActivity;
		// Each non-null activity is finished, and then all references are dropped so none is
		// finished twice by a later call.
		for (int i = 0; i < mActivityList.size(); i++) {
			mActivity = mActivityList.get(i);
			if (mActivity != null) {
				mActivity.finish();
			}
		}
		mActivityList.clear();
	}
	
	public static void createAllMessage(Context context,JSONObject mChapterObj,int whichinto,int userId,int chapter){
		setmChapterJson(mChapterObj);
		try {
			// If hvflag is missing or not an int, the exception is only printed and the previously
			// stored chapter type stays.
			DiyInfo.setmChapterType(context, mChapterObj.getInt("hvflag"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Must run after setmChapterType, which stored CREATECHAPTER_TYPE as the switch type; this
		// call overwrites it with -1.
		setmSwitchType(context,-1);
		setmIsFirstCreate(context, false);
		setmGroupIndex(context, 0);
		setmSceneIndex(context, 0);
		// Must come before setmAllPath_DirCreate, whose draft branch reads the chapter from
		// preferences rather than from its chapter argument.
		DiyInfo.setmChapter(context, chapter);
		setmAllPath_DirCreate(context,whichinto, userId, chapter);
	}
	
	/**
	 * 创建所有路径信息（音频、图片、s1.so的路径信息）
	 * @param whichinto 是哪个界面进入的（from 草稿箱、作品制作）
	 * @param userId 用户ID（从我的制作进入时用于拼接路径）
	 * @param chapter 章节
	 */
	public static void setmAllPath_DirCreate(Context context,int whichinto,int userId,int chapter){
		if(whichinto==EDITDRAFTS||whichinto==CREATECHAPTER){//当是从草稿箱进入（编辑草稿）、创建章节进入时
			// Uses the chapter stored by setmChapter, not the chapter parameter. For example, a
			// stored chapter 12 gives the draft directory plus "12" plus a separator.
			setmAllPath_Dir(context,PathControlUtil.getmDraft_Dir(context)+getmChapter(context)+File.separator);
		}else if(whichinto==EDITMYCHAPTER){
			// Example: userId 7 and chapter 12 give the recorder directory plus "7/12/" where the
			// separator is '/'.
			setmAllPath_Dir(context,PathControlUtil.getmRecorder_Dir(context)+
					userId+File.separator+chapter+File.separator);
		}
		// Stored even when whichinto matches none of the three codes; in that case the working
		// directory is left unchanged.
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "whichinto", whichinto);
	}

	
	/**
	 * Resets only the switch type, the first-create flag and the chapter JSON. The working
	 * directory, indexes, image list and scene JSON are kept.
	 */
	public static void clearAllMessage(Context context){
		setmSwitchType(context, -1);
		setmIsFirstCreate(context, true);
		setmChapterJson(null);
	}	
	
	/**
	 * 选中的音频设置成该Drawable，同时停止之前的Drawable
	 * @param mAnimationDrawableParams
	 */
	public static void setmAnimationDrawable(String mMusicNameParams,AnimationDrawable mAnimationDrawableParams,MusicAdapter mAdapter2){
		// Records the new music name and adapter. The previous animation is stopped and dropped
		// only when one exists and the passed animation is already running, and the passed
		// animation always becomes the current one.
		mMusicName_Before=mMusicNameParams;
	    if(mAnimationDrawable!=null&&mAnimationDrawableParams.isRunning()){
	    	mAnimationDrawable.stop();
	    	mAnimationDrawable=null;
	    }
	    mAdapter=mAdapter2;
	    mAnimationDrawable=mAnimationDrawableParams;
	}
	public static void deletemAnimationDrawable(){
		mMusicName_Before="";
		mMusicType=-1;
	    // A current animation that is not running stays referenced. The adapter refresh afterwards
	    // lets list items redraw with the cleared name and type.
	    if(mAnimationDrawable!=null&&mAnimationDrawable.isRunning()){
	    	mAnimationDrawable.stop();
	    	mAnimationDrawable=null;
	    }
	    if(mAdapter!=null){
	    	mAdapter.notifyDataSetChanged();
	    }
    }
	public static String getmMusicName_Before() {
		return mMusicName_Before;
	}
	public static void setmMusicName_Before(String mMusicName_BeforeParams) {
		mMusicName_Before = mMusicName_BeforeParams;
	}
	
	public static int getmMusicType() {
		return mMusicType;
	}
	public static void setmMusicType(int mMusicTypeParams) {
		mMusicType = mMusicTypeParams;
	}
	   
	public static void musicAdapterNotify(){
		// Does nothing while no adapter is stored.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	//发布时要显示在班级圈的定位
	public static void setmChapterFrom(Context context,int mChapterFrom){
		// getmChapterFrom returns 0 when nothing was written under this key.
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mChapterFrom", mChapterFrom);
	}
	public static int getmChapterFrom(Context context){
		return SharedPreferenceUtil.getIntance().getIntegerData(context, "mChapterFrom", 0);
	}
	public static void setmGroupId(Context context,int mGroupId){
		// getmGroupId and getmGroupName return 0 and an empty string when nothing was stored.
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "mGroupId", mGroupId);
	}
	public static int getmGroupId(Context context){
		return SharedPreferenceUtil.getIntance().getIntegerData(context, "mGroupId", 0);
	}
	public static void setmGroupName(Context context,String mGroupName){
		SharedPreferenceUtil.getIntance().insertStringData(context, "mGroupName", mGroupName);
	}
	public static String getmGroupName(Context context){
		return SharedPreferenceUtil.getIntance().getStringData(context, "mGroupName", "");
	}
}

/**
 *s0.so
 *diy.so
 *images--------(图片文件夹)
 *voices--------(音频文件夹)
 */
