/*
 * Serializable holder describing one image folder: its first image path, name, image count and
 * directory path.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String topImagePath;// 文件夹的第一张图片路径
	public String folderName;// 文件夹名称
	public int imageCounts;// 整个文件夹中的图片数量
	public String dirpath;// 文件夹的路径
}
