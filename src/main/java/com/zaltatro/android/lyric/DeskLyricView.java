/*
 * Draws lyrics as a two-row karaoke strip in which the current line and the next one swap rows by
 * line parity. An even-indexed line sits on top at the left with its successor right-aligned
 * below; an odd-indexed line sits below with its successor on top at the left. Each frame,
 * drawLyric reads word progress and timing from lyricData and draws plain text, an optional
 * vertical shade, and a clipped highlight over the sung part. Lines wider than the view scroll
 * left once most of them is sung. The scroll state lives in fields across frames and resets
 * whenever lyricData reports the line as active.
 */
package com.zaltatro.android.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class DeskLyricView extends LyricView {

	/**
	 * Share of the usable width that the sung text must exceed before an over-wide line starts
	 * scrolling; with 600 px usable, scrolling begins past 450 px sung.
	 */
	private float minPartRatio = 0.75f;
	/**
	 * Fraction of the time from the current word's start to the last word's start over which the
	 * overflow is scrolled away.
	 */
	private float scrollRatio = 0.3f;
	private boolean shadowEnabled = true;
	private boolean mirrored = false;

	/**
	 * Scroll state carried between frames: scrollOffset is how far the line is shifted left, and
	 * the next three are captured together while scrollOffset is zero (start time in lyric time,
	 * duration, and width beyond the view).
	 */
	private float scrollOffset;
	private float highlightStart;
	private float highlightDuration;
	private float highlightPartWidth;

	/**
	 * Rewritten on every draw to span the view width and to reach 10 px above and below the row of
	 * the current line.
	 */
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;

	public DeskLyricView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public DeskLyricView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Synchronized on the view, so two draws of this instance never interleave their updates to
	 * the scroll fields. Returns without drawing when no lyric data is set.
	 */
	@Override
	protected synchronized void drawLyric(Canvas canvas) {
		if (lyricData == null) {
			return;
		}

		int width = getWidth();
		int height = getHeight();
		float availableWidth = width - leftPadding - rightPadding;
		// Baseline of the top row, raised from the vertical centre by half the line spacing, twice
		// the descent and 4 px; the bottom row's baseline is rowHeight lower.
		float startY = height / 2.0F - lineSpacing / 2.0F - 2.0F * textDescent - 4.0f;

		// Two-stop gradients: the highlight runs from highlightColor to normalColor, and both
		// shade pairs start from -1, which is opaque white as an ARGB int, at the top of the text.
		int[] highlightColors = new int[] { highlightColor, normalColor };
		int[] highlightShadeColors = new int[] { -1, highlightColor };
		// shadow line color
		int[] shadeColors = new int[] { -1, normalColor };
		long currentTime = lyricData.getCurrentTime();
		int totalLineNo = lyricData.getWords().length;
		int currentLineIndex = lyricData.getLineIndex();
		int currentWordIndex = lyricData.getWordIndex();
		float scrollX = lyricData.getHighlightWidth();
		boolean isHighlightStart = lyricData.isLineActive();
		// A newly active line starts unscrolled, which also makes the scroll block below capture
		// fresh timing for it.
		if (isHighlightStart) {
			scrollOffset = 0;
		}
		// Both stops at 1 keep the whole gradient span in highlightColor; the clip rectangle, not
		// the gradient, decides how much of the line is highlighted.
		float[] gradientPositions = new float[] { 1.0f, 1.0f };
		// Even-indexed lines go on the top row and odd-indexed lines on the bottom row, so
		// consecutive lines alternate rows.
		if (currentLineIndex % 2 == 0) {

			// draw current line
			String[] wordArray = lyricData.getWords()[currentLineIndex];
			int wordCount = wordArray.length;
			StringBuilder allWord = new StringBuilder();
			StringBuilder passedWord = new StringBuilder();

			// passedText joins the words up to and including the current word; its width marks
			// where the highlight ends before the scrollX adjustment.
			for (int wordNo = 0; wordNo < wordCount; wordNo++) {
				String currWord = wordArray[wordNo];
				allWord.append(currWord);
				if (wordNo <= currentWordIndex) {
					passedWord.append(currWord);
				}
			}
			String lineText = allWord.toString();
			String passedText = passedWord.toString();

			float lineWidth = paint.measureText(lineText);
			float passedWidth = paint.measureText(passedText);
			float currStartX = 0.0f + leftPadding;
			// end of highlighted part
			float currStartX1 = passedWidth;

			// Scroll only when the line is wider than the whole view and the sung part exceeds
			// minPartRatio of the usable width. Example: line start 10000 ms, word offset 3000 ms,
			// last word offset 5000 ms and 120 px overflow give a duration of 0.3 × 2000 = 600 ms;
			// at 13300 ms the line is shifted 60 px, and from 13600 ms it stays at 120 px.
			if (lineWidth > width && (passedWidth / availableWidth) > minPartRatio) {
				long lineStartTime = lyricData.getLineTimes()[currentLineIndex];
				long wordOffset = lyricData.getWordStartOffsets()[currentLineIndex][currentWordIndex];
				long lineOffset = lyricData.getWordStartOffsets()[currentLineIndex][(lyricData
						.getWordStartOffsets()[currentLineIndex].length - 1)];

				float offset = lineOffset - wordOffset;
				if (scrollOffset == 0) {
					highlightStart = (lineStartTime + wordOffset);
					highlightDuration = (scrollRatio * offset);
					highlightPartWidth = (lineWidth - width);
				}

				float delta = (currentTime - highlightStart);
				// Before the captured start or after the duration, the shift jumps straight to the
				// full overflow.
				if (delta > 0 && delta < highlightDuration) {
					scrollOffset = (highlightPartWidth * (delta / highlightDuration));
				} else {
					scrollOffset = highlightPartWidth;
				}
				if (scrollOffset > highlightPartWidth) {
					scrollOffset = highlightPartWidth;
				}

				currStartX -= scrollOffset;
			}
			// Right edge of the highlight clip: the sung width measured from the line's drawn
			// start, minus scrollX. With no scroll, no padding, 300 px sung and scrollX 20, the
			// highlight ends at 280 px.
			currStartX1 += currStartX;
			currStartX1 -= scrollX;
			float topY = startY - rowHeight;

			clipLeft = 0;
			clipTop = ((int) (topY - 10.0F));
			clipRight = getWidth();
			clipBottom = ((int) (startY + 10.0F));

			paint.setShader(null);
			// Drawing order: plain text, then the white-to-normalColor vertical shade over it,
			// then the highlight limited by the clip.
			canvas.drawText(lineText, currStartX, startY, paint);

			if (shadowEnabled) {
				LinearGradient shadeGradient = new LinearGradient(
						currStartX, topY, currStartX, startY, shadeColors, null,
						Shader.TileMode.MIRROR);
				paint.setShader(shadeGradient);
				canvas.drawText(lineText, currStartX, startY, paint);
			}

			// save/restore keeps the highlight clip from cutting off the next line drawn
			// afterwards.
			canvas.save();
			canvas.clipRect(currStartX, topY, currStartX1, startY + rowHeight / 2.0F);

			LinearGradient highlightGradient = new LinearGradient(
					currStartX, topY, currStartX1, startY, highlightColors,
					gradientPositions, Shader.TileMode.MIRROR);
			paint.setShader(highlightGradient);
			canvas.drawText(lineText, currStartX, startY, paint);

			// With shadows on, the highlighted part is redrawn plain and then overlaid with a
			// white-to-highlightColor vertical shade.
			if (shadowEnabled) {
				paint.setShader(null);
				canvas.drawText(lineText, currStartX, startY, paint);

				LinearGradient highlightShadeGradient = new LinearGradient(
						currStartX, topY, currStartX, startY, highlightShadeColors, null,
						Shader.TileMode.MIRROR);
				paint.setShader(highlightShadeGradient);
				canvas.drawText(lineText, currStartX, startY, paint);
			}

			canvas.restore();
			paint.setColor(normalColor);

			if (currentLineIndex < totalLineNo - 1) {
				wordArray = lyricData.getWords()[(currentLineIndex + 1)];
				wordCount = wordArray.length;

				StringBuilder sb = new StringBuilder();
				for (int wordNo = 0; wordNo < wordCount; wordNo++) {
					String currWord = wordArray[wordNo];
					sb.append(currWord);
				}

				String nextLineText = sb.toString();
				// The next line goes right-aligned on the bottom row; a line too wide for that
				// starts at leftPadding instead. Example: 600 px usable, no padding and 400 px of
				// text start at 200 px.
				float nextStartX = availableWidth - paint.measureText(nextLineText) - rightPadding;
				if (nextStartX < 0.0F) {
					nextStartX = leftPadding;
				}

				paint.setShader(null);
				canvas.drawText(nextLineText, nextStartX, startY + rowHeight, paint);

				if (shadowEnabled == true) {
					LinearGradient nextShadeGradient = new LinearGradient(nextStartX,
							startY, nextStartX, startY + rowHeight, shadeColors, null,
							Shader.TileMode.MIRROR);
					paint.setShader(nextShadeGradient);
					canvas.drawText(nextLineText, nextStartX, startY + rowHeight, paint);
				}
			}
		} else {
			String[] wordArray = lyricData.getWords()[currentLineIndex];

			int wordCount = wordArray.length;
			StringBuilder allWord = new StringBuilder();
			StringBuilder passedWord = new StringBuilder();

			for (int wordNo = 0; wordNo < wordCount; wordNo++) {
				String currWord = wordArray[wordNo];
				allWord.append(currWord);
				if (wordNo <= currentWordIndex) {
					passedWord.append(currWord);
				}
			}
			String lineText = allWord.toString();
			String passedText = passedWord.toString();

			float lineWidth = paint.measureText(lineText);
			float passedWidth = paint.measureText(passedText);
			// An odd line on the bottom row is right-aligned the same way, falling back to
			// leftPadding when it does not fit.
			float currStartX = (availableWidth - lineWidth - rightPadding);
			if (currStartX < 0.0f) {
				currStartX = leftPadding;
			}

			if (lineWidth > width && (passedWidth / availableWidth) > minPartRatio) {
				long lineStartTime = lyricData.getLineTimes()[currentLineIndex];
				long wordOffset = lyricData.getWordStartOffsets()[currentLineIndex][currentWordIndex];

				long lineOffset = lyricData.getWordStartOffsets()[currentLineIndex][(lyricData
						.getWordStartOffsets()[currentLineIndex].length - 1)];
				float offset = lineOffset - wordOffset;
				if (scrollOffset == 0) {
					highlightStart = (lineStartTime + wordOffset);
					highlightDuration = (scrollRatio * offset);
					highlightPartWidth = (lineWidth - width);
				}
				// Same timed scroll as the even branch, except that only the upper bound on the
				// elapsed time is tested.
				if (currentTime - highlightStart < highlightDuration) {
					scrollOffset = (highlightPartWidth * ((currentTime - highlightStart) / highlightDuration));
				} else {
					scrollOffset = highlightPartWidth;
				}
				if (scrollOffset > highlightPartWidth) {
					scrollOffset = highlightPartWidth;
				}
				currStartX -= scrollOffset;
			}
			// end of highlighted part
			float currStartX1 = passedWidth + currStartX - scrollX;
			float bottomY = startY + rowHeight;

			clipLeft = 0;
			clipTop = ((int) (startY - 10.0F));
			clipRight = getWidth();
			clipBottom = ((int) (bottomY + 10.0F));

			paint.setShader(null);
			canvas.drawText(lineText, currStartX, bottomY, paint);

			if (shadowEnabled) {
				LinearGradient shadeGradient = new LinearGradient(
						currStartX, startY, currStartX, bottomY, shadeColors, null,
						Shader.TileMode.MIRROR);
				paint.setShader(shadeGradient);
				canvas.drawText(lineText, currStartX, bottomY, paint);
			}

			canvas.save();
			canvas
					.clipRect(currStartX, startY, currStartX1, bottomY + rowHeight / 2.0F);

			LinearGradient highlightGradient = new LinearGradient(
					currStartX, startY, currStartX1, bottomY, highlightColors,
					gradientPositions, Shader.TileMode.MIRROR);
			paint.setShader(highlightGradient);
			canvas.drawText(lineText, currStartX, bottomY, paint);

			if (shadowEnabled) {
				paint.setShader(null);
				canvas.drawText(lineText, currStartX, bottomY, paint);

				LinearGradient highlightShadeGradient = new LinearGradient(
						currStartX, startY, currStartX, bottomY, highlightShadeColors, null,
						Shader.TileMode.MIRROR);
				paint.setShader(highlightShadeGradient);
				canvas.drawText(lineText, currStartX, bottomY, paint);
			}

			canvas.restore();
			paint.setColor(normalColor);

			if (currentLineIndex < totalLineNo - 1) {
				wordArray = lyricData.getWords()[(currentLineIndex + 1)];
				wordCount = wordArray.length;

				StringBuilder sb = new StringBuilder();
				for (int wordNo = 0; wordNo < wordCount; wordNo++) {
					String currWord = wordArray[wordNo];
					sb.append(currWord);
				}

				String nextLineText = sb.toString();
				paint.measureText(nextLineText);
				// The following line goes on the top row at the left padding.
				float nextStartX = leftPadding + 0.0F;

				paint.setShader(null);
				canvas.drawText(nextLineText, nextStartX, startY, paint);

				if (shadowEnabled) {
					LinearGradient nextShadeGradient = new LinearGradient(nextStartX,
							startY - rowHeight, nextStartX, startY, shadeColors, null,
							Shader.TileMode.MIRROR);
					paint.setShader(nextShadeGradient);
					canvas.drawText(nextLineText, nextStartX, startY, paint);
				}
			}
		}
	}

	/**
	 * Removes the side padding and gives the paint a drop shadow offset one pixel right and down,
	 * in opaque black (-16777216 as an ARGB int).
	 */
	@Override
	protected void reset() {
		super.reset();
		leftPadding = 0.0F;
		rightPadding = 0.0F;
		paint.setShadowLayer(1.0F, 1.0F, 1.0F, -16777216);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		// 1073741824 is MeasureSpec.EXACTLY. An exact height is kept, and any other mode gets two
		// rows plus vertical padding: rowHeight 50 with paddings of 10 and 10 gives 120. The width
		// spec's size is used as is.
		setMeasuredDimension(widthSize, heightMode != 1073741824
				? (int) (2.0F * rowHeight + topPadding + bottomPadding)
				: heightSize);
	}

	/**
	 * Centres the title both ways, drawing it plainly and then again under a white-to-normalColor
	 * vertical gradient.
	 */
	@Override
	protected void drawTitle(Canvas canvas) {
		paint.setColor(highlightColor);
		final int width = getWidth();
		final int height = getHeight();
		final float tWidth = paint.measureText(titleText);
		float textLeft = (width - tWidth) / 2.0f;
		float textBasline = ((height + textHeight) / 2.0f) - textDescent;
		int[] titleArray = new int[] { -1, normalColor };
		paint.setShader(null);
		canvas.drawText(titleText, textLeft, textBasline, paint);

		LinearGradient linearGradient = new LinearGradient(textLeft,
				textBasline - textHeight, textLeft, textBasline, titleArray, null,
				Shader.TileMode.MIRROR);
		paint.setShader(linearGradient);
		canvas.drawText(titleText, textLeft, textBasline, paint);
	}

}
