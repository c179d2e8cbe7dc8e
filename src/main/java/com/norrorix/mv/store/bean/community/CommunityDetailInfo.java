/*
 * Serializable record that holds a post's own fields together with the fields of one reply to it.
 * Every string starts empty and every int starts at zero.
 */
package com.norrorix.mv.store.bean.community;

import java.io.Serializable;

public class CommunityDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int articleid;

	public int themeid;

	public int userid;

	public String username = "";

	public String articleimages = "";

	public int articlereplynum;

	public String addtime = "";

	public String avatarimgurl = "";

	public String articlecontent = "";

	/**
	 * This flag, goodflag and newflag are independent ints, so a post can have any mix of them
	 * set.
	 */
	public int hotflag;

	public int goodflag;

	public int newflag;

	public String articletitle = "";

	public String articleatuids = "";

	public String articleatunames = "";

	public String themetitle = "";
	/**
	 * 帖子首层回复id
	 */
	public int replyid;
	/**
	 * 图片根路径
	 */
	public String imagesroot = "";

	public int replyuserid;

	public String replyimages = "";

	public String replytousername = "";

	public String replytoavatarimgurl = "";

	public int replytomale;

	public int replytouserid;

	public int replyfloorid;

	public String replycontent = "";

	public String replyusername = "";

	public String replyavatarimgurl = "";

	/** 回复者，性别：1：男 **/
	public int replymale;
	/**
	 * 发帖用户性别
	 */
	public int usermale;

}
