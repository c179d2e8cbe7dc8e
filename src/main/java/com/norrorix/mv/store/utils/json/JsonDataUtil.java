/*
 * Turns server JSON arrays into the app's bean objects, and reads and edits the JSON tree of the
 * work being made. DiyInfo.getmChapterJson() holds that tree as a root with a "datas" array of
 * groups; each group carries "gtype", "record" and a "udatas" array of scenes with background,
 * template file, "imgdatas" and "textdatas". Most parsers append to a list the caller supplies and
 * return the array length, or -1 (sometimes 0) after a toast on a parse error, and items parsed
 * before the error stay in the list. The editing methods find the current group and scene through
 * DiyInfo.getmGroupIndex and DiyInfo.getmSceneIndex, so those indices must point at existing
 * entries before the methods are called. A few methods also touch storage: download records go to
 * the database through Mp4Dao, and template, so and diy files are read or rewritten on disk.
 */
package com.norrorix.mv.store.utils.json;

import android.content.Context;
import android.util.Log;

import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.ComicInfo;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.GroupDynamicInfo;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.ManagerMsgInfo;
import com.norrorix.mv.store.bean.MsgBoardInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.ProductInfo;
import com.norrorix.mv.store.bean.PublishMsgInfo;
import com.norrorix.mv.store.bean.SpeechInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.bean.VoiceInfo;
import com.norrorix.mv.store.bean.WidgetInfo;
import com.norrorix.mv.store.db.Mp4Dao;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields of its own; every piece of state it reads or changes lives in DiyInfo,
 * the database, files on disk, or the objects and lists the caller passes in.
 */
public class JsonDataUtil {
	
	/**
	 * The shared instance handed out by getIntance; the field is public, so other code can also
	 * replace it.
	 */
	public static JsonDataUtil mIntance;
	
	/**
	 * 单例
	 * @return
	 */
	public static JsonDataUtil getIntance(){
		// Created lazily on the first call; every later call returns the same object.
		if(mIntance==null)
			mIntance = new JsonDataUtil();
		return mIntance;
	}
	
