package com.norrorix.mv.store.district.widget;

/**
 * 滑轮改变侦听器
 *
 */
public interface OnWheelChangedListener {
    /**
     * 当前值变化时调用
     * @param showView 滑轮视图
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView showView, int oldValue, int newValue);
}
