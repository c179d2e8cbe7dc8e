package com.norrorix.mv.store.district.widget;

/**
 * 滚轮适配器接口
 *
 */
public interface WheelAdapter {
    
    /**
     * 获得项目数量
     * @return 滑轮项目数量
     */
    public int getItemsCount();
    
    /**
     * 获得一个项目
     * @param index 项的索引
     * @return 项目的文本形式
     */
    public String getItem(int index);
    
    /**
     * 获取项目的最大长度
     * @return 滚轮适配器项目的最大长度
     */
    int getMaximumLength();
}
