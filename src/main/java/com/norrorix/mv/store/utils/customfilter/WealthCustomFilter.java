package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 领取剧粉值自定义接口
 */
public interface WealthCustomFilter {
    /**
     * 成功
     */
    public void addWealthSuccess();
}
