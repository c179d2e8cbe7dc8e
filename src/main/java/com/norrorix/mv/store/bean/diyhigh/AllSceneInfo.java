/*
 * Serializable holder for one template-list entry, kept as public string and int fields that stay
 * at Java defaults until filled.
 */
package com.norrorix.mv.store.bean.diyhigh;

import java.io.Serializable;

//各个模板列表基本信息
public class AllSceneInfo implements Serializable{
	/**
	 * The serialized form is tied to this fixed version number.
	 */
	private static final long serialVersionUID = 1L;
	public String scenename,title,imgurl,datafile,indexsofile,addtime,imgurl_v,onlineurl,onlineurl_v,onlineurlh5,onlineurlh5_v, comicdatafile,pathso;
	public int chapterid,indexno,price,hvflag,authorized,version,usecount,tplhvflag;
}
