/*
 * Touch listener that sends a fixed text colour to the Cocos2d-x side. It parses the stored
 * #RRGGBB string into red, green and blue values, writes them with a setcolor command into
 * Cocos2dx local storage, and then calls the engine.
 */
package com.norrorix.mv.store.utils.diy;

import android.view.MotionEvent;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * 文字颜色选择事件
 */

public class TextColorListener implements View.OnTouchListener {

    String mycolor = null;
    View view = null;

    public TextColorListener(String text, View v) {
        this.mycolor = text;
        this.view = v;
    }

    /**
     * Runs for every touch event delivered, not only a tap, and returns false so the event is not
     * consumed.
     */
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Expects at least seven hex characters: "#FF8000" becomes "FF8000", which gives 255, 128
        // and 0.
        String mycolors = mycolor.substring(1, 7);
        int[] b = stringtocolor(mycolors);
        int colorR = b[0];
        int colorG = b[1];
        int colorB = b[2];
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("what", "setcolor");
        Cocos2dxLocalStorage.setItem("colorR", "" + colorR);
        Cocos2dxLocalStorage.setItem("colorG", "" + colorG);
        Cocos2dxLocalStorage.setItem("colorB", "" + colorB);
        Cocos2dxHelper.callCocos();
        Cocos2dxLocalStorage.destory();
        return false;
    }


    private int[] stringtocolor(String color) {
        String stringpart = null;
        int colorpart = 0;
        // Makes one value per hex pair, so six characters give three entries.
        int[] colorarray = new int[color.length() / 2];
        for (int i = 0; i < color.length() / 2; i++) {
            stringpart = color.substring(2 * i, 2 * i + 2);
            colorpart = Integer.parseInt(stringpart, 16);
            colorarray[i] = colorpart;
        }
        return colorarray;
    }
}
