package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 添加／取消点赞自定义接口
 */
public interface PraCustomFilter {
    /**
     * 添加／取消点赞成功
     * @param remarkid
     * @param position
     */
    public void praSuccess(int remarkid, int position);
}
