/*
 * Writes the playback parameters for a Comic into the Cocos2d-x local storage table "data" in
 * jsb.sqlite. Each method opens the store, sets its keys and closes it again with destory, so
 * every call stands on its own. setParams rewrites playeffect and downloadeffect itself, so
 * setPlayEffectAndDownLoadEffect only takes effect when called after it.
 */
package com.norrorix.mv.store.utils.display;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class DisplayParamsHelper {

    public static DisplayParamsHelper intance;

    public static final DisplayParamsHelper getIntance() {
        return intance == null ? new DisplayParamsHelper() : intance;
    }

    public void setParams(Comic comic, int flag) {
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");

        Cocos2dxLocalStorage.setItem("islocalplay", "0");
        //[Params] 录屏路径
        Cocos2dxLocalStorage.setItem("replaceimagespath", (flag == 2 || flag == 6) ? "recorder/temp/" : comic.recorderpath);
        // A flag of 2 or 6 selects a local preview: images come from recorder/temp/, currecordid
        // is comic.indexno, localpreview is "1" and onlinerecorderpath is blank. Any other flag
        // uses comic.recorderpath for both path keys and blanks the other two.
        Cocos2dxLocalStorage.setItem("currecordid", (flag == 2 || flag == 6) ? String.valueOf(comic.indexno) : "");
        Cocos2dxLocalStorage.setItem("localpreview", (flag == 2 || flag == 6) ? "1" : "");
        Cocos2dxLocalStorage.setItem("onlinerecorderpath", (flag == 2 || flag == 6) ? "" : comic.recorderpath);
        //[Params] 本地相册路径
        Cocos2dxLocalStorage.setItem("sourcepath", "");
        //[DownLoad] 相册下载路径
        Cocos2dxLocalStorage.setItem("downloadurl", comic.downloadurl);
        Cocos2dxLocalStorage.setItem("chapterid", String.valueOf(comic.chapterid));

        Cocos2dxLocalStorage.setItem("scenepath", "/mnt/sdcard/9man/mcomics/");
        // A comic.version of 1 pairs isscenediy "0" with configfile 9manold.o; any other version
        // gives "2" and 9man.o.
        Cocos2dxLocalStorage.setItem("isscenediy", comic.version == 1 ? "0" : "2");
        Cocos2dxLocalStorage.setItem("configfile", comic.version == 1 ? "9manold.o" : "9man.o");
        Cocos2dxLocalStorage.setItem("imagesroot", comic.imagesroot);
        //[Params] 标题
        Cocos2dxLocalStorage.setItem("diytitle", StartDiyHighActivityUtils.getInstant().encodeURLComponentForJs(flag == 6 ? "" : comic.title));
        //[Params] 简介
        Cocos2dxLocalStorage.setItem("introduction", StartDiyHighActivityUtils.getInstant().encodeURLComponentForJs(flag == 6 ? "" : comic.sharecontent));
        //[Dynamic] 歌词名
        Cocos2dxLocalStorage.setItem("songname", StartDiyHighActivityUtils.getInstant().encodeURLComponentForJs(comic.songname));
        //[Dynamic] 女主名 -- 中间主体名
        Cocos2dxLocalStorage.setItem("ycname", StartDiyHighActivityUtils.getInstant().encodeURLComponentForJs(comic.ycname));
        //[Dynamic] 男主名 -- 两边主体名
        Cocos2dxLocalStorage.setItem("fcname", StartDiyHighActivityUtils.getInstant().encodeURLComponentForJs(comic.fcname));
        // Flag 6 also blanks the title and introduction and sets playeffect "1"; downloadeffect is
        // always reset to "0".
        Cocos2dxLocalStorage.setItem("playeffect", flag == 6 ? "1" : "0");
        Cocos2dxLocalStorage.setItem("downloadeffect", "0");
        Cocos2dxLocalStorage.destory();
    }

    public void setPlayEffectAndDownLoadEffect(int playeffect, int downloadeffect) {
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("playeffect", String.valueOf(playeffect));
        Cocos2dxLocalStorage.setItem("downloadeffect", String.valueOf(downloadeffect));
        Cocos2dxLocalStorage.destory();
    }

}
