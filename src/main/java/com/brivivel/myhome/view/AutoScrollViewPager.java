/*
 * A ViewPager that pages itself on a timer made of one self-reposting Runnable on a main-thread
 * Handler. startAutoScroll and stopAutoScroll set isAutoScroll and add or remove the pending task;
 * each run moves one page and schedules the next. dispatchTouchEvent pauses the timer on a press
 * and restarts it on release only if that press stopped it. Detaching from the window drops the
 * pending task.
 */
package com.brivivel.myhome.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页，最后一页之后回到第一页；
 * 手指按住时暂停翻页。
 */
public class AutoScrollViewPager extends ViewPager {

	/** 默认翻页间隔（毫秒） */
	public static final long DEFAULT_INTERVAL = 3000;

	private long interval = DEFAULT_INTERVAL;

	private boolean isAutoScroll = false;

	/**
	 * Set only when a touch paused a running timer, so lifting the finger never starts scrolling
	 * that the caller had stopped.
	 */
	private boolean isStoppedByTouch = false;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Once the flag is off, the chain ends here without reposting.
			if (!isAutoScroll) {
				return;
			}
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 开始自动翻页（已在翻页时重新计时） */
	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps a single pending task, so repeated calls restart the countdown
		// instead of doubling the paging rate.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	/** 停止自动翻页 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	/** 设置翻页间隔（毫秒） */
	public void setInterval(long interval) {
		// Takes effect from the next scheduling; a task already posted keeps its old delay.
		this.interval = interval;
	}

	/** 翻到下一页；没有适配器或不足两页时不动 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Past the last page it jumps back without animation, e.g. with 3 pages 0→1 and 1→2
		// animate, then 2→0 snaps.
		if (next >= count) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_MASK strips the pointer-index bits that multi-touch events carry in the action.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			if (isAutoScroll) {
				isStoppedByTouch = true;
				stopAutoScroll();
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
			isStoppedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the pending task is removed and isAutoScroll stays true, so scrolling resumes only
		// when startAutoScroll is called again.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
