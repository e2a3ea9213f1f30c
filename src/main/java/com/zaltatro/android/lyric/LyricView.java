package com.zaltatro.android.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the desk and full-screen lyric views: one shared paint and metrics. Each draw moves the
 * lyric state to the playback time (LyricProgress), then draws the lyric, or the title text when
 * there is no lyric.
 */
public abstract class LyricView extends View implements LyricListener {

	protected Paint paint;
	protected LyricData lyricData;
	protected float rowHeight;
	protected float leftPadding;
	protected float rightPadding;
	protected float topPadding;
	protected float bottomPadding;
	protected float textDescent;
	protected float textHeight;
	protected float lineSpacing;
	protected float defaultTextSize;
	protected int normalColor = Color.WHITE;
	protected int highlightColor = Color.rgb(0x33, 0xb5, 0xe5);
	protected String titleText = "";
	private long playTime;

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultTextSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
		lineSpacing = defaultTextSize / 2;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reset();
	}

	/** Applies the text size and recomputes the metrics that follow from it. */
	protected void initPaint() {
		paint.setTextSize(defaultTextSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		textDescent = metrics.descent;
		textHeight = getFontHeight(paint);
		rowHeight = textHeight + lineSpacing;
	}

	protected void reset() {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(normalColor);
		leftPadding = getPaddingLeft();
		rightPadding = getPaddingRight();
		topPadding = getPaddingTop();
		bottomPadding = getPaddingBottom();
		initPaint();
	}

	protected float getFontHeight(Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return (float) Math.ceil(metrics.descent - metrics.ascent);
	}

	public void setLyricData(LyricData lyricData) {
		this.lyricData = lyricData;
		invalidate();
	}

	/** The playback position in ms that the next draw shows. */
	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	@Override
	public void onLyricChanged() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lyricData != null && lyricData.getWords() != null && lyricData.getWords().length > 0) {
			LyricProgress.updateLyricState(lyricData, playTime, paint, 0, getHeight(), rowHeight);
			drawLyric(canvas);
		} else {
			drawTitle(canvas);
		}
	}

	protected abstract void drawLyric(Canvas canvas);

	protected abstract void drawTitle(Canvas canvas);
}