    /**
     * 获取历史未导出的mp4数据
     */
    public  int jsonDownloadDatas(Context mContext, JSONArray jsonArray,
            ArrayList<ChapterInfo> mList, int mFromType) {
        // Each entry becomes one ChapterInfo. The download record comes from the entry itself, the
        // work details from its nested "work" object, and the author from "work.user". Every entry
        // is inserted into the database and then appended to mList, so a JSONException part way
        // through leaves the earlier entries both stored and listed while the method returns -1.
        // On success the result is the array length, not the size of mList, which may already hold
        // items.
        try {
            JSONObject mChapterObject = null;
            JSONObject mChapterObjectTemp = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                mChapterObjectTemp = jsonArray.getJSONObject(i);
                ChapterInfo mChapterInfo = new ChapterInfo();
                // Download-record fields go into mChapterInfo.mMp4Info, separate from the work
                // fields that are set from the nested object further down.
                mChapterInfo.mMp4Info.mUserId = mChapterObjectTemp.getInt("userid");
                mChapterInfo.mMp4Info.mChapterId = mChapterObjectTemp.getInt("workid");
                mChapterInfo.mMp4Info.mStatus = mChapterObjectTemp.getInt("status");
                mChapterInfo.mMp4Info.mFileSize = mChapterObjectTemp.getLong("filesize");
                mChapterInfo.mMp4Info.mDownloadUrl = mChapterObjectTemp.getString("downloadurl");
                // The local file name is the last path segment of the download URL: "a/b/clip.mp4"
                // splits into three parts, and arrayPath[2] is "clip.mp4", which is appended to
                // the export directory. A URL ending in "/" produces no trailing empty part from
                // split, so the segment before it is used.
                String[] arrayPath = mChapterInfo.mMp4Info.mDownloadUrl.split("/");
                mChapterInfo.mMp4Info.mFilePath = PathControlUtil.getmExport_Dir(mContext)
                        + arrayPath[arrayPath.length - 1];
                // mCompleteSize is the size of whatever is already on disk at that path;
                // File.length() gives 0 when the file does not exist, so a fresh download starts
                // at 0.
                File mFile = new File(mChapterInfo.mMp4Info.mFilePath);
                mChapterInfo.mMp4Info.mCompleteSize = mFile.length();
                try {
                    // Progress is a whole percentage: 512000 bytes out of 2048000 gives
                    // 512000*100/2048000 = 25. The product is computed in long, so large files do
                    // not overflow before the division. A file size of 0 throws
                    // ArithmeticException, which is caught so the progress reads 0.
                    mChapterInfo.mMp4Info.mProValue = (int) (mChapterInfo.mMp4Info.mCompleteSize
                            * 100 / mChapterInfo.mMp4Info.mFileSize);
                } catch (Exception e) {
                    mChapterInfo.mMp4Info.mProValue = 0;
                }
                // mFromType is copied from the argument rather than read from the JSON, so the
                // caller decides where the record is tagged as coming from.
                mChapterInfo.mMp4Info.mFromType = mFromType;
                mChapterObject = mChapterObjectTemp.getJSONObject("work");
                mChapterInfo.mChapterId = mChapterObject.getInt("workid");
                mChapterInfo.mUserId = mChapterObject.getInt("userid");
                mChapterInfo.mTitle = mChapterObject.getString("title");
                mChapterInfo.mContent = mChapterObject.getString("content");
                // The cover URL is prefix + author id + separator + file name; with "/" as the
                // separator, prefix "P/", user 7 and "c.jpg" give "P/7/c.jpg". The user id comes
                // from the nested work, set just above, not from the outer entry.
                mChapterInfo.mCoverImage = mChapterObject.getString("coverimgprefix")
                        + mChapterInfo.mUserId + File.separator + mChapterObject.getString("coverimg");
                // The share URL is read from the outer entry, not from the nested "work" object.
                mChapterInfo.mShareUrl = mChapterObjectTemp.getString("shareurl");

                JSONObject mUserObject = mChapterObject.getJSONObject("user");
                mChapterInfo.mUserInfo.mUserId = mUserObject.getInt("userid");
                mChapterInfo.mUserInfo.mName = mUserObject.getString("name");
                // The record is inserted before it is added to the list; only JSONException is
                // caught in this method, so other failures from the insert propagate to the
                // caller.
                Mp4Dao.getInstan(mContext).insertMp4(mChapterInfo);
                mList.add(mChapterInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }
    /**
     * 导出建议的文字内容
     */
    public  int JsonExportAdviceData(Context mContext, JSONArray jsonArray,
            ArrayList<String> mList) {
        // Only the "content" string of each entry is kept. An empty array shows "data is empty"
        // and returns -1, the same value as a parse error, so the result alone cannot tell the two
        // apart.
        try {
            if (jsonArray.length() > 0) {
                JSONObject mChapterObjectTemp = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    mChapterObjectTemp = jsonArray.getJSONObject(i);
                    mList.add(mChapterObjectTemp.getString("content"));
                }
                return jsonArray.length();
            }
            Util.toastMessage(mContext, "data is empty");
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 下载动态接口
     */
    public  int jsonDynamicApiData(Context mContext, JSONArray jsonArray,
            DynamicInterInfo mData) {
        // Only the first entry is read. It carries the endpoint strings for checking and uploading
        // images, music, video and voice files, plus user and work updates. Further entries are
        // ignored, but the return is still the full array length. Messages are shown with
        // Util.toastDialogMessage rather than a plain toast.
        try {
            if (jsonArray.length() > 0) {
                JSONObject mObject = jsonArray.getJSONObject(0);
                mData.mCheckImage = mObject.getString("checkimage");
                mData.mUploadImage = mObject.getString("uploadimage");
                mData.mCheckMusic = mObject.getString("checkmusic");
                mData.mUploadMusic = mObject.getString("uploadmusic");
                mData.mCheckVideo = mObject.getString("checkvideo");
                mData.mUploadVideo = mObject.getString("uploadvideo");
                // The voice fields come from the "checkfile" and "uploadfile" keys, and the zip
                // fields on the following lines come from "uploadwork" and "updatework".
                mData.mCheckVoice = mObject.getString("checkfile");
                mData.mUploadVoice = mObject.getString("uploadfile");
                mData.mUpdateUser = mObject.getString("updateuser");
                mData.mUploadZip = mObject.getString("uploadwork");
                mData.mUpdateZip = mObject.getString("updatework");
                return jsonArray.length();
            }
            Util.toastDialogMessage(mContext, "data is empty");
            return -1;
        } catch (JSONException e) {
            Util.toastDialogMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 下载动态列表
     */
    public  int jsonDynamicDatas(Context mContext, JSONArray jsonArray,
            ArrayList<GroupDynamicInfo> mList) {
        // Unlike most parsers here, the try sits inside the loop, so a malformed entry is skipped
        // and the rest are still parsed. The return is the array length no matter how many entries
        // were skipped.
        JSONObject mObject = null;
        JSONObject mDynamicObject = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                mObject = jsonArray.getJSONObject(i);
                GroupDynamicInfo mData = new GroupDynamicInfo();
                mData.mDynamicId = mObject.getInt("fd_dynamicid");
                mData.mUserId = mObject.getInt("fd_userid");
                mData.mGroupId = mObject.getInt("fd_groupid");
                mData.mWorkId = mObject.getInt("fd_workid");
                mData.mUserName = mObject.getString("fd_name");
                mData.mAvatarImgName = mObject.getString("fd_avatarimgname");
                mData.mAvatarImgPrefix = mObject.getString("fd_avatarimgprefix");
                // Avatar URL = prefix + user id + separator + image name, the same pattern used
                // for covers and avatars across this class.
                mData.mAvatarImgPath = mData.mAvatarImgPrefix + mData.mUserId
                        + File.separator + mData.mAvatarImgName;
                mData.mType = mObject.getInt("fd_type");
                mData.mAddTime = mObject.getString("fd_addtime");
                try {
                    // The nested "work" object is optional. If it is missing or incomplete, the
                    // exception is only printed and the dynamic is still added, without
                    // mChapterInfo being assigned here. Fields read before the failing key stay on
                    // the local ChapterInfo, which is then dropped.
                    mDynamicObject = mObject.getJSONObject("work");
                    ChapterInfo mChapterInfo = new ChapterInfo();
                    mChapterInfo.mChapterId = mDynamicObject.getInt("workid");
                    mChapterInfo.mUserId = mDynamicObject.getInt("userid");
                    mChapterInfo.mTitle = mDynamicObject.getString("title");
                    mChapterInfo.mCoverFileName = mDynamicObject.getString("coverimg");
                    mChapterInfo.mCoverImage = mDynamicObject.getString("coverimgprefix")
                            + String.valueOf(mChapterInfo.mUserId) + File.separator
                            + mDynamicObject.getString("coverimg");
                    mChapterInfo.mCoverImageWidth = mDynamicObject.getInt("coverimgwidth");
                    mChapterInfo.mCoverImageHeight = mDynamicObject.getInt("coverimgheight");
                    mData.mChapterInfo = mChapterInfo;
                } catch (Exception e) {
                    System.out.println("JsonDataUtil.jsonDynamicDatas()" + e.toString());
                }
                mList.add(mData);
            } catch (JSONException e) {
                System.out.println("JsonDataUtil.jsonDynamicDatas()" + e.toString());
            }
        }
        return jsonArray.length();
    }

    /**
     * 请求会员接口
     */
    public  int jsonUserVipData(Context mContext, JSONArray jsonArray,
            UserInfo mUserInfo, int mFromType) {
        // Copies user id, total time and deadline from the first entry into the caller's UserInfo;
        // mFromType is not used. An empty array returns -1 after a dialog.
        try {
            JSONObject mObject = null;
            if (jsonArray.length() > 0) {
                mObject = jsonArray.getJSONObject(0);
                mUserInfo.mUserId = mObject.getInt("userid");
                mUserInfo.mTotalTime = mObject.getInt("totaltime");
                // The deadline is kept as the raw string from the server.
                mUserInfo.mDeadLine = mObject.getString("deadline");
                return jsonArray.length();
            }

            Util.toastDialogMessage(mContext, "data is empty");
            return -1;
        } catch (JSONException e) {
            Util.toastDialogMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 财富接口
     */
    public  int jsonWealthData(Context mContext, JSONArray jsonArray,
            UserInfo mUserInfo) {

        // Only mWealth on the caller's UserInfo changes; all its other fields stay as they were.
        try {
            JSONObject mObject = null;
            if (jsonArray.length() > 0) {
                mObject = jsonArray.getJSONObject(0);
                mUserInfo.mWealth = mObject.getInt("wealth");
                return jsonArray.length();
            }

            Util.toastMessage(mContext, "data is empty");
            return -1;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }

        return -1;
    }

    /**
     * 获取产品信息
     */
    public  int jsonProductDatas(Context mContext, JSONArray jsonArray,
            ArrayList<ProductInfo> mList, int mLoginUid, int mType) {
        // mLoginUid and mType are stamped on every product rather than read from the JSON. The
        // price is read as a double and the coin count as an int. An empty array returns -1 with a
        // "data is empty" toast.
        try {
            JSONObject mObject = null;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mObject = jsonArray.getJSONObject(i);
                    ProductInfo mProdctInfo = new ProductInfo();
                    mProdctInfo.mUserId = mLoginUid;
                    mProdctInfo.mType = mType;
                    mProdctInfo.mProductId = mObject.getInt("productid");
                    mProdctInfo.mSpendMoney = mObject.getDouble("spendmoney");
                    mProdctInfo.mCoin = mObject.getInt("coin");
                    mProdctInfo.mName = mObject.getString("name");
                    mProdctInfo.mDescription = mObject.getString("description");
                    mProdctInfo.mTip = mObject.getString("tip");
                    mList.add(mProdctInfo);
                }
                return jsonArray.length();
            }
            Util.toastMessage(mContext, "data is empty");
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 评论内容
     */
    public  int jsonChapterCommentDatas(Context mContext, JSONArray jsonArray,
            ChapterInfo chapterInfo) {
        // Comments are appended to chapterInfo.mCommentList without clearing it, so parsing the
        // same page twice duplicates them. A parse error returns -1 with no message, leaving the
        // comments parsed so far in the list and mCommentsCount unchanged.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.mWorkId = jsonObject.getInt("workid");
                commentInfo.mContent = jsonObject.getString("content");
                commentInfo.mCommentTime = jsonObject.getString("commenttime");
                commentInfo.mUserAvatarImgName = jsonObject.getString("useravatarimgname");
                commentInfo.mToUserNickname = jsonObject.getString("tousernickname");
                commentInfo.mAvatarImgPrefix = jsonObject.getString("avatarimgprefix");
                commentInfo.mUserId = jsonObject.getInt("userid");
                commentInfo.mToUserId = jsonObject.getInt("touserid");
                commentInfo.mWorkCommentId = jsonObject.getInt("workcommentid");
                commentInfo.mParentCommentId = jsonObject.getInt("parentcommentid");
                commentInfo.mUserNickname = jsonObject.getString("usernickname");
                commentInfo.mToUserAvatarImgName = jsonObject.getString(
                        "touseravatarimgname");
                // Both avatar paths share one prefix but use different ids: the commenter's id for
                // mUserAvatarImgPath and the replied-to user's id for mToUserAvatarImgPath.
                commentInfo.mUserAvatarImgPath = commentInfo.mAvatarImgPrefix
                        + commentInfo.mUserId + File.separator + commentInfo.mUserAvatarImgName;
                commentInfo.mToUserAvatarImgPath = commentInfo.mAvatarImgPrefix
                        + commentInfo.mToUserId + File.separator + commentInfo.mToUserAvatarImgName;
                chapterInfo.mCommentList.add(commentInfo);
            }
            // mCommentsCount becomes the length of this page, which differs from the list size
            // when the list already held comments.
            chapterInfo.mCommentsCount = jsonArray.length();
            return jsonArray.length();

        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * 章节数据
     */
    public  int jsonChapterDatas(Context mContext, JSONArray jsonArray,
            ArrayList<ChapterInfo> chapterList) {
        // Missing required keys (workid, maketype, userid, title and the like) abort the whole
        // call with -1. Counts, group, user details and the support list are each wrapped, so
        // their absence only leaves defaults. chapterList is only ever appended to.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                ChapterInfo chapterInfo = new ChapterInfo();
                chapterInfo.mChapterId = jsonObject.getInt("workid");
                chapterInfo.mChapterType = jsonObject.getInt("maketype");
                chapterInfo.mUserId = jsonObject.getInt("userid");
                // A work without "groupid" counts as a personal work with group 0; the group block
                // further down is parsed only when this value is non-zero.
                try {
                    chapterInfo.mGroupId = jsonObject.getInt("groupid");
                } catch (Exception e) {
                    chapterInfo.mGroupId = 0;
                }
                chapterInfo.mTitle = jsonObject.getString("title");
                chapterInfo.mContent = jsonObject.getString("content");
                chapterInfo.mSoFilePrefix = jsonObject.getString("sofileprefix");
                // The s0.so path nests the author id and then the work id under the so prefix:
                // prefix "S/", user 7 and work 42 give "S/7/42/s0.so" with "/" as the separator.
                chapterInfo.mS0Path = chapterInfo.mSoFilePrefix + chapterInfo.mUserId
                        + File.separator + chapterInfo.mChapterId + File.separator + "s0.so";
                chapterInfo.mMusicInfo.mSongName = jsonObject.getString("songname");
                chapterInfo.mMusicInfo.mSingerName = jsonObject.getString("singername");
                chapterInfo.mHvFlag = jsonObject.getInt("hvflag");
                chapterInfo.mCoverFileName = jsonObject.getString("coverimg");
                chapterInfo.mCoverImage = jsonObject.getString("coverimgprefix")
                        + String.valueOf(chapterInfo.mUserId) + File.separator
                        + jsonObject.getString("coverimg");
                chapterInfo.mCoverImageWidth = jsonObject.getInt("coverimgwidth");
                chapterInfo.mCoverImageHeight = jsonObject.getInt("coverimgheight");
                chapterInfo.mAddress = jsonObject.getString("address");
                chapterInfo.mIsPublic = jsonObject.getInt("ispublic");
                chapterInfo.mType = jsonObject.getInt("type");
                try {
                    chapterInfo.mCommentsCount = jsonObject.getInt("commentcount");
                } catch (Exception e) {

                }
                try {
                    chapterInfo.mSupportsCount = jsonObject.getInt("supportcount");
                    chapterInfo.mSupportstatus = jsonObject.getInt("supportstatus");
                } catch (Exception e) {

                }
                try {
                    chapterInfo.mWatchsCount = jsonObject.getInt("viewcount");
                } catch (Exception e) {

                }
                // The share URL appends query parameters to the server prefix: prefix "U?" with
                // work 42 and user 7 gives "U?workid=42&userid=7", so the prefix supplies
                // everything up to the first parameter.
                chapterInfo.mShareUrl = jsonObject.getString("shareprefix") + "workid="
                        + chapterInfo.mChapterId + "&userid=" + chapterInfo.mUserId;
                chapterInfo.mUploadTime = jsonObject.getString("uploadtime");
                try {
                    // The user block is optional as a whole. When "user" or one of its required
                    // keys is missing, the error is shown as a toast and the chapter is still
                    // added. The level and VIP sub-objects are each optional inside it.
                    JSONObject userJSON = jsonObject.getJSONObject("user");
                    chapterInfo.mUserInfo.mUserId = userJSON.getInt("userid");
                    chapterInfo.mUserInfo.mName = userJSON.getString("name");
                    try {
                        chapterInfo.mUserInfo.mConcernStatus = userJSON.getInt("concernstatus");
                    } catch (Exception e) {
                    }
                    chapterInfo.mUserInfo.mAvatarImage = userJSON.getString("avatarimgprefix")
                            + String.valueOf(chapterInfo.mUserInfo.mUserId) + File.separator
                            + userJSON.getString("avatarimgname");
                    try {
                        JSONObject levelJSON = userJSON.getJSONObject("levelinfo");
                        chapterInfo.mUserInfo.mTalentLevel = levelJSON.getInt("level");
                    } catch (Exception e) {

                    }
                    try {
                        JSONObject vipJSON = userJSON.getJSONObject("vipinfo");
                        chapterInfo.mUserInfo.mTotalTime = vipJSON.getInt("totaltime");
                        chapterInfo.mUserInfo.mDeadLine = vipJSON.getString("deadline");
                    } catch (Exception e) {

                    }
                } catch (Exception e) {
                    Util.toastMessage(mContext, e.toString());
                }
                try {
                    // Group details are read only for group works; jsonChapterGroup fills
                    // chapterInfo.mGroupInfo. "updatename" is read after that call, so a missing
                    // group object also leaves mUpdateName unset.
                    if (0 != chapterInfo.mGroupId) {
                        JSONObject groupJson = jsonObject.getJSONObject("group");
                        this.jsonChapterGroup(mContext, groupJson, chapterInfo);
                        chapterInfo.mUpdateName = jsonObject.getString("updatename");
                    }
                } catch (Exception e) {

                }
                try {
                    // jsonChapterSupportDatas returns -1 on a parse error, which aborts this whole
                    // call with -1: chapters parsed so far stay in chapterList and this one is
                    // left out. A missing "supportlist" key is swallowed instead, and the chapter
                    // is added.
                    JSONArray supportArray = jsonObject.getJSONArray("supportlist");
                    int supportCount = jsonChapterSupportDatas(mContext, supportArray,
                            chapterInfo);
                    if (supportCount < 0) {
                        return -1;
                    }
                } catch (Exception e) {

                }
                chapterList.add(chapterInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 章节中的点赞信息
     */
    public  int jsonChapterSupportDatas(Context mContext, JSONArray jsonArray,
            ChapterInfo chapterInfo) {
        // Each supporter becomes a UserInfo whose avatar is built from prefix, user id and image
        // name, appended to chapterInfo.mSupportList without clearing it. Returns the array
        // length, or -1 after a toast on a parse error.
        try {
            JSONObject jsonObject = null;
            UserInfo supportUser = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                supportUser = new UserInfo();
                supportUser.mUserId = jsonObject.getInt("userid");
                supportUser.mName = jsonObject.getString("name");
                supportUser.mAvatarImage = jsonObject.getString("avatarimgprefix")
                        + String.valueOf(supportUser.mUserId) + File.separator
                        + jsonObject.getString("avatarimgname");
                chapterInfo.mSupportList.add(supportUser);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 章节中group字段json解析
     */
    public void jsonChapterGroup(Context mContext, JSONObject jsonObject,
            ChapterInfo chapterInfo) {
        // The GroupInfo is assigned to chapterInfo only after all keys are read, so a missing key
        // leaves chapterInfo.mGroupInfo as it was and only prints the stack trace. The group cover
        // path uses the group id, not a user id: prefix "G/", group 5 and "a.png" give
        // "G/5/a.png".
        try {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.mGroupId = jsonObject.getInt("fd_groupid");
            groupInfo.mActivePerson = jsonObject.getInt("fd_activeperson");
            groupInfo.mGroupType = jsonObject.getInt("fd_grouptype");
            groupInfo.mGroupName = jsonObject.getString("fd_groupname");
            groupInfo.mFilePrefix = jsonObject.getString("fd_avatarimgprefix");
            groupInfo.mCoverImg = jsonObject.getString("fd_avatarimgname");
            groupInfo.mCoverImgPath = groupInfo.mFilePrefix + groupInfo.mGroupId
                    + File.separator + groupInfo.mCoverImg;
            groupInfo.mContent = jsonObject.getString("fd_groupintroduction");
            chapterInfo.mGroupInfo = groupInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户列表
     */
    public  int jsonUserListDatas(Context mContext, JSONArray jsonArray,
            ArrayList<UserInfo> userList) {
        // "concernstatus" is optional, but "fanscount" is required, and its value is stored in
        // mFansStatus. A parse error returns -1 and leaves earlier users in userList.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                UserInfo userInfo = new UserInfo();
                userInfo.mUserId = jsonObject.getInt("userid");
                userInfo.mName = jsonObject.getString("name");
                userInfo.mAvatarImage = jsonObject.getString("avatarimgprefix")
                        + String.valueOf(userInfo.mUserId) + File.separator
                        + jsonObject.getString("avatarimgname");
                try {
                    userInfo.mConcernStatus = jsonObject.getInt("concernstatus");
                } catch (Exception e) {

                }
                userInfo.mFansStatus = jsonObject.getInt("fanscount");
                userList.add(userInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 查询组友信息
     */
    public  int jsonQueryMembers(Context mContext, JSONArray jsonArray,
            ArrayList<UserInfo> listUsers) {
        // Every member field has its own fallback: -1 for numbers, "error" for strings, and a
        // fixed image URL for the avatar. A missing key therefore never drops a member. The outer
        // catch swallows anything else, and the method returns the array length in every case,
        // even when it stopped early.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                UserInfo user = new UserInfo();
                try {
                    user.mMemberId = jsonObject.getInt("fd_groupmemberid");
                } catch (Exception e) {
                    user.mMemberId = -1;
                }
                try {
                    user.mManagerId = jsonObject.getInt("fd_manageruserid");
                } catch (Exception e) {
                    user.mManagerId = -1;
                }
                try {
                    user.mGroupId = jsonObject.getInt("fd_groupid");
                } catch (Exception e) {
                    user.mGroupId = -1;
                }
                try {
                    user.mUserId = jsonObject.getInt("fd_userid");
                } catch (Exception e) {
                    user.mUserId = -1;
                }
                try {
                    user.mIdentity = jsonObject.getInt("fd_identity");
                } catch (Exception e) {
                    user.mIdentity = -1;
                }
                try {
                    user.mIsActive = jsonObject.getInt("fd_isactive");
                } catch (Exception e) {
                    user.mIsActive = -1;
                }
                try {
                    user.mIsManager = jsonObject.getInt("fd_ismanager");
                } catch (Exception e) {
                    user.mIsManager = -1;
                }
                try {
                    user.mIsCreate = jsonObject.getInt("fd_iscreate");
                } catch (Exception e) {
                    user.mIsCreate = -1;
                }
                try {
                    user.mName = jsonObject.getString("fd_name");
                } catch (Exception e) {
                    user.mName = "error";
                }
                // mMemberName is read from the same "fd_name" key as mName, so the two always hold
                // the same value, or both hold "error".
                try {
                    user.mMemberName = jsonObject.getString("fd_name");
                } catch (Exception e) {
                    user.mMemberName = "error";
                }
                try {
                    // The avatar path uses the mUserId set above, so a missing "fd_userid" yields
                    // a path containing -1. Only a missing prefix or image-name key switches to
                    // the fixed default image.
                    user.mAvatarImage = jsonObject.getString("fd_avatarimgprefix")
                            + String.valueOf(user.mUserId) + File.separator
                            + jsonObject.getString("fd_avatarimgname");
                } catch (Exception e) {
                    user.mAvatarImage = "http://img1.jiemian.com/101/original/20161028/147762309214552400_a580x330.jpg";
                }
                try {
                    user.mPhone = jsonObject.getString("fd_mobile");
                } catch (Exception e) {
                    user.mPhone = "error";
                }
                try {
                    user.mQq = jsonObject.getString("fd_qqaccount");
                } catch (Exception e) {
                    user.mQq = "error";
                }
                try {
                    user.mWeChat = jsonObject.getString("fd_weixinaccount");
                } catch (Exception e) {
                    user.mWeChat = "error";
                }
                try {
                    user.mEmail = jsonObject.getString("fd_email");
                } catch (Exception e) {
                    user.mEmail = "error";
                }
                listUsers.add(user);
            }
        } catch (Exception e) {
        }
        return jsonArray.length();
    }

    /**
     * 群组信息解析
     */
    public  int jsonQueryGroups(Context mContext, JSONArray jsonArray,
            ArrayList<GroupInfo> groupList) {
        // Every listed key except "fd_isalumnagroup" is required. A parse error returns 0 rather
        // than -1, and groups parsed before the error stay in groupList, so a result of 0 does not
        // mean nothing was added.
        try {
            JSONObject groupJSON = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                groupJSON = jsonArray.getJSONObject(i);
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.mGroupId = groupJSON.getInt("fd_groupid");
                groupInfo.mUserId = groupJSON.getInt("fd_userid");
                groupInfo.mGroupName = groupJSON.getString("fd_groupname");
                groupInfo.mContent = groupJSON.getString("fd_groupintroduction");
                groupInfo.mSchoolName = groupJSON.getString("fd_schoolname");
                groupInfo.mGroupType = groupJSON.getInt("fd_grouptype");
                groupInfo.mZone = groupJSON.getString("fd_zone");
                groupInfo.mStartDate = groupJSON.getString("fd_startdate");
                groupInfo.mEndDate = groupJSON.getString("fd_enddate");
                groupInfo.mCoverImg = groupJSON.getString("fd_avatarimgname");
                groupInfo.mActivePerson = groupJSON.getInt("fd_activeperson");
                groupInfo.mTotoalPerson = groupJSON.getInt("fd_totoalperson");
                groupInfo.mFilePrefix = groupJSON.getString("fd_avatarimgprefix");
                groupInfo.mAddTime = groupJSON.getString("fd_addtime");
                // Cover path = prefix + group id + separator + avatar image name.
                groupInfo.mCoverImgPath = groupInfo.mFilePrefix + groupInfo.mGroupId
                        + File.separator + groupInfo.mCoverImg;
                try {
                    groupInfo.mIsAlumnaGroup = groupJSON.getInt("fd_isalumnagroup");
                } catch (Exception e) {
                    groupInfo.mIsAlumnaGroup = 0;
                }
                groupList.add(groupInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
            System.out.println("JsonDataUtil.jsonQueryGroups()" + e.toString());
        }
        return 0;
    }

    /**
     * 查询班级相册信息
     */
    public  int jsonQueryGroupPhotos(Context mContext, JSONArray jsonArray,
            ArrayList<GroupPhotoInfo> listPhotoInfo) {
        // The album type id is read from "fd_groupuserimgtypeid" and, failing that, from
        // "fd_userimgtypeid", so both group and personal album entries parse; it is -1 when
        // neither key exists. mFromType is set to 1 for every entry from this parser. Errors
        // return 0, not -1.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                GroupPhotoInfo photoInfo = new GroupPhotoInfo();
                try {
                    photoInfo.mGroupTypeId = jsonObject.getInt("fd_groupuserimgtypeid");
                } catch (Exception e) {
                    try {
                        photoInfo.mGroupTypeId = jsonObject.getInt("fd_userimgtypeid");
                    } catch (Exception ex) {
                        photoInfo.mGroupTypeId = -1;
                    }
                }
                try {
                    photoInfo.mGroupId = jsonObject.getInt("fd_groupid");
                } catch (Exception e) {
                    photoInfo.mGroupId = -1;
                }
                try {
                    photoInfo.mUserId = jsonObject.getInt("fd_userid");
                } catch (Exception e) {
                    photoInfo.mUserId = -1;
                }
                try {
                    photoInfo.mName = jsonObject.getString("fd_name");
                } catch (Exception e) {
                    photoInfo.mName = "error";
                }
                try {
                    photoInfo.mAddTime = jsonObject.getString("fd_addtime");
                } catch (Exception e) {
                    photoInfo.mAddTime = "error";
                }
                photoInfo.mFromType = 1;
                listPhotoInfo.add(photoInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
            System.out.println("JsonDataUtil.jsonQueryGroupPhotos()" + e.toString());
        }
        return 0;
    }

    /**
     * 查询作品类型
     */
    public  int jsonQueryWorkType(Context mContext, JSONArray jsonArray,
            ArrayList<Map<String, Object>> workList) {
        // Each entry becomes a map whose "name" value is a String and whose "type" value is an
        // Integer, appended to workList; a parse error returns -1 and keeps earlier maps.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                jsonObject = jsonArray.getJSONObject(i);
                map.put("name", jsonObject.getString("name"));
                map.put("type", jsonObject.getInt("type"));
                workList.add(map);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }
    
    /**
     * Every field has a fallback and the try wraps each entry, so an unreadable entry shows a
     * toast and is skipped while the rest continue. The return is the array length, not the number
     * actually added.
     */
    public  int jsonImageList(Context mContext,JSONArray jsonArray,ArrayList<ImageInfo> mList){
        ImageInfo mImageInfo = null;
        JSONObject jsonTemp = null;
        String mOrigina = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonTemp = jsonArray.getJSONObject(i);
                mImageInfo = new ImageInfo();
                try {
                    // As in the photo album parser, the id comes from the group key first and the
                    // personal key second, and is -1 when neither is present.
                    mImageInfo.mImageId = jsonTemp.getInt("fd_groupuserimgid");
                } catch (Exception e) {
                    try {
                        mImageInfo.mImageId = jsonTemp.getInt("fd_userimgid");
                    } catch (Exception e2) {
                        mImageInfo.mImageId = -1;
                    }
                }
                try {
                    mImageInfo.mUserId = jsonTemp.getInt("fd_userid");
                } catch (Exception e) {
                    mImageInfo.mUserId = -1;
                }
                try {
                    mImageInfo.mWorkId = jsonTemp.getInt("fd_workid");
                } catch (Exception e) {
                    mImageInfo.mWorkId = -1;
                }
                try {
                    mImageInfo.mUserName = jsonTemp.getString("fd_name");
                } catch (Exception e) {
                    mImageInfo.mUserName = "error";
                }
                try {
                    mImageInfo.mFileName = jsonTemp.getString("fd_img");
                } catch (Exception e) {
                    mImageInfo.mFileName = "error";
                }
                try {
                    mImageInfo.mContent = jsonTemp.getString("fd_content");
                } catch (Exception e) {
                    mImageInfo.mContent = "error";
                }
                try {
                    // Only the part before the first space is kept: "A B" becomes "A". A value
                    // with no space makes indexOf return -1, so substring(0, -1) throws and
                    // mPhotoTime becomes "error".
                    mOrigina = jsonTemp.getString("fd_phototime");
                    mImageInfo.mPhotoTime = mOrigina.substring(0, mOrigina.indexOf(" "));
                } catch (Exception e) {
                    mImageInfo.mPhotoTime = "error";
                }
                try {
                    mImageInfo.mAddTime = jsonTemp.getString("fd_addtime");
                } catch (Exception e) {
                    mImageInfo.mAddTime = "error";
                }
                try {
                    mImageInfo.mFilePrefix = jsonTemp.getString("fd_fileprefix");
                } catch (Exception e) {
                    mImageInfo.mFilePrefix = "error";
                }
                
                try {
                    mImageInfo.mGroupId = jsonTemp.getInt("fd_groupid");
                } catch (Exception e) {
                    mImageInfo.mGroupId = -1;
                }
                
                try {
                    mImageInfo.mTypeId = jsonTemp.getInt("fd_type");
                } catch (Exception e) {
                    mImageInfo.mTypeId = -1;
                }
                mImageInfo.mFromType = 1;
                // The image path is built even from fallback values: prefix "F/", user 3 and
                // "p.jpg" give "F/3/p.jpg", and a missing user id gives "F/-1/p.jpg".
                mImageInfo.mImagePath = mImageInfo.mFilePrefix + mImageInfo.mUserId + File.separator +
                        mImageInfo.mFileName;
                mList.add(mImageInfo);
            } catch (Exception e) {
                Util.toastMessage(mContext, e.toString());
            }
        }
        return jsonArray.length();
    }
    /**
     * 查询消息列表
     */
    public  int jsonMessageList(Context mContext, JSONArray jsonArray,
            ArrayList<ManagerMsgInfo> listManaMsg) {
        // Every field has its own fallback, so the outer catch is reached only when an element
        // cannot be read as an object; it then returns -1 and keeps earlier messages in
        // listManaMsg. mContent falls back to an empty string, while the other text fields fall
        // back to "error".
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                ManagerMsgInfo msrmsgInfo = new ManagerMsgInfo();
                try {
                    msrmsgInfo.mMsgId = jsonObject.getInt("fd_groupaddrequestid");
                } catch (Exception e) {
                    msrmsgInfo.mMsgId = -1;
                }
                try {
                    msrmsgInfo.mGroupId = jsonObject.getInt("fd_groupid");
                } catch (Exception e) {
                    msrmsgInfo.mGroupId = -1;
                }
                try {
                    msrmsgInfo.mUserId = jsonObject.getInt("fd_userid");
                } catch (Exception e) {
                    msrmsgInfo.mUserId = -1;
                }
                try {
                    msrmsgInfo.mUserName = jsonObject.getString("fd_username");
                } catch (Exception e) {
                    msrmsgInfo.mUserName = "error";
                }
                try {
                    msrmsgInfo.mUserImage = jsonObject.getString("fd_useravatarimgname");
                } catch (Exception e) {
                    msrmsgInfo.mUserImage = "error";
                }
                try {
                    msrmsgInfo.mUserImagePrefix = jsonObject
                            .getString("fd_useravatarimgprefix");
                } catch (Exception e) {
                    msrmsgInfo.mUserImagePrefix = "error";
                }
                // The user and group cover paths are put together after their parts are read, so
                // fallback values end up inside the path, e.g. "error" + -1 + separator + "error".
                msrmsgInfo.mUserCoverImg = msrmsgInfo.mUserImagePrefix + msrmsgInfo.mUserId
                        + File.separator + msrmsgInfo.mUserImage;
                try {
                    msrmsgInfo.mGroupName = jsonObject.getString("fd_groupname");
                } catch (Exception e) {
                    msrmsgInfo.mGroupName = "error";
                }
                try {
                    msrmsgInfo.mGroupImage = jsonObject.getString("fd_groupavatarimgname");
                } catch (Exception e) {
                    msrmsgInfo.mGroupImage = "error";
                }
                try {
                    msrmsgInfo.mGroupImagePrefix = jsonObject
                            .getString("fd_groupavatarimgprefix");
                } catch (Exception e) {
                    msrmsgInfo.mGroupImagePrefix = "error";
                }
                msrmsgInfo.mGroupCoverImg = msrmsgInfo.mGroupImagePrefix + msrmsgInfo.mGroupId
                        + File.separator + msrmsgInfo.mGroupImage;
                try {
                    msrmsgInfo.mContent = jsonObject.getString("fd_content");
                } catch (Exception e) {
                    msrmsgInfo.mContent = "";
                }
                try {
                    msrmsgInfo.mType = jsonObject.getInt("fd_type");
                } catch (Exception e) {
                    msrmsgInfo.mType = -1;
                }
                try {
                    msrmsgInfo.mStatus = jsonObject.getInt("fd_status");
                } catch (Exception e) {
                    msrmsgInfo.mStatus = -1;
                }
                try {
                    msrmsgInfo.mRejectReason = jsonObject.getString("fd_rejectreason");
                } catch (Exception e) {
                    msrmsgInfo.mRejectReason = "error";
                }
                try {
                    msrmsgInfo.mAddtime = jsonObject.getString("fd_addtime");
                } catch (Exception e) {
                    msrmsgInfo.mAddtime = "error";
                }
                listManaMsg.add(msrmsgInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 获取酷炫模版分类
     */
    public  int jsonGetAllTextCategory(Context mContext, JSONArray jsonArray,
            ArrayList<Map<String, Object>> mList) {
        // The list is cleared before filling, so the result replaces earlier categories instead of
        // adding to them, and the returned size equals the number parsed. Each map holds "name" as
        // a String and "templatedictid" as an Integer.
        if (null != mList && mList.size() > 0)
            mList.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", ((JSONObject)jsonArray.get(i)).getString("name"));
                map.put("templatedictid", ((JSONObject)jsonArray.get(i)).getInt("templatedictid"));
                mList.add(map);
            }
            return mList.size();
        } catch (JSONException e) {
            Util.toastMessage(mContext, "jsonGetAllTextCategory" + e.toString());
        }
        return -1;
    }

    /**
     * 酷炫模版获取文字列表, 返回模版类型(有标题文字时为3)
     */
    public  int jsonCategoryNum(Context mContext, JSONArray jsonArray,
            TemplateInfo mCategoryInfo, String mTitle) {
        // The type starts at 2 and becomes 3 as soon as any text entry (imagetext 1) has texttitle
        // 1; a missing texttitle leaves the current type. The text list is cleared first, and only
        // text entries add to it.
        int type = 2;
        Util.clearArrayList(mCategoryInfo.mTextList);
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mObject = jsonArray.getJSONObject(i);
                int mImageText = mObject.getInt("imagetext");
                if (mImageText == 1) {
                    try {
                        int isTitle = mObject.getInt("texttitle");
                        if (isTitle == 1) {
                            type = 3;
                        }
                    } catch (Exception e) {
                        System.out.println("JsonData jsonCategoryNum" + e.toString());
                    }
                    // The caller's title replaces the template text only when the very first array
                    // entry is a text entry. If entry 0 is an image entry, mTitle is never used
                    // and every text comes from the template.
                    if (i == 0 && null != mTitle) {
                        mCategoryInfo.mTextList.add(mTitle);
                    } else {
                        String text = mObject.getString("text");
                        mCategoryInfo.mTextList.add(text);
                    }
                }
            }
            // The type is both stored on mCategoryInfo and returned. On a parse error -1 is
            // returned instead, mCategoryType keeps its old value, and mTextList may be partly
            // filled.
            mCategoryInfo.mCategoryType = type;
            return type;
        } catch (JSONException e) {
            Util.toastMessage(mContext, "jsonCategoryNum" + e.toString());
        }
        return -1;
    }

    /**
     * 酷炫模版解析
     */
    public  int jsonCategoryDatas(Context mContext, JSONArray jsonArray,
            ArrayList<TemplateInfo> categoryList) {
        // Every template from this parser starts as type 2 and not chosen, with mFilePathSo = file
        // prefix + file name. A parse error returns -1 and leaves earlier templates in
        // categoryList.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                TemplateInfo categoryInfo = new TemplateInfo();
                categoryInfo.mCategoryType = 2;
                categoryInfo.mAddtime = jsonObject.getString("addtime");
                categoryInfo.mBgimgname = jsonObject.getString("bgimgname");
                categoryInfo.mTitle = jsonObject.getString("title");
                categoryInfo.mBgimgprefix = jsonObject.getString("bgimgprefix");
                categoryInfo.mCoverimgname = jsonObject.getString("coverimgname");
                categoryInfo.mCoverimgprefix = jsonObject.getString("coverimgprefix");
                categoryInfo.mFilename = jsonObject.getString("filename");
                categoryInfo.mFileprefix = jsonObject.getString("fileprefix");
                categoryInfo.mHvFlag = jsonObject.getLong("hvflag");
                categoryInfo.mImgscount = jsonObject.getInt("imgscount");
                categoryInfo.mTemplateid = jsonObject.getInt("templateid");
                categoryInfo.mIsChoose = 0;
                categoryInfo.mFilePathSo = categoryInfo.mFileprefix + categoryInfo.mFilename;
                categoryList.add(categoryInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * Builds type-3 (title) templates, each holding the caller's title as its only text entry. The
     * return is categoryList.size(), so templates already in the list are counted too, unlike
     * jsonCategoryDatas, which returns the array length.
     */
    public  int jsonGetTitleCategory(Context mContext, JSONArray jsonArray,
            String title, ArrayList<TemplateInfo> categoryList) {
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                TemplateInfo categoryInfo = new TemplateInfo();
                categoryInfo.mCategoryType = 3;
                categoryInfo.mTitle = jsonObject.getString("title");
                categoryInfo.mAddtime = jsonObject.getString("addtime");
                categoryInfo.mBgimgname = jsonObject.getString("bgimgname");
                categoryInfo.mBgimgprefix = jsonObject.getString("bgimgprefix");
                categoryInfo.mFilename = jsonObject.getString("filename");
                categoryInfo.mFileprefix = jsonObject.getString("fileprefix");
                categoryInfo.mHvFlag = jsonObject.getLong("hvflag");
                categoryInfo.mImgscount = jsonObject.getInt("imgscount");
                categoryInfo.mTemplateid = jsonObject.getInt("templateid");
                categoryInfo.mTextList.add(title);
                categoryInfo.mFilePathSo = categoryInfo.mFileprefix
                        + categoryInfo.mFilename;
                categoryList.add(categoryInfo);
            }
            return categoryList.size();
        } catch (JSONException e) {
            Util.toastMessage(mContext, "jsonGetTitleCategory" + e.toString());
        }
        return -1;
    }

    public  ArrayList<String> jsonGetSenceImageOrText(Context mContext,
            JSONObject jsonSence, int mType) {
        // mType 1 returns the scene's texts; any other value returns its image names. For texts,
        // combitype 1 means the scene stores a single combined string in "combitext", and the list
        // holds just that element; otherwise each "textdatas" entry contributes its "word". A
        // missing "combitype" counts as 0. Returns null on a parse error.
        try {
            ArrayList<String> mList = new ArrayList<String>();
            if (mType == 1) {
                int combinationtype = 0;
                try {
                    combinationtype = jsonSence.getInt("combitype");
                } catch (Exception e) {
                    combinationtype = 0;
                }
                if (combinationtype == 1) {
                    mList.add(jsonSence.getString("combitext"));
                } else {
                    // Without combitype 1, "textdatas" must exist, or the JSONException makes the
                    // method return null.
                    JSONArray jsonText = jsonSence.getJSONArray("textdatas");
                    for (int i = 0; i < jsonText.length(); i++) {
                        mList.add(jsonText.getJSONObject(i).getString("word"));
                    }
                }
            } else {
                JSONArray jsonImg = jsonSence.getJSONArray("imgdatas");
                for (int i = 0; i < jsonImg.length(); i++) {
                    mList.add(jsonImg.getJSONObject(i).getString("img"));
                }
            }
            return mList;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return null;
    }

    public  String jsonGetOrSetVoiceMD5(Context mContext, int mType, String md5) {
        // mType 1 reads the current group's "record" value and returns it, ignoring the md5
        // argument. Any other mType writes md5 into that group's "record" and returns md5
        // unchanged. Either way the group is the one at DiyInfo.getmGroupIndex; when that index is
        // out of range, the JSONException leads to a toast and null.
        try {
            if (mType == 1) {
                JSONArray jsonGroupArray = DiyInfo.getmChapterJson().getJSONArray("datas");
                md5 = jsonGroupArray.getJSONObject(DiyInfo.getmGroupIndex(mContext))
                        .getString("record");
            } else {
                DiyInfo.getmChapterJson().getJSONArray("datas")
                        .getJSONObject(DiyInfo.getmGroupIndex(mContext)).put("record", md5);
            }
            return md5;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return null;
    }

    public  int jsonGetTemplatedictId(Context mContext) {
        // Falls back to 3 when the work JSON has no readable "templatedictid".
        try {
            return DiyInfo.getmChapterJson().getInt("templatedictid");
        } catch (JSONException e) {
            return 3;
        }
    }

    public  int jsonGetGroupNum(JSONObject jsonDatas) {
        // Counts the groups in the given object's "datas" array; -1 when the key is missing or
        // does not hold an array.
        try {
            return jsonDatas.getJSONArray("datas").length();
        } catch (JSONException e) {
        }
        return -1;
    }
    
    public  String jsonGetFirstBgOfGroup(Context mContext,JSONObject mObject,String mBeforePath){
        // Only groups with gtype 1 have a background here; any other group returns "" at once.
        // Scenes are scanned in order, and the first scene of type 1 or 2 with a non-empty
        // "imgdatas" supplies its first image name, joined to mBeforePath. With no such scene, or
        // on a parse error, the result is "".
        try {
            String mBGPath = "";
            JSONArray mSenceArray = mObject.getJSONArray("udatas");
            int mGroupType = mObject.getInt("gtype");
            if(mGroupType!=1){
                return "";
            }
            for (int i = 0; i < mSenceArray.length(); i++) {
                int mType = mSenceArray.getJSONObject(i).getInt("type");
                if(mType==1||mType==2){
                    if(mSenceArray.getJSONObject(i).getJSONArray("imgdatas").length()>0){
                        mBGPath = mBeforePath + mSenceArray.getJSONObject(i).getJSONArray("imgdatas").getJSONObject(0).getString("img");
                        break;
                    }
                }
            }
            return mBGPath;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return "";
    }
    
    public  void jsonSetChapterNameAndInfo(Context mContext, String mPath,
            String mName, String mInfo, String mAddress, int mWorkType, int mPublic,
            String mWorkTypeName) {
        // All eight keys are written straight into the shared work JSON; "time" takes the current
        // time from Util.getTimeNow. A failure part way leaves the keys written before it in
        // place.
        try {
            DiyInfo.getmChapterJson().put("coverimg", mPath);
            DiyInfo.getmChapterJson().put("info", mInfo);
            DiyInfo.getmChapterJson().put("address", mAddress);
            DiyInfo.getmChapterJson().put("name", mName);
            DiyInfo.getmChapterJson().put("public", mPublic);
            DiyInfo.getmChapterJson().put("worktype", mWorkType);
            DiyInfo.getmChapterJson().put("time", Util.getTimeNow(mContext));
            DiyInfo.getmChapterJson().put("worktypename", mWorkTypeName);
        } catch (Exception e) {
            Util.toastMessage(mContext, e.toString());
        }
    }

    public  String jsonGetBackGroundMusicName(Context mContext) {
        try {
            // Returns "" after a toast when the work has no "songname".
            return DiyInfo.getmChapterJson().getString("songname");
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return "";
    }
    
    public  int jsonComicInfo(JSONArray mChapterArray,Context mContext,ArrayList<ComicInfo>  mList){
        // Every comic key is required; a parse error prints and returns -1, leaving earlier comics
        // in mList. The full face image path is prefix + file name with no user id in between,
        // unlike the avatar paths elsewhere.
        try {
            ComicInfo mComicInfo = null;
            JSONObject mTemp = null;
            for (int i = 0; i < mChapterArray.length(); i++) {
                mTemp = mChapterArray.getJSONObject(i);
                mComicInfo = new ComicInfo();
                mComicInfo.mTemplateId = mTemp.getInt("templateid");
                mComicInfo.mHvFlag = mTemp.getInt("hvflag");
                mComicInfo.mTitle = mTemp.getString("title");
                mComicInfo.mFilePreFix = mTemp.getString("fileprefix");
                mComicInfo.mFileName = mTemp.getString("filename");
                mComicInfo.mSceneNums = mTemp.getInt("scenenums");
                mComicInfo.mFaceImgName = mTemp.getString("faceimgname");
                mComicInfo.mFaceImgPrefix = mTemp.getString("faceimgprefix");
                mComicInfo.mAddTime = mTemp.getString("addtime");
                mComicInfo.mFullImgPath = mComicInfo.mFaceImgPrefix + mComicInfo.mFaceImgName;
                mList.add(mComicInfo);
            }
            return mChapterArray.length();
        } catch (JSONException e) {
            System.out.println("JsonDataUtil.showSerialInfo()"+e.toString());
        }
        return -1;
    }
    public  int jsonPublishMessage(Context mContext,JSONArray jsonArray,ArrayList<PublishMsgInfo> mList){
        try {
            PublishMsgInfo mPublishMsgInfo = null;
            JSONObject jsonTemp = null;
            // The local directory is fetched once and passed to getAttachs, which derives each
            // attachment's on-disk path from it.
            String loacl = PathControlUtil.getmDynamicPath(mContext);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonTemp = jsonArray.getJSONObject(i);
                mPublishMsgInfo = new PublishMsgInfo();
                mPublishMsgInfo.mSpeechId = jsonTemp.getInt("fd_groupmessageid");
                mPublishMsgInfo.mUserId = jsonTemp.getInt("fd_userid");
                mPublishMsgInfo.mAvatarImg = jsonTemp.getString("fd_avatarimgprefix") + mPublishMsgInfo.mUserId
                        + "/" + jsonTemp.getString("fd_avatarimgname");
                mPublishMsgInfo.mTitle = jsonTemp.getString("fd_title");
                mPublishMsgInfo.mUserName = jsonTemp.getString("fd_name");
                mPublishMsgInfo.mReadNum = jsonTemp.getInt("fd_readnum");
                mPublishMsgInfo.mContent = jsonTemp.getString("fd_content");
                mPublishMsgInfo.mSpeechTime = jsonTemp.getString("fd_addtime");
                // Images resolve under the avatar prefix plus user id, and attachments under the
                // file prefix plus user id; both joins use "/" here rather than File.separator.
                getImages(mPublishMsgInfo, jsonTemp.getString("fd_img"),
                        jsonTemp.getString("fd_avatarimgprefix") + mPublishMsgInfo.mUserId
                                + "/");
                getAttachs(mPublishMsgInfo, jsonTemp.getString("fd_attachfile"),
                        jsonTemp.getString("fd_fileprefix") + mPublishMsgInfo.mUserId + "/",
                        loacl);
                mList.add(mPublishMsgInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * "fd_img" is itself a JSON array stored in a string, e.g. [{"mImg":"a.jpg"}], which yields
     * one ImageInfo with path mPrefix + "a.jpg". The list is cleared first, and a parse error
     * stops without any message, keeping the images added before it.
     */
    private  void getImages(PublishMsgInfo mInfo, String mImage, String mPrefix) {
        if (null != mInfo.mImages) {
            mInfo.mImages.clear();
        }
        try {
            JSONArray jsonArray = new JSONArray(mImage);
            JSONObject jsonTemp = null;
            ImageInfo mFileInfo = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonTemp = jsonArray.getJSONObject(i);
                mFileInfo = new ImageInfo();
                mFileInfo.mImagePath = mPrefix + jsonTemp.getString("mImg");
                mInfo.mImages.add(mFileInfo);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Like getImages, "fd_attachfile" is a JSON array stored in a string. Each attachment gets a
     * download URL of mPrefix + its file name and a local path derived from its display name by
     * getAttachFilePath. mCompleteSize is the size already on disk, 0 when the file is absent. A
     * parse error ends the loop without any message.
     */
    private  void getAttachs(PublishMsgInfo mInfo, String mData, String mPrefix,
            String mPath) {
        if (null != mInfo.mAttachs) {
            mInfo.mAttachs.clear();
        }
        try {
            JSONArray jsonArray = new JSONArray(mData);
            JSONObject jsonTemp = null;
            AttachInfo mAttachInfo = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonTemp = jsonArray.getJSONObject(i);
                mAttachInfo = new AttachInfo();
                mAttachInfo.mName = jsonTemp.getString("mName");
                mAttachInfo.mFileName = jsonTemp.getString("mFileName");
                mAttachInfo.mFileSize = jsonTemp.getLong("mFileSize");
                mAttachInfo.mDownloadPath = mPrefix + mAttachInfo.mFileName;
                mAttachInfo.mFilePath = getAttachFilePath(mPath, mAttachInfo.mName);
                mInfo.mAttachs.add(mAttachInfo);
                File mFile = new File(mAttachInfo.mFilePath);
                mAttachInfo.mCompleteSize = mFile.length();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Keeps the joined path only when its canonical form lies strictly below the canonical mPath:
     * "sub/a.txt" under "/d/" stays "/d/sub/a.txt". Otherwise only the last name component is
     * kept, so "../x.txt" becomes "/d/x.txt". An IOException while resolving paths also takes this
     * fallback.
     */
    private  String getAttachFilePath(String mPath, String mName) {
        String mFilePath = mPath + mName;
        try {
            String mBase = new File(mPath).getCanonicalPath();
            String mTarget = new File(mFilePath).getCanonicalPath();
            if (mTarget.startsWith(mBase + File.separator)) {
                return mFilePath;
            }
        } catch (IOException e) {
        }
        String mFileName = new File(mName).getName();
        // getName can return "", "." or ".." (for example for "x/.."), each of which would point
        // at the directory itself or its parent. These get a "_" prefix, so ".." becomes "_..".
        if (mFileName.length() == 0 || mFileName.equals(".") || mFileName.equals("..")) {
            mFileName = "_" + mFileName;
        }
        return mPath + mFileName;
    }

    /**
     * Builds SpeechInfo talks with every key required. Images come from the "fd_img" string
     * through getImages2, using the avatar prefix + user id + "/" as their base. A parse error
     * returns -1 and leaves earlier talks in mList.
     */
    public  int jsonGroupTalks(Context mContext,JSONArray jsonArray,ArrayList<SpeechInfo> mList){
        try {
            SpeechInfo mPublishMsgInfo = null;
            JSONObject jsonTemp = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonTemp = jsonArray.getJSONObject(i);
                mPublishMsgInfo = new SpeechInfo();
                mPublishMsgInfo.mSpeechId = jsonTemp.getInt("fd_grouptalkid");
                mPublishMsgInfo.mUserId = jsonTemp.getInt("fd_userid");
                mPublishMsgInfo.mTitle = jsonTemp.getString("fd_title");
                mPublishMsgInfo.mUserName = jsonTemp.getString("fd_name");
                mPublishMsgInfo.mPreFix = jsonTemp.getString("fd_avatarimgprefix");
                mPublishMsgInfo.mAvatarImgPath = mPublishMsgInfo.mPreFix +
                        mPublishMsgInfo.mUserId + "/" + jsonTemp.getString("fd_avatarimgname");
                mPublishMsgInfo.mGroupName = jsonTemp.getString("fd_groupname");
                mPublishMsgInfo.mContent = jsonTemp.getString("fd_content");
                mPublishMsgInfo.mReadNum = jsonTemp.getInt("fd_readnum");
                mPublishMsgInfo.mGroupId = jsonTemp.getInt("fd_groupid");
                mPublishMsgInfo.mCommentNum = jsonTemp.getInt("fd_commentnum");
                mPublishMsgInfo.mAddtime = jsonTemp.getString("fd_addtime");
                getImages2(mPublishMsgInfo, jsonTemp.getString("fd_img"),
                        mPublishMsgInfo.mPreFix + mPublishMsgInfo.mUserId + "/");
                mList.add(mPublishMsgInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * Same steps as getImages, for a SpeechInfo: the list is cleared, then one ImageInfo is added
     * per "mImg" name, and parse errors end the loop without any message.
     */
    private  void getImages2(SpeechInfo mInfo, String mImage, String mPrefix) {
        if (null != mInfo.mImages) {
            mInfo.mImages.clear();
        }
        try {
            JSONArray jsonArray = new JSONArray(mImage);
            JSONObject jsonTemp = null;
            ImageInfo mFileInfo = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonTemp = jsonArray.getJSONObject(i);
                mFileInfo = new ImageInfo();
                mFileInfo.mImagePath = mPrefix + jsonTemp.getString("mImg");
                mInfo.mImages.add(mFileInfo);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Each talk comment reuses SpeechInfo: mSpeechId holds the comment id and mGroupTalkId the
     * talk it belongs to. mAvatarImgPath is built with the commenter's id.
     */
    public  int jsonGroupTalkComents(Context mContext,JSONArray jsonArray,ArrayList<SpeechInfo> mList){
        try {
            SpeechInfo mPublishMsgInfo = null;
            JSONObject jsonTemp = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonTemp = jsonArray.getJSONObject(i);
                mPublishMsgInfo = new SpeechInfo();
                mPublishMsgInfo.mSpeechId = jsonTemp.getInt("fd_talkcommentid");
                mPublishMsgInfo.mGroupTalkId = jsonTemp.getInt("fd_grouptalkid");
                mPublishMsgInfo.mParentCommentId = jsonTemp.getInt("fd_parentcommentid");
                mPublishMsgInfo.mUserId = jsonTemp.getInt("fd_userid");
                mPublishMsgInfo.mGroupId = jsonTemp.getInt("fd_groupid");
                mPublishMsgInfo.mToUserId = jsonTemp.getInt("fd_touserid");
                mPublishMsgInfo.mUserName = jsonTemp.getString("fd_usernickname");
                mPublishMsgInfo.mToUserName = jsonTemp.getString("fd_tousernickname");
                mPublishMsgInfo.mContent = jsonTemp.getString("fd_content");
                mPublishMsgInfo.mAddtime = jsonTemp.getString("fd_commenttime");
                mPublishMsgInfo.mPreFix = jsonTemp.getString("fd_avatarimgprefix");
                mPublishMsgInfo.mAvatarImgPath = mPublishMsgInfo.mPreFix +
                        mPublishMsgInfo.mUserId + "/" + jsonTemp.getString("fd_useravatarimgname");
                mList.add(mPublishMsgInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * Field reads sit inside a per-entry try, so an entry with a missing key is still added,
     * holding only the fields read before the failure. mUserId comes from "fd_messageuserid" and
     * mToUserId from "fd_userid".
     */
    public  int jsonMsgBoardInfo(Context mContext,JSONArray jsonArray,ArrayList<MsgBoardInfo> mList){
        try {
            MsgBoardInfo mSpeechInfo = null;
            JSONObject jsonTemp = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonTemp = jsonArray.getJSONObject(i);
                mSpeechInfo = new MsgBoardInfo();
                try {
                    mSpeechInfo.mSpeechId = jsonTemp.getInt("fd_messageid");
                    mSpeechInfo.mUserId = jsonTemp.getInt("fd_messageuserid");
                    mSpeechInfo.mToUserId = jsonTemp.getInt("fd_userid");
                    mSpeechInfo.mReplyNum = jsonTemp.getInt("fd_replynum");
                    mSpeechInfo.mReadNum = jsonTemp.getInt("fd_readnum");
                    mSpeechInfo.mUserName = jsonTemp.getString("fd_name");
                    mSpeechInfo.mAvatarImgPrefix = jsonTemp.getString("fd_avatarimgprefix");
                    mSpeechInfo.mUserAvatarImgName = jsonTemp.getString("fd_avatarimgname");
                    mSpeechInfo.mUserAvatarImgPath = mSpeechInfo.mAvatarImgPrefix +
                            mSpeechInfo.mUserId + File.separator + mSpeechInfo.mUserAvatarImgName;
                    mSpeechInfo.mContent = jsonTemp.getString("fd_content");
                    mSpeechInfo.mAddtime = jsonTemp.getString("fd_addtime");
                } catch (Exception e) {
                }
                mList.add(mSpeechInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }
    /**
     * As in jsonMsgBoardInfo, a partly read comment is still added. Here mUserId comes from
     * "fd_userid" and mToUserId from "fd_touserid", and the avatar path uses mUserId.
     */
    public  int jsonMsgBoardComentInfo(Context mContext,JSONArray jsonArray,ArrayList<MsgBoardInfo> mList){
        try {
            MsgBoardInfo mSpeechInfo = null;
            JSONObject jsonTemp = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonTemp = jsonArray.getJSONObject(i);
                mSpeechInfo = new MsgBoardInfo();
                try {
                    mSpeechInfo.mSpeechId = jsonTemp.getInt("fd_messageid");
                    mSpeechInfo.mMessageCommentId = jsonTemp.getInt("fd_messagecommentid");
                    mSpeechInfo.mParentCommentId = jsonTemp.getInt("fd_parentcommentid");
                    mSpeechInfo.mUserName = jsonTemp.getString("fd_usernickname");
                    mSpeechInfo.mToUserName = jsonTemp.getString("fd_tousernickname");
                    mSpeechInfo.mUserId = jsonTemp.getInt("fd_userid");
                    mSpeechInfo.mToUserId = jsonTemp.getInt("fd_touserid");
                    mSpeechInfo.mAvatarImgPrefix = jsonTemp.getString("fd_avatarimgprefix");
                    mSpeechInfo.mUserAvatarImgName = jsonTemp.getString("fd_useravatarimgname");
                    mSpeechInfo.mUserAvatarImgPath = mSpeechInfo.mAvatarImgPrefix +
                            mSpeechInfo.mUserId + File.separator + mSpeechInfo.mUserAvatarImgName;
                    mSpeechInfo.mContent = jsonTemp.getString("fd_content");
                    mSpeechInfo.mAddtime = jsonTemp.getString("fd_commenttime");
                } catch (Exception e) {
                }
                mList.add(mSpeechInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 用户信息
     */
    public  int jsonUserData(Context mContext, JSONArray jsonArray,
            UserInfo mUserInfo, int mFromType) {
        // Core profile keys are required, and a missing one returns -1 after a dialog, possibly
        // after some fields were already set. Contact keys default to "" when missing. Wealth,
        // VIP, level and account stay unchanged on the caller's UserInfo when their nested objects
        // are absent. mFromType is not used.
        try {
            if (jsonArray.length() > 0) {
                JSONObject mObject = jsonArray.getJSONObject(0);
                mUserInfo.mUserId = mObject.getInt("userid");
                mUserInfo.mName = mObject.getString("name");
                mUserInfo.mAvatarImage = mObject.getString("avatarimgprefix") + mUserInfo.mUserId
                        + File.separator + mObject.getString("avatarimgname");
                mUserInfo.mAddress = mObject.getString("address");
                mUserInfo.mSex = mObject.getString("sex");
                mUserInfo.mBirthDay = mObject.getString("birthday");
                mUserInfo.mSign = mObject.getString("sign");
                mUserInfo.mVisitsCount = mObject.getInt("visits");
                mUserInfo.mFansCount = mObject.getInt("fanscount");
                mUserInfo.mConcernCount = mObject.getInt("concerncount");
                mUserInfo.mPassword = mObject.getString("password");
                try {
                    mUserInfo.mPhone = mObject.getString("mobile");
                } catch (Exception e) {
                    mUserInfo.mPhone = "";
                }
                try {
                    mUserInfo.mWeChat = mObject.getString("weixinaccount");
                } catch (Exception e) {
                    mUserInfo.mWeChat = "";
                }
                try {
                    mUserInfo.mQq = mObject.getString("qqaccount");
                } catch (Exception e) {
                    mUserInfo.mQq = "";
                }
                try {
                    mUserInfo.mEmail = mObject.getString("email");
                } catch (Exception e) {
                    mUserInfo.mEmail = "";
                }
                try {
                    mUserInfo.mWealth = mObject.getJSONObject("wealthinfo").getInt("wealth");
                } catch (Exception e) {
                }
                try {
                    JSONObject vipJSON = mObject.getJSONObject("vipinfo");
                    mUserInfo.mTotalTime = vipJSON.getInt("totaltime");
                    mUserInfo.mDeadLine = vipJSON.getString("deadline");
                } catch (Exception e) {
                }
                try {
                    mUserInfo.mTalentLevel = mObject.getJSONObject("levelinfo").getInt("level");
                } catch (Exception e) {
                }
                try {
                    mUserInfo.mAccount = mObject.getJSONObject("accountinfo").getString("account");
                } catch (Exception e) {
                }
                return jsonArray.length();
            }
            Util.toastDialogMessage(mContext, "data is empty");
            return -1;
        } catch (JSONException e) {
            Util.toastDialogMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 新建作品的so数据
     */
    public  JSONObject jsonCreateSoObject(int mChapterType, String mName, int mTemplatedictId,
            int mPersonOrGroup, int mGroupId, String mTemplateIndex, String mGroupName) {
        // Builds a new work's root JSON: an empty "datas" group array plus defaults (public 1,
        // worktype -1, groupedit 0, and empty strings for music, cover, time and texts).
        // jsonCreateGroupObject later appends groups into "datas". "hvflag" takes mChapterType,
        // and mPersonOrGroup is not stored.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonDatas = new JSONArray();
        try {
            jsonObject.put("datas", jsonDatas);
            jsonObject.put("groupedit", 0);
            jsonObject.put("name", mName);
            jsonObject.put("music", "");
            jsonObject.put("hvflag", mChapterType);
            jsonObject.put("time", "");
            jsonObject.put("singername", "");
            jsonObject.put("coverimg", "");
            jsonObject.put("songname", "");
            jsonObject.put("worktype", -1);
            jsonObject.put("info", "");
            jsonObject.put("public", 1);
            jsonObject.put("address", "");
            jsonObject.put("templatedictid", mTemplatedictId);
            jsonObject.put("groupid", mGroupId);
            jsonObject.put("worktypename", "");
            jsonObject.put("templateindex", mTemplateIndex);
            jsonObject.put("groupname", mGroupName);
        } catch (JSONException e) {
            System.out.println("JsonDataUtil.jsonCreateSoObject" + e.toString());
        }
        return jsonObject;
    }

    public  JSONArray jsonCreateSenceArrayObject(ArrayList<TemplateInfo> mList) {
        // One scene object per template, in list order, each built by jsonCreateSenceObject.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mList.size(); i++) {
            jsonArray.put(jsonCreateSenceObject(mList.get(i)));
        }
        return jsonArray;
    }

    /**
     * 新建一组场景并加入so数据
     */
    public  JSONObject jsonCreateGroupObject(int mGroupType, ArrayList<TemplateInfo> mList,
            String mVideoName, JSONObject jsonSo) {
        // The new group is appended to jsonSo's "datas", and jsonSo itself is returned, so the
        // argument and the result are the same object. A new group starts with an empty "record"
        // and "selected" 0. If jsonSo has no "datas", the error is printed and jsonSo comes back
        // without the group.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = jsonCreateSenceArrayObject(mList);
        try {
            jsonObject.put("gtype", mGroupType);
            jsonObject.put("selected", 0);
            jsonObject.put("record", "");
            jsonObject.put("udatas", jsonArray);
            ((JSONArray) jsonSo.get("datas")).put(jsonObject);
        } catch (JSONException e) {
            System.out.println("JsonDataUtil.jsonCreateGroupObject" + e.toString());
        }
        return jsonSo;
    }

    public  boolean jsonAddSence(Context mContext, JSONObject jsonSence) {
        // Appends to the current group's "udatas" and then points the scene index at the last
        // scene, the one just added: with 3 scenes before, the new one is index 3. Always returns
        // true, even when the append failed.
        try {
            ((JSONArray) ((JSONObject) ((JSONArray) DiyInfo.getmChapterJson().get("datas"))
                    .get(DiyInfo.getmGroupIndex(mContext))).get("udatas")).put(jsonSence);
            DiyInfo.setmSceneIndex(mContext,
                    jsonGetSenceArray(DiyInfo.getmGroupIndex(mContext)).length() - 1);
        } catch (JSONException e) {
            System.out.println("JsonDataUtil.jsonAddSenceArray" + e.toString());
        }
        return true;
    }

    public  boolean jsonAddSenceArray(Context mContext, JSONArray jsonArray) {
        // The scene index is computed from the length before the new scenes are appended: with 3
        // scenes and one new scene it becomes 3 - 1 + 1 = 3, the new scene's index. The group is
        // written back to the same position in "datas" afterwards. Always returns true.
        int mPosition = DiyInfo.getmGroupIndex(mContext);
        try {
            JSONObject jsonGroup = (JSONObject) ((JSONArray) DiyInfo.getmChapterJson().get("datas"))
                    .get(mPosition);
            DiyInfo.setmSceneIndex(mContext,
                    jsonGetSenceArray(mPosition).length() - jsonArray.length() + 1);
            for (int i = 0; i < jsonArray.length(); i++) {
                ((JSONArray) jsonGroup.get("udatas")).put(jsonArray.get(i));
            }
            DiyInfo.getmChapterJson().getJSONArray("datas").put(mPosition, jsonGroup);
        } catch (JSONException e) {
            System.out.println("JsonDataUtil.jsonAddSenceArray" + e.toString());
        }
        return true;
    }

    public  JSONObject jsonCreateSenceObject(TemplateInfo mCategoryInfo) {
        // Turns a template into a scene: "ac"/"acprefix" hold the template file, "bg"/"bgprefix"
        // the current background, and "dfbg"/"dfbgprefix" a copy kept as the default. Images
        // become {"img": name} and texts {"word": text}, so ["a","b"] gives
        // [{"img":"a"},{"img":"b"}].
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray imgdatas = new JSONArray();
            JSONArray textdatas = new JSONArray();
            jsonObject.put("title", mCategoryInfo.mTitle);
            jsonObject.put("ac", mCategoryInfo.mFilename);
            jsonObject.put("acprefix", mCategoryInfo.mFileprefix);
            jsonObject.put("bgprefix", mCategoryInfo.mBgimgprefix);
            jsonObject.put("bg", mCategoryInfo.mBgimgname);
            jsonObject.put("dfbg", mCategoryInfo.mBgimgname);
            jsonObject.put("dfbgprefix", mCategoryInfo.mBgimgprefix);
            jsonObject.put("bgtype", mCategoryInfo.mBgType);
            jsonObject.put("type", mCategoryInfo.mCategoryType);
            jsonObject.put("combitype", mCategoryInfo.mCombinationType);
            if (null != mCategoryInfo.mImageInfos && mCategoryInfo.mImageInfos.size() > 0) {
                for (int i = 0; i < mCategoryInfo.mImageInfos.size(); i++) {
                    JSONObject img = new JSONObject();
                    img.put("img", mCategoryInfo.mImageInfos.get(i));
                    imgdatas.put(img);
                }
            }
            if (null != mCategoryInfo.mTextList && mCategoryInfo.mTextList.size() > 0) {
                for (int i = 0; i < mCategoryInfo.mTextList.size(); i++) {
                    JSONObject text = new JSONObject();
                    text.put("word", mCategoryInfo.mTextList.get(i));
                    textdatas.put(text);
                }
            }
            // A null or blank combination text is stored as "", so "combitext" is present on every
            // scene built here.
            if (null != mCategoryInfo.mCombinationText
                    && mCategoryInfo.mCombinationText.trim().length() > 0) {
                jsonObject.put("combitext", mCategoryInfo.mCombinationText);
            } else {
                jsonObject.put("combitext", "");
            }
            jsonObject.put("imgdatas", imgdatas);
            jsonObject.put("textdatas", textdatas);
        } catch (JSONException e) {
            System.out.println("JsonDataUtil.jsonCreateSenceObject" + e.toString());
        }
        return jsonObject;
    }

    /**
     * 删除当前组中的场景
     */
    public  boolean jsonDeleteScene(Context mContext, int mPosition, JSONObject jsonObject) {
        // Builds new arrays instead of removing in place. The current group's scenes are copied
        // without index mPosition, the group array is rebuilt with the changed group at the
        // current group index, and the result becomes the work JSON. An mPosition outside the
        // range removes nothing. Returns true when no exception occurs, even if nothing changed,
        // and false otherwise.
        JSONArray jsonGroupArrayLater = new JSONArray();
        JSONArray jsonSenceArrayLater = new JSONArray();
        try {
            JSONArray jsonGroupArrayBefore = jsonObject.getJSONArray("datas");
            // An empty group array or an empty scene array leaves the JSON untouched, and the
            // method still returns true.
            if (null != jsonGroupArrayBefore && jsonGroupArrayBefore.length() >= 1) {
                JSONObject jsonGroupBefore = (JSONObject) jsonGroupArrayBefore
                        .get(DiyInfo.getmGroupIndex(mContext));
                JSONArray jsonSenceArrayBefore = jsonGroupBefore.getJSONArray("udatas");
                if (null != jsonSenceArrayBefore && jsonSenceArrayBefore.length() >= 1) {
                    for (int i = 0; i < jsonSenceArrayBefore.length(); i++) {
                        if (i != mPosition) {
                            jsonSenceArrayLater.put(jsonSenceArrayBefore.get(i));
                        }
                    }
                    jsonGroupBefore.put("udatas", jsonSenceArrayLater);
                    for (int i = 0; i < jsonGroupArrayBefore.length(); i++) {
                        if (i == DiyInfo.getmGroupIndex(mContext)) {
                            jsonGroupArrayLater.put(jsonGroupBefore);
                        } else {
                            jsonGroupArrayLater.put(jsonGroupArrayBefore.get(i));
                        }
                    }
                    jsonObject.put("datas", jsonGroupArrayLater);
                    // The object passed in, now holding the rebuilt arrays, becomes the work JSON,
                    // whether or not it was the work JSON before.
                    DiyInfo.setmChapterJson(jsonObject);
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public  int jsonGetSenceCount(Context mContext) {
        // Counts the current group's scenes; returns 0 after a toast when the path cannot be read.
        try {
            JSONArray jsonSenceArray = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas");
            return jsonSenceArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return 0;
    }

    public  JSONArray jsonGetSenceArray(int mPosition) {
        // mPosition is a group index; an empty array is returned when the group or its "udatas"
        // cannot be read.
        JSONArray jsonSenceArray = new JSONArray();
        try {
            jsonSenceArray = ((JSONObject) DiyInfo.getmChapterJson().getJSONArray("datas").get(mPosition))
                    .getJSONArray("udatas");
        } catch (JSONException e) {
            System.out.println("JsonDataUtil.jsonGetSenceArray" + e.toString());
        }
        return jsonSenceArray;
    }

    public  boolean jsonTextEditRandomTemplate(Context mContext, JSONArray jsonArray,
            ArrayList<String> mImageList, ArrayList<String> mTextList, TemplateInfo mCategoryInfo) {
        // Only the first template entry is used. The image count is taken from mImageList, and
        // mTextList must hold at least as many entries because it is indexed up to that count; a
        // null text becomes "". Both target lists are cleared before filling. Always returns true,
        // even after a parse error.
        try {
            JSONObject mObject = jsonArray.getJSONObject(0);
            mCategoryInfo.mCategoryType = 2;
            mCategoryInfo.mTitle = mObject.getString("title");
            mCategoryInfo.mBgimgname = mObject.getString("bgimgname");
            mCategoryInfo.mBgimgprefix = mObject.getString("bgimgprefix");
            mCategoryInfo.mBgNameDefault = mObject.getString("bgimgname");
            mCategoryInfo.mBgPreFixDefault = mObject.getString("bgimgprefix");
            mCategoryInfo.mFilename = mObject.getString("filename");
            mCategoryInfo.mBgType = 0;
            mCategoryInfo.mImgscount = mImageList.size();
            Util.clearArrayList(mCategoryInfo.mImageInfos);
            Util.clearArrayList(mCategoryInfo.mTextList);
            for (int i = 0; i < mCategoryInfo.mImgscount; i++) {
                mCategoryInfo.mImageInfos.add(mImageList.get(i));
            }
            for (int i = 0; i < mCategoryInfo.mImgscount; i++) {
                mCategoryInfo.mTextList.add(mTextList.get(i) == null ? "" : mTextList.get(i));
            }
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return true;
    }

    public  void jsonRandomGetSence(Context mContext, JSONArray jsonArray,
            TemplateInfo mCategoryInfo) {
        try {
            // Copies the first template's fields onto mCategoryInfo, including the default
            // background fields, and sets mFilePathSo = file prefix + file name. On a missing key,
            // the fields copied before it are kept.
            JSONObject mObject = jsonArray.getJSONObject(0);
            mCategoryInfo.mTitle = mObject.getString("title");
            mCategoryInfo.mBgimgname = mObject.getString("bgimgname");
            mCategoryInfo.mBgimgprefix = mObject.getString("bgimgprefix");
            mCategoryInfo.mBgNameDefault = mObject.getString("bgimgname");
            mCategoryInfo.mBgPreFixDefault = mObject.getString("bgimgprefix");
            mCategoryInfo.mFilename = mObject.getString("filename");
            mCategoryInfo.mFileprefix = mObject.getString("fileprefix");
            mCategoryInfo.mImgscount = mObject.getInt("imgscount");
            mCategoryInfo.mFilePathSo = mCategoryInfo.mFileprefix + mCategoryInfo.mFilename;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
    }

    /**
     * 作品中所有场景的图片数
     */
    public  int jsonGetAllImagesCount(Context mContext) {
        // A work still being created counts as having no images, without reading the JSON.
        if (DiyInfo.getmIsFirstCreate(mContext)) {
            return 0;
        }
        try {
            // Sums the "imgdatas" lengths over all scenes of all groups. Repeated names count each
            // time, unlike jsonGetImageInfos, which removes duplicates.
            int mCount = 0;
            JSONArray jsonGroupArray = DiyInfo.getmChapterJson().getJSONArray("datas");
            for (int i = 0; i < jsonGroupArray.length(); i++) {
                JSONArray jsonSenceArray = jsonGroupArray.getJSONObject(i).getJSONArray("udatas");
                for (int j = 0; j < jsonSenceArray.length(); j++) {
                    mCount += jsonSenceArray.getJSONObject(j).getJSONArray("imgdatas").length();
                }
            }
            return mCount;
        } catch (JSONException e) {
            Util.toastMessage(mContext, "jsonGetAllImagesCount" + e.toString());
        }
        return -1;
    }

    public  ArrayList<TemplateInfo> jsonCategoryData(Context mContext, JSONArray jsonArray,
            ArrayList<TemplateInfo> categoryList, ArrayList<ImageInfo> mImageList) {
        // index runs across all templates: with imgscount 2 and 3, the first template gets images
        // 0 and 1 and the second gets images 2, 3 and 4. mImageList must hold at least the sum of
        // all imgscount values. Returns the same list it was given, or null on a parse error.
        int index = 0;
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                TemplateInfo categoryInfo = new TemplateInfo();
                categoryInfo.mCategoryType = 1;
                categoryInfo.mAddtime = jsonObject.getString("addtime");
                categoryInfo.mBgimgname = jsonObject.getString("bgimgname");
                categoryInfo.mTitle = jsonObject.getString("title");
                categoryInfo.mBgimgprefix = jsonObject.getString("bgimgprefix");
                categoryInfo.mFilename = jsonObject.getString("filename");
                categoryInfo.mFileprefix = jsonObject.getString("fileprefix");
                categoryInfo.mHvFlag = jsonObject.getLong("hvflag");
                categoryInfo.mImgscount = jsonObject.getInt("imgscount");
                categoryInfo.mTemplateid = jsonObject.getInt("templateid");
                categoryInfo.mIsChoose = 0;
                categoryInfo.mFilePathSo = categoryInfo.mFileprefix + categoryInfo.mFilename;
                // 按模版需要的图片数依次分配已选图片
                for (int j = 0; j < categoryInfo.mImgscount; j++) {
                    categoryInfo.mImageInfos.add(mImageList.get(index).mFileName);
                    index++;
                }
                categoryList.add(categoryInfo);
            }
            return categoryList;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return null;
    }

    public  JSONArray jsonGetGroupArray() {
        // Returns the "datas" array held by the work JSON, so changes the caller makes to it
        // change the work. A new empty array is returned when the key is missing.
        JSONArray jsonGroupArray = new JSONArray();
        try {
            jsonGroupArray = DiyInfo.getmChapterJson().getJSONArray("datas");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonGroupArray;
    }

    /**
     * 作品中所有组的录音
     */
    public  int jsonGetAllVoices(Context mContext, ArrayList<VoiceInfo> mList) {
        // Groups with a blank "record" are skipped. Each other group becomes a VoiceInfo whose
        // mMd5Path joins the voice directory and the record name. The return is mList.size(),
        // which counts entries the list already held.
        String mVoicePath = DiyInfo.getmVoicePath(mContext);
        JSONObject mObject = DiyInfo.getmChapterJson();
        try {
            JSONArray jsonGroupArray = mObject.getJSONArray("datas");
            for (int i = 0; i < jsonGroupArray.length(); i++) {
                String mVoice = jsonGroupArray.getJSONObject(i).getString("record");
                if (null != mVoice && !mVoice.trim().equals("")) {
                    VoiceInfo mVoiceInfo = new VoiceInfo();
                    mVoiceInfo.mFileName = mVoice;
                    mVoiceInfo.mMd5Path = mVoicePath + mVoice;
                    mList.add(mVoiceInfo);
                }
            }
            return mList.size();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 作品中用到的图片(去重), mType为1时填入mImageList, 否则只把md5填入mMd5List
     */
    public  int jsonGetImageInfos(Context mContext, ArrayList<ImageInfo> mImageList,
            ArrayList<String> mMd5List, int mType) {
        // mComments holds the names already seen, so each name is reported once across all groups
        // and scenes, even when it is both a background and a photo. A scene with bgtype 2
        // contributes its "bg" before its photos: bg "x" with photos "x" and "y" reports "x" and
        // then "y".
        ArrayList<String> mComments = new ArrayList<String>();
        String mImagePath = DiyInfo.getmImgPath(mContext);
        JSONObject mObject = DiyInfo.getmChapterJson();
        try {
            JSONArray jsonGroupArray = mObject.getJSONArray("datas");
            for (int i = 0; i < jsonGroupArray.length(); i++) {
                JSONObject jsonGroup = jsonGroupArray.getJSONObject(i);
                JSONArray jsonSenceArray = jsonGroup.getJSONArray("udatas");
                for (int j = 0; j < jsonSenceArray.length(); j++) {
                    JSONObject jsonSence = jsonSenceArray.getJSONObject(j);
                    JSONArray jsonImgArray = jsonSence.getJSONArray("imgdatas");
                    int mBgType = jsonSence.getInt("bgtype");
                    String md5;
                    // Only bgtype 2 backgrounds are included; other background types are not
                    // collected.
                    if (mBgType == 2) {
                        md5 = jsonSence.getString("bg");
                        if (!mComments.contains(md5)) {
                            mComments.add(md5);
                            if (mType == 1) {
                                ImageInfo mImageInfo = new ImageInfo();
                                mImageInfo.mFileName = md5;
                                mImageInfo.mMd5Path = mImagePath + md5;
                                mImageList.add(mImageInfo);
                            } else {
                                mMd5List.add(md5);
                            }
                        }
                    }
                    for (int k = 0; k < jsonImgArray.length(); k++) {
                        JSONObject jsonImg = jsonImgArray.getJSONObject(k);
                        md5 = jsonImg.getString("img");
                        // "content" is optional per image, and it is kept only on ImageInfo
                        // entries (mType 1), not in the md5 list.
                        String mContent = "";
                        try {
                            mContent = jsonImg.getString("content");
                        } catch (Exception e) {
                        }
                        if (!mComments.contains(md5)) {
                            mComments.add(md5);
                            if (mType == 1) {
                                ImageInfo mImageInfo = new ImageInfo();
                                mImageInfo.mFileName = md5;
                                mImageInfo.mContent = mContent;
                                mImageInfo.mMd5Path = mImagePath + md5;
                                mImageList.add(mImageInfo);
                            } else {
                                mMd5List.add(md5);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error returns -1, but entries added before it stay in whichever list was
            // being filled.
            Util.toastMessage(mContext, e.toString());
            Log.e("eeee222", e.toString());
            return -1;
        }
        // The count is the size of the list that was filled, including anything it held before the
        // call.
        return mType == 1 ? mImageList.size() : mMd5List.size();
    }

    public  int jsonGetAllImageInfos(Context mContext, ArrayList<ImageInfo> mImageList) {
        // Collects photos only; backgrounds are ignored even when bgtype is 2. Each unique name
        // yields an ImageInfo with its content and local path. Later duplicates are dropped, so
        // the content of the first occurrence is the one kept.
        ArrayList<String> mComments = new ArrayList<String>();
        String mImagePath = DiyInfo.getmImgPath(mContext);
        JSONObject mObject = DiyInfo.getmChapterJson();
        try {
            JSONArray jsonGroupArray = mObject.getJSONArray("datas");
            for (int i = 0; i < jsonGroupArray.length(); i++) {
                JSONObject jsonGroup = jsonGroupArray.getJSONObject(i);
                JSONArray jsonSenceArray = jsonGroup.getJSONArray("udatas");
                for (int j = 0; j < jsonSenceArray.length(); j++) {
                    JSONObject jsonSence = jsonSenceArray.getJSONObject(j);
                    JSONArray jsonImgArray = jsonSence.getJSONArray("imgdatas");
                    for (int k = 0; k < jsonImgArray.length(); k++) {
                        JSONObject jsonImg = jsonImgArray.getJSONObject(k);
                        ImageInfo mImageInfo = new ImageInfo();
                        String md5 = jsonImg.getString("img");
                        String mContent = "";
                        try {
                            mContent = jsonImg.getString("content");
                        } catch (Exception e) {
                        }
                        mImageInfo.mFileName = md5;
                        mImageInfo.mContent = mContent;
                        mImageInfo.mMd5Path = mImagePath + md5;
                        if (!mComments.contains(md5)) {
                            mComments.add(md5);
                            mImageList.add(mImageInfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
            return -1;
        }
        return mImageList.size();
    }

    /**
     * 已上传作品中的图片地址
     */
    public  int jsonGetImages(Context mContext, ArrayList<ImageInfo> mImageList,
            ChapterInfo chapterInfo, JSONObject jsonObject) {
        // Builds download URLs from the so prefix for each unique background (bgtype 2) and photo:
        // prefix "S/", user 7 and "a.jpg" give "S/7/a.jpg". For group works the user id is read
        // from each scene (for backgrounds) or each image, so a missing "userid" there ends the
        // call with -1.
        ArrayList<String> mComments = new ArrayList<String>();
        String mImgPre = chapterInfo.mSoFilePrefix;
        // 个人作品用作者的id拼路径, 群组作品用每张图片所属用户的id
        boolean isUser = chapterInfo.mGroupId == 0;
        try {
            JSONArray jsonGroupArray = jsonObject.getJSONArray("datas");
            for (int i = 0; i < jsonGroupArray.length(); i++) {
                JSONObject jsonGroup = jsonGroupArray.getJSONObject(i);
                JSONArray jsonSenceArray = jsonGroup.getJSONArray("udatas");
                for (int j = 0; j < jsonSenceArray.length(); j++) {
                    JSONObject jsonSence = jsonSenceArray.getJSONObject(j);
                    JSONArray jsonImgArray = jsonSence.getJSONArray("imgdatas");
                    // "bgtype" is required on every scene here; a scene without it also ends the
                    // call with -1.
                    int mBgType = jsonSence.getInt("bgtype");
                    if (mBgType == 2) {
                        String md5 = jsonSence.getString("bg");
                        ImageInfo mImageInfo = new ImageInfo();
                        mImageInfo.mFileName = md5;
                        if (isUser) {
                            mImageInfo.mImagePath = mImgPre + chapterInfo.mUserId + File.separator + md5;
                        } else {
                            mImageInfo.mImagePath = mImgPre + jsonSence.getInt("userid")
                                    + File.separator + md5;
                        }
                        if (!mComments.contains(md5)) {
                            mComments.add(md5);
                            mImageList.add(mImageInfo);
                        }
                    }
                    for (int k = 0; k < jsonImgArray.length(); k++) {
                        JSONObject jsonImg = jsonImgArray.getJSONObject(k);
                        ImageInfo mImageInfo = new ImageInfo();
                        try {
                            mImageInfo.mContent = jsonImg.getString("content");
                        } catch (Exception e) {
                            mImageInfo.mContent = "";
                        }
                        mImageInfo.mFileName = jsonImg.getString("img");
                        if (isUser) {
                            mImageInfo.mImagePath = mImgPre + chapterInfo.mUserId + File.separator
                                    + mImageInfo.mFileName;
                        } else {
                            mImageInfo.mImagePath = mImgPre + jsonImg.getInt("userid") + File.separator
                                    + mImageInfo.mFileName;
                        }
                        if (!mComments.contains(mImageInfo.mFileName)) {
                            mComments.add(mImageInfo.mFileName);
                            mImageList.add(mImageInfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
            return -1;
        }
        return mImageList.size();
    }

    /**
     * 录音数加上背景音乐(有则算1)
     */
    public  int jsonIsHadVoiceAndMusic(Context mContext) {
        // Two groups with records "r1" and "", plus music "m", give 1 + 1 = 2; blank strings do
        // not count. Returns -1 if "music" or a group's "record" key is missing.
        int num = 0;
        JSONObject mObject = DiyInfo.getmChapterJson();
        try {
            JSONArray jsonGroupArray = mObject.getJSONArray("datas");
            for (int i = 0; i < jsonGroupArray.length(); i++) {
                String mVoice = jsonGroupArray.getJSONObject(i).getString("record");
                if (null != mVoice && !mVoice.trim().equals("")) {
                    num++;
                }
            }
            String mMusic = mObject.getString("music");
            if (null != mMusic && !mMusic.trim().equals("")) {
                num++;
            }
            return num;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
            Log.e("eee11", e.toString());
        }
        return -1;
    }

    public  boolean jsonUpdateMusic(Context mContext, String mSingerName, String mMusicName,
            String md5) {
        // Writes singer, song name and music file name into the work root; returns false only when
        // a put fails, possibly after some of the three were written.
        try {
            DiyInfo.getmChapterJson().put("singername", mSingerName);
            DiyInfo.getmChapterJson().put("songname", mMusicName);
            DiyInfo.getmChapterJson().put("music", md5);
            return true;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return false;
    }

    public  int jsonOnlineMusicDatas(Context mContext, JSONArray jsonArray,
            ArrayList<MusicInfo> mList) {
        // mFilePath holds only the server prefix; the file name is kept separately in mFileName.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                MusicInfo mMusicInfo = new MusicInfo();
                mMusicInfo.mSongName = jsonObject.getString("songname");
                mMusicInfo.mSingerName = jsonObject.getString("singername");
                mMusicInfo.mFileName = jsonObject.getString("filename");
                mMusicInfo.mFilePath = jsonObject.getString("fileprefix");
                mList.add(mMusicInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    public  boolean jsonUpdateGroups(Context mContext, JSONArray jsonArray) {
        // Replaces the whole group array of the work; always returns true.
        try {
            DiyInfo.getmChapterJson().put("datas", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public  boolean jsonUpdateText(Context mContext, ArrayList<String> mTextList) {
        try {
            // Replaces the current scene's "textdatas" with one {"word": text} per entry, so the
            // old texts are dropped rather than merged.
            JSONObject jsonSence = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext));
            JSONArray jsonTextArray = new JSONArray();
            for (int i = 0; i < mTextList.size(); i++) {
                JSONObject jsonText = new JSONObject();
                jsonText.put("word", mTextList.get(i));
                jsonTextArray.put(jsonText);
            }
            jsonSence.put("textdatas", jsonTextArray);
            return true;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return false;
    }

    public  int jsonOnlineImageDatas(Context mContext, JSONArray jsonArray,
            ArrayList<ImageInfo> mList) {
        // mPosition carries the background image id from "bgimgid", and mMd5Path is the full URL,
        // prefix + file name.
        try {
            ImageInfo mInfo = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                mInfo = new ImageInfo();
                JSONObject mObject = jsonArray.getJSONObject(i);
                mInfo.mFileName = mObject.getString("filename");
                mInfo.mFilePath = mObject.getString("fileprefix");
                mInfo.mPosition = mObject.getInt("bgimgid");
                mInfo.mMd5Path = mInfo.mFilePath + mInfo.mFileName;
                mList.add(mInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    /**
     * 由当前场景数据还原模版信息
     */
    public  TemplateInfo jsonRecoverCategoryInfo(Context mContext) {
        // Rebuilds a TemplateInfo from the current scene, reversing jsonCreateSenceObject. Keys
        // that method always writes are required here, while "acprefix", "combitext", "title",
        // "imgdatas", "textdatas" and "combitype" have fallbacks, so scenes lacking them still
        // load. On a parse error the partly filled object is still returned.
        TemplateInfo mCategoryInfo = new TemplateInfo();
        try {
            JSONObject jsonSence = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext));
            mCategoryInfo.mBgimgprefix = jsonSence.getString("bgprefix");
            mCategoryInfo.mBgimgname = jsonSence.getString("bg");
            mCategoryInfo.mBgNameDefault = jsonSence.getString("dfbg");
            // optString falls back to the current background prefix when the scene has no
            // "dfbgprefix".
            mCategoryInfo.mBgPreFixDefault = jsonSence.optString("dfbgprefix", mCategoryInfo.mBgimgprefix);
            mCategoryInfo.mFilename = jsonSence.getString("ac");
            mCategoryInfo.mBgType = jsonSence.getInt("bgtype");
            mCategoryInfo.mCategoryType = jsonSence.getInt("type");
            JSONArray jsonImg = new JSONArray();
            JSONArray jsonText = new JSONArray();
            mCategoryInfo.mCanEdit = true;
            try {
                mCategoryInfo.mFileprefix = jsonSence.getString("acprefix");
            } catch (Exception e) {
                mCategoryInfo.mFileprefix = "http://img.mvstore.example/comics/moban/newmodel/";
            }
            try {
                mCategoryInfo.mCombinationText = jsonSence.getString("combitext");
            } catch (Exception e) {
                mCategoryInfo.mCombinationText = "";
            }
            try {
                mCategoryInfo.mTitle = jsonSence.getString("title");
            } catch (Exception e) {
                mCategoryInfo.mTitle = "";
            }
            try {
                jsonImg = jsonSence.getJSONArray("imgdatas");
            } catch (Exception e) {
            }
            try {
                jsonText = jsonSence.getJSONArray("textdatas");
            } catch (Exception e) {
            }
            try {
                mCategoryInfo.mCombinationType = jsonSence.getInt("combitype");
            } catch (Exception e) {
                mCategoryInfo.mCombinationType = 0;
                // A type-2 scene that has images but no "combitype" key is marked not editable;
                // mCanEdit stays true in every other case.
                if (mCategoryInfo.mCategoryType == 2 && jsonImg.length() > 0) {
                    mCategoryInfo.mCanEdit = false;
                }
            }
            for (int i = 0; i < jsonImg.length(); i++) {
                mCategoryInfo.mImageInfos.add(jsonImg.getJSONObject(i).getString("img"));
            }
            for (int i = 0; i < jsonText.length(); i++) {
                mCategoryInfo.mTextList.add(jsonText.getJSONObject(i).getString("word"));
            }
            // For type-2 scenes with both images and texts, the text list is padded with "" up to
            // the image count: 4 images and 2 texts add 2 empty strings, so each image has a text
            // at the same index.
            if (mCategoryInfo.mCategoryType == 2 && jsonImg.length() > 0 && jsonText.length() > 0) {
                int num = jsonImg.length() - jsonText.length();
                if (num > 0) {
                    for (int i = 0; i < num; i++) {
                        mCategoryInfo.mTextList.add("");
                    }
                } else {
                    for (int i = 0; i < num; i++) {
                        mCategoryInfo.mTextList.remove(i);
                    }
                }
            }
            // mImgscount follows the images actually in the scene, not the template's original
            // count.
            mCategoryInfo.mImgscount = jsonImg.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return mCategoryInfo;
    }

    public  int jsonGetAllText(Context mContext, ArrayList<String> mList) {
        // Clears the list, then fills it with the current scene's texts; returns the count, or -1
        // after a toast when the scene or its "textdatas" is missing.
        if (null != mList && mList.size() > 0) {
            mList.clear();
        }
        try {
            JSONArray jsonArray = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext)).getJSONArray("textdatas");
            for (int i = 0; i < jsonArray.length(); i++) {
                mList.add(jsonArray.getJSONObject(i).getString("word"));
            }
            return mList.size();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    public  int jsonGetAllPhoto(Context mContext, ArrayList<String> mList) {
        // Same steps as jsonGetAllText, but for the "img" names in the current scene's "imgdatas".
        if (null != mList && mList.size() > 0) {
            mList.clear();
        }
        try {
            JSONArray jsonArray = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext)).getJSONArray("imgdatas");
            for (int i = 0; i < jsonArray.length(); i++) {
                mList.add(jsonArray.getJSONObject(i).getString("img"));
            }
            return mList.size();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    public  void jsonUpdateSence(Context mContext, JSONObject jsonSence) {
        try {
            // Overwrites the scene at the current scene index with jsonSence.
            JSONArray jsonSenceArray = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas");
            jsonSenceArray.put(DiyInfo.getmSceneIndex(mContext), jsonSence);
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
    }

    /**
     * 删除当前场景中的图片, mFromType为2时同时删除对应文字
     */
    public  boolean jsonDeletePhoto(Context mContext, int mPosition, int mFromType) {
        // Group and scene indices are read once, so the whole delete works on one scene. The image
        // array is rebuilt without mPosition, and a position out of range removes nothing.
        int mGroupIndex = DiyInfo.getmGroupIndex(mContext);
        int mSenceIndex = DiyInfo.getmSceneIndex(mContext);
        try {
            JSONObject jsonSence = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(mGroupIndex).getJSONArray("udatas").getJSONObject(mSenceIndex);
            JSONArray jsonSenceImageArray = jsonSence.getJSONArray("imgdatas");
            JSONArray jsonImageArray = new JSONArray();
            for (int i = 0; i < jsonSenceImageArray.length(); i++) {
                if (i != mPosition) {
                    jsonImageArray.put(jsonSenceImageArray.get(i));
                }
            }
            DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(mGroupIndex)
                    .getJSONArray("udatas").getJSONObject(mSenceIndex).put("imgdatas", jsonImageArray);
            // For mFromType 2, texts stay aligned with images: the text array is first padded with
            // empty words up to the old image count, then the entry at the same position is
            // dropped. With 3 images and 1 text, deleting image 1 pads the texts to 3 and leaves
            // 2.
            if (mFromType == 2) {
                JSONArray jsonSenceTextArray = jsonSence.getJSONArray("textdatas");
                int count = jsonSenceImageArray.length() - jsonSenceTextArray.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonText = new JSONObject();
                        jsonText.put("word", "");
                        jsonSenceTextArray.put(jsonText);
                    }
                }
                JSONArray jsonTextArray = new JSONArray();
                for (int i = 0; i < jsonSenceTextArray.length(); i++) {
                    if (i != mPosition) {
                        jsonTextArray.put(jsonSenceTextArray.get(i));
                    }
                }
                DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(mGroupIndex)
                        .getJSONArray("udatas").getJSONObject(mSenceIndex).put("textdatas", jsonTextArray);
            }
            return true;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return false;
    }

    /**
     * 把当前场景中fromPosition的图片移到toPosition, 中间的依次挪一位;
     * mFromType为2时文字同样移动
     */
    public  boolean jsonSortPhoto(Context mContext, int fromPosition, int toPosition, int mFromType) {
        int mGroupIndex = DiyInfo.getmGroupIndex(mContext);
        int mSenceIndex = DiyInfo.getmSceneIndex(mContext);
        JSONObject fromObject = null;
        JSONArray jsonAfterArray = new JSONArray();
        try {
            JSONArray jsonImageArray = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(mGroupIndex).getJSONArray("udatas").getJSONObject(mSenceIndex)
                    .getJSONArray("imgdatas");
            // fromObject stays null when fromPosition is out of range.
            for (int i = 0; i < jsonImageArray.length(); i++) {
                if (i == fromPosition) {
                    fromObject = jsonImageArray.getJSONObject(i);
                }
            }
            // Moving from 3 to 1 in [A,B,C,D,E]: indices before 1 and after 3 keep their items,
            // index 1 gets D, and indices 2 and 3 take their left neighbours, giving [A,D,B,C,E].
            if (fromPosition > toPosition) {
                for (int i = 0; i < jsonImageArray.length(); i++) {
                    if (i < toPosition || i > fromPosition) {
                        jsonAfterArray.put(jsonImageArray.get(i));
                    } else if (i == toPosition) {
                        jsonAfterArray.put(fromObject);
                    } else {
                        jsonAfterArray.put(jsonImageArray.get(i - 1));
                    }
                }
            } else {
                // Moving from 1 to 3 in [A,B,C,D,E]: indices 1 and 2 take their right neighbours
                // and index 3 gets B, giving [A,C,D,B,E]. Equal positions put the same item back,
                // so the order does not change.
                for (int i = 0; i < jsonImageArray.length(); i++) {
                    if (i < fromPosition || i > toPosition) {
                        jsonAfterArray.put(jsonImageArray.get(i));
                    } else if (i < toPosition) {
                        jsonAfterArray.put(jsonImageArray.get(i + 1));
                    } else {
                        jsonAfterArray.put(fromObject);
                    }
                }
            }
            DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(mGroupIndex)
                    .getJSONArray("udatas").getJSONObject(mSenceIndex).put("imgdatas", jsonAfterArray);
            if (mFromType == 2) {
                JSONArray jsonTextAfterArray = new JSONArray();
                JSONArray jsonTextArray = DiyInfo.getmChapterJson().getJSONArray("datas")
                        .getJSONObject(mGroupIndex).getJSONArray("udatas").getJSONObject(mSenceIndex)
                        .getJSONArray("textdatas");
                // Texts are padded with empty words up to the image count first, so fromPosition
                // exists in the text array and the same move can be applied to it.
                int count = jsonImageArray.length() - jsonTextArray.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonText = new JSONObject();
                        jsonText.put("word", "");
                        jsonTextArray.put(jsonText);
                    }
                }
                // The text at fromPosition is read after padding; an out-of-range position throws
                // here, and the method returns false after a toast with the images already moved.
                JSONObject fromTextObject = jsonTextArray.getJSONObject(fromPosition);
                if (fromPosition > toPosition) {
                    for (int i = 0; i < jsonTextArray.length(); i++) {
                        if (i < toPosition || i > fromPosition) {
                            jsonTextAfterArray.put(jsonTextArray.get(i));
                        } else if (i == toPosition) {
                            jsonTextAfterArray.put(fromTextObject);
                        } else {
                            jsonTextAfterArray.put(jsonTextArray.get(i - 1));
                        }
                    }
                } else {
                    for (int i = 0; i < jsonTextArray.length(); i++) {
                        if (i < fromPosition || i > toPosition) {
                            jsonTextAfterArray.put(jsonTextArray.get(i));
                        } else if (i < toPosition) {
                            jsonTextAfterArray.put(jsonTextArray.get(i + 1));
                        } else {
                            jsonTextAfterArray.put(fromTextObject);
                        }
                    }
                }
                DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(mGroupIndex)
                        .getJSONArray("udatas").getJSONObject(mSenceIndex)
                        .put("textdatas", jsonTextAfterArray);
            }
            return true;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return false;
    }

    public  ArrayList<TemplateInfo> jsonCategoryInfos(Context mContext, JSONArray jsonArray,
            int mType, String mTitle) {
        // mType 1 puts a placeholder TemplateInfo carrying only mTitle at index 0, ahead of the
        // parsed templates. A missing "title" becomes "". Any other parse error returns null and
        // discards the list.
        ArrayList<TemplateInfo> mList = new ArrayList<TemplateInfo>();
        if (mType == 1) {
            TemplateInfo mCategory = new TemplateInfo();
            mCategory.mTitle = mTitle;
            mList.add(mCategory);
        }
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                TemplateInfo categoryInfo = new TemplateInfo();
                categoryInfo.mAddtime = jsonObject.getString("addtime");
                categoryInfo.mBgimgname = jsonObject.getString("bgimgname");
                categoryInfo.mBgNameDefault = jsonObject.getString("bgimgname");
                try {
                    categoryInfo.mTitle = jsonObject.getString("title");
                } catch (Exception e) {
                    categoryInfo.mTitle = "";
                }
                categoryInfo.mBgimgprefix = jsonObject.getString("bgimgprefix");
                categoryInfo.mBgPreFixDefault = jsonObject.getString("bgimgprefix");
                categoryInfo.mFilename = jsonObject.getString("filename");
                categoryInfo.mFileprefix = jsonObject.getString("fileprefix");
                categoryInfo.mHvFlag = jsonObject.getLong("hvflag");
                categoryInfo.mImgscount = jsonObject.getInt("imgscount");
                categoryInfo.mTemplateid = jsonObject.getInt("templateid");
                categoryInfo.mIsChoose = 0;
                categoryInfo.mFilePathSo = categoryInfo.mFileprefix + categoryInfo.mFilename;
                mList.add(categoryInfo);
            }
            return mList;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return null;
    }

    public  boolean jsonChangesSenceBG(Context mContext, int mBgType, String mBgPreFix, String md5) {
        // Changes only the current scene's background; "dfbg" is left alone, so the default can
        // still be restored. Always returns true.
        JSONObject mObject = DiyInfo.getmChapterJson();
        try {
            JSONObject jsonSence = mObject.getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext));
            jsonSence.put("bgtype", mBgType);
            jsonSence.put("bgprefix", mBgPreFix);
            jsonSence.put("bg", md5);
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return true;
    }

    public  int jsonTemplateCategory(Context mContext, JSONArray jsonArray,
            ArrayList<HashMap<String, String>> mList) {
        // Each map stores "templatedictid" as a String ("" + 5 gives "5"), unlike
        // jsonGetAllTextCategory, which stores an Integer.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("templatedictid", "" + jsonObject.getInt("templatedictid"));
                map.put("name", jsonObject.getString("name"));
                mList.add(map);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    public  void jsonReplaceTextTemplate(Context mContext, TemplateInfo mCategoryInfo) {
        // Points the current scene at another template: file, title, background and default
        // background are replaced, and bgtype is reset to 0, dropping any custom background.
        // Images and texts are left as they were.
        try {
            JSONObject jsonSence = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext));
            jsonSence.put("ac", mCategoryInfo.mFilename);
            jsonSence.put("title", mCategoryInfo.mTitle);
            jsonSence.put("bg", mCategoryInfo.mBgimgname);
            jsonSence.put("dfbg", mCategoryInfo.mBgimgname);
            jsonSence.put("dfbgprefix", mCategoryInfo.mBgimgprefix);
            jsonSence.put("bgprefix", mCategoryInfo.mBgimgprefix);
            jsonSence.put("bgtype", 0);
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
    }

    public  boolean jsonUpDatePhoto(Context mContext, int mPosition, String md5) {
        // Replaces the name at mPosition in the current scene's images; returns false after a
        // toast when the index or path does not exist.
        try {
            DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(mContext))
                    .getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex(mContext))
                    .getJSONArray("imgdatas").getJSONObject(mPosition).put("img", md5);
            return true;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return false;
    }

    public  boolean jsonAddPhoto(Context mContext, String md5) {
        // Appends a new {"img": md5} entry to the end of the current scene's images.
        JSONObject jsonImg = new JSONObject();
        try {
            jsonImg.put("img", md5);
            DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(mContext))
                    .getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex(mContext))
                    .getJSONArray("imgdatas").put(jsonImg);
            return true;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return false;
    }

    public  boolean jsonImageEditRandomTemplate(Context mContext, JSONArray jsonArray,
            TemplateInfo mCategoryInfo) {
        // Takes the first template entry, copies its background, file and title onto mCategoryInfo
        // with bgtype 0, and writes the same values into the current scene. Always returns true,
        // even after a parse error.
        try {
            JSONObject mObject = jsonArray.getJSONObject(0);
            mCategoryInfo.mBgimgname = mObject.getString("bgimgname");
            mCategoryInfo.mBgimgprefix = mObject.getString("bgimgprefix");
            mCategoryInfo.mFilename = mObject.getString("filename");
            mCategoryInfo.mTitle = mObject.getString("title");
            mCategoryInfo.mBgType = 0;
            JSONObject jsonSence = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext));
            jsonSence.put("title", mCategoryInfo.mTitle);
            jsonSence.put("ac", mCategoryInfo.mFilename);
            jsonSence.put("bg", mCategoryInfo.mBgimgname);
            jsonSence.put("dfbg", mCategoryInfo.mBgimgname);
            jsonSence.put("dfbgprefix", mCategoryInfo.mBgimgprefix);
            jsonSence.put("bgprefix", mCategoryInfo.mBgimgprefix);
            jsonSence.put("bgtype", 0);
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return true;
    }

    /**
     * 从文字列表中去掉与模版默认文字相同的项
     */
    public  void jsonGetTextTemaplateTextList(Context mContext, ArrayList<String> mTextList) {
        // index walks mTextList while the loop walks the template's text entries. A text equal to
        // the template's is removed, and the next one slides into the same index; a different text
        // advances index. Template ["T1","T2"] with list ["T1","mine"] leaves ["mine"]. A list
        // shorter than the template's texts throws, which is caught and shown, and removals made
        // so far are kept.
        int index = 0;
        try {
            JSONObject jsonSence = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext));
            String mFilePath;
            // 模版文件优先从模版目录读取, 没有时从草稿目录读取
            if (new File(PathControlUtil.getmTextCategory_Dir(mContext) + jsonSence.getString("ac")).exists()) {
                mFilePath = PathControlUtil.getmTextCategory_Dir(mContext) + jsonSence.getString("ac");
            } else {
                mFilePath = PathControlUtil.getmDraft_Dir(mContext) + DiyInfo.getmChapter(mContext)
                        + File.separator + jsonSence.getString("ac");
            }
            // The template file holds a JSON object whose "datas" entries carry "imagetext" (1
            // marks a text entry) and "text".
            JSONObject jsonObject = new JSONObject(FileUtil.getIntance().readFile(mFilePath).trim());
            JSONArray jsonArray = jsonObject.getJSONArray("datas");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonText = jsonArray.getJSONObject(i);
                if (jsonText.getInt("imagetext") == 1) {
                    String text = jsonText.getString("text");
                    if (mTextList.get(index).equals(text)) {
                        mTextList.remove(index);
                    } else {
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            Util.toastMessage(mContext, e.toString());
        }
    }

    /**
     * 根据模版文件判断当前场景是否带标题文字, 更新场景类型
     */
    public  void jsonIsTitleTemplate(Context mContext) {
        try {
            // Uses the same template lookup as jsonGetTextTemaplateTextList, then sets the scene's
            // "type" to 3 if any text entry has texttitle 1, and to 2 otherwise. This mirrors
            // jsonCategoryNum but reads the template file on disk.
            int type = 2;
            JSONObject jsonSence = DiyInfo.getmChapterJson().getJSONArray("datas")
                    .getJSONObject(DiyInfo.getmGroupIndex(mContext)).getJSONArray("udatas")
                    .getJSONObject(DiyInfo.getmSceneIndex(mContext));
            String mFilePath;
            if (new File(PathControlUtil.getmTextCategory_Dir(mContext) + jsonSence.getString("ac")).exists()) {
                mFilePath = PathControlUtil.getmTextCategory_Dir(mContext) + jsonSence.getString("ac");
            } else {
                mFilePath = PathControlUtil.getmDraft_Dir(mContext) + DiyInfo.getmChapter(mContext)
                        + File.separator + jsonSence.getString("ac");
            }
            JSONArray jsonArray = new JSONObject(FileUtil.getIntance().readFile(mFilePath).trim())
                    .getJSONArray("datas");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonText = jsonArray.getJSONObject(i);
                int mImageText = jsonText.getInt("imagetext");
                if (mImageText == 1) {
                    try {
                        int isTitle = jsonText.getInt("texttitle");
                        if (isTitle == 1) {
                            type = 3;
                        }
                    } catch (Exception e) {
                        System.out.println("JsonData jsonCategoryNum" + e.toString());
                    }
                }
            }
            jsonSence.put("type", type);
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
    }

    public  String jsonGetSenceName(Context mContext) {
        try {
            // Returns the current scene's template file name ("ac"), or "" after a toast.
            return DiyInfo.getmChapterJson().getJSONArray("datas").getJSONObject(DiyInfo.getmGroupIndex(mContext))
                    .getJSONArray("udatas").getJSONObject(DiyInfo.getmSceneIndex(mContext)).getString("ac");
        } catch (Exception e) {
            Util.toastMessage(mContext, e.toString());
        }
        return "";
    }

    /**
     * 从so文件中删除mypath为mName的控件
     */
    public  boolean jsonDelWidget(Context mContext, String mPath, String mName) {
        // An empty so file counts as nothing to delete and returns true without writing. Otherwise
        // entries whose "mypath" differs from mName are kept in order, and the file is rewritten.
        // A parse error returns false and the file is not written.
        String so = FileStorageSD.readSDcardFile(mPath);
        if ("".equals(so)) {
            return true;
        }
        try {
            JSONObject obj = new JSONObject(so);
            JSONArray mArray = obj.getJSONArray("datas");
            JSONArray newArray = new JSONArray();
            System.out.println("mArray.length = " + mArray.length());
            int j = 0;
            for (int i = 0; i < mArray.length(); i++) {
                // Each element is turned into its string form and parsed again, giving a separate
                // JSONObject for the new array.
                JSONObject jsb = new JSONObject(mArray.getString(i));
                String mypath = jsb.getString("mypath");
                if (!mypath.equals(mName)) {
                    newArray.put(j, jsb);
                    j++;
                }
            }
            obj.put("datas", newArray);
            System.out.println("newArray.length = " + obj.getJSONArray("datas").length());
            so = obj.toString();
            FileStorageSD.saveFileString(mPath, so);
            return true;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return false;
    }

    public  int jsonGetMoreWidget(Context mContext, int mType, JSONArray jsonArray,
            ArrayList<WidgetInfo> mList) {
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                WidgetInfo mWidgetInfo = new WidgetInfo();
                mWidgetInfo.mTextimgpath = jsonObject.getString("filename");
                mWidgetInfo.mTextfaceimage = jsonObject.getString("faceimage");
                mWidgetInfo.mTextpreurl = jsonObject.getString("fileprefix");
                // For type 3, the last four characters of the file name are dropped and "/m" is
                // appended, so "abc.zip" with prefix "W/" gives "W/abc/m". Other types use prefix
                // + file name. Returns 0 on a parse error.
                if (mType != 3) {
                    mWidgetInfo.mPicturePath = mWidgetInfo.mTextpreurl + mWidgetInfo.mTextimgpath;
                } else {
                    // 类型3取去掉扩展名后的目录下的m文件
                    mWidgetInfo.mPicturePath = mWidgetInfo.mTextpreurl
                            + mWidgetInfo.mTextimgpath.substring(0, mWidgetInfo.mTextimgpath.length() - 4)
                            + "/m";
                }
                mList.add(mWidgetInfo);
            }
            return jsonArray.length();
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
        }
        return 0;
    }

    public  void jsonGetMoreTypes(Context mContext, JSONArray jsonArray,
            ArrayList<HashMap<String, Object>> mList) {
        // Each map has "name" as a String and "type" and "maintype" as Integers; a parse error
        // keeps the maps added before it.
        try {
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("name", jsonObject.getString("name"));
                map.put("type", jsonObject.getInt("type"));
                map.put("maintype", jsonObject.getInt("maintype"));
                mList.add(map);
            }
        } catch (JSONException e) {
            System.out.println("JsonDataUtil.jsonGetMoreTypes() " + e.toString());
            Util.toastMessage(mContext, e.toString());
        }
    }

    /**
     * 编辑后更新diy文件中fileName对应的数据
     */
    public  int jsonUpdateDiyAfterEdit(Context mContext, String newJsonObject, String fileName) {
        // With no diy file, newJsonObject is written unchanged and 0 is returned. Otherwise
        // entries tagged with fileName are removed, the new entries are tagged with "img" =
        // fileName and appended, and the file is deleted and written again. Entries a, b, a with
        // two new ones for "a" give b, new1, new2 and return 2. Any exception returns -1 after a
        // toast.
        File fileDiy = new File(DiyInfo.getmDiyPath(mContext));
        try {
            int newLength = 0;
            if (!fileDiy.exists()) {
                FileUtil.getIntance().writeFile(fileDiy, newJsonObject);
            } else {
                String diyString = FileUtil.getIntance().readFile(fileDiy);
                JSONObject newObject = new JSONObject();
                JSONArray newDiyArray = new JSONArray();
                JSONArray diyArray = new JSONObject(diyString).getJSONArray("datas");
                for (int i = 0; i < diyArray.length(); i++) {
                    JSONObject itemObject = diyArray.getJSONObject(i);
                    String md5 = itemObject.getString("img");
                    if (!fileName.equals(md5)) {
                        newDiyArray.put(itemObject);
                    }
                }
                JSONArray newArray = new JSONObject(newJsonObject).getJSONArray("datas");
                newLength = newArray.length();
                for (int i = 0; i < newLength; i++) {
                    JSONObject jsonObject = newArray.getJSONObject(i);
                    jsonObject.put("img", fileName);
                    newDiyArray.put(jsonObject);
                }
                newObject.put("datas", newDiyArray);
                newObject.put("preurl", "http://www.mvstore.example:8080/comics/moban/");
                fileDiy.delete();
                FileUtil.getIntance().writeFile(DiyInfo.getmDiyPath(mContext), newObject.toString());
            }
            return newLength;
        } catch (Exception e) {
            System.out.println("JsonDataUtil.jsonUpdateDiyAfterEdit() Exception " + e.toString());
            Util.toastMessage(mContext, e.toString());
        }
        return -1;
    }

    public  String jsonGetMessage(Context mContext, String fileName) {
        // Does the opposite of jsonUpdateDiyAfterEdit: it keeps only the entries whose "img"
        // equals fileName and wraps them with "datas" and the same "preurl". On a parse error it
        // returns a fixed string with an empty "datas" array.
        String diyString = FileUtil.getIntance().readFile(DiyInfo.getmDiyPath(mContext));
        JSONObject newJsonObject = new JSONObject();
        JSONArray newDiyArray = new JSONArray();
        try {
            JSONArray diyArray = new JSONObject(diyString).getJSONArray("datas");
            for (int i = 0; i < diyArray.length(); i++) {
                JSONObject itemObject = diyArray.getJSONObject(i);
                String md5 = itemObject.getString("img");
                if (fileName.equals(md5)) {
                    newDiyArray.put(itemObject);
                }
            }
            newJsonObject.put("datas", newDiyArray);
            newJsonObject.put("preurl", "http://www.mvstore.example:8080/comics/moban/");
        } catch (JSONException e) {
            e.printStackTrace();
            Util.toastMessage(mContext, e.toString());
            return "{'datas' :[]}";
        }
        return newJsonObject.toString();
    }

    /**
     * 模版中可替换图片的裁剪方式
     */
    public  ArrayList<ImageInfo> jsonImageClipping(Context mContext, JSONArray jsonArray) {
        // Only replaceable images are listed, in template order. Clipping 0 gives mClipping 0; any
        // other value gives mClipping 1 plus the "cliptype". Entries (replaceable 0) and
        // (replaceable 1, clipping 2, cliptype 1) yield one ImageInfo with mClipping 1 and type 1.
        // Returns null on a parse error.
        ArrayList<ImageInfo> mList = new ArrayList<ImageInfo>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonImage = jsonArray.getJSONObject(i);
                if (jsonImage.getInt("iscanreplace") == 1) {
                    ImageInfo mImageInfo = new ImageInfo();
                    if (jsonImage.getInt("clipping") == 0) {
                        mImageInfo.mClipping = 0;
                    } else {
                        mImageInfo.mClipping = 1;
                        mImageInfo.mClippingType = jsonImage.getInt("cliptype");
                    }
                    mList.add(mImageInfo);
                }
            }
            return mList;
        } catch (JSONException e) {
            Util.toastMessage(mContext, e.toString());
            System.out.println("JsonDataUtil.jsonImageClipping()" + e.toString());
        }
        return null;
    }
}
