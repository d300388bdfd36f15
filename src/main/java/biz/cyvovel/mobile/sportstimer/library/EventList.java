/*
 * Shows the stored events that fetchAllEventsNotHistory returns as a list, lets the user delete
 * one or all of them after a confirmation dialog, and turns a chosen event into the multitimer
 * configuration. The database adapter is opened in onCreate, used by fillData, the dialogs and
 * setConfiguration, and closed before finish and again in onDestroy. Choosing an event by tap or
 * by the "Use it" context item runs setConfiguration, which reads the event row into fields and
 * then calls PutSharedPref to commit them to the default SharedPreferences. The activity then
 * finishes. onCreate must assign mSharedPref before GetSharedPreferences reads from it.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class EventList extends SherlockListActivity {
	private static final String TAG = "EventList";
	private static final String SCREEN_ORIENTATION_LANDSCAPE = "SCREEN_ORIENTATION_LANDSCAPE";
	private static final String SCREEN_ORIENTATION_PORTRAIT = "SCREEN_ORIENTATION_PORTRAIT";
	/**
	 * Copied once when the class loads, so a later change to Util.debug does not affect this
	 * activity.
	 */
	private static boolean debug = Util.debug;
	MenuItem Menu1, Menu2, Menu3, Menu4, Menu5, Menu6, Menu7;

	private EventDBAdapter mDbHelper;
	ActionBar mActionBar;
	SharedPreferences mSharedPref;
	SharedPreferences.Editor mSharedPrefEditor;
	/**
	 * mScreenOrientation is read in GetSharedPreferences and written back unchanged by
	 * PutSharedPref, so picking an event keeps the current orientation setting.
	 */
	String mScreenOrientation, mEventName;
	int mEventResultId;
	Context mCtx;
	long mEventCatId1, mEventCatId2, mEventCatId3;
	/**
	 * Holds the raw event_tmp value; the list shows it plus one, while the preferences get it as
	 * stored.
	 */
	int NUMBERTIMERS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Util.THEME);
		setContentView(R.layout.event_list);
		// Get inflater from actionbarsherlock
		getSupportMenuInflater();
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle("Get Event");

		// SharedPreferences to secure information for later use in app
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Must follow the mSharedPref assignment above, which this call reads.
		GetSharedPreferences();
		registerForContextMenu(getListView());
		mDbHelper = new EventDBAdapter(this);
		// The adapter has to be open before fillData queries it below.
		mDbHelper.open();
		// Set before fillData because the binder and the dialogs read resources and format dates
		// through mCtx.
		mCtx = this;
		fillData();
	}
	
	public void GetSharedPreferences(){
		// Before onReturn Event List get screen orientation as default
		// In case of cancel the old value is useable ;-)
		mScreenOrientation = mSharedPref.getString("screen_orientation_mode",
				SCREEN_ORIENTATION_PORTRAIT);
		setScreenOrientation(mScreenOrientation);
	}
	
	private void DialogDeleteAll(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mCtx.getResources().getString(
				R.string.event_deleteall_title));
		builder.setMessage(mCtx.getResources().getString(
				R.string.event_deleteall_question));
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setPositiveButton(
				mCtx.getResources().getString(R.string.event_deleteall_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// delete Event 
						mDbHelper.deleteAllEvents();
						// Rebuilds the adapter from a fresh query so the emptied table shows at
						// once.
						fillData();
						mSharedPrefEditor = mSharedPref.edit();
						mSharedPrefEditor.commit();
						Context context = getApplicationContext();
						CharSequence text = mCtx.getResources().getString(
								R.string.event_deleteall_message);
						int duration = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(context, text, duration);
						toast.show();
					}
				});
		builder.setNegativeButton(
				mCtx.getResources().getString(R.string.event_deleteall_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create();
		builder.show();

	}
	
	private void fillData() {
		// Get all of the event_status from the database and create the item
		// list
		Cursor resultCursor = mDbHelper.fetchAllEventsNotHistory();
		// Lets the activity deactivate and requery the cursor along with its own lifecycle.
		startManagingCursor(resultCursor);

		String[] from = new String[] { 
				"event_name",
				"event_type", 
				"event_cat1",
				"event_cat2", 
				"event_cat3",
				"event_tmp", 
				"event_savedate" };
		
		// Parallel to from: the i-th column name is shown in the i-th TextView of event_list_row.
		int[] to = new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4,
				R.id.text5, R.id.text6, R.id.text7 };
		// binding
		SimpleCursorAdapter shows = new SimpleCursorAdapter(this,
				R.layout.event_list_row, resultCursor, from, to);

		// The adapter calls setViewValue only for the columns listed in from, but the branches
		// test the cursor's own column positions, so they depend on the column order of
		// fetchAllEventsNotHistory.
		class ShowViewBinder implements SimpleCursorAdapter.ViewBinder {
			boolean retval = false;

			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				// columnIndex == 0;=ID
				// columnIndex == 1;=NAME
				// columnIndex == 2;=TYPE

				TextView tv = (TextView) view;
				if (columnIndex == 0) {
					// do nothing
				} else if (columnIndex == 1) {
					if (debug) {
						Log.d(TAG, "[>>setViewValue] Attribute " + columnIndex
								+ "String cursor = "
								+ cursor.getString(columnIndex));
					}
					tv.setText("Name: " + cursor.getString(columnIndex));
				
				} else if (columnIndex < 6 && columnIndex >= 3) {
					long cat_long = 0;
					Cursor categoryCursor;
					String category = "";

					// get category name
					cat_long = Long.valueOf(cursor.getString(columnIndex));
					if (cat_long > 0) {
						categoryCursor = mDbHelper.fetchCategorybyID(cat_long);
						// Reads the current row of the category cursor, so fetchCategorybyID must
						// return it positioned on the found row.
						category = categoryCursor.getString(categoryCursor
								.getColumnIndexOrThrow("cat_name"));
						categoryCursor.close();
					}
					tv.setText(" " + category + " ");
				} else if (columnIndex == 7) {
					if (debug) {
						Log.d(TAG, "[>>setViewValue] Attribute " + columnIndex
								+ " String cursor = "
								+ cursor.getString(columnIndex));
					}
					// For example, a stored event_tmp of 2 is shown as "Number of timers: 3".
					int nrtimer = cursor.getInt(columnIndex) + 1;
					tv.setText("Number of timers: " + nrtimer);
				} else if (columnIndex == 9) {
					if (debug) {
						Log.d(TAG, "[>>setViewValue] Attribute " + columnIndex
								+ "String cursor = "
								+ cursor.getString(columnIndex));
					}
					// The save date is held as a numeric string and parsed to a long before
					// Util.getDateLong formats it.
					long date = Long.valueOf(cursor.getString(columnIndex));
					String DateStr = Util.getDateLong(date, mCtx);
					tv.setText("Save date: " + DateStr);

				}

				// Column 2, the event type, has no branch: false lets the adapter bind it as text.
				// For every other column true means the adapter binds nothing itself.
				retval = columnIndex != 2;
				return retval;
			}
		}
		// bind ViewBinder to SimpleCursorAdapter
		shows.setViewBinder(new ShowViewBinder());
		setListAdapter(shows);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (debug) {
			Log.d(TAG, "[onListItemClick] activted id=" + id);
		}
		// Must run while the adapter is still open, because it reads the event row and copies data
		// through mDbHelper.
		setConfiguration(id);
		mDbHelper.close();
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Actions on event item");
		// The item ids 1 and 3 are the cases onContextItemSelected switches on.
		menu.add(0, 1, 0, "Use it");
		menu.add(0, 3, 0, "Delete");
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Declared final so the delete listener below can still read info.id, the list row id,
		// after this method returns.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 1:
			// context menu use oneEvent
			setConfiguration(info.id);
			mDbHelper.close();
			finish();
			break;
		case 3:
			// context menu delete Event
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(mCtx.getResources().getString(
					R.string.event_deleteall_title));
			builder.setMessage(mCtx.getResources().getString(
					R.string.event_delete_question));
			builder.setIcon(R.drawable.alert_dialog_icon);
			builder.setPositiveButton(
					mCtx.getResources().getString(R.string.event_deleteall_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// delete Event
							mDbHelper.deleteSingleEvents(info.id);
							// Requeries so the deleted row disappears from the list.
							fillData();
						}
					});
			builder.setNegativeButton(
					mCtx.getResources().getString(R.string.event_deleteall_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.create();
			builder.show();
			break;
		}
		// Returns true for every item id, so no context item is passed on to the superclass.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This id 1 belongs to the options menu and is handled in onOptionsItemSelected, apart
		// from the context menu's id 1.
		menu.add(0, 1, 0, "Delete All")
			.setIcon(R.drawable.icn_action_delete)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Delete all Events
			DialogDeleteAll();
			break;
		// The up arrow shown because onCreate enables home-as-up.
		case android.R.id.home:
			// go back
			mDbHelper.close();
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void setConfiguration(long rowId) {
		// Fetched again here so this method does not depend on onCreate having set mSharedPref.
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();
		// Get Event for rowId
		Cursor eventCursor = mDbHelper.fetchEvent(rowId);
		// The row id is narrowed to int here and later widened back with putLong.
		mEventResultId = (int)rowId;
		mEventName = eventCursor.getString(eventCursor
				.getColumnIndexOrThrow("event_name"));
		if (debug) {
			Log.d(TAG, "[setConfiguration] mEventName =" + mEventName);
		}
		NUMBERTIMERS = eventCursor.getInt(eventCursor
				.getColumnIndexOrThrow("event_tmp"));
		// Each category id is read with getInt and widened to the long fields that PutSharedPref
		// writes.
		mEventCatId1 = eventCursor.getInt(eventCursor
				.getColumnIndexOrThrow("event_cat1"));
		if (debug) {
			Log.d(TAG, "[setConfiguration] mEventCatId1 =" + mEventCatId1);
		}
		mEventCatId2 = eventCursor.getInt(eventCursor
				.getColumnIndexOrThrow("event_cat2"));
		mEventCatId3 = eventCursor.getInt(eventCursor
				.getColumnIndexOrThrow("event_cat3"));
		
		// Runs while the event cursor is still open, and before the preferences are written.
		mDbHelper.copyEventPersonbyIds(rowId, 0L, false, NUMBERTIMERS);
		eventCursor.close();
		
		PutSharedPref();
	}
	
	/**
	 * Needs mSharedPrefEditor to exist first, which setConfiguration creates just before calling
	 * this method.
	 */
	public void PutSharedPref(){
		mSharedPrefEditor.putInt("multitimer_numbertimers",
				NUMBERTIMERS);
		mSharedPrefEditor.putString("screen_orientation_mode",
				mScreenOrientation);
		mSharedPrefEditor.putLong("multitimer_eventcatid1",
				mEventCatId1);
		mSharedPrefEditor.putLong("multitimer_eventcatid2",
				mEventCatId2);
		mSharedPrefEditor.putLong("multitimer_eventcatid3",
				mEventCatId3);
		if (debug) {
			Log.d(TAG, "[setConfiguration] PutSharedPref mEventCatId1="
					+ mEventCatId1);
		}
		if (debug) {
			Log.d(TAG, "[setConfiguration] PutSharedPref mEventCatId2="
					+ mEventCatId2);
		}
		if (debug) {
			Log.d(TAG, "[setConfiguration] PutSharedPref mEventCatId3="
					+ mEventCatId3);
		}
		mSharedPrefEditor.putString("multitimer_eventcattxt", mEventName);
		// Saves the event's row id together with its name, so the stored configuration points back
		// to the chosen event row.
		mSharedPrefEditor.putLong("multitimer_eventcatdbid", mEventResultId);
		// commit writes synchronously, so the values are stored before the caller finishes the
		// activity.
		mSharedPrefEditor.commit();
		
	}

	/**
	 * Any value other than the two constants lets the sensor decide the orientation. With the
	 * portrait default in GetSharedPreferences, that only happens for some other stored value.
	 */
	void setScreenOrientation(String screenOrientation) {
		if (screenOrientation.equals(SCREEN_ORIENTATION_LANDSCAPE)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (screenOrientation.equals(SCREEN_ORIENTATION_PORTRAIT)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

}
