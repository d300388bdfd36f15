/*
 * Runs one lap timer screen: a start/stop button, a lap/reset button and a third pause/save
 * button, a list of lap rows, an optional lap chart and a flipper of detail pages. onCreate reads
 * the intent extras and builds the views through guiSetup. Each onResume builds a new BaseTimer,
 * opens its database, loads the preferences and restores the button layout from the status stored
 * for the timer; onPause writes the preferences in one commit, stops the timer's runner and closes
 * the database. Button clicks and, when enabled, the volume keys go through actionStartStop,
 * actionLap and the third button's listener. These read the timer's status string (INIT, RUN,
 * PAUSE or STOP) and call one of the Timer1On methods, which set the next status and relabel the
 * buttons. lapList is shared by the list adapter and the timer, and each new row goes in at the
 * top.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.Date;

/**
 * List activity for a single lap timer; page swipes are handled by the inner MyGestureDetector,
 * which the activity's own gesture detector is built with.
 */
public class LapTimer extends SherlockListActivity implements GestureDetector.OnGestureListener {
//Screens
	protected View stopwatch;
    protected View mSplitOptionView;
    
    // Intent request codes
    private static final int REQUEST_CODE_PREFERENCES=1;
	private static final int REQUEST_CODE_RESULT_SAVE=2;
	/**
	 * Used when the result list is opened from the menu or from the save-limit dialog;
	 * onActivityResult has no branch for this code, so coming back from the list leaves the timer
	 * as it was.
	 */
	private static final int REQUEST_CODE_RESULT_LIST=3;
		  
// Timer 1	
    LinearLayout SecondTimerView; 

// Layout variables
    int mDisplayMode;
	/**
	 * Text colour of the three action buttons, picked in guiSetup from Util.THEME; a theme id that
	 * matches none of the three branches leaves it at its default 0.
	 */
	public int actionButtonColor;

// Laptimer
    BaseTimer mLapTimer;
    Boolean mStatusDBOpenEvent;
    public EventDBAdapter mDbEventHelper;
    /**
     * Passed to setTextSize without a unit, so Android reads it as scaled pixels, while the LCD
     * displays use pixel sizes from Util.
     */
    final int gui_size_button=22; // Text size of the action buttons

// Timing history/result variables    
 	CharSequence TimingHistoryTxt;
 	/**
 	 * TimingHistoryTxt holds the text returned by setSplit, getStopHistory or restoreData;
 	 * TimingResultTxt holds the LONG result after a stop or a restore in STOP or PAUSE.
 	 */
 	CharSequence TimingResultTxt;
 	/**
 	 * Stop modes handed to setStopNew and setRestart.
 	 */
 	public static final int STOP_MODE_CONTINUE=0;
 	public static final int STOP_MODE_KEEP_LAP=1;
 	/**
 	 * Set to STOP_MODE_CONTINUE in onCreate and not changed elsewhere in this class;
 	 * STOP_MODE_KEEP_LAP is chosen only for stops and resumes that start from PAUSE.
 	 */
 	public int mStopMode;
 	
// Settings variables
 	String mScreenOrientation;
 	
// Working variables
 	  
  	public Vibrator mVibrator; 
  	/**
  	 * Created and acquired in onResume only when prefWakeLock is true; onPause releases it under
  	 * the same flag.
  	 */
  	PowerManager.WakeLock wl;

//Layouts
 	LinearLayout ButtonsStartStop; //Laptimer
	LinearLayout NameandDateInfo; //Laptimer
	LinearLayout LLHistoryList; //Laptimer
	/**
	 * Container for the lap chart; onResume adds myDrawView to it, so guiSetup must have looked it
	 * up first.
	 */
	LinearLayout LLLapInfo; //Laptimer
 	LinearLayout LLappinfo; //Info
	LinearLayout LLnavForward; //Info
	LinearLayout LLnavBackward; //Info
	LinearLayout BrandingInfo; //Info
	
// Menu items
	MenuItem Menu1;
	MenuItem Menu2;
	MenuItem Menu3;
	MenuItem Menu4;
	MenuItem Menu5;
	MenuItem Menu6;
	MenuItem Menu7;
	
// Buttons and display	
	Button startbutton;
	
	Button buttonDescription;
	Button mDescriptionButton;
	Button splitbutton;
	Button resetbutton;
	EditText abEditText;
	TextView mAppNameText;
	TextView mAppNameSubText;
	TextView mDescription;
	TextView mDate;
	/**
	 * Receives the fixed label "Total" from setGUI_TimerDisplayMode.
	 */
	TextView mTimerLabel;
	TextView mTimerDisplay;
	/**
	 * Second LCD display; SetLabInfo writes the current lap time into it.
	 */
	TextView mTimerDisplay2;
	TextView mSplitTimerDisplay;
	TextView mLapNrDisplay;
	TextView mLapInfoFastLabel;
	TextView mLapInfoFast;
	TextView mLapAverage;
	TextView mLapInfoDiffLabel;
	TextView mLapInfoDiff;
	TextView mTimingHistory;

	
	ImageButton flipperbutton;
	ImageButton buttonInfo;
	ImageButton displaymodelaponbutton;
	ImageButton changeprevtimerbutton;
	ImageButton changenexttimerbutton;
	/**
	 * Each detail page of the flipper has its own prev/next pair, but all pairs share
	 * mFlipperListenerPrev and mFlipperListenerNext.
	 */
	ImageButton flipperLapPrevButton;
	ImageButton flipperLapNextButton;
	ImageButton flipperHisPrevButton;
	ImageButton flipperHisNextButton;
	ImageButton flipperProPrevButton;
	ImageButton flipperProNextButton;
	ImageButton flipperGraPrevButton;
	ImageButton flipperGraNextButton;
	
	TextView mLapTimerDisplay;
	TextView mFlipperHeadder;
	/**
	 * mStartButton, mSplitButton and mResetButton are looked up by the same ids as startbutton,
	 * splitbutton and resetbutton, so each pair names one Button and the Timer1On methods use
	 * either name.
	 */
	TextView mStartButton;
	TextView mSplitButton;
	TextView mResetButton;
	TextView mButTxtWakeLock;
	TextView mButTxtWakeLockAlert;
	TextView mButTxtGPS;
	TextView mStartNumber;

	Button buttonSetGPS;
	Button buttonSetWakeLock;
	Button displaymodebutton;
	Button displaymodeiconbutton;
	Button ButtonSetupFormatClose;
	
	Spinner SpinnerSetupFormatDate;
	Spinner SpinnerSetupFormatTimer;
	
	
//Image
	LapGraphView myDrawView;
	
// String	
	String mTimerPause;
	
// Colors Buttons and Background
	int color_black;
	int color_white;
	int color_red;
	int color_green;
	int color_lightgrey;
	int color_darkgrey;

	Drawable btn_lapon;
	Drawable btn_lapoff;

	Drawable icn_lapon;
	Drawable icn_lapoff;
	
// Strings
	String timerstatus;
	/**
	 * Serves both as the log tag and as the timer's display name: the extras set it,
	 * GetSharedPreferences replaces it with the stored name, and the label field and name dialog
	 * overwrite it; onPause stores it per timer id.
	 */
	String TAG;
	/**
	 * Put before TAG in the action-bar subtitle and in the name under which a result is saved,
	 * joined by "-".
	 */
	String TIMER_STARTNUMBER;
	/**
	 * Timer id from the extras; only Laptimer1, Laptimer2 and Laptimer3 have a stored name key,
	 * read in GetSharedPreferences and written in onPause.
	 */
	String TIMER_NAME;
	CharSequence mTimer1Status;
	/**
	 * "RES" hides the timer buttons and second display and adds a Previous item; any other value
	 * shows the live timer with setup and history items.
	 */
	String mTimerMode;
	
// Integer
	int mCountTimer;
	int mTimerDBId;
	/**
	 * Timer numbers returned through setResult when the user moves to the previous or next timer;
	 * both default to 0 when the extras lack them.
	 */
	int mNextTimer;
	int mPrevTimer;

// Arrays
	ArrayList<LapTimerRow> lapList = new ArrayList<LapTimerRow>();  
	/**
	 * The adapter and mLapTimer (after setList in onResume) work on the same lapList, so each
	 * change to the list is followed by notifyDataSetChanged.
	 */
	public LapTimerListAdapter mLapTimerAdapter;
	LapTimerRow mLapTimerRow;

// SharedPreferences	
	Boolean prefVolumeControl;
	/**
	 * Defaults to true when the key is missing; decides both whether onResume acquires the wake
	 * lock and whether onPause releases it.
	 */
	Boolean prefWakeLock;
	Boolean prefVibrate;
	Boolean EulaAgreed; 
	String prefMyEmail;
	String prefUpgrade;
	SharedPreferences mSharedPref;
	/**
	 * One editor, created in onCreate and reused; values put into it by GetSharedPref_WakeLock and
	 * GetSharedPreferences are written only by the commit in onPause.
	 */
	SharedPreferences.Editor mSharedPrefEditor;
	/**
	 * Index of the flipper page shown; restored in GetSharedPreferences, updated by the prev/next
	 * buttons and saved in onPause.
	 */
	int prefDetailView;

	
// Animation GUI
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * A fling changes pages only if it travels more than SWIPE_MIN_DISTANCE px sideways, faster
     * than SWIPE_THRESHOLD_VELOCITY px/s, and drifts no more than SWIPE_MAX_OFF_PATH px up or
     * down; for example, a 150 px leftward fling at 300 px/s with 40 px of drift passes all three
     * tests and shows the next page.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    
    /**
     * Flipper holding the detail pages; found in guiSetup and read by GetSharedPreferences, so
     * guiSetup has to run first.
     */
    SafeViewFlipper vf;

//Constants
	private static final int DIALOG_PLEASE_WAIT = 100;
	/**
	 * Vibration lengths in milliseconds: 35 for start, stop, reset and save, 27 for a lap, and 20
	 * for pause, resume, restart, display mode changes and timer switching.
	 */
	private static final int VIBRATE_DURATION = 35;
	private static final int VIBRATE_LAP_DURATION = 27;
	private static final int VIBRATE_PAUSE_DURATION = 20;

	
// Drawables
 	Drawable btn_less;
 	/**
 	 * Backgrounds the Timer1On methods swap onto the three action buttons to show what each button
 	 * does in the current status.
 	 */
 	Drawable btn_red; 
 	Drawable btn_green; 
 	Drawable btn_orange;
 	Drawable btn_grey1;
 	Drawable btn_grey2;
 	Drawable btn_null1;
 	Drawable btn_null2;
    
    public static int THEME = R.style.Theme_Sherlock;
 	
    /**
     * Action bar that shows the title and, as subtitle, start number and name; kept here so
     * listeners and dialogs can change the subtitle.
     */
    ActionBar mActionBar;
    

/********************************************************************************
 * Initial setup
 * 
 * @Creates:	a Screen Layout for the lap timer
 * @Sets: 		Button colors & layouts
 * @Reads: 		preferences / Drawables / Color definitions / Initial GUI settings
 *********************************************************************************/
    
