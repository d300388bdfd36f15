/*
 * An activity that stores the current run of a named timer as one result, with a title and one
 * category chosen on each of three levels. onCreate reads the timer name from the launching intent
 * and wires three spinners; their listeners record the picked position and category row id for
 * each level. onResume opens the database, restores the saved positions and ids from the default
 * shared preferences, and refills the spinners with the categories of each level. onPause writes
 * those values back and closes the database. Confirm creates a result row, links every
 * timer-result row that fetchTimerResultMode returns for this timer to the new result id, and then
 * finishes.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class ResultSave extends Activity {

    private static final String TAG = "ResultSave";
    private static boolean debug = true;
    /**
     * Sizes the add and remove button arrays; onCreate fills indices 0 to 2 of mbuttonAdd.
     */
    public static final int NUMBERBUTTONS=3;
    int NUMBERTIMERS;
    ImageButton[] mbuttonAdd = new ImageButton[NUMBERBUTTONS];
    ImageButton[] mbuttonRemove = new ImageButton[NUMBERBUTTONS];

	private EditText mResultTypeText;
	private EditText mResultTitleText;
	private EditText mResultCommentText;
    private String mTimerName;

    /**
     * Only the level-1 add button starts ResultCategory with a request code; levels 2 and 3 use
     * plain startActivity.
     */
    private static final int REQUEST_CODE_ADD = 1;
    private static final int REQUEST_CODE_REMOVE = 11;
	
	private Long mRowId;

    SharedPreferences mSharedPref;
    SharedPreferences.Editor mSharedPrefEditor;
    String mScreenOrientation;
    Boolean mStatusDBOpen;

    Button mbuttonActConfirm;
    /**
     * The spinners' positions, which the item-selected listeners set.
     */
    long mS1Pos = 0;
    long mS2Pos = 0;
    long mS3Pos = 0;

    /**
     * Spinner position per category level, where 9999 means nothing is stored. onPause saves it,
     * GetSharedPreferences restores it, and populateFields applies it only when it is below 9999.
     */
    long mEventCatPos1;
    long mEventCatPos2;
    long mEventCatPos3;

    /**
     * Row id of the selected category per level, passed to createResult in saveState; 9999 is the
     * default when no preference is stored.
     */
    long mEventCatId1;
    long mEventCatId2;
    long mEventCatId3;

    /**
     * Stored values of the "screen_orientation_mode" preference that setScreenOrientation compares
     * against.
     */
    private static final String SCREEN_ORIENTATION_PORTRAIT = "SCREEN_ORIENTATION_PORTRAIT";
    private static final String SCREEN_ORIENTATION_LANDSCAPE = "SCREEN_ORIENTATION_LANDSCAPE";

    private TimerDBAdapter mDbHelper;

    Spinner s1;
    Spinner s2;
    Spinner s3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting at false makes the first openEventDB call in onResume create and open the
        // adapter.
        mStatusDBOpen = false;

        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resultsave);
		
		Bundle extras = getIntent().getExtras();
		// Stays empty when the intent has no extras; if there are extras but no "timername" key,
		// getString yields null instead.
		mTimerName = "";
        if (extras != null) {
            mTimerName = extras.getString("timername");
        }
        if (Util.debug) Log.d(TAG, "[onCreate] Timer Name =" + mTimerName);

        s1 = (Spinner) findViewById(R.id.spinner1);
        // Any selection, including the one the Spinner reports after populateFields sets an
        // adapter or position, overwrites both the stored position and category id for level 1.
        // For a SimpleCursorAdapter, id is the _id of the selected cursor row.
        s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mS1Pos = position;
                mEventCatPos1 = position;
                mEventCatId1 = id;
                if (Util.debug) Log.d(TAG, "[s1.onOnItem] id=" + id + ", pos=" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same bookkeeping as level 1, for the level-2 spinner.
        s2 = (Spinner) findViewById(R.id.spinner2);
        s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mS2Pos = position;
                mEventCatPos2 = position;
                mEventCatId2 = id;
                if (Util.debug) Log.d(TAG, "[s2.onOnItem] id=" + id + ", pos=" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same bookkeeping as level 1, for the level-3 spinner.
        s3 = (Spinner) findViewById(R.id.spinner3);
        s3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mS3Pos = position;
                mEventCatPos3 = position;
                mEventCatId3 = id;
                if (Util.debug) Log.d(TAG, "[s3.onOnItem] id=" + id + ", pos=" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mResultTitleText = (EditText) findViewById(R.id.title);
		mResultCommentText = (EditText) findViewById(R.id.comment);

        // Watch for normal button click
        mbuttonAdd[0] = (ImageButton) findViewById(R.id.add1);
        mbuttonAdd[0].setOnClickListener(mbuttonAdd1Listener);
        mbuttonAdd[1] = (ImageButton) findViewById(R.id.add2);
        mbuttonAdd[1].setOnClickListener(mbuttonAdd2Listener);
        mbuttonAdd[2] = (ImageButton) findViewById(R.id.add3);
        mbuttonAdd[2].setOnClickListener(mbuttonAdd3Listener);

        mbuttonActConfirm = (Button) findViewById(R.id.confirm);
        mbuttonActConfirm.setOnClickListener(mbuttonActConfirmListener);
    }

    // Add button listeners open the category screen for the given level
    View.OnClickListener mbuttonAdd1Listener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ResultSave.this, ResultCategory.class);
            intent.putExtra("cat_level",1);
            if (debug) Log.d(TAG, " [mbuttonAdd1Listener] putExtras String=cat_level");
            // Returning from ResultCategory passes through onResume in every case, which requeries
            // and rebuilds all three spinners, so newly added categories show up.
            startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    };
    /**
     * Started without a request code, so no result comes back; the level-2 list is refreshed by
     * onResume on return.
     */
    View.OnClickListener mbuttonAdd2Listener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ResultSave.this, ResultCategory.class);
            intent.putExtra("cat_level", 2);
            if (debug) Log.d(TAG, " [mbuttonAdd1Listener] putExtras String=cat_level");
            startActivity(intent);
        }
    };
    View.OnClickListener mbuttonAdd3Listener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ResultSave.this, ResultCategory.class);
            intent.putExtra("cat_level", 3);
            if (debug) Log.d(TAG, " [mbuttonAdd1Listener] putExtras String=cat_level");
            startActivity(intent);
        }
    };

    // Remove button listeners open the category screen for the given level
    View.OnClickListener mbuttonRemove1Listener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ResultSave.this, ResultCategory.class);
            intent.putExtra("cat_level", 1);
            if (debug) Log.d(TAG, " [mbuttonRemove1Listener] putExtras String=cat_level");
            startActivity(intent);
        }
    };
    /**
     * Launches the category screen for level 2 in the same way as the add listener.
     */
    View.OnClickListener mbuttonRemove2Listener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ResultSave.this, ResultCategory.class);
            intent.putExtra("cat_level", 2);
            if (debug) Log.d(TAG, " [mbuttonRemove1Listener] putExtras String=cat_level");
            startActivity(intent);
        }
    };
    View.OnClickListener mbuttonRemove3Listener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ResultSave.this, ResultCategory.class);
            intent.putExtra("cat_level", 3);
            if (debug) Log.d(TAG, " [mbuttonRemove1Listener] putExtras String=cat_level");
            startActivity(intent);
        }
    };

    // Watch for button for confirm
    View.OnClickListener mbuttonActConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // saveState needs the open database, so it must run before close.
            saveState();
            // Set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);

            mDbHelper.close();
            finish();
        }
    };

    /**
     * The order matters here. populateFields queries through mDbHelper, so the database opens
     * first, and it uses the positions that GetSharedPreferences has just loaded. The editor
     * obtained here is the one onPause writes through.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if (Util.debug) Log.d(TAG, "[onResume] Start");
        openEventDB();

        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        GetSharedPreferences();
        mSharedPrefEditor = mSharedPref.edit();

        if (Util.debug) Log.d(TAG, "[onResume] populateFields");
        populateFields();

    }

    /**
     * Reads the orientation and applies it immediately. Any position or id key that is missing
     * yields 9999, which populateFields treats as no saved choice.
     */
    public void GetSharedPreferences() {
        mScreenOrientation = mSharedPref.getString("screen_orientation_mode", SCREEN_ORIENTATION_PORTRAIT);
        setScreenOrientation(mScreenOrientation);

        mEventCatPos1 = mSharedPref.getLong("multitimer_resultcatpos1", 9999);
        mEventCatPos2 = mSharedPref.getLong("multitimer_resultcatpos2", 9999);
        mEventCatPos3 = mSharedPref.getLong("multitimer_resultcatpos3", 9999);

        mEventCatId1 = mSharedPref.getLong("multitimer_resultcatid1", 9999);
        mEventCatId2 = mSharedPref.getLong("multitimer_resultcatid2", 9999);
        mEventCatId3 = mSharedPref.getLong("multitimer_resultcatid3", 9999);


        if (Util.debug) Log.d(TAG, "[GetSharedPreferences] mEventCatPos1 = " + mEventCatPos1);
        if (Util.debug) Log.d(TAG, "[GetSharedPreferences] mEventCatPos2 = " + mEventCatPos2);
        if (Util.debug) Log.d(TAG, "[GetSharedPreferences] mEventCatPos3 = " + mEventCatPos3);
    }

    /**
     * commit writes synchronously, so the values are stored before the activity may be stopped.
     * Closing and clearing the flag makes the next onResume open a fresh adapter.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (Util.debug) Log.d(TAG, "[>>onPause] mEventCatPos1=" + mEventCatPos1);

        mSharedPrefEditor.putLong("multitimer_resultcatpos1", mEventCatPos1);
        mSharedPrefEditor.putLong("multitimer_resultcatpos2", mEventCatPos2);
        mSharedPrefEditor.putLong("multitimer_resultcatpos3", mEventCatPos3);

        mSharedPrefEditor.putLong("multitimer_resultcatid1", mEventCatId1);
        mSharedPrefEditor.putLong("multitimer_resultcatid2", mEventCatId2);
        mSharedPrefEditor.putLong("multitimer_resultcatid3", mEventCatId3);

        mSharedPrefEditor.commit();

        mDbHelper.close();
        mStatusDBOpen = false;

    }

    /**
     * Builds one cursor adapter per level, 1 to 3, each showing the "cat_name" column. Each
     * adapter keeps its cursor open for as long as it is attached to its spinner.
     */
    private void populateFields() {

        Cursor cur = mDbHelper.fetchCategorybyLevel(1);

        // create the adapter using the cursor pointing to the desired data as well as the layout information
        SimpleCursorAdapter dataAdapter1 = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cur, new String[] { "cat_name" }, new int[] { android.R.id.text1 });
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The cursor of the previous resume is closed.
        if (s1.getAdapter() != null) ((SimpleCursorAdapter) s1.getAdapter()).getCursor().close();
        s1.setAdapter(dataAdapter1);

        Cursor cur2 = mDbHelper.fetchCategorybyLevel(2);

        // create the adapter using the cursor pointing to the desired data as well as the layout information
        SimpleCursorAdapter dataAdapter2 = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cur2, new String[] { "cat_name" }, new int[] { android.R.id.text1 });
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (s2.getAdapter() != null) ((SimpleCursorAdapter) s2.getAdapter()).getCursor().close();
        s2.setAdapter(dataAdapter2);

        Cursor cur3 = mDbHelper.fetchCategorybyLevel(3);

        // create the adapter using the cursor pointing to the desired data as well as the layout information
        SimpleCursorAdapter dataAdapter3 = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cur3, new String[] { "cat_name" }, new int[] { android.R.id.text1 });
        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (s3.getAdapter() != null) ((SimpleCursorAdapter) s3.getAdapter()).getCursor().close();
        s3.setAdapter(dataAdapter3);

        // Set the default spinner value
        if (Util.debug) Log.d(TAG, "[populateFields] mEventCatPos1 = " + mEventCatPos1);
        // A stored position of 2 selects the third row of level 1. With 9999, the spinner keeps
        // the adapter's default selection of the first row. The long is narrowed to int for
        // setSelection.
        if (mEventCatPos1 < 9999) s1.setSelection((int) mEventCatPos1);
        if (Util.debug) Log.d(TAG, "[populateFields] mEventCatPos2 = " + mEventCatPos2);
        if (mEventCatPos2 < 9999) s2.setSelection((int) mEventCatPos2);
        if (mEventCatPos3 < 9999) s3.setSelection((int) mEventCatPos3);

    }

    /**
     * The flag guard keeps repeated calls without a close in between from creating a second
     * adapter.
     */
    void openEventDB () {
        if (Util.debug) Log.d (TAG, "[openEventDB] Check to open mStatusDBOpen = "+mStatusDBOpen);
        if (!mStatusDBOpen) {
            mDbHelper = new TimerDBAdapter(this);
            mDbHelper.open();
            mStatusDBOpen = true;
        }


    }

    /**
     * Both request codes are matched, but neither takes any action; the category lists are
     * reloaded in onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD:
                    break;
                case REQUEST_CODE_REMOVE:
                    break;
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the result from the title, an empty comment, the three category ids and the timer
     * name. It then walks the cursor from its last row to its first, pointing each returned
     * timer-result row at the new result id. If the query returns no rows, moveToLast is false and
     * the result is created unlinked.
     */
    private void saveState() {

        String name = mResultTitleText.getText().toString();
        String comment = "";


        long result_id=mDbHelper.createResult(name,comment,mEventCatId1,mEventCatId2,mEventCatId3,mTimerName,0);

        Cursor cur = mDbHelper.fetchTimerResultMode (mTimerName,"RUN",0);
        int col_rowid = cur.getColumnIndex("_id");
        if (cur.moveToLast()) {
            do {
                // The mode and timer columns read below are only used in the debug log line.
                int row_id = cur.getInt (col_rowid);

                int col_mode = cur.getColumnIndexOrThrow ("mode");
                String mode = cur.getString (col_mode);

                int col_name = cur.getColumnIndexOrThrow ("timer");
                String tname = cur.getString (col_name);

                mDbHelper.updateTimerResultMode(row_id,result_id);

                if (debug)
                    Log.d(TAG, " [saveState]  Update DB row: row_id=" + row_id + " result_id=" + result_id + " mode=" + mode + ", name=" + tname);
            } while (cur.moveToPrevious());
        }
        cur.close();




        Context context = getApplicationContext();
        CharSequence text = "Saving result to Database \n and resetting timer.";
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();


    }

    /**
     * Any value other than the two constants, including an unexpected stored string, falls back to
     * sensor-driven orientation.
     */
    void setScreenOrientation (String screenOrientation) {
        if (screenOrientation.equals(SCREEN_ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screenOrientation.equals(SCREEN_ORIENTATION_PORTRAIT)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

}
