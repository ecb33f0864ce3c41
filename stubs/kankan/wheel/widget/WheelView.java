/*
 * Stand-in for WheelView of the kankan wheel widget library (kankan.wheel.widget), which no
 * package registry serves. Written from this app's callers (FunCreateActivity's time pop-up):
 * only what they use.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel: shows VISIBLE_ITEMS rows of its adapter with the current item in the middle
 * row, highlighted. Dragging moves the rows with the finger and changes the current item one row
 * at a time, a fling keeps turning for a few rows, and a tap on a row above or below the middle
 * turns that row into the current one. A cyclic wheel wraps around at both ends.
 */
public class WheelView extends LinearLayout {

	/**
	 * This value is fixed here. The library's wheel also defaults to five visible items but lets
	 * setVisibleItems change the number.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int HIGHLIGHT_COLOR = 0xFFE0E0E0;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	/** Drag distance not yet turned into whole rows, in pixels (positive: finger moved up). */
	private float pendingScroll = 0;
	private int flingSteps = 0;
	private final GestureDetector gestureDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				flingSteps = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				int rowHeight = getRowHeight();
				pendingScroll += distanceY;
				while (Math.abs(pendingScroll) >= rowHeight) {
					int step = pendingScroll > 0 ? 1 : -1;
					pendingScroll -= step * rowHeight;
					turn(step);
				}
				offsetRows(-pendingScroll);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// About a quarter of a second's worth of rows at the fling's speed.
				flingSteps = (int) (-velocityY / getRowHeight() / 4);
				post(flingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				turn((int) (e.getY() / getRowHeight()) - VISIBLE_ITEMS / 2);
				return true;
			}
		});
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (flingSteps != 0) {
				int step = flingSteps > 0 ? 1 : -1;
				flingSteps -= step;
				turn(step);
				postDelayed(this, 40);
			}
		}
	};

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// Rows are rebuilt only when setViewAdapter, setCyclic or setCurrentItem is called. The
		// library's wheel instead registers a data-set observer on the adapter and redraws when
		// the adapter reports a change.
		this.viewAdapter = viewAdapter;
		buildRows();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		buildRows();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are clamped to the ends otherwise.
	 */
	public void setCurrentItem(int index) {
		// On a non-cyclic wheel the library ignores an out-of-range index, and it does nothing
		// without an adapter or items. Here such an index is clamped to the ends, and with no
		// items currentItem takes the index as given.
		int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
		if (count > 0) {
			index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		buildRows();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Snaps back to whole rows.
			pendingScroll = 0;
			offsetRows(0);
		}
		return true;
	}

	private void turn(int steps) {
		if (steps != 0) {
			setCurrentItem(currentItem + steps);
		}
	}

	private int getRowHeight() {
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	private void offsetRows(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(offset);
		}
	}

	/**
	 * Puts the rows around the current item in place; a row past the end of a non-cyclic wheel
	 * keeps its height but stays invisible.
	 */
	private void buildRows() {
		removeAllViews();
		int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
		if (count == 0) {
			return;
		}
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			int index = currentItem - VISIBLE_ITEMS / 2 + row;
			boolean inRange = index >= 0 && index < count;
			if (cyclic) {
				index = (index % count + count) % count;
				inRange = true;
			}
			View view = viewAdapter.getItem(inRange ? index : 0, null, this);
			if (!inRange) {
				view.setVisibility(INVISIBLE);
			} else if (row == VISIBLE_ITEMS / 2) {
				view.setBackgroundColor(HIGHLIGHT_COLOR);
			} else {
				view.setAlpha(0.4f);
			}
			view.setTranslationY(-pendingScroll);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
