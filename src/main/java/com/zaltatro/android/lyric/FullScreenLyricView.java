/*
 * Draws a full-screen lyric list with the current line near the vertical centre and context lines
 * above and below it. The context lines use a separate paint whose alpha fades with distance from
 * the current line. Each frame, drawLyric reads word progress, scroll height and the growing text
 * size from lyricData, then works out how many lines fit. It clamps that count to visibleLines and
 * to the lines that exist, then draws the current line, the lines above and the lines below.
 * layoutMode 1 centres the current line alone; any other mode draws it paired with the next line.
 * alignment sets left, centre or right placement for every line and the title.
 */
package com.zaltatro.android.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

public class FullScreenLyricView extends LyricView {

	// text size of the lines around the current one
	float baseTextSize;
	/**
	 * Font height of lyricPaint, recomputed by initPaint.
	 */
	float lineHeight;

	// lyric display mode
	protected int layoutMode = 1;// normal
	protected int alignment = 2;// center
	/**
	 * When positive (above 1 in the paired layout), caps the lines shown; drawLyric rounds it in
	 * place to an odd count in layout 1 and to an even count otherwise.
	 */
	protected int visibleLines;

	/**
	 * Paint for the context lines; the current line and, in the paired layout, the next line use
	 * the inherited paint.
	 */
	Paint lyricPaint;

	private float minPartRatio = 0.75f;
	private float scrollRatio = 0.3f;
	private boolean compact = false;
	/**
	 * When true, context lines use baseTextSize instead of the large size.
	 */
	private boolean useBaseSize = true;
	/**
	 * When false, the current line is drawn at the large size instead of the size reported by
	 * lyricData.
	 */
	private boolean autoSize = true;

	/**
	 * Scroll state carried between frames, captured together while scrollOffset is zero and reset
	 * when lyricData reports the line as active.
	 */
	private float scrollOffset;
	private float highlightStart;
	private float highlightDuration;
	private float overflowWidth;

	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;

	public FullScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FullScreenLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Number of lines of the given height and spacing that fit into the
	 * given height.
	 */
	private int calcLineIndex(float height, float lineHeight, float lineSpace,
			float spanX) {
		return (int) Math.floor((height + lineSpace) / (lineHeight + lineSpace));
	}

