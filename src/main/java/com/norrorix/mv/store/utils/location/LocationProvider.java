package com.norrorix.mv.store.utils.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位：定位一次，把结果交给LocationCustomFilter后停止定位
 */
public class LocationProvider implements BDLocationListener {

	private LocationClient mLocationClient;

	private LocationCustomFilter mCustomFilter;

	public void initLocation(Context context, LocationCustomFilter customFilter) {
		mCustomFilter = customFilter;
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(this);
		mLocationClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		mLocationClient.stop();
		mCustomFilter.getLocationInfo(location);
	}
}
