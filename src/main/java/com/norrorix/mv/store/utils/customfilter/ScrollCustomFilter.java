package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 滚动自定义接口
 */
public interface ScrollCustomFilter {
    /**
     * 滚动的值
     * @param moveflag
     * @param scrollY
     */
    public void getScroll(int moveflag, int scrollY);
}