	/**
	 * Synchronized on the view, so the scroll fields are updated by one draw at a time; returns
	 * early without lyric data.
	 */
	@Override
	protected synchronized void drawLyric(Canvas canvas) {
		if (lyricData == null) { // there are no lyric
			return;
		}

		int[] highlightColors = new int[] { highlightColor, normalColor };

		int lineIndex = lyricData.getLineIndex();
		int wordIndex = lyricData.getWordIndex();
		boolean isScrolling = lyricData.isScrolling();

		float scrollX = lyricData.getHighlightWidth();
		float scrollLineHeight = lyricData.getScrollY(); // scrollup height
		// is sync line
		int syncIndex = lyricData.getSyncIndex();
		// textsize is the current line's size during a scroll; the line just above gets the
		// complement, so the two sizes always sum to otherTextSize plus largeTextSize.
		float textsize = lyricData.getScrollTarget();
		float largeTextSize = getLargeTextSize();
		float otherTextSize = getCurrentTextSize();
		boolean isLineActive = lyricData.isLineActive();
		long currentTime = lyricData.getCurrentTime();
		if (isLineActive) {
			scrollOffset = 0;
		}
		if (!autoSize)
			textsize = largeTextSize;

		int width = getWidth();
		int height = getHeight();
		float viewWidth = width - leftPadding - rightPadding;
		float viewHeight = height - topPadding - bottomPadding;
		int viewCapacityColumn = calcLineIndex(viewHeight, textHeight, lineSpacing, lineHeight);
		float viewCenterY = height / 2.0F;

		int lineNoMax = lyricData.getWords().length;
		// With the shader cleared, the current line is drawn plainly in highlightColor unless
		// syncIndex is 1.
		paint.setShader(null);
		paint.setTextSize(textsize);
		paint.setColor(highlightColor);

		lyricPaint.setColor(normalColor);

		if (layoutMode == 1) {
			// Rounds the capacity down to an odd count and halves it: 8 lines gives 7, so 3 lines
			// below and 3 above the current line.
			int downLineNo = viewCapacityColumn % 2 == 0 ? viewCapacityColumn - 1
					: viewCapacityColumn;

			downLineNo /= 2;
			// One colour per distance from the current line, plus one extra entry because a scroll
			// adds a line above.
			String[] lineColors = buildGradientColors(normalColor, downLineNo);

			// Baseline before the scroll offset; subtracting scrollLineHeight moves the current
			// line, and every line placed relative to it, upward.
			float baselineY = viewCenterY + textHeight / 2.0F + rowHeight - (downLineNo + 1) * textDescent;
			// visibleLines is forced odd in the field itself and then caps each side; 4 becomes 3
			// and allows one line on each side.
			if (visibleLines > 0) {
				if (visibleLines % 2 == 0) {
					--visibleLines;
				}
				if (downLineNo > visibleLines / 2) {
					downLineNo = visibleLines / 2;
				}
			}
			int upLineNo = downLineNo;
			if (isScrolling) {
				upLineNo++;
			}

			// Nothing is drawn above the first line or below the last. The limits also clamp to
			// lines that exist, so at index 1 with 3 lines per side only one line above is drawn.
			if (lineIndex == 0)
				upLineNo = 0;
			else if (lineIndex + 1 == lineNoMax) {
				downLineNo = 0;
			}
			int upLimit = Math.min(upLineNo, lineIndex);
			int downLimit = Math.min(downLineNo, lineNoMax - lineIndex - 1);

			// draw current line
			if (lineIndex == 0) {
				scrollLineHeight = rowHeight;
				paint.setTextSize(largeTextSize);
			}
			float baseLineOfCurrentLine = baselineY - scrollLineHeight;
			String[] wordArray = lyricData.getWords()[lineIndex];
			int wordCount = wordArray.length;
			StringBuilder sb1 = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			float highlightWidth = 0.0f;
			// highlightWidth is the width of the current word alone, used by the centred clip
			// window.
			for (int wordNo = 0; wordNo < wordCount; wordNo++) {
				String currWord = wordArray[wordNo];
				sb1.append(currWord);
				if (wordNo <= wordIndex) {
					sb2.append(currWord);
					if (wordNo == wordIndex) {
						highlightWidth = paint.measureText(currWord);
					}
				}
			}
			String lineText = sb1.toString();
			String passedText = sb2.toString();
			float lineWidth = paint.measureText(lineText);
			float passedWidth = paint.measureText(passedText);

			float currStartX = 0.0f;
			// Alignment codes: 2 is centre, 1 is left, anything else is right, all within the
			// usable width before leftPadding is added.
			if (alignment == 2) {
				currStartX = (viewWidth - lineWidth) / 2.0f;
			} else if (alignment == 1) {
				currStartX = 0.0f;
			} else {
				currStartX = viewWidth - lineWidth;
			}

			// line wider than the view and mostly sung: scroll it
			if (alignment == 1) {
				if ((lineWidth > width) && (passedWidth / viewWidth > minPartRatio)) {
					long lineStartTime = lyricData.getLineTimes()[lineIndex];
					long wordOffset = lyricData.getWordStartOffsets()[lineIndex][wordIndex];
					long lineOffset = lyricData.getWordStartOffsets()[lineIndex][(lyricData
							.getWordStartOffsets()[lineIndex].length - 1)];
					float offset = lineOffset - wordOffset;
					if (scrollOffset == 0) {
						highlightStart = (wordOffset + lineStartTime);
						highlightDuration = (scrollRatio * offset);
						overflowWidth = (lineWidth - width);
					}

					float delta = (currentTime - highlightStart);
					if ((delta > 0) && (delta < highlightDuration)) {
						scrollOffset = (overflowWidth * (delta / highlightDuration));
					} else {
						scrollOffset = overflowWidth;
					}
					if (scrollOffset > overflowWidth) {
						scrollOffset = overflowWidth;
					}
					currStartX -= scrollOffset;
				}
			}
			currStartX += leftPadding;

			// Horizontal clip bounds. Left-aligned lines cover the whole width when over-wide,
			// otherwise the sung part plus 10 px. Centred lines get a window starting 10 px before
			// the current word, spanning its width plus scrollX plus 20 px. Right-aligned lines
			// run from the line start to the view edge.
			if (alignment == 1) {
				if (lineWidth >= width) {
					clipLeft = 0;
					clipRight = getWidth();
				} else {
					clipLeft = 0;
					clipRight = ((int) (clipLeft + passedWidth + 10.0f));
				}
			} else if (alignment == 2) {
				clipLeft = (int) (currStartX + passedWidth - highlightWidth - 10.0f);
				clipRight = ((int) (highlightWidth + clipLeft + scrollX + 20.0f));
			} else {
				// right align set to all view
				clipLeft = (int) (viewWidth - lineWidth);
				clipRight = getWidth();
			}
			// Vertically the clip reaches a row plus 10 px above the baseline and the line spacing
			// plus 10 px below it.
			clipTop = ((int) (baseLineOfCurrentLine - rowHeight - 10.0f));
			clipBottom = ((int) (baseLineOfCurrentLine + lineSpacing + 10.0f));

			// Two equal stops give a hard edge: highlightColor to its left, normalColor to its
			// right. Example: a 400 px line with 200 px sung and scrollX 40 puts the stop at 0.45,
			// so the first 180 px are highlighted.
			if (syncIndex == 1) {
				float stop = (passedWidth - scrollX) / lineWidth;
				float[] gradientPositions = new float[] { stop, stop };
				LinearGradient highlightGradient = new LinearGradient(
						currStartX, baseLineOfCurrentLine, currStartX + lineWidth,
						baseLineOfCurrentLine, highlightColors, gradientPositions,
						Shader.TileMode.MIRROR);
				paint.setShader(highlightGradient);
			}
			canvas.drawText(lineText, currStartX, baseLineOfCurrentLine, paint);

			// Lines above, nearest first; they are spaced by rowHeight whatever their text size.
			for (int up = 1; up <= upLimit; ++up) {
				if (up == 1) {
					lyricPaint.setTextSize(otherTextSize + largeTextSize - textsize);
				} else {
					lyricPaint.setTextSize(otherTextSize);
				}
				// Colours fade with distance; Color.parseColor accepts the #AARRGGBB strings from
				// buildGradientColors.
				lyricPaint.setColor(Color.parseColor(lineColors[(up - 1)]));
				StringBuilder upLine = new StringBuilder();
				wordArray = lyricData.getWords()[(lineIndex - up)];
				wordCount = wordArray.length;

				for (int wordNo = 0; wordNo < wordCount; ++wordNo) {
					String currWord = wordArray[wordNo];
					upLine.append(currWord);
				}

				String upText = upLine.toString();
				lineWidth = lyricPaint.measureText(upText);

				float alignedX = 0.0f;
				if (alignment == 2) {
					alignedX = (viewWidth - lineWidth) / 2.0f;
				} else if (alignment == 1) {
					alignedX = 0.0f;
				} else {
					alignedX = viewWidth - lineWidth;
				}

				float upStartX = alignedX + leftPadding;
				float upLineY = baseLineOfCurrentLine - up * rowHeight;
				canvas.drawText(upText, upStartX, upLineY, lyricPaint);
			}
			// Lines below are all drawn at otherTextSize.
			lyricPaint.setTextSize(otherTextSize);
			for (int down = 1; down <= downLimit; ++down) {
				lyricPaint.setColor(Color.parseColor(lineColors[(down - 1)]));
				StringBuilder downLine = new StringBuilder();
				wordArray = lyricData.getWords()[(lineIndex + down)];
				wordCount = wordArray.length;

				for (int wordNo = 0; wordNo < wordCount; ++wordNo) {
					String currWord = wordArray[wordNo];
					downLine.append(currWord);
				}

				String downText = downLine.toString();
				lineWidth = lyricPaint.measureText(downText);
				float alignedX = 0.0f;
				if (alignment == 2) {
					alignedX = (viewWidth - lineWidth) / 2.0f;
				} else if (alignment == 1) {
					alignedX = 0.0f;
				} else {
					alignedX = viewWidth - lineWidth;
				}

				float downStartX = alignedX + leftPadding;
				float downLineY = baseLineOfCurrentLine + down * rowHeight;
				canvas.drawText(downText, downStartX, downLineY, lyricPaint);
			}
		} else {// from top to bottom
			// Paired layout: the capacity is made even, the two rows of the current and next line
			// are removed, and the rest is split, so 8 or 9 gives 3 lines on each side.
			if (viewCapacityColumn % 2 == 1) {
				--viewCapacityColumn;
			}
			viewCapacityColumn -= 2;

			int downLineNo = viewCapacityColumn / 2;
			String[] lineColors = buildGradientColors(normalColor, downLineNo);
			float baselineY = viewCenterY - lineSpacing / 2.0F + rowHeight - (downLineNo + 1) * textDescent;

			// visibleLines is forced even in place; 6 allows (6 - 2) / 2 = 2 lines on each side of
			// the pair.
			if (visibleLines > 1) {
				if (visibleLines % 2 == 1) {
					--visibleLines;
				}
				if (downLineNo > (visibleLines - 2) / 2) {
					downLineNo = (visibleLines - 2) / 2;
				}
			}
			int upLineNo = downLineNo;

			if (isScrolling) {
				upLineNo += 1;
			}

			// Lines below start after the next line, so they run out two lines before the end; the
			// -2 in downLimit keeps lineIndex + 1 + down inside the array.
			if (lineIndex == 0)
				upLineNo = 0;
			else if (lineIndex + 2 == lineNoMax) {
				downLineNo = 0;
			}
			int upLimit = Math.min(upLineNo, lineIndex);
			int downLimit = Math.min(downLineNo, lineNoMax - lineIndex - 2);

			// draw current line
			if (lineIndex == 0) {
				scrollLineHeight = rowHeight;
				paint.setTextSize(largeTextSize);
			}
			float baseLineOfCurrentLine = baselineY - scrollLineHeight;
			String[] wordArray = lyricData.getWords()[lineIndex];
			int wordCount = wordArray.length;
			StringBuilder sb1 = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			float highlightWidth = 0.0f;
			for (int wordNo = 0; wordNo < wordCount; wordNo++) {
				String currWord = wordArray[wordNo];
				sb1.append(currWord);
				if (wordNo <= wordIndex) {
					sb2.append(currWord);
					if (wordNo == wordIndex) {
						highlightWidth = paint.measureText(currWord);
					}
				}
			}
			String lineText = sb1.toString();
			String passedText = sb2.toString();
			float lineWidth = paint.measureText(lineText);
			float passedWidth = paint.measureText(passedText);

			float currStartX = 0.0f;
			if (alignment == 2) {
				currStartX = (viewWidth - lineWidth) / 2.0f;
			} else if (alignment == 1) {
				currStartX = 0.0f;
			} else {
				currStartX = viewWidth - lineWidth;
			}

			if (alignment == 1) {
				if ((lineWidth > width) && (passedWidth / viewWidth > minPartRatio)) {
					long lineStartTime = lyricData.getLineTimes()[lineIndex];
					long wordOffset = lyricData.getWordStartOffsets()[lineIndex][wordIndex];
					long lineOffset = lyricData.getWordStartOffsets()[lineIndex][(lyricData
							.getWordStartOffsets()[lineIndex].length - 1)];
					float offset = lineOffset - wordOffset;
					if (scrollOffset == 0) {
						highlightStart = (wordOffset + lineStartTime);
						highlightDuration = (scrollRatio * offset);
						overflowWidth = (lineWidth - width);
					}

					float delta = (currentTime - highlightStart);
					if ((delta > 0) && (delta < highlightDuration)) {
						scrollOffset = (overflowWidth * (delta / highlightDuration));
					} else {
						scrollOffset = overflowWidth;
					}
					if (scrollOffset > overflowWidth) {
						scrollOffset = overflowWidth;
					}
					currStartX -= scrollOffset; 
				}
			}
			currStartX += leftPadding;

			if (alignment == 1) {
				if (lineWidth >= width) {
					clipLeft = 0;
					clipRight = getWidth();
				} else {
					clipLeft = 0;
					clipRight = ((int) (clipLeft + passedWidth + 10.0f));
				}
			} else if (alignment == 2) {
				clipLeft = (int) (currStartX + passedWidth - highlightWidth - 10.0f);
				clipRight = ((int) (highlightWidth + clipLeft + scrollX + 20.0f));
			} else {
				// right align set to all view
				clipLeft = (int) (viewWidth - lineWidth);
				clipRight = getWidth();
			}
			clipTop = ((int) (baseLineOfCurrentLine - rowHeight - 10.0f));
			clipBottom = ((int) (baseLineOfCurrentLine + lineSpacing + 10.0f));

			if (syncIndex == 1) {
				float stop = (passedWidth - scrollX) / lineWidth;
				float[] gradientPositions = new float[] { stop, stop };
				LinearGradient highlightGradient = new LinearGradient(
						currStartX, baseLineOfCurrentLine, currStartX + lineWidth,
						baseLineOfCurrentLine, highlightColors, gradientPositions,
						Shader.TileMode.MIRROR);
				paint.setShader(highlightGradient);
			}
			canvas.drawText(lineText, currStartX, baseLineOfCurrentLine, paint);

			// draw second line
			paint.setShader(null);
			paint.setColor(normalColor);
			if (lineIndex < lineNoMax - 1) {
				wordArray = lyricData.getWords()[(lineIndex + 1)];
				wordCount = wordArray.length;
				StringBuilder sb = new StringBuilder();
				for (int wordNo = 0; wordNo < wordCount; wordNo++) {
					String currWord = wordArray[wordNo];
					sb.append(currWord);
				}

				String nextText = sb.toString();
				lineWidth = paint.measureText(nextText);

				float downCurrStartX = 0.0f;
				if (alignment == 2) {
					downCurrStartX = (viewWidth - lineWidth) / 2.0f;
				} else if (alignment == 1) {
					downCurrStartX = 0.0f;
				} else {
					downCurrStartX = viewWidth - lineWidth;
				}

				downCurrStartX += leftPadding;
				canvas.drawText(nextText, downCurrStartX, baseLineOfCurrentLine
						+ rowHeight, paint);
			}

			for (int up = 1; up <= upLimit; ++up) {
				if (up == 1) {
					lyricPaint.setTextSize(otherTextSize + largeTextSize - textsize);
				} else {
					lyricPaint.setTextSize(otherTextSize);
				}
				lyricPaint.setColor(Color.parseColor(lineColors[(up - 1)]));
				String[] upWords = lyricData.getWords()[(lineIndex - up)];
				int upWordCount = upWords.length;
				StringBuilder upLine = new StringBuilder();
				for (int wordNo = 0; wordNo < upWordCount; ++wordNo) {
					String upWord = upWords[wordNo];
					upLine.append(upWord);
				}
				String upText = upLine.toString();
				lineWidth = lyricPaint.measureText(upText);

				float alignedX = 0.0f;
				if (alignment == 2) {
					alignedX = (viewWidth - lineWidth) / 2.0f;
				} else if (alignment == 1) {
					alignedX = 0.0f;
				} else {
					alignedX = viewWidth - lineWidth;
				}

				float upStartX = alignedX + leftPadding;
				float upLineY = baseLineOfCurrentLine - up * rowHeight;
				canvas.drawText(upText, upStartX, upLineY, lyricPaint);
			}
			lyricPaint.setTextSize(otherTextSize);
			for (int down = 1; down <= downLimit; ++down) {
				lyricPaint.setColor(Color.parseColor(lineColors[(down - 1)]));
				StringBuilder downLine = new StringBuilder();
				String[] downWords = lyricData.getWords()[(lineIndex + 1 + down)];
				int downWordCount = downWords.length;
				for (int wordNo = 0; wordNo < downWordCount; ++wordNo) {
					String downWord = downWords[wordNo];
					downLine.append(downWord);
				}
				String downText = downLine.toString();
				lineWidth = lyricPaint.measureText(downText);
				
				float alignedX = 0.0f;
				if (alignment == 2) {
					alignedX = (viewWidth - lineWidth) / 2.0f;
				} else if (alignment == 1) {
					alignedX = 0.0f;
				} else {
					alignedX = viewWidth - lineWidth;
				}

				float downStartX = alignedX + leftPadding;
				// Shifted by an extra row to leave room for the next line.
				float downLineY = baseLineOfCurrentLine + rowHeight + down * rowHeight;
				canvas.drawText(downText, downStartX, downLineY, lyricPaint);
			}
		}
	}

