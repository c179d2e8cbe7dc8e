package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.community.CommunityCommentDetailInfo;

/**
 * Description: 评论、回复自定义接口
 */
public interface ReplyCustomFilter {
    /**
     * 评论/回复成功
     * @param replyinfo
     * @param position
     */
    public void replaySuccess(CommunityCommentDetailInfo replyinfo, int position);
}
