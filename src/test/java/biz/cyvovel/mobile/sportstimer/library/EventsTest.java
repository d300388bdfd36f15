/*
 * Tests the multi-timer's event features under Robolectric. A test saves the named rows as an
 * event through EventSave and EventCategory, lists, loads and deletes saved events in EventList,
 * and imports rows from a CSV file with EventFromCSVFile. Each screen is built from the intent the
 * previous one started, so a test follows the same chain of activities the app does. Dialogs are
 * read back with ShadowDialog's latest dialog, so each one must be answered before the next opens.
 * Each test starts from empty storage, which is why the counts after one or two saveRelay calls
 * are exact.
 */
package biz.cyvovel.mobile.sportstimer.library;

import static biz.cyvovel.mobile.sportstimer.library.LapTimerTest.click;
import static biz.cyvovel.mobile.sportstimer.library.MultiTimerTest.clickRow;
import static biz.cyvovel.mobile.sportstimer.library.MultiTimerTest.editEvent;
import static biz.cyvovel.mobile.sportstimer.library.MultiTimerTest.open;
import static biz.cyvovel.mobile.sportstimer.library.MultiTimerTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import biz.cyvovel.mobile.sportstimer.R;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * A row's reset button opens its name dialog here; the name, number and description fields are
	 * filled and the positive button stores them.
	 */
	static void nameRow(MultiTimer m, int pos, String name, String nr, String desc) {
		clickRow(m, pos, R.id.reset_button);
		// Relies on clickRow showing the dialog synchronously; otherwise an earlier dialog would
		// be returned.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.timer_name)).setText(name);
		((EditText) dialog.findViewById(R.id.editTextNummer)).setText(nr);
		((EditText) dialog.findViewById(R.id.editTextDescription)).setText(desc);
		HomeTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** Saves the multi-timer's event as "Relay" through EventSave, with a new level 1 category. */
	static void saveRelay() throws Exception {
		ActivityController<MultiTimer> mc = open();
		MultiTimer m = mc.get();
		nameRow(m, 0, "Anna", "7", "Club A");
		nameRow(m, 2, "Ben", "9", "Club B");
		// editEvent is expected to start EventSave, whose intent is popped next.
		editEvent(m, 3);
		Intent save = shadowOf(m).getNextStartedActivity();
		// The multi-timer goes through the pause and stop it gets when EventSave covers it.
		mc.pause().stop();
		ActivityController<EventSave> sc = Robolectric.buildActivity(EventSave.class, save).setup();
		EventSave s = sc.get();
		// EventSave must prefill its title with the multi-timer's current event name.
		assertEquals(m.mEventName, ((EditText) s.findViewById(R.id.title)).getText().toString());
		click(s, R.id.add1);
		Intent category = shadowOf(s).getNextStartedActivity();
		// add1 must ask for a level 1 category; a missing extra would read as 0 and fail here.
		assertEquals(1, category.getIntExtra("cat_level", 0));
		// the category screen is left and shown again before its confirm
		EventCategory c = Robolectric.buildActivity(EventCategory.class, category).setup().pause().resume().get();
		((EditText) c.findViewById(R.id.name)).setText("Juniors");
		click(c, R.id.confirm);
		assertTrue(c.isFinishing());
		// Resuming EventSave after the category screen must reload spinner1 so the new category is
		// its last item, while spinner2 stays empty.
		sc.pause().resume();
		Spinner s1 = (Spinner) s.findViewById(R.id.spinner1);
		// The spinner items are Cursor rows, so the name is read by the cat_name column.
		Cursor added = (Cursor) s1.getAdapter().getItem(s1.getAdapter().getCount() - 1);
		assertEquals("Juniors", added.getString(added.getColumnIndex("cat_name")));
		assertEquals(0, ((Spinner) s.findViewById(R.id.spinner2)).getAdapter().getCount());
		((EditText) s.findViewById(R.id.title)).setText("Relay");
		click(s, R.id.confirm);
		// Both controllers are destroyed so a second saveRelay in the same test starts from a
		// closed multi-timer.
		sc.pause().stop().destroy();
		mc.destroy();
	}

	static ActivityController<EventList> eventList() {
		return Robolectric.buildActivity(EventList.class).setup();
	}

	/**
	 * getView with a null convertView inflates a fresh row, so the text can be read without laying
	 * out the list.
	 */
	static String row(EventList l, int pos, int id) {
		ListView list = l.getListView();
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void savedEventIsListedAndLoadsIntoTheMultiTimer() throws Exception {
		saveRelay();
		// a fresh multi-timer with other names
		MultiTimer m = open().get();
		// The multi-timer is changed first, so the asserts below can only pass if the saved event
		// replaced these values.
		nameRow(m, 0, "Zoe", "1", "");
		EventList l = eventList().get();
		assertEquals(1, l.getListView().getAdapter().getCount());
		assertEquals("Name: Relay", row(l, 0, R.id.text1));
		// Clicking a saved event loads it and closes the list; the next multi-timer shows the
		// event's name as subtitle and its rows.
		shadowOf(l.getListView()).performItemClick(0);
		assertTrue(l.isFinishing());

		MultiTimer loaded = open().get();
		assertEquals("Relay", loaded.getSupportActionBar().getSubtitle().toString());
		assertEquals("Anna", rowText(loaded, 0, R.id.UserName));
		assertEquals("7", rowText(loaded, 0, R.id.UserNr));
		assertEquals("Ben", rowText(loaded, 2, R.id.UserName));
		assertEquals("Club B", rowText(loaded, 2, R.id.UserDesc));
	}

	/** Long-presses a row of the list and picks an item of its context menu. */
	static void contextMenu(EventList l, int pos, int item) {
		ListView list = l.getListView();
		// The list has no window, so it is measured and laid out by hand; without this, getChildAt
		// returns null and there is no row to long-press.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(pos).performLongClick();
		// The context menu is shown as an AlertDialog; the index picks an entry, and idling runs
		// the work the click posts.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contextMenuUsesAndDeletesAnEvent() throws Exception {
		saveRelay();
		saveRelay();
		EventList use = eventList().get();
		// Entry 0 uses the event: the list finishes and the multi-timer reopens with Relay as
		// subtitle.
		contextMenu(use, 0, 0);
		assertTrue(use.isFinishing());
		assertEquals("Relay", MultiTimerTest.open().get().getSupportActionBar().getSubtitle().toString());

		EventList l = eventList().get();
		ListView list = l.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Entry 1 deletes after a confirmation dialog, taking the count from the two saves down to
		// one.
		contextMenu(l, 0, 1);
		HomeTest.press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());

		// Options item 1, confirmed, removes the remaining event, leaving the list empty.
		shadowOf(l).clickMenuItem(1);
		HomeTest.press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, l.getListView().getAdapter().getCount());
	}

	/**
	 * Writes to the app's cache dir and overwrites event.csv on each call.
	 */
	static File csv(String text) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "event.csv");
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	static EventFromCSVFile importer(File f) {
		// The importer reads the file's path from the file_csv extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventFromCSVFile.class).putExtra("file_csv", f.getPath());
		return Robolectric.buildActivity(EventFromCSVFile.class, intent).setup().get();
	}

	@Test
	public void csvWithHeaderNamesTheTimers() throws Exception {
		open();
		EventFromCSVFile i = importer(csv("event;name;number;description\nCup;Anna;7;Club A\nCup;Ben;9;Club B\n"));
		// Semicolons in the first line select radioButton1 and the header words tick checkBox1, so
		// only two data rows are imported from three lines.
		assertEquals(R.id.radioButton1, ((RadioGroup) i.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertTrue(((CheckBox) i.findViewById(R.id.checkBox1)).isChecked());
		assertTrue(((TextView) i.findViewById(R.id.preview)).getText().toString().startsWith("event;name"));
		click(i, R.id.btn_import);
		assertTrue(i.isFinishing());
		MultiTimer m = open().get();
		assertEquals("Cup", m.getSupportActionBar().getSubtitle().toString());
		assertEquals(2, m.getListView().getAdapter().getCount());
		assertEquals("Anna", rowText(m, 0, R.id.UserName));
		assertEquals("9", rowText(m, 1, R.id.UserNr));
	}

	@Test
	public void csvWithoutHeaderAndCommasKeepsThreeRowsInLite() throws Exception {
		open();
		// Commas select radioButton2 and, with no header, checkBox1 stays clear, so all four lines
		// count as data.
		EventFromCSVFile i = importer(csv("Cup,A,1,x\nCup,B,2,y\nCup,C,3,z\nCup,D,4,w\n"));
		assertEquals(R.id.radioButton2, ((RadioGroup) i.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
		assertTrue(!((CheckBox) i.findViewById(R.id.checkBox1)).isChecked());
		click(i, R.id.btn_import);
		// Four rows exceed what the lite build keeps, so a dialog appears and the importer stays
		// open; its negative button imports the first three rows.
		AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(limit.isShowing() && !i.isFinishing());
		HomeTest.press(limit, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(i.isFinishing());
		MultiTimer m = open().get();
		assertEquals(3, m.getListView().getAdapter().getCount());
		assertEquals("C", rowText(m, 2, R.id.UserName));
	}

	@Test
	public void tabSeparatedFileIsGuessed() throws Exception {
		// Tabs select radioButton3; this test only checks the guess and imports nothing.
		EventFromCSVFile i = importer(csv("Cup\tA\t1\nCup\tB\t2\n"));
		assertEquals(R.id.radioButton3, ((RadioGroup) i.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		open();
		EventFromCSVFile i = importer(csv("Cup;Anna;7;x\n"));
		click(i, R.id.btn_cancel);
		assertTrue(i.isFinishing());
		MultiTimer m = open().get();
		// Multitimer1 is the default first row name, so cancel left the rows as they were.
		assertEquals("Multitimer1", rowText(m, 0, R.id.UserName));
	}
}