	/**
	 * Builds count + 1 colour strings that keep the RGB of color and step its alpha down by 80% of
	 * the alpha divided over the entries. Example: 0xFFFFFFFF with count 2 gives a step of
	 * (int)(255 × 0.8 / 3) = 68 and alphas 187, 119 and 51, that is #bbFFFFFF, #77FFFFFF and
	 * #33FFFFFF.
	 */
	private String[] buildGradientColors(int color, int count) {
		String colorHex = String.format("#%06X", new Object[] { Integer
				.valueOf(color & ~0) });
		int alpha = 255;
		String rgb = "666666";

		// The first two hex digits are read as alpha and the remainder as the RGB part.
		if (!TextUtils.isEmpty(colorHex)) {
			String hex = colorHex.replace("#", "");
			alpha = Integer.parseInt(hex.substring(0, 2), 16);
			rgb = colorHex.replace("#", "").substring(2);
		}

		String[] colors = new String[count + 1];
		int step = (int) (alpha * 0.8D / colors.length);

		for (int index = 0;; index++) {
			if (index >= colors.length)
				return colors;
			String alphaHex = Integer.toHexString(alpha - (index + 1) * step);
			String zeroHex = "0";
			// An alpha of exactly zero becomes 0x11, and single-digit alphas are zero-padded so
			// the string keeps the #AARRGGBB form.
			if (zeroHex.equals(alphaHex)) {
				alphaHex = "11";
			}
			if (alphaHex.length() == 1) {
				alphaHex = "0" + alphaHex;
			}
			String lineColor = "#" + alphaHex + rgb;
			colors[index] = lineColor;
		}
	}

