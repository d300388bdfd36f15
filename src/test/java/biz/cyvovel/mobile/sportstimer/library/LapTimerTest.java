/*
 * Tests LapTimer under Robolectric's paused main looper. tick advances the fake clock so elapsed
 * times are exact, settle waits for BaseTimer's background database writes, and each activity is
 * built from the intent a home button starts. The tests cover the button labels through start,
 * lap, stop, reset and save, and a run that keeps going while its screen is closed and shows on
 * the home chronometer. They also cover the save limit, the menu, page flipping, volume keys, the
 * display format, saved results, pause, lap storage and graph labels. Times are matched by prefix
 * or substring, so the checks do not depend on the trailing digits of the format.
 */
package biz.cyvovel.mobile.sportstimer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Chronometer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import biz.cyvovel.mobile.sportstimer.R;

@RunWith(RobolectricTestRunner.class)
public class LapTimerTest {

	/** The intent that a button of the home screen starts. */
	static Intent homeIntent(int button) {
		// A fresh home is built on each call, so the lap timer always gets the extras a real home
		// would send.
		SportsTimer home = Robolectric.buildActivity(SportsTimer.class).setup().get();
		home.findViewById(button).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The lines of the CSV export file on external storage. */
	static java.util.List<String> exportLines() throws java.io.IOException {
		// The file that menu item 3 writes, under external storage.
		return Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "SportsTimer/sportstimer_export.txt").toPath());
	}

	static void tick(long ms) {
		// idleFor advances Robolectric's SystemClock and runs messages that fall due within that
		// span, which is what makes the timers count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String[] row(ListView list, int pos) {
		// A fresh row from the adapter, read as lap number, lap time and elapsed time.
		android.view.View v = list.getAdapter().getView(pos, null, list);
		return new String[] { ((TextView) v.findViewById(R.id.LapNr)).getText().toString(),
				((TextView) v.findViewById(R.id.LapTime)).getText().toString(),
				((TextView) v.findViewById(R.id.ElapsedTime)).getText().toString() };
	}

	/** BaseTimer writes its database rows from its own threads: let them land. */
	static void settle() {
		try {
			// A real sleep, since the fake clock does not advance other threads; idling afterwards
			// runs what they posted back to the main looper.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static LapTimer open(Intent intent) {
		return Robolectric.buildActivity(LapTimer.class, intent).setup().get();
	}

	static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Runs stopwatch 1 for 4 s with one lap at 1 s and stops it. */
	static ActivityController<LapTimer> stoppedRun(Intent intent) {
		// Four seconds in total yield two laps: the 1 s lap and a 3 s lap closed by the stop.
		ActivityController<LapTimer> c = Robolectric.buildActivity(LapTimer.class, intent).setup();
		click(c.get(), R.id.start);
		tick(1000);
		click(c.get(), R.id.round);
		tick(3000);
		click(c.get(), R.id.start);
		settle();
		return c;
	}

	@Test
	public void timesARunWithLaps() {
		LapTimer lap = open(homeIntent(R.id.ho_btn_lap));
		assertEquals("Start", text(lap, R.id.start));
		click(lap, R.id.start);
		assertEquals("Stop", text(lap, R.id.start));
		assertEquals("Lap", text(lap, R.id.round));
		tick(5000);
		click(lap, R.id.round);
		tick(3000);
		click(lap, R.id.round);
		ListView list = lap.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the newest lap: number 2, lap 3 s (8 - 5) and elapsed 8 s.
		String[] newest = row(list, 0);
		assertTrue(newest[0], newest[0].contains("2"));
		assertTrue(newest[1], newest[1].contains("03"));
		assertTrue(newest[2], newest[2].contains("08"));
		tick(2000);
		// Stopping after 2 more seconds closes a third lap of 2 s, the fastest, and relabels the
		// buttons.
		click(lap, R.id.start);
		assertEquals("Restart", text(lap, R.id.start));
		assertEquals("Reset", text(lap, R.id.round));
		assertEquals("Save", text(lap, R.id.reset));
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(text(lap, R.id.lapfast), text(lap, R.id.lapfast).contains("02"));
		// While stopped, the round button is Reset: it clears the laps and brings back Start.
		click(lap, R.id.round);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Start", text(lap, R.id.start));
	}

	/** Home's chronometers, shown as the window manager shows them. */
	static Chronometer homeChronometer() {
		SportsTimer home = Robolectric.buildActivity(SportsTimer.class).setup().get();
		// A Chronometer only updates while its window is visible, so visibility is dispatched by
		// hand.
		home.getWindow().getDecorView().dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
		return (Chronometer) home.findViewById(R.id.Chronometer01);
	}

	@Test
	public void runIsKeptWhenTheScreenIsOpenedAgain() {
		Intent intent = homeIntent(R.id.ho_btn_lap);
		ActivityController<LapTimer> c = Robolectric.buildActivity(LapTimer.class, intent).setup();
		click(c.get(), R.id.start);
		tick(2000);
		click(c.get(), R.id.round);
		settle();
		c.pause().stop().destroy();
		// The run keeps counting while no screen shows it: 2 s, a lap, close, 1 s, reopen, 1 s
		// gives 4 s.
		tick(1000);

		LapTimer again = open(intent);
		assertEquals("Stop", text(again, R.id.start));
		assertEquals(1, again.getListView().getAdapter().getCount());
		tick(1000);
		assertTrue(text(again, R.id.timer), text(again, R.id.timer).startsWith("00:00.04"));

		Chronometer chrono = homeChronometer();
		// The home chronometer shows the same run: 4 s now, then 6 s after 2.5 s more (6.5 s
		// truncated).
		assertEquals("00:04", chrono.getText().toString());
		tick(2500);
		assertEquals("00:06", chrono.getText().toString());

		click(again, R.id.start);
		settle();
		chrono = homeChronometer();
		tick(2000);
		// After the stop, a new home chronometer stays at 6 s while time passes; reopening shows
		// Restart and the closing lap as a second row.
		assertEquals("00:06", chrono.getText().toString());
		LapTimer stopped = open(intent);
		assertEquals("Restart", text(stopped, R.id.start));
		assertEquals(2, stopped.getListView().getAdapter().getCount());
	}

	@Test
	public void saveStoresTheRunAndResets() {
		Intent intent = homeIntent(R.id.ho_btn_lap);
		LapTimer lap = stoppedRun(intent).get();
		// When stopped, the reset button reads Save; saving writes the run and returns to Start
		// with no laps.
		click(lap, R.id.reset);
		settle();
		assertEquals("Start", text(lap, R.id.start));
		assertEquals(0, lap.getListView().getAdapter().getCount());

		ResultList results = Robolectric.buildActivity(ResultList.class).setup().get();
		assertEquals(1, results.getListView().getAdapter().getCount());
		android.view.View row = results.getListView().getAdapter().getView(0, null, results.getListView());
		// The result is named by number, a dash and the stopwatch name, and text4 gives the lap
		// count.
		assertEquals("1-Stopwatch 1", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.text4)).getText().toString().contains("2 lap"));
	}

	@Test
	public void tenthSaveIsRefusedWithTheLimitDialog() {
		Intent intent = homeIntent(R.id.ho_btn_lap);
		// Nine saves fill the lite history; the tenth shows the limit dialog and leaves the run
		// stopped.
		for (int i = 0; i < 9; i++) {
			LapTimer lap = stoppedRun(intent).get();
			click(lap, R.id.reset);
			settle();
		}
		LapTimer lap = stoppedRun(intent).get();
		click(lap, R.id.reset);
		settle();
		AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Limit for SportsTimer LITE", shadowOf(limit).getTitle().toString());
		assertEquals("Restart", text(lap, R.id.start));
		HomeTest.press(limit, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(lap).getNextStartedActivity();
		// The limit dialog's positive button opens an ACTION_VIEW link to the store.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://"));
		ResultList results = Robolectric.buildActivity(ResultList.class).setup().get();
		// Still nine results, so the refused save wrote nothing.
		assertEquals(9, results.getListView().getAdapter().getCount());
	}

	@Test
	public void menuSharesExportsAndMoves() throws Exception {
		Intent intent = homeIntent(R.id.ho_btn_lap);
		LapTimer lap = stoppedRun(intent).get();
		// Menu item 1 shares through a chooser, and the ACTION_SEND intent sits in its
		// EXTRA_INTENT.
		shadowOf(lap).clickMenuItem(1);
		Intent chooser = shadowOf(lap).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String shared = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("SportsTimer Result from"));
		assertTrue(shared, shared.contains("00:00.04"));

		// Menu item 3 exports tab-separated lines with an export date and the timer id.
		shadowOf(lap).clickMenuItem(3);
		String csv = String.join("\n", exportLines());
		assertTrue(csv, csv.contains("export date\t"));
		assertTrue(csv, csv.contains("Laptimer1\t"));

		shadowOf(lap).clickMenuItem(2);
		assertEquals(TimerSetup.class.getName(), shadowOf(lap).getNextStartedActivity().getComponent().getClassName());
		shadowOf(lap).clickMenuItem(4);
		assertEquals(ResultList.class.getName(), shadowOf(lap).getNextStartedActivity().getComponent().getClassName());
		// Editing the action bar's text field renames the timer at once; the subtitle keeps the
		// number prefix.
		lap.abEditText.setText("Final");
		assertEquals("1-Final", lap.getSupportActionBar().getSubtitle().toString());
		// Menu item 11 finishes the screen and gives result code 11 back to the caller.
		shadowOf(lap).clickMenuItem(11);
		assertEquals(11, shadowOf(lap).getResultCode());
		assertTrue(lap.isFinishing());
	}

	@Test
	public void detailPagesFlipWithButtonsAndSwipes() {
		LapTimer lap = open(homeIntent(R.id.ho_btn_lap));
		SafeViewFlipper flipper = (SafeViewFlipper) lap.findViewById(R.id.viewFlipper);
		assertEquals(0, flipper.getDisplayedChild());
		click(lap, R.id.btn_nextdetail_lap);
		assertEquals(1, flipper.getDisplayedChild());
		click(lap, R.id.btn_nextdetail_his);
		assertEquals(2, flipper.getDisplayedChild());
		click(lap, R.id.btn_prevdetail_product);
		assertEquals(1, flipper.getDisplayedChild());
		// A right-to-left movement on the activity moves on one page, from 1 to 2. The
		// left-to-right swipes over the web view and over the list each go back one page.
		long t = android.os.SystemClock.uptimeMillis();
		lap.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		lap.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		lap.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(2, flipper.getDisplayedChild());
		swipe(lap.findViewById(R.id.webViewProductInfo), 100, 400);
		assertEquals(1, flipper.getDisplayedChild());
		swipe(lap.getListView(), 100, 400);
		assertEquals(0, flipper.getDisplayedChild());
	}

	/** A quick horizontal swipe over a view, as the window hands it on. */
	static void swipe(android.view.View v, float fromX, float toX) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down, a midway move and up, 40 ms apart over the whole distance, make a fast horizontal
		// movement.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void restartShowsTheLapsThatRemain() {
		LapTimer lap = open(homeIntent(R.id.ho_btn_lap));
		click(lap, R.id.start);
		tick(3000);
		click(lap, R.id.round);
		tick(1000);
		click(lap, R.id.start);
		// A 3 s lap, then 1 s until the stop, so the fastest lap is 1 s.
		assertTrue(text(lap, R.id.lapfast), text(lap, R.id.lapfast).startsWith("00:00.01"));
		click(lap, R.id.start);
		// Restart keeps only the first lap, the indicator shows 001, and the fastest lap becomes
		// the 3 s one.
		assertEquals(1, lap.getListView().getAdapter().getCount());
		assertEquals("001", text(lap, R.id.lap_indicator));
		assertTrue(text(lap, R.id.lapfast), text(lap, R.id.lapfast).startsWith("00:00.03"));
	}

	@Test
	public void volumeKeysStartLapAndStop() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("key_volume_control", true).commit();
		LapTimer lap = open(homeIntent(R.id.ho_btn_lap));
		lap.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("Stop", text(lap, R.id.start));
		// Volume up starts and stops the run; volume down adds a lap while running and resets
		// while stopped.
		tick(1000);
		lap.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, lap.getListView().getAdapter().getCount());
		lap.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("Restart", text(lap, R.id.start));
		lap.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("Start", text(lap, R.id.start));
	}

	@Test
	public void timeDisplayFollowsTheFormatSetting() {
		// With format 5 stored, the 4 s stopped run must show as 00.04.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("format-time-display", "5").commit();
		LapTimer lap = stoppedRun(homeIntent(R.id.ho_btn_lap)).get();
		assertEquals("00.04", text(lap, R.id.timer));
	}

	@Test
	public void savedResultOpensFromTheHistoryAndLeavesTheLiveTimerAsItWas() {
		Intent intent = homeIntent(R.id.ho_btn_lap);
		click(stoppedRun(intent).get(), R.id.reset);
		settle();
		ResultList results = Robolectric.buildActivity(ResultList.class).setup().get();
		shadowOf(results.getListView()).performItemClick(0);
		Intent res = shadowOf(results).getNextStartedActivity();
		// A result from the history opens LapTimer in RES mode with the saved laps, the total and
		// a date; menu item 11 there gives 10.
		assertEquals("RES", res.getStringExtra("timerlivemode"));
		ActivityController<LapTimer> c = Robolectric.buildActivity(LapTimer.class, res).setup();
		LapTimer shown = c.get();
		assertEquals(2, shown.getListView().getAdapter().getCount());
		assertTrue(text(shown, R.id.timer), text(shown, R.id.timer).startsWith("00:00.04"));
		assertTrue(text(shown, R.id.dater).length() > 0);
		shadowOf(shown).clickMenuItem(11);
		assertEquals(10, shadowOf(shown).getResultCode());
		c.pause().stop().destroy();
		settle();

		// The live timer must still read Start after the saved run was viewed.
		ActivityController<LapTimer> live = Robolectric.buildActivity(LapTimer.class, intent).setup();
		assertEquals("Start", text(live.get(), R.id.start));
		click(live.get(), R.id.start);
		settle();
		live.pause().stop().destroy();
		// Opening the saved result again while the live run goes must not stop it; the live screen
		// still reads Stop.
		open(res);
		settle();
		assertEquals("Stop", text(open(intent), R.id.start));
	}

	@Test
	public void pauseHoldsTheTimeAndKeepsTheLaps() {
		Intent intent = homeIntent(R.id.ho_btn_lap);
		ActivityController<LapTimer> c = Robolectric.buildActivity(LapTimer.class, intent).setup();
		click(c.get(), R.id.start);
		// While running, the reset button is Pause.
		assertEquals("Pause", text(c.get(), R.id.reset));
		tick(2000);
		click(c.get(), R.id.round);
		tick(1000);
		click(c.get(), R.id.reset);
		settle();
		c.pause().stop().destroy();
		// Five seconds pass while paused and closed, and they must not count.
		tick(5000);
		LapTimer again = open(intent);
		assertEquals("Restart", text(again, R.id.reset));
		click(again, R.id.reset);
		assertEquals(1, again.getListView().getAdapter().getCount());
		tick(1000);
		click(again, R.id.round);
		String[] newest = row(again.getListView(), 0);
		// After resuming for 1 s and a lap, the lap is 2 s (1 before the pause and 1 after) and
		// the elapsed time is 4 s (2 + 1 + 1).
		assertTrue(newest[1], newest[1].startsWith("00:00.02"));
		assertTrue(newest[2], newest[2].startsWith("00:00.04"));
	}

	@Test
	public void quickLapsAreStoredInOrderAndChained() {
		LapTimer lap = open(homeIntent(R.id.ho_btn_lap));
		click(lap, R.id.start);
		tick(1000);
		// Three laps at the same instant plus the stop must give four LAP rows numbered 1 to 4,
		// each previous holding the _id of the lap before.
		for (int i = 0; i < 3; i++) click(lap, R.id.round);
		click(lap, R.id.start);
		settle();
		// The log is read from the database directly, after settle has let the background writes
		// finish.
		TimerDBAdapter db = new TimerDBAdapter(lap);
		db.open();
		android.database.Cursor c = db.fetchAllTimerLogs();
		int laps = 0;
		long previous = -1;
		while (c.moveToNext()) {
			if (!"LAP".equals(c.getString(c.getColumnIndex("mode")))) continue;
			assertEquals(++laps, c.getInt(c.getColumnIndex("counter")));
			if (previous >= 0) assertEquals(previous, c.getLong(c.getColumnIndex("previous")));
			previous = c.getLong(c.getColumnIndex("_id"));
		}
		c.close();
		db.close();
		assertEquals(4, laps);
	}

	@Test
	public void reopenedRunKeepsTheDifferenceToTheBestEarlierLap() {
		Intent intent = homeIntent(R.id.ho_btn_lap);
		ActivityController<LapTimer> c = Robolectric.buildActivity(LapTimer.class, intent).setup();
		click(c.get(), R.id.start);
		// Laps of 10, 9, 12 and 8 s: the last lap is 1 s faster than the best earlier 9 s lap, so
		// the difference is -00:00.01.
		for (long lap : new long[] { 10000, 9000, 12000, 8000 }) {
			tick(lap);
			click(c.get(), R.id.round);
		}
		settle();
		String live = c.get().mLapTimer.getFastDiffTime();
		assertTrue(live, live.startsWith("-00:00.01"));
		c.pause().stop().destroy();
		// Reopening rebuilds the difference from the stored laps, and it must equal the live
		// value.
		assertEquals(live, open(intent).mLapTimer.getFastDiffTime());
	}

	@Test
	public void savedRunGraphLabelsItsLapTimes() {
		LapTimer lap = open(homeIntent(R.id.ho_btn_lap));
		click(lap, R.id.start);
		// Laps of 61, 63 and 62 s plus a closing 62 s lap are stopped, saved and reopened from the
		// history.
		for (long t : new long[] { 61000, 63000, 62000 }) {
			tick(t);
			click(lap, R.id.round);
		}
		tick(62000);
		click(lap, R.id.start);
		settle();
		click(lap, R.id.reset);
		settle();
		ResultList results = Robolectric.buildActivity(ResultList.class).setup().get();
		shadowOf(results.getListView()).performItemClick(0);
		LapGraphView graph = open(shadowOf(results).getNextStartedActivity()).myDrawView;
		graph.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 480, 300);
		final java.util.List<String> labels = new java.util.ArrayList<String>();
		// A Canvas that records every drawText string instead of drawing, so the graph's labels
		// can be checked.
		graph.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 300, android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				labels.add(text);
			}
		});
		// The 61 s lap must appear as a label, formatted with format 3.
		assertTrue(labels.toString(), labels.contains(Util.getCountDownTimeString(61000, 3)));
	}
}
