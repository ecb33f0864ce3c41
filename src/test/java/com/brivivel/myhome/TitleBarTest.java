/*
 * Checks the shared title bar rl_title on three screens, then uses it on NoteActivity. apart walks
 * the bar's clickable, visible children and asserts that each has a width and that none overlaps
 * an earlier one. touch sends a real down/up pair at the view's centre through the root view, so
 * the event goes to whatever view lies on top at that point. A logged-in session is set up first,
 * so the note can be submitted.
 */
package com.brivivel.myhome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The common title bar on a phone-size screen, its words measured: each shown button has a place of its own. */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleBarTest extends AppTestCase {

	@Test
	public void shownButtonsStandApartAndATouchOnSubmitPostsTheNote() throws Exception {
		login(PHONE, PASSWORD);
		apart(start(HelpBillActivity.class, null));
		apart(start(ClipImageViewActivity.class, null));
		NoteActivity note = start(NoteActivity.class, null);
		apart(note);
		click(note, R.id.good_iv);
		type(note, R.id.current_mind_txt, "标题栏的提交");
		// This tap goes by position rather than performClick, so an overlapping view in the bar
		// would take it and the note would not be posted.
		touch(note.findViewById(R.id.b_fun3));
		waitFor(() -> note.isFinishing());
		waitForToast("提交成功");
	}

	/** The title bar's shown buttons have a width and don't overlap. */
	private static void apart(Activity screen) {
		ViewGroup bar = (ViewGroup) screen.findViewById(R.id.rl_title);
		List<Rect> shown = new ArrayList<Rect>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			View button = bar.getChildAt(i);
			if (button.isClickable() && button.getVisibility() == View.VISIBLE) {
				// Rect.intersects is strict, so buttons that only share an edge pass: left 0 to 48
				// and left 48 to 96 do not intersect.
				Rect bounds = new Rect(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
				assertTrue(screen.getClass().getSimpleName() + ": a button without width", bounds.width() > 0);
				for (Rect other : shown) {
					assertFalse(screen.getClass().getSimpleName() + ": " + bounds + " over " + other, Rect.intersects(bounds, other));
				}
				shown.add(bounds);
			}
		}
	}

	/** A finger taps the middle of the view on the screen. */
	private static void touch(View view) {
		int[] at = new int[2];
		// getLocationInWindow gives the view's top-left corner in window coordinates, the same
		// space the root view's touch events use.
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event keeps the same down time with an event time 50 ms later, so the pair forms
		// a single tap.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs the click and anything it posts before the caller's waitFor
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
