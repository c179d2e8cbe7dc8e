package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.CommentInfo;

/**
 * Description: 添加评论自定义接口
 */
public interface CommentCustomFilter {
    /**
     * 评论成功
     * @param simplecomment
     */
    public void commentSuccess(CommentInfo simplecomment);
}
