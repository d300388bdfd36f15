/*
 * Home screen activity of a stopwatch app that shows the stored elapsed time of five timers and
 * opens the lap, parallel, multi and result screens. onCreate loads preferences and the theme,
 * builds the home layout through onEulaAgreedTo, shows the agreement and may jump straight to a
 * preferred timer screen. onResume rebuilds one BaseTimer per slot from the database and sets each
 * chronometer's base, so the home screen matches what the timer screens last stored. startLapTimer
 * and onActivityResult pass a neighbouring timer's position back and forth as a result code of 10
 * plus the position. Timer names edited in a dialog are kept in nameLapTimer and written to shared
 * preferences in onPause.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Implements the agreement callback so that onEulaAgreedTo, which builds the whole home layout,
 * can be run once the agreement is accepted.
 */
public class SportsTimer extends SherlockActivity implements Eula.OnEulaAgreedTo {

	private static final String TAG = "SportsTimer-Home";
	/**
	 * Used both for lap timer launches and for the setup screen, so results from both go through
	 * the same branch in onActivityResult.
	 */
	private static final int REQUEST_CODE_LAPTIMER = 1;
	
	/**
	 * Sizes every per-timer array; slots 0 to 2 are the lap timers and slots 3 and 4 are the
	 * parallel timer's sub timers.
	 */
	public static final int NUMBERTIMERS = 5;		// Maximum Number of Timers allowed
	private static final String INPUT_NAME_LAPTIMER01 = "LapTimer 1";
	private static final String INPUT_NAME_LAPTIMER02 = "LapTimer 2";
	private static final String INPUT_NAME_LAPTIMER03 = "LapTimer 3";
	private static final String INPUT_NAME_PARALLELTIMER01 = "Paralleltimer1";
	private static final String INPUT_NAME_PARALLELTIMER02 = "Paralleltimer2";
	
	/**
	 * Keys under which each lap timer's state is looked up in the database.
	 */
	private static final String INPUT_ID_LAPTIMER01 = "Laptimer1";
	private static final String INPUT_ID_LAPTIMER02 = "Laptimer2";
	private static final String INPUT_ID_LAPTIMER03 = "Laptimer3";
	
	private static final int TIMER_COUNT = 2;
	
	
	// Variables
	Chronometer[] mChronometer = new Chronometer[NUMBERTIMERS];
	/**
	 * Only slots 0 to 2 are assigned in onCreate; these labels are the dialog titles and the
	 * fallback display names.
	 */
	String[] mTimerName = new String[NUMBERTIMERS];
	/**
	 * Per-slot database keys; slots 3 and 4 reuse the parallel timer name constants as their ids.
	 */
	String[] mTimerId = new String[NUMBERTIMERS];
	/**
	 * Rebuilt on every onResume that shows the home screen, each bound to the open database
	 * helper.
	 */
	BaseTimer[] mLapTimer = new BaseTimer[NUMBERTIMERS];					// itemTimer[0], [1], ....
	/**
	 * Only slots 0 to 2 are looked up, since only the lap timers have an editable name on the home
	 * screen.
	 */
	TextView[] mTimerNameView = new TextView[NUMBERTIMERS]; // TimerNameView[0], [1], ....
	public TimerDBAdapter mDbHelper;
	
	SharedPreferences mSharedPref;
	/**
	 * Preference editor. Used for storing app state between uses.
	 */
	SharedPreferences.Editor mSharedPrefEditor;
    
	ActionBar mActionBar;
	
	String mScreenOrientation;
	String mScreenStart;
	boolean prefWakeLock;
	final int gui_size_button_mid = 14;
	
	// Buttons on the surface
	ImageButton buttonActLap;
	ImageButton buttonActLap3;
	ImageButton buttonActSpl;
	ImageButton buttonActPar;
	ImageButton buttonActMul;
	ImageButton buttonActHis;
	ImageButton buttonInfo;

	
	// Gui Element to be change in size
	LinearLayout linearLayoutTitleRow;
	TextView mAppNameText;
	TextView mAppNameSubText;   
	
	TextView mMultiTimerText;
	TextView mHistoryText;
	
	/**
	 * Either "ShowHomeScreen", which makes onResume reload all timers, or "NoHomeScreen", set when
	 * another lap timer is opened right away from a returned result.
	 */
	String mResumeMode;
    
