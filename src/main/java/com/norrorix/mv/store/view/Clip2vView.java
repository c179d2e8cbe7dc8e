/*
 * Draws a portrait crop overlay. A clear window is two thirds of the view width wide and one full
 * width tall, inset by a sixth of the width from the top and sides. Everything around it is dimmed
 * with translucent black, and the window is outlined in red. Example: width 600 gives a window
 * from x=100 to 500 and y=100 to 700.
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norrorix.mv.store.R;

public class Clip2vView extends View {
    private Paint mPaint = new Paint();
    public float textPadding;

    public Clip2vView(Context context) {
        this(context, null);
    }

    public Clip2vView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Clip2vView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserPhotoScale);
        // Reads index 0 of the UserPhotoScale attributes, defaulting to 12 pixels.
        textPadding = a.getDimension(0, 12);

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int borderLength = (int) (width - textPadding * 5);
        mPaint.setColor(0xAA000000);
        // All sixths use integer division, so widths not divisible by 6 round down. Example: width
        // 601 gives 100 and 500 as the window's side edges.
        canvas.drawRect(0, 0, width, width / 6, mPaint);
        canvas.drawRect(0, width / 6 + width, width, height, mPaint);
        canvas.drawRect(0, width / 6, width / 6, width / 6 + width, mPaint);
        canvas.drawRect(width / 6 * 5, width / 6, width, width / 6 + width, mPaint);
        mPaint.setColor(0xffff0000);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        canvas.drawLine(width / 6, width / 6, width / 6 * 5, width / 6, mPaint);
        canvas.drawLine(width / 6, width / 6 + width, width / 6 * 5, width / 6 + width, mPaint);
        canvas.drawLine(width / 6, width / 6, width / 6, width / 6 + width, mPaint);
        canvas.drawLine(width / 6 * 5, width / 6, width / 6 * 5, width / 6 + width, mPaint);
    }
}
