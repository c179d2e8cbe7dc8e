package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 登陆自定义接口
 */
public interface LoginCustomFilter {
    /**
     * 登陆成功
     */
    public void loginSuccessful();
}
