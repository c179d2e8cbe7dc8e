/*
 * Draws a mask onto a canvas, sized by a layer's bounds.
 */
package com.norrorix.mv.store.utils.core;

import android.graphics.Canvas;

public interface IMask {
	public void draw(ILayer mLayer, Canvas canvas);
}
