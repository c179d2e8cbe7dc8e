package com.norrorix.mv.store.district.widget;

/**
 * 滚轮单击监听器
 */
public interface OnWheelClickedListener {
    /**
     * 点击滚轮项目时调用
     * @param wheel 滑轮视图
     * @param itemIndex 被点击项目的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
