/*
 * Runs a stopwatch that measures runtime as wall-clock now minus mStartTime minus
 * mPauseTimeAbsolut. Splits, pauses, stop and restart are kept as millisecond runtimes and
 * mirrored through TimerDBAdapter into timer-log rows (START, TIME, DATE, PAUSELEN, PAUSEBEG, LAP)
 * and one status row. restoreData reads those rows back to rebuild the lap history, the best and
 * longest laps and the chart array, so a timer can continue after its object is recreated. Three
 * Handlers drive the ticking display, the blinking pause display and the lap chart, and the start,
 * pause, stop, restart and stopRuntimer methods post or cancel them. A database must be supplied
 * through setDB or openDB, and the displays attached, before the methods that read rows or set
 * text are called.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
* Stopwatch logic with lap history, pause handling and database persistence.
**/

public final class BaseTimer    extends Activity{
	
    private static final String TAG = "Timer";
    

    // Stopwatch status
    public static final String STATUS_RUN = "RUN";
    public static final String STATUS_PAUSE = "PAUSE";
    public static final String STATUS_STOP = "STOP";
    public static final String STATUS_NEW = "NEW";
    public static final String STATUS_INIT = "INIT";
    public static final String STATUS_INTERVALL = "INTERVALL";
    /**
     * In-memory status, one of the STATUS_ values, set by setTimerStatus and getTimerDBStatus.
     * getAverageTime calls equals on it, so one of those must run first unless no lap has been
     * taken or the timer shows a stored result.
     */
    String IsTimerStatus;

    
    // Stopwatch handling
    public static final String MODE_FOREGROUND = "FOREGROUND_ON";
    /**
     * Compared with mVisibilityMode. Only in MODE_FOREGROUND do start, restart and stop schedule
     * the display handlers and paint the main display, and only then does restoreData read the
     * DATE row and rebuild the lap texts.
     */
    public static final String MODE_BACKGROUND = "FOREGROUND_OFF";
    
    // Stopwatch result
    public static final String RESULT_FORMAT = "LONG";
    
    // Stopwatch display
    public static final int DISPLAY_SHOW_ELAPSED = 0;
    public static final int DISPLAY_SHOW_LAP     = 1;
    public static final int DISPLAY_SHOW_BOTH    = 2;
    /**
     * One of the DISPLAY_ values. ELAPSED shows total runtime and LAP shows only the running lap.
     * BOTH puts total runtime on the main display and the lap on the second one, and takes effect
     * only while mSecondDisplay is true.
     */
    private int mDisplayMode;
	
    // Stopwatch pause
    public static final String MODE_ENABLE_PAUSE   = "PAUSE_ON";
    public static final String MODE_DISABLE_PAUSE  = "PAUSE_OFF";
    /**
     * With MODE_ENABLE_PAUSE, setNew, setReset and restoreData create the PAUSELEN and PAUSEBEG
     * rows, and their values are read back as pause totals. Otherwise restoreData and
     * getCurrentRuntimeFromDB treat both pause values as 0.
     */
    private String mPauseMode;

    // Stopwatch visibility
    private String mVisibilityMode;

    // Timer display formats
    private static CharSequence RUNNER = "runner";
    /**
     * Format tags handed to Util.getTimeString: RUNNER for the live ticking display, FASTDIFF for
     * the gap to the best lap.
     */
    private static CharSequence FASTDIFF = "fastdiff";

    // LAP and status rows are written on this one thread, in the order of the calls.
    private static final ExecutorService DB_WRITER = Executors.newSingleThreadExecutor();

    /**
     * Wall-clock start date, shown by getStartDate. setStartDate stores its millis as the DATE
     * row, and restoreData reads it back in foreground mode.
     */
    Date    mStartDate;
    long mStartDateMillis;
    long mDeltaTime1;
	String mSLMode;
    boolean mSecondDisplay;
    View mChartView;
    boolean mChartDisplay;
	/**
	 * Wall-clock millis of the start, also kept in the TIME row; every runtime is measured from
	 * it.
	 */
	private long    mStartTime;
	private long    mStopTime;
	private long    mRunTime;
	/**
	 * Sum of all finished pauses in ms. Subtracting it from now minus mStartTime removes paused
	 * time from every runtime.
	 */
	private long    mPauseTimeAbsolut;
	/**
	 * Runtime, not wall-clock time, at which the current pause or stop began; it is stored in the
	 * PAUSEBEG row.
	 */
	private long    mPauseTime;
	private long    mPause_length;
	boolean mLapListVisible;
	/**
	 * Interval start, held here and in the status row's start_interval_time column; this class
	 * only stores and returns it.
	 */
	long mIntervallStartTime;
	String mResultMode;
	long mResultId;
	private int mHistoryMode;
    long mTimeId;
    long mStartId;
    long mPauseLenId;
    long mPauseBegId;
    long mDateId;
    long mLastId;
    long mShortId;
    long mLongId;
    /**
     * Id written into the next LAP row's previous column. After setReset or restoreData it starts
     * as the START row id.
     */
    private long mLastLapID;
    /**
     * Counter of the newest lap, 0 when there are no laps. getAverageTime and getTimerResult
     * divide by it.
     */
    private long mLastLapNr;
    /**
     * Flips on each pause tick, so the pause text alternates between two forms.
     */
    Boolean mPauseBlinkOn;
    /**
     * Holds one tab-separated group per lap: lap number, elapsed time and lap time. setSplitLabel
     * prepends and restoreData appends while walking newest to oldest, so both keep the newest lap
     * first.
     */
    private CharSequence mCSVTxt;
    private CharSequence mPauseDisplayTxt;
    private CharSequence mPauseDisplayTxt2;
    /**
     * History text with one line per lap, newest first, in the layout chosen by mHistoryMode.
     */
    CharSequence mTimingHistoryTxt;
	/**
	 * Id of this timer's status row. setTimerStatus writes through it, so getTimerDBStatus or
	 * restoreData must have set it.
	 */
	private long    mTimerModeId;
    TextView mTimerDisplay;
    TextView mTimerDisplay2;
    String mTimerName;
    String mTimerTyp;
    

    int TimerMethod;
    int FormatTimer;
    int FormatDate;
    boolean Format24;
	private CharSequence mLapDeltaTxt;
	private CharSequence mLapElapsedTxt;

    private CharSequence mHistoryTxt;

    private CharSequence mCurrentLapNr;
    private CharSequence mFastestLapNr;
    private CharSequence mLongestLapNr;
    private CharSequence mFastDiffTxt;
    private CharSequence mFastestTxt;
    private CharSequence mLongestTxt;
    private CharSequence mLastLapTxt;
    private CharSequence mLastRuntimeTxt;
    /**
     * Length of the newest lap in ms: the runtime at its split minus the previous split's runtime.
     */
    private long mCurrentLapTime;
    /**
     * Runtime at the newest split. The running lap is measured from it, so it must be updated only
     * after the lap texts are built.
     */
    private long mLastRuntime;
    /**
     * The sentinels 999999999 and -999999999 (mFastest, mFastest2nd, mLongest) make the first real
     * lap replace them in every comparison.
     */
    private long mFastest;
    private long mFastest2nd;
    private long mLongest;
	private TimerDBAdapter 	mDbHelper;
	/**
	 * Repaint periods in ms: the runtime display every 50, the pause blink every 500, the chart
	 * every 200.
	 */
	int HANDLERINTERVAL=50;
	int PAUSEINTERVAL=500;
	int CHARTINTERVAL=200;
	Context mCtx;
	/**
	 * Number the next split will get; it starts at 1 and rises by one per split.
	 */
	long mRound =1;
	LapTimerRow mLapTimerRow;
	
	/**
	 * The caller's list itself. When setList has been called, restoreData fills it with the newest
	 * lap first.
	 */
	ArrayList<LapTimerRow> mLapList;
	/**
	 * Lap lengths in ms, oldest first. The last element is the running lap, which mUpdateChartTask
	 * keeps overwriting, so a 0 slot is appended whenever a lap starts. The int cast limits one
	 * entry to Integer.MAX_VALUE ms, about 24.8 days.
	 */
	ArrayList<Integer> mArrLapTimer= new ArrayList<Integer>();
	
	
	
