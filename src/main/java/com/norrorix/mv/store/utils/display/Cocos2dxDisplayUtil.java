/*
 * Writes string key/value items into the Cocos2d-x local storage database so the game layer can
 * read its play or edit settings. Every method follows the same order: init the store, write its
 * items with setItem, then close it with destory. The three chapter methods write the same keys
 * and differ only in where the local-preview flag, the group and scene indexes and the play flag
 * come from. The photo method switches to a different config file and writes a separate set of
 * keys. The class keeps a lazily created shared instance but holds no state of its own.
 */
package com.norrorix.mv.store.utils.display;

import android.content.Context;

import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.PathControlUtil;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 *  解决游戏显示图文混排工具类
 */
public class Cocos2dxDisplayUtil {

    /**
     * Lazily created shared instance; it is public and non-final, so callers can also read or
     * replace it directly.
     */
    public static Cocos2dxDisplayUtil mIntance;

    /**
     * Returns the shared instance, creating it on the first call; because there are no instance
     * fields, every instance behaves the same.
     */
    public static Cocos2dxDisplayUtil getIntance(){
        if(mIntance == null){
            mIntance = new Cocos2dxDisplayUtil();
        }
        return mIntance;
    }
    /**
     * 设置漫画全屏播放参数
     * @param mContext
     * @param mChapterInfo 章节实体类
     */
    public void setFullScreenDisplayParams(Context mContext,ChapterInfo mChapterInfo){
        // Opens the jsb.sqlite store on its data table before any item is written.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        // Path items come from PathControlUtil for this Context; every value is stored as a
        // string, which is why numbers below pass through String.valueOf.
        Cocos2dxLocalStorage.setItem("prepath", PathControlUtil.getParentPath(mContext));
        Cocos2dxLocalStorage.setItem("configfile", "9man.o");
        Cocos2dxLocalStorage.setItem("scenepath", PathControlUtil.getmPackage_Dir(mContext));
        // workid and userid are read from the chapter, so mChapterInfo must be non-null; a null
        // here throws after the store has already been opened.
        Cocos2dxLocalStorage.setItem("workid",String.valueOf(mChapterInfo.mChapterId));
        // The local-preview flag and the group index come from DiyInfo's saved state, unlike
        // setEditDisplayParams, which forces both to 0.
        Cocos2dxLocalStorage.setItem("localpreview",String.valueOf(DiyInfo.getmIslocalPreview()));
        Cocos2dxLocalStorage.setItem("userid", String.valueOf(mChapterInfo.mUserId));
        Cocos2dxLocalStorage.setItem("autoplay",String.valueOf(1));
        Cocos2dxLocalStorage.setItem("usesetitemplaydata",String.valueOf(1));
        Cocos2dxLocalStorage.setItem("playgroupindex",String.valueOf(DiyInfo.getmGroupIndex(mContext)));
        // Full-screen play always starts at scene 0 of the group, and its play flag is taken from
        // the chapter's mPlayFlag rather than a constant.
        Cocos2dxLocalStorage.setItem("playgroupsceneindex", String.valueOf(0));
        //3  预览 1 制作 2快速预览 4前一页部分预览
        Cocos2dxLocalStorage.setItem("playflag", String.valueOf(mChapterInfo.mPlayFlag));
        // Closes the store once every item is written.
        Cocos2dxLocalStorage.destory();
    }

    /**
     * Writes the same keys as the full-screen variant, but play starts at DiyInfo's saved scene
     * index and the play flag is fixed at 3 instead of being read from the chapter.
     */
    public void setWrapDisplayParams(Context mContext,ChapterInfo mChapterInfo){
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("prepath", PathControlUtil.getParentPath(mContext));
        Cocos2dxLocalStorage.setItem("configfile", "9man.o");
        Cocos2dxLocalStorage.setItem("scenepath", PathControlUtil.getmPackage_Dir(mContext));
        Cocos2dxLocalStorage.setItem("workid", String.valueOf(mChapterInfo.mChapterId));
        Cocos2dxLocalStorage.setItem("localpreview", String.valueOf(DiyInfo.getmIslocalPreview()));
        Cocos2dxLocalStorage.setItem("userid", String.valueOf(mChapterInfo.mUserId));
        Cocos2dxLocalStorage.setItem("autoplay", String.valueOf(1));
        Cocos2dxLocalStorage.setItem("usesetitemplaydata", String.valueOf(1));
        Cocos2dxLocalStorage.setItem("playgroupindex", String.valueOf(DiyInfo.getmGroupIndex(mContext)));
        Cocos2dxLocalStorage.setItem("playgroupsceneindex", String.valueOf(DiyInfo.getmSceneIndex(mContext)));
        //3  预览 1 制作 2快速预览 4前一页部分预览
        Cocos2dxLocalStorage.setItem("playflag", String.valueOf(3));
        Cocos2dxLocalStorage.destory();
    }

