/*
 * Callback interface that hands a Baidu BDLocation result to whoever implements it.
 */
package com.norrorix.mv.store.utils.location;

import com.baidu.location.BDLocation;

public interface LocationCustomFilter{
	
	public void getLocationInfo(BDLocation botdLocation);
}
