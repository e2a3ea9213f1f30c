/*
 * Advances the playback state in a LyricData to a given time. It finds the line and word being
 * played, measures the current word with the given Paint to size its highlight, and derives the
 * scroll offset and scroll target for a line change. All state is read from the LyricData into
 * locals, updated, and written back at the end, so successive calls carry progress forward; the
 * clamped time is also kept in a static field shared by every caller. A null LyricData leaves
 * everything untouched.
 */
package com.zaltatro.android.lyric;

import android.graphics.Paint;

class LyricProgress {
    static long currentTime;

    /**
     * defaultScrollY is the full scroll distance, which is scaled by elapsed time before it is
     * stored as scrollY; the height computed from boundsHeight and baseLineHeight is stored as
     * scrollTarget.
     */
    public static void updateLyricState(LyricData lyricData,long actualTime,Paint mLineTextPaint,float defaultScrollY,float boundsHeight,float baseLineHeight){
        if(lyricData!=null){
            long currentTime= actualTime;
            // Negative times become 0, so the line and word searches below see no time before the
            // song starts.
            if(currentTime<0){
                currentTime=0;
            }
            LyricProgress.currentTime= currentTime;


            long[] lineTimes = lyricData.getLineTimes();
            long[][] wordStartOffsets = lyricData.getWordStartOffsets();
            long[][] wordDurations = lyricData.getWordDurations();
            String[][] words =lyricData.getWords();
            int lineIndex = lyricData.getLineIndex();
            int wordIndex = lyricData.getWordIndex();
            boolean wordSync=lyricData.isWordSync();
            long lineDuration = lyricData.getLineDuration();
            long lineStartTime = lyricData.getLineStartTime();
            long wordDuration = lyricData.getWordDuration();
            boolean scrolling=lyricData.isScrolling();
            boolean lineActive=lyricData.isLineActive();
            float highlightWidth = lyricData.getHighlightWidth();
            float scrollY=lyricData.getScrollY();

            long start = 0;
            long finish = 0;

            long lineFinish = 0;
            long wordStart = 0;
            long wordFinish = 0;

            // Distance the scroll target travels during a line change; abs keeps it non-negative
            // whichever height is larger.
            float scrollHeight=Math.abs(boundsHeight-baseLineHeight);

            if (lineIndex < words.length) {
                // find line by time
                if (lineIndex < 0) {
                    lineFinish = 0;
                } else {
                    // End of the current line, found as its start time plus the last word offset
                    // plus the last word duration. A new line is taken only once this time has
                    // passed.
                    lineFinish = lineTimes[lineIndex] + wordStartOffsets[lineIndex][wordStartOffsets[lineIndex].length - 1] + wordDurations[lineIndex][wordDurations[lineIndex].length - 1];
                }

                int length=words.length;
                for (int i = lineIndex; i < length; i++) {
                    if (i < 0) {
                        start = 0;
                    } else {
                        start = lineTimes[i];
                    }
                    finish = lineTimes[i + 1];

                    if (currentTime >= start && currentTime < finish && currentTime >= lineFinish && lineIndex != i) {
                        // 检测到当前播放行
                        lineDuration = finish - start;
                        lineIndex = i;
                        wordIndex = 0;
                        highlightWidth = 0;
                        scrollY = 0;
                        lineActive = true;
                        lineStartTime=start;
                        break;
                    } else {
                        // Not matching this line, continuing search.
                        if (i + 1 == length) {
                            lineActive = false;
                        }
                        continue;
                    }
                }
                // If no line was found from -1, or the time is past the end of the last line, the
                // state jumps to the last word of the last line.
                if(lineIndex == -1 || currentTime >= lineTimes[words.length]){
                    lineIndex = words.length - 1;
                    wordIndex = words[lineIndex].length - 1;

                }
            }
            if(lineIndex >= 0 && lineIndex < words.length) {
                long timeDelta = lineTimes[lineIndex];
                // findWordByTime
                for (int i = wordIndex; i < words[lineIndex].length; i++) {
                    if (i < 0) {
                        wordStart = 0;
                    } else {
                        wordStart = wordStartOffsets[lineIndex][i] + timeDelta;
                    }
                    wordFinish = wordStartOffsets[lineIndex][i + 1] + timeDelta;
                    if (currentTime >= wordStart && currentTime < wordFinish && i != wordIndex) {
                        wordDuration = wordFinish - wordStart;
                        wordIndex = i;
                    }
                }
                // wordDuration > 0 guards the division below. It stays 0 until some word has
                // matched.
                if (wordIndex >= 0 && wordDuration > 0 && wordIndex < words[lineIndex].length) {
                    wordFinish = timeDelta + wordStartOffsets[lineIndex][wordIndex + 1];
                    float wordWidth = mLineTextPaint.measureText(words[lineIndex][wordIndex]);
                    // This is the width still to be sung, not the width already sung: it starts at
                    // the full word width and falls to 0 at the word's end. Example: width 120,
                    // duration 400 and 300 ms left give 300 * 120 / 400 = 90.
                    highlightWidth = ((wordFinish - currentTime) * wordWidth) / wordDuration;
                    if (highlightWidth < 0) {
                        highlightWidth = 0;
                    }
                    if (highlightWidth > wordWidth) {
                        highlightWidth = wordWidth;
                    }
                } else if (highlightWidth < 0) {
                    highlightWidth = 0;
                }

                if (lineDuration > 0 && lineIndex < words.length) {
                    finish = lineTimes[lineIndex + 1];


                    if(wordSync){//是否为following情况下的滚动，逐字定位
                        //如果当前播放时间-开始时间小于持续时间，进行歌词滚动
                        if (currentTime - lineStartTime < lineDuration) {

                            if (finish < currentTime) {
                                defaultScrollY = 0;
                            } else {
                                defaultScrollY = (currentTime - lineStartTime) * defaultScrollY /lineDuration;
                            }

                            // The target moves over half the line duration, twice as fast as the
                            // offset above, and Math.min keeps it at or below the boundsHeight
                            // passed in.
                            float scrollYDelta = finish < currentTime ? 0
                                    : ((currentTime - lineStartTime) * scrollHeight / ((lineDuration / 2)));
                            float targetScrollY=baseLineHeight + scrollYDelta;

                            boundsHeight = Math.min(targetScrollY, boundsHeight);
                        }else if (scrollY == defaultScrollY) {
                            defaultScrollY=scrollY;
                        }
                    }else{
                        // scrolling takes at most 600 ms per line
                        if (lineDuration > 2L * 600L) {
                            // Lines longer than 1200 ms scroll during their first 600 ms. Example:
                            // scrollHeight 40 at 150 ms in gives 150 * 40 / 600 = 10 added to
                            // baseLineHeight.
                            if (currentTime - lineStartTime >= 0 && currentTime - lineStartTime < 600L) {
                                if (finish < currentTime) {
                                    defaultScrollY = 0;
                                } else {
                                    defaultScrollY = (currentTime - lineStartTime) * defaultScrollY / 600L;
                                }
                                float scrollYDelta = finish < currentTime ? 0
                                        : (currentTime - lineStartTime) * scrollHeight / 600L;
                                boundsHeight = baseLineHeight + scrollYDelta;

                                scrolling = true;
                            } else if (defaultScrollY != scrollY) {
                                scrolling = true;
                            } else {
                                scrolling = false;
                                defaultScrollY = scrollY;
                            }
                        } else if (currentTime - lineStartTime >= 0
                                && currentTime - lineStartTime < lineDuration / 2) {
                            // Lines of 1200 ms or less scroll during their first half instead. A
                            // 1000 ms line with scrollHeight 40 gets 40 * 250 / 500 = 20 added at
                            // 250 ms.
                            if (finish < currentTime) {
                                defaultScrollY = 0;
                            } else {
                                defaultScrollY = defaultScrollY * (currentTime - lineStartTime)
                                        / (lineDuration / 2);
                            }
                            float scrollYDelta = finish < currentTime ? 0
                                    : scrollHeight * (currentTime - lineStartTime)
                                    / (lineDuration / 2);
                            boundsHeight = baseLineHeight + scrollYDelta;
                            scrolling = true;
                        } else if (defaultScrollY != scrollY) {
                            scrolling = true;
                        } else {
                            scrolling = false;
                            defaultScrollY = scrollY;
                        }
                    }
                } else if (defaultScrollY != scrollY) {
                    scrolling = true;
                } else {
                    // Without a positive line duration the target rests at baseLineHeight, and the
                    // stored offset takes the local scrollY.
                    boundsHeight = baseLineHeight;
                    defaultScrollY = scrollY;
                }
            } else {
                boundsHeight = baseLineHeight;
                defaultScrollY = scrollY;
            }
            // Only these values are written back; wordSync and the lyric arrays are read here but
            // not changed.
            lyricData.setLineIndex(lineIndex);
            lyricData.setWordIndex(wordIndex);
            lyricData.setHighlightWidth(highlightWidth);
            lyricData.setLineDuration(lineDuration);
            lyricData.setWordDuration(wordDuration);

            lyricData.setScrolling(scrolling);
            lyricData.setLineStartTime(lineStartTime);

            lyricData.setCurrentTime(currentTime);
            lyricData.setScrollTarget(boundsHeight);

            lyricData.setScrollY(defaultScrollY);
            lyricData.setLineActive(lineActive);
        }

    }

}
