/*
 * Draws its text through its own StaticLayout instead of TextView's drawing, and keeps the text in
 * a private field that getText returns. setText rebuilds the layout only when the text changes,
 * sizing it to the summed width of the characters, and onDraw paints that layout at the view's
 * origin.
 */
package com.zaltatro.fm.views.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class StaticTextView extends TextView
{
	private CharSequence text;
	private int layoutWidth = 200;
	private StaticLayout layout;

	public StaticTextView(Context context)
	{
		super(context);
	}

	public StaticTextView(Context context, AttributeSet set)
	{
		super(context, set);
	}
	
	public StaticTextView(Context context, AttributeSet set, int wtf)
	{
		super(context, set, wtf);
	}

	@Override
	public CharSequence getText()
	{
		return this.text;
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		if (this.text == null)
		{
			// This is the initial setText call so let TextView handle it
			super.setText(text, type);
		}

		// test if we have something to change
		if ( text == null || this.text == null || !this.text.equals(text) )
		{
			if (text == null)
			{
				// clear all
				layout = null;
				// A null text drops the layout, so onDraw paints nothing and the next setText
				// passes through super again.
				this.text = text;
				invalidate();
			}
			else
			{
				this.text = text;
				TextPaint paint = getPaint();
				paint.setColor(getCurrentTextColor());
				paint.setTextSize(getTextSize());
				// The width is the sum of the per-character advances, so a line without breaks
				// fits in one row.
				layoutWidth = measureTextWidth(paint,this.text.toString());
				buildLayout();
				invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Skips TextView's own text drawing and ignores padding; with no layout, nothing is drawn.
		canvas.save();
		if (layout != null)
			layout.draw(canvas, null, null, 0);
		canvas.restore();
	}

	private void buildLayout()
	{
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.setTextSize(getTextSize());

		Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

		// Only exact Gravity.CENTER centers the text; CENTER_HORIZONTAL or other combinations keep
		// normal alignment.
		if ( getGravity() == Gravity.CENTER)
			alignment = Layout.Alignment.ALIGN_CENTER;

		layout = new StaticLayout(
				text,
				paint,
				layoutWidth,
				alignment,
				1.f,
				0.f,
				true);
	}
	/**
	 * Rounds each character width up before adding: widths 7.2, 7.2 and 3.5 give 8 + 8 + 4 = 20,
	 * and null or empty text gives 0.
	 */
	public int measureTextWidth(Paint p, String text) {
		int nChars = 0;
		int width = 0;
		if (text != null) {
			nChars = text.length();
			if (nChars > 0) {
				float[] widths = new float[nChars];
				p.getTextWidths(text, widths);
				for (int i = 0; i < nChars; i++) {
					width += (int) Math.ceil(widths[i]);
				}
			}
		}
		return width;
	}
}
