package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 第三方登陆自定义接口
 */
public interface OauthLoginCustomFilter {
    /**
     * 第三方登陆成功
     */
    public void oauthLoginSuccess();
}
