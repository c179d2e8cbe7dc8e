package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 是否允许启动下一页自定义接口
 */
public interface MainIntentCustomFilter {
    /**
     * 允许启动下一页
     * @param intenttag
     */
    public void intentSuccess(int intenttag);
}
