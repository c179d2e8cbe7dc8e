package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 删除章节自定义接口
 */
public interface DeleteArtcileCustomFilter {
    /**
     * 删除章节成功
     * @param chapterid
     * @param position
     */
    public void deleteSuccess(int chapterid, int position);
}
