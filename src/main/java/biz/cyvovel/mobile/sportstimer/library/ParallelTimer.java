/*
 * Runs two stopwatch timers side by side in one Android activity, each with its own start/stop and
 * lap buttons, plus a common button that starts, stops or resets both at once. onCreate builds the
 * views through Layout_Multitimer. onResume then builds both BaseTimer objects, attaches the views
 * and an opened database, and restores each timer from its stored status string. The click
 * listeners drive a state machine on the status strings "INIT", "RUN" and "STOP", and TimerOnInit,
 * TimerOnRun, TimerOnStop and TimerOnReset repaint the buttons to match each state. Preferences
 * are pushed into every timer's formatting, and results can be shared as text, exported as CSV or
 * saved to the history.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class ParallelTimer extends SherlockActivity implements ActionBar.OnNavigationListener  {
    /**
     * Also used as the action bar title in Layout_Multitimer and written as a quoted field in
     * every CSV line that ResultData builds.
     */
    private static final String TAG="ParallelTimer";
    /**
     * Vibration lengths in milliseconds, passed to Vibrator.vibrate through ActivateVibrate; lap
     * presses use the slightly longer VIBRATE_LAP_DURATION.
     */
    private static final int VIBRATE_DURATION = 20;
    private static final int VIBRATE_LAP_DURATION = 27;
    private static final int VIBRATE_DURATION_2 = 20;
    /**
     * Each name identifies one timer: it is passed to its BaseTimer and again to saveHistory, so a
     * timer's stored record is tied to this string.
     */
    public static final String TIMER_NAME1="Paralleltimer1";
    public static final String TIMER_NAME2="Paralleltimer2";
    /**
     * This sizes all per-timer arrays, but several places still hard-code timers 0 and 1
     * (TimerOnRun, TimerOnStop, the share texts). Changing it needs those too.
     */
    public static final int NUMBERTIMERS=2;
    /**
     * Shared request code for the setup screen, the result list and the tweet intent;
     * onActivityResult re-reads the preferences whenever any of them returns.
     */
    private static final int REQUEST_CODE_PREFERENCES = 1;

    /**
     * Loaded from "key_volume_control" with default true in GetSharedPreferences.
     */
    public static Boolean prefVolumeControl;
    /**
     * Value of "app-version-pt"; when it is "1" or "2", onResume resets every timer, and onPause
     * always writes "3" so that reset happens only once.
     */
    String prefupgrade;
    String prefMyEmail;
    /**
     * Message body of dialog 3; compareTimers empties it before showing that dialog.
     */
    String CompareMessage;
    Boolean prefVibrate;
    Boolean prefWakeLock;

    /**
     * Start time returned by timer 1's setStart; the common button hands it to timer 2 with
     * setStartPreset so both timers count from the same instant.
     */
    long mStartTime;
    int FormatDate;
    int FormatTiming;
    /**
     * Name of the drawable currently set on the common button, updated alongside each
     * setBackgroundDrawable call on it.
     */
    String StartStopStatus;
    String mABSubstringText;

    Drawable btn_grey;
    int color_green, color_red, color_black, color_white;
    public int actionButtonColor;

    public TimerDBAdapter mDbHelper;  // local DB for persistent Data storage
    public static final String RESULT_FORMAT="SHORT";

    /**
     * Per-timer lap history text, refreshed by setSplit, getStopHistory or restoreData and shown
     * in mTimingHistory.
     */
    CharSequence[] TimingHistoryTxt = new CharSequence[NUMBERTIMERS];
    /**
     * Per-timer result summary captured when a timer stops; TimerOnStop puts it above the history
     * header, so it must be set before TimerOnStop runs.
     */
    CharSequence[] TimingResultTxt = new CharSequence[NUMBERTIMERS];
    TextView[] mTimerDisplay = new TextView[NUMBERTIMERS];
    TextView mStartlabel1;
    TextView mStartButTxt;

    Button mstartbutton;
    Button[] mBt_StartStop = new Button[NUMBERTIMERS];
    TextView[] mBt_StartStop_Txt = new TextView[NUMBERTIMERS];
    Button[] mBt_Lap =  new Button [NUMBERTIMERS];
    TextView[] mBt_Lap_Txt = new TextView[NUMBERTIMERS];
    TextView[] mTimingHistory = new TextView[NUMBERTIMERS]; 
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mSharedPrefEditor;
    PowerManager.WakeLock wl;
    String mScreenOrientation;
    Vibrator mVibrator;
    /**
     * Status read from the database in onResume; it only selects the restore branch there and is
     * not updated when the timers change state later.
     */
    String[] timerstatus = new String[NUMBERTIMERS];

    LinearLayout ButtonLLBottom;
    LinearLayout ButtonsLLLeft;
    LinearLayout ButtonsLLRight;
    
    MenuItem Menu1, Menu2, Menu3, Menu4, Menu5;
    ActionBar mActionBar;
    
    /** Drawable fuer die Buttons **/
    Drawable[] btn_red = new Drawable[3];
    /**
     * Slot use: red, green and orange [0] and [1] belong to timers 1 and 2 and [2] to the common
     * button. btn_null [0] and [1] serve the start/stop buttons, [2] and [3] the lap buttons, and
     * [4] the common button, so each button gets its own Drawable instance.
     */
    Drawable[] btn_green = new Drawable[3];
    Drawable[] btn_orange = new Drawable[2];
    Drawable[] btn_null = new Drawable[5];
    
    /**
     * Text sizes passed to setTextSize(float), which Android reads as scaled pixels.
     */
    public static final int gui_size_button = 22;
    public static final int gui_size_button2 = 20;
    public static final int gui_size_history = 17;
    
    /**
     * Both timers are rebuilt on every onResume, so any reference to them is only valid between
     * onResume and onPause.
     */
    private BaseTimer[] mParallelTimer = new BaseTimer[NUMBERTIMERS];
    
    @Override
    protected void onCreate(Bundle icicle) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it; GetSharedPreferences stores the chosen theme in Util.THEME for the
        // next onCreate.
        setTheme (Util.THEME);
        super.onCreate(icicle);

        // The editor is kept in a field: GetSharedPref_WakeLock puts a value into it, and the
        // commit in onPause writes that value together with the others.
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPrefEditor = mSharedPref.edit();
        GetSharedPref_WakeLock();

        // init Buttons
		btn_red[0] = getResources().getDrawable(R.drawable.btn_ro_red_cfg);
        btn_red[1] = getResources().getDrawable(R.drawable.btn_ro_red_cfg);
        btn_red[2] = getResources().getDrawable(R.drawable.btn_ro_red_cfg);
		btn_green[0] = getResources().getDrawable(R.drawable.btn_ro_green_cfg);
        btn_green[1] = getResources().getDrawable(R.drawable.btn_ro_green_cfg);
        btn_green[2] = getResources().getDrawable(R.drawable.btn_ro_green_cfg);      
        btn_grey= getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
        btn_orange[0] = getResources().getDrawable(R.drawable.btn_ro_orange_cfg);
        btn_orange[1] = getResources().getDrawable(R.drawable.btn_ro_orange_cfg);
        btn_null[0] = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
        btn_null[1] = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
        btn_null[2] = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
        btn_null[3] = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
        btn_null[4] = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
		
        // ActionButton Colors
        color_red=getResources().getColor(R.color.solid_red);
        color_green=getResources().getColor(R.color.solid_green);
        color_black=getResources().getColor(R.color.black);
        color_white=getResources().getColor(R.color.white);
        
        // Get System Service
        mVibrator = (Vibrator) getSystemService(android.content.Context.VIBRATOR_SERVICE);
	    if (Util.debug) Log.d(TAG,"[>>onCreate] Read Branding");

        // Branding strings decide the history limit: "LITE" and "ONE" both get maxHistorieLite,
        // and any other value, including an unexpected one, gets maxHistoriePro.
        Util.SPORTS_TIMER_BRANDING = getResources().getString(R.string.app_branding);
        Util.SPORTS_TIMER_BASE = getResources().getString(R.string.app_name_base);
        Util.SPORTS_TIMER_MARKET = getResources().getString(R.string.app_market);
        if (Util.debug) Log.d("ParallelTimer","[>>onCreate]Util.SPORTS_TIMER_BRANDING="+Util.SPORTS_TIMER_BRANDING);
        if (Util.SPORTS_TIMER_BRANDING.equals("LITE"))
            Util.maxHistorieEntries=Util.maxHistorieLite;
        else if (Util.SPORTS_TIMER_BRANDING.equals("ONE"))
            Util.maxHistorieEntries=Util.maxHistorieLite;
        else
            Util.maxHistorieEntries=Util.maxHistoriePro;
        
	    // The layout has to exist before onResume, which attaches mTimerDisplay and repaints the
	    // buttons created here.
	    Layout_Multitimer(); 

    }

    @Override 
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Open Database connection
        mDbHelper = new TimerDBAdapter(this);
        mDbHelper.open();

        // Init Timer 1
        if(Util.debug) Log.d(TAG,"[onResume] Init Timer:"+TIMER_NAME1);
        // Display and database are attached before getTimerDBStatus, which reads the stored status
        // for this timer name through the adapter.
        mParallelTimer[0] = new BaseTimer(this,TIMER_NAME1, 1, "#",0,"PAUSE_OFF","FOREGROUND_ON","RUN",0);
        mParallelTimer[0].setTimerDisplay(mTimerDisplay[0]);
        mParallelTimer[0].setDB(mDbHelper);
        timerstatus[0] = mParallelTimer[0].getTimerDBStatus(); 
		if(Util.debug) Log.d(TAG,"[onResume] Timer1 Status = "+timerstatus[0]);
		
		// Init Timer 2
        mParallelTimer[1] = new BaseTimer(this,TIMER_NAME2, 1, "#",0,"PAUSE_OFF","FOREGROUND_ON","RUN",0);
        mParallelTimer[1].setTimerDisplay(mTimerDisplay[1]);
        mParallelTimer[1].setDB(mDbHelper);
        timerstatus[1] = mParallelTimer[1].getTimerDBStatus(); 
        if(Util.debug) Log.d(TAG,"[onResume] Timer2 Status = "+timerstatus[1]);
        
        // Get all Preferences
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPrefEditor = mSharedPref.edit();
        GetSharedPreferences();
        
        // Restore the state of each timer from the TimerDB
        for (int i=0; i < NUMBERTIMERS; i++) {
        	if(Util.debug) Log.d(TAG, "[>>onResume], Pref timerstatus i="+i+ ":" + timerstatus[i] + "| upgrade="+prefupgrade);        	
        	// An upgrade marker of "1" or "2" wins over any stored status: both timers are reset,
        	// and their saved lap data is not restored.
        	if (prefupgrade.equals("2")||prefupgrade.equals("1")) {
         	    if (Util.debug) Log.d(TAG,"[>>onResume]Call TimerOnReset");
        		TimerOnReset(i);
        	} else if (timerstatus[i].equals("NEW")) {
 	        	// A "NEW" timer is reset and shown with start buttons, then stored as "INIT" so
 	        	// the start listeners accept it.
 	        	mParallelTimer[i].setNew();
        		mParallelTimer[i].setReset();
        		mParallelTimer[i].setResetDisplay();
        		TimerOnInit(i);
         		mParallelTimer[i].setTimerStatus("INIT");
        	} else if (timerstatus[i].equals("RUN")) {
        		// A running timer gets its history back from restoreData, its buttons repainted to
        		// the running state, and its display ticking again through resumeRuntimer.
        		TimingHistoryTxt[i]=mParallelTimer[i].restoreData();        		
        		TimerOnRun(i);
        		mParallelTimer[i].resumeRuntimer();
        		mTimingHistory[i].setText(TimingHistoryTxt[i]);
        	} else if (timerstatus[i].equals("STOP")) {
          		TimingHistoryTxt[i]=mParallelTimer[i].restoreData();
           		// The result is read before TimerOnStop, which prints TimingResultTxt above the
           		// history; the stop time is then handed to initiateRuntimer as its base time.
           		TimingResultTxt[i]=mParallelTimer[i].getTimerResult(RESULT_FORMAT);
        		TimerOnStop(i);
        		long basetime=mParallelTimer[i].getStopTime();
            	mParallelTimer[i].initiateRuntimer(basetime,0L);	         
        	} else if (timerstatus[i].equals("PAUSE")) {
        		// nothing to restore for a paused timer
        	}else if (timerstatus[i].equals("INIT")) {
        		mParallelTimer[i].setReset();
        		mParallelTimer[i].setResetDisplay();
        		TimerOnInit(i);
         	}
        	// Runs once per timer and gives focus to the common button on each pass.
        	mstartbutton.requestFocus(); // give focus to the start button
        	if (Util.debug) Log.d(TAG,"[onResume] Finished Timer"+i+", Pref timerstatus"+i+":" + timerstatus[i] + "|");
        }
        // acquire wakelock to prevent screen dimming while the activity is in the foreground
        if (prefWakeLock) {
       	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
   		    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");
   		    if(Util.debug) Log.d(TAG,"[onResume] Wakelock acquire");
   		    wl.acquire();
   		}
       	if (Util.debug) Log.d(TAG,"[<<onResume]");
    }
    
    @Override
    protected void onPause() {
		super.onPause();
		/* Save Preference values */
		mSharedPrefEditor.putString("app-version-pt", "3");
        mSharedPrefEditor.putBoolean("key_laptimer_vibrate", prefVibrate);
		mSharedPrefEditor.putString("screen_orientation_mode", mScreenOrientation);
		mSharedPrefEditor.putString("key_screen_theme", ""+Util.THEME);
		mSharedPrefEditor.commit();
	    if (Util.debug) Log.d(TAG, "[>>onPause] stopRuntimer process ");

	    // Stop all Timers
        for (int i=0;i<NUMBERTIMERS;i++) {
            mParallelTimer[i].stopRuntimer();
        }
        // Closed after the timers stop, so no timer is still using the adapter when it goes.
        mDbHelper.close(); // Close the DB
		if (prefWakeLock) wl.release();
    }

    /* Activity Result and Option Menu Select*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        // Item ids match the cases in onOptionsItemSelected: 3 share, 9 CSV file, 1 setup, 6
        // history.
        Menu2=menu.add (3, 3, Menu.NONE, R.string.menu_share);
        Menu2.setIcon(getResources().getDrawable(R.drawable.icn_action_share));  
        Menu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        Menu3=menu.add (9, 9, Menu.NONE, R.string.menu_save_csv);
        Menu3.setIcon(getResources().getDrawable(R.drawable.ic_menu_savesd));
        Menu3.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        Menu1=menu.add (1, 1, Menu.NONE, R.string.menu_setup);
        Menu1.setIcon(getResources().getDrawable(R.drawable.action_settings));
        Menu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        Menu5=menu.add (6, 6, Menu.NONE, R.string.menu_history);
        Menu5.setIcon(getResources().getDrawable(R.drawable.icn_menu_result));
        Menu5.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled ids; unknown ids return false so the framework can handle the
        // item.
        boolean bStatus = true;
    	switch (item.getItemId()) {
	        case android.R.id.home:
	            // Up button closes this activity
	            finish();
	            return true;
	            
        case 0: // Main screen
        	Intent homeIntent = new Intent(this, SportsTimer.class);
			startActivity(homeIntent);							
            break;
            
		case 1: // Preferences
			Intent launchPreferencesIntent = new Intent().setClass(this, TimerSetup.class);
			startActivityForResult(launchPreferencesIntent, REQUEST_CODE_PREFERENCES);
			break; // Option Preferences

		case 3: // Share
    		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    		// Same text layout as email, SMS and tweet: "Timer 1: ", newline, result, blank line,
    		// history, newline, then the same block for Timer 2.
    		String TimerResult = "Timer 1: \n" + mParallelTimer[0].getTimerResult(RESULT_FORMAT)+"\n\n"+mParallelTimer[0].getTimerHistory()+"\n" + "Timer 2: \n" + mParallelTimer[1].getTimerResult(RESULT_FORMAT)+"\n\n"+mParallelTimer[1].getTimerHistory() ;			

		    sharingIntent.setType("text/plain");
		    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, TimerResult);
		    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SportsTimer Result");
		    startActivity(Intent.createChooser(sharingIntent, "Share using"));
			break; // Option Share
			
		case 4:
			showDialog(0);
			break;
			
		case 6:// Result/History
				Intent launchResultsIntent = new Intent().setClass(this, ResultList.class);
				startActivityForResult(launchResultsIntent, REQUEST_CODE_PREFERENCES);
			break; // Option Application History
			
		case 9:// Save Option
			OptionsActionFile();
			break;


        default:
            bStatus = false;
    	}
		return bStatus;
    	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity started with this code may have changed settings, so formats, orientation
        // and theme are re-read and pushed into the timers.
        if (requestCode == REQUEST_CODE_PREFERENCES) {
			GetSharedPreferences();
        }
    }

    /**
     * Maps the stored string to a requested orientation; any value other than the two named ones
     * falls back to following the sensor.
     */
    void setScreenOrientation(){
    		if (mScreenOrientation.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		} else if (mScreenOrientation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		} else {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    		}
    	} 
	
