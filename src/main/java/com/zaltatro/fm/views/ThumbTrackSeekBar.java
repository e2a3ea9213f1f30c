/*
 * Lets a seek bar respond only to touches that start on its thumb; a press anywhere else on the
 * track returns false, which leaves the gesture to the parent view. The press makes this decision
 * once by testing the touch point against the thumb's bounds, which are read from AbsSeekBar
 * through reflection. The resulting flag then governs the move and release events of the same
 * gesture and is reset when the gesture ends.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.lang.reflect.Field;

/**
 * 描述： 控制事件穿透，只有点击到thumb,才触发拖动事件 如果点击在track上，则让外层view处理事件
 * <p/>
 */
public class ThumbTrackSeekBar extends SeekBar {

    /**
     * Set on each press and kept for the rest of that gesture. It starts true, so if the thumb
     * cannot be found, touches still reach SeekBar as usual.
     */
    private boolean mTouchOnThumb = true;

    public ThumbTrackSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 默认构造函数
     *
     * @param context
     */
    public ThumbTrackSeekBar(Context context) {
        this(context, null);
    }

    /**
     * 默认构造函数
     *
     * @param context
     * @param attrs
     */
    public ThumbTrackSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // 判断是不是点击的滑块
                Drawable dr = findThumbDrawable();
                if (dr != null) {
                    // copyBounds returns a new Rect, so the shifting and widening below leave the
                    // drawable's own bounds unchanged.
                    Rect rect = dr.copyBounds();
                    // Thumb bounds are relative to the padded, thumb-offset drawing origin.
                    rect.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
                    // Adds 20 px of slack on each side to make the thumb easier to hit. For
                    // example, bounds 100..140 with left padding 16 and thumb offset 10 shift to
                    // 106..146 and then widen to 86..166.
                    rect.left -= 20;
                    rect.right += 20;
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    mTouchOnThumb = rect.contains(x, y);
                }
                // Returning false on the press keeps SeekBar from taking the gesture, so the
                // parent receives it instead.
                if (!mTouchOnThumb) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTouchOnThumb) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                // Release, cancel and any other action end a track gesture: the flag goes back to
                // true for the next press and the event is refused.
                if (!mTouchOnThumb) {
                    mTouchOnThumb = true;
                    return false;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 通过反射读取 AbsSeekBar 的 thumb drawable
     *
     * @return thumb drawable，读取失败时为 null
     */
    private Drawable findThumbDrawable() {

        Object obj = null;
        try {
            // Steps two levels up from the runtime class (for this class itself, SeekBar and then
            // AbsSeekBar) to read its private mThumb field. Any lookup or access failure is
            // printed and yields null.
            Field fileThumbDrawable = this.getClass().getSuperclass().getSuperclass().getDeclaredField("mThumb");
            if (fileThumbDrawable != null) {
                fileThumbDrawable.setAccessible(true);
                obj = fileThumbDrawable.get(this);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (obj != null && obj instanceof Drawable) {
            return (Drawable) obj;
        }
        return null;
    }
}
