package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 注册用户自定义接口
 */
public interface UserRegisterCustomFilter {
    /**
     * 注册用户成功
     */
    public void userRegisterSuccess();
}