     @Override
    protected void onCreate(Bundle icicle) {
        // The theme is applied before super.onCreate and before guiSetup inflates the layout, so
        // the views are built with it.
        setTheme(Util.THEME);
    	 super.onCreate(icicle);
    	 
    	 // Every stop from RUN and every restart from STOP uses this mode.
    	 mStopMode = STOP_MODE_CONTINUE;

         // guiSetup, onResume and onCreateOptionsMenu all read the values copied here, such as
         // mTimerMode, mTimerPause and TIMER_NAME.
         Bundle extras = getIntent().getExtras(); 
         // Stays empty when the activity gets no extras; the name checks against the three timer
         // ids then match nothing.
         TIMER_NAME = "";
         if(extras !=null){
         	TIMER_NAME = extras.getString("timerid");
         	TIMER_STARTNUMBER = extras.getString("timerstartnumber");
         	TAG = extras.getString("timername");
         	// getInt returns 0 for a missing key, so an absent neighbour turns into result code 0.
         	mPrevTimer=extras.getInt("timerprev");
         	mNextTimer=extras.getInt("timernext");
         	mCountTimer=extras.getInt("timermax");
         	mTimerPause=extras.getString("timerpausemode");
         	mTimerDBId=extras.getInt("timerdatabaseid");
         	mTimerMode=extras.getString("timerlivemode");
         	// Debug
         	if (Util.debug) Log.d(TAG,"[<<onCreate] mTimerPause="+mTimerPause);
         	if (Util.debug) Log.d(TAG,"[<<onCreate] TIMER_NAME="+TIMER_NAME);
         	if (Util.debug) Log.d(TAG,"[<<onCreate] TIMER_STARTNUMBER="+TIMER_STARTNUMBER+", Max Timer="+mCountTimer);
        }
         
         if (Util.debug) Log.d(TAG,"[>>onCreate] Read Branding");
         // Branding, base name and market come from resources into Util statics that guiSetup, the
         // menu and the save dialog read later.
         Util.SPORTS_TIMER_BRANDING = getResources().getString(R.string.app_branding);
         Util.SPORTS_TIMER_BASE = getResources().getString(R.string.app_name_base);
         Util.SPORTS_TIMER_MARKET = getResources().getString(R.string.app_market);
         if (Util.debug) Log.d(TAG,"[>>onCreate]Util.SPORTS_TIMER_BRANDING="+Util.SPORTS_TIMER_BRANDING);
         // LITE and ONE brandings get Util.maxHistorieLite as the history limit; any other
         // branding gets Util.maxHistoriePro.
         if (Util.SPORTS_TIMER_BRANDING.equals("LITE")){
        Util.maxHistorieEntries = Util.maxHistorieLite ;	 
         }else if (Util.SPORTS_TIMER_BRANDING.equals("ONE")){
        	 Util.maxHistorieEntries = Util.maxHistorieLite ;
         }else{
         Util.maxHistorieEntries = Util.maxHistoriePro ;
         }
        // Setup of preferences
         
         mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
   	     // Only the wake-lock flag and time format are read now; the full GetSharedPreferences
   	     // waits for onResume because it writes into mLapTimer and vf.
   	     mSharedPrefEditor= mSharedPref.edit();	
   	     // Puts true back into the editor when the flag is set; that value is written by the
   	     // commit in onPause.
   	     GetSharedPref_WakeLock();
     
   	     //Setup of GUI Drawables and Settings
   	     btn_red = getResources().getDrawable(R.drawable.btn_ro_red_cfg);
   	     // The two grey and two null backgrounds are loaded as separate Drawable objects from one
   	     // resource.
   	     btn_green = getResources().getDrawable(R.drawable.btn_ro_green_cfg);
         btn_grey1 = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
  	     btn_grey2 = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
  	     btn_orange = getResources().getDrawable(R.drawable.btn_ro_orange_normal);
         btn_null1 = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
         btn_null2 = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
         btn_less = getResources().getDrawable(R.drawable.button_buttonless_cfg);
         //Lab Buttons Icons
         btn_lapon=getResources().getDrawable(R.drawable.icon_lapon);
         // Lap on/off icons for the lap display buttons.
         btn_lapoff=getResources().getDrawable(R.drawable.icon_lapnull);
         
         //GUI Colors
   	     color_red = getResources().getColor(R.color.solid_red);
         // Colours are loaded before guiSetup runs, because guiSetup paints the history list and
         // button bar with them according to the theme.
         color_green = getResources().getColor(R.color.solid_green);
         color_black = getResources().getColor(R.color.black);
         color_white = getResources().getColor(R.color.white);      
         color_lightgrey = getResources().getColor(R.color.lightgrey);      
         color_darkgrey = getResources().getColor(R.color.darkgrey);      
   	     // Used only by ActivateVibrate, which first checks prefVibrate.
   	     mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
   	     mStatusDBOpenEvent = false;
         
         // Setup Layout
   	     guiSetup();
         
       //Animation	     
         gestureDetector = new GestureDetector(new MyGestureDetector());
      
         // Passes each touch to the detector and returns its answer; the detector only acts on
         // flings through MyGestureDetector.
         gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
         // The history page's list and the product page take their touches themselves.
         getListView().setOnTouchListener(gestureListener);
         findViewById(R.id.webViewProductInfo).setOnTouchListener(gestureListener);
        
        //Setup of GUI elements
        
		  lapList = new ArrayList<LapTimerRow>();   
		  // A new list replaces the field's initial one; this instance is what the adapter shows
		  // and what onResume hands to mLapTimer.
		  mLapTimerAdapter = new LapTimerListAdapter(this,
		                R.layout.laptimer_row, 
		                lapList);
		   
	      if (Util.debug) Log.d(TAG,"[onCreate] setListAdapter");
		  // Lap rows reach the screen only through this adapter, once onResume and the Timer1On
		  // methods fill lapList.
		  setListAdapter(mLapTimerAdapter);
		
    }
     

// Create menu 	
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {

     	 // Built from the action bar's themed context so it matches the bar's style; it only gets
     	 // a query hint.
     	 final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
  	   
     	// Action view of the label item: each text change copies the text into TAG and the
     	// subtitle, so the name is live while typing and onPause stores it.
     	abEditText = new EditText(getSupportActionBar().getThemedContext());
		  abEditText.setText(TAG);
		  // Pressing the keyboard action only shows a toast; returning false lets the normal
		  // editor handling go on.
		  abEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		      Toast.makeText(LapTimer.this, "Search triggered", Toast.LENGTH_LONG).show();
		      return false;
		    }
		  });
		  // Only afterTextChanged acts; the other two callbacks are required by TextWatcher and
		  // are empty.
		  abEditText.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable text) {
		      TAG = text.toString();
		      mActionBar.setSubtitle(TIMER_STARTNUMBER+"-"+TAG);
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
		  });
		  searchView.setQueryHint("Enter timer name");
		  
		  // Item ids are what onOptionsItemSelected switches on: 12 label, 10 previous, 11 next, 1
		  // share, 3 CSV, 2 setup, 4 history, 5 database dump. The label item is shown for live
		  // timers outside the ONE branding.
		  if (!mTimerMode.equals("RES") && !Util.SPORTS_TIMER_BRANDING.equals("ONE")) {
			  menu.add(0, 12, Menu.NONE, "Edit Title")
		    .setTitle("Enter Label")
		    .setIcon(R.drawable.icn_action_labels)
		    .setActionView(abEditText)
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);}
		  
		 	 // Previous is offered only when viewing a stored result.
		 	 if (mTimerMode.equals("RES")) {
	  	 	 menu.add(0,10,1,"Previous")
		  	 	 .setIcon(R.drawable.navigation_back)
	  	 	     .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	  	   }
		  
		 	 // Next is hidden only for a live timer in the ONE branding.
		 	 if (!Util.SPORTS_TIMER_BRANDING.equals("ONE") || (mTimerMode.equals("RES"))) {
	  	 	 menu.add(0,11,2,"Next")
		  	 		.setIcon(R.drawable.navigation_forward)
		  	 	  .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	  	   }
		 	 
		 	 // Share and CSV export are available in every mode; the third argument orders the
		 	 // items.
		 	 menu.add(0, 1, 3, R.string.menu_share).setIcon(R.drawable.icn_action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		 	 menu.add(0, 3, 5, R.string.menu_save_csv).setIcon(R.drawable.icn_action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		 	 // Setup and history are left out for a stored result.
		 	 if (!mTimerMode.equals("RES")) {
			   menu.add(0, 2, 4, R.string.menu_setup).setIcon(R.drawable.action_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  	 menu.add(0, 4, 6, R.string.menu_history).setIcon(R.drawable.icn_menu_result).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		  	}
		 	 // Dump item exists only when Util.debug is set.
		 	 if (Util.debug) {
 	 	 	 menu.add(0,5,7,"Dump DB-Data")
		  	 .setIcon(R.drawable.icn_menu_result)
	  	     .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	  	   }
		 	 
       	 // Returning true makes the menu appear.
       	 return true;
     }


     @Override
 	public boolean onOptionsItemSelected(MenuItem item) {
     	// Starts as true so each handled case reports the item as consumed; only the default
     	// branch asks super.
     	boolean consumed = true;
     	switch (item.getItemId()) {
     	
     	// The action-bar home icon simply closes this screen.
     	case android.R.id.home:
           // app icon in action bar clicked; go home
           finish();
           break;
     	
     	case 1: //Share action
     		// Shares plain text built from start date, LONG result and lap history, through the
     		// system chooser.
     		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
     		String resultTxt = "SportsTimer Result from "+mLapTimer.getStartDate()+"\n\n"+mLapTimer.getTimerResult("LONG")+"\n\n"+mLapTimer.getTimerHistory();
        	sharingIntent.setType("text/plain");
        	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, resultTxt);
        	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SportsTimer Result from "+mLapTimer.getStartDate());
        	startActivity(Intent.createChooser(sharingIntent, "Share using"));
     		break;
     		
 		  case 2: // Setup
 			  // The setup screen returns through onActivityResult with REQUEST_CODE_PREFERENCES,
 			  // which reloads the preferences.
 			  Intent launchPreferencesIntent = new Intent().setClass(this, TimerSetup.class);
 			  startActivityForResult(launchPreferencesIntent,REQUEST_CODE_PREFERENCES);
 			  break;
 		  
 			 // Save Action
 		  case 3: 
 			 OptionsActionFile();
   			 break;
//       	 Results
 		  case 4: 
 		     // Opens the stored results list.
 		     Intent launchResultsIntent = new Intent().setClass(this, ResultList.class);
 			 startActivityForResult(launchResultsIntent,REQUEST_CODE_RESULT_LIST);
 			 break;
 		   case 5:
     	      // Debug only; the menu adds item 5 only when Util.debug is set.
     	      mLapTimer.dumpTimerDb();
        	  break;
 		   case 10:
     	      // Gives the previous or next timer's number back as the result code and closes this
     	      // screen.
     	      setResult(mPrevTimer);
    	 	  finish();
        	  break;
 		   case 11:
   	 	      setResult(mNextTimer);
   	 		  finish();
       	      break;
        	  
 		   case 12: 
 		     	// Copies the label field into TAG and the subtitle when the item itself is
 		     	// selected.
 		     	Editable e = abEditText.getText();
 		     	TAG = e.toString();
 		      	mActionBar.setSubtitle(TIMER_STARTNUMBER+"-"+TAG);
 		      	break;
 		        
           case 21:
        	   // setTheme here does not restyle views that already exist, hence the toast; onPause
        	   // stores Util.THEME under key_screen_theme, so the choice is applied on the next
        	   // onCreate.
        	   setTheme(R.style.Theme_Sherlock);
        	   Util.THEME = R.style.Theme_Sherlock;
        	   Toast.makeText(this, "Theme changed to \"" + item.getTitle() + 
                       "\". Please restart app.", Toast.LENGTH_SHORT).show();
               break;
           case 22:
        	   setTheme(R.style.Theme_Sherlock_Light);
        	   Util.THEME = R.style.Theme_Sherlock_Light;
        	   Toast.makeText(this, "Theme changed to \"" + item.getTitle() + 
                       "\". Please restart app.", Toast.LENGTH_SHORT).show();
               break;
           case 23:
        	   setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        	   Util.THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
        	   Toast.makeText(this, "Theme changed to \"" + item.getTitle() + 
                       "\". Please restart app.", Toast.LENGTH_SHORT).show();
               break;
       default:
           // Ids not handled here go to the superclass, whose answer is returned.
           consumed = super.onOptionsItemSelected(item);
           break;
     	    		 
     	}
     	return consumed;
     }    
     
     
/*************************************************************
 * Activity restart
 *************************************************************/
     
     protected void onRestart() {
    	 
		    // Only logs; the timer is rebuilt in onResume, which also follows a restart.
		    super.onRestart();
		    if (Util.debug) Log.d(TAG, "[>> onRestart]");
		    
		    if (Util.debug) Log.d(TAG, "[<< onRestart]");
		}
     
     
     /*************************************************************
      * Activity re / start
      *************************************************************/
     
     protected void onStart(){
 		super.onStart();
 		} 
     
     
 /*************************************************************
  * Create 1st time / restore display
  *************************************************************/
   
     protected void onResume(){
     	// Runs on first start and on every return to this screen, so all restore work sits here.
     	super.onResume();
	  
	  	 if (Util.debug) Log.d(TAG,"[onResume] Init Timer:"+TIMER_NAME+", mTimerPause="+mTimerPause);
	  	    // A new BaseTimer is built on each resume, after onPause stopped the previous one's
	  	    // runner and closed its database; lapList and both displays are attached before
	  	    // openDB.
	  	    mLapTimer = new BaseTimer(this,TIMER_NAME, 0, "",1,mTimerPause,"FOREGROUND_ON",mTimerMode,mTimerDBId);
	  	   mLapTimer.setList(lapList);
		   mLapTimer.setTimerDisplay(mTimerDisplay);
		   mLapTimer.setTimerDisplay2(mTimerDisplay2);
		   mLapTimer.openDB();
       
	  	   // The chart view is created and added to LLLapInfo only once; later resumes reuse it
	  	   // and point it at the new timer through updateTimer and setChartView.
	  	   if (Util.lapgraphic){
	  		   if (Util.debug) Log.d(TAG,"[onResume] Initialize Chart View: myDrawView="+myDrawView);
	  		   // The null check keeps the same chart from being added to the layout a second time.
	  		   if (myDrawView==null){
	  	    		myDrawView = new LapGraphView (this, mLapTimer, mTimerMode);
	  	    		LLLapInfo.addView(myDrawView);
	  	    	}
	    		if (Util.debug) Log.d(TAG,"[onResume] After creating myDrawView: myDrawView="+myDrawView);
	  	    		
	    		// Both directions are wired: the chart gets the timer to draw from, the timer gets
	    		// the chart to refresh.
	    		myDrawView.updateTimer(mLapTimer);
	    		mLapTimer.setChartView(myDrawView);
		  		myDrawView.postInvalidate();
	      }		
	  		
//	  		TIMER_NAME must be set from Extras	  		
// 	  		mTimerMode must be set from Extras	  		

	  		
	  	 	if (mTimerMode.equals("RES")){
	  	 		// A stored result always restores as STOP; a live timer takes the status kept in
	  	 		// its database.
	  	 		timerstatus="STOP";
	  	 	}else{
	  	 		// This local copy is what the branches below and the PAUSE check further down
	  	 		// compare against.
	  	 		timerstatus = mLapTimer.getTimerDBStatus();
 		}
	  		
	  		if (Util.debug) Log.d(TAG,"[onResume] Timer is started:"+TIMER_NAME);
	  		
 		   	// This reads into mLapTimer and vf, so it must run after the BaseTimer is built above
 		   	// and after guiSetup has found the flipper.
 		   	GetSharedPreferences();
	  		
 		    	
	  		if (Util.debug) Log.d(TAG,"[>>onResume], Pref timerstatus="+timerstatus+"|prefUpgrade:"+prefUpgrade);
	  		 
	  		// GetSharedPreferences reads app-version-lt with default "4" and onPause writes "5";
	  		// only the stored values "1" or "2" reset the timer instead of restoring it.
	  		if (prefUpgrade.equals("2") || prefUpgrade.equals("1")){	  		
	  			Timer1OnReset();
	  			}else{
	  				
	  				// NEW: marks the timer new, resets it and its display, then shows the INIT
	  				// layout with empty lap info.
	  				if (timerstatus.equals("NEW")){
	  					mLapTimer.setNew();
	  					mLapTimer.setReset();
	  					mLapTimer.setResetDisplay();
	  					Timer1OnInit();
	  					SetLabInfo();
	  					if (Util.debug) Log.d(TAG,"[onResume] NEW: Restore Timer, Timer Name =" +TIMER_NAME);
	  					
	  				} else if (timerstatus.equals("RUN")){
	  			
	  					// RUN: restoreData loads the laps and returns the history text;
	  					// resumeRuntimer is called last, after the running layout and lap labels
	  					// are set.
	  					TimingHistoryTxt=mLapTimer.restoreData();
	  					Timer1OnRun();
	  					SetLabInfo();
	  					// Restarts the timer's runner, which onPause stopped with stopRuntimer.
	  					mLapTimer.resumeRuntimer();
	  					
		  			
	  				if (Util.debug) Log.d(TAG,"[onResume] RUN: Restore Timer, Timer Name ="
		  					+TIMER_NAME);
	  					
	  				} else if (timerstatus.equals("STOP") || timerstatus.equals("PAUSE") ){
	  			
	  					TimingHistoryTxt=mLapTimer.restoreData();
	  	  					// Timer1OnStop sets the timer's status to STOP even when the stored
	  	  					// status was PAUSE. The paused state comes back further down, through
	  	  					// recallPause and Timer1OnPause.
	  	  					Timer1OnStop();
	  					
	  	  					// The result text is read after Timer1OnStop has set the status to
	  	  					// STOP.
	  	  					TimingResultTxt = mLapTimer.getTimerResult("LONG");
	  	  					// Seeds the runner with the stored stop time and the current lap time.
	  	  					mLapTimer.initiateRuntimer(mLapTimer.getStopTime(),mLapTimer.getCurrentLapTimeLong());
	  	  		  			
	  	  if (Util.debug) Log.d(TAG,"[onResume] STOP: Restore Timer, Timer Name ="
	  			+TIMER_NAME);
	  					
	  				}else if (timerstatus.equals("INIT")){
	  					// INIT: same reset as NEW but without setNew.
	  					mLapTimer.setReset();
	  					mLapTimer.setResetDisplay();
	  					Timer1OnInit();
	  					SetLabInfo();

	  					// Timer1OnInit does not touch the status, so INIT is set explicitly after
	  					// the reset.
	  					mLapTimer.setTimerStatus("INIT");
	  					if (Util.debug) Log.d(TAG,"[onResume]Restore Timer, Timer Name =" +TIMER_NAME);
	  				}	
	  		}
	  			// Focus goes to the start button in every status.
	  			startbutton.requestFocus();
	  			
   		    	if (Util.lapgraphic) myDrawView.postInvalidate();
	  	  		  				
	  			// Runs after the status is settled, since it shows the start date only when the
	  			// status is not INIT.
	  			Layout_Split_Preset();
	  		
	  		// timerstatus still holds the status read from the DB, but for PAUSE the timer itself
	  		// now reads STOP, because Timer1OnStop above overwrote it. This check therefore has to
	  		// use the local copy, not mLapTimer.getTimerStatus().
	  		if (timerstatus.equals("PAUSE")){
	  			// Restores the paused state over the STOP that Timer1OnStop set above, then shows
	  			// the pause layout.
	  			mLapTimer.recallPause();
	  			Timer1OnPause();
	  		}
	  	
	  		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, until onPause releases it.
	  		if (prefWakeLock){
	  			wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag"); 
	  			if (Util.debug) Log.d(TAG,"[onResume] Wakelock acquire");
	  			wl.acquire();
	  		}
	  			
	  		// The branches above may have filled lapList through restoreData, so the list is
	  		// refreshed once at the end.
	  		mLapTimerAdapter.notifyDataSetChanged();

	  		if (Util.debug) Log.d(TAG,"[<<onResume]");
	  	     
	  		
	  	}
 
     
/*************************************************************
 * Save setup data
 *************************************************************/
 
 @Override
	protected void onPause() {
		// Saves all settings in one commit, then stops the runner and closes the database; the
		// next onResume starts from what is saved here.
		super.onPause(); 
  	
		if (Util.debug) Log.d(TAG,"[>>onPause]");
		if (Util.debug) Log.d(TAG,"[>>onPause] mDisplayMode = " + mDisplayMode);

		// Status string of the timer at the moment of pausing.
		mSharedPrefEditor.putString("laptimer-status", mLapTimer.getTimerStatus());
		// Writing "5" means that after the first pause onResume no longer takes the reset branch
		// for "1" or "2".
		mSharedPrefEditor.putString("app-version-lt", "5");
	    mSharedPrefEditor.putInt("timer-display-mode", this.mDisplayMode);	
	    mSharedPrefEditor.putString("screen_orientation_mode", mScreenOrientation);
	    mSharedPrefEditor.putBoolean("key_laptimer_vibrate", prefVibrate);
	    mSharedPrefEditor.putInt("timerdetailview",prefDetailView);
	    mSharedPrefEditor.putString("key_screen_theme",""+Util.THEME);
	    
	    // The name is stored under the key of one of the three timer ids; any other id keeps no
	    // name.
	    if (TIMER_NAME.equals("Laptimer1")){
	    	mSharedPrefEditor.putString("name_laptimer01", TAG);
	    }else if(TIMER_NAME.equals("Laptimer2")){
	    	mSharedPrefEditor.putString("name_laptimer02", TAG);
	    }else if(TIMER_NAME.equals("Laptimer3")){
	    	mSharedPrefEditor.putString("name_laptimer03", TAG);
	    }
	    if (Util.debug) Log.d(TAG,"[>>onPause] Util.formatTimer = " + Util.formatTimer);
	    mSharedPrefEditor.putString("format-time-display", Util.formatTimer);	
	    
	   // Persist Preference Data
	     mSharedPrefEditor.commit();
	     // stop background thread
	     if (Util.debug) Log.d(TAG,"[>>onPause] stopRuntimer process ");
	     // The runner must stop before closeDB, and before the next onResume builds a new timer.
	     mLapTimer.stopRuntimer();
	     mLapTimer.closeDB();
  	
	     // Same flag as in onResume, so the lock released here is the one acquired there.
	     if (prefWakeLock){
	    	 wl.release();
	     }
	}

 

// Overriding Volume Rocker Keys:
// Volume Up = Start
// Volume Down = Lap
 
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
     // Result tells the system whether this activity took the key.
     boolean consumedEvent=false;
     
  	// With volume control on, volume up acts as start/stop and volume down as lap, and both keys
  	// are kept from changing the volume.
  	if (prefVolumeControl){
    	int action = event.getAction();
    	int keyCode = event.getKeyCode();
    	switch (keyCode) {
    	// Volume up acts on release, so one press gives one start or stop.
    	case KeyEvent.KEYCODE_VOLUME_UP:
    		consumedEvent=true;
    		
    	  if (action == KeyEvent.ACTION_UP) {
    		  actionStartStop();
    		  }
    		
    	  break;
    	case KeyEvent.KEYCODE_VOLUME_DOWN:
    		consumedEvent=true;
    		// Volume down acts on press; a held key sends repeated ACTION_DOWN events and each one
    		// reaches actionLap.
    		if (action == KeyEvent.ACTION_DOWN) {
    			actionLap();
      		  }
  
    		break;
    	default:
    	  consumedEvent=super.dispatchKeyEvent(event);
    	  break;  
    	  
    	}
    }else{
  		// Super still handles the key, so the volume changes; this method then reports false.
  		super.dispatchKeyEvent(event);
  		consumedEvent=false;
  		
  		}
  	return consumedEvent;
    	
    }
 
    