	/**
	 * Size of the current line when autoSize is off and when it is the first line.
	 */
	protected float getLargeTextSize() {
		return defaultTextSize;
	}

	/**
	 * Text size of the lines other than the current one.
	 */
	protected float getCurrentTextSize() {
		if (useBaseSize)
			return baseTextSize;
		return getLargeTextSize();
	}

	@Override
	protected void initPaint() {
		// lyricPaint is created once and reconfigured on every call; its size follows
		// getCurrentTextSize, so it picks up baseTextSize as set at call time.
		super.initPaint();
		if (lyricPaint == null) {
			lyricPaint = new Paint();
		}
		lyricPaint.setAntiAlias(true);
		lyricPaint.setStrokeCap(Paint.Cap.ROUND);
		lyricPaint.setTextSize(getCurrentTextSize()); // 设置非正常行的字体大小
		Typeface typeface = Typeface.defaultFromStyle(0);
		lyricPaint.setTypeface(typeface);
		lineHeight = getFontHeight(lyricPaint);
	}

	@Override
	protected void reset() {
		super.reset();
		setBaseTextSize(defaultTextSize);
		leftPadding = 0.0F;
		rightPadding = 0.0F;
	}

	private void setBaseTextSize(float size) {
		// Context lines are 6 units smaller than the given size unless that would not be positive:
		// 30 gives 24, while 5 stays 5.
		float step = 6.0F;
		float reduced = size - step;
		float limit = 0.0F;
		if (reduced <= limit) {
			baseTextSize = size;
			return;
		}

		step = size - 6.0F;
		baseTextSize = step;
	}

	/**
	 * Uses the same alignment codes as the lyrics but across the full view width, centred
	 * vertically on the text height and drawn plainly in normalColor.
	 */
	@Override
	protected void drawTitle(Canvas canvas) {
		paint.setShader(null);
		paint.setColor(normalColor);
		int width = getWidth();
		int height = getHeight();
		float textWidth = paint.measureText(titleText);

		float textLeft = 0.0f;
		if (alignment == 1) {
			textLeft = 0.0f;
		} else if (alignment == 2) {
			textLeft = (width - textWidth) / 2.0f;
		} else {
			textLeft = width - textWidth;
		}

		float baseline = (height + textHeight) / 2.0F - textDescent;
		canvas.drawText(titleText, textLeft, baseline, paint);
	}
}
