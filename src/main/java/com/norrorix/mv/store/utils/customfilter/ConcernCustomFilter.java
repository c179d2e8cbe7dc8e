package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 添加／取消关注自定义接口
 */
public interface ConcernCustomFilter {
    /**
     * 关注成功
     * @param remarkid
     * @param position
     */
    public void concernSuccess(int remarkid, int position);
}