/******************************************************
* Display Preferences if finished
******************************************************/
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Runs before onResume, while onPause has already closed the database of the current
    	// timer.
    	super.onActivityResult(requestCode, resultCode, data);
    	// Reloads into the timer that is still in place; onResume then reads the same preferences
    	// again for the new timer.
    	if (requestCode == REQUEST_CODE_PREFERENCES){
    		// Get new Preferences	
    	    GetSharedPreferences();
    	} 
    	// The database is opened just around the reset, because onPause closed it and onResume has
    	// not yet reopened it.
    	if (requestCode == REQUEST_CODE_RESULT_SAVE){
    		// Reset List and Split Display
    		mLapTimer.openDB();
    		Timer1OnReset();
    		mLapTimer.closeDB();
    	}
    	
    }
 
    public void GetSharedPref_WakeLock(){
    	// Defaults: wake lock on, time format "0"; both are needed before guiSetup and onResume
    	// run.
    	prefWakeLock = mSharedPref.getBoolean("key_system_wakelock", true);
 	    Util.formatTimer = mSharedPref.getString("format-time-display", "0");
	    // Writes true back into the editor only when set; the value is saved with the commit in
	    // onPause.
	    if (prefWakeLock){
		      mSharedPrefEditor.putBoolean("key_system_wakelock", prefWakeLock);
		}
    }
    

