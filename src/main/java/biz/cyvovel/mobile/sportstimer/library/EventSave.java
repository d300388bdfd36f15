/*
 * Activity screen where the user names an event, picks one category at each of three levels from
 * database-backed spinners and stores the result as a new event row. onCreate wires the views and
 * listeners. Each onResume opens the database, reads the preferences (orientation, last spinner
 * positions and ids) and rebuilds the spinners with those positions restored. onPause writes
 * positions, ids, the event name and the last created row id back to preferences and closes the
 * database. The confirm button runs saveState and finishes with RESULT_OK; the add buttons open
 * EventCategory for one category level.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class EventSave extends SherlockActivity {
	/**
	 * Size of the add and remove button arrays, one slot per category level.
	 */
	public static final int NUMBERBUTTONS = 3;

	private static final String TAG = "EventSave";

	// Request codes
	private static final int REQUEST_CODE_ADD = 1;
	private static final int REQUEST_CODE_REMOVE = 11;

	// Views
	ActionBar mActionBar;
	ImageButton mBtnBackOneLevel;
	
	private EditText mEventCommentText;
	private EditText mEventTitleText;
	private EditText mEventTypeText;

	private Long mRowId;
	// Category buttons
	ImageButton mbuttonAdd[] = new ImageButton[NUMBERBUTTONS];
	ImageButton mbuttonRemove[] = new ImageButton[NUMBERBUTTONS];
	Spinner s1, s2, s3;

	Button mbuttonActConfirm;

	// DB-variables
	public EventDBAdapter mDbEventHelper;
	/**
	 * Guards openEventDB so the adapter is created only once per resume; onPause resets it to
	 * false after closing.
	 */
	Boolean mStatusDBOpen;

	// Misc
	int NUMBERTIMERS;
	String mScreenOrientation;

	/**
	 * Positions are spinner indexes used to restore the selection; ids are the cursor row ids;
	 * 9999 means nothing was stored.
	 */
	long mEventCatPos1, mEventCatPos2, mEventCatPos3, mEventCatId1,
			mEventCatId2, mEventCatId3, mEventResultId;
	String mEventName;
	/**
	 * Despite the names these hold the selected row id, not the index, and they are what saveState
	 * writes into the event.
	 */
	long mS1Pos = 0, mS2Pos = 0, mS3Pos = 0;

	private long mCurrentTime;

	private String mEventStrg;

	private String mConfigName;

	// Preferences
	SharedPreferences mSharedPref;
	SharedPreferences.Editor mSharedPrefEditor;

	private static final String SCREEN_ORIENTATION_PORTRAIT = "SCREEN_ORIENTATION_PORTRAIT";
	private static final String SCREEN_ORIENTATION_LANDSCAPE = "SCREEN_ORIENTATION_LANDSCAPE";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(Util.THEME);
		super.onCreate(icicle);
		setContentView(R.layout.eventsave);

		// Action Bar
		getSupportMenuInflater();
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle("Save Event");

		mStatusDBOpen = false;

		// Extras are null when the activity is started without any, and the title then stays
		// empty.
		Bundle extras = getIntent().getExtras();
		mConfigName = "";
		String titleText = "";

		if (extras != null) {
			titleText = extras.getString("event_name");
		}

		s1 = (Spinner) findViewById(R.id.spinner1);
		s1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedView, int position, long id) {
				// The id is the "_id" of the selected cursor row supplied by SimpleCursorAdapter.
				// The listener also fires for the setSelection calls in populateFields, so
				// restored selections end up back in these fields.
				mS1Pos = id;
				mEventCatPos1 = position;
				mEventCatId1 = id;
				if (Util.debug)
					Log.d(TAG, "[s1.onOnItem] id=" + id + ", pos=" + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		s2 = (Spinner) findViewById(R.id.spinner2);
		s2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedView, int position, long id) {
				mS2Pos = id;
				mEventCatPos2 = position;
				mEventCatId2 = id;
				if (Util.debug)
					Log.d(TAG, "[s2.onOnItem] id=" + id + ", pos=" + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		s3 = (Spinner) findViewById(R.id.spinner3);
		s3.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedView, int position, long id) {
				mS3Pos = id;
				mEventCatPos3 = position;
				mEventCatId3 = id;
				if (Util.debug)
					Log.d(TAG, "[s3.onOnItem] id=" + id + ", pos=" + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mEventTitleText = (EditText) findViewById(R.id.title);
		mEventTitleText.setText(titleText);

		mEventCommentText = (EditText) findViewById(R.id.comment);

		mbuttonAdd[0] = (ImageButton) findViewById(R.id.add1);
		mbuttonAdd[0].setOnClickListener(mbuttonAdd1Listener);

		mbuttonAdd[1] = (ImageButton) findViewById(R.id.add2);
		mbuttonAdd[1].setOnClickListener(mbuttonAdd2Listener);

		mbuttonAdd[2] = (ImageButton) findViewById(R.id.add3);
		mbuttonAdd[2].setOnClickListener(mbuttonAdd3Listener);

		mbuttonActConfirm = (Button) findViewById(R.id.confirm);
		mbuttonActConfirm.setOnClickListener(mbuttonActConfirmListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Util.debug)
			Log.d(TAG, "[onResume] Start");
		// Reset on every resume, so unless confirm created a row onPause stores 9999 under
		// "multitimer_eventcatdbid".
		mEventResultId = 9999;
		// The database has to be open before populateFields queries it.
		openEventDB();
		// Load Preferences
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		GetSharedPreferences();
		mSharedPrefEditor = mSharedPref.edit();
		if (Util.debug)
			Log.d(TAG, "[onResume] populateFields");
		populateFields();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Util.debug)
			Log.d(TAG, "[>>onPause] mEventCatPos1=" + mEventCatPos1);
		// When confirm is pressed, saveState has already set mEventName and mEventResultId, so the
		// new name and row id are persisted here during the finish that follows.
		mSharedPrefEditor.putLong("multitimer_eventcatpos1", mEventCatPos1);
		mSharedPrefEditor.putLong("multitimer_eventcatpos2", mEventCatPos2);
		mSharedPrefEditor.putLong("multitimer_eventcatpos3", mEventCatPos3);
		mSharedPrefEditor.putLong("multitimer_eventcatid1", mEventCatId1);
		mSharedPrefEditor.putLong("multitimer_eventcatid2", mEventCatId2);
		mSharedPrefEditor.putLong("multitimer_eventcatid3", mEventCatId3);
		mSharedPrefEditor.putString("multitimer_eventcattxt", mEventName);
		mSharedPrefEditor.putLong("multitimer_eventcatdbid", mEventResultId);
		mSharedPrefEditor.commit();
		// Closing here and clearing the flag makes the next onResume open a fresh adapter.
		mDbEventHelper.close();
		mStatusDBOpen = false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rc = false;
		switch (item.getItemId()) {

		// Up in the action bar finishes without saving and returns true to mark the item handled;
		// any other item returns false.
		case android.R.id.home:
			mDbEventHelper.close();
			finish();
			rc = true;
			break;
		default:
			break;
		}
		return rc;
	}

	public void GetSharedPreferences() {

		// Falls back to portrait when no mode is stored and applies it at once.
		mScreenOrientation = mSharedPref.getString("screen_orientation_mode",
				SCREEN_ORIENTATION_PORTRAIT);
		setScreenOrientation(mScreenOrientation);

		// With 9999 as the default on a first run, populateFields skips setSelection and each
		// spinner keeps its first row.
		mEventCatPos1 = mSharedPref.getLong("multitimer_eventcatpos1", 9999);
		mEventCatPos2 = mSharedPref.getLong("multitimer_eventcatpos2", 9999);
		mEventCatPos3 = mSharedPref.getLong("multitimer_eventcatpos3", 9999);

		mEventCatId1 = mSharedPref.getLong("multitimer_eventcatid1", 9999);
		mEventCatId2 = mSharedPref.getLong("multitimer_eventcatid2", 9999);
		mEventCatId3 = mSharedPref.getLong("multitimer_eventcatid3", 9999);

		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] mEventCatPos1 = " + mEventCatPos1);
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] mEventCatPos2 = " + mEventCatPos2);
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] mEventCatPos3 = " + mEventCatPos3);

		NUMBERTIMERS = mSharedPref.getInt("multitimer_numbertimers", 0);
	}

	void openEventDB() {
		if (Util.debug)
			Log.d(TAG, "[openEventDB] Check to open mStatusDBOpen = "
					+ mStatusDBOpen);

		// Creates and opens the adapter only while the flag is false, so repeated calls between
		// pauses are no-ops.
		if (!mStatusDBOpen) {
			mDbEventHelper = new EventDBAdapter(this);
			mDbEventHelper.open();
			mStatusDBOpen = true;
		}
		return;
	}

	private void populateFields() {
		
		// Each spinner is bound to the category rows of one level. "cat_name" is shown in
		// android.R.id.text1, and SimpleCursorAdapter needs an "_id" column in the cursor.
		Cursor cur1 = mDbEventHelper.fetchCategorybyLevel(1);
		SimpleCursorAdapter cursorAdapter1 = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cur1,
				new String[] { "cat_name" },
				new int[] { android.R.id.text1 });

		cursorAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The cursor of the previous resume is closed.
		if (s1.getAdapter() != null) ((SimpleCursorAdapter) s1.getAdapter()).getCursor().close();
		s1.setAdapter(cursorAdapter1);

		Cursor cur2 = mDbEventHelper.fetchCategorybyLevel(2);
		SimpleCursorAdapter cursorAdapter2 = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cur2,
				new String[] { "cat_name" },
				new int[] { android.R.id.text1 });

		cursorAdapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (s2.getAdapter() != null) ((SimpleCursorAdapter) s2.getAdapter()).getCursor().close();
		s2.setAdapter(cursorAdapter2);

		Cursor cur3 = mDbEventHelper.fetchCategorybyLevel(3);
		SimpleCursorAdapter cursorAdapter3 = new SimpleCursorAdapter(this,
				android.R.layout.simple_spinner_item, cur3,
				new String[] { "cat_name" },
				new int[] { android.R.id.text1 });

		cursorAdapter3
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (s3.getAdapter() != null) ((SimpleCursorAdapter) s3.getAdapter()).getCursor().close();
		s3.setAdapter(cursorAdapter3);
		// set postion selected
		if (Util.debug) Log.d(TAG,"[populateFields] mEventCatPos1 = "+mEventCatPos1);
		// Any stored value below 9999 is taken as a valid index and cast to int; for example, a
		// stored 2 selects the third category row.
		if (mEventCatPos1 < 9999)
		{
		s1.setSelection((int)mEventCatPos1);
		}
		if (Util.debug) Log.d(TAG,"[populateFields] mEventCatPos2 = "+mEventCatPos2);
		if (mEventCatPos2 < 9999)
		{
		s2.setSelection((int)mEventCatPos2);
		}
		if (mEventCatPos3 < 9999)
		{
		s3.setSelection((int)mEventCatPos3);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// No request code is handled, but the spinners still reflect changes made in EventCategory
		// because onResume rebuilds them after returning.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			default:
				break;
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private void saveState() {
		// The title text becomes the event name, and the insert also records the three selected
		// category ids, the "SAVE" marker, the timer count and the current time in milliseconds.
		mEventName = mEventTitleText.getText().toString();
		mCurrentTime = System.currentTimeMillis();

		mEventResultId = mDbEventHelper.createEvent(mEventName, "SAVE",
				mS1Pos, mS2Pos, mS3Pos, "", NUMBERTIMERS, 0, mCurrentTime);
		if (Util.debug)
			Log.d(TAG, "[OnCreate] NUMBERTIMERS = " + NUMBERTIMERS);
		if (Util.debug)
			Log.d(TAG, " [saveState] result_id=" + mEventResultId);

		// Log all saved events
		Cursor cur = mDbEventHelper.fetchAllEvents();

		// Walks the events from last to first. The loop always runs, but each row is only logged
		// when Util.debug is set.
		if (cur.moveToLast()) {
			int idCol = cur.getColumnIndex("_id");
			int nameCol = cur.getColumnIndex("event_name");
			do {
				int thisid = cur.getInt(idCol);
				String name = cur.getString(nameCol);
				if (Util.debug)
					Log.d(TAG, " [saveState] Saved Events: id=" + thisid
							+ "| name=" + name);

			} while (cur.moveToPrevious());

		}
		cur.close();
		// Runs after the insert because it needs the new row id as its target, with 0 as the
		// source id.
		mDbEventHelper.copyEventPersonbyIds(0, mEventResultId, true,
				NUMBERTIMERS);
	}

	/**
	 * Leaves without saving and closes the database first.
	 */
	View.OnClickListener mBtnBackOneLevelListener = new View.OnClickListener() {
		public void onClick(View v) {
			mDbEventHelper.close();
			finish();
		}
	};

	View.OnClickListener mbuttonAdd1Listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Starts EventCategory for level 1 and expects a result, though the result is ignored
			// and onResume refreshes the spinners.
			Intent i = new Intent(EventSave.this, EventCategory.class);
			i.putExtra("cat_level", 1);

			if (Util.debug)
				Log.d(TAG,
						" [mbuttonAdd1Listener] putExtras String=cat_level");

			startActivityForResult(i, REQUEST_CODE_ADD);
		}
	};

	View.OnClickListener mbuttonAdd2Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(EventSave.this, EventCategory.class);
			i.putExtra("cat_level", 2);

			if (Util.debug)
				Log.d(TAG,
						" [mbuttonAdd1Listener] putExtras String=cat_level");

			startActivityForResult(i, REQUEST_CODE_ADD);
		}
	};

	View.OnClickListener mbuttonAdd3Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(EventSave.this, EventCategory.class);
			i.putExtra("cat_level", 3);

			if (Util.debug)
				Log.d(TAG,
						" [mbuttonAdd1Listener] putExtras String=cat_level");

			startActivityForResult(i, REQUEST_CODE_ADD);

		}
	};

	/**
	 * Started without a result; the level's spinner is refreshed by the next onResume.
	 */
	View.OnClickListener mbuttonRemove1Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(EventSave.this, EventCategory.class);
			i.putExtra("cat_level", 1);

			if (Util.debug)
				Log.d(TAG,
						" [mbuttonRemove1Listener] putExtras String=cat_level");
			startActivity(i);
		}
	};

	View.OnClickListener mbuttonRemove2Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(EventSave.this, EventCategory.class);
			i.putExtra("cat_level", 2);

			if (Util.debug)
				Log.d(TAG,
						" [mbuttonRemove1Listener] putExtras String=cat_level");
			startActivity(i);
		}
	};

	View.OnClickListener mbuttonRemove3Listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(EventSave.this, EventCategory.class);
			i.putExtra("cat_level", 3);

			if (Util.debug)
				Log.d(TAG,
						" [mbuttonRemove1Listener] putExtras String=cat_level");
			startActivity(i);
		}
	};

	View.OnClickListener mbuttonActConfirmListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The row is saved before finishing so the caller sees RESULT_OK only after the
			// insert.
			saveState();
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Any value other than the two stored constants falls back to the user's orientation setting.
	 */
	void setScreenOrientation(String newScreenOrientation) {
		if (newScreenOrientation.equals(SCREEN_ORIENTATION_LANDSCAPE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (newScreenOrientation.equals(SCREEN_ORIENTATION_PORTRAIT)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}
}
