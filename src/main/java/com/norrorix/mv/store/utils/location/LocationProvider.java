/*
 * Wraps a location client for one-shot lookups: initLocation stores the caller's filter and starts
 * the client, and the first onReceiveLocation stops it and delivers the result. The client is made
 * once per provider and reused; each initLocation replaces the previous filter, so only the latest
 * caller is answered.
 */
package com.norrorix.mv.store.utils.location;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位：每次 initLocation 取一次当前位置，交给调用者；取不到城市时交给调用者 null
 */
public class LocationProvider implements BDLocationListener {

	private static LocationProvider mIntance;
	private LocationClient mLocationClient;
	private LocationCustomFilter mCustomFilter;

	public LocationProvider() {
		// 最近创建的一个供 getIntance().stop() 使用
		mIntance = this;
	}

	public static LocationProvider getIntance() {
		if (mIntance == null) {
			mIntance = new LocationProvider();
		}
		return mIntance;
	}

	public void initLocation(Activity activity, LocationCustomFilter customFilter) {
		mCustomFilter = customFilter;
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(activity.getApplicationContext());
			
			mLocationClient.registerLocationListener(this);
		}
		mLocationClient.start();
	}

	public void stop() {
		mCustomFilter = null;
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// The filter is copied before stop clears it, so the callback still runs, and a filter set
		// again from inside the callback is not wiped.
		LocationCustomFilter customFilter = mCustomFilter;
		stop();
		if (customFilter != null) {
			customFilter.getLocationInfo(location == null || TextUtils.isEmpty(location.getCity()) ? null : location);
		}
	}
}
