// Stand-in for the Baidu location SDK: a position (city, latitude, longitude, address).
package com.baidu.location;

public class BDLocation {

	private final String mCity;
	private final double mLatitude;
	private final double mLongitude;
	private final String mAddrStr;

	public BDLocation(String city, double latitude, double longitude, String addrStr) {
		mCity = city;
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public String getCity() {
		return mCity;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
