/*
 * Click handler that sends one element, with imagetext set to 1, to the Cocos2d-x side. It builds
 * a JSON descriptor from the bound WidgetInfo plus fixed layout values and empty text and gradient
 * fields, then saves it to the SD-card file label. It also writes the JSON into Cocos2dx local
 * storage under chlidLabel, with what set to widget, and calls the engine.
 */
package com.norrorix.mv.store.utils.diy;

import android.view.View;

import com.norrorix.mv.store.bean.WidgetInfo;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字微件点击事件
 */

public class WidgetOnClickImpl implements View.OnClickListener {

    /**
     * Supplies the picture path, text-image size and offsets; the rest of the descriptor is
     * constant.
     */
    private WidgetInfo cartoonInfo;

    public WidgetOnClickImpl(WidgetInfo cartoonInfo){
        this.cartoonInfo=cartoonInfo;
    }

    @Override
    public void onClick(View v) {
        JSONObject object = new JSONObject();
        try {
            // 版本号
            object.put("version", 2);
            // 圖片的路徑
            object.put("mypath", cartoonInfo.mPicturePath);
            // 是不是图片文字(1，代表特效文字)
            object.put("imagetext", 1);
            // 文字图片的大小
            object.put("twidth", cartoonInfo.mTexttextwidth);
            object.put("theight", cartoonInfo.mTexttextheight);
            // 宽高
            object.put("width",500);
            object.put("height", 500);
            // 文字类型
            object.put("type", 8);
            // 图片的缩放比例
            object.put("scale",0.89);
            // 图片是不是可以被替换
            object.put("iscanreplace", 0);
            // 横纵坐标位置
            object.put("x", 512);
            object.put("y",341);
            // 横纵坐标的偏移值
            object.put("offsetx", cartoonInfo.mTextoffsetx);
            object.put("offsety", cartoonInfo.mTextoffsety);
            // 是不是可以显示
            object.put("visible", 1);
            // 文字内容
            object.put("text", "");
            // 渐变on/off
            object.put("gcolor","");
            // 渐变RGB色值
            object.put("rcolor", "");
            object.put("bcolor","");
            // 是不是可以编辑
            object.put("myadd",1);
            object.put("myvisible", 1);
            // 动画的开始时间
            object.put("actime", 0);
            // 动画的播放时间
            object.put("dytime", 0);
        } catch (JSONException e) {
            // A JSONException is only printed, and the partly filled object is still sent.
            e.printStackTrace();
        }
        String chlidLabel=object.toString();
        // The same JSON string is saved to the SD-card file and also passed through storage.
        FileStorageSD.saveSDcardFileString("label", chlidLabel);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("what", "widget");
        Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
        // Both storage items are written before callCocos is invoked.
        Cocos2dxHelper.callCocos();
    }
}