// Gets preference changes
    public void GetSharedPreferences(){
  	if (Util.debug) Log.d(TAG,"[>>GetSharedPreferences] Start ");

    // "4" when the key is missing, which onResume treats as a normal restore.
    prefUpgrade = mSharedPref.getString("app-version-lt", "4");
    prefMyEmail = mSharedPref.getString("key_email_adr", "");
    prefWakeLock = mSharedPref.getBoolean("key_system_wakelock", true);
	 // The theme id is stored as a string (onPause writes ""+Util.THEME); a stored value that is
	 // not a number makes parseInt throw.
	 Util.THEME = Integer.parseInt(mSharedPref.getString("key_screen_theme", 
	    		Integer.toString(R.style.Theme_Sherlock)));
	 
	 // A stored name replaces TAG only for the three known timer ids; the defaults are "Stopwatch
	 // 1" to "Stopwatch 3".
	 if (TIMER_NAME.equals("Laptimer1")){
		 TAG=mSharedPref.getString("name_laptimer01", "Stopwatch 1");
		 }else if (TIMER_NAME.equals("Laptimer2")){
		 TAG=mSharedPref.getString("name_laptimer02", "Stopwatch 2");
		 }else if(TIMER_NAME.equals("Laptimer3")){
		 TAG=mSharedPref.getString("name_laptimer03", "Stopwatch 3");
		 }
	 // An empty stored name keeps the default name that the intent brought.
	 if ("".equals(TAG)) TAG = getIntent().getStringExtra("timername");
	    Util.formatTimer = mSharedPref.getString("format-time-display", "0");
	     	 if (Util.debug) Log.d(TAG,"[>>GetSharedPreferences] Util.formatTimer = " + Util.formatTimer);

     // Stored as a string, parsed to an int further down before it goes to the timer.
     String timermethod = mSharedPref.getString("timer-method", "0");
     // Defaults to 2, the same value guiSetup starts with.
     mDisplayMode = mSharedPref.getInt("timer-display-mode", 2);
     prefVibrate = mSharedPref.getBoolean("key_laptimer_vibrate", true);
     // Writes the vibrate flag back so the next commit keeps it.
     mSharedPrefEditor.putBoolean("key_laptimer_vibrate", prefVibrate);
     prefVolumeControl = mSharedPref.getBoolean("key_volume_control", false);
     prefDetailView = mSharedPref.getInt("timerdetailview",0);
   	 // Needs vf, so this method may only run after guiSetup.
   	 vf.setDisplayedChild(prefDetailView);

  	 
	     // Parsing waits until here; a non-numeric stored value makes parseInt throw.
	     int tm_int=Integer.parseInt(timermethod);
	     // Set new values
	   	 mLapTimer.setTimerMethod(tm_int);
	     mLapTimer.setDisplayMode(mDisplayMode);
	     // setScreenOrientation maps the string, and any other value, to sensor orientation.
	     mScreenOrientation= mSharedPref.getString("screen_orientation_mode", "SCREEN_ORIENTATION_SENSOR");
		   setScreenOrientation();
	     if (Util.debug) Log.d(TAG,"[>>GetSharedPreferences] mDisplayMode = " + mDisplayMode);
	     // Both displays are redrawn with the new format and display mode.
	     mLapTimer.updateTimerdisplay(mTimerDisplay);
	     mLapTimer.updateTimerdisplay2(mTimerDisplay2);
	 }

    void setScreenOrientation() {
		// Only the two exact strings lock the orientation; the default "SCREEN_ORIENTATION_SENSOR"
		// and any other value fall through to sensor rotation.
		if (mScreenOrientation.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (mScreenOrientation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
    }
	    
/******************************************************
 * Setup of the GUI
 ******************************************************/    
    public void guiSetup(){
    	
 	 // Setup Layout
  	 setContentView(R.layout.laptimer);

	//Setup ActionBar

	getSupportMenuInflater();
	// Called after setContentView so the action bar of the layout is the one configured here.
	mActionBar = getSupportActionBar();
	  
	  // ONE branding gets its own title with no home or up button; a live timer of any other
	  // branding gets the "LapTimer" title with up enabled.
	  if (Util.SPORTS_TIMER_BRANDING.equals("ONE")) {
	 	   SpannableString s = new SpannableString("Stopwatch ONE");
	 	    s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	 	    // Update the action bar title with the TypefaceSpan instance
	 	    mActionBar.setTitle(s);
			  mActionBar.setDisplayShowHomeEnabled(false);
			  mActionBar.setDisplayHomeAsUpEnabled(false);
	 	  } else if (!mTimerMode.equals("RES")){
	 	   SpannableString s = new SpannableString("LapTimer");
	 	    s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	 	    // Update the action bar title with the TypefaceSpan instance
	 	    mActionBar.setTitle(s);
			  mActionBar.setDisplayHomeAsUpEnabled(true);
			     mActionBar.setSubtitle("");}
	 	    
	 	  // For a stored result the title is replaced last, whatever the branding, and up
	 	  // navigation is enabled.
	 	  if (mTimerMode.equals("RES")){
		   	   SpannableString s = new SpannableString("History Item");
		 	    s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 	    // Update the action bar title with the TypefaceSpan instance
		 	    mActionBar.setTitle(s);
				  mActionBar.setDisplayHomeAsUpEnabled(true);
				     mActionBar.setSubtitle("");
		 	  }
  	   
	  	   // GUI Size Detection thru screen resolution
	  		Display display = getWindowManager().getDefaultDisplay(); 
	  		// Width and height in pixels go to Util, which sets the text sizes read by the
	  		// setTextSize calls below, so this must come first.
	  		int width = display.getWidth();  
	  		int height = display.getHeight();
	  		Util.defineScreenDependedTextSizes(width, height);
	  
	    	//LinearLayout Sets for hide or display different components
	  		
	  	  	SecondTimerView = (LinearLayout)findViewById(R.id.timer_space2);
	  	  	ButtonsStartStop = (LinearLayout) findViewById(R.id.buttons);
	  	  	LLHistoryList = (LinearLayout) findViewById(R.id.timing_history_layout);  	  	
	  	  	
    	// Set GUI Colors Depending on Theme
  	  		if (Util.THEME==R.style.Theme_Sherlock_Light){
  	  			// Background colours depend on the colours loaded in onCreate before guiSetup.
  	  			LLHistoryList.setBackgroundColor(color_lightgrey);
  	  			ButtonsStartStop.setBackgroundColor(getResources().getColor(R.color.lightgreybutton));
  	  			actionButtonColor = color_black;
  	  		}else if (Util.THEME==R.style.Theme_Sherlock_Light_DarkActionBar){
  	  			LLHistoryList.setBackgroundColor(color_lightgrey);
  	  			ButtonsStartStop.setBackgroundColor(getResources().getColor(R.color.darkgrey));
  	  			actionButtonColor = color_white;
  	  		}else if (Util.THEME==R.style.Theme_Sherlock){
  	  			LLHistoryList.setBackgroundColor(color_darkgrey);
  	  			ButtonsStartStop.setBackgroundColor(getResources().getColor(R.color.darkgreybutton));
  	  			actionButtonColor = color_white;
  	  		}

  	  		
  	  		
	  // Starting value only; GetSharedPreferences later overwrites it from the stored
	  // "timer-display-mode".
	  mDisplayMode=2;	

	      mDate = (TextView) findViewById(R.id.dater);

	     mTimerDisplay = (TextView) findViewById(R.id.timer);
	     // One LCD typeface from the assets is shared by the two time displays and the lap info
	     // labels.
	     Typeface LCDtypeface = Typeface.createFromAsset(getAssets(),
	                "LCDBOLD.ttf");
	  	 mTimerDisplay.setTypeface(LCDtypeface);  	  	
	     mTimerDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Util.screenDependentTextSize5);
	  	  
	  	  mTimerLabel = (TextView) findViewById(R.id.labeldisplay1);
	  	  
	     mTimerDisplay2 = (TextView) findViewById(R.id.timer2);
	  	 mTimerDisplay2.setTypeface(LCDtypeface);  	  	
	     mTimerDisplay2.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Util.screenDependentTextSize5);
	     
	      //Flipper Button			  
     		flipperLapPrevButton = (ImageButton) findViewById(R.id.btn_prevdetail_lap);
     		// Each page's prev/next pair uses the same two listeners, so all pages move the same
     		// way.
     		flipperLapPrevButton.setOnClickListener(mFlipperListenerPrev);
     		flipperLapNextButton = (ImageButton) findViewById(R.id.btn_nextdetail_lap);
     		flipperLapNextButton.setOnClickListener(mFlipperListenerNext);    
     		
     		//Flipper Button			  
     		flipperHisPrevButton = (ImageButton) findViewById(R.id.btn_prevdetail_his);
     		flipperHisPrevButton.setOnClickListener(mFlipperListenerPrev);
     		flipperHisNextButton = (ImageButton) findViewById(R.id.btn_nextdetail_his);
     		flipperHisNextButton.setOnClickListener(mFlipperListenerNext);
     		
     		//Flipper Button			  
     		flipperProPrevButton = (ImageButton) findViewById(R.id.btn_prevdetail_product);
     		flipperProPrevButton.setOnClickListener(mFlipperListenerPrev);
     		flipperProNextButton = (ImageButton) findViewById(R.id.btn_nextdetail_product);
     		flipperProNextButton.setOnClickListener(mFlipperListenerNext);
     		

	      // Lap number, best lap, best lap time and average use the smaller size
	      // screenDependentTextSize3.
	      mLapNrDisplay = (TextView) findViewById(R.id.lap_indicator);
	      mLapNrDisplay.setTypeface(LCDtypeface);
	      mLapNrDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Util.screenDependentTextSize3);
	      
	      mLapInfoFastLabel = (TextView) findViewById(R.id.bestlap_indicator);
	      // Starting label only; SetLabInfo later puts the best lap number here.
	      mLapInfoFastLabel.setText(R.string.lab_laptimer_lap_best);
	      mLapInfoFastLabel.setTypeface(LCDtypeface);
	      mLapInfoFastLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Util.screenDependentTextSize3);
	  	  
	      mLapInfoFast = (TextView) findViewById(R.id.lapfast);
	      mLapInfoFast.setTypeface(LCDtypeface);	      
	      mLapInfoFast.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Util.screenDependentTextSize3);
	  	  
	      mLapAverage = (TextView) findViewById(R.id.lapaverage);
	      mLapAverage.setTypeface(LCDtypeface);
	      mLapAverage.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Util.screenDependentTextSize3);
	      	  
	      mStartButton = (TextView) findViewById(R.id.start);
	      // Button colour and click listener are set here; the label and background come later
	      // from the Timer1On methods.
	      startbutton = (Button)findViewById(R.id.start);
	      startbutton.setTextColor(actionButtonColor);
	      startbutton.setOnClickListener(mListenerStartStop);   
	      mStartButton.setTextSize(gui_size_button);
	  	
	  	  mSplitButton = (TextView) findViewById(R.id.round);
	  	 splitbutton = (Button)findViewById(R.id.round);
	  	splitbutton.setTextColor(actionButtonColor);
	  	 splitbutton.setOnClickListener(mListenerLap);
	  	mSplitButton.setTextSize(gui_size_button);
	  	  
	  	mResetButton = (TextView) findViewById(R.id.reset);
	  	resetbutton = (Button)findViewById(R.id.reset);
	  	resetbutton.setTextColor(actionButtonColor);
	  	resetbutton.setOnClickListener(mListenerReset);  
	  	mResetButton.setTextSize(gui_size_button);
	  	mResetButton.setTextColor(actionButtonColor);

	  	// Without PAUSE_ON the third button starts hidden; the Timer1On methods change its
	  	// visibility later.
	  	if (!mTimerPause.equals("PAUSE_ON")){
	  		mResetButton.setVisibility(View.GONE);
	  	}
	  	
	  	  
	  	  // Must be set before onResume calls GetSharedPreferences, which selects the saved page
	  	  // on it.
	  	  vf = (SafeViewFlipper)this.findViewById(R.id.viewFlipper);

		     // Product page with JavaScript enabled; the local HTML asset is chosen by the market
		     // string from resources, with a fallback asset.
		     WebView wv=(WebView) findViewById(R.id.webViewProductInfo);
		     WebSettings webSettings = wv.getSettings();
		     webSettings.setJavaScriptEnabled(true);
		     webSettings.setDefaultTextEncodingName("utf-8");
		     
		     if(Util.SPORTS_TIMER_MARKET.equals(Util.SPORTS_TIMER_MARKET_ANDROID)){
		     wv.loadUrl("file:///android_asset/message_pro_android.html");
		     }else if(Util.SPORTS_TIMER_MARKET.equals(Util.SPORTS_TIMER_MARKET_AMAZON)){
		    		     wv.loadUrl("file:///android_asset/message_pro_amazon.html");
		    		     }else if(Util.SPORTS_TIMER_MARKET.equals(Util.SPORTS_TIMER_MARKET_BLACKBERRY)){
			    		     wv.loadUrl("file:///android_asset/message_pro_blackberry.html");
		     }else{
				     wv.loadUrl("file:///android_asset/message_pro_none.html");
				     
		     }

		 	 // A stored result is read only, so the buttons and second display are hidden.
		 	 if (mTimerMode.equals("RES")){
			 	ButtonsStartStop.setVisibility(View.GONE);
		  	 	SecondTimerView.setVisibility(View.GONE);
		  	 }
	  	     
		 	 // Looked up last; onResume adds the chart view to it.
		 	 LLLapInfo = (LinearLayout) findViewById(R.id.lapgraphview);

		}  