    /**
     * Only stores the settings and touches no DB or display, so setDB or openDB and the display
     * setters must follow. The Handler fields are created with the object, so it must be built on
     * a thread with a Looper, and the tasks later run on that thread.
     */
    public BaseTimer(Context ctx, String TimerName, int HistoryMode, String SLMode, int DisplayMode, String PauseMode, String VisibilityMode, String ResultMode, int ResultId) {
        mCtx = ctx;
    	mTimerName = TimerName;
        // The type tag is the first three letters of the name in upper case and goes into every
        // timer-log row. A name shorter than three characters throws
        // StringIndexOutOfBoundsException.
        mTimerTyp = mTimerName.substring(0, 3);
        mTimerTyp = mTimerTyp.toUpperCase();
        if(Util.debug)Log.d(TAG,"[Timer] mTimerTyp = "+mTimerTyp);
        
        mSLMode = SLMode;
		mHistoryMode = HistoryMode;
		mDisplayMode = DisplayMode;
		mPauseMode = PauseMode;
		mVisibilityMode = VisibilityMode;
		mResultMode = ResultMode;
		mResultId= ResultId;
		mChartDisplay =false;

        if(Util.debug)Log.d(TAG, "[Timer] mSLMode = "+mSLMode);
        if(Util.debug)Log.d(TAG, "[Timer] mHistoryMode = "+mHistoryMode);
        if(Util.debug)Log.d(TAG, "[Timer] mDisplayMode = "+mDisplayMode);
        if(Util.debug)Log.d(TAG, "[Timer] mPauseMode = "+mPauseMode);
        if(Util.debug)Log.d(TAG, "[Timer] mVisibilityMode = "+mVisibilityMode);
        if(Util.debug)Log.d(TAG, "[Timer] mResultMode = "+mResultMode);
        if(Util.debug)Log.d(TAG, "[Timer] mResultId = "+mResultId);
   }
	
	
	
	/**
	 * Moves the live timer's rows into a new stored result. With maxHistorieEntries or more
	 * results already saved (for example 10 of 10), it writes nothing and returns true. Otherwise
	 * it creates the result row, points every row that fetchTimerResultMode finds for this timer
	 * under mode RUN and id 0 at the new result id, and returns false.
	 */
	public boolean saveHistory(String title,int  cat1,int  cat2,int  cat3,	int maxHistorieEntries, long eventID, String comment ){
	
		Cursor resultCursor= mDbHelper.fetchAllResults(); 
		int resultCount = resultCursor.getCount();
		resultCursor.close();
		Boolean maxResultReached;
		if (resultCount>=maxHistorieEntries)
			maxResultReached = true;
		else 
			maxResultReached = false;
			
				
		if (maxResultReached==false){
		    if(Util.debug) Log.d(TAG, " [saveHistory]  Create Resultentry mTimerName="+mTimerName+", EventId="+eventID+", title="+title+", comment="+comment);
		    
	        long result_id= mDbHelper.createResult(title, comment, cat1, cat2, cat3, mTimerName, eventID);
		    
		    String mode="RUN";
	    	Cursor cur=mDbHelper.fetchTimerResultMode(mTimerName,mode,0L);
	    	
	        int row_id,col_rowid=cur.getColumnIndex("_id");
	        String tname;
	    	// Walks from the last row to the first; the mode and timer values are read only for
	    	// the log line.
	    	if (cur.moveToLast())    {
				do { 
			        row_id=cur.getInt(col_rowid);
					mode=cur.getString(cur.getColumnIndexOrThrow("mode"));
					tname = cur.getString(cur.getColumnIndexOrThrow("timer"));
	                mDbHelper.updateTimerResultMode(row_id, result_id);
					if(Util.debug) Log.d(TAG, " [saveHistory]  Update DB row: row_id="+row_id+" result_id="+result_id+" mode="+mode+", name="+tname);
		        } while      (cur.moveToPrevious());
	    	}
			cur.close();
		}
	return maxResultReached;	
	}
	
	
	
	/**
	 * Paints zero time with an N prefix and turns the second display off, so setTimerDisplay2 must
	 * be called after this method, not before.
	 */
	public void setTimerDisplay(TextView TimerDisplay) {
    	mTimerDisplay=TimerDisplay; 
    	CharSequence timeText= Util.getTimeString(0L, RUNNER);
    	mTimerDisplay.setText("N"+timeText);
    	mSecondDisplay = false;
    	mPauseBlinkOn = false;
	 }

	
	
	public void setTimerDisplay2(TextView TimerDisplay2) {
    	mTimerDisplay2=TimerDisplay2;
    	mSecondDisplay = true;
    	CharSequence timeText= Util.getTimeString(0L, RUNNER);
    	mTimerDisplay2.setText("N"+timeText);
    	mPauseBlinkOn = false;
	}
	
	
	
	/**
	 * Only clears the flag. The second TextView stays referenced, but the handlers and the stop
	 * and pause paints no longer write to it.
	 */
	public void unsetTimerDisplay2() {
    	mSecondDisplay = false;
	 }
	
	
	
	
	/**
	 * Keeps the caller's list itself; restoreData clears and refills it.
	 */
	public void setList(ArrayList<LapTimerRow> lapList) {  
	    mLapList=lapList;
    	mLapListVisible = true;
	}

	
	
	/**
	 * The chart task is posted and redraws only when Util.lapgraphic was true at this call.
	 */
	public void setChartView(View ChartView) {  
		mChartView=ChartView;
		if(Util.lapgraphic == false){
			mChartDisplay =false;
		}else{
			mChartDisplay =true;
		}
	}

	public void setDB(TimerDBAdapter DbHelper) {  
	    mDbHelper = DbHelper;
	}
	/**
	 * Opens an adapter of its own on mCtx. closeDB closes whichever adapter is held, including one
	 * passed to setDB.
	 */
	public void openDB() {  
		mDbHelper = new TimerDBAdapter(mCtx);
		mDbHelper.open();
	}
	public void closeDB() {  
		mDbHelper.close();
	}

	
	
	/**
	 * Unlike setTimerDisplay, shows zero without a prefix and leaves mSecondDisplay unchanged;
	 * updateTimerdisplay2 sets it to true.
	 */
	public void updateTimerdisplay(TextView TimerDisplay) {
    	mTimerDisplay=TimerDisplay; 
    	CharSequence timeText= Util.getTimeString(0L, RUNNER);
    	mTimerDisplay.setText(timeText);
	 }
	
	
	
