package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 歌词是否可编辑自定义接口
 */
public interface LrcEditCustomFilter {
    /**
     * 歌词不能编辑
     */
    public void lrcCanEdit();
}
