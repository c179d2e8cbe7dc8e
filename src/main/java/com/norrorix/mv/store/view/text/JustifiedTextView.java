/*
 * Lets TextView break the lines, then draws each line itself with the view's paint. Lines that do
 * not end a paragraph are drawn one character at a time, with an equal extra gap between
 * characters so the line spans the full text width.
 */
package com.norrorix.mv.store.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的TextView：除段落最后一行外，每行把剩余宽度平均分到字与字之间。
 */
public class JustifiedTextView extends TextView {

	public JustifiedTextView(Context context) {
		super(context);
	}

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		// super.onDraw is not called in the normal case, so the colour and drawable state are
		// applied to the paint here.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		CharSequence text = getText();
		float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.subSequence(start, end).toString();
			// Layout baselines are measured from the top of the layout, so the top padding is
			// added.
			float y = getExtendedPaddingTop() + layout.getLineBaseline(i);
			// A paragraph ends at a line ending in a newline, or at the last line.
			boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
			String drawn = line.replace("\n", "");
			// A single character cannot be spread; there would be zero gaps to divide by.
			if (lastOfParagraph || drawn.length() < 2) {
				canvas.drawText(drawn, getCompoundPaddingLeft(), y, paint);
				continue;
			}
			// 每个字之间的额外间距
			float gap = (width - paint.measureText(drawn)) / (drawn.length() - 1);
			float x = getCompoundPaddingLeft();
			for (int c = 0; c < drawn.length(); c++) {
				String ch = String.valueOf(drawn.charAt(c));
				canvas.drawText(ch, x, y, paint);
				x += paint.measureText(ch) + gap;
			}
		}
	}
}
