// Stand-in for the Baidu location SDK: receives the result of LocationClient.start (null: no location).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
