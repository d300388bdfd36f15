/*
 * Shows a standings list of multi-timer results, either for one lap or for the final totals, from
 * the current timer data or from a stored history event. onCreate reads the launch extras and the
 * saved lap, mode and display preferences, builds the list adapter over resultList, and wires the
 * lap buttons. onResume opens both database adapters and builds a MultiTimerLiveResult that
 * refills resultList, then redraws. The navigation clicks change mSelectedLap or mHotlistMode and
 * then call CreateHotlist, which updates the action bar subtitle, has the result object refill the
 * shared list and notifies the adapter. onPause writes the settings back to preferences and closes
 * the databases, so they must be reopened in onResume before any redraw.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

public class MultiTimerResult extends SherlockListActivity {

    public static final String  TAG                  = "MultiTimerResult";
	
	/**
	 * Intent extra keys read in onCreate; KEY_RES_HISTORY_MODE carries the history event id stored
	 * in mHistoryEventID, and KEY_RES_RESULT_ID carries the result name used as subtitle and share
	 * text.
	 */
	public static final String  KEY_RES_LAP_NR        = "KEY_RES_LAP_NR";
	public static final String  KEY_RES_USER_NR        = "KEY_RES_USER_NR";
	public static final String  KEY_RES_HISTORY_MODE  = "KEY_RES_HISTORY_MODE";
	public static final String  KEY_RES_RESULT_ID  = "KEY_RES_RESULT_ID";

    /**
     * Shares resultList with mLiveResult, so it only sees new rows after notifyDataSetChanged in
     * CreateHotlist.
     */
    public MultiTimerLiveResultAdapter mLiveResultAdapter;
    MultiTimerLiveResult mLiveResult;
    public BaseTimer SingleTimer;
    /**
     * Comes from preferences and is handed to the MultiTimerLiveResult constructor; in history
     * mode it is then replaced by the stored count from getCountData(1) and pushed back through
     * setNumberTimers.
     */
    private int NUMBERTIMERS;
    
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mSharedPrefEditor; 
    
	public EventDBAdapter mDbEventHelper;	
	public TimerDBAdapter mDbHelper;

	Button mButtonLapModeHead;
	ImageButton mButtonLapFirst;
	ImageButton mButtonLapRew;
	ImageButton mButtonLapff;
	ImageButton mButtonLapLast;
	ImageButton mButtonLapFinal;
	ImageButton mButtonLapMode;
	ImageButton shareresultButton;
	
	/**
	 * 0 shows final totals and values above 0 show one lap; switchLap sets 3, the stored default
	 * is 3, and the display-mode toggle only reacts above 2.
	 */
	int mHotlistMode = 0;
	/**
	 * Last text passed to setProgressText, reused in the share text and subject.
	 */
	String mProgressStatus; //for Sharing
	/**
	 * Suffix that setProgressText appends to every subtitle.
	 */
	String mABSubstringText;
	
	/**
	 * 0 shows total time and 1 shows lap time; CreateHotlist passes it on only in lap mode.
	 */
	int mDisplayMode;
	
	/**
	 * Lap navigation keeps it within 1..mMaxLap, but the Final button sets it one past the last
	 * lap.
	 */
	int mSelectedLap;
	int mInputLapNr;
	int mInputUserNr;
	/**
	 * Lap count from getCountData(0), refreshed on every onResume.
	 */
	long mMaxLap = 0;
	
	ArrayList<MultiTimerLiveResultRow> resultList;
	
	/**
	 * Stays -1 without extras; 0 or more adds Back/Next to the menu, and only above 0 does
	 * onResume switch to history mode.
	 */
	int mHistoryEventID = -1;
	String mHistoryResultName = "";
	
	ActionBar mActionBar;
	
	TextView mTimeTypeLabel;
	
	Drawable icn_lapon;
	Drawable icn_lapoff;
	Drawable icn_lapnull;
	Drawable icn_lapon_head;
	
	LinearLayout layoutHistoryNavigate;
	
	ImageButton mBtnBackOneLevel;
	
	Boolean mStatusDBOpenEvent;
	
	String mScreenOrientation;
	
	/**
	 * Returned as the activity result code by Back and Next.
	 */
	int mPrevPos;
	int mNextPos;
	
	// Context
	Context mCtx;
	
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		if (Util.debug) {
			Log.d(TAG,"[onCreate]");
		}
		
		// Set before setContentView so the inflated layout uses the theme.
		setTheme(Util.THEME);  
        
        mCtx=this;  

        icn_lapon = getResources().getDrawable(R.drawable.icon_lapon);
        icn_lapon_head = getResources().getDrawable(R.drawable.icon_lapon);
        
        icn_lapoff = getResources().getDrawable(R.drawable.icon_lapoff);
        icn_lapnull = getResources().getDrawable(R.drawable.icon_lapnull);

        // Get extras
        
        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extra is decremented on arrival, so a passed 5 becomes 4, and a missing key
			// gives -1. It only replaces the stored lap when a row's user number (0 or more) is
			// passed.
			mInputLapNr = extras.getInt(KEY_RES_LAP_NR)-1;
			mInputUserNr = extras.getInt(KEY_RES_USER_NR);
			// getInt gives 0 when the key is missing, so extras without an event id mean live
			// data.
			mHistoryEventID = extras.getInt(KEY_RES_HISTORY_MODE);
			mHistoryResultName = extras.getString(KEY_RES_RESULT_ID, "");
			
			mPrevPos = extras.getInt("result_prev_id");
			mNextPos = extras.getInt("result_next_id");

		}

		if (Util.debug) {
			Log.d(TAG,"[onCreate] Extras: Get mInputLapNr= "+mInputLapNr);
		}
		
		if (Util.debug) {
			Log.d(TAG,"[onCreate] Extras: Get mInputUserNr= "+mInputUserNr);
		}

        
        //Init Lap and Display Mode
        
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Editor kept for onPause, which commits the lap, mode and display values.
        mSharedPrefEditor = mSharedPref.edit();  
        
        // Also applies the stored screen orientation.
        GetSharedPreferences ();
        
        // Runs after GetSharedPreferences so a passed lap overrides the stored one; with no extras
        // both input fields stay 0, so the lap becomes 0 and onResume then picks lap 1.
        if (mInputUserNr >= 0) {
        	mSelectedLap = mInputLapNr;
        }
        
        setContentView(R.layout.multitimer_hotlist);

        getSupportMenuInflater();
        
        // Title drawn in the bundled font through a span over the whole text.
        SpannableString s = new SpannableString("Standing");
        s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(),
                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mActionBar = getSupportActionBar();
                mActionBar.setDisplayHomeAsUpEnabled(true);
                
                mActionBar.setTitle(s);
                mABSubstringText = "Current Timer Data";
                mActionBar.setSubtitle(mABSubstringText); 

        mTimeTypeLabel = (TextView) findViewById(R.id.timetype);
        
        mButtonLapFirst = (ImageButton)findViewById(R.id.lap_first);
        mButtonLapFirst.setOnClickListener(mButtonLapFirstListener);

        mButtonLapRew = (ImageButton)findViewById(R.id.lap_rew);
        mButtonLapRew.setOnClickListener(mButtonLapRewListener);
        
        mButtonLapff = (ImageButton)findViewById(R.id.lap_ff);
        mButtonLapff.setOnClickListener(mButtonLapffListener);
        
        mButtonLapLast = (ImageButton)findViewById(R.id.lap_last);
        mButtonLapLast.setOnClickListener(mButtonLapLastListener);

        mButtonLapFinal = (ImageButton)findViewById(R.id.lap_final);
        mButtonLapFinal.setOnClickListener(mButtonLapFinalListener);
        
        //Lap Display Mode
        mButtonLapMode = (ImageButton)findViewById(R.id.lap_mode);
        mButtonLapMode.setOnClickListener(mDisplayModeListener);

        // The same list object is later given to MultiTimerLiveResult, which fills it in place.
        resultList = new ArrayList<MultiTimerLiveResultRow>();
        mLiveResultAdapter = new MultiTimerLiveResultAdapter(this,R.layout.multitimer_hotlist_row , resultList);        
        setListAdapter(mLiveResultAdapter);

        mStatusDBOpenEvent = false;


	}
    
 // Handle Option Menu ////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
    	// Item ids FIRST+0 to FIRST+2 must match the cases in onOptionsItemSelected.
    	if (mHistoryEventID >= 0) {
        MenuItem back = menu.add(Menu.NONE, Menu.FIRST + 0, 0, "Back").setIcon(R.drawable.navigation_back);
        back.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        MenuItem next = menu.add(Menu.NONE, Menu.FIRST + 1, 0, "Next").setIcon(R.drawable.navigation_forward);
        next.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	}
        
        MenuItem share = menu.add(Menu.NONE, Menu.FIRST + 2, 0, R.string.menu_share).setIcon(R.drawable.icn_action_share);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

       return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            boolean result = true;
            
            // Handle item selection    
			switch (item.getItemId()) {
				// The up arrow just closes the screen.
				case android.R.id.home:
		            finish();
				    break;
	            // Back and Next hand the neighbour position to the caller as result code and
	            // close; the caller chooses what to open next.
	            case Menu.FIRST + 0: 
	            	showPrevResult();
	                break;
	            case Menu.FIRST + 1: 
	            	showNextResult();
	                break;
	            case Menu.FIRST + 2: 
	            	shareResult();
	                break;
	            case Menu.FIRST + 3: 
					Intent launchPreferencesIntent = new Intent().setClass(this, TimerSetup.class);
	                startActivityForResult(launchPreferencesIntent, 1);
	                break;
	            default:
	            	
	            	result = super.onOptionsItemSelected(item);
	            	break;
        }
        return  result;
    }
    
    protected void onResume() {
        super.onResume();
        
        // New adapters each time, since onPause closes them.
        mDbHelper = new TimerDBAdapter(this);
        mDbHelper.open();


        if (mStatusDBOpenEvent == false) {
			mDbEventHelper = new EventDBAdapter(this);
			mDbEventHelper.open();
						
			mStatusDBOpenEvent = false;
        }

        
		if (Util.debug) {
			Log.d(TAG,"[onResume] mHistoryEventID="+mHistoryEventID);
		}
		
        // Must follow the database opens, because LiveResultInit hands both adapters to the new
        // result object.
        LiveResultInit();
        mMaxLap = mLiveResult.getCountData(0);

		if (Util.debug) {
			Log.d(TAG,"[onResume] mMaxLap="+mMaxLap);
		}
        
        
        // History mode forces the final view with total times; mSelectedLap is set to the last
        // lap, and the subtitle set here still carries the old suffix until CreateHotlist at the
        // end rewrites it with the result name.
        if (mHistoryEventID > 0) {
        	mHotlistMode = 0;
        	mDisplayMode = 0;
        	NUMBERTIMERS = mLiveResult.getCountData(1);
        	mLiveResult.setNumberTimers(NUMBERTIMERS);
        	setProgressText("Final");
       		mSelectedLap = (int) mMaxLap;

       		 SpannableString s = new SpannableString("History Event");
             s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(),
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             
             mActionBar.setTitle(s);
             mABSubstringText = mHistoryResultName;
             mActionBar.setSubtitle(mABSubstringText);       		
     		
    		
    		if (Util.debug) {
    			Log.d(TAG,"[onResume] History NUMBERTIMERS="+NUMBERTIMERS);
    		}
    		
        } else {
        
            
            // Select the first lap when none is selected
            if (mSelectedLap == 0 && mMaxLap >= 1 ) {
            	mSelectedLap = 1;
            }
        }     

        if (Util.debug) {
        	Log.d(TAG, "[onResume] mSelectedLap ="+mSelectedLap);        	
        }

        // setlap true clamps a stored lap above mMaxLap, e.g. 7 with 5 laps becomes 5.
        setGUI_TimerDisplayMode();
	    CreateHotlist(mHotlistMode ,true);

        
    }
    
    public void GetSharedPreferences () {
        // Defaults when nothing is stored: lap mode 3, 0 timers, portrait, lap 0, display mode 0;
        // the same keys are written in onPause.
        mHotlistMode = mSharedPref.getInt("mthotlistmode", 3);
        NUMBERTIMERS = mSharedPref.getInt("multitimer_numbertimers", 0);
        mScreenOrientation = mSharedPref.getString("screen_orientation_mode", "SCREEN_ORIENTATION_PORTRAIT");
        
        setScreenOrientation(mScreenOrientation);
        
        mSelectedLap = mSharedPref.getInt("mtlapselect", 0);
        mDisplayMode = mSharedPref.getInt("timer-display-mode", 0); // 0= Time , 1= Lap Time
    }

    public void showPrevResult() {
		setResult(mPrevPos);
		finish();
    }
    
    
    public void showNextResult() {
		setResult(mNextPos);
		finish();
    }
    
    
    public void shareResult() {
		if (Util.debug) {
			Log.d(TAG,"[shareResult] START");
		} 
		

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		
		// Combines the result name, the current progress text such as "Lap 2 / 5" or "Final", and
		// the rows text from the result object.
		String resultTxt = "SportsTimer Result"+ "\n\n"+ mHistoryResultName+ "\n\n"+ mProgressStatus+ "\n\n"+ mLiveResult.getShareHistoryText();
		
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, resultTxt);
		
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SportsTimer Result from Event"+mHistoryResultName +" - "+mProgressStatus);

		// Lets the user pick the app that receives the plain-text result.
		startActivity(Intent.createChooser(sharingIntent, "Share using"));

		return;
		
    }
    
    
    
    OnClickListener mBtnBackOneLevelListener = new OnClickListener() {
    	
		public void onClick(View v) {
			if (Util.debug) {
				Log.d(TAG,"[>>mBtnBackOneLevelListener]");
			} 
			
			// Stores the same three values as onPause, closes both databases and finishes.
			mSharedPrefEditor.putInt("mthotlistmode", mHotlistMode);
			mSharedPrefEditor.putInt("mtlapselect", mSelectedLap);         
            mSharedPrefEditor.putInt("timer-display-mode", mDisplayMode); 
			mSharedPrefEditor.commit();
			
    		mDbHelper.close();
			mDbEventHelper.close();
			
			mStatusDBOpenEvent = false;
				
			finish();	
		}
    	
    };


	/**
	 * The four lap buttons pass a mode word to switchLap, which matches it with equals; any other
	 * word leaves the lap unchanged.
	 */
	OnClickListener mButtonLapFirstListener = new OnClickListener() {
		
		public void onClick(View v) {
			switchLap("first");
			
		}
	};
    
    //Shortcut to switch to previous lap
	OnClickListener mButtonLapRewListener = new OnClickListener() {
		
		public void onClick(View v) {
			switchLap("rew");
		}
	};
	
	//Shortcut to switch to next lap
	OnClickListener mButtonLapffListener = new OnClickListener() {
		
		public void onClick(View v) {
			switchLap("ff");
			
		}
	};

	OnClickListener mButtonLapLastListener = new OnClickListener() {
		
		public void onClick(View v) {
			switchLap("last");
			
		}
	};    
    
	//Shortcut to switch to final result
	OnClickListener mButtonLapFinalListener = new OnClickListener() {
		
		public void onClick(View v) {
        	if (Util.debug) {
    			Log.d(TAG,"[mButtonLapFinalListener] Click Final");
    		} 
        	
        	// Final mode with lap one past the end, e.g. 6 when mMaxLap is 5; setlap false skips
        	// the clamp, and mode 0 makes CreateHotlist pass display mode 0.
        	mHotlistMode = 0;
        	mSelectedLap = (int) mMaxLap +1;
        	mTimeTypeLabel.setText("Tot. Time");
			setProgressText("Final");
			CreateHotlist(mHotlistMode, false);

		}
	};    
    
	//Lap Display Mode
	OnClickListener mDisplayModeListener = new OnClickListener() {
		
		public void onClick(View v) {
			// Only toggles in lap mode; in final mode (0) a click does nothing.
			if (mHotlistMode > 2) {
				if (mDisplayMode == 0) {
					mDisplayMode = 1;
				} else {
					mDisplayMode = 0;
				}
				if (Util.debug) {
					Log.d(TAG,"[mDisplayModeListener] mDisplayMode="+mDisplayMode);
				}
				
				setGUI_TimerDisplayMode();
				
				// setlap true pulls a lap left past the end by Final back to mMaxLap.
				CreateHotlist(mHotlistMode, true);
				
			}

		}
	};  
	
	
	void switchLap(String mode) {
		
		// With no laps recorded the buttons do nothing, not even leave final mode.
		if (mMaxLap > 0) {
        	mHotlistMode = 3;
        	if (Util.debug) {
    			Log.d(TAG,"[switchLap] mMaxLap="+mMaxLap+", mSelectedLap="+mSelectedLap);
    		} 
        	
        	if (mode.equals("first")) {
				mSelectedLap = 1;
				setGUI_TimerDisplayMode();
				
			} else if (mode.equals("rew")) {
				// Stops at lap 1.
				if (mSelectedLap > 1 ) {
					mSelectedLap--;
					setGUI_TimerDisplayMode();
				}
			} else if (mode.equals("ff")) {
				// Stops at mMaxLap.
				if (mSelectedLap < mMaxLap) {
					mSelectedLap++;
					setGUI_TimerDisplayMode();
				}
        	} else if (mode.equals("last")){
        		mSelectedLap = (int) mMaxLap;
        		setGUI_TimerDisplayMode();
        	}
        	
        	// Check Limit
        	if (mSelectedLap > mMaxLap) mSelectedLap = (int) mMaxLap;
        	if (Util.debug) {
    			Log.d(TAG,"[switchLap] mMaxLap="+mMaxLap+", mSelectedLap="+mSelectedLap);
    		} 
        	
			// CreateHotlist sets the same text again, since mHotlistMode is 3 here.
			setProgressText("Lap "+mSelectedLap+" / "+mMaxLap);
			CreateHotlist(mHotlistMode, false);
		}		
	}

		/**
		 * Keeps the toggle icon and column label in step with mDisplayMode: 0 gives the off icon
		 * and "Time", anything else the on icon and "Lap Time".
		 */
		public void setGUI_TimerDisplayMode() {
			if (mDisplayMode ==0) {
				mButtonLapMode.setImageDrawable(icn_lapoff);
				mTimeTypeLabel.setText("Time");
			} else {
				mTimeTypeLabel.setText("Lap Time");
				mButtonLapMode.setImageDrawable(icn_lapon);
			}
		}

	
	void LiveResultInit() {
		    
		// Built anew on each onResume with the current timer count and history id.
		mLiveResult = new MultiTimerLiveResult (
				this
				,NUMBERTIMERS 
				,mHistoryEventID
				);
		
		mLiveResult.setDB(mDbHelper, mDbEventHelper);
		// Binding the adapter's list lets later CreateHotlist calls fill the rows shown on screen.
		mLiveResult.setList(resultList);
	}
	
    @Override
    protected void onPause() {
        super.onPause();

		if (Util.debug) {
			Log.d(TAG,"[>>onPause]");
		}        
		// Saved so the next onCreate reopens at the same lap, mode and display; commit writes
		// synchronously.
		mSharedPrefEditor.putInt("mthotlistmode", mHotlistMode);
		mSharedPrefEditor.putInt("mtlapselect", mSelectedLap);         
		mSharedPrefEditor.putInt("timer-display-mode", mDisplayMode); 
		mSharedPrefEditor.commit();
		
        // Both adapters are closed here and recreated in onResume.
        mDbHelper.close();  
    	mDbEventHelper.close();
		
		mStatusDBOpenEvent = false;  
    	

    }  
    
    void setScreenOrientation(String screenOrientation) {
    	if (screenOrientation.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	} else if (screenOrientation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	} else {
    		// Any stored value other than the two named ones lets the sensor decide.
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	}
    }
    
    public void setProgressText(String progressText) {
    	// Subtitle becomes progress text plus suffix, e.g. "Lap 2 / 5 - Current Timer Data".
    	mActionBar.setSubtitle(progressText+" - "+mABSubstringText); 
    	mProgressStatus = progressText;
    }
    
	    public void CreateHotlist(int mode, boolean setlap) {
	    	
	    	// With no laps the subtitle reads "Lap n/a", but the list is still refilled below.
	    	if (mMaxLap > 0) {
	    		if (setlap == true) {
	    			if (mSelectedLap > mMaxLap) mSelectedLap = (int) mMaxLap;
	    		}
	    		// Checks the field rather than the mode argument; callers pass mHotlistMode, so
	    		// both agree.
	    		if (mHotlistMode > 0) {
	    			setProgressText("Lap "+mSelectedLap+" / "+mMaxLap);
	    		} else {
	    			setProgressText("Final");
	    		}
	    	} else {
	    		setProgressText("Lap n/a");
	    	}

	    	
			// Rebinds the result object to the current adapters, which onResume replaces each
			// time.
			mLiveResult.setDB(mDbHelper, mDbEventHelper);

			// Final mode always asks for total times, whatever mDisplayMode holds.
			if (mode > 0 ) {
				mLiveResult.CreateHotlist(mode, mDisplayMode, mSelectedLap, mInputUserNr);
			} else {
				mLiveResult.CreateHotlist(mode, 0, mSelectedLap, mInputUserNr);		
			}
			// Refreshes the list view after the result object has rewritten resultList.
			mLiveResultAdapter.notifyDataSetChanged();
	    }



	
}
