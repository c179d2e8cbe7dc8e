package com.norrorix.mv.store.bean.download;

import java.io.Serializable;

/**
 * Mirrors one t_vedio row in VedioDao; string fields start empty, not null.
 */
public class VedioInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int uid; // 用户id (可不用存)
	public String vediourl="";// mv下载地址
	public String title=""; // mv标题
	public int indexno;// 章节索引
	public int chapterid; // 章节id
	public int templateid; // 模板id 网阅时不用
	public String filepath = ""; // 本地存储路径 网阅时不用
	public String smallfullcovimg=""; // 小的MV封面 网阅时不用
	public long vediosize; // 总大小
	public long completesize; // 当前大小
	public int provalue; // 进度值
	public int isregular;//0：不是常规视屏下载；!=0:是常规视屏下载
}
