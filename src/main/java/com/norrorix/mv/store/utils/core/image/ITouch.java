package com.norrorix.mv.store.utils.core.image;

import android.view.MotionEvent;

/**
 * 触屏事件接口
 */
public interface ITouch {

    /**
     * 拖拽
     *
     * @param pDx 拖拽的距离
     * @param pDy 拖拽的距离
     */
    public void drag(float pDx, float pDy);

    /**
     * 触屏
     *
     * @param event 触碰事件
     * @return true 表示消耗事件,false表示继续传递事件
     */
    public boolean touch(MotionEvent event);

    /**
     * 惯性
     *
     * @param velocityX 移动的速度
     * @param velocityY 移动的速度
     */
    public void fling(float velocityX, float velocityY);

}
