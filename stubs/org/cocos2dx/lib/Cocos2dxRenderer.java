// Stand-in for the cocos2d-x engine's renderer: draws nothing, so pause and resume have nothing to do.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

	public void handleOnPause() {
	}

	public void handleOnResume() {
	}
}
