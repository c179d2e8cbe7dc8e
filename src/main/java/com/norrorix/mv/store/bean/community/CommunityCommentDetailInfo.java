/*
 * Serializable record of one reply. Its list of nested replies of the same type has no initializer
 * and starts null, not empty, so a reader must check it and a writer must create it first.
 */
package com.norrorix.mv.store.bean.community;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityCommentDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int isarticle;

	public int replyfloorindex;

	public int replyid;

	public String replyusername = "";

	public String replyimages = "";

	public String addtime = "";

	public String replycontent = "";

	public String replyavagarimgurl = "";

	public int replytouserid;

	public int replyfloorid;

	/**
	 * This string and the next two start null, unlike the other strings here, which start empty.
	 */
	public String replyatuids;

	public String replytousername;

	public String replyatunames;

	public int replyuserid;
	/**
	 * 回复楼层 图片根目录 用在显示
	 */
	public String imagesroot = "";
	/**
	 * 楼中楼集合
	 */
	public ArrayList<CommunityCommentDetailInfo> foolerList;

	public int replyusermale;

}
