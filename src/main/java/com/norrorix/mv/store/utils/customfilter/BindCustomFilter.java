package com.norrorix.mv.store.utils.customfilter;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.auth.QQToken;

/**
 * Description: 第三方绑定自定义接口
 */
public interface BindCustomFilter {
    /**
     * 绑定成功
     * @param bindstatus
     */
    public void bindSuccess(int bindstatus);

    /**
     * 第三方授权结果
     * @param signtag
     * @param openid
     * @param token
     * @param nickname
     * @param token1
     */
    public void onComplete(int signtag, String openid, QQToken token, String nickname, Oauth2AccessToken token1);
}
