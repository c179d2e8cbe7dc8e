package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 选择照片自定义接口
 */
public interface PhotoChooseCustomFilter {
    /**
     * 到达最大值
     */
    public void ismax();
}
