/*
 * Holds one song's timed lyrics together with the playback state that
 * LyricProgress.updateLyricState reads at the start of each call and writes back at the end, so
 * line, word, highlight and scroll progress carry over from one frame to the next. The lyrics are
 * parallel arrays indexed first by line and then by word: absolute line start times, word offsets
 * relative to their line, word durations and the word text. The package-private accessors for
 * current time, scroll target and line activity can only be reached from inside this package,
 * where LyricProgress sets them.
 */
package com.zaltatro.android.lyric;

import java.util.Map;

public class LyricData {

    private final String tag = "LyricData";

    /**
     * Word text per line; words.length is the line count that the other arrays are indexed
     * against.
     */
    private String[][] words;
    /**
     * Offsets from the line's start time. LyricProgress reads entry i + 1 as the end of word i, so
     * each row needs one more entry than the matching row in words.
     */
    private long[][] wordStartOffsets;
    private long[][] wordDurations;
    private Map<String,String> extras;
    /**
     * Absolute line start times. Entry i + 1 is read as the end of line i and entry words.length
     * as the end of the last line, so the array needs words.length + 1 entries.
     */
    private long[] lineTimes;
    private int syncIndex;

    private int lineIndex;
    /**
     * Starts at -1, which the word search in LyricProgress treats as a position before the first
     * word; the highlight step runs only for a non-negative index.
     */
    private int wordIndex = -1;
    private boolean wordSync;
    private long lineDuration;
    private long lineStartTime;
    private long wordDuration;
    private long currentTime;
    /**
     * Receives the bounds height that LyricProgress computes for the current scroll step.
     */
    private float scrollTarget;
    private float highlightWidth;
    /**
     * Scroll offset written back by LyricProgress, which compares it with the caller's default
     * offset to decide whether scrolling is still under way.
     */
    private float scrollY;

    private boolean lineActive;
    private boolean scrolling;

    public LyricData() {
    }

    /**
     * 返回同步歌词的索引
     *
     * @return
     */
    public int getSyncIndex() {
        return syncIndex;
    }

    /**
     * 设置同步歌词的索引
     *
     * @param syncIndex
     */
    public void setSyncIndex(int syncIndex) {
        this.syncIndex = syncIndex;
    }

    /**
     * 设置附加内容
     *
     * @param extras
     */
    public void setExtras(Map<String,String> extras) {
        this.extras = extras;
    }


    /**
     * 返回行的开始时间
     *
     * @return
     */
    public long[] getLineTimes() {
        return lineTimes;
    }

    /**
     * 设置行的开始时间
     *
     * @param lineTimes
     */
    public void setLineTimes(long[] lineTimes) {
        this.lineTimes = lineTimes;
    }

    /**
     * 返回歌词内容
     *
     * @return
     */
    public String[][] getWords() {
        return words;
    }

    /**
     * 设置歌词内容
     *
     * @param words
     */
    public void setWords(String[][] words) {
        this.words = words;
    }

    /**
     * 返回歌词开始时间偏移量
     *
     * @return
     */
    public long[][] getWordStartOffsets() {
        return wordStartOffsets;
    }

    /**
     * 设置歌词开始时间偏移量
     *
     * @param wordStartOffsets
     */
    public void setWordStartOffsets(long[][] wordStartOffsets) {
        this.wordStartOffsets = wordStartOffsets;
    }

    /**
     * 返回歌词字段时间持续时长
     *
     * @return
     */
    public long[][] getWordDurations() {
        return wordDurations;
    }

    /**
     * 设置歌词字段时间持续时长
     *
     * @param wordDurations
     */
    public void setWordDurations(long[][] wordDurations) {
        this.wordDurations = wordDurations;
    }

    /**
     * @return 返回开始行索引
     */
    public int getLineIndex() {
        return lineIndex;
    }

    /**
     * 设置开始行索引
     *
     * @param lineIndex
     */
    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    /**
     * @return 返回开始字段的索引
     */
    public int getWordIndex() {
        return wordIndex;
    }

    /**
     * 设置开始字段的索引
     *
     * @param wordIndex
     */
    public void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    /**
     * 字段是否同步
     *
     * @return
     */
    public boolean isWordSync() {
        return wordSync;
    }

    /**
     * 设置字段是否同步
     *
     * @param wordSync 同步标志(布尔类型)
     */
    public void setWordSync(boolean wordSync) {
        this.wordSync = wordSync;
    }

    public float getHighlightWidth() {
        return highlightWidth;
    }

    public void setHighlightWidth(float highlightWidth) {
        this.highlightWidth = highlightWidth;
    }

    public float getScrollY() {
        return scrollY;
    }

    public void setScrollY(float scrollY) {
        this.scrollY = scrollY;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public long getLineDuration() {
        return lineDuration;
    }

    public void setLineDuration(long lineDuration) {
        this.lineDuration = lineDuration;
    }

    public long getLineStartTime() {
        return lineStartTime;
    }

    public void setLineStartTime(long lineStartTime) {
        this.lineStartTime = lineStartTime;
    }

    public long getWordDuration() {
        return wordDuration;
    }

    public void setWordDuration(long wordDuration) {
        this.wordDuration = wordDuration;
    }

    long getCurrentTime() {
        return currentTime;
    }

    void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
    float getScrollTarget() {
        return scrollTarget;
    }

    void setScrollTarget(float scrollTarget) {
        this.scrollTarget = scrollTarget;
    }

    boolean isLineActive() {
        return lineActive;
    }

    void setLineActive(boolean lineActive) {
        this.lineActive = lineActive;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
