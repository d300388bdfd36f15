/*
 * Tests the two-timer parallel screen. One big button drives both timers, and each timer's own two
 * buttons drive it alone, with labels that change with state. stoppedPair builds the shared
 * starting point: both timers started together, timer 1 lapped at 2000 and both stopped at 5000.
 * Saves go into the same result list that other screens read. One test checks that a running pair
 * outlives its activity and also shows on the home screen.
 */
package biz.cyvovel.mobile.sportstimer.library;

import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.click;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.settle;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.text;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import biz.cyvovel.mobile.sportstimer.R;

@RunWith(RobolectricTestRunner.class)
public class ParallelTimerTest {

	/** Both timers started and stopped at the same instant by the big button, timer 1 with a lap. */
	static ActivityController<ParallelTimer> stoppedPair() {
		// The pair opens with the intent for the R.id.ho_btn_parallel2 home button; settle lets
		// the stop finish before callers read labels.
		ActivityController<ParallelTimer> c = Robolectric.buildActivity(ParallelTimer.class, LapTimerTest.homeIntent(R.id.ho_btn_parallel2)).setup();
		click(c.get(), R.id.mt_tg_startstop);
		tick(2000);
		click(c.get(), R.id.mt_BT_1_lap);
		tick(3000);
		click(c.get(), R.id.mt_tg_startstop);
		settle();
		return c;
	}

	@Test
	public void bigButtonStartsStopsAndResetsBoth() {
		ParallelTimer p = stoppedPair().get();
		// Once stopped, the big button reads Reset and both timer buttons read Save.
		assertEquals("Reset", text(p, R.id.mt_tg_startstop));
		assertEquals("Save", text(p, R.id.mt_BT_1_lap));
		assertEquals("Save", text(p, R.id.mt_BT_2_startstop));
		String h1 = text(p, R.id.timing_history1);
		String h2 = text(p, R.id.timing_history2);
		// History 1 holds the lap taken at 2000 and history 2 the stop at 5000; both timers
		// stopped together, so their displays match.
		assertTrue(h1, h1.contains("Timing history") && h1.contains("00:00.02"));
		assertTrue(h2, h2.contains("00:00.05"));
		assertTrue(text(p, R.id.mt_tv_t1_display).equals(text(p, R.id.mt_tv_t2_display)));
		// Reset returns the big button to Start and clears the history text.
		click(p, R.id.mt_tg_startstop);
		assertEquals("Start", text(p, R.id.mt_tg_startstop));
		assertEquals("", text(p, R.id.timing_history1));
	}

	@Test
	public void eachTimerRunsAlone() {
		ParallelTimer p = Robolectric.buildActivity(ParallelTimer.class, LapTimerTest.homeIntent(R.id.ho_btn_parallel2)).setup().get();
		// Timer 2's lap-button id starts timer 2 alone: it reads Stop while timer 1 still reads
		// Start.
		click(p, R.id.mt_BT_2_lap);
		assertEquals("Stop", text(p, R.id.mt_BT_2_lap));
		assertEquals("Start", text(p, R.id.mt_BT_1_startstop));
		tick(1500);
		// Timer 2's other button at 1500 writes an entry into history 2.
		click(p, R.id.mt_BT_2_startstop);
		assertTrue(text(p, R.id.timing_history2).contains("00:00.01"));
		// Starting timer 1 as well shows Stop on the big button.
		click(p, R.id.mt_BT_1_startstop);
		assertEquals("Stop", text(p, R.id.mt_tg_startstop));
		tick(1000);
		click(p, R.id.mt_BT_1_startstop);
		assertTrue(text(p, R.id.timing_history1).contains("Timing history"));
		// Timer 2 keeps running while timer 1 is operated.
		assertEquals("Stop", text(p, R.id.mt_BT_2_lap));
	}

	@Test
	public void saveStoresBothRunsAndResets() {
		ParallelTimer p = stoppedPair().get();
		// On a stopped pair, timer 1's lap button reads Save; clicking it stores one result per
		// timer and resets the screen.
		click(p, R.id.mt_BT_1_lap);
		settle();
		assertEquals("Start", text(p, R.id.mt_tg_startstop));
		ResultList results = Robolectric.buildActivity(ResultList.class).setup().get();
		assertEquals(2, results.getListView().getAdapter().getCount());
	}

	@Test
	public void saveBeyondTheLimitOpensTheDialog() {
		// Four pairs are stored first; the fifth save click opens the limit dialog, and the list
		// then holds 9 entries.
		for (int i = 0; i < 4; i++) {
			click(stoppedPair().get(), R.id.mt_BT_1_lap);
			settle();
		}
		ParallelTimer p = stoppedPair().get();
		click(p, R.id.mt_BT_1_lap);
		AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Limit for SportsTimer LITE", shadowOf(limit).getTitle().toString());
		ResultList results = Robolectric.buildActivity(ResultList.class).setup().get();
		assertEquals(9, results.getListView().getAdapter().getCount());
		// The dialog's negative button opens the result list.
		HomeTest.press(limit, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(ResultList.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuSharesExportsAndOpensScreens() throws Exception {
		ParallelTimer p = stoppedPair().get();
		// Item 3 shares text with a Timer 1 block followed by a Timer 2 block.
		shadowOf(p).clickMenuItem(3);
		Intent share = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("Timer 1: \n") && shared.contains("Timer 2: \n"));
		shadowOf(p).clickMenuItem(9);
		// Item 9 exports 1 + 1 + 2 lines for the pair.
		assertEquals(1 + 1 + 2, LapTimerTest.exportLines().size());
		shadowOf(p).clickMenuItem(1);
		assertEquals(TimerSetup.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		shadowOf(p).clickMenuItem(6);
		assertEquals(ResultList.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void runsAreKeptAndShownAtHome() {
		ActivityController<ParallelTimer> c = Robolectric.buildActivity(ParallelTimer.class, LapTimerTest.homeIntent(R.id.ho_btn_parallel2)).setup();
		click(c.get(), R.id.mt_tg_startstop);
		tick(2000);
		settle();
		// The activity is destroyed while both timers run; a new instance still reads Stop and the
		// home screen shows both at 00:02, so the start state survives the activity.
		c.pause().stop().destroy();
		ParallelTimer again = Robolectric.buildActivity(ParallelTimer.class, LapTimerTest.homeIntent(R.id.ho_btn_parallel2)).setup().get();
		assertEquals("Stop", text(again, R.id.mt_tg_startstop));
		SportsTimer home = Robolectric.buildActivity(SportsTimer.class).setup().get();
		assertEquals("00:02", ((android.widget.Chronometer) home.findViewById(R.id.Chronometerrt01)).getText().toString());
		assertEquals("00:02", ((android.widget.Chronometer) home.findViewById(R.id.Chronometerrt02)).getText().toString());
	}
}