/************************************************************************
 *  * Update the "TAG"   , "Start Nr.", "Date/Time"
 ************************************************************************/
 public void Layout_Split_Preset(){ 
	  	
		// Refreshes display mode, start date and subtitle; called from onResume and Timer1OnRun.
		if (Util.debug) Log.d(TAG,"[>>Layout_Split_Preset] mDisplayMode = " + mDisplayMode);
		   
			// setGUI_TimerDisplayMode does not read its argument.
			setGUI_TimerDisplayMode(mDisplayMode);
		   
		   if (Util.debug) Log.d(TAG,"[>>Layout_Split_Preset] timerstatus = " + timerstatus);
		   
		// Before the first start the date field keeps the empty text set by Timer1OnInit.
		if (!mLapTimer.getTimerStatus().equals("INIT"))
		{
		    CharSequence DateText = mLapTimer.getStartDate();
   		mDate.setText(DateText);
        }
		 
		 // Subtitle is "startnumber-name", except for a live ONE timer, whose subtitle is not set
		 // here.
		 if (!Util.SPORTS_TIMER_BRANDING.equals("ONE") || mTimerMode.equals("RES")) {
   	mActionBar.setSubtitle(TIMER_STARTNUMBER+"-"+TAG);}
		 
// ONE branding with a stored result shows only the start number.
if (Util.SPORTS_TIMER_BRANDING.equals("ONE") && mTimerMode.equals("RES")) {
	     	mActionBar.setSubtitle(TIMER_STARTNUMBER);
 }   	
		
}

 
/************************************************************************
 *  * Name and Timer
 ************************************************************************/
 
 boolean checkTimerName(String timerId){
	 // True only for the exact ids Laptimer1, Laptimer2 and Laptimer3; the comparison is
	 // case-sensitive.
	 if (Util.debug) Log.d(TAG,"[getTimerName] timerID = "+timerId);
	 
	 boolean validLapTimer=false;
	 if (timerId.equals("Laptimer1")){
 		   validLapTimer=true;
 	   }else if (timerId.equals("Laptimer2")){
 	   	   validLapTimer=true;
 	   }else if (timerId.equals("Laptimer3")){
 		   validLapTimer=true;
 	   }
	 
	 return validLapTimer;
	 }
 
 
 public void setTimerName() {

		 // Inflated outside the dialog so the Save handler can read the field from the same view.
		 final View messageView = 
			  	 getLayoutInflater().inflate(R.layout.alert_laptimername_input, null, false);
  
   	 if (Util.debug) Log.d(TAG,"[setTimerName] Start");
   	 
  

 	   // Other timer ids get no dialog.
 	   boolean isValid=checkTimerName(TIMER_NAME);
 	   
 	  if (isValid){
		 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  
		 builder.setTitle("Enter Name");
		 builder.setView(messageView);
		 // Save copies the field into TAG and the subtitle; onPause stores TAG under the timer's
		 // name key.
		 builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int whichButton) {
			    	
			    	EditText et;
			    	et = (EditText) messageView.findViewById(R.id.timer_name);
			    	Editable e = et.getText();
			    	// An empty field gives an empty TAG; GetSharedPreferences later treats an
			    	// empty stored name by taking the name from the intent.
			    	TAG = e.toString();
			    	mActionBar.setSubtitle(TIMER_STARTNUMBER+"-"+TAG);
			    }
			});
		 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int whichButton) {
			    }
			});

		 builder.create();
		 // show() builds and displays the dialog from the builder.
		 builder.show();
   }
    }
    
/************************************************************
 * Action Started by Start
 * @Triggers Functional: 
 * 				@Init---> Start (Timer1OnRun)
 * 				@Run----> Stop (Timer1OnStop)
 * 				@Pause--> Stop (Timer1OnStop)
 * 				@Stop----> Restart (Timer1OnRestart)
 ***********************************************************/
 
    public void actionStartStop(){
  	   // INIT STATUS
    	if (mLapTimer.getTimerStatus() == "INIT"){
  		   
    		// INIT: vibrates, records start time and start date, then shows the running layout.
    		ActivateVibrate(VIBRATE_DURATION);
    		
  		   if (Util.debug) Log.d(TAG,"[StartListener Status INIT]");
  		   
  		   	// setStart comes before setStartDate and Timer1OnRun, so the date is shown once the
  		   	// layout switches to RUN.
  		   	mLapTimer.setStart();
	  		mLapTimer.setStartDate();
	  		if (Util.debug) Log.d(TAG,"[StartListener Call Timer1OnRun]");
	  		Timer1OnRun();
	  		if (Util.debug) Log.d(TAG,"[StartListener If-finished]");
  				   
  		//RUN STATUS  
  	   }else if (mLapTimer.getTimerStatus() == "RUN") // Status RUN
       {
  		   
  		   ActivateVibrate(VIBRATE_DURATION);

  		   // RUN: the stop is recorded with mStopMode, then the history text, the STOP layout, a
  		   // new top row for the last lap, and the result are taken in that order.
  		   mLapTimer.setStopNew(mStopMode,0);
  		   // Read right after setStopNew so it includes the stop.
  		   TimingHistoryTxt = mLapTimer.getStopHistory();
  		   Timer1OnStop();
  		   SetLabRow();
  		   TimingResultTxt = mLapTimer.getTimerResult("LONG");
  		   
  		   //PAUSE STATUS  
  	   }else if (mLapTimer.getTimerStatus() == "PAUSE") // Status Pause
       {

  		 // PAUSE: ends the run from the paused state, with the shorter vibration.
  		 ActivateVibrate(VIBRATE_PAUSE_DURATION);

  		 // Stopping from PAUSE uses the time returned by setRestart as the stop point, then goes
  		 // straight to STOP without running again. A pause wrote no stop lap, so the laps are kept.
  		 long currentTime = mLapTimer.setRestart(STOP_MODE_KEEP_LAP);
  		 
  	   // Load current lap information then change status to STOP
  		   mLapTimer.setStopPreset(currentTime);
  		   TimingHistoryTxt = mLapTimer.getStopHistory();
  		   Timer1OnStop();
  		   SetLabRow();
  		   TimingResultTxt = mLapTimer.getTimerResult("LONG");
  		   
  		   
  		   //STOP STATUS  
  	   }else if (mLapTimer.getTimerStatus() == "STOP") // Status Stop
       {
  		 // STOP: the start button reads "restart" in this state and continues the run.
  		 ActivateVibrate(VIBRATE_PAUSE_DURATION);

  			// The status is still STOP here, so Timer1OnRestart uses mStopMode rather than
  			// STOP_MODE_KEEP_LAP.
  			Timer1OnRestart(); 
  		
  	   }
  	   
  	   
    }
    
