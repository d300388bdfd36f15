/*
 * Builds the rows of a results list and a matching tab-separated share text from stored timer lap
 * records. Records come from the live run tables when the event id is negative, and from a saved
 * event's history otherwise. Callers hand in database adapters through openDB or setDB and the
 * target row list through setList before calling CreateHotlist. CreateHotlist clears that list,
 * walks a cursor, numbers the rows, works out each row's gap to the first row, marks a searched
 * user and scrolls the shared result list view to them. getCountData reads the same tables to
 * report either the highest lap reached or how many timers have results.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// Methods related to populating DB and fill Lap Listview
public final class MultiTimerLiveResult {

    	// debug
	public static final String TAG = "MultiTimerLiveResult";    	
    /**
     * Public and not final, so it can be changed at runtime; the arrays below take whatever value
     * it holds when each instance is created.
     */
    public static int MAXTIMERS = 100;
    
    /**
     * Per-timer arrays, one slot per possible timer, all sized by MAXTIMERS at construction.
     */
    String[] mTimerName = new String[MAXTIMERS];
    String[] mTimerStartNumber = new String[MAXTIMERS];
    String[] mTimerId = new String[MAXTIMERS];
    String[] mTimerStatus = new String[MAXTIMERS];
    long[] mTimerElapsedTime = new long[MAXTIMERS];
    long[] mTimerElapsedTimeSort = new long[MAXTIMERS];
    long[] mTimerLastLap = new long[MAXTIMERS];
    CharSequence[] mTimerLastLapString = new CharSequence[MAXTIMERS];
    
    
                    
	/**
	 * mapElapsed holds the values that the comparator reads, so a key must be in mapElapsed before
	 * it is put into sortedMapElapsed.
	 */
	HashMap<Integer, Long> mapElapsed = new HashMap<Integer, Long>();
	ValueComparator bvc = new ValueComparator(mapElapsed);
	/**
	 * Ordered by the Long values mapped in mapElapsed rather than by the Integer keys themselves.
	 */
	TreeMap<Integer, Long> sortedMapElapsed = new TreeMap<Integer, Long>(bvc);					
	 
    TextView mTimeTypeLabel;
    
    // LIVE SCREEN
	MultiTimerLiveResultRow mLiveResultRow;
    /**
     * Row list supplied by setList; CreateHotlist clears it and refills it on every call.
     */
    ArrayList<MultiTimerLiveResultRow> mLapList;
    /**
     * Set to true by both setList and CreateHotlist, so every add in CreateHotlist is guarded by a
     * flag that is already true.
     */
    boolean mLapListVisible;
    
    String[] mMenuCols;
    MatrixCursor menuCursor;    
    
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mSharedPrefEditor;
	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so this
	 * object has to be built on a thread that has one, such as the main thread.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandlerPause = new Handler();
	Context mCtx;
	/**
	 * Upper bound for the zero-based timer index in live mode; rows whose index is larger are left
	 * out of the list.
	 */
	private int NUMBERTIMERS;
	int mLapMode;
	int mSelectedLap;
	/**
	 * Negative selects the live run tables; zero or more selects the history of the event with
	 * this id.
	 */
	int mEventId;
	String mShareHistoryText;
	
    public static final String KEY_RES_USER_NR = "KEY_RES_USER_NR";
    public static final String KEY_RES_LAP_NR = "KEY_RES_LAP_NR";
	
	//Database
	public BaseTimer SingleTimer;
	public TimerDBAdapter mDbHelper;
	public EventDBAdapter mDbEventHelper;
    Boolean mStatusDBOpenEvent;
    
	/**
	 * Only stores its arguments; neither adapter exists yet, so openDB or setDB must run before
	 * getCountData or CreateHotlist.
	 */
	public MultiTimerLiveResult(Context ctx, int ntimer, int id) {				
		mCtx = ctx;
		NUMBERTIMERS = ntimer;
		mEventId = id;
		if (Util.debug)Log.d(TAG, "[MultiTimerLiveResult] INIT mEventId=" + mEventId);
	}
	
    /**
     * Creates and opens both adapters, replacing any set earlier.
     */
    public void openDB(){
    	mDbHelper = new TimerDBAdapter(mCtx);
    	mDbHelper.open();	
    	
    	mDbEventHelper = new EventDBAdapter(mCtx);
    	mDbEventHelper.open();			    	
    }
    
    /**
     * Closes whichever adapters are currently held, including ones passed in by setDB; throws
     * NullPointerException if neither openDB nor setDB ran first.
     */
    public void closeDB(){
		mDbHelper.close();   	    	
		mDbEventHelper.close();
    }    
        
    /**
     * Uses adapters opened by the caller instead of opening new ones here.
     */
    public void setDB(TimerDBAdapter newTDB, EventDBAdapter mEDB) {
    	mDbHelper = newTDB;
    	mDbEventHelper = mEDB;
    }
    
    /**
     * Must be called before CreateHotlist, which clears and fills this list without creating one.
     */
    public void setList (ArrayList<MultiTimerLiveResultRow> mViewList){
    	mLapList = mViewList;
    	mLapListVisible = true;
    }
    
    /**
     * Changes the live-mode filter limit used on the next CreateHotlist call.
     */
    public void setNumberTimers(int nt)
    {
    	NUMBERTIMERS = nt;
    }
    
    /**
     * Text built by the most recent CreateHotlist call; null before the first call.
     */
    public String getShareHistoryText() {
    	return mShareHistoryText;
    }
    
    
    // CursorMode 0 returns the highest lap number, otherwise the number of timers found
    public int getCountData(int CursorMode)
	{		
		// Running maximum of the MAXLAP column across all returned rows; stays 0 when the cursor
		// is empty.
		int maxTimerNumber;
		maxTimerNumber = 0; 
		int returnValue = 0;
    	Cursor cr;  
    	
    	if (Util.debug)Log.d(TAG, "[getMaxLapNumbers] mEventId=" + mEventId);    			
    	// A negative event id reads the running timers, otherwise the stored results of that
    	// event.
    	if(mEventId<0) {
    		cr = mDbHelper.fetchTimerGetMaxLap("MUL", "LAP", "RUN");
    	}
    	else{
    		cr = mDbHelper.fetchTimerGetMaxLapfromHistory("MUL", "LAP", "RES", mEventId);
    	}          		
    	
    	int count = cr.getCount();
    	if (Util.debug) Log.d(TAG, "[getMaxLapNumbers] Cursor ; count=" + count + ", NUMBERTIMERS=" + NUMBERTIMERS);
    	// Each row carries one timer and its highest lap; for example rows with MAXLAP 3, 5 and 2
    	// leave maxTimerNumber at 5.
    	if ((count > 0)) 
    	{
    		cr.moveToFirst();        		        		
    		do { 
    			
    			int name = cr.getColumnIndex("timer");
    			int maxnumber = cr.getColumnIndex("MAXLAP");
    			String mName = cr.getString(name);
    			int maxLapTimer = cr.getInt(maxnumber);
    			
    			if (Util.debug) Log.d(TAG, "[getMaxLapNumbers] Name= " + mName + ", maxLapTimer=" + maxLapTimer);
    			
    			if (maxLapTimer>maxTimerNumber) {
    				maxTimerNumber = maxLapTimer;
    			}     			
	        	      		
    		} while (cr.moveToNext());
    		
    	} 
		cr.close();
		
    	// Mode 0 gives the highest lap (5 in that example); any other mode gives the row count
    	// (3), that is the number of timers with laps.
    	if(CursorMode==0)
    		returnValue = maxTimerNumber;
    	else
    		returnValue = count;
    	
		return returnValue;
	}
    
    
	/**
	 * cursorMode below 2 lists final results, 3 lists one lap (inputLap), and 2 or above 3 lists
	 * every lap under a header row per lap. listViewMode picks which time is shown. inputUser is a
	 * zero-based timer index to highlight, or negative for none. The result is "FOUND_POS" when
	 * that timer was listed, "MISSED_POS" when it was asked for but not listed, and otherwise the
	 * last position number minus one as text.
	 */
	public String CreateHotlist(int cursorMode, int listViewMode, int inputLap, int inputUser) {		
		String FNDresult = "";
		CharSequence TimeFormated = "", DiffTimeFormated = "";
		long toptime = 0;
		// Values of listViewMode: 0 shows the total run time, 1 shows the lap time, and 2 shows
		// the total time with the first row's gap cell filled with its own time.
		int RESULT_MODE_ALL_LAPS_TOTAL_TIME = 0;
		int RESULT_MODE_LAMBDA_SENSOR_TWO_TIMES_LAP = 1;
		int RESULT_MODE_SINGLE_BEAM_TOTAL_TIME = 2;
		int timerNumber;
		// Position number of the next row; the first listed row gets 1 and becomes the reference
		// time for the gaps.
		int ci = 1;			
		int count;
		int returnValue = 0;
		// Stays -1 unless the searched timer is listed, in which case it holds that timer's
		// position.
		int inputUserPos = -1;
		mShareHistoryText = "";
		mSelectedLap = inputLap;
		mLapListVisible = true;
		
		if (Util.debug) Log.d(TAG, "[CreateHotlist] START mode: " + cursorMode + ", listViewMode=" + listViewMode);
		if (Util.debug) Log.d(TAG, "[CreateHotlist] START mInputUserNr: " + inputUser + ", mInputLapNr=" + inputLap + ", mEventId=" + mEventId);		            		         		    		
		
		// Dropping the old rows keeps results from an earlier call from mixing with the new ones.
		if (mLapListVisible) {
			mLapList.clear();
		}
		
        Cursor cr;    					
		
		// Final-result mode covers cursorMode 0 and 1 alike.
		if(cursorMode<2) { 

			if (Util.debug) Log.d(TAG, "[Cursor FINAL Mode "); 	    		    		
	    	// Same live-or-history choice as in getCountData.
	    	if(mEventId<0) {
	    		cr = mDbHelper.fetchTimerFinalLapResult("MUL", "LAP", "RUN");
	    	}
	    	else
	    		cr = mDbHelper.fetchTimerFinalLapResultfromHistory("MUL", "LAP", "RES", mEventId);     		    	    	
	    	
	    	count = cr.getCount();
	    	if (Util.debug) Log.d(TAG, "[Cursor ; count=" + count + ", NUMBERTIMERS=" + NUMBERTIMERS);
	    	ci = 1;
	    	if ((count > 0)) 
	    	{
	    		cr.moveToFirst();  			
	    		
				do { 
    			
	    			int id_ref = cr.getColumnIndex("_id");
	    			int name = cr.getColumnIndex("timer");
	    			int delta = cr.getColumnIndex("speed");
	    			int runtime = cr.getColumnIndex("time");
	    			int lapnumber = cr.getColumnIndex("counter");
	    			int mode = cr.getColumnIndex("result_mode");
	    			int resultid = cr.getColumnIndex("result_id");    			
	    			
	    			int mID = cr.getInt(id_ref);    			
					int mLastLapNr = cr.getInt(lapnumber);
					// Both times are rounded through Util.getTimeRounded before formatting, so
					// gaps are taken between rounded values.
					long mLastRuntime = Util.getTimeRounded(cr.getLong(runtime));    			
					long mCurrentLapTime = Util.getTimeRounded(cr.getLong(delta));
	    			String mName = cr.getString(name);
	    			int counter = cr.getInt(lapnumber);
	    			String resultMode = cr.getString(mode);
	    			int resultId = cr.getInt(resultid);
	    			// Snapshot of the share text so far; the new line for this row is appended to
	    			// it further down.
	    			String oldText = mShareHistoryText;    								
					
					// Remove prefix
					String ShortName = mName.replace("MultiTimer", "");					
					// The timer name minus its prefix must be a whole number, for example
					// "MultiTimer12" gives 12 and index 11; any other text makes parseInt throw
					// NumberFormatException.
					int tnumber = Integer.parseInt(ShortName);		
					timerNumber = tnumber-1;					
					TimeFormated = "";
					
					if (Util.debug) Log.d(TAG, "[LiveResult]STOP mID=" + mID + ",timerName=" + mName + ", mLastLapNr= " + mLastLapNr + 
							",counter=" + counter + ", resultMode=" + resultMode + ",resultId=" + resultId + ",eventId=" + "XXX" );	    				    			
					
					// In history mode every timer passes; in live mode only indices up to
					// NUMBERTIMERS do.
					if (timerNumber<=NUMBERTIMERS || mEventId>=0) {   
	    			    			    			
		    			// Reads the timer's current mode_status to decide whether its final result
		    			// is shown.
		    			Cursor timerCursor = mDbHelper.fetchTimerMode(mName);
		    			String timerMode = timerCursor.getString(timerCursor.getColumnIndexOrThrow("mode_status"));
		    			timerCursor.close();
		    			if (Util.debug) Log.d(TAG, "[Cursor id=" + mID + ", Time=" + mCurrentLapTime + "; name=" + mName + "; nummer=" + timerNumber + 
			    					"; lap nr=" + mLastLapNr + "; resultMode=" + resultMode + "; timerMode=" +timerMode  );
		    			// Live results list only stopped timers; history results also list timers
		    			// still marked INIT or RUN.
		    			if (timerMode.equals("STOP")|| ((timerMode.equals("INIT") || timerMode.equals("RUN")) && mEventId>=0)) {
		    			
		    				// Lap-time view: times and gaps use the speed column. For example a
		    				// first row of 61.0 and a second of 63.5 show a gap of 2.5 on the
		    				// second row.
		    				if (listViewMode == RESULT_MODE_LAMBDA_SENSOR_TWO_TIMES_LAP) 
		    				{
		    					TimeFormated = Util.getTimeString(mCurrentLapTime, Util.RUNNER);    					
		    					if (ci==1) {
		    						toptime = mCurrentLapTime; 
		    						DiffTimeFormated = "";
		    					}
		    					else {            			
		        					DiffTimeFormated = Util.getTimeString(mCurrentLapTime - toptime, Util.DIFFTIME);
		    					}
		    					
		    				}		    		 
		    				else if (listViewMode == RESULT_MODE_ALL_LAPS_TOTAL_TIME) {
		    					// Total-time view: the first row's total becomes the reference and
		    					// later rows show their difference from it.
		    					TimeFormated = Util.getTimeString(mLastRuntime, Util.RUNNER);
		    					if (ci==1) {
		    						toptime = mLastRuntime; 
		    						DiffTimeFormated = "";
		    					}
		    					else {            			
		        					DiffTimeFormated = Util.getTimeString(mLastRuntime - toptime, Util.DIFFTIME);
		    					}	    					
		    				}
		    				else if (listViewMode == RESULT_MODE_SINGLE_BEAM_TOTAL_TIME) {    					
		    					// Same as total-time view, except the first row's gap cell repeats
		    					// its own time instead of staying empty.
		    					TimeFormated = Util.getTimeString(mLastRuntime, Util.RUNNER);
		    					if (ci==1) {			    						
		    						toptime = mLastRuntime; 
		    						DiffTimeFormated = TimeFormated;
		    					}
		    					else {            			
			    					DiffTimeFormated = Util.getTimeString(mLastRuntime - toptime, Util.DIFFTIME);
		    					}
		        			} 
		    								    			
		    				String userSearch = "";			    			
			    			// Marks the searched timer with "*" and records its position for the
			    			// selection at the end.
			    			if (inputUser == timerNumber) {
			    				inputUserPos = ci;
			    				userSearch = "*";
			    			}	    			
				    		
			    			if (mLapListVisible) {		
				    			// User name and user number are looked up per timer index in the
				    			// event adapter, so mDbEventHelper must be open.
				    			String inputUserName = EventUser.getUserName(timerNumber, mCtx, mDbEventHelper);
				    			String inputUserCredential = EventUser.getUserNr(timerNumber, mCtx, mDbEventHelper);
			    				mLiveResultRow = new MultiTimerLiveResultRow(mCtx, ci, inputUserCredential, inputUserName, TimeFormated, DiffTimeFormated, timerNumber, userSearch);			    				
			    				// One share line per row: position, user number, name, time and
			    				// gap, each followed by a tab, then a newline.
			    				mShareHistoryText = oldText + ci + "\t" + inputUserCredential + "\t" +  inputUserName + "\t" +  TimeFormated + "\t" +  DiffTimeFormated + "\t" +  "\n";	    								    				
			    				if (Util.debug) Log.d(TAG, "[Live Result Add to list ] Add at ci = " + ci + ", time = " + TimeFormated);
			    				if (Util.debug) Log.d(TAG, "[Live Result Add to list ] Delta=" + DiffTimeFormated + ", Disply=" + DiffTimeFormated);
			    				mLapList.add(mLiveResultRow);			    			
			    			}
			    			// Incremented only for listed rows, so rows filtered out above leave
			    			// no gap in the numbering.
			    			ci++;
		    			}
	    			}
	    			
    	    			
	    		} while (cr.moveToNext()); 		    		
	    	} 
	    	else {
	    		// Placeholder row at position 0 when the query finds nothing; inputUserPos becomes
	    		// 0, but because count is 0 the result is never FOUND_POS.
	    		mLiveResultRow = new MultiTimerLiveResultRow(mCtx, 0, "", "No result available", "", "", 0, "");
				inputUserPos = 0;
				mLapList.add(mLiveResultRow);
	    	}
			cr.close();			
			// After n listed rows ci is n+1, so this yields n-1; for example 3 rows give 2 and an
			// empty result gives -1.
			returnValue = ci-2;
		} 
		else if (cursorMode==3) {		 

			// Single-lap mode: only records of lap inputLap are read.
			String LapString = "" + inputLap;
    		if (Util.debug) Log.d(TAG, "[Cursor LAP Mode ; LapString = " + LapString);
    		
    		String CursorOrder;
    		
    		// Sort column for the query: total time for views 0 and 2, lap time for view 1.
    		if(listViewMode==RESULT_MODE_ALL_LAPS_TOTAL_TIME ||  listViewMode == RESULT_MODE_SINGLE_BEAM_TOTAL_TIME) 
    			CursorOrder = "time";
    		else
    			CursorOrder = "speed";
    		
	    	// As above, the event id picks live or history records for this lap.
	    	if(mEventId<0) {
	    		cr = mDbHelper.fetchTimerLapResult("MUL", "LAP", "RUN", LapString, CursorOrder);    			
	    	}
	    	else
	    		cr = mDbHelper.fetchTimerLapResultfromHistory("MUL", "LAP", "RES", LapString, CursorOrder, mEventId);
	    	count = cr.getCount();    	
	    	if (Util.debug) Log.d(TAG, "[Initial Cursor ; count=" + count + ", NT=" + NUMBERTIMERS + 
	    			", RM_RUN =RUN, LapString ="+ LapString +" KeyTime=" + CursorOrder);    	
   	    	
	    	// When nothing is found, the live query for the same lap is run again, up to four
	    	// times in total; in history mode this falls back to the live records of that lap.
	    	if ((count == 0)) 
	    	{
	    		cr.close();
	    		cr = mDbHelper.fetchTimerLapResult("MUL", "LAP", "RUN", LapString, CursorOrder);
	    		count = cr.getCount();    	
    			if (Util.debug) Log.d(TAG, "[1. Repeat cursor count=0: ; count=" + count + 
    					", NT=" + NUMBERTIMERS + ", RM_RUN =RUN, LapString ="+ LapString +" KeyTime=" + CursorOrder);
	    	}
	    	if ((count == 0)) 
	    	{
	    		cr.close();
	    		cr = mDbHelper.fetchTimerLapResult("MUL", "LAP", "RUN", LapString, CursorOrder);
	    		count = cr.getCount();    	
	    		if (Util.debug) Log.d(TAG, "[2. Repeat cursor count=0: ; count=" + count + 
					", NT=" + NUMBERTIMERS + ", RM_RUN =RUN, LapString ="+ LapString +" KeyTime=" + CursorOrder);
	    	}
	    	if ((count == 0)) 
	    	{
	    		cr.close();
	    		cr = mDbHelper.fetchTimerLapResult("MUL", "LAP", "RUN", LapString, CursorOrder);
	    		count = cr.getCount();    	
	    		if (Util.debug) Log.d(TAG, "[3. Repeat cursor count=0: ; count=" + count + 
					", NT=" + NUMBERTIMERS + ", RM_RUN =RUN, LapString ="+ LapString +" KeyTime=" + CursorOrder);
	    	}	    	
	    	if ((count == 0)) 
	    	{
	    		cr.close();
	    		cr = mDbHelper.fetchTimerLapResult("MUL", "LAP", "RUN", LapString, CursorOrder);
	    		count = cr.getCount();    	
	    		if (Util.debug) Log.d(TAG, "[4. Repeat cursor count=0: ; count=" + count + 
					", NT=" + NUMBERTIMERS + ", RM_RUN =RUN, LapString ="+ LapString +" KeyTime=" + CursorOrder);
	    	}	    	

	    	// Positions restart at 1 for the rows of this lap.
	    	ci = 1;
	    	if ((count > 0)) 
	    	{
	    		cr.moveToFirst();  			
	    		
				do { 
    			
	    			int id_ref = cr.getColumnIndex("_id");
	    			int name = cr.getColumnIndex("timer");
	    			int delta = cr.getColumnIndex("speed");
	    			int runtime = cr.getColumnIndex("time");
	    			int lapnumber = cr.getColumnIndex("counter");
	    			int mode = cr.getColumnIndex("result_mode");
	    			int resultid = cr.getColumnIndex("result_id");    			
	    			
	    			int mID = cr.getInt(id_ref);    			
					int mLastLapNr = cr.getInt(lapnumber);
					long mLastRuntime = Util.getTimeRounded(cr.getLong(runtime));    			
					long mCurrentLapTime = Util.getTimeRounded(cr.getLong(delta));
	    			String mName = cr.getString(name);
	    			int counter = cr.getInt(lapnumber);
	    			String resultMode = cr.getString(mode);
	    			int resultId = cr.getInt(resultid);
    				    								
					
					// Remove prefix
					String ShortName = mName.replace("MultiTimer", "");					
					int tnumber = Integer.parseInt(ShortName);		
					timerNumber = tnumber-1;					
					
					if (Util.debug) Log.d(TAG, "[LiveResult]LAP mID=" + mID + ",timerName=" + mName + ", mLastLapNr= " + mLastLapNr + 
							",counter=" + counter + ", resultMode=" + resultMode + ",resultId=" + resultId + ",eventId=NN" );
	    		
	    			if (Util.debug) Log.d(TAG, "[Cursor id=" + mID + ", Time=" + mCurrentLapTime + "; name=" + mName + "; nummer=" + timerNumber );
					TimeFormated = "";	
					if (Util.debug) Log.d(TAG, "[LiveResult] LAP: mLapMode=" + mLapMode + ", timernumber= " + timerNumber + ", NUMBERTIMERS=" + NUMBERTIMERS);					
						
					// Unlike final mode, the timer's mode_status is not checked, so any timer
					// passing the index filter is listed.
					if (timerNumber<=NUMBERTIMERS || mEventId>=0) {   
	    			    			    			
		    			if (listViewMode == RESULT_MODE_LAMBDA_SENSOR_TWO_TIMES_LAP) 
		    			{
		    				TimeFormated = Util.getTimeString(mCurrentLapTime, Util.RUNNER);
		    				if (ci==1) {
		    					toptime = mCurrentLapTime; 
		    					DiffTimeFormated = "";
		    				}
		    				else {            			
		    					DiffTimeFormated = Util.getTimeString(mCurrentLapTime - toptime, Util.DIFFTIME);
		    				}     		
		    				
		    				
		    			}		    		 
		    			else if (listViewMode == RESULT_MODE_ALL_LAPS_TOTAL_TIME) {
		    				TimeFormated = Util.getTimeString(mLastRuntime, Util.RUNNER);
		    				if (ci==1) {
	    						toptime = mLastRuntime; 
	    						DiffTimeFormated = "";
	    					}
		    				else {            			
		    					DiffTimeFormated = Util.getTimeString(mLastRuntime - toptime, Util.DIFFTIME);
		    				}     				
		    			}
		    			else if (listViewMode == RESULT_MODE_SINGLE_BEAM_TOTAL_TIME) {
		    				TimeFormated = Util.getTimeString(mLastRuntime, Util.RUNNER);
		    				if (ci==1) {
		    					toptime = mLastRuntime; 
		    					DiffTimeFormated = TimeFormated;
		    				}
		    				else {            			
			    				DiffTimeFormated = Util.getTimeString(mLastRuntime - toptime, Util.DIFFTIME);
		    				}
		    			}
		    			
		    			// Same search marking as in final mode.
		    			String userSearch = "";	    			
		    			if (inputUser == timerNumber) {
		    				inputUserPos = ci;
		    				userSearch = "*";
		    			}  
		    			// The share text for this row is built the same way as in final mode.
		    			if (mLapListVisible) {
		    				String inputUserName = EventUser.getUserName(timerNumber, mCtx, mDbEventHelper);
			    			String inputUserCredential = EventUser.getUserNr(timerNumber, mCtx, mDbEventHelper);
				    		String oldText = mShareHistoryText;
		    				mShareHistoryText = oldText + ci + "\t" + inputUserCredential + "\t" +  inputUserName + "\t" +  TimeFormated + "\t" +  DiffTimeFormated + "\t" +  "\n";	    						
		    				
		    				mLiveResultRow = new MultiTimerLiveResultRow(mCtx, ci, inputUserCredential, inputUserName, TimeFormated, DiffTimeFormated, timerNumber, userSearch);		
		    				if (Util.debug) Log.d(TAG, "[Live Result Add to list ] Add at ci = " + ci + ", time = " + TimeFormated );
		    				if (Util.debug) Log.d(TAG, "[Live Result Add to list ] Delta=" + DiffTimeFormated  );
		    				mLapList.add(mLiveResultRow);
		    			} 		    			    			
		    			ci++;
					}		    				    			
				} while (cr.moveToNext());
    				    		
	    	} 
	    	else {
				// Placeholder row used when every query attempt came back empty.
				mLiveResultRow = new MultiTimerLiveResultRow(mCtx, 0, "", "No result available", "", "", 0, "");				
				inputUserPos = 0;
				mLapList.add(mLiveResultRow);
	    	}
			cr.close();
			// Same position-count result as in final mode.
			returnValue = ci-2; 	
	    			
		}
		else {  		 
			
			// All-laps mode: in history mode every lap of the event is read; in live mode only lap
			// inputLap is read, so at most one lap header appears.
			String LapString = "" + inputLap;
    		if (Util.debug) Log.d(TAG, "[Cursor LAP Mode ; LapString = " + LapString);
    		
    		String CursorOrder;
    		
    		if(listViewMode==RESULT_MODE_ALL_LAPS_TOTAL_TIME ||  listViewMode == RESULT_MODE_SINGLE_BEAM_TOTAL_TIME) 
    			CursorOrder = "time";
    		else
    			CursorOrder = "speed";
    		
	    	// In live mode LapString restricts the query; in history mode LapString is not passed
	    	// and only shows up in the log line.
	    	if(mEventId<0) {
	    		cr = mDbHelper.fetchTimerLapResult("MUL", "LAP", "RUN", LapString, CursorOrder);    			
	    	}
	    	else
	    		cr = mDbHelper.fetchTimerAllLapResultfromHistory("MUL", "LAP", "RES", CursorOrder, mEventId);
	    	count = cr.getCount();    	
	    	if (Util.debug) Log.d(TAG, "[Initial Cursor ; count=" + count + ", NT=" + NUMBERTIMERS + 
	    			", RM_RUN =RUN, LapString ="+ LapString +" KeyTime=" + CursorOrder);    	
   	    	

	    	ci = 1;
	    	if ((count > 0)) 
	    	{
	    		cr.moveToFirst(); 
	    		// Lap number of the previous row; starts at 0 so the first row with a lap of 1 or
	    		// more always opens a header.
	    		int lastLapOut = 0;
				do { 
    			
	    			int id_ref = cr.getColumnIndex("_id");
	    			int name = cr.getColumnIndex("timer");
	    			int delta = cr.getColumnIndex("speed");
	    			int runtime = cr.getColumnIndex("time");
	    			int lapnumber = cr.getColumnIndex("counter");
	    			int mode = cr.getColumnIndex("result_mode");
	    			int resultid = cr.getColumnIndex("result_id");    			
	    			
	    			int mID = cr.getInt(id_ref);    			
					int mLastLapNr = cr.getInt(lapnumber);
					long mLastRuntime = Util.getTimeRounded(cr.getLong(runtime));    			
					long mCurrentLapTime = Util.getTimeRounded(cr.getLong(delta));
	    			String mName = cr.getString(name);
	    			int counter = cr.getInt(lapnumber);
	    			String resultMode = cr.getString(mode);
	    			int resultId = cr.getInt(resultid);
    				    								
					
					// A new lap starts: add a lap header row and restart the position count
					if(mLastLapNr>lastLapOut) {		    				
	    				String oldText = mShareHistoryText;    								
	    				mShareHistoryText = oldText + "Lap " + mLastLapNr + "\n";
	    				mLiveResultRow = new MultiTimerLiveResultRow(mCtx, 0, "", "Lap " + mLastLapNr, "", "", 0, "");	
	    				mLapList.add(mLiveResultRow);
	    				// Positions and the reference time restart with each lap, so gaps are
	    				// measured against that lap's first row.
	    				ci = 1;
		    		} 
					// Headers come out once per lap only when the cursor yields rows grouped by
					// ascending lap. For example rows (lap 1, A), (lap 1, B), (lap 2, A) give
					// header "Lap 1", positions 1 and 2, header "Lap 2", position 1.
					lastLapOut = mLastLapNr;
					// Remove prefix
					String ShortName = mName.replace("MultiTimer", "");					
					int tnumber = Integer.parseInt(ShortName);		
					timerNumber = tnumber-1;					
					
					if (Util.debug) Log.d(TAG, "[LiveResult]LAP mID=" + mID + ",timerName=" + mName + ", mLastLapNr= " + mLastLapNr + 
							",counter=" + counter + ", resultMode=" + resultMode + ",resultId=" + resultId + ",eventId=NN" );
	    		
	    			if (Util.debug) Log.d(TAG, "[Cursor id=" + mID + ", Time=" + mCurrentLapTime + "; name=" + mName + "; nummer=" + timerNumber );
					TimeFormated = "";	
					if (Util.debug) Log.d(TAG, "[LiveResult] LAP: mLapMode=" + mLapMode + ", timernumber= " + timerNumber + ", NUMBERTIMERS=" + NUMBERTIMERS);					
						
					// Same index filter as the other modes; the header row above is added even
					// when this row is filtered out.
					if (timerNumber<=NUMBERTIMERS || mEventId>=0) {   
	    			    			    			
		    			if (listViewMode == RESULT_MODE_LAMBDA_SENSOR_TWO_TIMES_LAP) 
		    			{
		    				TimeFormated = Util.getTimeString(mCurrentLapTime, Util.RUNNER);    					
		    				if (ci==1) {
		    					toptime = mCurrentLapTime; 
		    					DiffTimeFormated = "";
		    				}
		    				else {            			
		    					DiffTimeFormated = Util.getTimeString(mCurrentLapTime - toptime, Util.DIFFTIME);
		    				}     		
		    				
		    				
		    			}		    		 
		    			else if (listViewMode == RESULT_MODE_ALL_LAPS_TOTAL_TIME) {
		    				TimeFormated = Util.getTimeString(mLastRuntime, Util.RUNNER);
		    				if (ci==1) {
	    						toptime = mLastRuntime; 
	    						DiffTimeFormated = "";
	    					}
		    				else {            			
		    					DiffTimeFormated = Util.getTimeString(mLastRuntime - toptime, Util.DIFFTIME);
		    				}     				
		    			}
		    			else if (listViewMode == RESULT_MODE_SINGLE_BEAM_TOTAL_TIME) {
		    				TimeFormated = Util.getTimeString(mLastRuntime, Util.RUNNER);
		    				if (ci==1) {
		    					toptime = mLastRuntime; 
		    					DiffTimeFormated = TimeFormated;
		    				}
		    				else {            			
			    				DiffTimeFormated = Util.getTimeString(mLastRuntime - toptime, Util.DIFFTIME);
		    				}
		    			}
		    			
		    			String userSearch = "";	    			
		    			if (inputUser == timerNumber) {
		    				inputUserPos = ci;
		    				userSearch = "*";
		    			}  
		    			if (mLapListVisible) {
		    				String inputUserName = EventUser.getUserName(timerNumber, mCtx, mDbEventHelper);
			    			String inputUserCredential = EventUser.getUserNr(timerNumber, mCtx, mDbEventHelper);
				    		String oldText = mShareHistoryText;
		    				mShareHistoryText = oldText + ci + "\t" + inputUserCredential + "\t" +  inputUserName + "\t" +  TimeFormated + "\t" +  DiffTimeFormated + "\t" +  "\n";	    									    				
		    				mLiveResultRow = new MultiTimerLiveResultRow(mCtx, ci, inputUserCredential, inputUserName, TimeFormated, DiffTimeFormated, timerNumber, userSearch);		
		    				if (Util.debug) Log.d(TAG, "[Live Result Add to list ] Add at ci = " + ci + ", time = " + TimeFormated );
		    				if (Util.debug) Log.d(TAG, "[Live Result Add to list ] Delta=" + DiffTimeFormated  );
		    				mLapList.add(mLiveResultRow);
		    			} 		    			    			
		    			ci++;
					}		    				    			
				} while (cr.moveToNext());
    				    		
	    	} 
	    	else {
				mLiveResultRow = new MultiTimerLiveResultRow(mCtx, 0, "", "No result available", "", "", 0, "");				
				inputUserPos = 0;
				mLapList.add(mLiveResultRow);
	    	}
			cr.close();
			// Reflects only the last lap group, since ci was reset at each header; in the example
			// above this returns 0.
			returnValue = ci-2;
	    	
			        	    			
		}				
    	
		// Scrolls the result list view held statically by MultiTimer to the searched timer's
		// position.
		if(inputUserPos>=0 && count>0 ) {
			MultiTimer.resultListView.setSelection(inputUserPos);
			FNDresult = "FOUND_POS";
		} 
		else if(inputUser>=0) {
			// A user was searched for but is not among the listed rows, or no rows were found.
			FNDresult = "MISSED_POS";
		}
		else {
			// No user was searched for, so the position-based count is returned as text.
			FNDresult = "" + returnValue;			
		}
		return FNDresult;
		
	}	

    /**
     * Orders map keys by the Long values that base maps them to, in ascending order.
     */
    class ValueComparator implements Comparator {

        Map base;
        public ValueComparator(Map base) {
            this.base = base;
        }

	    	@Override
	    	public int compare(Object a, Object b) {

	    		// Both keys must be present in base; a missing key yields null, and unboxing it
	    		// throws NullPointerException.
	    		if((Long)base.get(a) > (Long)base.get(b)) {
	    				return 1;
	    		}
	    		else if((Long)base.get(a) == (Long)base.get(b)) {
	    				return 0;
	    		}
	    		else {
	    				return -1;
	    		}
	    	}
    	}    
}
