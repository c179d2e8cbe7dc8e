package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.UserInfo;

/**
 * Description: 获取用户信息接口
 */
public interface GetUserInfoCustomFilter {
    /**
     * 获取用户信息成功
     * @param userinfo
     */
    public void getUserInfoSuccess(UserInfo userinfo);
}
