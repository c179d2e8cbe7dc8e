// Stand-in for the cocos2d-x engine's ResizeLayout: a plain RelativeLayout that holds the GL view (the project lays
// its children out with RelativeLayout rules, e.g. the photo-edit panel pinned to the bottom).
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