/************************************************************
 * Action Started by Lap
 * @Triggers Functional: 
 * 				@Run----> Lap (Timer1OnLap)
 * 				@Stop----> Reset (Timer1OnReset)
 ***********************************************************/
 public void actionLap(){
     // RUN STATUS
     	if (mLapTimer.getTimerStatus() == "RUN") {

     		// RUN: records a lap.
     		ActivateVibrate(VIBRATE_LAP_DURATION);
     		
     		Timer1OnLap();

     		//STOP STATUS
     	} else if (mLapTimer.getTimerStatus() == "STOP") {

     		// STOP: Timer1OnStop labelled this button reset, so the timer is cleared without being
     		// saved. INIT and PAUSE do nothing.
     		ActivateVibrate(VIBRATE_DURATION);

     		Timer1OnReset();
     	}
     }
 
 void ActivateVibrate(int viblength){
    	// Does nothing when vibration is turned off; prefVibrate comes from GetSharedPreferences.
    	if (prefVibrate){
  	      mVibrator.vibrate(viblength);
  	      }
}
 

 
/************************************************************
 * Shows or hides the second timer display and labels the
 * main display as total time
 ************************************************************/ 
 public void setGUI_TimerDisplayMode(int displaymode){

	 // The second display is shown for a live timer and hidden for a stored result.
	 if (!mTimerMode.equals("RES")) {
 	SecondTimerView.setVisibility(View.VISIBLE);
 } else {
 	SecondTimerView.setVisibility(View.GONE);
 }
		
		// The timer is always set to mode 2 and the main display labelled "Total", whichever mode
		// is passed in.
		mLapTimer.setDisplayMode(2);
		mTimerLabel.setText("Total");
		
		// Needs myDrawView when Util.lapgraphic is set; onResume creates it before the first call.
		if (Util.lapgraphic) myDrawView.postInvalidate();
		
	}

/************************************************************
 * Setup of the Layout after Init. button / restart
 * 
 * @Triggers Functional:
 * 
 * 				@Init : 	- Entry point after creation of screen
 * 							- Restore to original state
 * @Triggers GUI:
 * 				@Start : 	- Enable Start Button, labeled with Start
 * 				
 ************************************************************/ 
   public void Timer1OnInit(){
  		 // Clear time and name display
    	mDate.setText(R.string.btn_laptimer_null);
    	// INIT layout: only the green Start button is visible; the other two are blanked and
    	// hidden.
    	mStartButton.setText(R.string.btn_laptimer_start);
    	mStartButton.setBackgroundDrawable(btn_green);
    	
    	mSplitButton.setText(R.string.btn_laptimer_null);
    	splitbutton.setBackgroundDrawable(btn_null1);
    	
    	mResetButton.setText(R.string.btn_laptimer_null);
    	resetbutton.setBackgroundDrawable(btn_null2);

    	
    	// Enable/Disable Buttons
    	mStartButton.setVisibility(View.VISIBLE);
    	// The lap and third buttons are hidden even when pause mode is on; Timer1OnRun shows them.
    	mSplitButton.setVisibility(View.GONE);
    	mResetButton.setVisibility(View.GONE);

    	// Reset internal History and Strings
    	TimingHistoryTxt = "";
    	
    	// Clears the list shared with the timer and refreshes the adapter, so no old lap rows stay
    	// visible.
    	lapList.clear();
        mLapTimerAdapter.notifyDataSetChanged();
        
        // Clear lap information
        mLapNrDisplay.setText("");
        // Lap number, best lap, best lap label and average are emptied together.
        mLapInfoFast.setText("");
        mLapInfoFastLabel.setText("");
        mLapAverage.setText("");
   }


   public void Timer1OnRun(){
		// RUN STATUS
		
	   mLapTimer.setTimerStatus("RUN");
			
			// Runs after the status is set to RUN, so Layout_Split_Preset shows the start date.
			Layout_Split_Preset();
 		   
 		     	 
 		   // Running layout: red Stop and orange Lap, with the button bar made visible.
 		   mStartButton.setText(R.string.btn_laptimer_stop);
 		   startbutton.setBackgroundDrawable(btn_red);
 	       	
 	       	mSplitButton.setText(R.string.btn_laptimer_lap);

	 	       	splitbutton.setBackgroundDrawable(btn_orange);
	 	       	ButtonsStartStop.setVisibility(View.VISIBLE);
	    	     	mSplitButton.setVisibility(View.VISIBLE);
 	       	
 	       	// In pause mode the third button pauses the run.
 	       	if (mTimerPause.equals("PAUSE_ON")){
 	       	  // Pause button in grey; mListenerReset pauses a running timer from it.
 	       	  mResetButton.setText(R.string.btn_laptimer_pause);
 	       	  resetbutton.setBackgroundDrawable(btn_grey2);
 	       	  mResetButton.setVisibility(View.VISIBLE);
 	       	}else
 	       	mResetButton.setVisibility(View.GONE);
   }

  public void Timer1OnLap(){
 	  
 	  // Add Lap Time to History
 	  TimingHistoryTxt = mLapTimer.setSplit();
 	  
 	  // Labels are refreshed before the new row is built, and both read the lap just recorded by
 	  // setSplit.
 	  SetLabInfo();
 	  
 // Each lap becomes a new row at the top of the list.
 SetLabRow();
 	      
 	     	  
 	  // The chart is redrawn so the new lap appears.
 	  if (Util.lapgraphic) myDrawView.postInvalidate();
   }
   
   public void Timer1OnSave(){
   	   
   	   // Persist
 	   boolean maxResultReached=false;
 	   // Saves under "startnumber-name" with the branding's history limit; a true result means the
 	   // limit is reached.
 	   maxResultReached= mLapTimer.saveHistory(
   			  TIMER_STARTNUMBER+"-"+TAG,
   			  -1,
   			  -1,
   			  -1,
   			  Util.maxHistorieEntries,
   			  0,
   			  "LAPTIMER"
   			  );
   	   
   	   // At the limit the timer is not reset; a dialog explains the limit instead.
   	   if (maxResultReached) {

       		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Limit for "+Util.SPORTS_TIMER_BASE+" "+Util.SPORTS_TIMER_BRANDING);
    		// LITE and ONE get buttons that open store searches for other editions; other
    		// brandings get only OK.
    		if (Util.SPORTS_TIMER_BRANDING.equals("LITE") || Util.SPORTS_TIMER_BRANDING.equals("ONE")) {
    			    
    			    	builder.setMessage("This version can save only up to "+Util.maxHistorieEntries+" history results. Please delete the history " +
    	    		   			"or upgrade to the pro or event  version. ");
    	    	    	// Opens the store search through an ACTION_VIEW intent.
    	    	    	builder.setPositiveButton("Go to PRO version", new DialogInterface.OnClickListener() {
    	    			    public void onClick(final DialogInterface dialog, final int whichButton) {
    	    			    	 Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
    	    			    	 marketLaunch.setData(Uri.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerpro"));
    	    			    	 startActivity(marketLaunch);
    	    			    }
    	    			});
    	    			builder.setNegativeButton("Go to EVENT version", new DialogInterface.OnClickListener() {
    	    			    public void onClick(final DialogInterface dialog, final int whichButton) {
    	    			    	 Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
    	    			    	 marketLaunch.setData(Uri.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerevent"));
    	    			    	 startActivity(marketLaunch);
    	    			    }
    	    			});
    	    	    	}else{
    	    	    		// Brandings outside LITE and ONE get only the limit message and OK.
    	    	    		builder.setMessage("This version can save only up to "+Util.maxHistorieEntries+" history results. Please delete the history ");
    	    	    	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	    	    		    public void onClick(final DialogInterface dialog, final int whichButton) {
    	    	    		    }
    	    	    		});
    	    	    		
    	    	    	}
    	// Action Internal History Show
    	   	    	   
    	    	    	builder.setNegativeButton("Open History", new DialogInterface.OnClickListener() {
    	    		    public void onClick(final DialogInterface dialog, final int whichButton) {
    	  		     	     // Opens the stored results list so the user can delete entries.
    	  		     	     Intent intent = new Intent(LapTimer.this, ResultList.class); 
    	  		     	     startActivityForResult(intent,REQUEST_CODE_RESULT_LIST); 
    	    		    }
    	    		});
    	    	
    	    builder.create();
    	    builder.show();
    		   
    	} else {
   	   
   	   // Below the limit the user is told the data is saved, and the timer is reset.
   	   CharSequence text = "Saving timing data to result history \n and reseting timer.";
   	   int duration = Toast.LENGTH_LONG;

   	   Toast toast = Toast.makeText(this, text, duration);
   	   toast.show();
   	   
   	   // Clears the layout, list and timer after a successful save.
   	   Timer1OnReset();  
    	}
   }

   public void Timer1OnStop(){
  	   // Status STOP
  	   mLapTimer.setTimerStatus("STOP");
  			   		
         // STOP layout: Restart and Reset in grey, Save on the third button.
         mStartButton.setText(R.string.btn_laptimer_restart);
         startbutton.setBackgroundDrawable(btn_grey1);
         mSplitButton.setText(R.string.btn_laptimer_reset);
         splitbutton.setBackgroundDrawable(btn_grey1);
         mResetButton.setText(R.string.btn_laptimer_save);
         resetbutton.setBackgroundDrawable(btn_null2);
         
         // All three buttons are shown, including the third even without pause mode.
         mStartButton.setVisibility(View.VISIBLE);
    	 mSplitButton.setVisibility(View.VISIBLE);
    	 mResetButton.setVisibility(View.VISIBLE);
    	 // Runs after the status is set to STOP, since SetLabInfo checks for STOP.
    	 SetLabInfo();
	      if (Util.lapgraphic) myDrawView.postInvalidate();
   }
   
   public void Timer1OnPause(){
  	   // Status paused
  			mLapTimer.setTimerStatus("PAUSE");
  	
  			 if (Util.debug) Log.d(TAG," [Timer1OnPause] Finished Preferences - dropped");
  	   
 	    		if (Util.debug) Log.d(TAG," [Timer1OnPause] Finished Set Date - droped");
 	    		
 	    		
  	   // The first button stays a red Stop, so actionStartStop ends the run from the pause.
  	   mStartButton.setText(R.string.btn_laptimer_stop);
  	   startbutton.setBackgroundDrawable(btn_red);
  	   
  	   // The lap button is blanked and hidden, so no lap can be taken while paused.
  	   mSplitButton.setText(R.string.btn_laptimer_null);
  	   splitbutton.setBackgroundDrawable(btn_null2);

  	   // With pause mode on, the third button reads restart and mListenerReset resumes from it.
  	   if (mTimerPause.equals("PAUSE_ON")){
  	   mResetButton.setText(R.string.btn_laptimer_restart);
  	   resetbutton.setBackgroundDrawable(btn_grey2);
  	   }else{
  		 mResetButton.setText(R.string.btn_laptimer_null);
  		resetbutton.setBackgroundDrawable(btn_null2);
  	   }
  	   
  	   // Start and third buttons stay visible while the lap button is hidden.
  	   mStartButton.setVisibility(View.VISIBLE);
  	   mSplitButton.setVisibility(View.GONE);
  	   mResetButton.setVisibility(View.VISIBLE);
  	   SetLabInfo();
  	   
  	 
  	 if (Util.debug) Log.d(TAG," [Timer1OnPause] Finished Buttons"); 
  	   
  	 if (Util.debug) Log.d(TAG," [Timer1OnPause] Finished History - dropped");
   }
   
   public void Timer1OnRestart(){
 	  // set status
 	if (Util.debug) Log.d(TAG," [Timer1OnRestart] Start");
 	   
 	   // The status is set to RUN before setRestart is called with the stop mode. A pause wrote
 	   // no stop lap, so resuming from it keeps the laps.
 	   int stopMode = "PAUSE".equals(mLapTimer.getTimerStatus()) ? STOP_MODE_KEEP_LAP : mStopMode;
 	   mLapTimer.setTimerStatus("RUN");
 	if (Util.debug) Log.d(TAG," [Timer1OnRestart] Set Status finished");
	   // Called after the status is set to RUN, with the mode chosen from the status before that.
	   mLapTimer.setRestart(stopMode);
	if (Util.debug) Log.d(TAG," [Timer1OnRestart] Set Laptimer.setRestart finished");
	// The adapter and lap labels are refreshed after setRestart, so both show the timer's state
	// after the restart.
	mLapTimerAdapter.notifyDataSetChanged();
	SetLabInfo();
 	   
	  
 	   mStartButton.setText(R.string.btn_laptimer_stop);
	   startbutton.setBackgroundDrawable(btn_red);
	   
	   mSplitButton.setText(R.string.btn_laptimer_lap);
	   splitbutton.setBackgroundDrawable(btn_orange);

 	   if (mTimerPause.equals("PAUSE_ON")){
 	     mResetButton.setText(R.string.btn_laptimer_pause);
	   	resetbutton.setBackgroundDrawable(btn_grey2);
 	   }else{
	   mResetButton.setText(R.string.btn_laptimer_null);
	   resetbutton.setBackgroundDrawable(btn_null2);
 	   }
 	   mStartButton.setVisibility(View.VISIBLE);
	   mSplitButton.setVisibility(View.VISIBLE);
	   // The pause button is shown only in pause mode.
	   mResetButton.setVisibility(mTimerPause.equals("PAUSE_ON") ? View.VISIBLE : View.GONE);
	if (Util.debug) Log.d(TAG," [Timer1OnRestart] Set GUI finished");
 	   
   }
   
   public void Timer1OnReset(){
	   if (Util.debug) Log.d(TAG," [Timer1OnReset] Start");
	   // The layout and shared list are cleared first, then the timer and its display are reset.
	   Timer1OnInit();
	   if (Util.debug) Log.d(TAG," [Timer1OnReset] Timer1OnInit finished");
	   // setResetDisplay follows setReset so the displays show the reset time.
	   mLapTimer.setReset();
	   mLapTimer.setResetDisplay();
	   if (Util.lapgraphic) myDrawView.postInvalidate();
	   if (Util.debug) Log.d(TAG," [Timer1OnReset] Laptimer-setReset finished");
   }

   
   public void OptionsActionSendemail(){
       // The stored e-mail address from key_email_adr is the only recipient.
       String[] email_rec = {prefMyEmail};
   	   Intent sendIntent = new Intent(Intent.ACTION_SEND);
       sendIntent.putExtra(Intent.EXTRA_EMAIL, email_rec);
       sendIntent.putExtra(Intent.EXTRA_TEXT, mLapTimer.getTimerResult("LONG") + "\n\n"+mLapTimer.getTimerHistory()); 
       sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SportsTimer Result from "+mLapTimer.getStartDate());
       // MIME type message/rfc822 makes the chooser offer mail apps.
       sendIntent.setType("message/rfc822");
       startActivity(Intent.createChooser(sendIntent, "Title:Sportstimer Timing Result"));
       
   }
   
   public void OptionsActionFile(){
	   // Builds one CSV row and writes it through Util.ExportCSV, whose returned file name is
	   // shown in the toast.
	   String CSVTxt = ResultDataforCSV();
	   // The returned string is shown to the user as the place the data was saved to.
	   String file = Util.ExportCSV(CSVTxt);
	   Toast toast = Toast.makeText(getApplicationContext(), 
			   "save data to "+ file,  Toast.LENGTH_LONG);
	   toast.show();
}

   private String ResultDataforCSV() {
		
	   // One tab-separated row: export time, start date, timer id, an empty quoted recipient,
	   // three empty cells, the quoted name, two empty quoted notes, then the timer's own CSV text
	   // and a newline. Quotes in the name are doubled, so a name of say "A "fast" run" is written
	   // as "A ""fast"" run".
	   String OutText="";
	   
	   //Date and Time (database entry creation)
	  	  OutText+=new Date().toString()+"\t";
		//Start date
	  OutText+=mLapTimer.getStartDate()+"\t";
		//Timer id
	  OutText+=TIMER_NAME+"\t";
		// "Recipient";
	  OutText+="\""+"\""+"\t";
		//CC
	  OutText+="\t"+"\t"+"\t";
		// "Event";
	  OutText+="\""+TAG.replace("\"", "\"\"")+"\""+"\t";
		// Org Notes";
	  OutText+="\""+"\""+"\t";
		// Privat Notes2";
	  OutText+="\""+"\""+"\t";
			 
	   // The timer's own CSV fields follow the fixed columns above.
	   OutText+=mLapTimer.getCSVTxt()+"\n";
	   
	   
	   if (Util.debug) Log.d(TAG,"[ResultData] CSV="+"\n"+OutText);
	   
	   return OutText;
	   
	   
   }

   public void ShowProVersionMessage(){

		   // Dialog that shows a local HTML page in a new WebView, with an OK button that only
		   // closes it.
		   final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setIcon(R.drawable.icon);
		  builder.setTitle(R.string.app_name);
		  // The asset is chosen from the market string, with a fallback page.
		  WebView wv = new WebView(getBaseContext());

		     
		     if(Util.SPORTS_TIMER_MARKET.equals(Util.SPORTS_TIMER_MARKET_ANDROID)){
		     wv.loadUrl("file:///android_asset/message_pro_android.html");
		     }else if(Util.SPORTS_TIMER_MARKET.equals(Util.SPORTS_TIMER_MARKET_AMAZON)){
		    		     wv.loadUrl("file:///android_asset/message_pro_amazon.html");
		     }else{
				     wv.loadUrl("file:///android_asset/message_pro_none.html");
				     
		     }

		     wv.getSettings().setDefaultTextEncodingName("utf-8");

		   builder.setView(wv);
		   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int whichButton) {
			    }
			});

		    	builder.create();
		   		builder.show();
   }
   
   /**
    * Returning true after loading the URL into the same view keeps links inside the WebView
    * instead of handing them to another app.
    */
   private class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Loads the link into the view that showed the page.
	        view.loadUrl(url);
	        return true;
	    }
	}
   
