package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 创建剧本自定义接口
 */
public interface AddIdealCustomFilter {
    /**
     * 添加剧本成功
     */
    public void addIdealSuccess();
}
