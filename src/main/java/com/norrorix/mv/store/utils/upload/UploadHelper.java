/*
 * Uploads a user's work as a chain of callbacks, one stage at a time. getInterface stores the ids
 * and context, and GetInterfaceThread returns the endpoint URLs. Then come background music, each
 * video, each photo, each background image and finally a zip package. Each worker thread calls
 * back into this object through InterFaceCustomFilter or DiyCustomFilter, which starts the next
 * step. mCurrentIndex and mUploadDialog are shared across stages and reset when a stage begins or
 * ends. The constructor and getInterface must run first, because every later step reads the fields
 * they set.
 */
package com.norrorix.mv.store.utils.upload;

import android.content.Context;
import android.widget.Button;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.myui.ShareDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.upload.ImageUploadThread;
import com.norrorix.mv.store.upload.MusicUploadThread;
import com.norrorix.mv.store.upload.VideoUploadThread;
import com.norrorix.mv.store.upload.ZipUploadThread;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.CheckImageThread;
import com.norrorix.mv.store.utils.commom.CheckMusicThread;
import com.norrorix.mv.store.utils.commom.CheckVideoThread;
import com.norrorix.mv.store.utils.commom.GetInterfaceThread;
import com.norrorix.mv.store.upload.DiyCustomFilter;
import com.norrorix.mv.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

import java.io.File;
import java.util.ArrayList;

/**
 * 作品上传类
 *
 */
public class UploadHelper implements InterFaceCustomFilter , DiyCustomFilter{

	/**
	 * Both lists are replaced by the caller's lists in the constructor.
	 */
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>() ;
	private ArrayList<VideoInfo> videoList = new ArrayList<VideoInfo>() ;
	private String zipurl = "" ;
	private WaitDialog waitDialog ;
	/**
	 * Endpoint URLs, empty until getInterFaceSuccess fills them.
	 */
	private String checkimgurl = "" , imgurl = "" , mp3url = "" , checkvideourl = "" , videourl = "";
	/**
	 * Number of background images, read in getInterface, which decides how many bgphoto keys are
	 * visited.
	 */
	private int mBgSize ;
	private Button next_buttonF ;
	private MusicInfo musicInfo ;
	public Context mContext ;
	private String musicmd5 = "" ;
	/**
	 * Ids passed to the worker threads. videotype also picks the button label and the ShareDialog
	 * argument at the end.
	 */
	private int loginuid , templateid , indexno , videotype ;
	/**
	 * Position within the current stage's list, reset to 0 whenever a stage starts.
	 */
	private int mCurrentIndex ;
	/**
	 * Progress dialog for the current stage, set to null between stages.
	 */
	private UploadDialog mUploadDialog ;
	public static UploadHelper intance = null ;
	
	/****
	 * 构造方法
	 * @param photoList 照片列表
	 * @param videoList 视频列表
	 * @param next_buttonF 下一步按钮
	 * @param waitDialog 等待对话框
	 */
	public UploadHelper(ArrayList<PhotoInfo> photoList , ArrayList<VideoInfo> videoList , Button next_buttonF , WaitDialog waitDialog){
		this.photoList = photoList ;
		this.videoList = videoList;
		this.next_buttonF = next_buttonF ;
		this.waitDialog = waitDialog ;
	}
	
	/****
	 * 获取接口
	 * @param mContext 上下文对象
	 * @param musicInfo 背景音乐对象
	 * @param musicmd5 背景音乐MD5
	 * @param loginuid 登录用户ID
	 * @param templateid 作品模板ID
	 */
	public void getInterface(Context mContext , MusicInfo musicInfo , String musicmd5 , int loginuid , int templateid , int indexno , int videotype ){
		this.mContext = mContext ;
		this.musicInfo = musicInfo ;
		this.musicmd5 = musicmd5 ;
		this.loginuid = loginuid ;
		this.templateid = templateid ;
		this.indexno = indexno ;
		this.videotype = videotype ;
		
		// Defaults to 0 when the value is absent, so the background-image stage goes straight to
		// the zip upload.
		mBgSize = FileStorageXML.readXmlFile(mContext, "BGPHOTO", "bgphoto_flag", 0) ;
		// The thread calls getInterFaceSuccess with the endpoint URLs, which starts the chain.
		new GetInterfaceThread(mContext, this , waitDialog).start() ;
	}
	