	public void updateTimerdisplay2(TextView TimerDisplay) {
    	mTimerDisplay2=TimerDisplay; 
    	CharSequence timeText= Util.getTimeString(0L, RUNNER);
    	mTimerDisplay2.setText(timeText);
    	mSecondDisplay = true;
	 }
	/**
	 * Writes a fresh START row, and the pause rows when pause is enabled. Unlike setReset, it
	 * deletes no old rows and resets no fields.
	 */
	public void setNew()
	{ 
        if(Util.debug) Log.d(TAG, "[>>setNew] Start");

        mStartId = mDbHelper.createTimerLog(mTimerName,"START","000",0L,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
	    if (mPauseMode.equals(BaseTimer.MODE_ENABLE_PAUSE)) {
	        mPauseLenId = mDbHelper.createTimerLog(mTimerName,"PAUSELEN","000",0L,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
	        mPauseBegId = mDbHelper.createTimerLog(mTimerName,"PAUSEBEG","000",0L,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
	    }
	}
	/**
	 * Paints zero on the main display and, if enabled, on the second one.
	 */
	public void setResetDisplay()
	{ 
        if(Util.debug) Log.d(TAG, "[>>setResetDisplay] Start");
        
    	CharSequence timeText= Util.getTimeString(0L, RUNNER);
    	mTimerDisplay.setText(timeText);
        if (mSecondDisplay){
            if(Util.debug) Log.d(TAG, "[>>setResetDisplay] Set SecondDisplay");
        	mTimerDisplay2.setText(timeText);
        }
	}
	/**
	 * Returns the timer to its initial state: handlers stopped, lap texts and counters cleared,
	 * all of this timer's rows deleted, status INIT queued, and new START and pause rows written.
	 */
	public void setReset()
	{ 
        if(Util.debug) Log.d(TAG, "[>>setReset] Start");
	    stopRuntimer();
	    mRound = 1;
		mPauseTime=0L;
		mPauseTimeAbsolut=0L;
		mFastestTxt="";
		mLastLapTxt="";
		mLastRuntimeTxt="";
		mTimingHistoryTxt="";
		mCurrentLapNr = "";
		mFastestLapNr = "";

        if(Util.debug) Log.d(TAG, "[setReset] delete mTimerName:"+mTimerName);
        // Deletion runs before the new rows are created, so the rows written below are the only
        // ones left for this timer.
        mDbHelper.deleteTimerLogForTimerName(mTimerName);
        
		mTimingHistoryTxt="";

        if(Util.debug) Log.d(TAG, "[setReset] begin db-thread");
		// INIT goes through DB_WRITER, so it is written in order with later status writes and lap
		// rows.
		setTimerStatus(STATUS_INIT);
        mStartId = mDbHelper.createTimerLog(mTimerName,"START","000",0L,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
       
	     if (mPauseMode.equals(BaseTimer.MODE_ENABLE_PAUSE)) {
	        mPauseLenId = mDbHelper.createTimerLog(mTimerName,"PAUSELEN","000",0L,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
	        mPauseBegId = mDbHelper.createTimerLog(mTimerName,"PAUSEBEG","000",0L,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
	    }
        if(Util.debug) Log.d(TAG, "[setReset] finished db-thread");
	
		mFastest=999999999;
	    mLongest=-999999999;
		mLastRuntime=0;
		mLastLapNr=0;
		// The first LAP row will link to the new START row.
		mLastLapID=mStartId;
		mCurrentLapTime = 0; 
		mIntervallStartTime =0;
		// Empties the chart array; setStartPreset appends the running-lap slot.
		mArrLapTimer.clear();
        if(Util.debug) Log.d(TAG, "[<<setReset] END");

        
	}

	/**
	 * Rebuilds the fields from the rows: start time, pause totals and start date first. It then
	 * walks the LAP rows from newest to oldest to rebuild the history, CSV text, lap list, chart
	 * array, and the fastest, second-fastest and longest laps. Returns the history text.
	 */
	public CharSequence restoreData() {
		mStartTime = getTimeperModefromDB("TIME");
	    // A stored result has no status row: the row found by name is the live timer's.
	    if (!mResultMode.equals("RES")) mTimerModeId = getTimerModeID();
	    // The ids are kept so later pause and restart updates write into the same rows.
	    mTimeId = getIDperModefromDB("TIME");
	    mStartId = getIDperModefromDB("START");
	    if(Util.debug) Log.d(TAG, "[restoreData] StartTime  ID:TIME = "+mStartTime);
		if (mPauseMode.equals(BaseTimer.MODE_ENABLE_PAUSE)) {
	        mPauseTimeAbsolut = getTimeperModefromDB("PAUSELEN");
		    if(Util.debug) Log.d(TAG, "[restoreData] PAUSELEN = "+mPauseTimeAbsolut);
		    mPauseTime = getTimeperModefromDB("PAUSEBEG");
		    if(Util.debug) Log.d(TAG, "[restoreData] PAUSEBEG = "+mPauseTime);
		    mDateId = getIDperModefromDB("DATE");
		    mPauseLenId = getIDperModefromDB("PAUSELEN");
		    mPauseBegId = getIDperModefromDB("PAUSEBEG");
		    // A row id of 0 means no PAUSELEN row was found, so both pause rows are created.
		    if (mPauseLenId==0){
		        mPauseLenId = mDbHelper.createTimerLog(mTimerName,"PAUSELEN","000",0L,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
		        mPauseBegId = mDbHelper.createTimerLog(mTimerName,"PAUSEBEG","000",0L,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
		    }
		} else {
			mPauseTimeAbsolut = 0;
			mPauseTime = 0;
		}
		
		if (mVisibilityMode.equals(MODE_FOREGROUND)){
		    long startdate = getTimeperModefromDB("DATE");
	        Date date= new Date();
	        date.setTime(startdate);
	    	mStartDate = date;

		}
		mStopTime=0L;
		mLastRuntime=0L;
		mCurrentLapTime = 0L; 
		long fastlabnr=0;
		long slowlabnr=0;
		mLastLapNr=0L;
		mRound = 0L;

		mFastest=999999999;
		mFastest2nd=999999999;
	    mLongest=-999999999;
		mLastLapID=mStartId;
		mTimingHistoryTxt="";
		mCSVTxt = "";
		if(Util.debug) Log.d(TAG, "[restoreData] Loop rebuild Timing History LastId:");
		long deltatime;
	    long runtime;
	    int counter=0;
		if (mLapList!=null)
			mLapList.clear();
		if(mArrLapTimer!=null)
		    mArrLapTimer.clear();
		Cursor cur=getLapsfromDb();
		
    	// The last cursor row is taken as the newest lap. Its counter, runtime and lap length set
    	// mRound, mStopTime and the current-lap texts, also in background mode.
    	if (cur.moveToLast())    {
			int counterCol=cur.getColumnIndex("counter");
			int deltaCol=cur.getColumnIndex("speed");
			int timeCol=cur.getColumnIndex("time");
			mLastLapNr = cur.getInt (counterCol);
			mLastRuntime = cur.getLong(timeCol);
			mCurrentLapTime = cur.getLong(deltaCol);
	        if(Util.debug) Log.d(TAG, "[restoreData] DumpTimer Lap="+mLastLapNr+", mLastRuntime:"+mLastRuntime+", mCurrentLapTime:"+mCurrentLapTime);
	        // Example: a last lap counter of 3 gives mRound 4.
	        mRound=mLastLapNr+1L;		
			mStopTime=mLastRuntime;
			long i=mLastLapNr;
		    // Called for its side effect of setting mLapDeltaTxt and mLapElapsedTxt for the newest
		    // lap.
		    getDeltaString(mLastRuntime,(mLastRuntime-mCurrentLapTime),i);
			mLastLapTxt=mLapDeltaTxt;
			mLastRuntimeTxt=mLapElapsedTxt;
		    mCurrentLapNr = getCounterString(mLastLapNr);
		    if(Util.debug) Log.d(TAG, "[restoreData] mVisibilityMode:"+mVisibilityMode+", MODE_FOREGROUND:"+MODE_FOREGROUND);
	        if (mVisibilityMode.equals(MODE_FOREGROUND)){
  		    // The loop starts at the newest lap, and i counts down from its counter. The labels
  		    // therefore equal the stored counters only when laps are numbered 1..n without gaps.
  		    do { 
					deltatime = cur.getLong(deltaCol);
					runtime = cur.getLong(timeCol);
			        if(Util.debug) Log.d(TAG, "[restoreData]DB LapNr="+i+", mLastRuntime:"+runtime+", mCurrentLapTime:"+deltatime);
	
					String DeltaTxt = getDeltaString(runtime,(runtime-deltatime),i);
					mTimingHistoryTxt=mTimingHistoryTxt+ DeltaTxt+"\n";
				    mCSVTxt =""+ mCSVTxt+ mCurrentLapNr + "\t" + mLapElapsedTxt + "\t" + mLapDeltaTxt+"\t";
					if (mLapListVisible){
				    	mLapTimerRow = new LapTimerRow(this, mCurrentLapNr, mLapDeltaTxt, mLapElapsedTxt);
				        if(Util.debug) Log.d(TAG, "[restoreData]   LapList add: counter="+counter+", mLapDeltaTxt="+mLapDeltaTxt);
			        	// counter grows from 0, so mLapList ends up newest first.
			        	mLapList.add(counter, mLapTimerRow);
				    }
			        if(Util.debug) Log.d(TAG, "[restoreData]  Add  mArrLapTimer: counter="+counter);
				    // Inserting at index 0 while walking backwards leaves mArrLapTimer oldest
				    // first.
				    mArrLapTimer.add(0, (int) deltatime);
	  				// Tracks the fastest and second-fastest laps. Trace for laps of 30000, 25000
	  				// and 28000 ms, walked as 28000, 25000, 30000: fastest becomes 28000, then
	  				// 25000 with 28000 as second, and 30000 changes neither.
	  				if (deltatime<mFastest) {
	  					mFastest2nd = mFastest;
	  					mFastest = deltatime;
	  					mFastestTxt=mLapDeltaTxt;
	  					fastlabnr = i;
	  				}
					else if (deltatime<mFastest2nd)
						mFastest2nd = deltatime;
					// Strict comparisons during a newest-first walk mean that, of two equal laps,
					// the newer one is kept as fastest or longest.
					if (deltatime>mLongest){
						mLongest = deltatime;
						mLongestTxt=mLapDeltaTxt;
						slowlabnr = i;
					}
					i -=1; 
					counter+=1;
 		       } while(cur.moveToPrevious());
	         }
    	 } else {
			mRound = mLastLapNr+1L;
		}
		// Only in RUN result mode is a trailing 0 slot added for the running lap, which
		// mUpdateChartTask overwrites.
		if (mResultMode.equals(STATUS_RUN))
	        mArrLapTimer.add(0);

		cur.close();

        if(Util.debug) Log.d(TAG, "[restoreData] mCurrentLapTime="+mCurrentLapTime);
        if(Util.debug) Log.d(TAG, "[restoreData] Finished - Loop Timing History ");
		// A newest-lap length of 0 is treated as no laps and clears the lap labels.
		if (mCurrentLapTime==0){
			mFastestLapNr = "";
			mLongestLapNr = "";
			mCurrentLapNr = "";
			mFastDiffTxt = "";
			mFastestTxt="";
			mLongestTxt="";
		} else {
		    mFastestLapNr = getCounterString(fastlabnr);
		    mLongestLapNr = getCounterString(slowlabnr);
		    mCurrentLapNr = getCounterString(mLastLapNr);
		    // Measures the gap to the fastest lap, or to the second fastest when the newest lap is
		    // itself the fastest. With laps of 30000, 25000 and 28000, the newest (28000) is
		    // compared with 25000, a raw gap of 3000. Had it been 24000, it would be compared with
		    // 25000, a raw gap of -1000.
		    if (mCurrentLapTime>mFastest) {
		    	mFastDiffTxt = getDiffBestString(mCurrentLapTime,mFastest,mLastLapNr);
		    } else {
		    	mFastDiffTxt = getDiffBestString(mCurrentLapTime,mFastest2nd,mLastLapNr);
		    }
		}

        if(Util.debug) Log.d(TAG, "[restoreData] Finished");
		return mTimingHistoryTxt;
	}



	/**
	 * Computes the runtime from the fields only. RUN example: start 1,000,000, pauses 5000 and now
	 * 1,065,000 give 60000. PAUSE returns the runtime at the pause begin, STOP the runtime of the
	 * newest split, and any other mode 0.
	 */
	public long getCurrentRuntime(String timermode) {  
		long currentRuntime;
        if(Util.debug) Log.d(TAG, "[getCurrentRuntime] timermode = "+timermode);
		if (timermode.equals("RUN")){
			long currentTime = System.currentTimeMillis();
			currentRuntime = currentTime - mPauseTimeAbsolut- mStartTime;	
		} else if (timermode.equals("PAUSE")){
			currentRuntime = mPauseTime;	
		} else if (timermode.equals("STOP")){
			currentRuntime = mLastRuntime;	
		} else {
			currentRuntime = 0;	
		}
        if(Util.debug) Log.d(TAG, "[getCurrentRuntime] currentRuntime = "+currentRuntime);
		return currentRuntime;	
	}
	
	
	
	/**
	 * Gives the same result but re-reads the start and pause values from the rows, and for STOP
	 * the runtime of the newest LAP row. Each branch stores the result in mLastRuntime, the field
	 * the running display and setSplitLabel use as the previous split's runtime.
	 */
	public long getCurrentRuntimeFromDB(String timermode) {  
        if(Util.debug) Log.d(TAG, "[getCurrentRuntimeDB] timermode = "+timermode);
		if (timermode.equals("RUN")){
		    mStartTime = getTimeperModefromDB("TIME");
			if (mPauseMode.equals(BaseTimer.MODE_ENABLE_PAUSE)) {
				mPauseTimeAbsolut =getTimeperModefromDB("PAUSELEN");
			} else {
				mPauseTimeAbsolut = 0;
		    }
			long currentTime = System.currentTimeMillis();
			mLastRuntime = currentTime - mPauseTimeAbsolut- mStartTime;	
		} else if (timermode.equals("PAUSE")){
			if (mPauseMode.equals(BaseTimer.MODE_ENABLE_PAUSE)) {
		        mPauseTime =  getTimeperModefromDB("PAUSEBEG");
			} else {
				mPauseTimeAbsolut = 0;
				mPauseTime = 0;
			}
			mLastRuntime = mPauseTime;	
		} else if (timermode.equals("STOP")){
			Cursor cur=getLapsfromDb();
	    	if (cur.moveToLast()) {
				int  timeCol=cur.getColumnIndex("time");
				mLastRuntime = cur.getLong(timeCol);
		        if(Util.debug) Log.d(TAG, "[getCurrentRuntime] mLastRuntime = "+mLastRuntime);
	    	} else 
	    		mLastRuntime = 0;
	    	
	    	cur.close();
		} else {
			mLastRuntime = 0;	
		}
        if(Util.debug) Log.d(TAG, "[getCurrentRuntime] mLastRuntime = "+mLastRuntime);
		return mLastRuntime;	
	}
	
	
	/**
	 * Cancels pending ticks. The chart task is cancelled only when chart display is on.
	 */
	public void stopRuntimer() {  
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandlerPause.removeCallbacks(mPauseTimeTask);
		if (mChartDisplay)
			mHandlerChart.removeCallbacks(mUpdateChartTask);
		return;
	}
	
	
	public void resumeRuntimer() {
        if(Util.debug) Log.d(TAG, "[resumeRuntimer] Start, mChartDisplay="+mChartDisplay);

		// Removing before posting keeps at most one pending tick per handler, so repeated calls do
		// not make the display tick faster.
		mHandler.removeCallbacks(mUpdateTimeTask);
       	mHandler.postDelayed(mUpdateTimeTask, HANDLERINTERVAL);
		if (mChartDisplay){
	        if(Util.debug) Log.d(TAG, "[resumeRuntimer] Start  mHandlerChart");
       		mHandlerChart.removeCallbacks(mUpdateChartTask);
           	mHandlerChart.postDelayed(mUpdateChartTask, CHARTINTERVAL);
		}
	}
	
	/**
	 * Paints fixed, rounded runtime and lap values without starting the handlers.
	 */
	public void initiateRuntimer(long runtime, long laptime) {
    	CharSequence timeText= Util.getTimeString(Util.getTimeRounded(runtime), "-");
    	mTimerDisplay.setText(timeText);
        if (mSecondDisplay){
    		CharSequence lapText= Util.getTimeString(Util.getTimeRounded(laptime), "-");
            if(Util.debug) Log.d(TAG, "[initiateRuntimer] Display 2 time="+lapText);

        	mTimerDisplay2.setText(lapText);
        }
	}
	
	public long getTimenow() {
		return System.currentTimeMillis();	
	}
	

	
	public CharSequence getBestLapTime() {
		return mFastestTxt;	
	}
	
	
	
	public CharSequence getBestLapNr() {
		return mFastestLapNr;	
	}
	
	
	
	public CharSequence getCurrentLapTime() {
		return mLastLapTxt;	
	}
	
	
	
	public long getCurrentLapTimeLong() {
	    return mCurrentLapTime;	
	}
	
	
	
	public CharSequence getCurrentLapRuntime() {
		return mLastRuntimeTxt;	
	}
	
	public long getCurrentLapRuntimeLong() {
	    return mLastRuntime;	
	}
	
	
	
	public CharSequence getCurrentLapNr() {
		return mCurrentLapNr;	
	}
	
	
	
	public long getCurrentLap() {
		return mRound;	
	}

	public String getFastDiffTime() {
		return ""+mFastDiffTxt;
	}

	public long getPauseBeginTime() {
		return mPauseTime;
	}
	
	
	
	public long getStopTime() {
		return mStopTime;
	}

	
	
	public long getStartTime() {
		return mStartTime;
	}
	
	
	public CharSequence getCSVTxt() {
		return mCSVTxt;
	}
	
	
	
	 /**
	  * Average lap in ms: runtime divided by the lap count. Example: mStopTime 90000 with 3 laps
	  * gives 30000; integer division drops any remainder. A stored result or a stopped timer
	  * divides mStopTime, while a running or paused timer divides the runtime at its newest split,
	  * leaving the running lap out. No laps or any other status gives an empty text.
	  */
	 public CharSequence getAverageTime() {  
		CharSequence Average;
	    if(Util.debug) Log.d(TAG, "   [getAverageTime] Start");
		final long totallaps= mLastLapNr; 
		if (totallaps == 0)
			Average = "";
		else if (mResultMode.equals("RES"))
			Average = Util.getTimeString((mStopTime)/totallaps, "-");
		else if (IsTimerStatus.equals(STATUS_STOP))
			Average = Util.getTimeString((mStopTime)/totallaps, "-");
		else if (IsTimerStatus.equals(STATUS_RUN) || IsTimerStatus.equals(STATUS_PAUSE)) {
		    if(Util.debug) Log.d(TAG, "   [getAverageTime] STATUS_RUN mLastRuntime="+mLastRuntime+", totallaps="+totallaps);
			Average = Util.getTimeString(mLastRuntime/totallaps, "-");
		}
		else
			Average = "";
			
		return Average;
	}
	 
	 /**
	  * The DB update runs on a thread of its own, not on DB_WRITER, so it has no fixed order
	  * against the status and lap writes.
	  */
	 public void setTimerIntervallStart(final long time) {  
		    mIntervallStartTime  = time;
		    if(Util.debug) Log.d(TAG, "   [setTimerIntervallStart] Set mIntervallStartTime="+mIntervallStartTime);
			Thread t = new Thread() {
			    public void run() {
			        mDbHelper.updateTimerIntervallStartbyTimername(mTimerName,mIntervallStartTime);
			    }
			};
		    t.start();
		    if(Util.debug) Log.d(TAG, "   [setTimerIntervallStart] update finished");
	        }
	 
	 
	 
		public long getTimerIntervallStart() {  
		    if(Util.debug) Log.d(TAG, "   [getTimerIntervallStart] Return mIntervallStartTime="+mIntervallStartTime);
	
		    return mIntervallStartTime;
		}
	 
	 
	 /**
	  * Each write stores the status it was called with, and DB_WRITER runs them in call order, so
	  * the last call's status is the one stored.
	  */
	 public void setTimerStatus(final String status) {  
		    // The field changes at once; the row write reads mTimerModeId when the task runs.
		    IsTimerStatus = status;
		    if(Util.debug) Log.d(TAG, "   [setTimerStatus] Start for status="+status);
		        	
			Runnable t = new Runnable() {
			    public void run() {
			        mDbHelper.updateTimerModebyID(mTimerModeId,status);
			    }
			};
		    DB_WRITER.execute(t);	    

		    
		    
		    if(Util.debug) Log.d(TAG, "   [setTimerStatus] update finished");
	        }
		 	 
	    public String getTimerStatus() {  

		    return IsTimerStatus;
	    }
	    
	    
		 /**
		  * Finds the status row by timer name. If one exists, its status and interval start are
		  * loaded by id; if not, a row with status NEW is created and the interval start set to 0.
		  * Either way mTimerModeId and IsTimerStatus are set, which setTimerStatus needs.
		  */
		 public String getTimerDBStatus() { 
				String IsTimerDBStatus;
			    if(Util.debug) Log.d(TAG, "[getTimerDBStatus] Start for mTimerName ="+mTimerName);

			    Cursor TimerMode = mDbHelper.fetchTimerMode(mTimerName);

			    boolean mtf = TimerMode.moveToFirst();
			    if(Util.debug) Log.d(TAG, "[getTimerDBStatus] moveToFirst="+mtf);
	         if (mtf){
	 		    mTimerModeId = TimerMode.getLong(TimerMode.getColumnIndexOrThrow("_id"));

			    if(Util.debug) Log.d(TAG, "[getTimerDBStatus] mTimerModeId ="+mTimerModeId);
				IsTimerDBStatus=getTimerModebyId();
				mIntervallStartTime=getTimerIntervallStartbyId();
	         }
		    else{
		        mTimerModeId = mDbHelper.createTimerMode(mTimerName,STATUS_NEW);
		    	IsTimerDBStatus = STATUS_NEW;
			    mIntervallStartTime=0;
	         }
		 
	        if(Util.debug) Log.d(TAG, "[getTimerDBStatus<<] "+mTimerName+" IsTimerDBStatus="+IsTimerDBStatus);
	        if(Util.debug) Log.d(TAG, "[getTimerDBStatus<<] "+mTimerName+" mIntervallStartTime="+mIntervallStartTime);
	        IsTimerStatus = IsTimerDBStatus;
		    
     	    TimerMode.close();
		    return IsTimerDBStatus;
}
	 
	    
 
	    
	    
	/**
	 * Starts at the current wall-clock time.
	 */
	public long setStart() {  
	    mStartTime=System.currentTimeMillis();
		setStartPreset(mStartTime);
		
		return mStartTime;	
	}
	/**
	 * Starts at a given wall-clock time. In foreground mode it restarts the ticker and chart and
	 * cancels the pause blink. It also clears the history and CSV texts and appends the
	 * running-lap slot.
	 */
	public long setStartPreset(long presetStart) {  
        if(Util.debug) Log.d(TAG, "[setStartPreset] Start");
        mStartTime=presetStart;
		if (mVisibilityMode.equals(MODE_FOREGROUND)) {
   	           mHandler.removeCallbacks(mUpdateTimeTask);
  	           mHandler.postDelayed(mUpdateTimeTask, HANDLERINTERVAL);
  	           if (mChartDisplay){
  	           		mHandlerChart.removeCallbacks(mUpdateChartTask);
  	       	        mHandlerChart.postDelayed(mUpdateChartTask, CHARTINTERVAL);        	           		  	        	
  	           }
     	       mHandlerPause.removeCallbacks(mPauseTimeTask);
		}

		mTimingHistoryTxt = "";
		mCSVTxt = "";
        if(Util.debug) Log.d(TAG, "[setStartPreset] BEGIN DB-THREAD");

		// The TIME row is written on a new thread, so mTimeId is set only when that thread
		// finishes.
		Thread t = new Thread() {
		    public void run() {
		        mTimeId = mDbHelper.createTimerLog(mTimerName,"TIME","000",mStartTime,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
		    }
		};
		t.start();
				
	    
		// The chart task overwrites this slot, so the slot must exist before the first chart tick.
		mArrLapTimer.add(0);
        if(Util.debug) Log.d(TAG, "[setStartPreset] Finished");

		return mStartTime;	
	}	
				    
			
	/**
	 * Records the start date now and writes its millis as the DATE row on a new thread; mDateId is
	 * set when that thread finishes.
	 */
	public void setStartDate() {  
		Thread t;
	    if(Util.debug) Log.d(TAG, "[setStartDate] Before new Date");

		mStartDate = new Date();
 	    if(Util.debug) Log.d(TAG, "[setStartDate] Before getTime");
	    mStartDateMillis=mStartDate.getTime();
 	    if(Util.debug) Log.d(TAG, "[setStartDate] After getTime");

	    if(Util.debug) Log.d(TAG, "[setStartDate] mStartDate="+mStartDate);
	    if(Util.debug) Log.d(TAG, "[setStartDate] mStartDateMillis="+mStartDateMillis);
		
		t = new Thread() {
		    public void run() {
		        mDateId = mDbHelper.createTimerLog(mTimerName,"DATE","000",mStartDateMillis,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
		    }
		};
	    t.start();	 
	    }
		/**
		 * If no start date is set, the current date is stored and shown.
		 */
		public String getStartDate() {  
	        if(Util.debug) Log.d(TAG, "[getStartDate] mStartDate="+mStartDate);
			if (mStartDate==null) {  
	            if(Util.debug) Log.d(TAG, "[getStartDate] mStartDate is null SetStart again");
				mStartDate = new Date();
			}
		 
			return Util.getDate(mStartDate, mCtx);
		}
	
	
	public void setPause() {
	    long currentTime;
		 currentTime = System.currentTimeMillis();
	    if(Util.debug) Log.d(TAG, "[  setStop] mCurentTime:"+currentTime);
	    setPausePreset(currentTime);
    }
	/**
	 * Converts wall-clock time to runtime. Example: start 1,000,000, pauses 5000 and a pause at
	 * 1,065,000 give mPauseTime 60000.
	 */
	public void setPausePreset(long currentTime) {
	    if(Util.debug) Log.d(TAG, "[  setPausePreset] mPauseTime  =  =mCurentTime:"+currentTime+ "- mPauseTimeAbsolut="+mPauseTimeAbsolut+ "- mStartTime="+mStartTime);
		mPauseTime = currentTime - mPauseTimeAbsolut- mStartTime;
	    setPauseBase(mPauseTime);
    }
	/**
	 * Freezes the display at a runtime. It stops the ticker and chart, picks the values to show by
	 * display mode, and writes PAUSEBEG on a new thread. In foreground mode it also paints the
	 * pause text and starts the blink task.
	 */
	public void setPauseBase(long pauseTime) {
		long pausetime=0,pausetime2=0;
	    mHandler.removeCallbacks(mUpdateTimeTask);
	    if (mChartDisplay){
   	 	          mHandlerChart.removeCallbacks(mUpdateChartTask);
   	 	}
 	    mPauseTime=pauseTime;
	    // LAP mode shows only the lap part: the runtime minus the newest split's runtime. In BOTH
	    // mode without a second display, both values stay 0.
	    if (mDisplayMode==DISPLAY_SHOW_ELAPSED)
	    	pausetime=mPauseTime;
	    else if (mDisplayMode==DISPLAY_SHOW_LAP)
	    	pausetime=mPauseTime-mLastRuntime;
	    else if (mSecondDisplay) {
	    	pausetime=mPauseTime;
	    	pausetime2=mPauseTime-mLastRuntime;
	        if(Util.debug) Log.d(TAG, "[Timer:setPause] Second Display: mPauseTime="+mPauseTime+", mLastRuntime="+mLastRuntime);
	    }
        if(Util.debug) Log.d(TAG, "[Timer:setPause] Finished calculation of time mPauseTime="+mPauseTime);

	    
        if(Util.debug) Log.d(TAG, "[Timer:setPause] mPauseBegId="+mPauseBegId);

		Thread t = new Thread() {
		    public void run() {
		    	mDbHelper.updateTimerLog(mPauseBegId,mTimerName,"PAUSEBEG","000",mPauseTime,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
			}
		};
		if (mSecondDisplay){
			mPauseDisplayTxt2= Util.getTimeString(pausetime2, "-");
			mTimerDisplay2.setText(mPauseDisplayTxt2);
        }
		t.start();
		
        if(Util.debug) Log.d(TAG, "[Timer:setPause] Finished DB update");
	    
	    if (mVisibilityMode.equals(MODE_FOREGROUND)) {
			mPauseDisplayTxt= Util.getTimeString(pausetime, "-");
	        if(Util.debug) Log.d(TAG, "[Timer:setPause] Finished getTimeString");
			mTimerDisplay.setText(mPauseDisplayTxt);
 	           // The blink task repaints mPauseDisplayTxt, so that text is set just above, before
 	           // the task is posted.
 	           mHandlerPause.removeCallbacks(mPauseTimeTask);
 	           mHandlerPause.postDelayed(mPauseTimeTask, PAUSEINTERVAL);
	     }
	    }

	

	
	
		/**
		 * Repaints the pause values from mPauseTime without touching handlers or rows.
		 */
		public void recallPause() {    
			long pausetime=0,pausetime2=0;
	        if(Util.debug) Log.d(TAG, "[recallPause] Start");
		    if (mDisplayMode==DISPLAY_SHOW_ELAPSED)
		    	pausetime=mPauseTime;
		    else if (mDisplayMode==DISPLAY_SHOW_LAP)
		    	pausetime=mPauseTime-mLastRuntime;
		    else if (mSecondDisplay) {
		    	pausetime=mPauseTime;
		    	pausetime2=mPauseTime-mLastRuntime;
		        if(Util.debug) Log.d(TAG, "[recallPause] Second Display: mPauseTime="+mPauseTime+", mLastRuntime="+mLastRuntime);
	        }
		    if (mSecondDisplay) {
				mPauseDisplayTxt2= Util.getTimeString(pausetime2, "-");
				mTimerDisplay2.setText(mPauseDisplayTxt2);
	        }
		    if (mVisibilityMode.equals(MODE_FOREGROUND)) {
				mPauseDisplayTxt= Util.getTimeString(pausetime, "-");
				mTimerDisplay.setText(mPauseDisplayTxt);
		    }
	    }
	


	public long setRestart(int stopMode) {  
   	    long currentTime = System.currentTimeMillis();
		setRestartPreset(currentTime, stopMode);
	    return currentTime;
	}
	/**
	 * Resumes after a pause (stopMode 1) or a stop (any other value). The pause length is now
	 * minus the wall-clock time of the pause begin. Example: start 1,000,000, pauses 5000, paused
	 * at runtime 60000 and resumed at 1,075,000 give a length of 10000 and a total of 15000, so
	 * the runtime goes on from 60000.
	 */
	public long setRestartPreset(long currentTime, int stopMode) {
        if(Util.debug) Log.d(TAG, "[setRestartPreset] Restart");

	    if (stopMode==1) {
	        mPause_length = currentTime - mPauseTime - mPauseTimeAbsolut- mStartTime;
		    mPauseTimeAbsolut += mPause_length;
		            // The new pause total is written synchronously on the calling thread.
		            mDbHelper.updateTimerLog(mPauseLenId, mTimerName,"PAUSELEN","000",mPauseTimeAbsolut,0L,0L,0L,"RUN",0L,0L,mTimerTyp);

	    } else {
			// After a stop, the newest LAP row is read and deleted (getStopHistory records a stop
			// as a LAP row). The stopped time then counts as pause, and restoreData rebuilds the
			// laps without that row. The cursor must hold at least one LAP row here.
			Cursor cur=getLapsfromDb();
			cur.moveToLast();
			mLastLapNr = cur.getInt (cur.getColumnIndex("counter"));
			mLastRuntime = cur.getLong(cur.getColumnIndex("time"));
			mCurrentLapTime = cur.getLong(cur.getColumnIndex("speed"));
			long keyId=cur.getLong(cur.getColumnIndex("_id"));
			cur.close();
	        if(Util.debug) Log.d(TAG, "[restoreData] mLastLapNr:"+mLastLapNr+", mLastRuntime:"+mLastRuntime+", mCurrentLapTime:"+mCurrentLapTime+", id="+keyId);
	        
		    mDbHelper.deleteTimerLog(keyId);
	        mPause_length = currentTime - mPauseTime - mPauseTimeAbsolut- mStartTime;
	        mPauseTimeAbsolut += mPause_length;
		            mDbHelper.updateTimerLog(mPauseLenId, mTimerName,"PAUSELEN","000",mPauseTimeAbsolut,0L,0L,0L,"RUN",0L,0L,mTimerTyp);
	   	   // The rebuild runs after the delete and the pause update, so it reads the new state.
	   	   restoreData();
	    }
	    // In foreground mode the blink stops and the ticker and chart start again.
	    if (mVisibilityMode.equals(MODE_FOREGROUND)) {
   	           mHandlerPause.removeCallbacks(mPauseTimeTask);
   	 	       mHandler.removeCallbacks(mUpdateTimeTask);
   	           mHandler.postDelayed(mUpdateTimeTask, HANDLERINTERVAL);
	           if (mChartDisplay){
	           		mHandlerChart.removeCallbacks(mUpdateChartTask);  
	       	        mHandlerChart.postDelayed(mUpdateChartTask, CHARTINTERVAL);  
	        }
	    }
	    return currentTime;
	}

	/**
	 * Stops at the current time. The pause is set first, so mPauseTime equals the stop runtime and
	 * a later setRestartPreset counts the stopped gap as pause.
	 */
	public long setStop() {  
		long currentTime ;
		currentTime = System.currentTimeMillis();
	    if(Util.debug) Log.d(TAG, "[  setStop] mCurentTime:"+currentTime);
	    setPausePreset(currentTime);
	    setStopPreset(currentTime);
	    return currentTime;
  }
	/**
	 * A currentTime of 0 means now. StopMode 0 runs pause then stop; any other value runs stop
	 * then pause. Both compute the same runtime, and the order decides which text the main display
	 * is left with.
	 */
	public long setStopNew(int StopMode,long currentTime) {  
		if (currentTime==0)
				currentTime = System.currentTimeMillis();
	    if(Util.debug) Log.d(TAG, "[  setStop] mCurentTime:"+mStopTime);
	    
		if (StopMode==0) {
			setPausePreset(currentTime);
			setStopPreset(currentTime);
		} else {
			setStopPreset(currentTime);
			setPausePreset(currentTime);
		}
		return currentTime;
  }
	
	/**
	 * Example: start 1,000,000, pauses 5000 and a stop at 1,095,000 give mStopTime 90000.
	 */
	public void setStopPreset(long currentTime) {
	    mStopTime= currentTime - mPauseTimeAbsolut- mStartTime;
	    setStopBase(mStopTime);
  }

	
	/**
	 * Paints a stop runtime. In LAP mode, and in BOTH mode with a second display, it also sets
	 * mCurrentLapTime to the stop runtime minus the newest split's runtime, for example 90000 -
	 * 60000 = 30000. It paints and cancels the ticker and chart only in foreground mode.
	 */
	public void setStopBase(long stopTime) {    
		long stopdisplaytime =0,stopdisplaytime2 = 0;
        if (mDisplayMode==DISPLAY_SHOW_ELAPSED)
			stopdisplaytime=stopTime;
        else if (mDisplayMode==DISPLAY_SHOW_LAP) {
			mCurrentLapTime=stopTime-mLastRuntime;
			stopdisplaytime=mCurrentLapTime;
		} else if (mSecondDisplay){
			stopdisplaytime=stopTime;
			mCurrentLapTime=stopTime-mLastRuntime;
			stopdisplaytime2=mCurrentLapTime;
		}
		CharSequence timeText= Util.getTimeString(Util.getTimeRounded(stopdisplaytime), "-");
		if (mVisibilityMode.equals(MODE_FOREGROUND)) {
		    mTimerDisplay.setText(timeText);
		    mHandler.removeCallbacks(mUpdateTimeTask);
	        mHandlerChart.removeCallbacks(mUpdateChartTask);

	        if (mSecondDisplay){
				timeText= Util.getTimeString(Util.getTimeRounded(stopdisplaytime2), "-");
				mTimerDisplay2.setText(timeText);
			}
		}
  }

	/**
	 * Repaints the stored stop runtime.
	 */
	public long recallStop() {
	    setStopBase(mStopTime);
  		return mStopTime;
  }

	
	/**
	 * Records the stop as the final lap. setSplitLabel expects a wall-clock time, so the stop
	 * runtime is converted back: 90000 + 5000 + 1,000,000 = 1,095,000, which setSplitLabel turns
	 * into 90000 again. Passing STATUS_STOP stores mStopTime and adds no running-lap slot.
	 */
	public CharSequence getStopHistory() {
	    mHistoryTxt=setSplitLabel("STOP",mRound,mStopTime + mPauseTimeAbsolut+mStartTime);
		mRound +=1;
		return mHistoryTxt;
	 }

	
	/**
	 * Takes a split now. mSLMode is passed as the mode, so only a value equal to STATUS_STOP is
	 * treated like a stop split.
	 */
	public CharSequence setSplit() {
        
		long currentTime=System.currentTimeMillis();
		CharSequence HistoryTxt= setSplitLabel(mSLMode, mRound, currentTime);
		mRound +=1;

		return HistoryTxt;
		
}
	   	
	
	public void setFormatTimer(int formatnr) {  
	    FormatTimer = formatnr;
	}
	
	
	   	
	public void setFormatDate(int formatnr, boolean format_24) {  
	    FormatDate = formatnr;
	    Format24 = format_24;
	}
	
	
	 public void setTimerMethod(int formatnr) {  
		    TimerMethod = formatnr;
		}
	    	   	
	 public void setDisplayMode(int formatnr) {  
		    mDisplayMode = formatnr;
		}
		    	   	
	    
	 public int getTimerMethod() {  
		 return TimerMethod;
		}
	 
	 /**
	  * Values other than 0, 1 and 2 fall back to uptime. The runtime arithmetic in this class
	  * reads System.currentTimeMillis directly, so the value returned here is not used in it.
	  */
	 public long TimeNow() {  
			// 0 = uptime, 1 = elapsed realtime, 2 = wall clock
			long nowtime;
			if (TimerMethod == 0) {
				nowtime = SystemClock.uptimeMillis();
			} else if (TimerMethod == 1) {
				nowtime = SystemClock.elapsedRealtime();
			} else if (TimerMethod == 2) {
			    nowtime = System.currentTimeMillis();
			} else {
				nowtime = SystemClock.uptimeMillis();
			}
			return nowtime;
		}
		 
	 public int getFormatTimer() {  
		    return FormatTimer;
		}
	    	   	
	public int getFormatDate() {  
		    return FormatDate;
		}
	 
	/**
	 * Builds the result text from the fastest lap and the average. With no laps the divisor is set
	 * to 1, avoiding division by zero, so the average is the whole stop runtime. LONG puts the
	 * fastest time and its lap number on one line; any other mode spreads them over separate
	 * lines.
	 */
	public CharSequence getTimerResult(String mode) {
		long totallaps;
		totallaps = mLastLapNr;
		if(totallaps==0) totallaps = 1;
		CharSequence TimingResultTxt;
		
		
        CharSequence Average;
        
		Average = Util.getTimeString((mStopTime)/totallaps, "-");
		if ("LONG".equals(mode)){
		    TimingResultTxt =mCtx.getResources().getString(R.string.lab_sw_result_shortest) +"       " + mFastestTxt +"  (in Lap "+mFastestLapNr+")" 
	                +  "\n"
	                +  mCtx.getResources().getString(R.string.lab_sw_result_average) +"  "+ Average;
		}
		else {
		    TimingResultTxt = mCtx.getResources().getString(R.string.lab_sw_result_shortest) +" in Lap "+mFastestLapNr +  "\n" + mFastestTxt +  "\n" 
	                +  mCtx.getResources().getString(R.string.lab_sw_result_average) +"\t"+ Average;
		}
		return TimingResultTxt;
	}
	
	public CharSequence getTimerHistory() {
		return mTimingHistoryTxt;
	}
	
	
	/**
	 * Closes the running lap at a wall-clock time. Example: start 1,000,000, pauses 5000 and
	 * timernow 1,095,000 give a runtime of 90000; with the previous split at 60000, the lap is
	 * 30000.
	 */
	public CharSequence setSplitLabel(String RelMode, long counter, long timernow) {
		mRunTime = timernow - mPauseTimeAbsolut- mStartTime;
		mCurrentLapTime = mRunTime - mLastRuntime;
        mLastLapNr = counter;
	    
	    
	    
		// The running-lap slot receives the final lap length.
		if (!mArrLapTimer.isEmpty())
		{
			int lastItem=mArrLapTimer.size(); 
			mArrLapTimer.set(lastItem-1, (int) mCurrentLapTime);
		}	
	    if(Util.debug) Log.d(TAG, "[>>setSplitLabel]DB LapNr="+mLastLapNr+", mRunTime: "+mRunTime+", CurrentLapTime: "+mCurrentLapTime);
        // The lap's values are taken now. mLastLapID is read and replaced on DB_WRITER, which
        // writes the laps in order, so each LAP row chains to the one before it through previous.
        final long lapNr = mLastLapNr, runTime = mRunTime, lapTime = mCurrentLapTime;
        Runnable t = new Runnable() {
		    public void run() {
		        long currentLapId = mDbHelper.createTimerLog(mTimerName,"LAP",""+lapNr,runTime,mLastLapID,0L,lapTime,"RUN",0L,0L,mTimerTyp);
		        mLastLapID = currentLapId;
		    }
		};
	    DB_WRITER.execute(t);
		// A stop split keeps its runtime as mStopTime and opens no new lap; any other split
		// appends the 0 slot for the next lap.
		if (RelMode.equals(STATUS_STOP)){
		    mStopTime = mRunTime;
		} else {
			mArrLapTimer.add(0);
		}
		// getDeltaString sets mLapDeltaTxt, mLapElapsedTxt and mCurrentLapNr, which the CSV line,
		// comparelaps and the last-lap texts below read, so it must run first. The new line is
		// prepended so the history stays newest first.
		mTimingHistoryTxt=getDeltaString(mRunTime,mLastRuntime,counter)+"\n"+ mTimingHistoryTxt;
	    mCSVTxt =mCurrentLapNr + "\t" + mLapElapsedTxt + "\t" + mLapDeltaTxt+"\t"+ mCSVTxt;
		// Compared with the best lap before comparelaps updates it, so a new best gives a negative
		// gap.
		mFastDiffTxt = getDiffBestString(mCurrentLapTime,mFastest,counter);

		comparelaps(mCurrentLapTime);

		mLastLapTxt=mLapDeltaTxt;
		mLastRuntimeTxt=mLapElapsedTxt;
		// Updated last, because the lap length and texts above use the previous split's runtime.
		mLastRuntime = mRunTime;

		return mTimingHistoryTxt;
	}



	 /**
	  * Rounds both times with Util.getTimeRounded before subtracting, so the gap matches the shown
	  * times. The first lap (counter 1 or less) has nothing to compare with and gives 0.
	  */
	 public String getDiffBestString(long deltatime,long fastest,long counter) {
		 if(Util.debug) Log.d(TAG, " [getDiffBestString] deltatime="+deltatime+", fastest="+fastest+", counter="+counter);

		 long FastDiffR = 0;
		 if (counter>1) {
			long deltatimeR=Util.getTimeRounded(deltatime);
			FastDiffR = deltatimeR - Util.getTimeRounded(fastest);
		}
		String DiffTxt="" + Util.getTimeString(FastDiffR, FASTDIFF);
		 if(Util.debug) Log.d(TAG, " [getDiffBestString] RETURN DiffTxt=" + DiffTxt);
		return DiffTxt;
	}



	public String getTimeString(long time) {
		String timeStr;
		long timeR=Util.getTimeRounded(time);
		timeStr="" + Util.getTimeString(timeR, "-");
		return timeStr;
	}



	/**
	 * Builds one history line and, as side effects, sets mLapDeltaTxt, mCurrentLapNr and
	 * mLapElapsedTxt. Rounding each value before subtracting makes the lap time equal the
	 * difference of the shown elapsed times. mHistoryMode 0 gives counter, elapsed time and lap
	 * time; 1 gives counter and lap time; other values give an empty line.
	 */
	public String getDeltaString(long runtime,long previoustime,long counter) {
		String TimingHistoryTxt = "";
		long runtimeR=Util.getTimeRounded(runtime);
		mLapDeltaTxt = Util.getTimeString(runtimeR - Util.getTimeRounded(previoustime), "-");
		// lap counter to string (pad zeros)
		
		String CounterTxt=getCounterString(counter);
	    mCurrentLapNr = CounterTxt;
	    mLapElapsedTxt = Util.getTimeString(runtimeR, "-");
	    if (mHistoryMode==0)
	    	TimingHistoryTxt = " " + mCurrentLapNr + "       " + mLapElapsedTxt + "   " + mLapDeltaTxt;
	    else if (mHistoryMode==1)
	    	TimingHistoryTxt = mCurrentLapNr + " " + mLapDeltaTxt + " ";
		return TimingHistoryTxt;
	}
	
	/**
	 * Uses strict comparisons, so a lap equal to the current best or longest keeps the earlier
	 * lap's labels. It reads the texts getDeltaString has just set.
	 */
	public void comparelaps(long delta) {
		if (delta<mFastest){
				mFastest = delta;
				mFastestTxt=mLapDeltaTxt;
				mFastestLapNr=mCurrentLapNr;
			}
			if (delta>mLongest) {
				mLongest = delta;
				mLongestTxt=mLapDeltaTxt;
				mLongestLapNr=mCurrentLapNr;
			}
	}
		
	
	/**
	 * Pads to three digits: 7 gives "007", 42 gives "042", and 123 stays "123".
	 */
	public String getCounterString(long mCounter){
		String CounterString;
	    if (mCounter<10L && mCounter<100L)
	        CounterString = "00" + mCounter;
	    else if (mCounter<100L)
	        CounterString = "0" + mCounter;
	    else
	        CounterString = "" + mCounter;
	    return CounterString;
	}	
	
	public long getTimeRounded2(long ThisTime) {

	    return ThisTime;
	}	


	/**
	 * Returns the LAP rows for this timer, filtered by result mode and id; callers take the last
	 * row as the newest lap.
	 */
	public Cursor getLapsfromDb(){
	    if(Util.debug) Log.d(TAG, " [getLapsfromDb] Start mResultMode="+mResultMode+" mResultId="+mResultId);
	    Cursor cur = mDbHelper.fetchTimerLogbyMode(mTimerName, "LAP", mResultMode, mResultId); 
	    
	    return cur;
	}
	
	/**
	 * Writes each of the timer's rows to the debug log and changes nothing.
	 */
	public void dumpTimerDb(){ 
	    if(Util.debug) Log.d(TAG, " [dumpTimerDb] Start mResultMode="+mResultMode+" mResultId="+mResultId);
	    Cursor cur = mDbHelper.fetchTimerResultMode(mTimerName,mResultMode,mResultId);
	    if (cur.moveToFirst())    {
			do {
			     int row_id = cur.getInt(cur.getColumnIndex("_id"));
			        String tname=cur.getString(cur.getColumnIndexOrThrow("timer"));
			        String mode=cur.getString(cur.getColumnIndexOrThrow("mode"));
			        String count=cur.getString(cur.getColumnIndexOrThrow("counter"));
			        long time = cur.getLong(cur.getColumnIndex("time"));
			        long speed = cur.getLong(cur.getColumnIndex("speed"));
	    	        if(Util.debug) Log.d(TAG, " [dumpTimerDb]DB "+row_id+";"+tname+";"+mode+";"+count+";"+time+";"+speed+" I "+getTimeString(time)+","+getTimeString(speed));
					
		        } while      (cur.moveToNext());
	         }
	    cur.close();
		}

	/**
	 * Reads the previous column, the link a LAP row holds to the row before it.
	 */
	public long getPreviousfromDB(long Rowid){
	    long previous;
	    Cursor timerLog = mDbHelper.fetchTimerLog(Rowid);
	    previous = timerLog.getLong(timerLog.getColumnIndexOrThrow("previous"));

	    timerLog.close();   
	    return previous;
	}


	/**
	 * Returns the time column of the row found for the mode, or 0 when there is none. restoreData
	 * and getCurrentRuntimeFromDB receive that 0 when a TIME or pause row is missing.
	 */
	public long getTimeperModefromDB(String modename){
	    long time = 0;
        if(Util.debug) Log.d(TAG, "   [getTimeperModefromDB]  modename="+modename+" TimerName="+mTimerName+" ResultID="+mResultId+" mResultMode="+mResultMode);

	    Cursor timerLog = mDbHelper.fetchTimerLogbyMode(mTimerName, modename, mResultMode, mResultId);
    	int count = timerLog.getCount();
    	if(count>0)
    		time = timerLog.getLong(timerLog.getColumnIndexOrThrow("time")); 
    	timerLog.close();   
	    return time;
	}
	
	/**
	 * Same lookup, returning the row id; 0 marks a missing row, which restoreData tests for
	 * PAUSELEN.
	 */
	public long getIDperModefromDB(String modename){
	    long id = 0;
        if(Util.debug) Log.d(TAG, "   [getIDperModefromDB]  modename="+modename+" TimerName="+mTimerName+" ResultID="+mResultId+" mResultMode="+mResultMode);
        
	    Cursor timerLog = mDbHelper.fetchTimerLogbyMode(mTimerName, modename, mResultMode, mResultId);
    	int count = timerLog.getCount();
    	if(count>0)
    		id = timerLog.getLong(timerLog.getColumnIndexOrThrow("_id")); 
    	timerLog.close();   
	    return id;
	}
 
	
	
	public long getTimefromDB(long Rowid){
	    long time;
	    Cursor timerLog = mDbHelper.fetchTimerLog(Rowid);
	    time = timerLog.getLong(timerLog.getColumnIndexOrThrow("time"));
	    timerLog.close();   
	    return time;
	}
	public long getDeltaTimefromDB(long Rowid){
	    long deltaTime;
	    Cursor timerLog = mDbHelper.fetchTimerLog(Rowid);
	    deltaTime = timerLog.getLong(timerLog.getColumnIndexOrThrow("speed"));
	    timerLog.close();   
	    return deltaTime;
	}
	public int getLastfromDB(long Rowid){
	    int previous;
	    Cursor timerLog = mDbHelper.fetchTimerLog(Rowid);
	    previous = timerLog.getInt(timerLog.getColumnIndexOrThrow("previous"));
	    timerLog.close();   
	    return previous;
	}

	public String getCounterfromDB(long Rowid){
	    String  counter;
	    Cursor timerLog = mDbHelper.fetchTimerLog(Rowid);
	    counter = timerLog.getString(timerLog.getColumnIndexOrThrow("counter"));
	    timerLog.close();   
	    return counter;
	}

	/**
	 * Looks up the status row by name; restoreData uses it to set mTimerModeId.
	 */
	public long getTimerModeID() {
	    long id =0L;
	    Cursor TimerMode = mDbHelper.fetchTimerMode(mTimerName);
	    id = TimerMode.getLong(TimerMode.getColumnIndexOrThrow("_id"));
	    TimerMode.close();   
	    return id;	     
		 }
	
	
	/**
	 * Reads the status by mTimerModeId; getTimerDBStatus calls it only after setting that id.
	 */
	public String getTimerModebyId() {
	    String mode = STATUS_RUN;
	    Cursor TimerMode = mDbHelper.fetchTimerModebyId(mTimerModeId);
	    mode = TimerMode.getString(TimerMode.getColumnIndexOrThrow("mode_status"));
	    TimerMode.close();   
	    return mode;	     
		 }

	
	public long getTimerIntervallStartbyId() {
	    long intervallStart;
	    Cursor TimerMode = mDbHelper.fetchTimerModebyId(mTimerModeId);
	    intervallStart = TimerMode.getLong(TimerMode.getColumnIndexOrThrow("start_interval_time"));

	    TimerMode.close();  
	    if(Util.debug) Log.d(TAG, " [getTimerIntervallStartbyId] intervallStart="+intervallStart);
	    return intervallStart;	     
		 }
	
	
	/**
	 * Recomputes from the wall clock on every tick instead of counting ticks, so late ticks do not
	 * drift. It reposts itself every HANDLERINTERVAL ms until removeCallbacks cancels it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		 public void run() {
 			long runtime1 = 0;
			long deltatime1 = 0;
			if (mDisplayMode==DISPLAY_SHOW_ELAPSED)
				runtime1 = System.currentTimeMillis() - mPauseTimeAbsolut- mStartTime;
			else if (mDisplayMode==DISPLAY_SHOW_LAP) {
				runtime1 = System.currentTimeMillis() - mPauseTimeAbsolut- mLastRuntime- mStartTime;
				deltatime1=runtime1;
			} else if (mSecondDisplay) {
				// In BOTH mode the main display shows total runtime and the second display the
				// running lap.
				runtime1 = System.currentTimeMillis() - mPauseTimeAbsolut- mStartTime;
				deltatime1 = System.currentTimeMillis() - mPauseTimeAbsolut- mLastRuntime- mStartTime;
			}
	        CharSequence timeText= Util.getTimeString(runtime1, RUNNER);
			mTimerDisplay.setText(timeText);
	        if (mSecondDisplay){
	            timeText= Util.getTimeString(deltatime1, RUNNER);
	        	mTimerDisplay2.setText(timeText);
		    }
	            mHandler.postDelayed(this, HANDLERINTERVAL);
		 }
	};


	/**
	 * Every CHARTINTERVAL ms, writes the running lap length into the last slot of mArrLapTimer and
	 * asks the chart view to redraw. It needs a slot to exist, which setStartPreset, setSplitLabel
	 * and restoreData append.
	 */
	private Runnable mUpdateChartTask = new Runnable() {
		 public void run() {
 			long deltatime = System.currentTimeMillis() - mPauseTimeAbsolut- mLastRuntime- mStartTime;
 			int lastItem=mArrLapTimer.size(); 
 			mArrLapTimer.set(lastItem-1, (int) deltatime);
 			mHandlerChart.postDelayed(mUpdateChartTask, CHARTINTERVAL);

 			if (mChartDisplay){
 				mChartView.postInvalidate();
 			}
 		}
	};
	
	/**
	 * Every PAUSEINTERVAL ms, alternates the paused text between its form with colons and the same
	 * text with dots, and repaints the second display unchanged.
	 */
	private Runnable mPauseTimeTask = new Runnable() {
		 public void run() {
			 String BlinkTxt;
			 if (mPauseBlinkOn){
				 BlinkTxt=""+mPauseDisplayTxt;
				 mPauseBlinkOn = false;
			 } else {
				 BlinkTxt=(""+mPauseDisplayTxt).replace(":", ".");
				 mPauseBlinkOn = true;
			 }
				 
			 
			 mTimerDisplay.setText(BlinkTxt);
		     if (mSecondDisplay)
				 mTimerDisplay2.setText(mPauseDisplayTxt2);
		            mHandlerPause.postDelayed(this, PAUSEINTERVAL);
		}
	};
	/**
	 * Each Handler is tied to the Looper of the thread that builds the object, and each task is
	 * posted and cancelled on its own handler.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandlerPause = new Handler();
	private Handler mHandlerChart = new Handler();
    
}
