/*
 * Draws a three-row wheel of integers from minValue to maxValue and steps the chosen value by
 * vertical drags. Setters store state and call invalidate, so onDraw paints from the current
 * fields. onMeasure asks for three rows of 2.5 text heights each, while onDraw and onTouchEvent
 * split whatever height the view actually got into three equal rows. Drags are turned into
 * whole-row steps and passed to smoothScrollToValue, which clamps to the range, sets the value and
 * tells the listener. Labels come from displayedValues indexed from minValue, or the number itself
 * when there is no name for it.
 */
package com.zaltatro.fm.djspace.view.numpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of values from min to max, each shown by its displayed name (or its number): the chosen
 * value in the middle between two dividers, its neighbours above and below, and an optional hint
 * (a unit such as 日) beside it. Dragging up or down by a row steps the value.
 */
public class NumberPickerView extends View {

	public interface OnValueChangeListener {
		void onValueChange(NumberPickerView picker, int oldVal, int newVal);
	}

	/**
	 * Three rows: the selected value in the middle with one neighbour above and one below; ROWS /
	 * 2 = 1 is the offset onDraw uses to centre the value.
	 */
	private static final int ROWS = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int minValue;
	private int maxValue;
	private int value;
	private String[] displayedValues;
	private String hintText = "";
	private int selectedTextColor = 0xff333333;
	private int normalTextColor = 0xffb8b8b8;
	private int hintTextColor = 0xff333333;
	private int dividerColor = 0xffe6e6e6;
	private OnValueChangeListener listener;
	/**
	 * Y of the point the current drag is measured from; onTouchEvent moves it by whole rows only,
	 * so leftover drag carries into the next event.
	 */
	private float downY;

	public NumberPickerView(Context context) {
		this(context, null);
	}

	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		// Raising the minimum pulls the value up with it, e.g. value 3 with a new min of 5 becomes
		// 5; maxValue is left as it is.
		setValue(Math.max(value, minValue));
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		setValue(Math.min(value, maxValue));
	}

	public int getValue() {
		return value;
	}

	/**
	 * Stores the value as given, without clamping; only smoothScrollToValue and the min/max
	 * setters keep it inside min..max.
	 */
	public void setValue(int value) {
		this.value = value;
		invalidate();
	}

	/** Names of the values from min on: displayedValues[value - min] stands for value. */
	public void setDisplayedValues(String[] displayedValues) {
		this.displayedValues = displayedValues;
		invalidate();
	}

	/** Moves from one value to another; the listener hears of it when notify is set. */
	public void smoothScrollToValue(int fromValue, int toValue, boolean notify) {
		// Clamps into min..max so a drag past an end stops at the edge; the listener hears only a
		// real change, e.g. dragging up at max gives target == fromValue and no callback.
		int target = Math.max(minValue, Math.min(maxValue, toValue));
		setValue(target);
		if (notify && listener != null && fromValue != target) {
			listener.onValueChange(this, fromValue, target);
		}
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		invalidate();
	}

	public void setNormalTextColor(int color) {
		normalTextColor = color;
		invalidate();
	}

	public void setHintTextColor(int color) {
		hintTextColor = color;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setHintText(String hintText) {
		this.hintText = hintText == null ? "" : hintText;
		invalidate();
	}

	private String nameOf(int v) {
		int index = v - minValue;
		// Falls back to the number when no names are set or v lies outside the array, e.g. min 1
		// with 12 names shows "13" for 13.
		return displayedValues != null && index >= 0 && index < displayedValues.length ? displayedValues[index] : String.valueOf(v);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for three rows of 2.5 times the text size; 16sp at scaled density 2 gives 32px
		// text, 80px rows and 240px in all, unless the parent's spec limits it through
		// resolveSize.
		int rowHeight = (int) (paint.getTextSize() * 2.5f);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowHeight * ROWS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = getHeight() / (float) ROWS;
		float x = getWidth() / 2f;
		// Puts the middle of the text box, halfway between ascent (negative) and descent, at the
		// middle of a row, so adding row * rowHeight centres text in any row.
		float baseline = (rowHeight - paint.ascent() - paint.descent()) / 2f;
		for (int row = 0; row < ROWS; row++) {
			// Row 0 shows value - 1, row 1 the value and row 2 value + 1; a neighbour outside the
			// range leaves its row blank.
			int v = value + row - ROWS / 2;
			if (v < minValue || v > maxValue) {
				continue;
			}
			paint.setColor(v == value ? selectedTextColor : normalTextColor);
			canvas.drawText(nameOf(v), x, row * rowHeight + baseline, paint);
		}
		paint.setColor(dividerColor);
		// Two 2px dividers on the upper and lower edges of the middle row.
		canvas.drawRect(0, rowHeight - 1, getWidth(), rowHeight + 1, paint);
		canvas.drawRect(0, 2 * rowHeight - 1, getWidth(), 2 * rowHeight + 1, paint);
		if (hintText.length() > 0) {
			paint.setColor(hintTextColor);
			// With centred text, this puts the hint's centre a full hint width past the label's
			// right edge, leaving a gap of half the hint's width, on the middle row's baseline.
			canvas.drawText(hintText, x + paint.measureText(nameOf(value)) / 2f + paint.measureText(hintText),
					rowHeight + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float rowHeight = getHeight() / (float) ROWS;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Whole rows dragged since downY, truncated toward zero; moving the finger up gives
			// positive steps and a larger value, e.g. rowHeight 80 and 170px up gives 2.
			int steps = (int) ((downY - event.getY()) / rowHeight);
			if (steps != 0) {
				// Moves the reference by the rows used, keeping the remaining 10px of that example
				// for the next event.
				downY -= steps * rowHeight;
				smoothScrollToValue(value, value + steps, true);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