    /**
     * Prepares play from a fixed start: local preview 0, group 0, scene 0, play flag 4, and
     * downloadfilesfinished set to 0. Only workid and userid come from the chapter.
     */
    public void setEditDisplayParams(Context mContext,ChapterInfo mChapterInfo){
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("prepath",PathControlUtil.getParentPath(mContext));
        Cocos2dxLocalStorage.setItem("configfile","9man.o");
        Cocos2dxLocalStorage.setItem("scenepath", PathControlUtil.getmPackage_Dir(mContext));
        Cocos2dxLocalStorage.setItem("workid", String.valueOf(mChapterInfo.mChapterId));
        // Unlike the other two chapter methods, local preview is forced to 0 here rather than read
        // from DiyInfo.
        Cocos2dxLocalStorage.setItem("localpreview", String.valueOf(0));
        Cocos2dxLocalStorage.setItem("userid", String.valueOf(mChapterInfo.mUserId));
        Cocos2dxLocalStorage.setItem("autoplay", String.valueOf(1));
        Cocos2dxLocalStorage.setItem("usesetitemplaydata", String.valueOf(1));
        Cocos2dxLocalStorage.setItem("playgroupindex",String.valueOf(0));
        Cocos2dxLocalStorage.setItem("playgroupsceneindex", String.valueOf(0));
        //3  预览 1 制作 2快速预览 4前一页部分预览
        Cocos2dxLocalStorage.setItem("playflag",String.valueOf(4));
        //资源文件已下载完成
        Cocos2dxLocalStorage.setItem("downloadfilesfinished","0");
        Cocos2dxLocalStorage.destory();
    }

    /**
     * Prepares a photo-edit session and writes the four caller strings as photoPath, photoMD5name,
     * oldmessage and yphotopath. Several keys, including localpreview and workid that the chapter
     * methods also set, are overwritten with empty strings or 0.
     */
    public void setEditPhotoParams(Context mContext,String photopath,String filename,String message,String yphotopath){
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("prepath",PathControlUtil.getParentPath(mContext));
        Cocos2dxLocalStorage.setItem("islocalplay","0");
        Cocos2dxLocalStorage.setItem("replaceimagespath","");
        Cocos2dxLocalStorage.setItem("currecordid","");
        Cocos2dxLocalStorage.setItem("localpreview","");
        Cocos2dxLocalStorage.setItem("onlinerecorderpath","");
        Cocos2dxLocalStorage.setItem("sourcepath","");
        Cocos2dxLocalStorage.setItem("downloadurl","");
        Cocos2dxLocalStorage.setItem("workid","0");
        Cocos2dxLocalStorage.setItem("scenepath", PathControlUtil.getmPackage_Dir(mContext));
        Cocos2dxLocalStorage.setItem("isscenediy","0");
        // Edit sessions load 9mansedit.o instead of the 9man.o used by the chapter methods.
        Cocos2dxLocalStorage.setItem("configfile", "9mansedit.o");
        //原头像路径
        Cocos2dxLocalStorage.setItem("photoPath", photopath);
        //头像名称
        Cocos2dxLocalStorage.setItem("photoMD5name", filename);
        //判断是否有隐私列表
        Cocos2dxLocalStorage.setItem("oldmessage",message);
        //上传头像json文件路径
        Cocos2dxLocalStorage.setItem("yphotopath", yphotopath);
        // 安卓调用的方法
        Cocos2dxLocalStorage.setItem("androidMethodPath","com/norrorix/mv/store/a/diy/ControlPSActivity");
        // what, isRun and spriteObj3 start empty or false for each photo session; values are
        // stored as text, so isRun holds the string false, not a boolean.
        Cocos2dxLocalStorage.setItem("what","");
        Cocos2dxLocalStorage.setItem("isRun","false");
        Cocos2dxLocalStorage.setItem("spriteObj3","");
        Cocos2dxLocalStorage.destory();
    }
}
