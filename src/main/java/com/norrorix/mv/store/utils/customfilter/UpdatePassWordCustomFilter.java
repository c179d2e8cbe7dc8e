package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 修改密码自定义接口
 */
public interface UpdatePassWordCustomFilter {
    /**
     * 修改密码成功
     */
    public void updateSuccess();
}
