/*
 * Resets a DIY session in two independent steps. clean writes default values for stored settings
 * through DiyData and calls the delete method on seven DAO singletons. It then removes temporary
 * files under a fixed external-storage folder. cleanActivity finishes whichever of four activities
 * still has a live static instance. The two methods share no state besides the context, so they
 * can be called in either order.
 */
package com.norrorix.mv.store.cache;

import android.content.Context;

import com.norrorix.mv.store.a.diy.AlbumMainActivity;
import com.norrorix.mv.store.a.diy.TemplateActivity;
import com.norrorix.mv.store.a.diy.media.MediaUploadActivity;
import com.norrorix.mv.store.a.video.show.VideoPhotoMainActivity;
import com.norrorix.mv.store.db.diy.DiyPictureDao;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.diy.SavelabelDao;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

/**
 * 清理页面数
 */
public class ClearSharedPreferences {

	/**
	 * Supplied only by the one-argument constructor; clean passes it to every call it makes.
	 */
	private Context mContext;

	public ClearSharedPreferences(Context mContext){
		this.mContext = mContext;
	}

	/**
	 * cleanActivity never reads mContext, so it works after either constructor.
	 */
	public ClearSharedPreferences(){}

	/**
	 * Settings are reset before database rows and files, so if a later call throws, the settings
	 * stay reset. templateid goes to -1, while the other integer keys go to 0.
	 */
	public void clean(){
		//清除存入的配置信息
		DiyData.getIntance().insertIntegerData(mContext, "templateid", -1);
		DiyData.getIntance().insertStringData(mContext, "diy_covername","");
		DiyData.getIntance().insertStringData(mContext, "diy_title", "");
		DiyData.getIntance().insertStringData(mContext, "diy_intro", "");
		DiyData.getIntance().insertBooleanData(mContext, "istextedit",false);
		DiyData.getIntance().insertBooleanData(mContext, "isadjust",false);
		DiyData.getIntance().insertBooleanData(mContext, "istakemusic",false);
		DiyData.getIntance().insertIntegerData(mContext, "isopen", 0);
		DiyData.getIntance().insertIntegerData(mContext, "concerns", 0);
		DiyData.getIntance().insertIntegerData(mContext, "fans", 0);
		DiyData.getIntance().insertBooleanData(mContext, "isuploadsuccess", false);
		DiyData.getIntance().insertBooleanData(mContext, "isscale", false);
		DiyData.getIntance().insertStringData(mContext, "tempImages", "");
		DiyData.getIntance().insertStringData(mContext, "recorderImages", "");
		DiyData.getIntance().insertIntegerData(mContext, "videopublics", 0);
		DiyData.getIntance().insertIntegerData(mContext, "transcode", 0);

		/**
		 * 清除模板相册信息
		 */
		DiyPictureDao.getInstan(mContext).deleteDiyPictures();
		/**
		 * 清除选过的图片
		 */
		PhotoDao.getInstan(mContext).deletePhotos();
		/**
		 * 清除音乐信息
		 */
		MusicDao.getInstan(mContext).deleteMusic();
		/**
		 * 保存好的标签信息
		 */
		SavelabelDao.getInstan(mContext).deleteSaveLabel();
		/**
		 * 模板情况
		 */
		TemplateDao.getInstan(mContext).deleteTemplate();
		/**
		 * 视频添加的东西
		 */
		VideoDao.getInstan(mContext).deletVideos();

        // Last DAO cleared; the folder deletion below runs only if none of these calls throws.
        SightDao.getInstan(mContext).deleteSinghtInfos();

		/**
		 * 清除拍照的缓存图片
		 */
		FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/");
	}

	/**
	 * Each activity is finished only when its static getIntance returns non-null, so activities
	 * that are not open are skipped. The order is MediaUploadActivity, VideoPhotoMainActivity,
	 * TemplateActivity, then AlbumMainActivity.
	 */
	public void cleanActivity(){
		if(MediaUploadActivity.getIntance() != null){
			MediaUploadActivity.getIntance().finish();
		}
		
		if(VideoPhotoMainActivity.getIntance() != null){
			VideoPhotoMainActivity.getIntance().finish();
		}
		
		if(TemplateActivity.getIntance() != null){
			TemplateActivity.getIntance().finish();
		}
		
		if(AlbumMainActivity.getIntance() != null){
			AlbumMainActivity.getIntance().finish();
		}

	}
	
}