	/***
	 *  获取接口成功，开始上传背景音乐
	 * @param zipurl 压缩包上传url
	 * @param imgurl 上传图片url
	 * @param mp3url 背景音乐上传url
	 * @param userurl 
	 * @param checkimgurl 检查图片是否存在
	 * @param checkmusicurl 背景音乐是否存在
	 * @param checkvideolurl 检查视频接口
	 */
	@Override
	public void getInterFaceSuccess(String zipurl , String imgurl , String mp3url , String userurl , String checkimgurl , String checkmusicurl , String checkvideolurl , String videourl) {
		this.mp3url = mp3url ;
		this.checkimgurl = checkimgurl ;
		this.imgurl = imgurl ;
		this.checkvideourl = checkvideolurl ;
		this.videourl = videourl ;
		this.zipurl = zipurl ;
		// Closes the waiting dialog once and clears it so it is not dismissed again.
		if(waitDialog != null){
			waitDialog.dismiss() ;
			waitDialog = null ;
		}
		
		// Music is checked only when ishasmusic is 1, islocaloronline is 0 and musicmd5 is
		// non-empty. Otherwise the chain moves straight on to videos or photos.
		if(musicInfo.ishasmusic == 1 && musicInfo.islocaloronline == 0 && musicmd5.length() > 0){
        	if(musicInfo.islocaloronline == 0){
        		initUploadDialog(R.string.jm_upload_music_dialog_str) ;
        		new CheckMusicThread(mContext, this , musicmd5 , checkmusicurl , mUploadDialog).start() ;
        	}
        }
		else{
			musicUploadSuccess() ;
		}
	}
	
	/**
	 * Each stage gets a fresh dialog that starts at 0% and can be cancelled by the user.
	 */
	private void initUploadDialog(int resid){
		mUploadDialog = new UploadDialog(mContext) ;
		mUploadDialog.setProgress(0);
		mUploadDialog.setCancelable(true);
		mUploadDialog.setMessage(resid) ;
	}
	
	/****
	 * 检查音乐接口成功
	 */
	@Override
	public void checkMusicExist(int exist) {
		// An exist value of 1 is handled as a finished upload. Any other value starts
		// MusicUploadThread, which later calls musicUploadSuccess.
		if(exist == 1){
			musicUploadSuccess() ;
		}
		else{
			new MusicUploadThread(mContext, this , musicmd5 , mUploadDialog) .start(mp3url);
		}
	}
	
	/****
	 * 上传音乐成功
	 */
	@Override
	public void musicUploadSuccess() {
		// Fills and closes the music dialog, if there was one, before the next stage opens its
		// own.
		if(mUploadDialog != null){
			mUploadDialog.setProgress(100);
			mUploadDialog.dismiss();
			mUploadDialog = null ;
		}
		// With no videos the chain skips to photos, and otherwise a video dialog opens and uploads
		// start from index 0.
		if(videoList.size() == 0){
			mCurrentIndex = 0 ;
			uploadImage() ;
		}
		else{
			initUploadDialog(R.string.jm_upload_video_dialog_str) ;
			mCurrentIndex = 0 ;
			uploadVideo() ;
		}
	}
	
	/***
	 * 检查视频接口成功
	 */
	@Override
	public void checkVideoExist( int exist ,  VideoInfo mVideoInfo) {
		// Same rule as music: 1 counts as done, and anything else uploads the video at the current
		// index.
		if(exist == 1){
			videoUploadSuccess() ;
		}
		else{
			new VideoUploadThread(mContext, this , loginuid , mVideoInfo , mUploadDialog).start(videourl) ;
		}
	}
	
	/***
	 * 上传视频
	 */
	public void uploadVideo(){
		// An empty or missing file (length 0) is counted as done without any network call.
		if(mCurrentIndex < videoList.size() ){
			VideoInfo mVideoInfo = videoList.get(mCurrentIndex) ;
			if(new File(mVideoInfo.mVideoPath).length() == 0) {
				videoUploadSuccess();
			}
			else
				new CheckVideoThread(mContext, this , mVideoInfo , loginuid , mUploadDialog).start(checkvideourl) ;
		}
	}

	/****
	 * 视频上传成功
	 */
	@Override
	public void videoUploadSuccess() {
		// Progress is index*100/size, so finishing the second of four videos shows 50. The stage
		// ends once the index reaches the list size.
		mCurrentIndex++ ;
		mUploadDialog.setProgress(mCurrentIndex * 100 / videoList.size()) ;
		if(videoList.size() == 1 || mCurrentIndex == videoList.size() ){
			if(mUploadDialog != null){
				mUploadDialog.dismiss() ;
				mUploadDialog = null ;
			}
			// Resets the index so the photo stage starts from its first entry.
			mCurrentIndex = 0;
			uploadImage();
		}
		else
			uploadVideo() ;
	}

