package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.UserInfo;

/**
 * Description: 修改用户信息自定义接口
 */
public interface UpdateUserCustomFilter {
    /**
     * 修改用户成功
     * @param userinfo
     * @param flag
     */
    public void updateSuccess(UserInfo userinfo, int flag);
}
