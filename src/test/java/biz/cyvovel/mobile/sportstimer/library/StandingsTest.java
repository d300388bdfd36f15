/*
 * Robolectric tests for the standings screen, MultiTimerResult, which is always built from the
 * intent that MultiTimer or ResultList started, so each test checks both the launch and the
 * screen. lappedRace sets up a shared race with a known lap order by advancing the clock and
 * clicking row buttons. subtitle and cell read the action-bar subtitle and single list cells. The
 * tests cover lap navigation and its limits, the time-mode switch, the final standing, sharing,
 * opening from one row, and the history round trip through ResultList's result code.
 */
package biz.cyvovel.mobile.sportstimer.library;

import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.click;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.settle;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.text;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.tick;
import static biz.cyvovel.mobile.sportstimer.library.MultiTimerTest.clickRow;
import static biz.cyvovel.mobile.sportstimer.library.MultiTimerTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import biz.cyvovel.mobile.sportstimer.R;

@RunWith(RobolectricTestRunner.class)
public class StandingsTest {

	/** Three rows run; row 2 laps at 1 s and 3 s, row 0 at 2 s and 5 s, row 1 at 4 s. */
	static MultiTimer lappedRace() {
		// The timer is started once, and each tick moves the clock one second before the next row
		// click. That fixes the lap order that later asserts depend on: lap 1 goes rows 2, 0, 1 (1
		// s, 2 s, 4 s), and only rows 2 and 0 reach lap 2.
		MultiTimer m = open().get();
		click(m, R.id.mt_startstop);
		tick(1000);
		clickRow(m, 2, R.id.reset_button);
		tick(1000);
		clickRow(m, 0, R.id.reset_button);
		tick(1000);
		clickRow(m, 2, R.id.reset_button);
		tick(1000);
		clickRow(m, 1, R.id.reset_button);
		tick(1000);
		clickRow(m, 0, R.id.reset_button);
		settle();
		return m;
	}

	static String subtitle(MultiTimerResult r) {
		return r.getSupportActionBar().getSubtitle().toString();
	}