    /**
     * LAP TIMER ACTION1 button listener (handles user clicks on the button)
     */
    View.OnClickListener mActLapListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Position 0 gives previous 2 and next 1, so the lap timer screen can step through the
			// three timers in a ring.
			startLapTimer(0); 
		}
	};

	/**
	 * LAP TIMER ACTION2 button listener (handles user clicks on the button)
	 */
	View.OnClickListener mActSplListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startLapTimer(1); 
		}
	};

	/**
	 * LAP TIMER ACTION3 button listener (handles user clicks on the button)
	 */
	View.OnClickListener mActLap3Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startLapTimer(2); 
		}
	};

	
	/**
     * Lap timer button long click listeners (let the user rename the timer)
     */
    View.OnLongClickListener mActLapTimer1ListenerLong = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so the short-click listener on the same
			// button does not also start the timer.
			setTimerName(0); 
			return true;
		}
	};

	View.OnLongClickListener mActLapTimer2ListenerLong = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			setTimerName(1); 
			return true;
		}
	};

	View.OnLongClickListener mActLapTimer3ListenerLong = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			setTimerName(2); 
			return true;
		}
	};

	
	/**
     * Parallel TIMER button listener (handles user clicks on the button)
     */
    View.OnClickListener mActParListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SportsTimer.this, ParallelTimer.class);
			startActivity(intent);
		}
	};

	/**
     * MultiTimer button listener (handles user clicks on the button)
     */
	View.OnClickListener mActMulListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			Intent intent = new Intent(SportsTimer.this, MultiTimer.class);
			startActivity(intent);
		}
	};
	
	/**
     * Result button listener (handles user clicks on the button)
     */
	View.OnClickListener mActRsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SportsTimer.this, ResultList.class);
			startActivity(intent);
		}
	};
	


	/**
	 * User-chosen display names of the three lap timers; an empty string makes buildTimerName use
	 * the default label instead.
	 */
	String[] nameLapTimer = new String[NUMBERTIMERS];
	
	// Menu items
    MenuItem Menu1;
    MenuItem Menu2;
	
   
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// Preferences must be loaded before setTheme, because GetSharedPreferences fills
    	// Util.THEME from the stored value.
    	mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();
    	
		GetSharedPreferences();
		
		// The theme must be set before super.onCreate and before any view is inflated, or it does
		// not apply to this screen.
		setTheme(Util.THEME);		// SHERLOCK API
        super.onCreate(savedInstanceState);
		
        // Calculate Text sizes depending on screen size
        // ---------------------------------------------
        Display display = getWindowManager().getDefaultDisplay(); 
        // Computes the screen-size-dependent font sizes that onEulaAgreedTo later reads from Util.
        Util.defineScreenDependedTextSizes(display.getWidth(), display.getHeight());
        Util.SPORTS_TIMER_BRANDING = getResources().getString(R.string.app_branding);

	
        if (Util.debug) Log.d(TAG, "[onCreate] Start");

        Util.formatTimer = "0";
        mResumeMode = "ShowHomeScreen";
        
        // Slot order here must match the chronometer order in onEulaAgreedTo, since onResume pairs
        // mTimerId[i] with mChronometer[i].
        mTimerId[0] = INPUT_ID_LAPTIMER01;
        mTimerId[1] = INPUT_ID_LAPTIMER02;
        mTimerId[2] = INPUT_ID_LAPTIMER03;
        mTimerId[3] = INPUT_NAME_PARALLELTIMER01;
        mTimerId[4] = INPUT_NAME_PARALLELTIMER02;
        
        mTimerName[0] = INPUT_NAME_LAPTIMER01;
        mTimerName[1] = INPUT_NAME_LAPTIMER02;
        mTimerName[2] = INPUT_NAME_LAPTIMER03;
        
		if (Util.debug) Log.d(TAG, "[onCreate] Before EULA Show");
		
        
		// Make sure to show the EULA and go on once its accepted
		// -------------------------------------------------------------
		onEulaAgreedTo();	// Immediately go on
        // The layout was already built by the direct onEulaAgreedTo call, so the returned flag is
        // only logged and does not decide whether the home screen appears.
        boolean alreadyAgreedToEula = Eula.show(this);
		if (Util.debug) Log.d(TAG, "[onCreate] After EULA Show alreadyAgreedToEula=" + alreadyAgreedToEula);

		
		// mScreenStart picks an optional start screen: multi timer, lap timer 0 or parallel timer;
		// any other value, including the default "SCREEN_START_HOME", leaves the home screen
		// showing.
		if (Util.debug) Log.d(TAG, "[onCreate] END");
		// Start intended timer app
		// --------------------------
		if (mScreenStart.equals(Util.SCREEN_START_MULTITIMER)) {
			// Go to MultiTimerApp
			Intent i = new Intent(this, MultiTimer.class);
			startActivity(i);
		}else {
			if (mScreenStart.equals(Util.SCREEN_START_LAPTIMER)) {
				// Launched for a result, so leaving the lap timer returns through
				// onActivityResult.
				startLapTimer(0);	// Laptimer Nummer 0
			}else {
				if (mScreenStart.equals(Util.SCREEN_START_PARALLELTIMER)) {
					// Go on Parallel Timer
					Intent i = new Intent(this, ParallelTimer.class);
					startActivity(i);
				}
			}
		}
		
	} // END onCreate
    

	/**
	 * onResume  of the activity
	 * (loads shared preferences)
	 * 
	 */
	@Override
	protected void onResume() {
		// / --------------- Restore preferences---------------

		super.onResume();
		// Preferences are re-read here because the setup screen may have changed orientation,
		// start mode or theme while this activity was paused.
		if (Util.debug) Log.d(TAG, "[onResume] TEST; Start, mResumeMode="+mResumeMode);
		// recover user settings
		GetSharedPreferences();

		if (Util.debug) Log.d(TAG, "[OnResume] Start update info. NUMBERTIMERS="+NUMBERTIMERS);		
		UpdateInfo.show(this);	
		
		
		// Skipped when onActivityResult has just opened another lap timer, so the timers are not
		// reloaded while that screen is in front.
		if (mResumeMode.equals("ShowHomeScreen")) {
			mDbHelper = new TimerDBAdapter(this);
			mDbHelper.open();

			for (int i=0; i<NUMBERTIMERS; i++) {
				
				// Each slot gets a BaseTimer with its database id, no database row, pause mode on
				// and live mode "RUN", used here only to read the stored state.
				mLapTimer[i] = new BaseTimer(this, mTimerId[i], 0, "", 1, "PAUSE_ON", "FOREGROUND_OFF", "RUN", 0);
				mLapTimer[i].setDB(mDbHelper);
				
				String timerstatus = mLapTimer[i].getTimerDBStatus();
				
				// Elapsed time is derived from the stored status, so a paused timer and a running
				// timer can both be shown correctly.
				long msElapsed = mLapTimer[i].getCurrentRuntimeFromDB(timerstatus);
				if (Util.debug) Log.d(TAG, "[onResume] "+ "Status Timer " + i + " time=" + msElapsed + ", elapsedRealtime : " + SystemClock.elapsedRealtime());
				
				// Setting the base to now minus the elapsed time makes the chronometer display
				// exactly msElapsed, e.g. 90000 ms shows 01:30.
				mChronometer[i].setBase(SystemClock.elapsedRealtime() - msElapsed);		// HIER WIRD DIE ZEIT GESETZT
		        mChronometer[i].start();
		        // The chronometer is started first so its text is refreshed from the new base;
		        // paused, stopped, reset, initial and new timers are then stopped so they show a
		        // fixed value, and any other status keeps counting.
		        if ( timerstatus.equals("PAUSE") || 
		        		timerstatus.equals("STOP")  || 
		        		timerstatus.equals("RESET") ) {
		        	mChronometer[i].stop();
		        	if (Util.debug) Log.d(TAG, "[onResume] chrono STOP action >>"+timerstatus+"<<"); 
		        }else { if (timerstatus.equals("INIT") || timerstatus.equals("NEW") ) {
					mChronometer[i].stop();
					if (Util.debug) Log.d(TAG, "[onResume] chrono INIT or NEW action for >>"+timerstatus+"<<");
		        }else { if (Util.debug) Log.d(TAG, "[onResume] No chrono stop action for >>"+timerstatus+"<<"); }
				
				}
				if (Util.debug) Log.d(TAG,  "[onResume] " + "Status Timer " + i + " for Laptimer1: " + timerstatus);
			}
			// The helper is opened and closed around the loop; the names are then redrawn because
			// they may have been edited or re-read from preferences.
			mDbHelper.close();
			
			// User input a new name to a timer
	        mTimerNameView[0].setText(nameLapTimer[0]);
	        mTimerNameView[1].setText(nameLapTimer[1]);
	        mTimerNameView[2].setText(nameLapTimer[2]);
			
			} // End if ResumeMode == ShowHomeScreen
		
	}

	
	@Override
	protected void onPause() {
		// Names, theme and orientation are saved on every pause, so edits made in the rename
		// dialog survive only through this path.
		super.onPause();
		if (Util.debug) Log.d(TAG, "[>>onPause]");
        
		// Store values between instances here
		mSharedPrefEditor.putString("name_laptimer01", nameLapTimer[0]); 	
		mSharedPrefEditor.putString("name_laptimer02", nameLapTimer[1]); 	
		mSharedPrefEditor.putString("name_laptimer03", nameLapTimer[2]); 	
		// The theme resource id is stored as a string, matching the Integer.parseInt read in
		// GetSharedPreferences.
		mSharedPrefEditor.putString("key_screen_theme", ""+Util.THEME);	
		mSharedPrefEditor.putString("screen_orientation_mode", mScreenOrientation); 	
		// commit writes synchronously, so the values are on disk before another activity reads the
		// same preferences.
		mSharedPrefEditor.commit();
	}

	
	/**
     * Inflates the menu on the main screen
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1 and 2 are the values dispatched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "Info").setIcon(R.drawable.action_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    menu.add(Menu.NONE, 2, 1, R.string.menu_setup).setIcon(R.drawable.action_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    return true;
	}

	
	/**
     * Handles menu event in home menu
     */
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
    	boolean result = true;
    
        // Cases 21 to 23 switch the theme; setTheme does not restyle views already on screen, so
        // the toast asks for a restart, and Util.THEME is saved in onPause.
        switch (item.getItemId()) {
        case 1:
        	updateShowInfo();
        	break;
        case 2:
        	// Setup returns through onActivityResult with the same request code as the lap timers.
        	Intent launchPreferencesIntent = new Intent().setClass(this, TimerSetup.class);
        	// Make it an subactivity so we can detect when it exits
        	startActivityForResult(launchPreferencesIntent, REQUEST_CODE_LAPTIMER);
        	break;
        case 21:
        	setTheme(R.style.Theme_Sherlock);
        	Util.THEME = R.style.Theme_Sherlock;
        	Toast.makeText(this, "Theme changed to \"" + item.getTitle() + "\". Please restart app. ", Toast.LENGTH_SHORT).show();
        	break;
        case 22:
        	setTheme(R.style.Theme_Sherlock_Light);
        	Util.THEME = R.style.Theme_Sherlock_Light;
        	Toast.makeText(this, "Theme changed to \"" + item.getTitle() + "\". Please restart app.", Toast.LENGTH_SHORT).show();
        	break;
        case 23:
        	setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        	Util.THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
        	Toast.makeText(this, "Theme changed to \"" + item.getTitle() + "\". Please restart app.", Toast.LENGTH_SHORT).show();
        	break;
        
        default:
        	// Unknown ids go to the superclass, and its answer becomes the return value.
        	result = super.onOptionsItemSelected(item);
        	break;
        }
        return result;
    }
 

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returning null means no managed dialogs are built here; the dialogs are shown directly
		// through AlertDialog.Builder.
		return null;
	}
	
	
	/**
	 * restore settings from last use
	 * 
	 */
	public void GetSharedPreferences() {
		// Defaults apply when a key was never saved; the names are never null, which
		// buildTimerName relies on.
		nameLapTimer[0] = mSharedPref.getString("name_laptimer01", "Stopwatch 1"); 
		nameLapTimer[1] = mSharedPref.getString("name_laptimer02", "Stopwatch 2"); 
		nameLapTimer[2] = mSharedPref.getString("name_laptimer03", "Stopwatch 3");
		// Any value not matching the landscape or portrait constants ends up as sensor orientation
		// in setScreenOrientation.
		mScreenOrientation = mSharedPref.getString("screen_orientation_mode", "SCREEN_ORIENTATION_SENSOR");
		mScreenStart = mSharedPref.getString("key_screen_start_mode", "SCREEN_START_HOME");
		
		// The default is the dark theme's resource id written as text; a stored value that is not
		// an integer would make parseInt throw.
		String themeString = mSharedPref.getString("key_screen_theme", ""+R.style.Theme_Sherlock);
		Util.THEME = Integer.parseInt(themeString);
		if (Util.debug) Log.d(TAG, "[GetSharedPreferences] theme ="+Util.THEME);
		
		// Applied on each call, so orientation changes made in setup take effect on the next
		// resume.
		setScreenOrientation();
	}
	
	
	/**
	 * Set the Screen Orientation 
	 * 
	 */
	void setScreenOrientation() {
	
		// Landscape and portrait are forced; every other stored value lets the sensor decide.
		if (mScreenOrientation.equals(Util.SCREEN_ORIENTATION_LANDSCAPE)) {			            		
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
				if (mScreenOrientation.equals(Util.SCREEN_ORIENTATION_PORTRAIT)) {
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else {
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
		}
	}
	
	
	/**
	 * Set Color Theme and ask users to restart app
	 * 
	 */
	public boolean setScreenTheme() {
		
		// Re-applies whichever of the three known themes Util.THEME holds and names it in a toast;
		// any other value changes nothing.
		switch (Util.THEME) {
			case (biz.cyvovel.mobile.sportstimer.R.style.Theme_Sherlock):			// DARK
				setTheme(R.style.Theme_Sherlock);
				Util.THEME = R.style.Theme_Sherlock;
				Toast.makeText(this, "Theme changed to Dark. Please restart app. ", Toast.LENGTH_SHORT).show();
				break;
			case (biz.cyvovel.mobile.sportstimer.R.style.Theme_Sherlock_Light):	// LIGHT
				setTheme(R.style.Theme_Sherlock_Light);
				Util.THEME = R.style.Theme_Sherlock_Light;
				Toast.makeText(this, "Theme changed to Light. Please restart app.", Toast.LENGTH_SHORT).show();
				break;
			case (biz.cyvovel.mobile.sportstimer.R.style.Theme_Sherlock_Light_DarkActionBar):
				setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
				Util.THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
				Toast.makeText(this, "Theme changed to Light - Dark ActionBar. Please restart app.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			} 
		// Always true, whatever the theme value was.
		return true;
	}
	

	/**
	 * Set the name of a timer
	 * 
	 */
	public void setTimerName(int timer_nr) {

		// Get the layout inflater
		final int timerid = timer_nr;
	    LayoutInflater inflater = this.getLayoutInflater();
	    final View messageView = inflater.inflate(R.layout.alert_laptimername_input, null, false); 
	    if (Util.debug) Log.d(TAG, "[setTimerName] timerid="+timerid);

	    // create dialog box
	    // Inflate and set the layout for the dialog
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The title is the default label for the slot, not the current custom name.
	    builder.setTitle(mTimerName[timerid]);
	    builder.setView(messageView);
	           
	    // Add the buttons
	    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int whichButton) {
	            	   EditText et = (EditText)messageView.findViewById(R.id.timer_name);
	            	   	Editable e = et.getText();
	            	   	// Whatever is typed is stored as is; saving an empty field makes
	            	   	// buildTimerName fall back to the default label.
	            	   	nameLapTimer[timerid] = e.toString();
	            	   	mTimerNameView[timerid].setText(nameLapTimer[timerid]);
	               }
	        });
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton) {
	            // Cancel - do nothing
	        }
	    });      
	              
	    // Create the AlertDialog
	    builder.create();
	    // Cancel and a dismissal leave nameLapTimer unchanged.
	    builder.show();			// Show the alertdialog
	}
	
	
	@Override
	public void onEulaAgreedTo() {
        // Everything below depends on this layout; the chronometers found here must exist before
        // onResume runs.
        setContentView(R.layout.home);			// Load Home Screen
        
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();  

        if (Util.debug) Log.d(TAG, "[guiSetup] screen width = " + width);
		String appTitel = "SportsTimer";
        // Width 400 uses the short title; width 600 uses the app_name string and shows the home
        // icon; exactly 500 uses app_name but hides the icon, since the second test needs more
        // than 500.
        if (width < 500) {
        	appTitel = "SportsTimer";
        }else {
        	appTitel = getResources().getString(R.string.app_name);
        }
        
        // Create the Actionbar
        // ---------------------------
        SpannableString s = new SpannableString(appTitel);		// Init application name string
        // The custom font span covers the whole title string.
        s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        getSupportMenuInflater();
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(s);
        
        if (width > 500) {
        	mActionBar.setDisplayShowHomeEnabled(true);
        }else {
            mActionBar.setDisplayShowHomeEnabled(false);
        }

        if (Util.debug) Log.d(TAG, "[onEulaAgreedTo] Start");
		// The preference objects and settings are fetched again here, so this method also works
		// when it runs apart from onCreate.
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();

		// recover user settings
		GetSharedPreferences();
		
		// Each lap timer button gets a short click that opens it and a long click that renames it;
		// the parallel, multi and result buttons only open their screens.
		buttonActLap = (ImageButton) findViewById(R.id.ho_btn_lap);
        buttonActLap.setOnClickListener(mActLapListener);
        buttonActLap.setOnLongClickListener(mActLapTimer1ListenerLong);
        buttonActPar = (ImageButton) findViewById(R.id.ho_btn_parallel2);
        buttonActPar.setOnClickListener(mActParListener);
        
        buttonActSpl = (ImageButton) findViewById(R.id.ho_btn_split);
        buttonActSpl.setOnClickListener(mActSplListener);
        buttonActSpl.setOnLongClickListener(mActLapTimer2ListenerLong);

        buttonActLap3 = (ImageButton) findViewById(R.id.ho_btn_lap3);	// 3. timer button 
        buttonActLap3.setOnClickListener(mActLap3Listener);
        buttonActLap3.setOnLongClickListener(mActLapTimer3ListenerLong);
         
        buttonActMul = (ImageButton) findViewById(R.id.ho_btn_multi);
        buttonActMul.setOnClickListener(mActMulListener);
        
        buttonActHis = (ImageButton) findViewById(R.id.ho_btn_result);
        buttonActHis.setOnClickListener(mActRsListener);
        
        // The name views index matches the lap timer positions 0 to 2 used by startLapTimer and
        // setTimerName.
        mTimerNameView[0] = (TextView) findViewById(R.id.name_timer1);
        mTimerNameView[1] = (TextView) findViewById(R.id.name_timer2);
        mTimerNameView[2] = (TextView) findViewById(R.id.name_timer3);

        // User input a new name to a timer
        mTimerNameView[0].setText(nameLapTimer[0]);
        mTimerNameView[1].setText(nameLapTimer[1]);
        mTimerNameView[2].setText(nameLapTimer[2]);

		
		mChronometer[0] = (Chronometer) findViewById(R.id.Chronometer01);
		mChronometer[1] = (Chronometer) findViewById(R.id.Chronometer02);
		mChronometer[2] = (Chronometer) findViewById(R.id.Chronometer03);
		// Slots 3 and 4 show the parallel timer's sub timers.
		mChronometer[3] = (Chronometer) findViewById(R.id.Chronometerrt01);	// Sub timer for para lap timer
		mChronometer[4] = (Chronometer) findViewById(R.id.Chronometerrt02);
		
		
		Typeface Leadtypeface = Typeface.createFromAsset(getAssets(),"ProstoOne-Regular.ttf");
        Typeface LCDtypeface = Typeface.createFromAsset(getAssets(),"LCDBOLD.ttf");

        // All five chronometers get the LCD font and the same screen-dependent pixel size.
        for (int i=0; i<NUMBERTIMERS; i++) {
              	mChronometer[i].setTypeface(LCDtypeface);
              	mChronometer[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.screenDependentTextSize4);
        }

        mMultiTimerText = (TextView) findViewById(R.id.multiTimerText);
        mMultiTimerText.setTypeface(Leadtypeface);
        mMultiTimerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.screenDependentTextSize3);		// Text font size depending on screen size
        
        mHistoryText= (TextView) findViewById(R.id.HistoryText);
        mHistoryText.setTypeface(Leadtypeface);
        mHistoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.screenDependentTextSize3);
	
        linearLayoutTitleRow = (LinearLayout) findViewById(R.id.Title_Row);
		
	}	// END EULA


	// Handle return event from Lap Timer
	// ----------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The resume mode is reset to the home screen first, so only a result code above 9 can
        // suppress the reload in onResume.
        super.onActivityResult(requestCode, resultCode, data);
        if (Util.debug) Log.d(TAG, "[onActivityResult] Start, requestCode="+requestCode);
        
        mResumeMode = "ShowHomeScreen";		// Home Screen gets loaded next
        
        if (requestCode == REQUEST_CODE_LAPTIMER) {
        	// Codes above 9 are 10 plus a lap timer position, the same values sent as timerprev
        	// and timernext; e.g. 12 opens lap timer 2. Codes up to 9 simply return to the home
        	// screen.
        	if (resultCode > 9) {
        	 // resultCode contains timerid info. onResume check for mResumeMode state and either reinits LapTimerrs or not
        	 mResumeMode = "NoHomeScreen";
        	 // Orientation is re-read here with a portrait default, unlike the sensor default in
        	 // GetSharedPreferences.
        	 mScreenOrientation = mSharedPref.getString("screen_orientation_mode", "SCREEN_ORIENTATION_PORTRAIT");
        	 setScreenOrientation();
        	 startLapTimer(resultCode-10);
          }
        }
        
        if (Util.debug) Log.d(TAG, "[onActivityResult] End, requestCode="+requestCode);
	}

	/**
	 * Update the Information dialog box displayed onStart
	 * 
	 */
	public void updateShowInfo() {
        String infoApp = getResources().getString(R.string.app_name);
        String infoVersion = getResources().getString(R.string.app_version);
        String infoAbout = getResources().getString(R.string.about_text);
        
        // The title is two lines: the app name, then "Version" and the version string.
        String infoTitle = new StringBuilder(infoApp).append("\n").append("Version ").append(infoVersion).toString();
        
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        
        int color_white;
        color_white = getResources().getColor(R.color.white);

		TextView text = new TextView(this);
        text.setTextColor(color_white);
        text.setTextSize(16);
        text.setVisibility(View.VISIBLE);        
        layout.addView(text);
        text.setText(infoAbout);
        
        // Show some update information
        WebView info = new WebView(this);
        info.setMinimumHeight(-1);
        info.setVisibility(View.VISIBLE);
        // The update notes come from an HTML file in the app's assets, shown under the about text.
        info.loadUrl("file:///android_asset/message_update.html");
		layout.addView(info);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(infoTitle);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(true);
        // OK does nothing beyond closing the dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 		    	   @Override
 		    	   public void onClick(DialogInterface dialog, int whichButton) {
 		    	   }
        });
        builder.setView(layout);
        builder.create().show();
    }

	/**
	 * Show Lap Timer activity (for 3 possible Timers 
	 * 
	 */
	public void startLapTimer(int pos) {
		// Previous and next wrap around the three lap timers: 0 gives 2 and 1, 1 gives 0 and 2, 2
		// gives 1 and 0.
		int nextPos = pos + 1;
		int prevPos = pos - 1;			// to show the timer step by step
		
		if (pos==0) {
			 prevPos = 2;
		}else {
             if (pos==2) {
			    nextPos = 0;
             }
		}
		
		Intent intent = new Intent(this, LapTimer.class);
		// The id selects the timer's stored state, and the displayed name is the custom name or
		// the default label.
		intent.putExtra("timerid", mTimerId[pos]);
		intent.putExtra("timername", buildTimerName(mTimerName[pos], pos));		// Set Timername for diaplay
		intent.putExtra("timerstartnumber",""+(pos+1));
		// Neighbour positions are sent plus 10 so that onActivityResult can tell them apart from
		// ordinary result codes.
		intent.putExtra("timerprev",prevPos+10);
		intent.putExtra("timernext",nextPos+10);
		// Tells the lap timer screen that three lap timers exist.
		intent.putExtra("timermax",3);		// Number of  LapTimer 
		intent.putExtra("timerpausemode","PAUSE_ON");		// PAUSE_ON or PAUSE_OFF
		// A database id of 0 marks a new timer rather than an existing record.
		intent.putExtra("timerdatabaseid",0);				// DB id if 0 new timer started
		intent.putExtra("timerlivemode","RUN");				// for RUN (other options see LapTimer
		startActivityForResult(intent, REQUEST_CODE_LAPTIMER);

	}

	
	/**
	 * Build the name to display on the timer activity
	 * 
	 * @return	name to display
	 */
	public String buildTimerName(String timername, int pos) {
		
		// Uses the user's name for the slot and falls back to the given default only when that
		// name is empty.
		String timer_name = nameLapTimer[pos];
		if (timer_name.equals("")) {
			timer_name = timername;
		}

		return timer_name;
	}


}	// END CLASS
