package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 发布主题自定义接口
 */
public interface PostCustomFilter {
    /**
     * 发布主题成功
     */
    public void postSuccess();
}
