// Stand-in for the Baidu location SDK: no fix; a location only from the system properties baidu.location.city/.latitude/.longitude/.address, else null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	/**
	 * The context is ignored, whereas the real client uses it to start the Baidu location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	/** Answers once, on the main thread, unless stopped before. */
	public void start() {
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = fromSettings();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private static BDLocation fromSettings() {
		String city = System.getProperty("baidu.location.city");
		String latitude = System.getProperty("baidu.location.latitude");
		String longitude = System.getProperty("baidu.location.longitude");
		String address = System.getProperty("baidu.location.address");
		if (city == null && latitude == null && longitude == null && address == null) {
			return null;
		}
		try {
			return new BDLocation(city == null ? "" : city,
					latitude == null ? 0 : Double.parseDouble(latitude),
					longitude == null ? 0 : Double.parseDouble(longitude),
					address == null ? "" : address);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
