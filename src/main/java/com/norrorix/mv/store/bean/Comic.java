/*
 * Mutable, serializable record of public fields with no methods, so every reader and writer works
 * on the fields directly. String fields start empty and the three lists start as empty ArrayLists,
 * so none of them is null until a caller assigns null; numeric fields start at zero. Serializing a
 * Comic also serializes every element of its lists.
 */
package com.norrorix.mv.store.bean;

import com.norrorix.mv.store.bean.diy.FatherSoInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class Comic implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization still reads streams written before fields were added, as
	 * long as this value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	public String title = "";

	public String sharecontent = "";

	public String fullcoverimg = "";

	public String smallfullcoverimg = "";

	public String shareurl = "";

	/**
	 * 是否公开
	 */
	public int cpublic;

	public int male;

	/**
	 * 作品id
	 */
	public int markid;

	public int uid;

	public int chapterid;

	public int comictype;

	public int commentcount;

	public int fansstatus;

	public int coverimgwidth;

	/**
	 * 高
	 */
	public int coverimgheight;

	public int videotime;

	public int height;

	public int width;

	/**
	 * 类型， 1：动漫，2：三维，3：剪辑
	 */
	public int tplclass;

	/**
	 * 1编辑，2剪辑，3视频，4魔法定格，5逐帧动画+小皮卡
	 */
	public int hvflag;

	/**
	 * 1音乐None,2音乐编辑，3循环模式
	 */
	public int lrceditstatus;

	/**
	 * 是否签约
	 */
	public int isregular;

	public int isobserver;

	/**
	 * 0:未认证,1：创建认证角色,2：用角色认证
	 */
	public int authorized;

	public int concernstatus;

	public int supportcount;

	public int supportstatus;

	public int version;

	/** 逐帧使用的模板类型 **/
	public int templateCategory;

	/** 逐帧素材序号 **/
	public int indexno;

	/** 逐帧使用的模板次数 **/
	public int templateTimes;

	public String templateTimesArrs = "";

	/** 逐帧使用的模板id **/
	public int templateid;

	public int scrollx;

	public int scrolly;

	public String indexsofile = "";

	public String sofile = "";

	/** 价格 **/
	public int price;

	public String addtime = "";

	public String taglabel = "";

	public String songname = "";

	public String ycname = "";

	public String fcname = "";

	public String songfilename = "";

	public String recorderpath = "";

	public String downloadurl = "";

	public String imagesroot = "";

	/** 用户名 **/
	public String username = "";

	public String laddress = "";

	/** 用户头像 **/
	public String avatarimgurl = "";

	/**
	 * 评论列表
	 */
	public ArrayList<CommentInfo> commentList = new ArrayList<>();

	/**
	 * 点赞列表
	 */
	public ArrayList<PraInfo> praList = new ArrayList<>();

	/**
	 * Starts empty; its elements are FatherSoInfo, which is itself Serializable, so the list
	 * survives serialization with the Comic.
	 */
	public ArrayList<FatherSoInfo> fatherList = new ArrayList<FatherSoInfo>();

	public int fromType;

	public String photopath = "";

	public int mViewIndex;

	public String message = "";

	/**
	 * 0:静态,1：动态
	 */
	public int mStatus;

	/**
	 * 进度值
	 */
	public int proValue;

	public int mSoType;

	public String secondpath = "";

	public String filename = "";

	/**
	 * 作品视频url
	 */
	public String vediourl = "";

	public String filepath = "";

	/**
	 * This and completeSize are long, unlike the int counters here, so values above 2147483647 fit
	 * without overflow.
	 */
	public long vedioSize;

	public long completeSize;

	public int soCount;

}
