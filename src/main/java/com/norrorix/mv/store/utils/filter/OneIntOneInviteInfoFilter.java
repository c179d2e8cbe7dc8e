/*
 * Callback pairing an int type value with one InviteInfo.
 */
package com.norrorix.mv.store.utils.filter;

import com.norrorix.mv.store.bean.InviteInfo;

/**
 * 回调一个int和一个邀请信息
 */
public interface OneIntOneInviteInfoFilter {
	public void oneIntOneInvite(int type, InviteInfo inviteInfo);
}
