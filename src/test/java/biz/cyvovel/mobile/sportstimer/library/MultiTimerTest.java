/*
 * Drives the multi-row timer screen under Robolectric. Each test opens the activity from the
 * home-screen intent, clicks main and row buttons, and moves the clock with the shared tick
 * helper. It then reads labels and text back from row views that are freshly measured and laid
 * out. clickRow and editEvent idle the main looper after acting, so posted updates land before the
 * next assertion. Preferences written through prefs are committed before open() or between a pause
 * and a resume, which is when the activity picks them up. The action-mode and drag-and-drop
 * helpers reach into the action bar and list libraries' private members by reflection.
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
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import biz.cyvovel.mobile.sportstimer.R;

@RunWith(RobolectricTestRunner.class)
public class MultiTimerTest {

	/**
	 * Builds and fully sets up the activity with the intent LapTimerTest.homeIntent makes for the
	 * R.id.ho_btn_multi button, so every test starts on the same entry path.
	 */
	static ActivityController<MultiTimer> open() {
		return Robolectric.buildActivity(MultiTimer.class, LapTimerTest.homeIntent(R.id.ho_btn_multi)).setup();
	}

	/** The row view at a list position, laid out as the list shows it. */
	static View row(MultiTimer m, int pos) {
		// Measuring with EXACTLY specs and then laying out makes the list create and bind its
		// child views for the current adapter data, so a lookup straight after a click sees the
		// new state.
		ListView list = m.getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// getChildAt counts from the first visible row, so the adapter position is shifted by it:
		// pos 2 with first visible 0 gives child 2, and a position outside the laid-out area gives
		// null.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static String rowText(MultiTimer m, int pos, int id) {
		return ((TextView) row(m, pos).findViewById(id)).getText().toString();
	}

	static void clickRow(MultiTimer m, int pos, int id) {
		row(m, pos).findViewById(id).performClick();
		// Idling runs whatever the click posted, so the label read next already shows the row's
		// new state.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void rowsStartLapStopAndReset() {
		MultiTimer m = open().get();
		assertEquals(3, m.getListView().getAdapter().getCount());
		assertEquals("Start", rowText(m, 0, R.id.startstop_button));
		// A fresh row offers Start; once it runs, its start button reads Stop and its reset button
		// becomes Lap.
		clickRow(m, 0, R.id.startstop_button);
		assertEquals("Stop", rowText(m, 0, R.id.startstop_button));
		assertEquals("Lap", rowText(m, 0, R.id.reset_button));
		tick(2000);
		// A lap at 2000 on the clock is lap 1, and its time text is expected to contain 02.
		clickRow(m, 0, R.id.reset_button);
		assertTrue(rowText(m, 0, R.id.LapNr), rowText(m, 0, R.id.LapNr).contains("1"));
		assertTrue(rowText(m, 0, R.id.LapTime), rowText(m, 0, R.id.LapTime).contains("02"));
		tick(1000);
		// Stopping turns the buttons into Restart and Reset; Restart resumes the row (Stop again),
		// and after a second stop Reset brings it back to Start.
		clickRow(m, 0, R.id.startstop_button);
		assertEquals("Restart", rowText(m, 0, R.id.startstop_button));
		assertEquals("Reset", rowText(m, 0, R.id.reset_button));
		clickRow(m, 0, R.id.startstop_button);
		assertEquals("Stop", rowText(m, 0, R.id.startstop_button));
		clickRow(m, 0, R.id.startstop_button);
		clickRow(m, 0, R.id.reset_button);
		assertEquals("Start", rowText(m, 0, R.id.startstop_button));
	}

	/** The action mode that the Edit event menu item opened. */
	static ActionMode actionMode(MultiTimer m) throws Exception {
		// getSherlock is not public, so it is fetched by reflection; mActionMode is looked up with
		// getDeclaredField on the helper's runtime class, so it must be declared there and not in
		// a superclass, or NoSuchFieldException is thrown. The result is null while no action mode
		// is open.
		java.lang.reflect.Method g = SherlockListActivity.class.getDeclaredMethod("getSherlock");
		g.setAccessible(true);
		Object sherlock = g.invoke(m);
		java.lang.reflect.Field f = sherlock.getClass().getDeclaredField("mActionMode");
		f.setAccessible(true);
		return (ActionMode) f.get(sherlock);
	}

	static void editEvent(MultiTimer m, int item) throws Exception {
		// Menu item 2 opens the action mode; the given id then runs through that mode's menu, and
		// idling flushes dialogs or list changes the item posted.
		shadowOf(m).clickMenuItem(2);
		actionMode(m).getMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes to the default preferences of the test application; any value that is neither Boolean
	 * nor Integer is cast to String, so a Long would throw ClassCastException.
	 */
	static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer) e.putInt(key, (Integer) value);
		else e.putString(key, (String) value);
		// commit writes synchronously, so the value is in place before the activity opens or
		// resumes.
		e.commit();
	}

	/** Starts all rows with the main button, laps row 0 after 2 s and stops all after 3 s. */
	static MultiTimer stoppedEvent() {
		MultiTimer m = open().get();
		click(m, R.id.mt_startstop);
		tick(2000);
		clickRow(m, 0, R.id.reset_button);
		tick(1000);
		click(m, R.id.mt_startstop);
		// settle lets the stop finish; in callers, the next main-button click stores the event.
		settle();
		return m;
	}

	@Test
	public void mainButtonStartsStopsAndSavesTheEvent() {
		MultiTimer m = open().get();
		assertEquals("Start", text(m, R.id.mt_startstop));
		// One main-button click starts all three rows together.
		click(m, R.id.mt_startstop);
		for (int i = 0; i < 3; i++) assertEquals("Stop", rowText(m, i, R.id.startstop_button));
		tick(3000);
		click(m, R.id.mt_startstop);
		settle();
		for (int i = 0; i < 3; i++) assertEquals("Restart", rowText(m, i, R.id.startstop_button));
		// Rows stopped by the main button share one stop instant, so row 0 and row 2 show the same
		// chronometer text.
		assertEquals(rowText(m, 0, R.id.Chronometer01), rowText(m, 2, R.id.Chronometer01));
		// A third click on the stopped event resets every row and stores the event; the result
		// list then holds one event entry plus one per timer, 1 + 3 = 4, with the event at
		// position 0.
		click(m, R.id.mt_startstop);
		settle();
		for (int i = 0; i < 3; i++) assertEquals("Start", rowText(m, i, R.id.startstop_button));
		ResultList results = Robolectric.buildActivity(ResultList.class).setup().get();
		assertEquals(1 + 3, results.getListView().getAdapter().getCount());
		android.view.View event = results.getListView().getAdapter().getView(0, null, results.getListView());
		assertEquals("Event", ((TextView) event.findViewById(R.id.text1)).getText().toString());
	}

	@Test
	public void savingPastTheLiteLimitOpensTheDialog() {
		// Two events are stored first; the third save click opens the limit dialog instead of
		// storing.
		for (int i = 0; i < 2; i++) {
			MultiTimer m = stoppedEvent();
			click(m, R.id.mt_startstop);
			settle();
		}
		MultiTimer m = stoppedEvent();
		click(m, R.id.mt_startstop);
		AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Limit for SportsTimer LITE", shadowOf(limit).getTitle().toString());
	}

	@Test
	public void namedTimerShowsInTheRowAndInTheShare() {
		MultiTimer m = open().get();
		// On a row that has not run, the reset button opens the naming dialog for that row.
		clickRow(m, 1, R.id.reset_button);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.timer_name)).setText("Anna");
		((EditText) dialog.findViewById(R.id.editTextNummer)).setText("42");
		((EditText) dialog.findViewById(R.id.editTextDescription)).setText("Club");
		HomeTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Anna", rowText(m, 1, R.id.UserName));
		assertEquals("42", rowText(m, 1, R.id.UserNr));
		assertEquals("Club", rowText(m, 1, R.id.UserDesc));
		// Menu item 3 starts a chooser; the share intent travels as its EXTRA_INTENT extra.
		shadowOf(m).clickMenuItem(3);
		Intent share = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Three rows give three lines: row 0 is unnamed and ends with No results, row 1 carries
		// its quoted, tab-separated name, number and description, and empty fields are not written
		// as null.
		String[] lines = share.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[1], lines[1].contains("\"Anna\"\t\"42\"\t\"Club\""));
		assertTrue(lines[0], lines[0].endsWith("No results"));
		assertTrue(lines[1], !lines[1].contains("null"));
	}

	@Test
	public void editEventAddsRemovesAndNames() throws Exception {
		MultiTimer m = open().get();
		// Action item 1 is refused at three rows, so the count stays 3 and the limit dialog shows.
		editEvent(m, 1);
		assertEquals(3, m.getListView().getAdapter().getCount());
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Limit for SportsTimer Lite", shadowOf(refused).getTitle().toString());
		// Item 2 removes a row.
		actionMode(m).getMenu().performIdentifierAction(2, 0);
		assertEquals(2, m.getListView().getAdapter().getCount());
		// Item 7 offers three row-count choices; picking the third brings the list back to three
		// rows.
		actionMode(m).getMenu().performIdentifierAction(7, 0);
		AlertDialog number = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, number.getListView().getAdapter().getCount());
		shadowOf(number.getListView()).performItemClick(2);
		assertEquals(3, m.getListView().getAdapter().getCount());
		// Item 5 names the event; the name becomes the action bar subtitle, and item 3 passes it
		// to EventSave as event_name.
		actionMode(m).getMenu().performIdentifierAction(5, 0);
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.timer_name)).setText("Club race");
		HomeTest.press(name, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Club race", m.getSupportActionBar().getSubtitle().toString());
		actionMode(m).getMenu().performIdentifierAction(3, 0);
		Intent save = shadowOf(m).getNextStartedActivity();
		assertEquals(EventSave.class.getName(), save.getComponent().getClassName());
		assertEquals("Club race", save.getStringExtra("event_name"));
		// Item 4 opens the event list.
		actionMode(m).getMenu().performIdentifierAction(4, 0);
		assertEquals(EventList.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void csvFromTheFileChooserGoesToTheImport() throws Exception {
		MultiTimer m = open().get();
		// Item 6 asks for confirmation first; its positive button starts the GET_CONTENT chooser.
		editEvent(m, 6);
		HomeTest.press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		// The file URI comes back as the chooser's result; every started intent is then drained
		// and the last one with a component is kept, since intents without a component are
		// skipped.
		shadowOf(m).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/event.csv")));
		Intent started, csv = null;
		while ((started = shadowOf(m).getNextStartedActivity()) != null) {
			if (started.getComponent() != null) csv = started;
		}
		assertEquals(EventFromCSVFile.class.getName(), csv.getComponent().getClassName());
		// The import receives the path part of the URI, without the file scheme.
		assertEquals("/sdcard/event.csv", csv.getStringExtra("file_csv"));
	}

	@Test
	public void openingACsvFileImportsIt() {
		// A VIEW intent with a CSV file URI is handled during setup; the %20 is decoded, so the
		// import gets a path with a real space.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/club%20race.csv"));
		view.setClass(RuntimeEnvironment.getApplication(), MultiTimer.class);
		MultiTimer m = Robolectric.buildActivity(MultiTimer.class, view).setup().get();
		Intent csv = shadowOf(m).getNextStartedActivity();
		assertEquals(EventFromCSVFile.class.getName(), csv.getComponent().getClassName());
		assertEquals("/sdcard/club race.csv", csv.getStringExtra("file_csv"));
	}

	/** Picks an item of the OrderReset button's quick action by its place. */
	static void order(MultiTimer m, int item) {
		// The OrderReset button opens a popup whose content view children are the quick-action
		// entries, so item is a child index.
		click(m, R.id.OrderReset);
		android.view.ViewGroup items = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.getChildAt(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void orderMenuSortsRowsAndTogglesLapOrdering() {
		// The row ids asserted here follow from the race that StandingsTest.lappedRace sets up.
		MultiTimer m = StandingsTest.lappedRace();
		// Entry 2 puts row id 2 first and id 1 last, entry 3 puts id 1 first, and entry 1 puts id
		// 0 first again.
		order(m, 2);
		assertEquals(2, ((TimerRow) m.getListView().getAdapter().getItem(0)).getId());
		assertEquals(1, ((TimerRow) m.getListView().getAdapter().getItem(2)).getId());
		order(m, 3);
		assertEquals(1, ((TimerRow) m.getListView().getAdapter().getItem(0)).getId());
		order(m, 1);
		assertEquals(0, ((TimerRow) m.getListView().getAdapter().getItem(0)).getId());
		// Entry 0 switches lap ordering on in the preferences; a new lap on row 0 then moves row
		// id 0 to the last place.
		order(m, 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(m).getBoolean("lap_ordering_enable", false));
		tick(1000);
		clickRow(m, 0, R.id.reset_button);
		assertEquals(0, ((TimerRow) m.getListView().getAdapter().getItem(2)).getId());
	}

	@Test
	public void liveResultsShowTheLapStanding() {
		MultiTimer m = open().get();
		View pane = m.findViewById(R.id.liveevent);
		// Starting the event shows the live pane, and each liveresult click toggles it between
		// GONE and VISIBLE.
		click(m, R.id.mt_startstop);
		assertEquals(View.VISIBLE, pane.getVisibility());
		click(m, R.id.liveresult);
		assertEquals(View.GONE, pane.getVisibility());
		click(m, R.id.liveresult);
		assertEquals(View.VISIBLE, pane.getVisibility());
		tick(1000);
		// A lap on row 1 gives the live list one entry and shows the lap label, so the label and
		// the number together read Lap1.
		clickRow(m, 1, R.id.reset_button);
		ListView live = (ListView) m.findViewById(R.id.liveResultList);
		assertEquals(1, live.getAdapter().getCount());
		assertTrue(m.findViewById(R.id.lr_laplabel).isShown());
		assertEquals("Lap1", text(m, R.id.lr_laplabel) + text(m, R.id.lr_lapnumber));
		tick(1000);
		clickRow(m, 0, R.id.reset_button);
		settle();
		// the standing of row 0's lap once its row is written: row 0 is marked, also in a view
		// that the unmarked row used before
		m.LiveResultShow(0, "LAP");
		android.widget.ListAdapter rows = live.getAdapter();
		// The marked entry is found by its * marker rather than assumed to be at position 0,
		// because the test does not fix the list order.
		int marked = "*".equals(((MultiTimerLiveResultRow) rows.getItem(0)).getResultMarker()) ? 0 : 1;
		// A view first bound for the other entry is passed back in as convertView, so the asserted
		// colour comes from binding the marked entry itself.
		View recycled = rows.getView(1 - marked, null, live);
		TextView name = (TextView) rows.getView(marked, recycled, live).findViewById(R.id.name);
		assertEquals(android.graphics.Color.BLACK, name.getCurrentTextColor());
	}

	@Test
	public void timersAddedInTheSettingsAreExported() throws Exception {
		// A count preference of 1 shows 2 rows and 2 shows 3, so the row count is the preference
		// plus one.
		prefs("multitimer_numbertimers", 1);
		ActivityController<MultiTimer> c = open();
		assertEquals(2, c.get().getListView().getAdapter().getCount());
		// A change made between pause and resume is picked up on resume without recreating the
		// activity.
		c.pause();
		prefs("multitimer_numbertimers", 2);
		c.resume();
		assertEquals(3, c.get().getListView().getAdapter().getCount());
		// Menu item 9 exports; with three rows the export holds 2 + 3 lines.
		shadowOf(c.get()).clickMenuItem(9);
		assertEquals(2 + 3, LapTimerTest.exportLines().size());
	}

	@Test
	public void smsResultsKeepTheRowsThatTheListShows() throws Exception {
		MultiTimer m = open().get();
		// After OptionsActionSendsms, action item 2 still removes a row, taking the list from 3 to
		// 2.
		m.OptionsActionSendsms();
		editEvent(m, 2);
		assertEquals(2, m.getListView().getAdapter().getCount());
	}

	@Test
	public void namingSeriesDialogOffersItsOptions() {
		MultiTimer m = open().get();
		// The naming-series dialog's spinner offers exactly two options.
		m.setTimerNameSeries();
		Spinner options = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner1);
		assertEquals(2, options.getAdapter().getCount());
	}

	@Test
	public void countdownStartsTheRowsWhenItEnds() {
		// The countdown time is stored as a string preference, not an int.
		prefs("countdown_enable", true);
		prefs("countdown_time", "5000");
		MultiTimer m = open().get();
		// The startoption button opens MultiTimerStartPref.
		click(m, R.id.startoption);
		assertEquals(MultiTimerStartPref.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		click(m, R.id.mt_startstop);
		assertEquals(View.VISIBLE, m.findViewById(R.id.countdowninfo).getVisibility());
		// Two seconds into the 5000 countdown the counter shows 3, that is 5 − 2.
		tick(2000);
		assertTrue(text(m, R.id.countdown_counter), text(m, R.id.countdown_counter).contains("3"));
		// At 6000 in total the 5000 countdown is over and the rows are running.
		tick(4000);
		assertEquals("Stop", rowText(m, 0, R.id.startstop_button));
	}

	@Test
	public void cancelStartStopsTheCountdown() {
		prefs("countdown_enable", true);
		prefs("countdown_time", "5000");
		MultiTimer m = open().get();
		click(m, R.id.mt_startstop);
		// A second main-button click during the countdown cancels it, so at 6000, past the 5000
		// mark, row 0 still shows Start.
		click(m, R.id.mt_startstop);
		tick(6000);
		assertEquals("Start", rowText(m, 0, R.id.startstop_button));
	}

	@Test
	public void intervalStartStartsRowsOneAfterAnother() {
		prefs("intervalstart_enable", true);
		// With a 5000 delay, row 0 starts at once and each next row 5000 later: at 1000 only row 0
		// runs, at 6000 row 1 and at 11000 row 2.
		prefs("intervalstart_delaytime", "5000");
		MultiTimer m = open().get();
		click(m, R.id.mt_startstop);
		tick(1000);
		assertEquals("Stop", rowText(m, 0, R.id.startstop_button));
		assertTrue(!"Stop".equals(rowText(m, 1, R.id.startstop_button)));
		tick(5000);
		assertEquals("Stop", rowText(m, 1, R.id.startstop_button));
		assertTrue(!"Stop".equals(rowText(m, 2, R.id.startstop_button)));
		tick(5000);
		assertEquals("Stop", rowText(m, 2, R.id.startstop_button));
	}

	@Test
	public void waveStartStartsRowsInGroups() {
		prefs("intervalstart_enable", true);
		prefs("intervalstart_delaytime", "5000");
		prefs("wavestart_enable", true);
		// A wave size of 2 starts rows in groups: rows 0 and 1 at once, row 2 after the 5000
		// delay.
		prefs("wavestart_numberoftimers", "2");
		MultiTimer m = open().get();
		click(m, R.id.mt_startstop);
		tick(1000);
		assertEquals("Stop", rowText(m, 0, R.id.startstop_button));
		assertEquals("Stop", rowText(m, 1, R.id.startstop_button));
		assertTrue(!"Stop".equals(rowText(m, 2, R.id.startstop_button)));
		tick(5000);
		assertEquals("Stop", rowText(m, 2, R.id.startstop_button));
	}

	@Test
	public void resultsAndStopwatchButtonsOpenTheirScreens() {
		MultiTimer m = open().get();
		// The resultlist button opens MultiTimerResult.
		click(m, R.id.resultlist);
		Intent standing = shadowOf(m).getNextStartedActivity();
		assertEquals(MultiTimerResult.class.getName(), standing.getComponent().getClassName());
		// Row 1's stopwatch button opens LapTimer with timerid MultiTimer2, so the ids count from
		// 1.
		clickRow(m, 1, R.id.start_laptimer);
		Intent lap = shadowOf(m).getNextStartedActivity();
		assertEquals("MultiTimer2", lap.getStringExtra("timerid"));
		LapTimer timer = LapTimerTest.open(lap);
		// LapTimer menu item 11 sets a result code; fed back to the list as the activity result,
		// it opens the next row's stopwatch, MultiTimer3.
		shadowOf(timer).clickMenuItem(11);
		shadowOf(m).receiveResult(lap, shadowOf(timer).getResultCode(), null);
		assertEquals("MultiTimer3", shadowOf(m).getNextStartedActivity().getStringExtra("timerid"));
	}

	@Test
	public void rowPausedInItsStopwatchRunsOnFromTheList() {
		ActivityController<MultiTimer> c = open();
		MultiTimer m = c.get();
		clickRow(m, 1, R.id.start_laptimer);
		Intent lap = shadowOf(m).getNextStartedActivity();
		// The list is paused and stopped while the stopwatch runs the same timer, and it is
		// restarted only after the stopwatch is destroyed.
		c.pause().stop();
		ActivityController<LapTimer> l = Robolectric.buildActivity(LapTimer.class, lap).setup();
		click(l.get(), R.id.start);
		tick(2000);
		click(l.get(), R.id.reset);
		settle();
		l.pause().stop().destroy();
		c.restart().start().resume();
		// After that round trip, the row's start button in the list makes it run, reading Stop.
		clickRow(m, 1, R.id.startstop_button);
		assertEquals("Stop", rowText(m, 1, R.id.startstop_button));
	}

	@Test
	public void menuExportsOpensScreensAndVolumeKeysDriveTheMainButton() throws Exception {
		// Volume-key control is switched on first, so the volume-down key acts as the main button.
		prefs("key_volume_control", true);
		MultiTimer m = stoppedEvent();
		shadowOf(m).clickMenuItem(9);
		assertEquals(2 + 3, LapTimerTest.exportLines().size());
		// Item 1 opens TimerSetup and item 6 opens ResultList.
		shadowOf(m).clickMenuItem(1);
		assertEquals(TimerSetup.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		shadowOf(m).clickMenuItem(6);
		assertEquals(ResultList.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		String before = text(m, R.id.mt_startstop);
		// Volume down changes the main button's label from whatever it read before.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(!before.equals(text(m, R.id.mt_startstop)));
	}

	@Test
	public void dragAndDropIsRefusedInLite() throws Exception {
		MultiTimer m = open().get();
		// mDropListener is private, so it is read by reflection and called directly, as if row 0
		// were dropped at place 2.
		java.lang.reflect.Field f = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mDropListener");
		f.setAccessible(true);
		((com.mobeta.android.dslv.DragSortListView.DropListener) f.get(m.getListView())).drop(0, 2);
		// The order is unchanged and the limit dialog shows instead.
		assertEquals(0, ((TimerRow) m.getListView().getAdapter().getItem(0)).getId());
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Limit for SportsTimer Lite", shadowOf(refused).getTitle().toString());
	}
}
