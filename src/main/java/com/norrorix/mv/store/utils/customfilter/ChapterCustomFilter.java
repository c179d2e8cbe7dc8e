package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 章节自定义接口
 */
public interface ChapterCustomFilter {
    /**
     * 删除章节成功
     * @param chapterid
     */
    public void deleteChapterSuccess(int chapterid);

    /**
     * 更新数据
     */
    public void updateSuccess();
}
