/*
 * Turns a server JSON array of home feed items into Comic objects, building image, share, download
 * and recording paths from prefix fields. Each item, together with its comments and supports, is
 * also saved through the DAOs. showJSON drives the flow and hands each item's comments and
 * supports arrays to showCommentJson and showParJson, which add to that Comic's lists. Items go
 * both to the caller's list and to the database, in array order.
 */
package com.norrorix.mv.store.utils;

import android.content.Context;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.bean.PraInfo;
import com.norrorix.mv.store.db.CommentDao;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.PraDao;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home2Json {
	
	public static Home2Json intance = null;
	
	
	
	public static Home2Json getIntance(){
		
		if(intance == null){
			
			intance = new Home2Json();
			
		}
		
		return intance;
	}

	public void showJSON(Context mContext,JSONArray resultArr,ArrayList<Comic> comicList,int comictype,int markid){

		// Each element is parsed inside its own try, so a missing or mistyped required field skips
		// only that item: it is neither added to comicList nor stored.
		for(int i = 0;i < resultArr.length();i++){

			try {

				JSONObject jsonObject = resultArr.getJSONObject(i);

				// Image paths are the prefix followed by uid/templateid/indexno/ and the file
				// name; prefix "img/", uid 7, template 3, index 2 and "a.jpg" give
				// "img/7/3/2/a.jpg".
				Comic comic = new Comic();
				//实例化 类型
				comic.comictype = comictype;
				//实例化 Id
				comic.markid = markid;

				//实例化 uid
				comic.uid = jsonObject.getInt("uid");

				//实例化 idex
				comic.indexno = jsonObject.getInt("indexno");


				//实例化 图片头部
				comic.imagesroot = jsonObject.getString("imgsroot");

				//实例化 模板
				comic.templateid = jsonObject.getInt("templateid");

				//实例化 图片头部
				String fileprefix = jsonObject.getString("fileprefix");
				//图片
				comic.fullcoverimg = fileprefix+comic.uid+File.separator+comic.templateid+File.separator+
						comic.indexno+File.separator+jsonObject.getString("fullcoverimg");

				//实例小封面
				comic.smallfullcoverimg = fileprefix + comic.uid + File.separator + comic.templateid + File.separator + comic.indexno + File.separator + jsonObject.getString
						("smallfullcoverimg");

				//实例化chpterid
				comic.chapterid = jsonObject.getInt("chapterid");

				//存储shareurl头部
				String shareprefix = jsonObject.getString("shareprefix");

				// The share link is the prefix with the chapter id appended, so "share/" and 15
				// give "share/15". chapterid must be parsed before this and before the supports,
				// which copy it.
				comic.shareurl = shareprefix + comic.chapterid;


				//实例化封面宽高
				comic.coverimgwidth = jsonObject.getInt("coverimgwidth");
				comic.coverimgheight = jsonObject.getInt("coverimgheight");


				//实例化时间
				comic.addtime = jsonObject.getString("addtime");


				//实例化标题
				comic.title = Util.bigToName(jsonObject.getString("title"), "标题");

				//分享内容
				comic.sharecontent = Util.bigToName(jsonObject.getString("sharecontent"), "心得");

				//taglabel标签
				comic.taglabel = jsonObject.getString("taglabel");

				//背景音乐 原声 配音
				comic.songname = jsonObject.getString("songname");
				comic.ycname = jsonObject.getString("ycname");
				comic.fcname = jsonObject.getString("fcname");

				//音乐文件
				comic.songfilename = jsonObject.getString("songfilename");

				//首页支持人数
				comic.supportcount = jsonObject.getInt("supportcount");

				comic.commentcount = jsonObject.getInt("commentcount");

				//实例化cpublic
				comic.cpublic = jsonObject.getInt("cpublic");

				comic.supportstatus = jsonObject.getInt("supportstatus");


				//实例化template
				JSONObject templateObject = jsonObject.getJSONObject("template");

				//首页竖版横版标识
				comic.hvflag = templateObject.getInt("hvflag");

				//版本号

				comic.version = templateObject.getInt("version");

				//录音路径
				comic.recorderpath = "recorder" + File.separator + comic.uid + File.separator + comic.templateid +
						File.separator + comic.indexno + File.separator;


				//漫画 datafile
				String comicdataFile = templateObject.getString("comicdatafile");

				// Each part gets a trailing separator only when it is non-empty, so empty parts
				// drop out of downloadurl: "c", "" and "o" give the prefix plus "c/o/".
				comicdataFile = comicdataFile.length() > 0 ? comicdataFile + File.separator : comicdataFile;

				//datafile
				String datafile = templateObject.getString("datafile");

				datafile = datafile.length() > 0 ? datafile + File.separator : datafile;

				//onlineurl 在线的后缀

				String onlineurl = templateObject.getString("onlineurl");

				onlineurl = onlineurl.length() > 0 ? onlineurl + File.separator : onlineurl;

				//downloadUrl 完整版本url
				comic.downloadurl = templateObject.getString("fileprefix") + comicdataFile + datafile +
						onlineurl;

				// User fields come from a nested user object; the avatar path joins the user's
				// fileprefix with the item's uid, not a uid read from the user object.
				JSONObject userObject = jsonObject.getJSONObject("user");

				comic.username = Util.bigToName(userObject.getString("username"), "用户");

				comic.male = userObject.getInt("male");

				comic.laddress = userObject.getString("laddress");

				//头像地址
				comic.avatarimgurl = userObject.getString("fileprefix") + comic.uid + File.separator +
						userObject.getString("avatarimgurl");


				comic.fansstatus = userObject.getInt("fansstatus");

				comic.concernstatus = userObject.getInt("concernstatus");

				// Comments and supports are optional: any exception here, including a missing
				// array, keeps the item and replaces its list with a new empty one.
				try {

					JSONArray commentJsonArray = jsonObject.getJSONArray("comments");

					showCommentJson(mContext, commentJsonArray,comic);

				}catch (Exception e){

					comic.commentList = new ArrayList<CommentInfo>();
				}

				try {

					JSONArray praJsonArray = jsonObject.getJSONArray("supports");

					showParJson(mContext, praJsonArray,comic);

				}catch (Exception e){

					comic.praList = new ArrayList<PraInfo>();
				}

				comicList.add(comic);

				HomeComicDao.getInstan(mContext).insertComicInfo(comic);

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * Appends each comment to comic.commentList and stores it through CommentDao. Because the try
	 * wraps the whole loop, a JSONException stops at that element, while earlier comments stay
	 * added.
	 */
	public void showCommentJson(Context mContext,JSONArray resultArray,Comic comic){

		try {

			for (int we = 0; we < resultArray.length(); we++) {

				JSONObject we_Object = resultArray.getJSONObject(we);

				CommentInfo mCommentInfo = new CommentInfo();

				//评论发布者
				mCommentInfo.mUserId = we_Object.getInt("uid");
				//评论对应发布者
				mCommentInfo.mToUserId = we_Object.getInt("touid");
				//作品id
				mCommentInfo.mWorkId = we_Object.getInt("chapterid");

				//评论内容
				mCommentInfo.mContent = we_Object.getString("content");

				//评论时间
				mCommentInfo.mCommentTime = we_Object.getString("addtime");

				// A missing user or touser object gives an empty nickname instead of dropping the
				// comment.
				try {

					String userName = we_Object.getJSONObject("user").getString("username");

					mCommentInfo.mUserNickname = Util.bigToName(userName, "用户");

				}catch (Exception e){

					mCommentInfo.mUserNickname = "";
				}

				try {

					String toUserName = we_Object.getJSONObject("touser").getString("username");

					mCommentInfo.mToUserNickname = Util.bigToName(toUserName, "用户");

				}catch (Exception e){

					mCommentInfo.mToUserNickname = "";
				}

				CommentDao.getInstan(mContext).insertCommentInfo(mCommentInfo);

				comic.commentList.add(mCommentInfo);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one PraInfo per support entry, with the avatar path formed as prefix + uid +
	 * separator + file and the comic's chapterid attached. Each entry is stored through PraDao and
	 * appended to comic.praList. As with comments, a JSONException ends the loop.
	 */
	public void showParJson(Context mContext,JSONArray resultArray,Comic comic) {

		PraInfo praInfo;

		try {

			for (int we = 0; we < resultArray.length(); we++) {
				JSONObject we_Object = resultArray.getJSONObject(we);

				praInfo = new PraInfo();
				praInfo.uid = we_Object.getInt("uid");

				//图片
				praInfo.avatarimgurl = we_Object.getString("fileprefix") + praInfo.uid + File.separator + we_Object.getString("avatarimgurl");

				praInfo.chapterid = comic.chapterid;

				PraDao.getInstan(mContext).insertPraInfo(praInfo);

				comic.praList.add(praInfo);


			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
