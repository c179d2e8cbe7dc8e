/*
 * A shape that builds a Path placed within a layer's bounds and supplies the Paint for outlining
 * it.
 */
package com.norrorix.mv.store.utils.core.clippath;

import android.graphics.Paint;
import android.graphics.Path;

import com.norrorix.mv.store.utils.core.ILayer;
import com.norrorix.mv.store.utils.core.IShape;

public interface IClipPathShape extends IShape {

	public Path createShapePath(ILayer mLayer);

	public Paint createShapePaint();
}
