// Stand-in for the cocos2d-x engine's sound effects player: plays nothing.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxSound {

	public Cocos2dxSound(Context context) {
	}

	public void pauseAllEffects() {
	}

	public void resumeAllEffects() {
	}
}
