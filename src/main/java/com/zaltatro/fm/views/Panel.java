package com.zaltatro.fm.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.zaltatro.fm.R;

/**
 * A sliding drawer: a handle view and a content view (the ids given by the handle and content
 * attributes). The content opens and closes towards the side that position names, optionally
 * sliding over animationDuration ms; a tap on the handle toggles it. The handle shows the
 * openedHandle or closedHandle drawable when they are given.
 */
public class Panel extends LinearLayout {
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;

	private final int handleId;
	private final int contentId;
	private final int position;
	private final int duration;
	private final Drawable openedHandle;
	private final Drawable closedHandle;
	private View handle;
	private View content;
	private boolean open = true;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		duration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		position = a.getInteger(R.styleable.Panel_position, BOTTOM);
		handleId = a.getResourceId(R.styleable.Panel_handle, 0);
		contentId = a.getResourceId(R.styleable.Panel_content, 0);
		openedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		closedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		setOrientation(position == TOP || position == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setOpen(!open, true);
				}
			});
		}
	}

	public void setOpen(final boolean open, boolean animate) {
		this.open = open;
		if (handle != null && (open ? openedHandle : closedHandle) != null) {
			handle.setBackground(open ? openedHandle : closedHandle);
		}
		if (content == null) {
			return;
		}
		content.clearAnimation();
		if (!animate) {
			content.setVisibility(open ? VISIBLE : GONE);
			return;
		}
		// The content slides in from, or out towards, the side of the panel it hangs from.
		float dx = 0;
		float dy = 0;
		if (position == TOP) {
			dy = -content.getHeight();
		} else if (position == BOTTOM) {
			dy = content.getHeight();
		} else if (position == LEFT) {
			dx = -content.getWidth();
		} else {
			dx = content.getWidth();
		}
		Animation slide = open ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy);
		slide.setDuration(duration);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!Panel.this.open) {
					content.setVisibility(GONE);
				}
			}
		});
		content.setVisibility(VISIBLE);
		content.startAnimation(slide);
	}
}
