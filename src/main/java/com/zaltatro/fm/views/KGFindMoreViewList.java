/*
 * Lays out text labels in a four-column grid scaled to the screen width, marks one as selected in
 * red, and after a long press enters an edit mode where items shake and can be dragged to new
 * cells. setItems builds one TextView per label and fills two lists: childViews in label order,
 * and orderedViews, which tracks which view sits in each cell during a drag. In edit mode
 * onInterceptTouchEvent sends every touch to onTouchEvent, which moves the dragged view and calls
 * animateShift to slide its neighbours. On ACTION_UP, finishDrag reorders the labels, keeps
 * selectedIndex on the same label and rebuilds through setItems. Item 0 is left out of the shake
 * loops and cannot be dragged.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class KGFindMoreViewList extends ViewGroup implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Label index drawn red; onClick sets it from the tapped item's tag, and finishDrag moves it
	 * along with reordered labels.
	 */
	private int selectedIndex = 0;
	private boolean inEditMode = false;

	/**
	 * Cell under the finger when the current drag began, or -1 between gestures; drags starting on
	 * cell 0 or past the last item are ignored.
	 */
	private int pressedIndex = -1;
	private Context context = null;
	private View dragView = null;
	/**
	 * Milliseconds for each shift animation and also the delay before finishDrag rebuilds, so the
	 * slides finish before setItems replaces the views.
	 */
	private int animDuration = 100;

	private Animation shakeAnimation = null;
	/**
	 * Views in label order at the last setItems; onLayout places entry i in grid cell i, and each
	 * view's TagInfo.index equals its position here.
	 */
	private List<View> childViews = null;
	/**
	 * Copy of childViews that onTouchEvent permutes while dragging, so entry i is the view now
	 * shown in cell i; setItems resets it.
	 */
	private List<View> orderedViews = null;
	/**
	 * The caller's list itself: finishDrag removes and reinserts the dragged label in it before
	 * rebuilding.
	 */
	private List<String> labels = null;

	private OnItemActionListener itemListener;
	/**
	 * Cell the dragged view currently occupies in orderedViews; it is compared with the hovered
	 * cell to decide when neighbours must slide.
	 */
	private int lastIndex = -1;
	private Handler handler;
	private int screenWidth = 0;
	private int contentHeight = 0;

	/**
	 * Pixels per layout unit, a 144th of the screen width; the sizes below and the 36 by 18 cell
	 * pitch are in these units, so four columns span the width.
	 */
	private double density = 0;
	/**
	 * Read by onLayout and setItems; indexAt, animateShift and moveDraggedView use the literal 4.
	 */
	private final int columnCount = 4;
	private final int leftPadding = 5;
	private final int itemWidth = 26;
	private final int topPadding = 4;
	private final int itemHeight = 10;

	private float touchDownX = 0;
	private float touchDownY = 0;

	public KGFindMoreViewList(Context context) {
		super(context);
		init(context);
	}

	public KGFindMoreViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KGFindMoreViewList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		screenWidth = AppUtils.getScreenWidth(this.context);
		// Example: a 720 px wide screen gives density 5, so an item is 130 by 50 px and columns
		// are 180 px apart.
		density = (screenWidth * 1.0) / 144.0;
		handler = new Handler();
		childViews = new ArrayList<View>();
		shakeAnimation = AnimationUtils.loadAnimation(this.context,
				R.anim.tab_type_shake);
	}

	public boolean isEditing() {
		return inEditMode;
	}

	public void setItems(List<String> strs, int selectedIndex,
			ViewGroup.LayoutParams lp) {

		for (View v : childViews)
			v.clearAnimation();

		removeAllViews();
		childViews.clear();

		labels = strs;
		int count = labels.size();
		this.selectedIndex = selectedIndex;

		// Default item size in pixels; onMeasure measures every child at exactly this size, so a
		// caller's lp does not change the measured size.
		if (lp == null)
			lp = new ViewGroup.LayoutParams((int) (itemWidth * density),
					(int) (itemHeight * density));

		for (int i = 0; i < count; i++) {
			TextView item = new TextView(this.context);
			item.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			item.setPadding(3, 0, 0, 0);
			String title = labels.get(i);
			item.setText(title);
			item.setTextColor(Color.parseColor("#898989"));
			item.setTextSize(13);
			if (i != 0)
				item.setBackgroundResource(R.drawable.tab_type_shape);
			item.setOnClickListener(this);
			item.setOnLongClickListener(this);
			// The tag keeps the label's index and collects the pixel offsets animateShift has not
			// yet applied.
			TagInfo tag = new TagInfo(i, new Point(0, 0));
			item.setTag(tag);

			this.addView(item, lp);
			childViews.add(item);

			if (i == selectedIndex)
				item.setTextColor(Color.RED);
		}

		orderedViews = new ArrayList<View>(childViews);
		// Rows times 18 units. Example: 5 labels give (4/4)+1 = 2 rows, 36 units high; with 0
		// labels integer division still gives one row.
		contentHeight = (int) ((((count - 1) / columnCount) + 1) * density * 18);
		invalidate();

		// A rebuild during edit mode, as finishDrag does, must restart the shake on the new views.
		if (inEditMode) {
			for (int i = 1; i < childViews.size(); i++)
				childViews.get(i).startAnimation(shakeAnimation);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidthMeasureSpec = measureSize(widthMeasureSpec, screenWidth);
		int parentHeightMeasureSpec = measureSize(heightMeasureSpec,
				contentHeight);
		measureChildren(View.MeasureSpec.makeMeasureSpec(
				(int) (itemWidth * density), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec((int) (itemHeight * density),
						View.MeasureSpec.EXACTLY));
		setMeasuredDimension(parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	/**
	 * Size for one axis: UNSPECIFIED takes defaultSize, AT_MOST the smaller of the two (500 with a
	 * default of 720 gives 500), and EXACTLY the spec size.
	 */
	private int measureSize(int measureSpecArg, int defaultSize) {
		int specMode = View.MeasureSpec.getMode(measureSpecArg);
		int specSize = View.MeasureSpec.getSize(measureSpecArg);
		int size = 0;
		switch (specMode) {
		case View.MeasureSpec.UNSPECIFIED:
			size = defaultSize;
			break;
		case View.MeasureSpec.AT_MOST:
			size = Math.min(specSize, defaultSize);
			break;
		case View.MeasureSpec.EXACTLY:
			size = specSize;
			break;
		default:
			size = 0;
			break;
		}
		return size;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Takes views from childViews, not orderedViews, so a layout pass shows labels in
			// setItems order. Example at density 5: i = 5 is row 1, col 1, with left (5+36)*5 =
			// 205 and top (4+18)*5 = 110.
			View view = childViews.get(i);
			int row = i / columnCount;
			int col = i % columnCount;
			int left = (int) ((leftPadding + col * 36) * density);
			int top = (int) ((topPadding + row * 18) * density);
			int right = (int) (left + itemWidth * density);
			int bottom = (int) (top + itemHeight * density);
			view.layout(left, top, right, bottom);
		}
	}

	@Override
	public void onClick(View view) {
		if (inEditMode)
			return;

		// Clears the red from the previous selection before marking the tapped view.
		TextView item = (TextView) childViews.get(selectedIndex);
		item.setTextColor(Color.BLACK);

		item = (TextView) view;
		item.setTextColor(Color.RED);
		TagInfo tag = (TagInfo) view.getTag();
		selectedIndex = tag.index;
		if (itemListener != null)
			itemListener.onItemClick(view, selectedIndex);
	}

	public void setOnItemActionListener(OnItemActionListener listener) {
		itemListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In edit mode every touch goes to onTouchEvent instead of the item views, so dragging
		// replaces clicking.
		if (inEditMode)
			return true;
		else
			return false;
	}

	public void setEditMode(boolean value) {
		inEditMode = value;
		if (inEditMode) {
			for (int i = 1; i < childViews.size(); i++)
				childViews.get(i).startAnimation(shakeAnimation);
		} else {
			for (int i = 1; i < childViews.size(); i++)
				childViews.get(i).clearAnimation();
		}
	}

	/**
	 * Slides the views in the cells between first and last by one cell. When forward, cells
	 * first+1..last move back one cell, and a view in column 0 wraps to column 3 of the row above.
	 * Otherwise cells first..last-1 move ahead, and column 3 wraps to column 0 of the row below.
	 * Example: a drag from cell 2 to 5 moves cell 3 left, cell 4 up into cell 3 and cell 5 left
	 * into cell 4.
	 */
	private void animateShift(int first, int last, final boolean forward) {
		List<TranslateAnimation> animations = new ArrayList<TranslateAnimation>();
		final float stepX = (float) (36 * density);
		final float stepY = (float) (18 * density);
		final float sign = (forward) ? -1 : 1;

		int si = (forward) ? first + 1 : first;
		int ei = (forward) ? last + 1 : last;

		for (int i = si; i < ei; i++) {
			final View view = orderedViews.get(i);
			final TagInfo tag = ((TagInfo) view.getTag());
			final TranslateAnimation ta;
			// A view shifted again before its slide ends has its running animation cancelled,
			// while its offsets keep adding up in tag.offset.
			if (((TagInfo) view.getTag()).animating) {
				if (view.getAnimation() != null)
					view.getAnimation().cancel();
			}
			view.clearAnimation();
			final int xCoord;
			if (i % 4 == 0 && forward) {
				xCoord = (int) (sign * stepX * -1 * 3);
				final int yCoord = (int) (sign * stepY);
				ta = new TranslateAnimation(0, sign * stepX * -1 * 3, 0, sign * stepY);
				tag.offset = new Point(tag.offset.x + xCoord, tag.offset.y
						+ yCoord);
			} else if (i % 4 == 3 && !forward) {
				xCoord = (int) (sign * stepX * -1 * 3);
				final int yCoord = (int) (sign * stepY);
				ta = new TranslateAnimation(0, sign * stepX * -1 * 3, 0, sign * stepY);
				tag.offset = new Point(tag.offset.x + xCoord, tag.offset.y
						+ yCoord);
			} else {
				xCoord = (int) (sign * stepX);
				ta = new TranslateAnimation(0, sign * stepX, 0, 0);
				tag.offset = new Point(tag.offset.x + xCoord, tag.offset.y);
			}
			ta.setDuration(animDuration);
			// Fill-after keeps the view drawn at the end position until onAnimationEnd really
			// moves it there.
			ta.setFillAfter(true);
			ta.setAnimationListener(new TranslateAnimation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					view.clearAnimation();
					TagInfo tag = ((TagInfo) view.getTag());
					// Applies the summed offset of all shifts, then zeroes it so the next shift
					// starts from the view's new place.
					view.offsetLeftAndRight(tag.offset.x);
					view.offsetTopAndBottom(tag.offset.y);
					tag.offset = new Point(0, 0);
					((TagInfo) view.getTag()).animating = false;
					view.startAnimation(shakeAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			view.setAnimation(ta);
			((TagInfo) view.getTag()).animating = true;
			animations.add(ta);
		}
		for (TranslateAnimation anim : animations)
			anim.startNow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Outside edit mode, touches that reach this view itself are consumed with no effect.
		if (!inEditMode)
			return true;

		float x = event.getX();
		float y = event.getY();

		int action = event.getAction();
		switch (action) {

		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDownY = y;
			// Unclamped, so it can be 0 or past the last item; the checks here, in ACTION_MOVE and
			// in finishDrag filter those out.
			pressedIndex = indexAt(touchDownX, touchDownY, false);
			lastIndex = pressedIndex;
			if (pressedIndex < getChildCount()) {
				childViews.get(pressedIndex).clearAnimation();

				dragView = orderedViews.get(pressedIndex);
				dragView.bringToFront();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// No ACTION_DOWN was recorded here, as when the down went to an item before edit mode
			// began; the first move then starts the drag.
			if (pressedIndex == -1) {
				touchDownX = x;
				touchDownY = y;
				pressedIndex = indexAt(touchDownX, touchDownY, false);
				lastIndex = pressedIndex;
				if (pressedIndex < getChildCount() && pressedIndex != 0) {
					TextView tv = (TextView) childViews.get(pressedIndex);
					tv.clearAnimation();
					dragView = orderedViews.get(pressedIndex);
					dragView.bringToFront();
				}
			}

			if (pressedIndex == -1 || pressedIndex == 0
					|| pressedIndex >= getChildCount())
				break;

			moveDraggedView(x, y);

			// Clamped to 1..childCount-1, so neighbours never shift into cell 0.
			int index = indexAt(x, y, true);
			// Skips when the hovered cell is still lastIndex, or while the finger stays within 10
			// units across and 8 units down of the down point (50 by 40 px at density 5). On the
			// start cell the first test does not skip, but the shift range below is empty and the
			// list is unchanged.
			if ((lastIndex == index && lastIndex != pressedIndex)
					|| !(Math.abs(touchDownX - x) > 5 * density * 2) && !(Math.abs(touchDownY - y) > 4 * density * 2))
				break;

			// Forward when the view moves to a higher cell, so the views it passes slide back one
			// cell.
			animateShift(Math.min(index, lastIndex), Math.max(index, lastIndex),
					(index > lastIndex));

			// Keeps orderedViews in step with the screen: the dragged view now sits in cell index.
			View prev = orderedViews.get(lastIndex);
			orderedViews.remove(lastIndex);
			orderedViews.add(index, prev);
			lastIndex = index;
			break;

		case MotionEvent.ACTION_UP:
			finishDrag(x, y);
			dragView = null;
			pressedIndex = -1;
			break;

		case MotionEvent.ACTION_CANCEL:
			// Rebuild to undo any shifts of a drag that was in progress.
			if (pressedIndex > 0 && pressedIndex < getChildCount())
				setItems(labels, selectedIndex, null);
			dragView = null;
			pressedIndex = -1;
			break;
		}
		return true;
	}

	/**
	 * Commits a drag: it reorders labels, keeps selectedIndex on the same label and rebuilds the
	 * views.
	 */
	private void finishDrag(float x, float y) {
		if (pressedIndex == -1 || pressedIndex == 0
				|| pressedIndex >= getChildCount())
			return;

		int index = indexAt(x, y, true);
		boolean shift = true;
		String item = labels.get(pressedIndex);

		// Dropped on its own cell, so a rebuild puts every view back. The last cell skips this
		// branch; removing and reinserting it at the same place below leaves labels unchanged.
		if (index == pressedIndex && pressedIndex != getChildCount() - 1) {
			setItems(labels, selectedIndex, null);
			childViews.get(pressedIndex).startAnimation(shakeAnimation);
			return;
		}

		// The selected label is the one being moved, so selectedIndex simply follows it.
		if (pressedIndex == selectedIndex) {
			shift = false;
			selectedIndex = index;
		}
		labels.remove(pressedIndex);
		labels.add(index, item);

		// A selected label between the two cells moves one place against the drag. Example:
		// dragging 2 to 5 with selectedIndex 4 gives 3, and dragging 5 to 2 with selectedIndex 3
		// gives 4.
		if (shift
				&& (selectedIndex >= Math.min(index, pressedIndex) && selectedIndex <= Math
						.max(index, pressedIndex)))
			selectedIndex = (index > pressedIndex) ? selectedIndex - 1
					: selectedIndex + 1;

		// Delayed by animDuration so the shift animations play out before setItems replaces the
		// views.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setItems(labels, selectedIndex, null);
			}
		}, animDuration);
	}

	/**
	 * Maps a point to row*4+col on the 36 by 18 unit pitch. Example at density 5: x 200 and y 100
	 * give row 1, col 1, index 5. With useCurrentSelection the result is clamped to
	 * 1..childCount-1.
	 */
	private int indexAt(float x, float y, boolean useCurrentSelection) {
		int row = (int) (y / 18 / density);
		int col = (int) (x / 36 / density);
		int temp = (row * 4) + col;

		if (useCurrentSelection && temp <= 0)
			temp = 1;

		if (useCurrentSelection && temp > getChildCount() - 1)
			temp = getChildCount() - 1;

		return temp;
	}

	/**
	 * Places dragView at its start cell plus the finger's travel, calling layout directly instead
	 * of requesting a layout pass.
	 */
	private void moveDraggedView(float x, float y) {
		if (dragView != null) {
			int left = pressedIndex % 4;
			int top = pressedIndex / 4;
			int px = (int) ((leftPadding + left * 36) * density);
			int py = (int) ((topPadding + top * 18) * density);
			int w = (int) (itemWidth * density);
			int h = (int) (itemHeight * density);
			int deltaX = (int) (x - touchDownX);
			int deltaY = (int) (y - touchDownY);
			dragView.layout(px + deltaX, py + deltaY, px + w + deltaX, py + h
					+ deltaY);
			dragView.invalidate();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		inEditMode = true;
		TagInfo tag = (TagInfo) v.getTag();
		int index = tag.index;
		// Item 0 and the long-pressed item are left still.
		for (int i = 1; i < childViews.size(); i++) {
			if (i == index)
				continue;
			childViews.get(i).startAnimation(shakeAnimation);
		}

		if (itemListener != null) {
			itemListener.onItemLongClick(v);
		}
		// Returns false, so the long press is not consumed; onClick ignores clicks while
		// inEditMode is set.
		return false;
	}

	/**
	 * Per-view tag: index is the label position from the last setItems, offset is the pixels
	 * animateShift has moved the view but not yet applied, and animating marks a running shift.
	 */
	private class TagInfo {
		public boolean animating = false;
		public int index;
		public Point offset;

		public TagInfo(int i, Point point) {
			index = i;
			offset = point;
		}
	}

	/**
	 * Stops all shaking and leaves edit mode, returning the selected label's index after any
	 * reorders; the new order is already in the caller's labels list.
	 */
	public int exitEditMode() {
		for (View v : childViews)
			v.clearAnimation();
		inEditMode = false;

		return selectedIndex;
	}

	public interface OnItemActionListener {
		public void onItemClick(View view, int position);

		public void onItemLongClick(View view);
	}

}
