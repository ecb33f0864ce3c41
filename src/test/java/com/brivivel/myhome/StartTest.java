/*
 * Drives the app's start-up under Robolectric through the AppTestCase helpers. Each test starts
 * the launcher with start, follows each activity it opens with next, and polls with waitFor until
 * a dialog, a started activity or a fragment appears. Shared preferences seeded before launch
 * choose the path: no isFirstTimeLaunch flag gives the tour, a zero versionCode gives the upgrade
 * offer, and a stored user, expiredate and token give the main screen. Constants.USERVO is global
 * session state that the tests set, clear and check. Fragments are read through current, which
 * flushes pending transactions first.
 */
package com.brivivel.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.myhome.fragment.FragComminity;
import com.brivivel.myhome.fragment.FragHelp;
import com.brivivel.myhome.fragment.FragHome;
import com.brivivel.myhome.fragment.FragRecommend;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.view.ActionDialog;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start as the host runs it: MainLoading → Loading (splash) → tour on a first launch → login, or the
 * main screen with a saved session; and the four tabs. Also the README's start command: it prints the
 * screen that was reached.
 */
public class StartTest extends AppTestCase {

	/** Starts the launcher activity and the splash it opens, and waits until the splash has finished loading. */
	private Loading launch() throws Exception {
		start(MainLoading.class, null);
		final Loading loading = next(Loading.class);
		// Checking the version label here means every launch also confirms that the splash
		// inflated its layout before the test goes on.
		assertEquals("V 1.0", text(loading, R.id.version));
		return loading;
	}

	/**
	 * Prints the simple class name, so a run's output names the screen where start-up ended.
	 */
	private static void reached(Activity screen) {
		System.out.println("Start reached: " + screen.getClass().getSimpleName());
	}

	@Test
	public void firstLaunchShowsTheTourThenTheLoginScreen() throws Exception {
		launch();
		// The tour is a dialog, not an activity, so the test polls ShadowDialog's latest dialog
		// until it is showing.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		Dialog tour = ShadowDialog.getLatestDialog();
		ViewPager pages = (ViewPager) tour.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		System.out.println("Start reached: the tour");
		// Moving to the third page (index 2) and waiting for child views lets the loop below
		// search the pager's current children.
		pages.setCurrentItem(2);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pages.getChildCount() > 0;
			}
		});
		View begin = null;
		// Each child page has a btn_begin_to_exp view, so the loop keeps the one whose text
		// matches rather than the first one found.
		for (int i = 0; i < pages.getChildCount(); i++) {
			android.widget.TextView button = (android.widget.TextView) pages.getChildAt(i).findViewById(R.id.btn_begin_to_exp);
			if ("开始体验".contentEquals(button.getText())) {
				begin = button;
			}
		}
		assertTrue(begin.performClick());
		// With no saved session, the tour's begin button leads to LoginActivity.
		LoginActivity login = next(LoginActivity.class);
		assertNotNull(login.findViewById(R.id.login_button));
		reached(login);
	}

	@Test
	public void aNewerVersionKeepsTheSplashOnTheUpgradeOfferUntilSkip() throws Exception {
		// This build is older than the version the server holds.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
		// Marking the tour as seen means the only dialog that can appear is the upgrade offer.
		app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstTimeLaunch", false).commit();
		final Loading loading = launch();
		// Waits for an ActionDialog specifically, since a latest dialog of any other type would
		// not be the offer.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog && ShadowDialog.getLatestDialog().isShowing());
		ActionDialog offer = (ActionDialog) ShadowDialog.getLatestDialog();
		// Lets two and a half seconds of wall time pass, then checks that the splash is still
		// held: the offer shows, Loading isn't finishing and no activity has been started.
		final long past = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > past);
		assertTrue(offer.isShowing());
		assertFalse(loading.isFinishing());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// The offer's no button releases the splash; with the tour flag off and no session, it
		// then starts LoginActivity.
		assertTrue(offer.noBtn.performClick());
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		next(LoginActivity.class);
	}

	@Test
	public void savedSessionOpensTheMainScreen() throws Exception {
		login(PHONE, PASSWORD);
		// The session from a real login is copied into the preferences under the keys the splash
		// reads, with expiredate stored as the decimal string of the millisecond expiry.
		app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString("user", Constants.USERVO.getUser())
				.putString("expiredate", String.valueOf(Constants.USERVO.getExpireTime()))
				.putString("token", Constants.USERVO.getToken())
				.putBoolean("isFirstTimeLaunch", false).commit();
		// Clearing the in-memory session makes the later non-null check prove that start-up
		// rebuilt USERVO from the preferences.
		Constants.USERVO = null;
		launch();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		MainActivity main = next(MainActivity.class);
		assertNotNull("session restored", Constants.USERVO);
		assertTrue(current(main) instanceof FragHome);
		reached(main);
	}

	@Test
	public void eachTabOpensItsPage() throws Exception {
		Constants.FROM_LOADING = true;
		MainActivity main = start(MainActivity.class, null);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fragmentSelector);
		assertEquals(4, tabs.getChildCount());
		Class<?>[] pages = { FragHome.class, FragComminity.class, FragHelp.class, FragRecommend.class };
		// entries[i] is a view that must be visible inside pages[i]; both arrays follow the
		// selector's children in order, 0 to 3.
		int[] entries = { R.id.person_info, R.id.entry_discussion, R.id.entry_help_bill, R.id.entry_shopping };
		// Walking from the last tab back to the first means each click moves away from the page
		// the previous click showed, so the class check proves that the click itself switched
		// pages.
		for (int i = pages.length - 1; i >= 0; i--) {
			assertTrue(tabs.getChildAt(i).performClick());
			// The callable flushes the fragment manager, so the click's transaction is applied
			// before the shown fragment is read.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					main.getFragmentManager().executePendingTransactions();
					return true;
				}
			});
			Fragment shown = current(main);
			assertEquals(pages[i], shown.getClass());
			assertTrue(shown.getView().findViewById(entries[i]).isShown());
		}
	}

	/**
	 * Returns whichever fragment now fills body_frag, flushing first so that a just-committed
	 * replace is seen.
	 */
	private static Fragment current(MainActivity main) {
		main.getFragmentManager().executePendingTransactions();
		return main.getFragmentManager().findFragmentById(R.id.body_frag);
	}
}