// ON CLICK LISTENER APP INFO
 	View.OnClickListener mDisplayInfoListener = new View.OnClickListener() {
 		public void onClick(View v) {
 			// Id 8 is one of the ids that onCreateDialog maps to the about dialog.
 			showDialog(8);            
 		}
 	};
   
 	  @Override
  	protected Dialog onCreateDialog(int id) {
  		// Ids 1, 2, 3 and 8 share the about dialog and 9 gives an error dialog; any other id
  		// returns null.
  		Dialog dialog;
  		switch(id) {
  		// The cases fall through, so all four ids build the same dialog.
  		case 1:
  		case 2:
  		case 3:
  		case 8: 
  		
      	
  	  		dialog = new AlertDialog.Builder(this)
  	    		.setTitle(R.string.app_name)
  	    		.setMessage(R.string.about_message)
  	    		.setIcon(R.drawable.icon)
  	    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
  	    			    public void onClick(final DialogInterface dialog, final int whichButton) {
  	    			    }
  	    			})
  	    		.create();
  	    	break;
  		case 9:	
  			dialog = new AlertDialog.Builder(this)
  				.setMessage("Twidroid application is not available!!")
  				.setTitle("Communication Error")
  				.setIcon(R.drawable.alert_dialog_icon)
  		    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
  		    			    public void onClick(final DialogInterface dialog, final int whichButton) {
  		    			    }
  		    			})
  				.create();
  				break;
  		default:
  			// Unknown ids yield no dialog.
  			dialog = null;
  		}
  		return dialog;
  	
  	}


// SUB ROUTINES Information display
 	  
 	
/**********************************************************
 * Update of Split Information  	   
 * 
 * Getting strings and display them
 **********************************************************/
   
   public void SetLabInfo(){
	   // Fills the lap info labels from the timer: best lap time and number, current lap time and
	   // number, and average.
	   if (Util.debug) Log.d(TAG,"[SetLabInfo]>>> START");
	   // Lap Info: Update Fastest time Display string
  	   CharSequence LapFastText=mLapTimer.getBestLapTime();

  	   // Lap Info: Update Fastest time Display Lap Number string
  	   CharSequence LapFastNr=mLapTimer.getBestLapNr();
  	   if (Util.debug) Log.d(TAG,"[SetLabInfo] LapFastNr= "+LapFastNr);
	   // The best lap number replaces the starting label that guiSetup wrote into
	   // mLapInfoFastLabel.
	   mLapInfoFast.setText(LapFastText);
  	   mLapInfoFastLabel.setText(LapFastNr);
  	   
  	   // Lap Split Time: update string
  	   CharSequence LapCurrentText=mLapTimer.getCurrentLapTime();
  	   // Lap Split Number: update string
  	   CharSequence LapCurrentNr=mLapTimer.getCurrentLapNr();
  	   
  	   // Laptimer Average: update string
  	   CharSequence AverageText=mLapTimer.getAverageTime();
	   
  	   if (Util.debug) Log.d(TAG,"[SetLabInfo] LapCurrentText= "+LapCurrentText);
  	   if (Util.debug) Log.d(TAG,"[SetLabInfo] AverageText   = "+AverageText);
  	   
  	  // The second display shows the current lap time rather than a running clock.
  	  mTimerDisplay2.setText(LapCurrentText);
	  mLapNrDisplay.setText(LapCurrentNr);  	  
  	  mLapAverage.setText(AverageText);
  	  
  	 if (mLapTimer.getTimerStatus().equals("STOP")){
 		mLapAverage.setText(AverageText);
	}
  	   
   }
   
