/*
 * A list screen loads vibration, wake-lock, timer-count, button-mode and orientation settings on
 * each resume and opens the event database. It writes those settings back and closes the database
 * on each pause. The options menu opens other activities by item id, toggles vibration and flips
 * orientation. A contact-picker result stores the picked contact's id on the event row encoded in
 * the request code. Static helpers each read one column from the row that
 * fetchIdbyEventId_Order(0, Id) returns. mStatusDBOpen keeps openEventDB from creating a second
 * adapter before the next pause.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

public class EventUser extends ListActivity {
	
	/**
	 * Used for both the setup and the launcher activities, and equal to REQUEST_CODE_LAPTIMER
	 * (both 1).
	 */
	private static final int REQUEST_CODE_PREFERENCES = 1;

	/**
	 * Stored under "screen_orientation_mode"; setScreenOrientation treats any value other than the
	 * landscape one as portrait.
	 */
	private static final String SCREEN_ORIENTATION_LANDSCAPE = "SCREEN_ORIENTATION_LANDSCAPE";
	private static final String SCREEN_ORIENTATION_PORTRAIT = "SCREEN_ORIENTATION_PORTRAIT";

	
	/**
	 * Button-state strings; mStartStopStatus is saved under "mtbuttonmode" and defaults to
	 * SSS_RESETED.
	 */
	public static final String SSS_UNDEFINED = "undefined"; //SSS State of button
	public static final String SSS_RESETED   = "reseted";
	public static final String SSS_PREPARED  = "prepared";
	public static final String SSS_RUNNING   = "running";
	public static final String SSS_STOPED    = "stoped";
	
    SharedPreferences mSharedPref;
	SharedPreferences.Editor mSharedPrefEditor;

	Context mCtx;
	
	public static final String TAG = "EventUsr";

    ImageButton mAddbutton;
    ImageButton mMinusbutton;
    
    Button buttonActRes;
    Button buttonActRou;
	Button buttonActSpl;
	Button buttonActLap;
	Button buttonActPar;
	Button buttonActLap3;
	Button buttonActMul;

	int color_black;
	int color_white;
	Drawable btn_null;
	Drawable btn_green;
	Drawable btn_red;
	Drawable btn_grey;

	public static Vibrator mVibrator;
	/**
	 * Base of contact-picker request codes: code 50 + n refers to event row n, so 53 means row 3.
	 */
	public static final int RESULT_PICK_CONTACT =50;
	public static final int REQUEST_CODE_LAPTIMER = 1;
    private static final int VIBRATE_MEDIUM_DURATION = 27;

    /**
     * Static, so all instances share it; GetSharedPreferences overwrites it (default 3) and
     * onPause saves it.
     */
    public static int NUMBERTIMERS = 4;
    public static int MAXTIMERS = 100;
    public static int mTimerCheck;
    
	
	public EventDBAdapter mDbEventHelper;
	public BaseTimer SingleTimer;

	/**
	 * Boxed Boolean; onCreate sets it to false so the first openEventDB creates the adapter.
	 */
	Boolean mStatusDBOpen;
	
	ListView mRowLayout;
	MenuItem Menu1,Menu2,Menu3;
	String[] mTimerName = new String[MAXTIMERS];
	String[] mTimerId = new String[MAXTIMERS];
	String[] mTimerStatus = new String[MAXTIMERS];
	

	final int gui_size_button_mid = 14;
	
	String mResumeMode;
	
	public static Boolean prefVibrate; 

	String prefUpgrade; 
	String prefMyEmail;
	Boolean prefWakeLock;

	String mScreenOrientation;
	String mStartStopStatus;

	/**
	 * Released in onPause only when prefWakeLock is true and the lock is non-null.
	 */
	PowerManager.WakeLock wl ;
	
    	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( Util.debug ) Log.d(TAG, "[onCreate] START");

		mResumeMode = "ShowHomeScreen";
		mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		mCtx = this;
		
		// Without this, openEventDB would compare a null Boolean and would not create the adapter.
		mStatusDBOpen = false;
		
	}
	
	
	@Override
    protected void onResume() {
    	super.onResume();
		if ( Util.debug ) Log.d(TAG, "[onResume] Start");
		if ( Util.debug ) Log.d(TAG, "[onResume] ShowHomeScreen");

		// The editor is created here and used again in onPause, which runs after onResume.
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();
		// Settings are read before the database opens; this call also applies the saved
		// orientation.
		GetSharedPreferences();
		openEventDB();
		
    }


	void openEventDB() { 
		if ( Util.debug ) Log.d(TAG, "[openEventDB] Check to open mStatusDBOpen = "+mStatusDBOpen);
		// Android delivers onActivityResult before onResume, so after a pause the picker path
		// reopens the database here and onResume then skips this block.
		if ( mStatusDBOpen == false ) {
		    mDbEventHelper = new EventDBAdapter(this);
		    mDbEventHelper.open();			
		    mStatusDBOpen = true;
		}
	}
	
	
	@Override
    protected void onPause() {
    	super.onPause();
    	if ( Util.debug ) Log.d(TAG,"[>>onPause]");
		// Saves menu changes to vibration and orientation, which are held only in fields until
		// now.
		mSharedPrefEditor.putBoolean("key_laptimer_vibrate",prefVibrate);
		mSharedPrefEditor.putInt("multitimer_numbertimers", NUMBERTIMERS);
		mSharedPrefEditor.putString("mtbuttonmode", mStartStopStatus);
		mSharedPrefEditor.putString("screen_orientation_mode", mScreenOrientation);
		mSharedPrefEditor.commit();
		
		// Clearing the flag makes the next openEventDB build a fresh adapter.
		mDbEventHelper.close(); //DB close
		mStatusDBOpen = false;
		
		if ( prefWakeLock && wl != null ) wl.release();  
		
    }


	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		if ( Util.debug ) Log.d(TAG, "[onCreateContextMenu] Start");
		// Group 1, item id 1, order 0.
		Menu1 = menu.add(1, 1, 0, R.string.menu_setup);
	}


	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        // Shows fixed text whatever the item, with gui_size_button_mid passed as the duration, and
        // always reports the item as handled.
        Toast toast = Toast.makeText(this, "HeyContextMenu", gui_size_button_mid);
        toast.show();
        
		return true;
	}

	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bRetValue;
    	bRetValue = true;
    	Drawable icon;
    	Intent launchPreferencesIntent;
    	
		// Ids 7 and any unlisted id reach default and return false.
		switch (item.getItemId()) {
		case 1:
			launchPreferencesIntent = new Intent().setClass(this, TimerSetup.class);
	    	// Make it a subactivity so we know when it returns
			startActivityForResult(launchPreferencesIntent, REQUEST_CODE_PREFERENCES);
			break;
		case 2:
			launchPreferencesIntent = new Intent().setClass(this, IntentLauncher.class);
			 startActivityForResult(launchPreferencesIntent, REQUEST_CODE_PREFERENCES);
			break;
		case 3:
			showDialog(1);
			break;
		case 4:
			showDialog(0);
			break;
		case 5:
			// Flips prefVibrate and shows the matching toggle icon on Menu3; the value is
			// persisted in onPause.
			if ( prefVibrate ) {
				prefVibrate = false;
				icon = getResources().getDrawable(R.drawable.btn_toggle_off);
				Menu3.setIcon(icon);
			}
			else {
				prefVibrate = true;
				icon = getResources().getDrawable(R.drawable.btn_toggle_on);
				Menu3.setIcon(icon);
			}
			break;
		case 6:
			// open result list activity
			 launchPreferencesIntent = new Intent().setClass(this, ResultList.class);
			 // Request code 2 is outside the contact range, so onActivityResult ignores its
			 // result.
			 startActivityForResult(launchPreferencesIntent, 2);
			break;
		case 8:
			// Toggles between the two constants and applies the result at once.
			if ( mScreenOrientation.equals(SCREEN_ORIENTATION_LANDSCAPE) ) mScreenOrientation = SCREEN_ORIENTATION_PORTRAIT;
			else mScreenOrientation = SCREEN_ORIENTATION_LANDSCAPE;
			setScreenOrientation();
			break;
		default:
			bRetValue = false;
	     	}    	
		return bRetValue;
    }
    
    
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
    	
		// Returns null for every id, including the 0 and 1 passed by showDialog above.
		dialog = null;
    	
		return dialog;
    }
    
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  // contact picker result
    	super.onActivityResult(requestCode, resultCode, data);
    	Cursor mEventDBCursor;
    	int contactid;
    	long eventDBid;
		
    	if ( Util.debug ) Log.d(TAG, "[onActivityResult] Start, requestCode="+requestCode+", resultCode="+resultCode);

    	// RESULT_OK is -1, so only a successful pick passes; request 52 with RESULT_OK gives
    	// userRow 2.
    	if (requestCode >= RESULT_PICK_CONTACT && resultCode < 0) { // contact picked; the row is encoded in the request code
        	int userRow = requestCode - RESULT_PICK_CONTACT;
        	Cursor c = null;
    		String name;
    		Uri contactData = data.getData();
    		try {
    			c =  getContentResolver().query(contactData, null, null, null, null);
    	    } catch (Exception e) {
    	         e.printStackTrace();
    	    }
    		
    		// Only the first row of the contact query is read, taking its "name" and "_id"
    		// columns.
    		if (c.moveToFirst()) {
    			name = (c.getString(c.getColumnIndexOrThrow("name")));
    			contactid = c.getInt(c.getColumnIndexOrThrow("_id"));

        		if ( Util.debug ) Log.d(TAG, "[onActivityResult] user_pos="+userRow);
        		if ( Util.debug ) Log.d(TAG, "[onActivityResult] Contact Name="+name);
        		if ( Util.debug ) Log.d(TAG, "[onActivityResult] Contact ID  ="+contactid);
        		
       		
        		// The database was closed in onPause before the picker result arrived.
        		openEventDB();
        		// Looks up event 0's row at order userRow, then stores the contact id as that
        		// row's person id.
        		mEventDBCursor = mDbEventHelper.fetchIdbyEventId_Order(0, userRow);
        		eventDBid = mEventDBCursor.getLong(mEventDBCursor.getColumnIndexOrThrow("_id"));
        		mEventDBCursor.close();
        		
        		mDbEventHelper.updateEventPerson_PersonId(eventDBid, contactid);
    		}
    		c.close();
    	}
   }

    

	public void GetSharedPreferences() {
		// Each read supplies a default, used when the key is absent, such as on first run.
		prefUpgrade = mSharedPref.getString("app-version-lt", "3");
		prefMyEmail = mSharedPref.getString("key_email_adr","");
		prefWakeLock = mSharedPref.getBoolean("key_system_wakelock",true);
		prefVibrate = mSharedPref.getBoolean("key_laptimer_vibrate",true);
		// The default 3 replaces the field's initial 4 on the first resume.
		NUMBERTIMERS = mSharedPref.getInt("multitimer_numbertimers", 3);
		mStartStopStatus = mSharedPref.getString("mtbuttonmode", SSS_RESETED);
		mScreenOrientation = mSharedPref.getString("screen_orientation_mode", SCREEN_ORIENTATION_PORTRAIT);

		setScreenOrientation();
		
	}
	
	public void setScreenOrientation() {
			// equals is called on the stored string, so it must be non-null; the defaults in
			// GetSharedPreferences supply a value when the key is missing.
			if (mScreenOrientation.equals(SCREEN_ORIENTATION_LANDSCAPE)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
	}

	public void GetSharedPref_WakeLock() {
		prefWakeLock = mSharedPref.getBoolean("key_system_wakelock",true);
		// Writes back only a true value and does not commit, so it goes out with the next commit
		// in onPause.
		if ( prefWakeLock ) mSharedPrefEditor.putBoolean("key_system_wakelock",prefWakeLock);
	}

	
	/**
	 * Reads the "eventperson_tmp" column of event 0's row at order Id and closes the cursor before
	 * returning.
	 */
	static String getUserNr(long Id, Context ctx, EventDBAdapter mDB) {
		if ( Util.debug ) Log.d(TAG, "[getUserNr] Id ="+Id);

		String mUserNr;

		Cursor mEventDBCursor = mDB.fetchIdbyEventId_Order(0,Id);
		
		mUserNr = mEventDBCursor.getString(mEventDBCursor.getColumnIndexOrThrow("eventperson_tmp"));
		mEventDBCursor.close();
		return mUserNr;
	}

	/**
	 * Same lookup as getUserNr, reading "eventperson_tmp2"; its log line carries getUserNr's tag.
	 */
	static String getUserDescr(long Id, Context ctx, EventDBAdapter mDB) {
		if ( Util.debug ) Log.d(TAG, "[getUserNr] Id ="+Id);

		String mUserDescr;
		Cursor mEventDBCursor = mDB.fetchIdbyEventId_Order(0,Id);
		mUserDescr = mEventDBCursor.getString(mEventDBCursor.getColumnIndexOrThrow("eventperson_tmp2"));
		mEventDBCursor.close();
		return mUserDescr;
		
	}

	/**
	 * Returns "eventperson_personid", the contact id that onActivityResult stores.
	 */
	static int getUserId(long Id, Context ctx, EventDBAdapter mDB) {
		if ( Util.debug ) Log.d(TAG, "[getUserId] Id ="+Id);

		int mEventContactId;
		
		Cursor mEventDBCursor = mDB.fetchIdbyEventId_Order(0,Id);
		mEventContactId = mEventDBCursor.getInt(mEventDBCursor.getColumnIndexOrThrow("eventperson_personid"));
		mEventDBCursor.close();
		return mEventContactId;
		
	}

	/**
	 * Fetches the person id only for logging; the returned name is the "eventperson_mode" value,
	 * the same one getUserComment returns.
	 */
	static String getUserName(long Id, Context ctx, EventDBAdapter mDB) {
		if ( Util.debug ) Log.d(TAG, "[getUserName] Id ="+Id);

		String mUserContactName,mUserComment;
		int mEventContactId;
		
		Cursor mEventDBCursor = mDB.fetchIdbyEventId_Order(0,Id);
		mEventContactId = mEventDBCursor.getInt(mEventDBCursor.getColumnIndexOrThrow("eventperson_personid"));
		mUserComment = mEventDBCursor.getString(mEventDBCursor.getColumnIndexOrThrow("eventperson_mode"));
		mEventDBCursor.close();
		if ( Util.debug ) Log.d(TAG, "[getUserName] mEventContactId="+mEventContactId+"UserComment="+mUserComment);
		mUserContactName = mUserComment;
		
		if ( Util.debug ) Log.d(TAG, "[getUserName] Contact Name="+mUserContactName);
		return mUserContactName;
		
	}

	/**
	 * Reads "eventperson_mode" from event 0's row at order Id, with no logging.
	 */
	static String getUserComment(long Id, Context ctx, EventDBAdapter mDB) {
		String mUserComment;		
		Cursor mEventDBCursor = mDB.fetchIdbyEventId_Order(0,Id);
		mUserComment = mEventDBCursor.getString(mEventDBCursor.getColumnIndexOrThrow("eventperson_mode"));
		mEventDBCursor.close();
		return mUserComment;			
	}	
	
}
