/*
 * Covers the saved-results screens. saveRuns stores one stopwatch run and one parallel pair
 * through the real timer screens. The tests then read the result list, its rows, context menu and
 * options menu, the single-result view, and the save screen with categories, plus two small
 * activities. Rows come from a list that is measured and laid out by hand. Adapter item ids link
 * list rows to the timing rows stored in the database.
 */
package biz.cyvovel.mobile.sportstimer.library;

import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.click;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.settle;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.homeIntent;
import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.stoppedRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import biz.cyvovel.mobile.sportstimer.R;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	/** A saved stopwatch run (1 lap + stop) on stopwatch 1 and a saved parallel pair. */
	static void saveRuns() {
		// Clicking reset on the stopped run stores it; the pair then adds two more results, three
		// in all.
		click(stoppedRun(homeIntent(R.id.ho_btn_lap)).get(), R.id.reset);
		settle();
		ParallelTimer p = ParallelTimerTest.stoppedPair().get();
		click(p, R.id.mt_BT_1_lap);
		settle();
	}

	static ActivityController<ResultList> resultList() {
		return Robolectric.buildActivity(ResultList.class).setup();
	}

	static View row(ResultList l, int pos) {
		ListView list = l.getListView();
		// measure(0, 0) passes UNSPECIFIED specs, and layout then fixes the 480×800 bounds; pos is
		// used directly as the child index, which holds while the list is at its top.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildAt(pos);
	}

	static int icon(ResultList l, int pos) {
		// Robolectric's shadow gives the resource id the drawable was created from, so the icon
		// can be compared with R.drawable ids.
		return shadowOf(((ImageView) row(l, pos).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	static void contextMenu(ResultList l, int pos, int item) {
		// A long click opens the context menu as a dialog, and item is the index of its entry.
		row(l, pos).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEachKindWithItsIcon() {
		saveRuns();
		ResultList l = resultList().get();
		assertEquals(3, l.getListView().getAdapter().getCount());
		// The stopwatch run is at position 0 and the pair's first result at 1; the stopwatch row
		// summarises 2 laps.
		assertEquals(R.drawable.icon_stopwatch_50, icon(l, 0));
		assertEquals(R.drawable.icon_stopwatch_parallel_50, icon(l, 1));
		assertTrue(text(row(l, 0), R.id.text4).contains("2 lap"));
		assertTrue(text(row(l, 0), R.id.text3), text(row(l, 0), R.id.text3).startsWith("00:00.04"));
	}

	static String shown(ResultList l, int pos) {
		View row = row(l, pos);
		return text(row, R.id.text1) + text(row, R.id.text2) + text(row, R.id.text3) + text(row, R.id.text4);
	}

	/** Timing rows stored for a result. */
	static int savedLogRows(ResultList l, long resultId) {
		// Scans every stored timer log and counts those whose result_id matches, closing the
		// cursor and the database before returning.
		TimerDBAdapter db = new TimerDBAdapter(l);
		db.open();
		Cursor c = db.fetchAllTimerLogs();
		int rows = 0;
		while (c.moveToNext()) {
			if (c.getLong(c.getColumnIndex("result_id")) == resultId) rows++;
		}
		c.close();
		db.close();
		return rows;
	}

	@Test
	public void deletingOneResultKeepsTheOthers() {
		saveRuns();
		ResultList l = resultList().get();
		// The id of the last row is kept to check that its timing rows disappear with it.
		long deleted = l.getListView().getAdapter().getItemId(2);
		assertTrue(savedLogRows(l, deleted) > 0);
		String first = shown(l, 0);
		String second = shown(l, 1);
		// Context entry 1 deletes after confirmation; the other rows keep their exact text, and
		// entry 0 opens the result in LapTimer.
		contextMenu(l, 2, 1);
		HomeTest.press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, l.getListView().getAdapter().getCount());
		assertEquals(0, savedLogRows(l, deleted));
		assertEquals(first, shown(l, 0));
		assertEquals(second, shown(l, 1));
		contextMenu(l, 0, 0);
		assertEquals(LapTimer.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuDeletesAllExportsAndOpensSettings() throws Exception {
		saveRuns();
		ResultList l = resultList().get();
		// Item 2 exports 2 + 3 lines, item 3 opens TimerSetup, and item 1 deletes everything after
		// confirmation, with a toast.
		shadowOf(l).clickMenuItem(2);
		assertEquals(2 + 3, LapTimerTest.exportLines().size());
		shadowOf(l).clickMenuItem(3);
		assertEquals(TimerSetup.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		shadowOf(l).clickMenuItem(1);
		HomeTest.press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, l.getListView().getAdapter().getCount());
		assertEquals("All results deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultShowShowsAndMoves() {
		saveRuns();
		ResultList l = resultList().get();
		// The neighbour extras make the forward move checkable: result_ff finishes with result
		// code 11, the value passed as result_next_id.
		Intent intent = new Intent(l, ResultShow.class).putExtra("_id", l.getListView().getAdapter().getItemId(0))
				.putExtra("result_prev_id", 12).putExtra("result_next_id", 11).putExtra("result_current_id", 0).putExtra("result_max", 3);
		ResultShow s = Robolectric.buildActivity(ResultShow.class, intent).setup().get();
		assertEquals("1-Stopwatch 1", text(s.findViewById(android.R.id.content), R.id.textName));
		assertTrue(text(s.findViewById(android.R.id.content), R.id.runtime), text(s.findViewById(android.R.id.content), R.id.runtime).startsWith("00:00.04"));
		assertEquals(2, s.getListView().getAdapter().getCount());
		assertTrue(text(s.findViewById(android.R.id.content), R.id.lapfast).length() > 0);
		assertTrue(text(s.findViewById(android.R.id.content), R.id.textDate).length() > 0);
		click(s, R.id.result_shareit);
		assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click(s, R.id.result_ff);
		assertEquals(11, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
	}

	@Test
	public void resultSaveStoresTheRunWithACategory() {
		// A stopped stopwatch run has to exist for ResultSave, with timername Laptimer1, to store
		// anything.
		stoppedRun(homeIntent(R.id.ho_btn_lap));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultSave.class).putExtra("timername", "Laptimer1");
		ActivityController<ResultSave> sc = Robolectric.buildActivity(ResultSave.class, intent).setup();
		ResultSave s = sc.get();
		// add1 opens ResultCategory; after confirming there, pausing and resuming ResultSave
		// reloads the spinner, whose last entry is then the new category.
		click(s, R.id.add1);
		Intent category = shadowOf(s).getNextStartedActivity();
		ResultCategory c = Robolectric.buildActivity(ResultCategory.class, category).setup().pause().resume().get();
		((EditText) c.findViewById(R.id.name)).setText("Training");
		click(c, R.id.confirm);
		sc.pause().resume();
		Spinner s1 = (Spinner) s.findViewById(R.id.spinner1);
		Cursor last = (Cursor) s1.getAdapter().getItem(s1.getAdapter().getCount() - 1);
		assertEquals("Training", last.getString(last.getColumnIndex("cat_name")));
		s1.setSelection(s1.getAdapter().getCount() - 1);
		// Idling lets the spinner selection take effect before the save.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) s.findViewById(R.id.title)).setText("Morning run");
		click(s, R.id.confirm);
		ResultList l = resultList().get();
		assertEquals(1, l.getListView().getAdapter().getCount());
		assertEquals("Morning run", text(row(l, 0), R.id.text1));
		assertTrue(text(row(l, 0), R.id.text4).contains("2 lap"));
		Intent show = new Intent(l, ResultShow.class).putExtra("_id", l.getListView().getAdapter().getItemId(0));
		ResultShow shown = Robolectric.buildActivity(ResultShow.class, show).setup().get();
		// The category line shows the chosen category with - for the two unset fields.
		assertEquals("Training, -, -", text(shown.findViewById(android.R.id.content), R.id.textCategory));
	}

	@Test
	public void licenceFinishOnlyBuysOrExits() {
		LicenceFinish f = Robolectric.buildActivity(LicenceFinish.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog cannot be cancelled, and Back is consumed without finishing, so only the two
		// buttons leave it: positive starts a VIEW intent, negative finishes.
		assertTrue(!shadowOf(dialog).isCancelable());
		assertTrue(f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(!f.isFinishing());
		HomeTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		HomeTest.press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(f.isFinishing());
	}

	@Test
	public void emptyFinishesAtOnce() {
		// empty finishes during create.
		assertTrue(Robolectric.buildActivity(empty.class).create().get().isFinishing());
	}
}