/**********************************************************
 * Update and adding splits information  	   
 * 
 * Getting strings and display them
 **********************************************************/
   
  public void SetLabRow(){

 // The row is built from the timer's current lap number, lap time and run time at the moment of
 // the call.
 mLapTimerRow = new LapTimerRow(this, mLapTimer.getCurrentLapNr(),mLapTimer.getCurrentLapTime(),mLapTimer.getCurrentLapRuntime());
 if (Util.debug) Log.d(TAG,"[SetLabRow] Add at pos 0 mLapTimerRow= "+mLapTimerRow);
 // Inserting at index 0 puts the newest lap first; for example, after laps 1, 2 and 3 the list
 // reads 3, 2, 1.
 lapList.add(0,mLapTimerRow);
 mLapTimerAdapter.notifyDataSetChanged();
}
      
// ON CLICK LISTENER Laptimer
  	View.OnClickListener mDescriptionButtonListener = new View.OnClickListener() {
  		public void onClick(View v) {
  			// Opens the name dialog, which appears only for the three known timer ids.
  			setTimerName();            
  		}
  	};
    	
// ON CLICK LISTENER Laptimer
  	View.OnClickListener mListenerStartStop = new View.OnClickListener() {
  		public void onClick(View v) {
  			// Same path as the volume-up key.
  			actionStartStop();          
  		}
  	};
 //Lap Button listener

 	View.OnClickListener mListenerLap = new View.OnClickListener() {
 		public void onClick(View v) {
 			// Same path as the volume-down key.
 			actionLap();
 		}
 	};
  	
//ON CLICK LISTENER Laptimer -ReStart over Reset->

 	View.OnClickListener mListenerReset = new View.OnClickListener() {
 		public void onClick(View v) {
 			if (Util.debug) Log.d(TAG," [mListenerReset] start");
 			if (Util.debug) Log.d(TAG," [mListenerReset] mLapTimer.getTimerStatus()= "
 					+mLapTimer.getTimerStatus());
 			// The third button acts only in pause mode: RUN pauses, PAUSE resumes and STOP saves.
 			if (mTimerPause.equals("PAUSE_ON")){
 			  // RUN: the timer records the pause with setPause before the pause layout is shown.
 			  if (mLapTimer.getTimerStatus() == "RUN"){
 					ActivateVibrate(VIBRATE_PAUSE_DURATION);
 				  	mLapTimer.setPause();
 				  	if (Util.debug) Log.d(TAG," [mListenerReset] finished sub setPause");
 					Timer1OnPause();
 					if (Util.debug) Log.d(TAG," [mListenerReset] finished sub Timer1OnPause");
 			   } else if (mLapTimer.getTimerStatus() == "PAUSE"){
 					ActivateVibrate(VIBRATE_PAUSE_DURATION);
 					Timer1OnRestart();

 			   } else if (mLapTimer.getTimerStatus() == "STOP"){
 					// STOP: the third button reads save here and stores the result.
 					ActivateVibrate(VIBRATE_DURATION);
 					Timer1OnSave();
 	   			}
 			}
 		  }
 	};
 		
// ON CLICK LISTENER Laptimer  - SWITCH DISPLAY MODE

	View.OnClickListener mDisplayModeListener = new View.OnClickListener() { 
			public void onClick(View v) { 

		 	// Cycles the display mode 0, 1, 2 and back to 0; for example, 2 becomes 0.
		 	ActivateVibrate(VIBRATE_PAUSE_DURATION);
			
		   // The new value is saved by onPause, but setGUI_TimerDisplayMode always sets mode 2 on
		   // the timer.
		   if (mDisplayMode==0) {
			   mDisplayMode=1;
		   }else if (mDisplayMode==1) {
			   mDisplayMode=2;
		   }else{
		 		mDisplayMode=0;
		 	}
		 	 
		 	 setGUI_TimerDisplayMode(mDisplayMode);
		 	 
	   		// A stopped or paused timer gets recallStop or recallPause, so its frozen values are
	   		// shown again.
	   		if (mLapTimer.getTimerStatus() == "STOP") { // Status stop
       		
	     		  
					mLapTimer.recallStop();
					
  				
			} // Status stop
	   		else if (mLapTimer.getTimerStatus() == "PAUSE")
      		{
      			// Status paused
		      			  
		      			
	     		mLapTimer.recallPause();  			
  				

      			} // Status paused
		
 	}
			
	};			
 	
// ON CLICK LISTENER Laptimer Change Timer
 	View.OnClickListener mChangePrevTimerListener = new View.OnClickListener() {
 		public void onClick(View v) {
		 	 ActivateVibrate(VIBRATE_PAUSE_DURATION);
 	 	     // Returns the previous timer's number as the result code and closes.
 	 	     setResult(mPrevTimer);
 	 		 finish();
 		}
 	};
 	
 	View.OnClickListener mChangeNextTimerListener = new View.OnClickListener() {
 		public void onClick(View v) {
		 	 ActivateVibrate(VIBRATE_PAUSE_DURATION);
  		      // Returns the next timer's number as the result code and closes.
  		      setResult(mNextTimer);
		 	  finish();
 		}
 	};
 	
// ON CLICK LISTENER Laptimer Display Laps
 	View.OnClickListener mChangeLapdisplayListener = new View.OnClickListener() {
 		public void onClick(View v) {
		 	 ActivateVibrate(VIBRATE_PAUSE_DURATION);
  		      // Also returns the next timer's number as the result code and closes.
  		      setResult(mNextTimer);
		 	  finish();
 		}
 	};
 	
 	
/*****************************************************
 * ON CLICK LISTENER Carousel - Prev
 ******************************************************/
     	  
     	View.OnClickListener mFlipperListenerPrev = new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Right-sliding animations are set before the page changes so the move uses them.
	    		vf.setInAnimation(LapTimer.this, R.anim.view_transition_in_right);
	    		vf.setOutAnimation(LapTimer.this, R.anim.view_transition_out_right);
	    		// The page index is read before any change, to choose the target page.
	    		int displayedChild = vf.getDisplayedChild();
	    		if (Util.debug) Log.d(TAG, "[>>mFlipperListenerPrevious] Before currentDetailView = " 
	    				+ displayedChild);
	    		
	    		// PRO or Event version?
			    if (Util.SPORTS_TIMER_BRANDING.equals("PRO") || Util.SPORTS_TIMER_BRANDING.equals("EVENT")){

		    		// PRO and EVENT: from page 0 this jumps to page 1 and from page 1 it goes back
		    		// to 0, so starting on either of those pages it stays between them.
		    		if (displayedChild==0){
		    			vf.setDisplayedChild(1);
		    		}else{
		    			vf.showPrevious();
		    		}
	    		}else{
			    		// Other brandings use showPrevious, which wraps from the first page to the
			    		// last.
			    		vf.showPrevious();
	    		}
	    		
			    // The new page is kept so onPause can store it and GetSharedPreferences can reopen
			    // it.
			    prefDetailView=vf.getDisplayedChild();
	    		if (Util.debug) Log.d(TAG, "[>>mFlipperListenerPrev] prefDetailView = " 
	    				+ prefDetailView);
	    	}
	  };	
	  
/*****************************************************
* ON CLICK LISTENER Carousel - Next
*****************************************************/
 	  
	
	View.OnClickListener mFlipperListenerNext = new View.OnClickListener() {
    	public void onClick(View v) {
    		// Left-sliding animations are set before the page changes.
    		vf.setInAnimation(LapTimer.this, R.anim.view_transition_in_left);
    		vf.setOutAnimation(LapTimer.this, R.anim.view_transition_out_left);
    		int displayedChild = vf.getDisplayedChild();
    		if (Util.debug) Log.d(TAG, "[>>mFlipperListenerNext] Before curretnDetailView = " 
    				+ displayedChild);
    		
    		
		    if (Util.SPORTS_TIMER_BRANDING.equals("PRO") || Util.SPORTS_TIMER_BRANDING.equals("EVENT")){
		    	// PRO and EVENT: page 1 goes to 0 and page 0 to 1, mirroring the prev button.
		    	if (displayedChild==1){
		    		vf.setDisplayedChild(0);
		    	}else{
		    		vf.showNext();
		    	}
		   	}else{
	    	    // Other brandings use showNext, which wraps from the last page to the first.
	    	    vf.showNext();
	    	}
		    
		    // Stored for onPause, as in the prev listener.
		    prefDetailView=vf.getDisplayedChild();
    		if (Util.debug) Log.d(TAG, "[>>mFlipperListenerNext] Now prefDetailView = " 
    				+ prefDetailView);
    	}

  };
   
// Animation Section GUI
  	
  	@Override
    	public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view handled reach the activity and go to the fling detector.
        return gestureDetector.onTouchEvent(event);
    	}

	/**
	 * The activity's own OnGestureListener callbacks all report the event as not handled.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	   class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        	// Logged on every fling, also when Util.debug is off.
	        	Log.v(TAG, "onFling");
	        	// Any exception thrown while reading the events or changing pages is swallowed and
	        	// the fling is reported as not handled.
	        	try {
	        		int displayedChild = vf.getDisplayedChild();
	                // Too much vertical drift means the gesture is not a sideways swipe, so
	                // nothing changes.
	                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                    return false;
	                // right to left swipe
	                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	// Right-to-left swipe shows the next page with left-sliding animations.
	                	vf.setInAnimation(LapTimer.this, R.anim.view_transition_in_left);
	        	    	vf.setOutAnimation(LapTimer.this, R.anim.view_transition_out_left);
	                	
	                	// PRO or Event version?
					    if (Util.SPORTS_TIMER_BRANDING.equals("PRO") || Util.SPORTS_TIMER_BRANDING.equals("EVENT")){

				    		// PRO and EVENT cycle between pages 0 and 1: page 1 goes to 0, page 0
				    		// goes to 1.
				    		if (displayedChild==1){
				    			vf.setDisplayedChild(0);
				    		}else{
				    			vf.showNext();
				    		}
			    		}else{
					    		
				    		// Other brandings cycle over three pages; for example, pages 0, 1, 2
				    		// go to 1, 2, 0.
				    		if (displayedChild==2){
				    			vf.setDisplayedChild(0);
				    		}else{
				    			vf.showNext();
				    		}
			    		}
	                	
	                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                	// left to right swipe
	                	vf.setInAnimation(LapTimer.this, R.anim.view_transition_in_right);
	        	    	// Left-to-right swipe shows the previous page with right-sliding
	        	    	// animations.
	        	    	vf.setOutAnimation(LapTimer.this, R.anim.view_transition_out_right);

	        	    	// PRO or Event version?
					    if (Util.SPORTS_TIMER_BRANDING.equals("PRO") || Util.SPORTS_TIMER_BRANDING.equals("EVENT")){
				    		
				    		// PRO and EVENT: page 0 goes to 1, page 1 back to 0.
				    		if (displayedChild==0){
				    			vf.setDisplayedChild(1);
				    		}else{
				    			vf.showPrevious();
				    		}
			    		}else{
			    			// Other brandings: page 0 wraps to 2, the others step back by one.
			    			if (displayedChild==0){
				    			vf.setDisplayedChild(2);
				    		}else{
				    			vf.showPrevious();
				    		}	
			    		}
	                }
	            } catch (Exception e) {
	                // nothing
	            }
	            // Always returns false, also when the page changed.
	            return false;
	        }
	    }
  	
}
