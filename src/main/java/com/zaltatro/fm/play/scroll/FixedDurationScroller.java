/*
 * Overrides both startScroll forms so that a nonzero duration field replaces whatever duration the
 * caller or Scroller would use. While the field is 0, the five-argument form keeps the caller's
 * duration and the four-argument form keeps Scroller's own default.
 */
package com.zaltatro.fm.play.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 可固定滚动时长的 Scroller，时长为 0 时使用传入的时长
 */
public class FixedDurationScroller extends Scroller {
  /**
   * 滚动时间
   */
  private int duration = 0;

  /**
   * The interpolator goes straight to Scroller, so it shapes every scroll started through either
   * override below.
   */
  public FixedDurationScroller(Context context, Interpolator interpolator) {
    super(context, interpolator);
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    // Example: with the field at 0, a call asking for 400 scrolls over 400; with the field at 250,
    // the same call scrolls over 250.
    if (this.duration == 0) {
      super.startScroll(startX, startY, dx, dy, duration);
    } else {
      super.startScroll(startX, startY, dx, dy, this.duration);
    }
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy) {
    // The four-argument form has no caller duration, so a zero field falls back to Scroller's
    // built-in default rather than to 0.
    if (duration == 0) {
      super.startScroll(startX, startY, dx, dy);
    } else {
      super.startScroll(startX, startY, dx, dy, duration);
    }
  }
}
