// Stand-in for the cocos2d-x engine's Java-to-engine calls: there is no engine scene to drive.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static void startPlayScene(int groupIndex, int sceneIndex, int mode) {
	}

	public static void callCocos() {
	}

	public static void lookall() {
	}

	public static void stoplookall() {
	}

	public static void refreshBgData() {
	}

	public static void resumeScene() {
	}

	public static void doStartRecord() {
	}

	public static void doNewPlay(int type, int index) {
	}
}
