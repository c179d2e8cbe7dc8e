package com.norrorix.mv.store.bean;

import java.io.Serializable;

/**
 * All string fields default to empty, so none is null after construction.
 */
public class ComicInfo implements Serializable{
	/**
	 * 短片实体类
	 */
	private static final long serialVersionUID = 1L;
	public String mTitle="";//短片名称
	public String mFileName="";//文件名称
	public String mFaceImgName="";//表情图片名称
	public String mFaceImgPrefix="";//表情图片下载前缀
	public String mFilePreFix="";//文件前缀
	public int mTemplateId;
	public int mSceneNums;//场景数量
	public int mHvFlag;//横竖屏
	public String mAddTime="";//添加时间
	public String mFullImgPath="";//全屏图片路径
}