	/****
	 * 检查图片是否可用成功
	 */
	@Override
	public void checkImageExist(int exist, String md5filename , boolean isbgImage) {
		// isbgImage decides which stage advances, whether the image was already present or has
		// just been uploaded.
		if(exist == 1){
			if(isbgImage)
				bgImageUplaodSuccesss() ;
			else
				imageUploadSuccess() ;
		}
		else{
			new ImageUploadThread(mContext, this , loginuid , md5filename , isbgImage , mUploadDialog , null).start( imgurl ) ;
		}
	}
	
	/***
	 * 开始上传照片
	 */
	public void uploadImage(){
		// The dialog is created only on the first photo, and later photos reuse it.
		if(mCurrentIndex < photoList.size()){
			if( mCurrentIndex == 0 )
				initUploadDialog(R.string.jm_upload_photo_dialog_str) ;
			
			String filename = photoList.get(mCurrentIndex).mFileName ;
			// The file is looked up under the user's recorder folder. A length of 0 skips the
			// network check and counts the photo as already present.
			String path = "/mnt/sdcard/9man/mcomics/recorder/" + loginuid + File.separator + filename ;
			File file = new File( path ) ;
			long size = file.length() ;
			if( size >  0 )
				new CheckImageThread(mContext, this , filename , loginuid , false , mUploadDialog , null).start(checkimgurl) ;
			else
				checkImageExist(1, "" , false) ;
		}
		else{
			// After the last photo, the index resets and the background-image stage begins.
			mCurrentIndex = 0 ;
			uploadBgImage() ;
		}
	}
	
	/***
	 * 上传背景照片
	 */
	public void uploadBgImage(){
		// Visits keys "bgphoto0" up to mBgSize-1. When all are done, ZipUploadThread sends the
		// package with a flag of 1 if there were any videos and 0 if not.
		if(mCurrentIndex < mBgSize){
			if( mCurrentIndex == 0 )
				initUploadDialog(R.string.jm_upload_bg_image_str) ;
			if(!FileStorageXML.readXmlFile(mContext, "BGPHOTO", "bgphoto" + mCurrentIndex, "").equals("")){
				new CheckImageThread(mContext, this,
						FileStorageXML.readXmlFile(mContext, "BGPHOTO", "bgphoto" + mCurrentIndex, ""),
						loginuid , true , mUploadDialog , null).start(checkimgurl) ;
				// The stored name is read for the check before the key is cleared, so a later run
				// skips this image.
				FileStorageXML.saveXmlFile(mContext, "BGPHOTO", "bgphoto"+ mCurrentIndex , "");
			}
			else
				checkImageExist(1 , "" , true) ;
		}
		else
			new ZipUploadThread(mContext, this , loginuid , templateid , indexno , musicmd5 , videoList.size() > 0 ? 1 : 0 ).start(zipurl) ;
	}
	
	/**
	 *  照片上传成功监听
	 */
	@Override
	public void imageUploadSuccess() {
		// For example, three of five photos gives 60%. uploadImage then sees the index equal to
		// the size and moves on.
		mCurrentIndex++ ;
		mUploadDialog.setProgress(mCurrentIndex * 100 / photoList.size()) ;
		if(mCurrentIndex == photoList.size()){
			if(mUploadDialog != null){
				mUploadDialog.dismiss();
				mUploadDialog = null ;
			}
		}
		uploadImage();
	}
	
	/****
	 * 背景图片上传成功
	 */
	@Override
	public void bgImageUplaodSuccesss() {
		// mBgSize is above 0 here, because this callback only follows a check started while the
		// index was below mBgSize.
		mCurrentIndex++ ;
		mUploadDialog.setProgress(mCurrentIndex * 100 / mBgSize) ;
		if(mCurrentIndex == mBgSize){
			if(mUploadDialog != null){
				mUploadDialog.dismiss();
				mUploadDialog = null ;
			}
		}
		uploadBgImage();
	}
	
	/***
	 * 压缩包合成成功
	 * @param comic 上传成功的作品
	 */
	@Override
	public void zipUploadSuccess(Comic comic) {
		// videotype 1 picks one button label and any other value the other, while ShareDialog gets
		// 1 only for videotype 3 and 3 otherwise.
		next_buttonF.setText(videotype == 1 ? R.string.jm_remake_show_str : R.string.jm_remake_album_str) ;
		// Stores the "isuploadsuccess" flag through DiyData so other code can see the upload
		// finished.
		DiyData.getIntance().insertBooleanData(mContext, "isuploadsuccess", true) ;
		new ShareDialog(mContext, comic , videotype == 3 ? 1 : 3 ).setTitle(R.string.jm_sharedialog_str);
		Util.toastDialogMessage(mContext, R.string.jm_upload_success_str) ;
	}


}
