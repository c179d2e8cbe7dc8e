package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 添加歌词自定义接口
 */
public interface AddLrcCustomFilter {
    /**
     * 添加成功
     */
    public void addLrcSuccess();
}