public void GetSharedPref_WakeLock() {
        
        // WakeLock
        prefWakeLock = mSharedPref.getBoolean("key_system_wakelock", true);
        if (prefWakeLock) {
            mSharedPrefEditor.putBoolean("key_system_wakelock", prefWakeLock);
        }
    }  
    
    public void GetSharedPreferences() {
        /** Sportstimer Version Upgrade */
    	prefupgrade = mSharedPref.getString("app-version-pt","3"); 
        
        /** WakeLock */
        prefWakeLock = mSharedPref.getBoolean("key_system_wakelock", true);
                
        // Time presentation
        Util.formatTimer = mSharedPref.getString("format-time-display", "0");
        String timerformat = mSharedPref.getString("format-time-display", "0");
        String dateformat = mSharedPref.getString("format-date", "0");
        boolean format24 = mSharedPref.getBoolean("format-time-24", false);
        String timermethod=mSharedPref.getString("timer-method", "0");

        // vibration, volume control for lap selection
        prefVibrate = mSharedPref.getBoolean("key_laptimer_vibrate", false);
		prefVolumeControl = mSharedPref.getBoolean("key_volume_control",true);
		
		int tf_int = Integer.valueOf(timerformat);
		int df_int = Integer.valueOf(dateformat);
		int tm_int = Integer.valueOf(timermethod);     
        
		// set timer preferences
        for(int i=0; i < NUMBERTIMERS; i++) {
        	mParallelTimer[i].setFormatDate(df_int,format24);
        	mParallelTimer[i].setFormatTimer(tf_int);
        	mParallelTimer[i].setTimerMethod(tm_int);
          	mParallelTimer[i].updateTimerdisplay(mTimerDisplay[i]);
        }
        
        // Screen Orientation 
		mScreenOrientation = mSharedPref.getString("screen_orientation_mode", "SCREEN_ORIENTATION_PORTRAIT");
        setScreenOrientation();
        
        /** Screen Theme */
		String themeString = mSharedPref.getString("key_screen_theme", ""+R.style.Theme_Sherlock);
		Util.THEME = Integer.parseInt(themeString);
    }
    
	/*
     set timer status
    */
    public void setStatus(int id, String status) {
    	// Changes only the timer's status; the buttons follow only when one of the TimerOn methods
    	// repaints them.
    	mParallelTimer[id].setTimerStatus(status);
    }
    
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return true;
	}
	
	public void Layout_Multitimer() {
		Display display = getWindowManager().getDefaultDisplay();
		// Set Screen Layout "Timer"
		setContentView(R.layout.paralleltimer);
        // The action bar title is TAG drawn in a custom asset font through TypefaceSpan over its
        // full length.
        SpannableString s = new SpannableString(TAG);
        s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportMenuInflater();
        mActionBar=getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(s);
        
        ButtonLLBottom = (LinearLayout) findViewById(R.id.Big_Button);
 		ButtonsLLLeft = (LinearLayout) findViewById(R.id.button_timer01);
		ButtonsLLRight = (LinearLayout) findViewById(R.id.button_timer02);
      
        // background color depending on theme
        if (Util.THEME==R.style.Theme_Sherlock_Light) {
			actionButtonColor = color_black;
			ButtonLLBottom.setBackgroundColor(getResources().getColor(R.color.lightgreybutton));
			ButtonsLLLeft.setBackgroundColor(getResources().getColor(R.color.lightgreybutton));
			ButtonsLLRight.setBackgroundColor(getResources().getColor(R.color.lightgreybutton));			
		} else if (Util.THEME==R.style.Theme_Sherlock_Light_DarkActionBar) {
			actionButtonColor = color_white;
			ButtonLLBottom.setBackgroundColor(getResources().getColor(R.color.darkgrey));
			ButtonsLLLeft.setBackgroundColor(getResources().getColor(R.color.darkgrey));
			ButtonsLLRight.setBackgroundColor(getResources().getColor(R.color.darkgrey));
		} else  if (Util.THEME==R.style.Theme_Sherlock){
			actionButtonColor = color_white;
			ButtonLLBottom.setBackgroundColor(getResources().getColor(R.color.darkgreybutton));
			ButtonsLLLeft.setBackgroundColor(getResources().getColor(R.color.darkgreybutton));
			ButtonsLLRight.setBackgroundColor(getResources().getColor(R.color.darkgreybutton));
		}
        
        // Screendependent Layout Components
        int width = display.getWidth();
        int height = display.getHeight();
 		Util.defineScreenDependedTextSizes(width,height);
		
		// create Timer Fonts
        Typeface LCDtypeface = Typeface.createFromAsset(getAssets(),"LCDBOLD.ttf");
        
        // create Timer Displays
        mTimerDisplay[0] = (TextView) findViewById(R.id.mt_tv_t1_display);
        mTimerDisplay[1] = (TextView) findViewById(R.id.mt_tv_t2_display);
        
        // font size and typeface
        mTimerDisplay[0].setTextSize(TypedValue.COMPLEX_UNIT_PX,Util.screenDependentTextSizeP);
        mTimerDisplay[1].setTextSize(TypedValue.COMPLEX_UNIT_PX,Util.screenDependentTextSizeP);
        mTimerDisplay[0].setTypeface(LCDtypeface);            
        mTimerDisplay[1].setTypeface(LCDtypeface);

        // Button Layout
        // -- Start Button
        mStartButTxt=(TextView) findViewById(R.id.mt_tg_startstop);
        mStartButTxt.setTextColor(actionButtonColor); 
        mstartbutton = (Button) findViewById(R.id.mt_tg_startstop);
	    mstartbutton.setOnClickListener(mStartStopListener);	
	    mStartButTxt.setTextSize(gui_size_button);
        // Button T1
        mBt_StartStop_Txt[0]=(TextView) findViewById(R.id.mt_BT_1_startstop);
        mBt_StartStop_Txt[0].setTextColor(actionButtonColor); 
        mBt_StartStop_Txt[0].setTextSize(gui_size_button2);
        mBt_StartStop[0] = (Button) findViewById(R.id.mt_BT_1_startstop);
        mBt_StartStop[0].setOnClickListener(mStart1Listener);

        mBt_Lap_Txt[0]=(TextView) findViewById(R.id.mt_BT_1_lap);
        mBt_Lap_Txt[0].setTextColor(actionButtonColor);
        mBt_Lap_Txt[0].setTextSize(gui_size_button2);
        mBt_Lap[0] = (Button) findViewById(R.id.mt_BT_1_lap);
        mBt_Lap[0].setOnClickListener(mLap1Listener);        

        mTimingHistory[0] = (TextView) findViewById(R.id.timing_history1);               
        mTimingHistory[0].setTextSize(gui_size_history);
        // Button T2
        mBt_StartStop_Txt[1]=(TextView) findViewById(R.id.mt_BT_2_lap);
        mBt_StartStop_Txt[1].setTextColor(actionButtonColor);
        mBt_StartStop_Txt[1].setTextSize(gui_size_button2);
        mBt_StartStop[1] = (Button) findViewById(R.id.mt_BT_2_lap);
        mBt_StartStop[1].setOnClickListener(mStart2Listener);     
                
        mBt_Lap_Txt[1]=(TextView) findViewById(R.id.mt_BT_2_startstop);
        mBt_Lap_Txt[1].setTextColor(actionButtonColor);
        mBt_Lap_Txt[1].setTextSize(gui_size_button2);
        mBt_Lap[1] = (Button) findViewById(R.id.mt_BT_2_startstop);
        mBt_Lap[1].setOnClickListener(mLap2Listener);      
        
        mTimingHistory[1] = (TextView) findViewById(R.id.timing_history2);               
        mTimingHistory[1].setTextSize(gui_size_history);

	}
    
	/**
	 * Shows the common button and this timer's start button as green "start", greys out the lap
	 * button and clears the history; the common button is set even if the other timer is not in
	 * INIT.
	 */
	public void TimerOnInit(int id) {
    	mStartButTxt.setText(R.string.btn_laptimer_start);
		mstartbutton.setBackgroundDrawable(btn_green[2]);
		StartStopStatus="btn_green";
	    	
	    mBt_StartStop_Txt[id].setText(R.string.btn_laptimer_start);
	    mBt_StartStop[id].setBackgroundDrawable(btn_green[id]);
	    mBt_Lap_Txt[id].setText(R.string.btn_laptimer_null);
	    mBt_Lap[id].setBackgroundDrawable(btn_null[id+2]);

        TimingHistoryTxt[id]="";
	    mTimingHistory[id].setText(TimingHistoryTxt[id]);
	}

	public void TimerOnRun(int id) {
        // The status is set first so the both-running test below already sees this timer as "RUN".
        // Example: starting timer 1 alone while timer 2 is "INIT" leaves the common button grey
        // and blank; starting timer 2 afterwards turns it red "stop".
        setStatus(id, "RUN");
		if (mParallelTimer[0].getTimerStatus()== "RUN" & mParallelTimer[1].getTimerStatus()== "RUN") {
			mStartButTxt.setText(R.string.btn_laptimer_stop);
			mstartbutton.setBackgroundDrawable(btn_red[2]);
			StartStopStatus="btn_red";
		} else {
			mStartButTxt.setText(R.string.btn_laptimer_null);
			mstartbutton.setBackgroundDrawable(btn_null[4]);
			StartStopStatus="btn_null";			
		}
	    mBt_StartStop_Txt[id].setText(R.string.btn_laptimer_stop);
	    mBt_StartStop[id].setBackgroundDrawable(btn_red[id]);
	    mBt_Lap_Txt[id].setText(R.string.btn_laptimer_lap);
	    mBt_Lap[id].setBackgroundDrawable(btn_orange[id]);
	}

	public void TimerOnStop(int id) {
        // Greys out both of this timer's buttons. Once both timers are "STOP", the common button
        // becomes "reset" and both lap buttons read "Save", so a lap press then saves through
        // Timer1OnSave.
        setStatus(id, "STOP");
	    mBt_StartStop_Txt[id].setText(R.string.btn_laptimer_null);
	    mBt_StartStop[id].setBackgroundDrawable(btn_null[0+id]);
	    mBt_Lap_Txt[id].setText(R.string.btn_laptimer_null);
	    mBt_Lap[id].setBackgroundDrawable(btn_null[id+2]);
        
        if (mParallelTimer[0].getTimerStatus() == "STOP" & mParallelTimer[1].getTimerStatus() == "STOP") {
        	mStartButTxt.setText(R.string.btn_laptimer_reset);
        	mstartbutton.setBackgroundDrawable(btn_grey);
        	StartStopStatus = "btn_grey";
        	mBt_Lap_Txt[0].setText("Save");
        	mBt_Lap[0].setBackgroundDrawable(btn_null[id+2]);
        	mBt_Lap_Txt[1].setText("Save");
        	mBt_Lap[1].setBackgroundDrawable(btn_null[id+2]);
            mBt_StartStop_Txt[1].setText(R.string.btn_laptimer_null);
            mBt_StartStop[1].setBackgroundDrawable(btn_null[0+id]);
        } else {
        	mStartButTxt.setText(R.string.btn_laptimer_null);
			mstartbutton.setBackgroundDrawable(btn_null[4]);
        }
        // History area layout: result summary, blank line, localized history header, then the lap
        // history.
        mTimingHistory[id].setText(TimingResultTxt[id] + "\n\n" + getResources().getString(R.string.lab_headder_timing_history) + "\n" + TimingHistoryTxt[id]);
	}
	
	public void TimerOnRestart(int id) {
        setStatus(id, "RUN");
		mStartButTxt.setText(R.string.btn_laptimer_stop);
		mstartbutton.setBackgroundDrawable(btn_red[id]);
	}

	/**
	 * Saves timer 1 first and resets it only if its save stayed within the limit, then saves timer
	 * 2. If timer 2's save reaches the limit, timer 1 is already reset while timer 2 keeps its
	 * data. Without a limit hit, both are marked "INIT" and timer 2 is reset.
	 */
	public void Timer1OnSave(int id) {
		boolean maxResultReached;

        maxResultReached = mParallelTimer[0].saveHistory(TIMER_NAME1,-1,-1,-1,Util.maxHistorieEntries,0L,"PARALLELTIMER");
        if (!maxResultReached)  {
        	TimerOnReset(0);
        	maxResultReached = mParallelTimer[1].saveHistory(TIMER_NAME2,-1,-1,-1,Util.maxHistorieEntries,0L,"PARALLELTIMER");
        }
		if (maxResultReached) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Limit for "+Util.SPORTS_TIMER_BASE+" "+Util.SPORTS_TIMER_BRANDING);
			// Only "LITE" and "ONE" offer a store link; other brandings get a plain OK button.
			if (Util.SPORTS_TIMER_BRANDING.equals("LITE") || Util.SPORTS_TIMER_BRANDING.equals("ONE")) {
			    builder.setMessage("This version can save only up to "+Util.maxHistorieEntries+" history results. Please delete the history or upgrade to the pro version. ");
				builder.setPositiveButton("Go to PRO version", new DialogInterface.OnClickListener() {
			 
				   public void onClick(DialogInterface dialog, int whichButton) {
				      Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				      marketLaunch.setData(Uri.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerpro"));
				      startActivity(marketLaunch);   
				   }
				});
		   }	else {
		    	builder.setMessage("This version can save only up to "+Util.maxHistorieEntries+" history results. Please delete the history ");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 
				   public void onClick(DialogInterface dialog, int whichButton) {
					   
				   }
				});
			}
			// Either dialog variant also offers opening the result list, so the user can delete
			// entries there.
			builder.setNegativeButton("Open History", new DialogInterface.OnClickListener() {

               public void onClick(DialogInterface dialog, int whichButton) {
           		   Intent intent = new Intent(ParallelTimer.this, ResultList.class);
        		   startActivity(intent);  
               }
			});
			builder.create();
	          builder.show();

		} else {
			CharSequence text = "Saving timing data to result history \n and reseting timer.";
			int duration = Toast.LENGTH_LONG;
			// Clears the Save labels on both lap buttons before the timers are set back to "INIT".
			mBt_Lap_Txt[0].setText("");
		    mBt_Lap[0].setBackgroundDrawable(btn_null[id+2]);
			mBt_Lap_Txt[1].setText("");
		    mBt_Lap[1].setBackgroundDrawable(btn_null[id+2]);
			
			Toast toast = Toast.makeText(this, text, duration);
				toast.show();
				setStatus(0, "INIT");
				setStatus(1, "INIT");
				TimerOnReset(1);
		}
	}
	
	/**
	 * Sets "INIT" first, so the start listeners take the next press as a start, then repaints the
	 * buttons and clears the timer's stored timing and display.
	 */
	public 	void TimerOnReset(int id){
	    	// delete timer view data
		    setStatus(id, "INIT");
		    TimerOnInit(id);
		    mParallelTimer[id].setReset();
	    	mParallelTimer[id].setResetDisplay();
		    TimingHistoryTxt[id]="";
	        mTimingHistory[id].setText(TimingHistoryTxt[id]);
	 }
	
   /**
     *  Vibrator
    */
   void ActivateVibrate(int viblength){
    	// Vibrates only when the lap-vibrate preference is on; viblength is in milliseconds.
    	if (prefVibrate) mVibrator.vibrate(viblength);
    }
    
   /**
    * compare timer values
    */
    public void compareTimers() {
		// showDialog creates dialog 3 once per activity through onCreateDialog and reuses it
		// afterwards, so the message shown is the one set when it was first created.
		CompareMessage="";
		showDialog(3);
    }
    
    public void OptionsActionSendemail() {
        // EXTRA_EMAIL takes an array; here it holds the single stored address.
        String[] email_rec = {prefMyEmail};
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email_rec);
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Timer 1: \n" + mParallelTimer[0].getTimerResult(RESULT_FORMAT)+"\n\n"+mParallelTimer[0].getTimerHistory()+"\n" + "Timer 2: \n" + mParallelTimer[1].getTimerResult(RESULT_FORMAT)+"\n\n"+mParallelTimer[1].getTimerHistory() );
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SportsTimer Result");
		// The message/rfc822 type limits the chooser to apps that handle email.
		sendIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(sendIntent, "Title:Sportstimer Timing Result"));		
    }
    
    public void OptionsActionSendsms() {
		// The SMS type opens a messaging app with the result text prefilled through "sms_body".
		Intent sendintent = new Intent(android.content.Intent.ACTION_VIEW);
		String sms_string="Timer 1: \n" + mParallelTimer[0].getTimerResult(RESULT_FORMAT)+"\n\n"+mParallelTimer[0].getTimerHistory()+"\n" + "Timer 2: \n" + mParallelTimer[1].getTimerResult(RESULT_FORMAT)+"\n\n"+mParallelTimer[1].getTimerHistory() ;
		sendintent.putExtra("sms_body", sms_string); 
		sendintent.setType("vnd.android-dir/mms-sms");         
		startActivity(sendintent); 
    }
    
    public void OptionActionTwitter() {
 	    // Targets an external tweet app by its action string; if no app handles it,
 	    // ActivityNotFoundException is caught and an alert is shown whose two buttons only close
 	    // it.
 	    Intent intent = new Intent( "com.twidroid.SendTweet" );
 	    
 	    String tweet = "Timer 1: \n" + mParallelTimer[0].getTimerResult(RESULT_FORMAT)+"\n\n"+mParallelTimer[0].getTimerHistory()+"\n" + "Timer 2: \n" + mParallelTimer[1].getTimerResult(RESULT_FORMAT)+"\n\n"+mParallelTimer[1].getTimerHistory() ;
 	 
 	    intent.putExtra( "com.twidroid.extra.MESSAGE", tweet );
 	    intent.setType( "text/plain" );       
        try 
        {
            startActivityForResult (intent, REQUEST_CODE_PREFERENCES);
        }
        catch (ActivityNotFoundException e) 
        {       
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setTitle("Communication Error");
            builder.setMessage("twidroid application is not available!!");
    	    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
    	 
    	       public void onClick(DialogInterface dialog, int whichButton) {
    	 
    	       }
    	    });
    	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		 
     	       public void onClick(DialogInterface dialog, int whichButton) {
     	    	   
     	       }
     	    });
    	    builder.create();
    	    builder.show();
        }      
    }
    
    public void OptionsActionFile() { 
    	// Util.ExportCSV returns the name of the written file, shown in the toast.
    	String file=Util.ExportCSV(ResultData());
	    Toast toast = Toast.makeText(getApplicationContext(), "save data to "+file,Toast.LENGTH_LONG);
	    toast.show();
    }
    
    /**
     * Builds one tab-separated line per timer with ten fields: current date, timer start date,
     * empty, "", three empty fields, "ParallelTimer", "", and finally the timer's own CSV text.
     */
    private String ResultData() {
    	String OutText = "";
        for (int i=0; i < NUMBERTIMERS; i++) {
        	
        	OutText+= new Date().toString();OutText+="\t";
        	OutText+= mParallelTimer[i].getStartDate();OutText+="\t";
        	OutText+= "\t";
        	OutText+= "\"" + "\"";OutText+="\t";
        	OutText+= "\t";
        	OutText+= "\t";
        	OutText+= "\t";
        	OutText+= "\"" + TAG + "\"";OutText+="\t";
        	OutText+= "\"" + "\"";OutText+="\t";
        	OutText+= mParallelTimer[i].getCSVTxt() + "\n";        	
        }
        if (Util.debug) Log.d(TAG,"[ResultData] CSV=\n"+OutText);
        return OutText;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    // Handles dialog ids 1, 2, 3 and 9; any other id returns null.
    Dialog dialog = null; 
    switch(id) {
    	case 1: /* share */
        	dialog = new AlertDialog.Builder(this)
	         .setIcon(R.drawable.icn_action_share)
	         .setTitle("Select Share Option")
	         .setItems(R.array.send_options, new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	                 // The index follows the order of R.array.send_options: 0 email, 1 SMS, 2
	                 // tweet, 3 CSV file.
	                 if (which == 0) {
	                 	OptionsActionSendemail();
	                 } else if (which == 1) {
	                 	OptionsActionSendsms();
	                 } else if (which == 2) {
	                 	OptionActionTwitter();
	                } else if (which == 3) {
	                 	OptionsActionFile();
	             }}
			 })
	         .setPositiveButton("OK", new DialogInterface.OnClickListener(){
	             public void onClick(DialogInterface dialog, int whichButton) {
					 /* User clicked on a dialog button. */
	             }
     		})
	     .create();
	     break;
        case 2: /* laptimer */
	         dialog = new AlertDialog.Builder(this)
		         .setIcon(R.drawable.icon_stopwatch_50)
		         .setTitle("Choose Timer Mode")
		         .setItems(R.array.timer_mode, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		                 switch (which) {
		                 // Only the first timer mode is handled: it shows a note, then starts
		                 // LapTimer.
		                 case 0:
		                 	new AlertDialog.Builder(ParallelTimer.this)
		                     .setMessage("You selected -0- LAPTIMER")
		                     .show();
		                  	Intent lapTimerIntent = new Intent(ParallelTimer.this, LapTimer.class);
                            startActivity(lapTimerIntent);
		                    break;
		             }}
				 })
		         .create();
	     break;
        case 3: /* compare */
		    dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.compare_paralleltimers)
			.setMessage(CompareMessage)
		 	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked on a dialog button. */
			}
		})
			.create();
			break;
        case 9: /* email not available */
	        dialog = new AlertDialog.Builder(this)
				.setMessage("email application is not available!!")
				.setTitle("Communication Error")
				.setIcon(R.drawable.alert_dialog_icon)
			 	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked on a dialog button. */
			   }
			})
			.create();
			break;
	    }
	    return dialog;	    
    }
    
	View.OnClickListener mStartStopListener =new View.OnClickListener() {
			public void onClick(View v) {
        		// Both "INIT": timer 1 starts, and TimerOnRun(0) leaves the common button grey
        		// because timer 2 is still "INIT". Timer 2 then takes the same start time, and
        		// TimerOnRun(1) turns the common button red.
        		if (mParallelTimer[0].getTimerStatus()== "INIT" & mParallelTimer[1].getTimerStatus()== "INIT" ) {
       				ActivateVibrate(VIBRATE_DURATION);
       				if (Util.debug) Log.d(TAG,"   [mStartStopListener] setStart Timer 1");
       				mStartTime=mParallelTimer[0].setStart();
       				if (Util.debug) Log.d(TAG,"   [mStartStopListener] TimerOnRun 0");
       				TimerOnRun(0);
       				if (Util.debug) Log.d(TAG,"   [mStartStopListener] setStart Timer 2");
       				mParallelTimer[1].setStartPreset(mStartTime);
       				if (Util.debug) Log.d(TAG,"   [mStartStopListener] TimerOnRun 1");
       				TimerOnRun(1);
    				mParallelTimer[0].setStartDate();
       				mParallelTimer[1].setStartDate();
       			} else if (mParallelTimer[0].getTimerStatus() == "RUN" & mParallelTimer[1].getTimerStatus() == "RUN") {
       				ActivateVibrate(VIBRATE_DURATION);
       				long stoptime=mParallelTimer[0].setStop();
           			TimingHistoryTxt[0]=mParallelTimer[0].getStopHistory();
           			TimingResultTxt[0]=mParallelTimer[0].getTimerResult(RESULT_FORMAT);
        			TimerOnStop(0);     
        			mParallelTimer[1].setStopPreset(stoptime);
           			TimingHistoryTxt[1]=mParallelTimer[1].getStopHistory();
           			TimingResultTxt[1]=mParallelTimer[1].getTimerResult(RESULT_FORMAT);
        			TimerOnStop(1);     
        		} else if (mParallelTimer[0].getTimerStatus() == "STOP"&mParallelTimer[1].getTimerStatus() == "STOP") {
        			ActivateVibrate(VIBRATE_DURATION);
        			TimerOnReset(0);
        			TimerOnReset(1);        			
			}
        }};
        
        View.OnClickListener mStart1Listener =new View.OnClickListener() {
        public void onClick(View v) {
        	// Timer 1's own button starts it from "INIT" and stops it from "RUN"; in "STOP" it
        	// does nothing until a reset or save.
        	if (mParallelTimer[0].getTimerStatus() == "INIT") {
				mStartTime=mParallelTimer[0].setStart();
				TimerOnRun(0);
				ActivateVibrate(VIBRATE_DURATION);
				mParallelTimer[0].setStartDate();
			} else if (mParallelTimer[0].getTimerStatus() == "RUN") {
				mParallelTimer[0].setStop();
    			TimingHistoryTxt[0]=mParallelTimer[0].getStopHistory();
    			TimingResultTxt[0]=mParallelTimer[0].getTimerResult(RESULT_FORMAT);
				TimerOnStop(0);     
				ActivateVibrate(VIBRATE_DURATION);
			} 
        }};
        View.OnClickListener mStart2Listener =new View.OnClickListener() {
	
	        public void onClick(View v) {
        		// Same as timer 1's button, except that with both timers stopped it only gives a
        		// short vibration.
        		if (mParallelTimer[1].getTimerStatus() == "INIT") {
    				mStartTime=mParallelTimer[1].setStart();
    				TimerOnRun(1);
    				ActivateVibrate(VIBRATE_DURATION);
    				mParallelTimer[1].setStartDate();
    			} else if (mParallelTimer[1].getTimerStatus() == "RUN") {
    				mParallelTimer[1].setStop();
    				TimingHistoryTxt[1]=mParallelTimer[1].getStopHistory();
        			TimingResultTxt[1]=mParallelTimer[1].getTimerResult(RESULT_FORMAT);
    				TimerOnStop(1);
    				ActivateVibrate(VIBRATE_DURATION);
    			} else if (mParallelTimer[0].getTimerStatus() == "STOP"&mParallelTimer[1].getTimerStatus() == "STOP") {
        			ActivateVibrate(VIBRATE_DURATION_2);
    			} 
            }};
	
        View.OnClickListener mLap1Listener =new View.OnClickListener() {
        public void onClick(View v) {
        	// While running, a press records a split, and setSplit returns the updated history to
        	// show; a press on a stopped timer while the other still runs does nothing.
        	if (mParallelTimer[0].getTimerStatus() == "RUN") {
        		TimingHistoryTxt[0]=mParallelTimer[0].setSplit();
        		mTimingHistory[0].setText(TimingHistoryTxt[0]);
    			ActivateVibrate(VIBRATE_LAP_DURATION);
			} else if (mParallelTimer[0].getTimerStatus() == "STOP"&mParallelTimer[1].getTimerStatus() == "STOP") {
    			ActivateVibrate(VIBRATE_LAP_DURATION);
    			Timer1OnSave(0);
			}
        }};
        View.OnClickListener mLap2Listener =new View.OnClickListener() {

        public void onClick(View v) {
        	if (mParallelTimer[1].getTimerStatus() == "RUN") {
				TimingHistoryTxt[1]=mParallelTimer[1].setSplit();
        		mTimingHistory[1].setText(TimingHistoryTxt[1]);
    			ActivateVibrate(VIBRATE_LAP_DURATION);
			} else if (mParallelTimer[0].getTimerStatus() == "STOP"&mParallelTimer[1].getTimerStatus() == "STOP") {
    			ActivateVibrate(VIBRATE_LAP_DURATION);
    			// Timer 2's lap button also calls Timer1OnSave(0), which saves both timers, so
    			// either Save button has the same effect.
    			Timer1OnSave(0);
			} 
            }};
}
