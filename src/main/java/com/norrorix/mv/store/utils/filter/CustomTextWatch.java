/*
 * Keeps a list item's text in step with an input field: after each edit the whole text is stored
 * on the ImageInfo at the current position and also passed to DiyUploadImageActivity when it has
 * an instance. setItemPosition must be called whenever the field is bound to another item.
 */
package com.norrorix.mv.store.utils.filter;

import android.text.Editable;
import android.text.TextWatcher;

import com.norrorix.mv.store.a.diy.DiyUploadImageActivity;
import com.norrorix.mv.store.bean.ImageInfo;

import java.util.List;

/**
 * 图片评论输入监听：把输入的文字写入当前位置图片的mContent
 */
public class CustomTextWatch implements TextWatcher {

	private List<ImageInfo> mImageList;
	private int mPosition;

	public CustomTextWatch(List<ImageInfo> imageList) {
		mImageList = imageList;
	}

	/**
	 * 设置当前输入对应的图片位置
	 */
	public void setItemPosition(int position) {
		mPosition = position;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The position starts at 0; a null list or an out-of-range position skips both updates.
		if (mImageList != null && mPosition >= 0 && mPosition < mImageList.size()) {
			mImageList.get(mPosition).mContent = s.toString();
			// 详情页拿到的是列表的副本，作品的图片在上传图片列表里
			if (DiyUploadImageActivity.getIntance() != null) {
				DiyUploadImageActivity.getIntance().setImageContent(mPosition, s.toString());
			}
		}
	}
}
