package com.norrorix.mv.store.bean.diy;

import java.util.List;

/**
 * 发布的视频的信息
 * 
 */
public class RecorderInfo {

	// 视频id
	public int rid;
	// 视频名称
	public String name;
	// 章节id
	public String chapterid;
	// 章节图片
	public String chapterimage;
	// 章节url
	public String chapterurl;
	// 进度
	public String process;
	// 视频手机路径
	public List<String> path;
	// 视频服务器路径
	public List<String> upload;
	// 书箱名称
	public List<String> skyname;
	// 语音文件 key安全路径
	public String filename, filenamekey;
	//生成视频的文件
	public int filesize;
	// 视频是否是手机上的
	public String isonline;
	// 标题
	public String headtitle;
	// 是否第一段视频(第一段视频完整的)
	public String isupload;
	// 是否全部上传完毕
	public String allupload;

}
