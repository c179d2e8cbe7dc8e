package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 加载更多评论自定义接口
 */
public interface MoreCommentCustomFilter {
    /**
     * 获取评论成功
     */
    public void getSuccess();
}
