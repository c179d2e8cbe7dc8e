// Stand-in for the cocos2d-x engine's background music player: plays nothing.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxMusic {

	public Cocos2dxMusic(Context context) {
	}

	public void pauseBackgroundMusic() {
	}

	public void resumeBackgroundMusic() {
	}
}
