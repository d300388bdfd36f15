/*
 * A list screen that shows one stored result: its title, category names, lap list, best lap,
 * average, total runtime, start date and its position as "n/max". fillData takes the result row id
 * and the neighbouring positions from the intent extras and reads the result and category rows. It
 * then rebuilds a BaseTimer in "RES" mode for that row to fill the shared lap list. The previous
 * and next buttons end the activity with the neighbour's position as the result code, and the
 * share button sends a text summary through a chooser. The database opened in onCreate is closed
 * in onPause.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultShow extends ListActivity {

    private static final String TAG = "ResultShow";
    private static boolean debug = Util.debug;

    /**
     * Menu.FIRST is 1, so DELETE_ID is 2, and INSERT_ID has the same value as case 1 in
     * onOptionsItemSelected.
     */
    private static final int INSERT_ID = Menu.FIRST;
    private static final int DELETE_ID = Menu.FIRST + 1;
    private static final int ACTIVITY_CREATE=0;
    private static final int ACTIVITY_EDIT=1;

    public LapTimerListAdapter mLapTimerAdapter;
    /**
     * The one list both the adapter and mResultTimer refer to; the timer fills it, and the adapter
     * displays it.
     */
    ArrayList<LapTimerRow> lapList = new ArrayList<LapTimerRow>();
    LapTimerRow mLapTimerRow;

    private TimerDBAdapter mDbHelper;
    MenuItem Menu1;
    MenuItem Menu2;
    MenuItem Menu3;
    MenuItem Menu4;
    MenuItem Menu5;
    TextView mTextName;
    TextView mTextPosition;
    TextView mTextLabBest;
    TextView mTextLabBestNr;
    TextView mTextLabAverage;
    TextView mTextLabAverageNr;
    TextView mTextRes;
    TextView mTextHis;
    TextView mTextRuntime;
    TextView mTextDate;

    BaseTimer mResultTimer;

    ImageButton changenexttimerbutton;
    ImageButton changeprevtimerbutton;
    ImageButton changefirsttimerbutton;
    ImageButton changelasttimerbutton;
    ImageButton shareresultButton;

    /**
     * Filled from intent extras in fillData; all stay 0 when the intent carries no extras.
     */
    long mRowId;
    long mPrevPosId;
    long mNextPosId;
    int mThisPos;
    int mNextPos;
    int mPrevPos;
    int mMaxPos;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android only accepts window features before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.result_show);

        Typeface LCDtypeface = Typeface.createFromAsset(getAssets(), "LCDBOLD.ttf");

        mTextName = (TextView) findViewById(R.id.textName);
        mTextPosition = (TextView) findViewById(R.id.historyPos);
        mTextRuntime = (TextView) findViewById(R.id.runtime);
        mTextRuntime.setTypeface(LCDtypeface);
        mTextDate = (TextView) findViewById(R.id.textDate);

        mTextLabBest = (TextView) findViewById(R.id.lapfast);
        mTextLabBestNr = (TextView) findViewById(R.id.bestlap_indicator);
        mTextLabAverage = (TextView) findViewById(R.id.lapaverage);
        mTextLabAverageNr = (TextView) findViewById(R.id.lapaveragenr);

        mTextLabBest.setTypeface(LCDtypeface);
        mTextLabBestNr.setTypeface(LCDtypeface);
        mTextLabAverage.setTypeface(LCDtypeface);
        mTextLabAverageNr.setTypeface(LCDtypeface);

        // Fresh list handed to the adapter here, and to the timer in fillData, so both work on the
        // same instance.
        lapList = new ArrayList<LapTimerRow>();
        mLapTimerAdapter = new LapTimerListAdapter(this, R.layout.laptimer_row, lapList);
        if (Util.debug) Log.d(TAG, "[onCreate] setListAdapter");
        setListAdapter(mLapTimerAdapter);

        changeprevtimerbutton = (ImageButton) findViewById(R.id.result_rew);
        changeprevtimerbutton.setOnClickListener(mChangePrevResultListener);

        changenexttimerbutton = (ImageButton) findViewById(R.id.result_ff);
        changenexttimerbutton.setOnClickListener(mChangeNextResultListener);

        shareresultButton = (ImageButton) findViewById(R.id.result_shareit);
        shareresultButton.setOnClickListener(mResultShareTimerModeListener);

        if (Util.debug) Log.d(TAG, "[>>onCreate] Open database");
        // Opened before fillData, which queries the result, categories and laps through it.
        mDbHelper = new TimerDBAdapter(this);
        mDbHelper.open();

        fillData();

    }

    View.OnClickListener mChangePrevResultListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The position is passed as the result code. ResultList sends positions plus 10, so
            // they never equal RESULT_CANCELED.
            setResult(mPrevPos);
            finish();
        }
    };
    View.OnClickListener mChangeNextResultListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Uses the same position-as-result-code scheme as the previous button.
            setResult(mNextPos);
            finish();
        }
    };
    View.OnClickListener mResultShareTimerModeListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (Util.debug) Log.d(TAG, "[mResultShareTimerModeListener] START");
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The shared text is the start date header, then the long-form result, then the lap
            // history, each separated by a blank line.
            String resultTxt = "SportsTimer Result from " + mResultTimer.getStartDate()+"\n\n";
            resultTxt += mResultTimer.getTimerResult("LONG")+"\n\n";
            resultTxt += mResultTimer.getTimerHistory();
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, resultTxt);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SportsTimer Result from " + mResultTimer.getStartDate());
            startActivity(Intent.createChooser(sharingIntent, "Share using"));
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        if (Util.debug) Log.d(TAG, "[>>onPause] Close database");
        mDbHelper.close();
    }

    private void fillData() {
        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            mRowId = extras.getLong("_id");

            mPrevPos = extras.getInt ("result_prev_id");
            mNextPos = extras.getInt ("result_next_id");
            mThisPos = extras.getInt ("result_current_id");
            mMaxPos = extras.getInt ("result_max");

        }
        // Converts the 0-based current position for display: current 0 with max 5 shows "1/5 ".
        int pos = mThisPos+1;
        mTextPosition.setText(pos+"/"+mMaxPos+" ");

        if (debug) Log.d(TAG, "[>>fillData] RowId from resultList="+mRowId);
        // Values are read without moving the cursor, so fetchResult has to return it already on
        // the row.
        Cursor resultCursor = mDbHelper.fetchResult(mRowId);
        String titel=resultCursor.getString(resultCursor.getColumnIndexOrThrow("result_name"));
        Long cat1=resultCursor.getLong(resultCursor.getColumnIndexOrThrow("result_cat1"));
        Long cat2=resultCursor.getLong(resultCursor.getColumnIndexOrThrow("result_cat2"));
        Long cat3=resultCursor.getLong(resultCursor.getColumnIndexOrThrow("result_cat3"));
        String TIMER_NAME=resultCursor.getString(resultCursor.getColumnIndexOrThrow("result_timer"));
        resultCursor.close();
        mTextName.setText(titel);
        if (debug) Log.d(TAG, "[>>fillData] cat1="+cat1);
        // Category names are joined only when cat1 is not negative; cat2 and cat3 are then looked
        // up as well. For example, names A, B and C give "A, B, C".
        if (cat1 >= 0) {
            Cursor categoryCursor = mDbHelper.fetchCategorybyID(cat1);
            String categories = categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("cat_name"));
            categoryCursor.close();
            categoryCursor = mDbHelper.fetchCategorybyID(cat2);
            categories += ", " + categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("cat_name"));
            categoryCursor.close();
            categoryCursor = mDbHelper.fetchCategorybyID(cat3);
            categories += ", " + categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("cat_name"));
            categoryCursor.close();
            ((TextView) findViewById(R.id.textCategory)).setText(categories);
        }

        // Narrowed to int for the BaseTimer constructor, which takes the row id as its last
        // argument.
        int intRowId = (int) mRowId;
        mResultTimer = new BaseTimer(ResultShow.this,TIMER_NAME,0,"Split",0,"PAUSE_OFF","FOREGROUND_ON","RES",intRowId);
        mResultTimer.setList(lapList);
        mResultTimer.setDB(mDbHelper);
        // Runs after setList and setDB, so the list and database are in place.
        // notifyDataSetChanged then follows because the list was changed outside the adapter.
        mResultTimer.restoreData();
        mLapTimerAdapter.notifyDataSetChanged();

        CharSequence LapFastText = mResultTimer.getBestLapTime();
        CharSequence LapFastNr = mResultTimer.getBestLapNr();

        CharSequence LapCurrentNr = mResultTimer.getCurrentLapNr();
        CharSequence AverageText = mResultTimer.getAverageTime();

        mTextLabBest.setText (LapFastText);
        mTextLabBestNr.setText (LapFastNr);
        mTextLabAverage.setText (AverageText);
        // The view next to the average shows the current lap number taken from the restored timer.
        mTextLabAverageNr.setText (LapCurrentNr);

        // Runtime is taken in "STOP" mode and formatted with "-" by Util.getTimeString.
        long runtime = mResultTimer.getCurrentRuntime ("STOP");
        CharSequence RunTime = Util.getTimeString(runtime,"-");
        mTextRuntime.setText (RunTime);

        CharSequence DateText = mResultTimer.getStartDate();
        mTextDate.setText (DateText);

        if (debug) Log.d(TAG, "[>>fillData] END");

    }


    /**
     * No items are added here; returning true still lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Id 0 opens the home screen, id 1 opens TimerSetup, and DELETE_ID removes every result
     * together with the timer logs of all results. Any other id returns false so the framework can
     * handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case 0:
                { Intent homeIntent = new Intent(this, SportsTimer.class); startActivity(homeIntent);}
                break;
            case 1:
                { Intent launchPreferencesIntent = new Intent().setClass(this, TimerSetup.class); startActivity(launchPreferencesIntent);}
                break;
            case DELETE_ID:
                mDbHelper.deleteAllResults();
                mDbHelper.deleteTimerLogForAllResults();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }


}
