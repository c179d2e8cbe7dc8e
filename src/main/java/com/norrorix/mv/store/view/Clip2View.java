/*
 * Draws a crop overlay for a photo. A clear band starts at width minus five times textPadding and
 * is two thirds of the width tall. The area above and below it is dimmed with translucent black,
 * and the band is outlined in red. Example: width 600 and textPadding 12 give a band from y=540 to
 * y=940.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.mv.store.R;

public class Clip2View extends View {
    private Paint mPaint = new Paint();
    public float textPadding;

    public Clip2View(Context context) {
        this(context, null);
    }

    public Clip2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Clip2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserPhotoScale);
        // Reads index 0 of the UserPhotoScale attributes, falling back to 12 pixels when it is not
        // set.
        textPadding = a.getDimension(0, 12);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int borderlength = (int) (width - textPadding * 5);
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, width, borderlength, mPaint);
        // The lower dim area starts where the band ends, at borderlength plus two thirds of the
        // width.
        canvas.drawRect(0, width / 3f * 2 + borderlength, width, height, mPaint);
        mPaint.setColor(0xffff0000);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        canvas.drawLine(0, borderlength, width, borderlength, mPaint);
        canvas.drawLine(0, width / 3f * 2 + borderlength, width, width / 3f * 2 + borderlength, mPaint);
        canvas.drawLine(0, borderlength, 0, borderlength + width / 3f * 2, mPaint);
        canvas.drawLine(width, borderlength, width, width / 3f * 2 + borderlength, mPaint);
    }
}
