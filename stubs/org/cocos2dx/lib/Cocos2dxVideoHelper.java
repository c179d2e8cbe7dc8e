// Stand-in for the cocos2d-x engine's video helper: the engine never asks for a video view, so it adds none.
package org.cocos2dx.lib;

import android.view.ViewGroup;

public class Cocos2dxVideoHelper {

	public Cocos2dxVideoHelper(Cocos2dxActivity activity, ViewGroup layout) {
	}
}
