package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.FriendInfo;

/**
 * Description: 添加好友去重自定义接口
 */
public interface ChooseFriendCustomFilter{
    /**
     * 添加／移除 好友
     * @param friendinfo
     * @param status
     */
    public void addremooveFriend(FriendInfo friendinfo, int status);
}
