package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 删除评论自定义接口
 */
public interface DeleteCommentCustomFilter {
    /**
     * 删除评论成功
     * @param position
     */
    public void deleteSuccess(int position);
}
