/*
 * Serializable record of one message's sender, receiver, content and state fields, with a toString
 * for logging.
 */
package com.norrorix.mv.store.bean;

import java.io.Serializable;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息发送者id **/
	public int uid;

	/** 消息接受者id **/
	public int fuid;

	public String username = "";

	public String fusername = "";

	/** 消息类型 **/
	public int type;

	public String smscontent = "";

	/** 消息id **/
	public int id;

	public int action;

	public String favatarimgurl = "";

	public String avatarimgurl = "";

	/** 系列动漫id **/
	public int cpid;

	public String cptitle = "";

	public String url = "";

	/** 是否是最后一条消息 **/
	public int islastnew;

	/**
	 * Unlike the other strings here it has no initializer, so it stays null until set.
	 */
	public String addtime;

	/**
	 * 消息是否发送成功 0:发送中，1:发送成功,2:发送失败
	 */
	public int issuccess;

	/**
	 * 传输文本，图片，地理位置
	 */
	public int msgtype;

	public String md5 = "";

	/** 群id **/
	public int groupid;

	/** 群名 **/
	public String groupname = "";

	/** 个人维度的消息显示问题，用于判断该消息是否是最新 **/
	public int isnew;

	/**
	 * 发送者大头像
	 */
	public String fullavatarimgurl = "";

	/**
	 * 接受者大头像
	 */
	public String fullfavatarimgurl = "";

	public int status;

	/**
	 * Lists only a subset of fields: id, addtime, issuccess, msgtype, md5, the group fields, isnew
	 * and the image URLs never appear, and null strings print as "null".
	 */
	@Override
	public String toString() {
		return "MessageInfo [uid=" + uid + ", fuid=" + fuid + ", type=" + type
				+ ", username=" + username + ", fusername=" + fusername
				+ ", smscontent=" + smscontent + ", action=" + action
				+ ", cpid=" + cpid + ", cptitle=" + cptitle + ", url=" + url
				+ ", status=" + status + ", islastnew=" + islastnew + "]";
	}

}
