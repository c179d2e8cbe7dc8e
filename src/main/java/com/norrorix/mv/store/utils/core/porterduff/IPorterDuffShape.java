/*
 * Declares a shape used for Porter-Duff pixel compositing. Its size comes from width and height,
 * and it paints itself onto a layer through a canvas wrapper.
 */
package com.norrorix.mv.store.utils.core.porterduff;

import com.norrorix.mv.store.utils.core.ILayer;
import com.norrorix.mv.store.utils.core.IShape;

/**
 * Porter-Duff像素合成
 */
public interface IPorterDuffShape extends IShape {

    @Override
    int width();

    @Override
    int height();

    /**
     * 生成形状时，用该方法获取bitmap为dst
     *
     * @param pLayer  图层
     * @param pCanvas 画布
     */
    public void draw(ILayer pLayer, CanvasWrapper pCanvas);

}
