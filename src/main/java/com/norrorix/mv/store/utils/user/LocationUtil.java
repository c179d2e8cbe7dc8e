/*
 * A lazily created singleton that passes initLocation straight to LocationProvider's singleton.
 * The nested LocationCustomFilter adds nothing to the interface it extends.
 */
package com.norrorix.mv.store.utils.user;

import android.app.Activity;

import com.norrorix.mv.store.utils.location.LocationProvider;

/**
 * 定位：交给 LocationProvider 取一次当前位置
 */
public class LocationUtil {

	private static LocationUtil mIntance;

	public interface LocationCustomFilter extends com.norrorix.mv.store.utils.location.LocationCustomFilter {
	}

	public static LocationUtil getIntance() {
		if (mIntance == null) {
			mIntance = new LocationUtil();
		}
		return mIntance;
	}

	public void initLocation(Activity activity, LocationCustomFilter customFilter) {
		LocationProvider.getIntance().initLocation(activity, customFilter);
	}
}
