/*
 * Shows the count of new messages from InfoDao as a badge on MainActivity and MyActivity, for
 * whichever of them has a live instance. Each badge is found by a fixed view id, capped at "99"
 * and hidden when the count is 0.
 */
package com.norrorix.mv.store.msg;

import android.content.Context;

import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.a.user.MyActivity;
import com.norrorix.mv.store.db.InfoDao;
import com.norrorix.mv.store.view.BadgeView;

public class ShowTipHelper {
	public static ShowTipHelper intance;
	public static ShowTipHelper getIntance(){
		if(intance == null){
			intance = new ShowTipHelper();
		}
		return intance;
	}
	
	public void showTip(Context mContext){
		InfoDao mInfoDao = InfoDao.getInstan(mContext);
		int count = mInfoDao.getMSgNew();
		BadgeView badge;
		if(MainActivity.getIntance() != null){
			// If no view has id 199, findViewById returns null and this badge is skipped.
			badge = (BadgeView) MainActivity.getIntance().findViewById(199);
			if(null != badge){
				// Counts over 99 show as "99", so 150 shows "99"; exactly 99 also shows "99",
				// through the else branch.
				if(count > 99){
					badge.setText("99");
				}else{
					badge.setText(count+"");
				}
				// The position code differs per screen: 2 here and 6 on MyActivity.
				badge.setBadgePosition(2);
				if(count != 0){
					badge.show();
				}else{
					badge.hide();
				}
			}
		}
		if(MyActivity.getIntance() != null){
			badge = (BadgeView) MyActivity.getIntance().findViewById(201);
			if(null != badge){
				if(count > 99){
					badge.setText("99");
				}else{
					badge.setText(count+"");
				}
				badge.setBadgePosition(6);
				if(count != 0){
					badge.show();
				}else{
					badge.hide();
				}
			}
		}
	}
}