	/**
	 * A new row view is built through the adapter with a null convertView, so the cell reads the
	 * data at pos even if the ListView never laid out its children.
	 */
	static String cell(MultiTimerResult r, int pos, int id) {
		ListView list = r.getListView();
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void standingMovesBetweenLapsAndModes() {
		MultiTimer m = lappedRace();
		click(m, R.id.resultlist);
		MultiTimerResult r = Robolectric.buildActivity(MultiTimerResult.class, shadowOf(m).getNextStartedActivity()).setup().get();
		assertEquals("Lap 1 / 2 - Current Timer Data", subtitle(r));
		assertEquals(3, r.getListView().getAdapter().getCount());
		// Row 2 has the fastest first lap (1 s), so it ranks 1 under the name Multitimer3.
		assertEquals("1", cell(r, 0, R.id.rang));
		assertEquals("Multitimer3", cell(r, 0, R.id.name));
		// Rewinding from lap 1 stays on lap 1, so navigation clamps at the first lap.
		click(r, R.id.lap_rew);
		assertTrue(subtitle(r).startsWith("Lap 1 / 2"));
		click(r, R.id.lap_ff);
		assertTrue(subtitle(r).startsWith("Lap 2 / 2"));
		// Lap 2 lists only the two rows that reached it, rows 2 and 0, so the count drops from 3
		// to 2.
		assertEquals(2, r.getListView().getAdapter().getCount());
		// Forwarding past the last lap stays on lap 2 of 2.
		click(r, R.id.lap_ff);
		assertTrue(subtitle(r).startsWith("Lap 2 / 2"));
		click(r, R.id.lap_first);
		assertTrue(subtitle(r).startsWith("Lap 1 / 2"));
		click(r, R.id.lap_last);
		assertTrue(subtitle(r).startsWith("Lap 2 / 2"));
		assertEquals("Time", text(r, R.id.timetype));
		click(r, R.id.lap_mode);
		assertEquals("Lap Time", text(r, R.id.timetype));
		click(r, R.id.lap_final);
		assertTrue(subtitle(r).startsWith("Final"));

		// The view returns to lap 1 before sharing, so the shared subject carries "Lap 1 / 2".
		click(r, R.id.lap_first);
		shadowOf(r).clickMenuItem(android.view.Menu.FIRST + 2);
		// The activity that was started is a chooser, so the actual send intent is read from its
		// EXTRA_INTENT extra.
		Intent share = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("Multitimer3") && shared.contains("Multitimer1") && shared.contains("Multitimer2"));
		assertTrue(shared, !shared.contains("null"));
		assertEquals("SportsTimer Result from Event - Lap 1 / 2", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void finalStandingShowsTotalTimesWhileLapTimeIsOn() {
		MultiTimer m = lappedRace();
		// Rows 2, 0 and 1 are stopped one second apart, at 6 s, 7 s and 8 s after the start.
		for (int pos : new int[] { 2, 0, 1 }) {
			tick(1000);
			clickRow(m, pos, R.id.startstop_button);
		}
		settle();
		click(m, R.id.resultlist);
		MultiTimerResult r = Robolectric.buildActivity(MultiTimerResult.class, shadowOf(m).getNextStartedActivity()).setup().get();
		click(r, R.id.lap_mode);
		click(r, R.id.lap_final);
		// Lap-time mode is on, but the final standing still ranks row 2 first and shows the
		// totals: 6 s for the top row and 8 s for the last. The last row's delta is positive
		// against the leader.
		assertEquals("Multitimer3", cell(r, 0, R.id.name));
		assertTrue(cell(r, 0, R.id.time), cell(r, 0, R.id.time).startsWith("00:00.06"));
		assertTrue(cell(r, 2, R.id.time), cell(r, 2, R.id.time).startsWith("00:00.08"));
		assertTrue(cell(r, 2, R.id.deltatime), cell(r, 2, R.id.deltatime).startsWith("+"));
	}

	@Test
	public void firstRowsStandingsOpenOnItsLap() {
		MultiTimer m = lappedRace();
		clickRow(m, 0, R.id.start_hotlist);
		Intent intent = shadowOf(m).getNextStartedActivity();
		// The row index travels as KEY_RES_USER_NR, and row 0 reached two laps, so the standing
		// opens on lap 2 of 2.
		assertEquals(0, intent.getIntExtra("KEY_RES_USER_NR", -1));
		MultiTimerResult r = Robolectric.buildActivity(MultiTimerResult.class, intent).setup().get();
		assertTrue(subtitle(r), subtitle(r).startsWith("Lap 2 / 2"));
	}

	@Test
	public void savedEventOpensItsStandingFromTheHistory() {
		MultiTimer m = lappedRace();
		// The test relies on this start/stop sequence leaving the event as the first entry that
		// ResultList shows.
		click(m, R.id.mt_startstop);
		settle();
		click(m, R.id.mt_startstop);
		settle();
		org.robolectric.android.controller.ActivityController<ResultList> list = Robolectric.buildActivity(ResultList.class).setup();
		ResultList results = list.get();
		shadowOf(results.getListView()).performItemClick(0);
		Intent intent = shadowOf(results).getNextStartedActivity();
		assertEquals(MultiTimerResult.class.getName(), intent.getComponent().getClassName());
		MultiTimerResult r = Robolectric.buildActivity(MultiTimerResult.class, intent).setup().get();
		assertEquals("History Event", r.getSupportActionBar().getTitle().toString());
		assertEquals(3, r.getListView().getAdapter().getCount());
		shadowOf(r).clickMenuItem(android.view.Menu.FIRST + 1);
		// Menu item FIRST + 1 closes the standing with result code 11.
		assertEquals(11, shadowOf(r).getResultCode());
		// The result is handed back the way a real return would arrive: pause, receiveResult,
		// resume. After that, ResultList starts a further activity carrying the asserted
		// timerstartnumber.
		list.pause();
		shadowOf(results).receiveResult(intent, 11, null);
		list.resume();
		assertEquals("2/4 ", shadowOf(results).getNextStartedActivity().getStringExtra("timerstartnumber"));
	}
}
