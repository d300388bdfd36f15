/*
 * Runs a screen of sport timers: each TimerRow is held by timer id in mTimerRow and by display
 * position in list, and one start/stop button steps all rows through the string states in
 * mStartStopStatus. onCreate and onResume load preferences, open the timer and event databases and
 * rebuild rows in the stored order. onPause cancels pending starts, closes the databases and saves
 * state through PutSharedPref. Starts can be immediate, staggered by interval or wave, or held
 * behind a countdown whose end time survives a pause. Sorting, drag-and-drop, live results,
 * naming, sharing and CSV export all work on the same two structures.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Pattern;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

/**
 * Activity state lives in instance fields plus several statics (counts, adapters, preference
 * flags). The statics keep their last values across instances in one process, and onCreate resets
 * the branding-dependent ones each time.
 */
public class MultiTimer extends SherlockListActivity {

	/**
	 * Dialog id for the save progress bar. The other dialogs handled by onCreateDialog use small
	 * literal ids (1 to 12), so this value must stay clear of them.
	 */
	static final int PROGRESS_DIALOG = 99;
	public static final int RESULT_SHOW_LIVERESULT = 200;
	public static final String TAG = "MultiTimer";

	/**
	 * Button states are stored as these strings under the preference key mtbuttonmode and compared
	 * with equals, so the spelling is part of the stored data. Normal cycle: RESETED, optionally
	 * COUNTDOWN, RUNNING, UNDEFINED (label SAVE), then RESETED again after saving.
	 */
	public static final String SSS_RUNNING = "running";
	public static final String SSS_STOPED = "stoped";
	public static final String SSS_RESETED = "reseted";
	public static final String SSS_UNDEFINED = "undefined";
	/**
	 * SAVING is reached only through upAction. Pressing the main button in this state resets
	 * stopped rows without writing history.
	 */
	public static final String SSS_SAVING = "saving";
	public static final String SSS_PREPARED = "prepared";
	public static final String SSS_COUNTDOWN = "countdown_run";

	/**
	 * Vibration length in milliseconds for each button press when prefVibrate is on.
	 */
	private static final int VIBRATE_MEDIUM_DURATION = 27;
	/**
	 * Request codes for startActivityForResult. They must stay below RESULT_PICK_CONTACT, because
	 * onActivityResult treats every code from that value up as a contact pick.
	 */
	private static final int REQUEST_CODE_PREFERENCES = 1;
	public static final int REQUEST_CODE_RESULTLIST = 2;
	public static final int REQUEST_CODE_LAPTIMER = 3;
	public static final int REQUEST_CODE_EVENTGET = 4;
	public static final int REQUEST_CODE_READCSV = 5;
	public static final int REQUEST_CODE_GETEVENTFROMCSV = 6;
	public static final int REQUEST_WHEEL_TIME2 = 7;
	/**
	 * Base for contact-pick request codes: dialog 3 adds the selected list position, and
	 * onActivityResult subtracts it again. Example: row 3 uses code 53, which maps back to
	 * position 3.
	 */
	public static final int RESULT_PICK_CONTACT = 50;

	/**
	 * Static, so every press handler reaches the same service instance; it is fetched once in
	 * onCreate.
	 */
	public static Vibrator mVibrator;

	/**
	 * Static, so these hold the adapters of the most recently created instance; onCreate and
	 * guiSetup assign them.
	 */
	public static TimerListAdapter mTimerAdapter;
	public static MultiTimerLiveResultAdapter mLiveResultAdapter;
	/**
	 * Built by LiveResultInit and fed the shared resultList, which mLiveResultAdapter displays.
	 */
	MultiTimerLiveResult mLiveResult;

	/**
	 * Reused scratch timer. ResultDataforCSV and getResultforSend rebuild it per timer id to read
	 * that timer's stored data from mDbHelper.
	 */
	public BaseTimer SingleTimer;
	MenuItem Menu1, Menu2, Menu3, Menu4, Menu5;

	/**
	 * User choice for the live result panel, persisted as key_liveresult_visible. The panel is
	 * visible only when this is true and isVisibleCountDown is false.
	 */
	public boolean isVisibleLiveResult;
	/**
	 * True while the countdown panel is shown; it is set only through CountDownTimerVisibility.
	 */
	public boolean isVisibleCountDown;

	/**
	 * True between onPrepareActionMode and onDestroyActionMode of the edit action mode. Each
	 * change is followed by a list refresh so the rows redraw.
	 */
	public static boolean mActionModeEventisActive;

	private ArrayAdapter<String> adapter;
	DragSortListView dslv;
	Button button;
	Drawable btn_red;
	Drawable btn_green;
	Drawable btn_grey;
	Drawable btn_grey_mt;
	Drawable btn_null;
	Drawable btn_empty;
	Drawable btn_liveresult_switchOn;
	Drawable btn_liveresult_switchOff;
	Drawable icn_liveresult_switchOn;
	Drawable icn_liveresult_switchOff;
	int color_black, color_white;
	ActionBar mActionBar;

	// Default
	public static int prefRowLayout = 0;
	/**
	 * Highest timer index, not the count. Loops run from 0 to NUMBERTIMERS inclusive, so the
	 * default 2 means three timers and -1 means none.
	 */
	public static int NUMBERTIMERS = 2;
	/**
	 * Upper bound on the timer count. The instance arrays below take their size from its value
	 * when the activity object is constructed. onCreate then sets it to 3, MAXTIMERSPRO or
	 * MAXTIMERSEVENT depending on the branding.
	 */
	public static int MAXTIMERS = 100;
	public static int MAXTIMERSPRO = 12;
	public static int MAXTIMERSEVENT = 100;

	/**
	 * Maps a dialog position to a timer count. applyTimerNumber looks the chosen item up here, so
	 * the order has to match the items of the repeats arrays. Example: item 20 means 25 timers.
	 */
	private static final int[] mapSelectedNrTimers = { 1, 2, 3, 4, 5, 6, 7, 8,
			9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 25, 30, 35, 40, 45,
			50, 55, 60, 65, 70, 75, 80, 85, 90, 95, 100 };
	/**
	 * Counts rows scheduled by StartTimerWithDelay; it is cleared to 0 after a save or reset.
	 */
	public static int mTimerCheck;
	public static Boolean prefVibrate;
	public static Boolean prefVolumeControl;
	/**
	 * Persisted together with prefCountdownStartTime, so a countdown still pending at onPause can
	 * resume in onResume.
	 */
	public static Boolean prefCountdownStartIsRunning;
	/**
	 * Countdown length read from countdown_time. CountDownRun passes it to CountDownTimer, so it
	 * acts as milliseconds, and StartStopAction also adds it to mCurrentPressTime.
	 */
	public static int prefIntervalStartCountdown;
	public static Boolean prefCountdownStartEnable;
	public static ListView resultListView;
	TextView mTVLiveResultLapNr;
	TextView mTVLiveResultLapLabel;
	String prefMyEmail;

	final int gui_size_button_mid = 14;
	Button startbutton;
	Button mEventButton;
	ImageButton mResultListButton;
	ImageButton mLiveResultButton;
	ImageButton mStartOptionButton;
	Button mSetNumberbutton;

	TextView mStartButton;
	TextView mTVEventName;
	TextView mTVEventLabel1, mTVEventLabel2, mTVEventLabel3;
	TextView mTVProInfo;
	TextView mTVInfo;
	ImageButton mUpbutton;
	ImageButton mDownbutton;
	ImageButton mEventGetButton;
	ImageButton mAddbutton;
	ImageButton mMinusbutton;
	ImageButton mRowLayoutbutton;
	ImageButton mOrderResetbutton;
	ImageButton mSetRacetimeButton;
	LinearLayout mLiveViewlayout;
	TextView mAppNameText;
	LinearLayout mLiveResultIntro;
	LinearLayout mCountDownInfoView;
	TextView mCountDownCounter;
	/**
	 * Current countdown. It exists only after CountDownRun, so every cancel is guarded by
	 * prefCountdownStartIsRunning.
	 */
	public CountDownTimer mCountDownStartTimer;

	/**
	 * HTML texts shown through Html.fromHtml in the LITE upgrade dialogs and the pro info line.
	 * Only the LITE branch of onCreate fills them.
	 */
	public String mTextBuyProVersionLink;
	public String mTextBuyProVersion;
	public String mTextBuyProVersionDrag;
	public String mTextBuyProVersionLimitedFunction;

	/**
	 * Text color for the controls on the race control bar, chosen in guiSetup from the theme. It
	 * stays 0 for any theme guiSetup does not list.
	 */
	public int actionButtonColor;

	/**
	 * Offset added to mCurrentPressTime for scheduled starts: the countdown length when a
	 * countdown is used, otherwise 0.
	 */
	long mCountDownTime;
	/**
	 * Wall-clock time of the last start/stop press. All rows started or stopped by one press get
	 * this same reference, so they agree to the millisecond.
	 */
	long mCurrentPressTime;
	Spinner sround;
	Spinner s0;
	/**
	 * Holds one of the SSS_ strings. StartStopAction, upAction, CountDownRun and
	 * cancelIntervallStart read and write it, and setButtonStartStopStatus renders it.
	 */
	String mStartStopStatus;
	/**
	 * mTimerName, mTimerId, mTimerStatus and mTimerRow are indexed by timer id, not by display
	 * position; list maps positions to rows.
	 */
	String mTimerName[] = new String[MAXTIMERS];
	String mTimerId[] = new String[MAXTIMERS];
	String mTimerStatus[] = new String[MAXTIMERS];
	TimerRow mTimerRow[] = new TimerRow[MAXTIMERS];
	/**
	 * Display order read from the preference multitimer_order: entry i is the timer id, as text,
	 * shown at position i. GetSharedPreferences makes sure it holds NUMBERTIMERS + 1 distinct
	 * entries.
	 */
	ArrayList<String> mOrderTimer = new ArrayList<String>();
	final int mDelaytime = 5000; // standard value for interval start
	CountDownTimer[] mIntervalStartTimer = new CountDownTimer[MAXTIMERS];
	int mTstatus;
	/**
	 * Interval start on or off. Together with prefWaveStartEnable and prefCountdownStartEnable it
	 * selects the start path in StartStopAction and the button label.
	 */
	Boolean prefIntervalStartEnable;
	Boolean prefIntervalStartSignalEnable;
	/**
	 * Gap between consecutive scheduled starts. StartTimerWithDelay multiplies it by the start
	 * index and adds the result to millisecond timestamps.
	 */
	int prefIntervalStartDelayTime;
	/**
	 * Timers per wave in a wave start, read from the string preference wavestart_numberoftimers.
	 */
	int prefWaveNumberOfTimers;
	Boolean prefWaveStartEnable;
	/**
	 * Absolute wall-clock time, from System.currentTimeMillis, at which the countdown ends; 0
	 * means no countdown is pending.
	 */
	long prefCountdownStartTime;
	/**
	 * Persisted as lap_ordering_enable and toggled by the first item of the sort quick action.
	 */
	Boolean prefLapOrderingEnable;
	// hash map of series
	HashMap<Integer, Long> mapElapsed = new HashMap<Integer, Long>();
	/**
	 * Each sort fills one HashMap of timer id to sort value, then copies it into a TreeMap whose
	 * comparator looks the values up in that same HashMap. Iterating the TreeMap keys then yields
	 * timer ids in value order.
	 */
	ValueComparator bvc = new ValueComparator(mapElapsed);
	TreeMap<Integer, Long> sortedMapElapsed = new TreeMap(bvc);
	// hash Map of reverse series
	HashMap<Integer, Long> mapElapsedReverse = new HashMap<Integer, Long>();
	/**
	 * Same pattern with a comparator that swaps its arguments, which gives descending order.
	 */
	ValueComparatorReverse bvcRev = new ValueComparatorReverse(
			mapElapsedReverse);
	TreeMap<Integer, Long> sortedMapElapsedReverse = new TreeMap(bvcRev);
	// hash map of startnumber
	HashMap<Integer, String> mapStartNr = new HashMap<Integer, String>();
	/**
	 * Start-number sort: the values are padded number strings compared as text.
	 */
	ValueComparatorString bvc2 = new ValueComparatorString(mapStartNr);
	TreeMap<Integer, String> sortedMapStartNr = new TreeMap(bvc2);
	
	/**
	 * Display order of the rows, shared with mTimerAdapter and the DragSortListView. Position i
	 * holds a row whose getId() is its timer id, and most loops assume the list has NUMBERTIMERS +
	 * 1 entries.
	 */
	ArrayList<TimerRow> list = new ArrayList<TimerRow>();
	/**
	 * Backing list of mLiveResultAdapter. MultiTimerLiveResult writes into it and LiveResultClear
	 * empties it in place, so this instance must not be replaced.
	 */
	ArrayList<MultiTimerLiveResultRow> resultList = new ArrayList<MultiTimerLiveResultRow>();
	/**
	 * Opened by openTimerDB and openEventDB and closed in onPause; the mStatusDBOpen flags record
	 * which state each adapter is in.
	 */
	public TimerDBAdapter mDbHelper;
	public EventDBAdapter mDbEventHelper;
	Context mCtx;

	/**
	 * Drag-and-drop handler; from and to are list positions. Moving from 0 to 2 in a list [A,B,C]
	 * removes A, giving [B,C], and inserts it at 2, giving [B,C,A]. In LITE branding nothing
	 * moves: the refresh redraws the row at its old place and dialog 12 offers the upgrade.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (Util.debug)
				Log.d(TAG, "[dropList] from=" + from + ", to=" + to);
			TimerRow obj = list.get(from);
			int id = obj.getId();
			if (Util.SPORTS_TIMER_BRANDING.equals("LITE")) {
				mTimerAdapter.notifyDataSetChanged();
				showDialog(12);
			} else {
				list.remove(from);
				list.add(to, mTimerRow[id]);
				mTimerAdapter.notifyDataSetChanged();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
		}
	};

	/**
	 * List position of the row targeted by the naming dialogs and the contact picker.
	 */
	int mSelectedRow;
	ProgressDialog progressDialog;
	ProgressDialog mProgressDialog;
	/**
	 * Save worker, started from onPrepareDialog when 13 or more timers are saved.
	 */
	ProgressThread progressThread;
	Button mKillStartbutton;
	ListView mRowLayout;
	String mEventName;
	/**
	 * Category names start empty, so ResultDataforCSV writes empty columns until onResume loads
	 * the names from the event database.
	 */
	String mCategoryName1 = "", mCategoryName2 = "", mCategoryName3 = "";
	long mEventDBId;
	long mEventCatId1, mEventCatId2, mEventCatId3;
	/**
	 * History record id: the return value of createEvent plus 1000. It is used both for the EVENT
	 * result row and for every saveHistory call of one save.
	 */
	long mEventResultId;
	int mItimer;
	String mScreenOrientation;
	/**
	 * ShowHomeScreen makes onResume reload preferences, databases and rows. onActivityResult sets
	 * NoHomeScreen when it jumps straight into another lap timer, so that resume skips the reload.
	 */
	String mResumeMode;

	String prefUpgrade;
	Boolean prefWakeLock;
	/**
	 * Screen wake lock, acquired in onResume and released in onPause when prefWakeLock is set.
	 */
	PowerManager.WakeLock wl;
	SharedPreferences mSharedPref;
	SharedPreferences.Editor mSharedPrefEditor;
	Boolean mStatusDBOpenEvent;
	Boolean mStatusDBOpen;
	/**
	 * False right after onCreate, so the first onResume does not rebuild the rows onCreate just
	 * built; onResume sets it to true for every later resume.
	 */
	Boolean mStatusNeedsUpdate;

	/**
	 * Toggles the user's live result choice; PutSharedPref stores it on the next save.
	 */
	View.OnClickListener LiveResultButtonListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (isVisibleLiveResult) {
				isVisibleLiveResult = false;
			} else {
				isVisibleLiveResult = true;
			}
			LiveResultVisibilitySet();
		}
	};
	View.OnClickListener mStartStopListener = new Button.OnClickListener() {
		public void onClick(View v) {
			StartStopAction();
		}
	};

	View.OnClickListener mCancelStartListener = new Button.OnClickListener() {
		public void onClick(View v) {
			cancelIntervallStart();
		}
	};

	View.OnClickListener mUpListener = new Button.OnClickListener() {
		public void onClick(View v) {
			upAction();
		}
	};

	/**
	 * Steps the button state without touching any timer: UNDEFINED becomes RUNNING, RESETED
	 * becomes UNDEFINED and RUNNING becomes RESETED. Other states stay as they are.
	 */
	View.OnClickListener mDownListener = new Button.OnClickListener() {
		public void onClick(View v) {
			if (prefVibrate)
				mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
			if (Util.debug)
				Log.d(TAG, "[>>mUpListener] mStartStopStatus= "
						+ mStartStopStatus);
			if (mStartStopStatus.equals(SSS_UNDEFINED)) {
				mStartStopStatus = SSS_RUNNING;
			} else if (mStartStopStatus.equals(SSS_RESETED)) {
				mStartStopStatus = SSS_UNDEFINED;
			} else if (mStartStopStatus.equals(SSS_RUNNING)) {
				mStartStopStatus = SSS_RESETED;
			}
			setButtonStartStopStatus();
		}
	};

	/**
	 * Opens the stored event list. Its result needs no handling here, as the REQUEST_CODE_EVENTGET
	 * branch of onActivityResult shows.
	 */
	View.OnClickListener EventGetListener = new Button.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MultiTimer.this, EventList.class);
			intent.putExtra("cat_level", 1);
			if (Util.debug)
				Log.d(TAG, " [EventGetListener] putExtras String=cat_level");
			MultiTimer.this.startActivityForResult(intent, REQUEST_CODE_EVENTGET);
		}
	};

	View.OnClickListener mResultListListener = new Button.OnClickListener() {
		public void onClick(View v) {
			// State is written first, so the preferences hold the current timer count and order
			// while this activity is in the background.
			PutSharedPref();
			Intent resultIntent = new Intent(MultiTimer.this, MultiTimerResult.class);
			resultIntent.putExtra("KEY_RES_LAP_NR", -1);
			resultIntent.putExtra("KEY_RES_USER_NR", -1);
			resultIntent.putExtra("KEY_RES_HISTORY_MODE", -1);
			MultiTimer.this.startActivityForResult(resultIntent, REQUEST_CODE_RESULTLIST);
		}
	};

	/**
	 * The start options screen returns as REQUEST_CODE_PREFERENCES. onResume then rereads the
	 * preferences that select countdown, interval or wave start.
	 */
	View.OnClickListener mStartOptionListener = new Button.OnClickListener() {
		public void onClick(View v) {
			Intent launchPreferencesIntent = new Intent().setClass(
					MultiTimer.this, MultiTimerStartPref.class);
			startActivityForResult(launchPreferencesIntent,
					REQUEST_CODE_PREFERENCES);
		}
	};

	/**
	 * Setup order matters. The theme is set before super.onCreate and the branding limits before
	 * any rows are built. setContentView must run before guiSetup looks up views, and guiSetup
	 * before GetSharedPreferences, which ends by updating startbutton.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Util.THEME);
		super.onCreate(savedInstanceState);
		if (Util.debug)
			Log.d(TAG, "[onCreate] START");
		mResumeMode = "ShowHomeScreen";
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		mCtx = this;

		// When the activity is opened with a data Uri, its path is imported as a CSV event once
		// setup finishes.
		Boolean ReadCSVfromIntent = false;
		String CSVname = "";
		Intent intent = getIntent();
		if (intent != null) {
			Uri thisURI = intent.getData();
			if (thisURI != null) {
				CSVname = intent.getData().getPath();
				if (!CSVname.equals("")) {
					ReadCSVfromIntent = true;
				}
			}
		}
		if (Util.debug)
			Log.d(TAG, "[onCreate] CSVname=" + CSVname + ", Boolean="
					+ ReadCSVfromIntent);

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();
		// Reads the wake lock flag before anything else; onResume and onPause use prefWakeLock to
		// acquire and release the lock.
		GetSharedPref_WakeLock();

		// Branding comes from string resources into Util statics and decides MAXTIMERS and the
		// history limit below. LITE allows 3 timers, PRO allows MAXTIMERSPRO and every other
		// branding MAXTIMERSEVENT.
		Util.SPORTS_TIMER_BRANDING = getResources().getString(
				R.string.app_branding);
		Util.SPORTS_TIMER_BASE = getResources().getString(R.string.app_name_base);

		mTextBuyProVersion = "";
		mTextBuyProVersionLimitedFunction = "";
		if (Util.SPORTS_TIMER_BRANDING.equals("LITE")) {
			MAXTIMERS = 3;
			mTextBuyProVersionLink = "<b>Lite version </b>  is limited to only use 3 timers."
					+ " To extend to 12 timers you can  "
					+ " <a href=\"market://search?q=pname:biz.cyvovel.mobile.sportstimerpro\">buy PRO version</a>. To get a maximum of 100 timers "
					+ "<a href=\"market://search?q=pname:biz.cyvovel.mobile.sportstimerevent\">upgrade to EVENT.</a>";
			mTextBuyProVersionDrag = "<b>Lite version </b>  is limited for this function. To use this drag & drop reorder function  "
					+ " <a href=\"market://search?q=pname:biz.cyvovel.mobile.sportstimerpro\">upgrade to PRO </a>. or"
					+ " <a href=\"market://search?q=pname:biz.cyvovel.mobile.sportstimerevent\">to EVENT app.</a>";
			mTextBuyProVersion = ""
					+ "<b>Lite version </b>  is limited to only use 3 timers. To extend to 12 timers you can  "
					+ " <a href=\"market://search?q=pname:biz.cyvovel.mobile.sportstimerpro\">buy PRO version</a>. To get a maximum of 100 timers "
					+ "<a href=\"market://search?q=pname:biz.cyvovel.mobile.sportstimerevent\">upgrade to EVENT.</a>";
			mTextBuyProVersionLimitedFunction = ""
					+ "<b>Lite version </b>  is restricted for this function. You can  "
					+ "<a href=\"market://search?q=pname:biz.cyvovel.mobile.sportstimerpro\">buy PRO version</a>"
					+ " or"
					+ " <a href=\"market://search?q=pname:biz.cyvovel.mobile.sportstimerevent\">upgrade to EVENT</a>"
					+ "  to support the product and get advanced features.";
			Util.maxHistorieEntries = Util.maxHistorieLite;
		} else if (Util.SPORTS_TIMER_BRANDING.equals("PRO")) {
			Util.maxHistorieEntries = Util.maxHistoriePro;
			MAXTIMERS = MAXTIMERSPRO;
		} else {
			Util.maxHistorieEntries = Util.maxHistoriePro;
			MAXTIMERS = MAXTIMERSEVENT;
		}

		// Drawables and colors are loaded once here. color_black and color_white must be set
		// before guiSetup picks actionButtonColor.
		btn_red = getResources().getDrawable(R.drawable.btn_ro_red_cfg);
		btn_green = getResources().getDrawable(R.drawable.btn_ro_green_cfg);
		btn_grey = getResources().getDrawable(R.drawable.btn_ro_grey_cfg);
		btn_grey_mt = getResources().getDrawable(R.drawable.button_mt_grey_cfg);
		btn_null = getResources().getDrawable(R.drawable.button_null_cfg);
		btn_empty = getResources().getDrawable(R.drawable.button_buttonless_cfg);
		btn_liveresult_switchOn = getResources().getDrawable(
				R.drawable.bg_liveresult2);
		btn_liveresult_switchOff = getResources().getDrawable(
				R.drawable.bg_liveresult_rev);
		icn_liveresult_switchOn = getResources().getDrawable(
				R.drawable.icn_action_row_result_open);
		icn_liveresult_switchOff = getResources().getDrawable(
				R.drawable.icn_action_row_result_close);
		color_black = getResources().getColor(R.color.black);
		color_white = getResources().getColor(R.color.white);
		mActionModeEventisActive = false;

		setContentView(R.layout.multitimers);

		guiSetup();

		// config-setup from Settings
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();
		// Loads NUMBERTIMERS and mOrderTimer, which the row loop below needs.
		GetSharedPreferences();

		// DB format all db open
		mStatusDBOpenEvent = false;
		// Both flags are cleared so that the two open calls create fresh adapters.
		mStatusDBOpen = false;
		openTimerDB(); // open a timer database (table)
		openEventDB(); // open a event database (table)

		list = new ArrayList<TimerRow>();
		mTimerAdapter = new TimerListAdapter(this, R.layout.timerrow, list);

		// getListView must return a DragSortListView, so the list view in the layout has to be
		// one. The drop and remove listeners attach here.
		dslv = (DragSortListView) getListView();
		dslv.setDropListener(onDrop);
		dslv.setRemoveListener(onRemove);

		int id, i;
		if (Util.debug)
			Log.d(TAG, "[onCreate] NUMBERTIMERS=" + NUMBERTIMERS
					+ ", MAXTIMERS="
					+ MAXTIMERS);
		// When the stored count exceeds this branding's maximum, the count is clamped and the
		// stored order is ignored, using ids 0 up to MAXTIMERS - 1. Example: NUMBERTIMERS 11 is
		// stored under LITE with MAXTIMERS 3. Since 12 > 3, NUMBERTIMERS becomes 2 and ids 0, 1
		// and 2 are used.
		boolean looseOrder = false; // case of user (for example) decrease number
									// of timer
		if (NUMBERTIMERS + 1 > MAXTIMERS) {
			NUMBERTIMERS = MAXTIMERS - 1;
			looseOrder = true;
		}
		// Position i gets the id stored in mOrderTimer entry i. The row is created with that
		// position and id, stored under its id and appended to list in display order.
		for (i = 0; i <= NUMBERTIMERS; i++) {
			if (looseOrder) {
				id = i;
			} else {
				id = Integer.parseInt(mOrderTimer.get(i));
			}
			if (Util.debug)
				Log.d(TAG, "[onCreate] New timer " + i + ", id=" + id);
			mTimerRow[id] = new TimerRow(i, "Start", "", id, this, mDbHelper,
					mDbEventHelper);
			list.add(i, mTimerRow[id]);
			// The timer key and default name derive from id + 1, so id 0 is MultiTimer1.
			// ResultDataforCSV uses mTimerId to find the stored timer data.
			mTimerId[id] = "MultiTimer" + (id + 1);
			mTimerName[id] = "MultiTimer" + (id + 1);
		}
		if (Util.debug)
			Log.d(TAG, "[onCreate]<< Add timer finished " + i);
		if (Util.debug)
			Log.d(TAG, "[onCreate]New TimerListAdapter");
		if (Util.debug)
			Log.d(TAG, "[onCreate] setListAdapter");
		setListAdapter(mTimerAdapter);

		// check for restart intervall start
		for (i = 0; i <= NUMBERTIMERS; i++) {
			if (looseOrder) {
				id = i;
			} else {
				id = Integer.parseInt(mOrderTimer.get(i));
			}
			if (Util.debug)
				Log.d(TAG, "[onCreate] checkForIntervallStart i=" + i + ", id="
						+ id);
			mTimerRow[id].checkForIntervallStart();
		}
		mStatusNeedsUpdate = false;

		// The import runs last, so the CSV activity returns to a fully built screen; its result
		// arrives as REQUEST_CODE_GETEVENTFROMCSV.
		if (ReadCSVfromIntent) {
			CharSequence text = "Read filename from Intent/csv: " + CSVname;
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
			Intent csvIntent = new Intent(this, EventFromCSVFile.class);
			csvIntent.putExtra("file_csv", CSVname);
			startActivityForResult(csvIntent, REQUEST_CODE_GETEVENTFROMCSV);
		}
	}

	/**
	 * A home-screen resume rereads preferences, clamps the count and reopens the databases closed
	 * in onPause. It also rebuilds the live result helper, resizes the row list if the count
	 * changed elsewhere and reloads the category names. The wake lock and a pending countdown are
	 * handled on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int id, i;
		int deltaTimers;
		if (Util.debug)
			Log.d(TAG, "[onResume] Start");

		if (mResumeMode.equals("ShowHomeScreen")) {
			if (Util.debug)
				Log.d(TAG, "[onResume] ShowHomeScreen");

			GetSharedPreferences();
			if (NUMBERTIMERS + 1 > MAXTIMERS) {
				// adjust because user change number of max timers
				NUMBERTIMERS = MAXTIMERS - 1;
			}
			// Must run after GetSharedPreferences so the label matches the reloaded state.
			setButtonStartStopStatus();
			openTimerDB(); // open a timer database (table)
			openEventDB(); // open a event database (table)

			if (Util.debug)
				Log.d(TAG, "[onResume] MultiTimerLiveResult:");
			// LiveResultInit needs the databases that were just opened.
			LiveResultInit();
			mLiveResultAdapter.notifyDataSetChanged();
			LiveResultVisibilitySet();

			if (mStatusNeedsUpdate) {
				// Difference between the rows wanted and the rows shown. Example: NUMBERTIMERS 4
				// with 3 rows gives 2. Ids 4 - 2 + 1 = 3 and 4 are then created and inserted at
				// the list index equal to their id, which is the end of the list.
				deltaTimers = NUMBERTIMERS + 1 - list.size();
				if (Util.debug)
					Log.d(TAG, "[onResume] NT=" + NUMBERTIMERS + ", Size="
							+ list.size() + ", delta=" + deltaTimers);
				if (deltaTimers > 0) {
					for (i = 1; i <= deltaTimers; i++) {
						id = NUMBERTIMERS - deltaTimers + i;
						if (Util.debug)
							Log.d(TAG, "[onResume] Add id=" + id);
						mTimerRow[id] = new TimerRow(id, "Start", "", id, mCtx,
								mDbHelper, mDbEventHelper);
						list.add(id, mTimerRow[id]);
						mTimerId[id] = "MultiTimer" + (id + 1);
						mTimerName[id] = "MultiTimer" + (id + 1);
					}
				} else if (deltaTimers < 0) {
					// When fewer timers are wanted, the list is rebuilt from mTimerRow in base id
					// order 0 to NUMBERTIMERS, dropping any custom order.
					list.clear();
					for (i = 0; i <= NUMBERTIMERS; i++) {
						list.add(i, mTimerRow[i]);
					}
				}
				// Each row reloads its name from the databases, addressed through the stored
				// order; mOrderTimer has exactly NUMBERTIMERS + 1 entries after
				// GetSharedPreferences.
				for (i = 0; i <= NUMBERTIMERS; i++) {
					id = Integer.parseInt(mOrderTimer.get(i));
					if (Util.debug)
						Log.d(TAG, "[onResume] Update DB at timerrow= " + i
								+ ", id =" + id);
					mTimerRow[id].setDBandUpdateName(id, this, mDbHelper,
							mDbEventHelper);
					mTimerRow[id].checkForIntervallStart();
				}

				if (Util.debug)
					Log.d(TAG, "[onResume] Call mTimerAdapter.notifyDataSetChanged ");
				mTimerAdapter.notifyDataSetChanged();
			}
			mStatusNeedsUpdate = true;
			Cursor EventCategoryCursor;

			if (Util.debug)
				Log.d(TAG, "[onResume] mEventCatId1= " + mEventCatId1);
			String CategoryString = "";
			// Category ids default to 9999, which counts as no category, as do 0 and below. Only
			// ids 1 to 9998 are looked up, and their names are kept for ResultDataforCSV.
			if ((mEventCatId1 < 9999) && (mEventCatId1 > 0)) {
				EventCategoryCursor = mDbEventHelper
						.fetchCategorybyID(mEventCatId1);
				mCategoryName1 = EventCategoryCursor
						.getString(EventCategoryCursor
								.getColumnIndexOrThrow("cat_name"));
				CategoryString = CategoryString + mCategoryName1 + ".";
				EventCategoryCursor.close();
			} else {
				CategoryString = CategoryString + "- .";
			}
			if ((mEventCatId2 < 9999) && (mEventCatId2 > 0)) {
				EventCategoryCursor = mDbEventHelper
						.fetchCategorybyID(mEventCatId2);
				mCategoryName2 = EventCategoryCursor
						.getString(EventCategoryCursor
								.getColumnIndexOrThrow("cat_name"));
				CategoryString = CategoryString + mCategoryName2 + ".";
				EventCategoryCursor.close();
			} else {
				CategoryString = CategoryString + " - .";
			}
			if (((mEventCatId3 < 9999) && (mEventCatId3 > 0))) {
				EventCategoryCursor = mDbEventHelper
						.fetchCategorybyID(mEventCatId3);
				mCategoryName3 = EventCategoryCursor
						.getString(EventCategoryCursor
								.getColumnIndexOrThrow("cat_name"));
				CategoryString = CategoryString + mCategoryName3 + ".";
				EventCategoryCursor.close();
			} else {
				CategoryString = CategoryString + " - .";
			}
			// The subtitle shows the event name loaded by GetSharedPreferences.
			mActionBar.setSubtitle(mEventName);
		}
		if (prefWakeLock) {
			// A new lock is created on each resume and released in onPause, which keeps acquire
			// and release paired.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");
			if (Util.debug)
				Log.d(TAG, "[nResume] Wakelock acquire");
			wl.acquire();
		}
		if (Util.debug)
			Log.d(TAG, "[onResume]" + "prefCountdownStartIsRunning="
					+ prefCountdownStartIsRunning);
		if (Util.debug)
			Log.d(TAG, "[onResume]" + "prefCountdownStartTime=     "
					+ prefCountdownStartTime);
		// Resumes a countdown from its stored absolute end time. Example: the end time is 10000 ms
		// after some reference and now is 7000 ms after it, so CountDownRun gets 3000 ms. An end
		// time that has already passed, or is 0, ends the countdown and clears its display.
		if (prefCountdownStartIsRunning) {
			long currentPressTime = System.currentTimeMillis();
			if (Util.debug)
				Log.d(TAG, "[onResume]" + "Check at prefCount currentPressTime=     "
						+ currentPressTime);
			if ((currentPressTime < prefCountdownStartTime)
					&& (prefCountdownStartTime != 0)) {

				CountDownRun(prefCountdownStartTime - currentPressTime);
			} else {
				prefCountdownStartIsRunning = false;
				CountDownTimerVisibility(false);
				mCountDownCounter.setText("");
				if (Util.debug)
					Log.d(TAG, "[onResume]"
							+ "Check at prefCount set prefCountdownStartIsRunning= "
							+ prefCountdownStartIsRunning);
			}
		}
	}

	// Stop all timers
	@Override
	protected void onPause() {
		super.onPause();
		int listSize, i;
		if (Util.debug)
			Log.d(TAG, "[>>onPause]");
		listSize = list.size();
		if (Util.debug)
			Log.d(TAG, "[>>onPause] Size of list =" + listSize);

		// Pending interval starts of all rows are cancelled. When list is shorter than
		// NUMBERTIMERS the rows are reached by id through mTimerRow, otherwise through list
		// positions.
		if (listSize < NUMBERTIMERS) {
			for (i = 0; i <= NUMBERTIMERS; i++) {
				if (Util.debug)
					Log.d(TAG, "[>>onPause] i=" + i);
				mTimerRow[i].cancelIntervallStart();
			}
		} else {
			for (i = 0; i <= NUMBERTIMERS; i++) {
				if (Util.debug)
					Log.d(TAG, "[>>onPause] i=" + i);
				TimerRow obj = list.get(i);
				int timerId = obj.getId(); // for displayed number
				if (Util.debug)
					Log.d(TAG, "[>>onPause] id=" + timerId + ", i=" + i);
				mTimerRow[timerId].cancelIntervallStart();
			}
		}

		// The databases close here and the flags are cleared, so the open calls in onResume reopen
		// them.
		mDbHelper.close();
		mDbEventHelper.close();
		mStatusDBOpenEvent = false;
		mStatusDBOpen = false;

		if (Util.debug)
			Log.d(TAG, "[>>onPause] PutSharedPref");
		// Count, order, button state and countdown end time are persisted before the countdown
		// object itself is cancelled; onResume rebuilds the countdown from that time.
		PutSharedPref();
		if (prefCountdownStartIsRunning) {
			mCountDownStartTimer.cancel();
		}
		if (prefWakeLock)
			wl.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Util.debug)
			Log.d(TAG, "[>>onDestroy]");
	}

	/**
	 * Every return resets mResumeMode to ShowHomeScreen, unless the lap timer branch below jumps
	 * straight to another timer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Util.debug)
			Log.d(TAG, "[onActivityResult] Start, requestCode=" + requestCode
					+ ", resultCode=" + resultCode + ", result_ok="
					+ Activity.RESULT_OK);

		mResumeMode = "ShowHomeScreen";
		if (requestCode == REQUEST_CODE_LAPTIMER) {
			// Lap timer results above 9 carry a list position plus 10, matching the timerprev and
			// timernext extras from startActivityLapTimer. Codes up to 9, including RESULT_OK and
			// RESULT_CANCELED, do nothing here. Example: result 13 opens the lap timer of position
			// 3 without showing the home screen.
			if (resultCode > 9) {
				mResumeMode = "NoHomeScreen";
				mScreenOrientation = mSharedPref.getString(
						"screen_orientation_mode",
						"SCREEN_ORIENTATION_PORTRAIT");
				setScreenOrientation(mScreenOrientation);
				openEventDB();
				startActivityLapTimer(resultCode - 10);
			}
		} else if (requestCode == REQUEST_CODE_EVENTGET) {
			// case: get event from database -> nothing to do here

		} else if (requestCode == REQUEST_CODE_READCSV) {
			// On a picked file, the path of its Uri goes to EventFromCSVFile for import; the
			// import's return comes back as REQUEST_CODE_GETEVENTFROMCSV.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("file/*");
				startActivityForResult(intent, REQUEST_CODE_READCSV);
				String FilePath = data.getData().getPath();
				if (Util.debug)
					Log.d(TAG, "[onActivityResult] FilePath=" + FilePath);

				CharSequence text = "Read filename: " + FilePath;
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(this, text, duration);
				toast.show();
				finishActivity(REQUEST_CODE_READCSV);
				Intent csvIntent = new Intent(this, EventFromCSVFile.class);
				csvIntent.putExtra("file_csv", FilePath);
				startActivityForResult(csvIntent, REQUEST_CODE_GETEVENTFROMCSV);
			}

		} else if (requestCode == REQUEST_CODE_GETEVENTFROMCSV) {
			// Preferences are read again after the import activity returns.
			finishActivity(REQUEST_CODE_GETEVENTFROMCSV);
			GetSharedPreferences();
		} else if (requestCode >= RESULT_PICK_CONTACT) {
			// resultCode < 0 covers RESULT_OK (-1). The request code minus RESULT_PICK_CONTACT is
			// the list position. That position gives the timer id whose person row in event 0
			// receives the contact id, and the description is set to a single space.
			if (resultCode < 0) {
				if (Util.debug)
					Log.d(TAG, "[onActivityResult] Naming Timer -> Return from contact");
				int userRow = requestCode - RESULT_PICK_CONTACT;
				int rowId = list.get(userRow).getId();
				Uri contactData = data.getData();
				Cursor c = null;
				try {
					c = getContentResolver().query(contactData, null, null,
							null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the first contact row is used; its _ID becomes the stored person id.
				if (c.moveToFirst()) {
					int contactid = c.getInt(c
							.getColumnIndexOrThrow(Contacts.People._ID));
					if (Util.debug)
						Log.d(TAG, "[onActivityResult] Contact ID  ="
								+ contactid);
					openEventDB();
					if (Util.debug)
						Log.d(TAG, "[onActivityResult] Get Cursor for rowID="
								+ rowId);
					Cursor EventDBCursor = mDbEventHelper
							.fetchIdbyEventId_Order(0, rowId);
					if (Util.debug)
						Log.d(TAG, "[onActivityResult] Get eventDBid");
					long eventDBid = EventDBCursor.getLong(EventDBCursor
							.getColumnIndexOrThrow("_id"));
					if (Util.debug)
						Log.d(TAG, "[onActivityResult] updateEventPerson_PersonId");
					mDbEventHelper.updateEventPerson_PersonId(eventDBid,
							contactid);
					mDbEventHelper.updateEventPerson_Tmp2(eventDBid, " ");
					if (Util.debug)
						Log.d(TAG, "[onActivityResult] Finished Update person from Contact Selection");
					if (Util.debug)
						Log.d(TAG, "[onActivityResult] close Cursor");
					EventDBCursor.close();
				}
				c.close();
			}
		}
		if (Util.debug)
			Log.d(TAG, "[onActivityResult] Finished onActivityResult");
	}

	/**
	 * Creates and opens the event adapter only when mStatusDBOpenEvent is false, so repeated calls
	 * reuse the one already open.
	 */
	void openEventDB() {
		if (Util.debug)
			Log.d(TAG, "[openEventDB] Check to open mStatusDBOpenEvent = "
					+ mStatusDBOpenEvent);
		if (!mStatusDBOpenEvent) {
			mDbEventHelper = new EventDBAdapter(this);
			mDbEventHelper.open();
			mStatusDBOpenEvent = true;
		}
	}

	/**
	 * The countdown panel and the live result panel take turns. Showing the countdown hides the
	 * live result, and hiding it brings the live result back, but only if the user has it switched
	 * on. isVisibleLiveResult itself never changes here.
	 */
	void CountDownTimerVisibility(boolean isVisible) {
		if (Util.debug)
			Log.d(TAG, "[CountDownTimerVisibility] isVisible=" + isVisible);
		if (Util.debug)
			Log.d(TAG, "[CountDownTimerVisibility] isVisibleLiveResult="
					+ isVisibleLiveResult);
		if (isVisible) {
			mCountDownInfoView.setVisibility(View.VISIBLE);
			isVisibleCountDown = true;
			if (isVisibleLiveResult) {
				LiveResultVisibility(View.GONE);
			}
		} else {
			mCountDownInfoView.setVisibility(View.GONE);
			isVisibleCountDown = false;
			if (isVisibleLiveResult) {
				LiveResultVisibility(View.VISIBLE);
			}
		}
	}

	void LiveResultInit() {
		// Rebuilt with the current NUMBERTIMERS on every home-screen resume; addAction,
		// minusAction and applyTimerNumber keep that count in step between resumes.
		mLiveResult = new MultiTimerLiveResult(this, NUMBERTIMERS, -1);
		mLiveResult.setDB(mDbHelper, mDbEventHelper);
		mLiveResult.setList(resultList);
	}

	/**
	 * mSelectedRow is a list position, or -1 for no particular timer, which also makes LapNr -1.
	 * LAP mode shows and queries lap LapNr - 1, so a timer whose chrono lap number is 4 shows lap
	 * 3, and a MISSED_POS answer is retried once. Any other mode labels the panel Final and passes
	 * 0 instead of 3 as the first argument.
	 */
	void LiveResultShow(int mSelectedRow, String mode) {
		int timerId, LapNr;
		String resultHotList;
		mLiveResultIntro.setVisibility(View.GONE);

		if (mSelectedRow >= 0) {
			TimerRow obj = list.get(mSelectedRow);
			timerId = obj.getId(); // for displayed number
			if (Util.debug)
				Log.d(TAG, "[LiveResultShow] timerId=" + timerId
						+ ", timerpos=" + mSelectedRow);
			LapNr = (int) mTimerRow[timerId].getChronoLapNrLong();
		} else {
			timerId = -1;
			LapNr = -1;
		}
		mLiveResult.setDB(mDbHelper, mDbEventHelper);
		if (mode.equals("LAP")) {
			mTVLiveResultLapNr.setText(""+(LapNr - 1));
			mTVLiveResultLapLabel.setText("Lap");
			resultHotList = mLiveResult.CreateHotlist(3, 2, LapNr - 1, timerId);
			if (resultHotList.equals("MISSED_POS")) {
				if (Util.debug)
					Log.d(TAG, "[LiveResultShow] RESULT_ =" + resultHotList + " MISSED -> Repeat");
				resultHotList = mLiveResult.CreateHotlist(3, 2, LapNr - 1, timerId);
			}
		} else {
			mTVLiveResultLapNr.setText("");
			mTVLiveResultLapLabel.setText("Final");
			resultHotList = mLiveResult
					.CreateHotlist(0, 2, LapNr - 1, timerId);
		}
		mLiveResultAdapter.notifyDataSetChanged();
		if (Util.debug)
			Log.d(TAG, "[LiveResultShow] RESULT_ =" + resultHotList);

	}

	/**
	 * Empties the live result rows in place and shows the intro panel again; it is called after
	 * each save or reset.
	 */
	void LiveResultClear() {
		resultList.clear();
		mLiveResultAdapter.notifyDataSetChanged();
		mTVLiveResultLapNr.setText("");
		mTVLiveResultLapLabel.setText("");
		mLiveResultIntro.setVisibility(View.VISIBLE);
	}

	/**
	 * Only GONE and VISIBLE change the panel; any value also refreshes the toggle icon from
	 * isVisibleLiveResult.
	 */
	void LiveResultVisibility(int visibleStatus) {
		if (visibleStatus == View.GONE) {
			mLiveViewlayout.setVisibility(View.GONE);
		} else if (visibleStatus == View.VISIBLE) {
			mLiveViewlayout.setVisibility(View.VISIBLE);
		}
		if (isVisibleLiveResult) {
			mLiveResultButton.setImageDrawable(icn_liveresult_switchOn);
		} else {
			mLiveResultButton.setImageDrawable(icn_liveresult_switchOff);
		}
	}

	// check if Livere Result should be displayed or not
	void LiveResultVisibilitySet() {
		// Applies isVisibleLiveResult: off hides the panel at once, while on shows it only when no
		// countdown panel is up.
		if (!isVisibleLiveResult) {
			mLiveViewlayout.setVisibility(View.GONE);
			
			mLiveResultButton.setImageDrawable(icn_liveresult_switchOn);
		} else {
			// While the countdown panel is up the live result stays hidden;
			// CountDownTimerVisibility shows it again when the countdown ends.
			if (!isVisibleCountDown) {
				mLiveViewlayout.setVisibility(View.VISIBLE);
			}
			mLiveResultButton.setImageDrawable(icn_liveresult_switchOff);
		}
	}

	/**
	 * Same guard as openEventDB, applied to the timer database.
	 */
	void openTimerDB() {
		if (Util.debug)
			Log.d(TAG, "[openTimerDB] Check to open mStatusDBOpen = "
					+ mStatusDBOpen);
		if (!mStatusDBOpen) {
			mDbHelper = new TimerDBAdapter(this);
			mDbHelper.open();
			mStatusDBOpen = true;
		}
	}

	/**
	 * Builds the screen once, from onCreate: theme colors, the three quick action popups (event
	 * file actions, row layout and sorting), fonts, the countdown and live result panels, the
	 * buttons and the action bar title.
	 */
	void guiSetup() {
		LinearLayout LLtimerList = (LinearLayout) findViewById(R.id.multitimerlist);
		LinearLayout LLRaceControl = (LinearLayout) findViewById(R.id.race_control);
		// Only these three themes set colors; actionButtonColor stays at its default 0 for any
		// other theme value.
		if (Util.THEME == R.style.Theme_Sherlock_Light) {
			LLtimerList.setBackgroundColor(getResources().getColor(
					R.color.lightgrey));
			LLRaceControl.setBackgroundColor(getResources().getColor(
					R.color.lightgreybutton));
			actionButtonColor = color_black;

		} else if (Util.THEME == R.style.Theme_Sherlock_Light_DarkActionBar) {
			LLtimerList.setBackgroundColor(getResources().getColor(
					R.color.lightgrey));
			LLRaceControl.setBackgroundColor(getResources().getColor(
					R.color.darkgrey));
			actionButtonColor = color_white;
		} else if (Util.THEME == R.style.Theme_Sherlock) {
			LLtimerList.setBackgroundColor(getResources().getColor(
					R.color.darkgrey));
			LLRaceControl.setBackgroundColor(getResources().getColor(
					R.color.darkgreybutton));
			actionButtonColor = color_white;
		}

		// File
		final ActionItem saveEventItem = new ActionItem(1, "Save Event",
				getResources().getDrawable(R.drawable.icn_action_save));
		final ActionItem getEventItem = new ActionItem(2, "Get Stored Event",
				getResources().getDrawable(
						R.drawable.icn_action_row_layout_standard));
		final ActionItem eventNameItem = new ActionItem(3, "Set Event Name",
				getResources().getDrawable(R.drawable.icn_action_labels));
		final ActionItem csvEventItem = new ActionItem(4,
				"Read Event from CSV",
				getResources().getDrawable(R.drawable.icn_action_download));

		// Event file popup; action ids 1 to 4 select save, load, rename and CSV import.
		final QuickAction qa = new QuickAction(this, 1);
		qa.addActionItem(saveEventItem);
		qa.addActionItem(getEventItem);
		qa.addActionItem(eventNameItem);
		qa.addActionItem(csvEventItem);

		// setup the action item click listener
		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == 1) { // Save
					// NUMBERTIMERS of -1 means every timer was removed, which leaves nothing to
					// save.
					if (NUMBERTIMERS >= 0) {
						Intent intent = new Intent(MultiTimer.this,
								EventSave.class);
						intent.putExtra("cat_level", 1);
						intent.putExtra("event_name", mEventName);
						if (Util.debug)
							Log.d(TAG,
									" [mbuttonRemove1Listener] putExtras String=cat_level");
						MultiTimer.this.startActivity(intent);
					} else {
						CharSequence text = "No timers available for saving!!!";
						final Toast toast = Toast.makeText(MultiTimer.this,
								text, 14);
						toast.show();
					}

				} else if (actionId == 2) { // Get Event
					Intent intent = new Intent(MultiTimer.this, EventList.class);
					intent.putExtra("cat_level", 1);
					if (Util.debug)
						Log.d(TAG, " [EventGetListener] putExtras String=cat_level");
					MultiTimer.this.startActivityForResult(intent, REQUEST_CODE_EVENTGET);
					qa.dismiss();
				} else if (actionId == 3) { // Change Event Name
					setEventName();
					qa.dismiss();
				} else if (actionId == 4) { // Get Event from CSV
					showDialog(4);
					qa.dismiss();
				}
			}
		});

		// setup on dismiss listener
		qa.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// rowLayout
		final ActionItem rowLayout1 = new ActionItem(
				0,
				"Standard timer layout",
				getResources().getDrawable(
						R.drawable.icn_action_row_layout_standard));
		final ActionItem rowLayout2 = new ActionItem(1,
				"Compact timer layout",
				getResources().getDrawable(
						R.drawable.icn_action_row_layout_compact));
		// Row layout popup: the chosen id becomes prefRowLayout (0 standard, 1 compact) and the
		// refresh redraws the rows with it. PutSharedPref stores it later as
		// key_multitimer_rowformat.
		final QuickAction qarL = new QuickAction(this);
		qarL.addActionItem(rowLayout1);
		qarL.addActionItem(rowLayout2);

		// setup the action item click listener
		qarL.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == 0) { // Layout 0
					prefRowLayout = 0;
				} else if (actionId == 1) { // Layout 1
					prefRowLayout = 1;
				}
				mTimerAdapter.notifyDataSetChanged();
			}
		});

		// setup on dismiss listener
		qarL.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// sort
		final ActionItem sortFirst = new ActionItem(
				0,
				"Move row to end at lap and stop",
				getResources().getDrawable(R.drawable.btn_check_on_holo_dark));
		// The check icon mirrors the stored lap_ordering_enable when the popup is built.
		prefLapOrderingEnable = mSharedPref.getBoolean("lap_ordering_enable",
				false);
		if (prefLapOrderingEnable) {
			sortFirst.setIcon(getResources().getDrawable(
					R.drawable.btn_check_on_holo_dark));
		} else {
			sortFirst.setIcon(getResources().getDrawable(
					R.drawable.btn_check_off_holo_dark));
		}
		final ActionItem baseOrderItem = new ActionItem(
				1,
				"Reset to base order",
				getResources().getDrawable(
						R.drawable.icn_action_row_sort_ascend));
		final ActionItem lapTimeAscendItem = new ActionItem(
				2,
				"Sort by laptime",
				getResources().getDrawable(
						R.drawable.icn_action_row_sort_ascend));
		final ActionItem lapTimeDescendItem = new ActionItem(
				3,
				"Sort by laptime",
				getResources().getDrawable(
						R.drawable.icn_action_row_sort_descend));
		final ActionItem runtimeAscendItem = new ActionItem(
				4,
				"Sort by runtime at lap",

				getResources().getDrawable(
						R.drawable.icn_action_row_sort_ascend));
		final ActionItem runtimeDescendItem = new ActionItem(
				5,
				"Sort by runtime at lap",

				getResources().getDrawable(
						R.drawable.icn_action_row_sort_descend));
		final ActionItem startNumberItem = new ActionItem(
				6,
				"Sort by start number",
				getResources().getDrawable(
						R.drawable.icn_action_row_sort_ascend));

		// Sorting popup, shown by mOrderResetbutton. Every sort action follows the same steps:
		// read the timer ids from the current list positions and fill the HashMap with id to
		// value. Then clear list, copy the map into the sorted TreeMap and re-add the rows in its
		// key order, telling each row its new position through setPosition.
		final QuickAction qa2 = new QuickAction(this);
		qa2.addActionItem(sortFirst);
		qa2.addActionItem(baseOrderItem);
		qa2.addActionItem(lapTimeAscendItem);
		qa2.addActionItem(lapTimeDescendItem);
		qa2.addActionItem(runtimeAscendItem);
		qa2.addActionItem(runtimeDescendItem);
		qa2.addActionItem(startNumberItem);

		mOrderResetbutton = (ImageButton) findViewById(R.id.OrderReset);
		mOrderResetbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				qa2.show(v);
			}
		});
		// setup the action item click listener
		qa2.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The toggle is saved with commit at once. This branch does not dismiss qa2, so
				// the popup stays open with the new icon.
				if (actionId == 0) {
					if (Util.debug)
						Log.d(TAG,
								"[setGUI]  Sort Action - Dynamic prefLapOrderingEnable="
										+ prefLapOrderingEnable);
					if (prefLapOrderingEnable) {
						// if true -> set to false
						prefLapOrderingEnable = false;
						sortFirst.setIcon(getResources().getDrawable(
								R.drawable.btn_check_off_holo_dark));
					} else {
						// if false -> set to true
						prefLapOrderingEnable = true;
						sortFirst.setIcon(getResources().getDrawable(
								R.drawable.btn_check_on_holo_dark));
					}
					qa2.updateActionItem(sortFirst);
					mSharedPrefEditor.putBoolean("lap_ordering_enable",
							prefLapOrderingEnable);
					mSharedPrefEditor.commit();
				}
				if (actionId == 1) {
					if (Util.debug)
						Log.d(TAG, "[setGUI]  Sort Action - Reset to base order");
					// Base order: each id is its own value, so the TreeMap yields the ids in
					// ascending order, 0, 1, 2 and so on.
					mapElapsed.clear();
					sortedMapElapsed.clear();
					for (int i = 0; i <= NUMBERTIMERS; i++) { // copy
						if (Util.debug) {
							TimerRow obj = list.get(i);
							int x = obj.getId();
							Log.d(TAG, "[setGUI] pos 1. Reset to base order: nrtimers="
									+ NUMBERTIMERS + ", i= " + i + ", id=" + x);
						}
						TimerRow obj = list.get(i);
						int id = obj.getId();
						mapElapsed.put(id, (long) id);
					}
					list.clear(); // clear DragDrop List

					sortedMapElapsed.putAll(mapElapsed);
					int i = 0;
					for (Integer key : sortedMapElapsed.keySet()) {
						if (Util.debug) {
							String st = String.valueOf(sortedMapElapsed
									.get(key));
							Log.d(TAG, "[setGUI]  1th button: key/value: " + key + "/"
									+ st);
						}
						list.add(mTimerRow[key]);
						mTimerRow[key].setPosition(i, "MT-sort startnumber");
						i++;
					}
					mTimerAdapter.notifyDataSetChanged();
					qa2.dismiss();
				} else if (
				// Position 2
				actionId == 2) {
					// Ascending lap time, each value offset by 1000. Example: ids 0 and 1 with lap
					// times 5000 and 3000 give 6000 and 4000, so id 1 comes first.
					mapElapsed.clear();
					sortedMapElapsed.clear();
					for (int i = 0; i <= NUMBERTIMERS; i++) { // copy

						TimerRow obj = list.get(i);
						int id = obj.getId();
						if (Util.debug)
							Log.d(TAG, "[setGUI] pos 2. Sort by laptime: nrtimers="
									+ NUMBERTIMERS + ", i= " + i + ", id=" + id);
						mapElapsed.put(id,
								mTimerRow[id].getChronoLapTimeLong() + 1000);
					}
					list.clear(); // clear DragDrop List

					sortedMapElapsed.putAll(mapElapsed);
					int i = 0;
					for (Integer key : sortedMapElapsed.keySet()) {
						if (Util.debug) {

							String st = String.valueOf(sortedMapElapsed
									.get(key));
							Log.d(TAG, "[setGUI]  2th button: key/value: " + key + "/"
									+ st);
						}
						list.add(mTimerRow[key]);
						mTimerRow[key].setPosition(i, "MT-2 Sort by laptime");
						i++;
					}
					mTimerAdapter.notifyDataSetChanged();
					qa2.dismiss();
				} else if (
				// pos -> 3
				actionId == 3) {
					// Same values as the ascending lap sort, placed in the reverse map so the
					// larger lap time comes first.
					mapElapsedReverse.clear();
					sortedMapElapsedReverse.clear();
					for (int i = 0; i <= NUMBERTIMERS; i++) { // copy

						TimerRow obj = list.get(i);
						int id = obj.getId();
						if (Util.debug)
							Log.d(TAG,
									"[setGUI] 3. pos Sort runtime at lap: nrtimers="
											+ NUMBERTIMERS + ", i= " + i
											+ ", id=" + id);
						mapElapsedReverse.put(id,
								mTimerRow[id].getChronoLapTimeLong() + 1000);
					}
					list.clear(); // clear DragDrop List

					sortedMapElapsedReverse.putAll(mapElapsedReverse);
					int i = 0;
					for (Integer key : sortedMapElapsedReverse.keySet()) {
						if (Util.debug) {
							String st = String.valueOf(sortedMapElapsedReverse
									.get(key));
							Log.d(TAG, "[setGUI]  3th button: key/value: " + key + "/"
									+ st);
						}
						list.add(mTimerRow[key]);
						mTimerRow[key].setPosition(i, "MT- 3 Sort by laptime");
						i++;
					}
					mTimerAdapter.notifyDataSetChanged();
					qa2.dismiss();
				} else if (
				// pos -> 4 runtime at last lap
				actionId == 4) {
					// Ascending run time at the current lap, taken from getChronoLapRuntimeLong
					// plus 1000.
					mapElapsed.clear();
					sortedMapElapsed.clear();
					for (int i = 0; i <= NUMBERTIMERS; i++) { // copy

						TimerRow obj = list.get(i);
						int id = obj.getId();
						if (Util.debug)
							Log.d(TAG, "[setGUI] 4. pos Sort runtime at lap: nrtimers="
									+ NUMBERTIMERS + ", i= " + i + ", id=" + id);
						mapElapsed.put(id,
								mTimerRow[id].getChronoLapRuntimeLong() + 1000);
					}
					list.clear(); // clear DragDrop List

					sortedMapElapsed.putAll(mapElapsed);
					int i = 0;
					for (Integer key : sortedMapElapsed.keySet()) {
						if (Util.debug) {
							String st = String.valueOf(sortedMapElapsed
									.get(key));
							Log.d(TAG, "[setGUI]  4th button: key/value: " + key + "/"
									+ st);
						}
						list.add(mTimerRow[key]);
						mTimerRow[key].setPosition(i, "MT-Sort by runtime at lap");
						i++;
					}
					mTimerAdapter.notifyDataSetChanged();
					qa2.dismiss();
				} else if (
				// pos -> 5 runtime at last lap
				actionId == 5) {
					// Descending run time at the lap, through the reverse comparator.
					mapElapsedReverse.clear();
					sortedMapElapsedReverse.clear();
					for (int i = 0; i <= NUMBERTIMERS; i++) { // copy

						TimerRow obj = list.get(i);
						int id = obj.getId();
						if (Util.debug)
							Log.d(TAG, "[setGUI] 5. pos Sort runtime at lap: nrtimers="
									+ NUMBERTIMERS + ", i= " + i + ", id=" + id);
						mapElapsedReverse.put(id,
								mTimerRow[id].getChronoLapRuntimeLong() + 1000);
					}
					list.clear(); // clear DragDrop List

					sortedMapElapsedReverse.putAll(mapElapsedReverse);
					int i = 0;
					for (Integer key : sortedMapElapsedReverse.keySet()) {
						if (Util.debug) {
							String st = String.valueOf(sortedMapElapsedReverse
									.get(key));
							Log.d(TAG, "[setGUI]  5th button: key/value: " + key + "/"
									+ st);
						}
						list.add(mTimerRow[key]);
						mTimerRow[key].setPosition(i, "MT-Sort by runtime at lap");
						i++;
					}
					mTimerAdapter.notifyDataSetChanged();
					qa2.dismiss();
				} else if (
				// Position 6 startnumber
				actionId == 6) {
					// Start-number sort on strings. Numeric numbers are zero-padded to five digits
					// so that text order matches number order, and the timer id is appended so
					// every value differs. Example: number 7 on id 2 gives 000072 and number 12 on
					// id 0 gives 000120, so id 2 sorts first. Non-numeric numbers keep their text
					// and follow String.compareTo.
					mapStartNr.clear();
					sortedMapStartNr.clear();
					for (int i = 0; i <= NUMBERTIMERS; i++) { // copy

						TimerRow obj = list.get(i);
						int id = obj.getId();
						if (Util.debug)
							Log.d(TAG, "[setGUI] pos 2. Sort by laptime: nrtimers="
									+ NUMBERTIMERS + ", i= " + i + ", id=" + id);
						String UserNumber = ""
								+ mTimerRow[id].getUserNumber();
						try {
							int num = Integer.parseInt(UserNumber);
							UserNumber = String.format("%05d", num);
						} catch (NumberFormatException e) {
						}
						Log.d(TAG, "[setGUI]  Sort by startnumber: Pur id/UserNumber: "
								+ id + " " + UserNumber);

						mapStartNr.put(id, "" + UserNumber + id);
					}
					list.clear(); // clear DragDrop List

					sortedMapStartNr.putAll(mapStartNr);
					int i = 0;
					for (Integer key : sortedMapStartNr.keySet()) {
						if (Util.debug) {
							String st = String.valueOf(sortedMapElapsed
									.get(key));
							Log.d(TAG, "[setGUI]  Sort by startnumber: key/value: "
									+ key + "/" + st);
						}
						list.add(mTimerRow[key]);
						mTimerRow[key].setPosition(i,
								"MT-2 Sort by start number");
						i++;
					}
					mTimerAdapter.notifyDataSetChanged();
					qa2.dismiss();
				}
			}
		});

		// setup on dismiss listener
		qa2.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// LITE shows the upgrade text with clickable links; other brandings collapse the line to
		// height 0.
		mTVProInfo = (TextView) findViewById(R.id.pro_info);
		if (Util.SPORTS_TIMER_BRANDING.equals("LITE")) {
			mTVProInfo.setText(Html.fromHtml(mTextBuyProVersionLink));
		} else {
			mTVProInfo.setHeight(0);
		}
		mTVProInfo.setMovementMethod(LinkMovementMethod.getInstance());

		// Fonts load from the app assets, and createFromAsset fails if a file is missing.
		Typeface LCDtypeface = Typeface.createFromAsset(getAssets(),
				"LCDBOLD.ttf");

		TextView startOptionInfoText = (TextView) findViewById(R.id.titelstartoption);
		startOptionInfoText.setTextColor(actionButtonColor);
		mCountDownInfoView = (LinearLayout) findViewById(R.id.countdowninfo);
		TextView countDownInfoText = (TextView) findViewById(R.id.titelcountdown);
		countDownInfoText.setTextColor(actionButtonColor);
		mCountDownCounter = (TextView) findViewById(R.id.countdown_counter);
		mCountDownCounter.setTypeface(LCDtypeface);
		mCountDownCounter.setTextColor(actionButtonColor);

		// Called before mLiveViewlayout is looked up. This works because isVisibleLiveResult is
		// still false here: GetSharedPreferences has not run yet in onCreate.
		CountDownTimerVisibility(false);

		resultListView = (ListView) findViewById(R.id.liveResultList);
		mLiveResultIntro = (LinearLayout) findViewById(R.id.ll_liveresultintro);
		mLiveResultIntro.setVisibility(View.VISIBLE);
		Typeface Leadtypeface = Typeface.createFromAsset(getAssets(),
				"ProstoOne-Regular.ttf");
		mAppNameText = (TextView) findViewById(R.id.liveeventintrotitel);
		mAppNameText.setTypeface(Leadtypeface);
		color_white = getResources().getColor(R.color.white);

		mLiveViewlayout = (LinearLayout) findViewById(R.id.liveevent);

		// The adapter wraps resultList, the same list LiveResultInit hands to
		// MultiTimerLiveResult.
		mLiveResultAdapter = new MultiTimerLiveResultAdapter(this,
				R.layout.multitimer_liveresult_row, resultList);
		resultListView.setAdapter(mLiveResultAdapter);
		mTVLiveResultLapLabel = (TextView) findViewById(R.id.lr_laplabel);
		mTVLiveResultLapLabel.setTextColor(actionButtonColor);
		mTVLiveResultLapLabel.setText("");
		mTVLiveResultLapNr = (TextView) findViewById(R.id.lr_lapnumber);
		mTVLiveResultLapNr.setTextColor(actionButtonColor);
		mTVLiveResultLapNr.setText("");

		// With mLiveViewlayout now found, the countdown panel is hidden and the live panel starts
		// hidden. setButtonStartStopStatus decides the real visibility later.
		CountDownTimerVisibility(false);
		mLiveViewlayout.setVisibility(View.GONE);

		// ---------------- set up start stop -------------------
		mUpbutton = (ImageButton) findViewById(R.id.up);
		// The up button steps the state through upAction without starting or stopping any timer.
		mUpbutton.setOnClickListener(mUpListener);
		// mStartButton and startbutton reference the same view id, one as a TextView and one as a
		// Button.
		mStartButton = (TextView) findViewById(R.id.mt_startstop);
		mStartButton.setTextSize(16);
		startbutton = (Button) findViewById(R.id.mt_startstop);
		// The main button runs StartStopAction; the volume up key reaches it too, through
		// dispatchKeyEvent.
		startbutton.setOnClickListener(mStartStopListener);
		startbutton.setTextColor(actionButtonColor);
		mResultListButton = (ImageButton) findViewById(R.id.resultlist);
		mResultListButton.setOnClickListener(mResultListListener);
		mLiveResultButton = (ImageButton) findViewById(R.id.liveresult);
		mLiveResultButton.setOnClickListener(LiveResultButtonListener);
		mStartOptionButton = (ImageButton) findViewById(R.id.startoption);
		mStartOptionButton.setOnClickListener(mStartOptionListener);
		// ---------- Actionbar ---------------
		getSupportMenuInflater();
		// The title uses the same font as the intro text, through a TypefaceSpan across the whole
		// string.
		SpannableString s = new SpannableString("MultiTimer");
		s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mActionBar = getSupportActionBar();
		// Home-as-up is enabled, and onOptionsItemSelected finishes the activity on it.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(s);
		mActionBar.setSubtitle("Your Event Name");

		mActionModeEventisActive = false;
	}

	/**
	 * The item ids here are the cases handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 2, 0, "Edit event").setIcon(R.drawable.icn_action_row_layout_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 3, 0, R.string.menu_share).setIcon(
				R.drawable.icn_action_share).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 9, 0,
				R.string.menu_save_csv).setIcon(R.drawable.icn_action_save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 1, 0, R.string.menu_setup).setIcon(
				R.drawable.action_settings).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 6, 0, R.string.menu_history).setIcon(
				R.drawable.icn_menu_result).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent launchResultsIntent = null;
		Intent launchPreferencesIntent = null;
		boolean flag = true;
		switch (item.getItemId()) {
		// Shares the tab-separated result text from ResultDataforCSV as plain text.
		case 3:
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String TimerResult = ResultDataforCSV();
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					TimerResult);
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"SportsTimer Result from MultiTimer");
			startActivity(Intent.createChooser(sharingIntent, "Share using"));
			break;
		case 4:
			showDialog(0);
			break;
		case 1:
			launchPreferencesIntent = new Intent().setClass(this,
					TimerSetup.class);
			startActivityForResult(launchPreferencesIntent,
					REQUEST_CODE_PREFERENCES);
			break;
		case 2: // Edit mode
			startActionMode(new EventEditActionMode());
			break;
		case 6:
			launchResultsIntent = new Intent().setClass(this, ResultList.class);
			startActivityForResult(launchResultsIntent, REQUEST_CODE_RESULTLIST);
			break;
		case 9: // Save CSV
			OptionsActionFile();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			flag = false;
			break;
		}
		// Returning false for unknown ids reports the item as not handled.
		return flag;
	}

	/**
	 * Reads the wake lock flag, default true; onResume and onPause use it to pair acquire and
	 * release.
	 */
	public void GetSharedPref_WakeLock() {
		prefWakeLock = mSharedPref.getBoolean("key_system_wakelock", true);
		if (prefWakeLock) {
			mSharedPrefEditor.putBoolean("key_system_wakelock", prefWakeLock);
		}
	}

	/**
	 * Loads every stored setting into fields and statics, then checks the stored timer order. It
	 * ends by applying the screen orientation and refreshing the start button, so startbutton must
	 * already exist.
	 */
	public void GetSharedPreferences() {
		prefUpgrade = mSharedPref.getString("app-version-lt", "3");
		prefWakeLock = mSharedPref.getBoolean("key_system_wakelock", true);
		Util.formatTimer = mSharedPref.getString("format-time-display", "0");
		mEventCatId1 = mSharedPref.getLong("multitimer_eventcatid1", 9999);
		mEventCatId2 = mSharedPref.getLong("multitimer_eventcatid2", 9999);
		mEventCatId3 = mSharedPref.getLong("multitimer_eventcatid3", 9999);
		mEventName = mSharedPref.getString("multitimer_eventcattxt",
				"Not a saved event");
		mEventDBId = mSharedPref.getLong("multitimer_eventcatdbid", 9999);
		prefVibrate = mSharedPref.getBoolean("key_laptimer_vibrate", true);
		prefVolumeControl = mSharedPref.getBoolean("key_volume_control", false);
		// The default 2 means three timers.
		NUMBERTIMERS = mSharedPref.getInt("multitimer_numbertimers", 2);
		mStartStopStatus = mSharedPref.getString("mtbuttonmode", SSS_RESETED);
		prefRowLayout = mSharedPref.getInt("key_multitimer_rowformat", 0);
		mScreenOrientation = mSharedPref.getString("screen_orientation_mode",
				"SCREEN_ORIENTATION_SENSOR");
		String themeString = mSharedPref.getString("key_screen_theme", ""
				+ R.style.Theme_Sherlock);
		// The theme is stored as text holding the style resource id, and PutSharedPref writes it
		// back the same way. A non-numeric value makes parseInt throw.
		Util.THEME = Integer.parseInt(themeString);
		isVisibleLiveResult = mSharedPref.getBoolean("key_liveresult_visible",
				true);
		prefIntervalStartEnable = mSharedPref.getBoolean(
				"intervalstart_enable", false);
		prefIntervalStartSignalEnable = mSharedPref.getBoolean(
				"intervalstart_ringtone_enable", false);
		// These settings are stored as strings, so they are parsed here; a non-numeric value
		// throws NumberFormatException.
		prefIntervalStartDelayTime = Integer.valueOf(mSharedPref.getString(
				"intervalstart_delaytime", "5"));
		prefWaveStartEnable = mSharedPref.getBoolean("wavestart_enable", false);
		prefWaveNumberOfTimers = Integer.valueOf(mSharedPref.getString(
				"wavestart_numberoftimers", "2"));
		prefCountdownStartEnable = mSharedPref.getBoolean("countdown_enable",
				false);
		prefIntervalStartCountdown = Integer.valueOf(mSharedPref.getString(
				"countdown_time", "5"));
		prefCountdownStartIsRunning = mSharedPref.getBoolean(
				"countdown_isrunning", false);
		prefCountdownStartTime = mSharedPref.getLong("countdown_starttime", 0);
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] prefCountdownStartTime = "
					+ prefCountdownStartTime);
		prefLapOrderingEnable = mSharedPref.getBoolean("lap_ordering_enable",
				false);
		// The stored order is timer ids joined by '-' with a trailing '-', as PutSharedPref writes
		// it. The default lists ids 0 to 9.
		String timerOrder = mSharedPref.getString("multitimer_order",
				"0-1-2-3-4-5-6-7-8-9-");
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] timerOrder.length = "
					+ timerOrder.length());
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] NUMBERTIMERS      = "
					+ NUMBERTIMERS);
		Log.d(TAG, "[GetSharedPreferences] NUMBERTIMERS      = " + NUMBERTIMERS);
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] timerOrder = " + timerOrder);
		Log.d(TAG, "[GetSharedPreferences] timerOrder from preferences = "
				+ timerOrder);
		// Duplicate check: split on '-', sort the pieces as strings and count equal neighbors.
		// Example: 0-2-0- splits to 0, 2, 0, sorts to 0, 0, 2 and counts one duplicate.
		Pattern p = Pattern.compile("-");
		String[] temp = p.split(timerOrder);
		Arrays.sort(temp);
		// find duplicates
		int duplicates = 0;
		for (int i = 1; i < temp.length; i++) {
			if (temp[i].equals(temp[i - 1])) {
				duplicates++;
			}
		}
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] duplicates = " + duplicates);
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] timerOrder = " + timerOrder);
		// The guard keeps an empty string from being cut.
		if (timerOrder.length() > 0) {
			// drop the trailing separator
			timerOrder = timerOrder.substring(0, timerOrder.length() - 1);
		}
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] After Substr -> timerOrder = "
					+ timerOrder);
		/**
		 * Convert String to StringTokenizer followed by ArrayList
		 */
		mOrderTimer = new ArrayList<String>();
		// StringTokenizer skips empty pieces, so each token is exactly one id.
		StringTokenizer tokens = new StringTokenizer(timerOrder, "-");
		while (tokens.hasMoreTokens()) {
			mOrderTimer.add("" + tokens.nextElement());
		}

		int mOrderLen = mOrderTimer.size();
		if (Util.debug)
			Log.d(TAG, "[GetSharedPreferences] mOrderLen = " + mOrderLen);
		int as;
		// Any duplicate, or a count other than NUMBERTIMERS + 1, replaces the order with ids 0 to
		// NUMBERTIMERS. Example: the default order with NUMBERTIMERS 2 has 10 entries, more than
		// 3, so it becomes 0, 1, 2.
		if (duplicates > 0) {
			mOrderTimer.clear(); // case there are doubled values
			for (int i = 0; i <= NUMBERTIMERS; i++) {
				as = i;
				if (Util.debug)
					Log.d(TAG, "[GetSharedPreferences]Dupl. i=" + i
							+ ", Create: " + as);
				mOrderTimer.add("" + as);
			}
		} else if (mOrderLen < NUMBERTIMERS + 1) {
			mOrderTimer.clear();
			for (int i = 0; i <= NUMBERTIMERS; i++) {
				as = i;
				if (Util.debug)
					Log.d(TAG, "[GetSharedPreferences]to few -> new. i=" + i
							+ ", Create: " + as);
				mOrderTimer.add("" + as);
			}
		} else if (mOrderLen > NUMBERTIMERS + 1) { // Case user decrease number
													// of timers
			mOrderTimer.clear();
			for (int i = 0; i <= NUMBERTIMERS; i++) {
				as = i;
				if (Util.debug)
					Log.d(TAG, "[GetSharedPreferences]to many -> new. i=" + i
							+ ", Create: " + as);
				mOrderTimer.add("" + as);
			}

		}
		setScreenOrientation(mScreenOrientation);
		setButtonStartStopStatus();
	}

	/**
	 * Writes the current state back in one commit. The timer order is built from list, which must
	 * hold NUMBERTIMERS + 1 rows. Positions holding ids 2, 0 and 1 are stored as 2-0-1-, the
	 * format GetSharedPreferences parses.
	 */
	public void PutSharedPref() {

		mSharedPrefEditor.putBoolean("key_laptimer_vibrate", prefVibrate);
		mSharedPrefEditor.putInt("multitimer_numbertimers", NUMBERTIMERS);
		mSharedPrefEditor.putString("mtbuttonmode", mStartStopStatus);
		mSharedPrefEditor.putString("screen_orientation_mode",
				mScreenOrientation);
		mSharedPrefEditor.putInt("key_multitimer_rowformat", prefRowLayout);
		mSharedPrefEditor.putString("key_screen_theme", Util.THEME + "");
		mSharedPrefEditor.putString("multitimer_eventcattxt", mEventName);

		mSharedPrefEditor.putBoolean("countdown_isrunning",
				prefCountdownStartIsRunning);
		mSharedPrefEditor.putLong("countdown_starttime", prefCountdownStartTime);
		mSharedPrefEditor.putString("intervalstart_delaytime", ""
				+ prefIntervalStartDelayTime);
		mSharedPrefEditor.putString("wavestart_numberoftimers", ""
				+ prefWaveNumberOfTimers);
		mSharedPrefEditor.putString("countdown_time", ""
				+ prefIntervalStartCountdown);
		mSharedPrefEditor
				.putBoolean("key_liveresult_visible", isVisibleLiveResult);
		mSharedPrefEditor.putBoolean("lap_ordering_enable",
				prefLapOrderingEnable);

		String timerOrder = "";
		// store the current display order of the timers
		for (int i = 0; i <= NUMBERTIMERS; i++) { // copy
			TimerRow obj = list.get(i);
			int id = obj.getId();
			if (Util.debug)
				Log.d(TAG, "[>>PutSharedPref] pos: i = " + i + ",-> id=" + id
						+ ", NUMBERT=" + NUMBERTIMERS);
			timerOrder = timerOrder + obj.getId() + "-";
		}
		if (Util.debug)
			Log.d(TAG, "[>>PutSharedPref] timerOrder = " + timerOrder);
		mSharedPrefEditor.putString("multitimer_order", timerOrder);
		mSharedPrefEditor.commit();
	}

	/**
	 * With volume control on, volume up starts or stops on key release and volume down steps the
	 * button state on key press. Both keys are consumed on press and release, so the system volume
	 * stays unchanged. Other keys go through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnValue = false;
		if (prefVolumeControl) {
			// case user allow Vol up/down use
			int action = event.getAction();
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_UP) {
					StartStopAction();
				}
				returnValue = true;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_DOWN) {
					upAction();
				}
				returnValue = true;
				break;
			default:
				returnValue = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			// With volume control off the event is still dispatched normally, but false is
			// returned.
			super.dispatchKeyEvent(event);
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Main button handler: one press moves mStartStopStatus one step and acts on all rows with a
	 * shared press time. UNDEFINED saves stopped rows and resets them, and SAVING resets them
	 * without saving. RESETED starts directly, staggered or after a countdown, COUNTDOWN cancels
	 * the pending start and RUNNING stops every running row.
	 */
	public void StartStopAction() {
		if (prefVibrate)
			mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
		mCurrentPressTime = System.currentTimeMillis();
		mCountDownTime = 0;
		if (Util.debug)
			Log.d(TAG, "[>>mStartStopListener] mTimerCheck= " + mTimerCheck);
		int tstatus;
		if (mStartStopStatus.equals(SSS_UNDEFINED)) {
			// Each save creates one HISTORY event and one EVENT result; mEventResultId ties
			// together every row saved by this press.
			mEventResultId = mDbEventHelper.createEvent(mEventName, "HISTORY",
					0, 0, 0, "", 0, 0, 0) + 1000;
			mDbHelper.createResult(mEventName, "EVENT",
					-1, -1, -1, "Event", mEventResultId);
			// reset all and set to saving
			if (Util.debug)
				Log.d(TAG, "[>>StartStopAction] Check NUMBERTIMERS="
						+ NUMBERTIMERS);
			boolean firstSave = true;
			boolean maxResultReached=false;
			// Up to 12 timers (NUMBERTIMERS below 12) are saved inline on the UI thread; more go
			// through the progress dialog and ProgressThread. Only rows with chrono status 2 are
			// saved, each with its display position plus 1.
			if (NUMBERTIMERS < 12) {
				for (int i = 0; i <= NUMBERTIMERS; i++) { // copy
					TimerRow obj = list.get(i);
					int id = obj.getId();
					if (Util.debug)
						Log.d(TAG, "[>>StartStopAction] i=" + i);
					tstatus = mTimerRow[id].getChronoStatus();
					if (Util.debug)
						Log.d(TAG, "[>>StartStopAction] SAVING --- i=" + i
								+ ", id= " + id + ", tstatus= " + tstatus);
					if (tstatus == 2) {
						// saveHistory returns true when the history limit is reached. That row is
						// then left unreset and a limit dialog is built, once for each row that
						// hits the limit.
						maxResultReached=mTimerRow[id].saveHistory(
								mEventResultId, i+1);
						if (maxResultReached){
							AlertDialog.Builder builder = new AlertDialog.Builder(MultiTimer.this);
							builder.setTitle("Limit for "+Util.SPORTS_TIMER_BASE+ " "+Util.SPORTS_TIMER_BRANDING);
							if (Util.SPORTS_TIMER_BRANDING.equals("LITE")|| (Util.SPORTS_TIMER_BRANDING.equals("ONE"))){
								builder.setMessage("This version can save only up to "+ Util.maxHistorieEntries+" history results. Please delete the history or upgrade to the pro or event version. ");
								builder.setPositiveButton("Go to PRO version", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
										marketLaunch.setData(Uri.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerpro"));
										startActivity(marketLaunch);
									}
								});
								builder.setNegativeButton("Go to EVENT version", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
										marketLaunch.setData(Uri.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerevent"));
										startActivity(marketLaunch);
									}
								});
							}else{
								builder.setMessage("This version can save only up to "+ Util.maxHistorieEntries+" history results. Please delete the history ");
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
							}
							builder.setNegativeButton("Open History", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent(MultiTimer.this,
											ResultList.class);
									startActivity(intent);
								}
							});
							builder.create();
							builder.show();
						}else{
							// The toast shows once per press, before the first row is reset.
							if (firstSave) {
								CharSequence text = "Saving timing data to result history \n and reseting timer.";
								int duration = Toast.LENGTH_LONG;
								Toast.makeText(this, text, duration).show();
								firstSave = false;
							}
							mTimerRow[id].setChronoStatus(0, true);
						}
					}
				}
			} else {
				// The onPrepareDialog of PROGRESS_DIALOG starts the save thread.
				showDialog(PROGRESS_DIALOG);
			}

			// The state becomes RESETED in both paths, before the handler reports the end of a
			// threaded save.
			mTimerAdapter.notifyDataSetChanged();
			mTimerCheck = 0;
			mStartStopStatus = SSS_RESETED;
			// clear live result list
			LiveResultClear();
		} else if (mStartStopStatus.equals(SSS_SAVING)) {
			// reset all and set to init
			for (int i = 0; i <= NUMBERTIMERS; i++) { // copy
				// The SAVING reset walks rows by id from 0 to NUMBERTIMERS and resets stopped rows
				// (status 2) without writing history.
				tstatus = mTimerRow[i].getChronoStatus();
				if (Util.debug)
					Log.d(TAG, "[>>mStartStopListener] SSS_SAVING-- i=" + i
							+ ", tstatus= " + tstatus);
				if (tstatus == 2) {
					mTimerRow[i].setChronoStatus(0, true);
				}
			}
			mTimerCheck = 0;
			mStartStopStatus = SSS_RESETED;

			// clear live result list
			LiveResultClear();
		} else if (mStartStopStatus.equals(SSS_RESETED)) {
			// set all timers to start
			if (prefCountdownStartEnable) {
				// Countdown path: every ready row gets its absolute start time now, at press time
				// plus the countdown plus any interval delay. The countdown itself only updates
				// the display and switches the state to RUNNING at its end.
				mCountDownTime = prefIntervalStartCountdown;
				prefCountdownStartIsRunning = true;
				IntervalStartAllTimer(); // set number of helper times and start

				// The end time is stored as an absolute wall-clock value for onPause and onResume.
				prefCountdownStartTime = mCurrentPressTime + mCountDownTime;
				if (Util.debug)
					Log.d(TAG, "[>>mStartStopListener] prefCountdownStartTime= "
							+ prefCountdownStartTime);
				if (Util.debug)
					Log.d(TAG,
							"[>>mStartStopListener] prefCountdownStartIsRunning= "
									+ prefCountdownStartIsRunning);
				CountDownRun(prefIntervalStartCountdown);
				mStartStopStatus = SSS_COUNTDOWN;
			} else {
				// interval start
				if (prefIntervalStartEnable) {
					// Without a countdown, interval start staggers the rows from now; otherwise
					// StartAllTimer starts every ready row at the press time.
					mCountDownTime = 0;
					IntervalStartAllTimer(); // set number of helper times and
												// start
					mStartStopStatus = SSS_RUNNING;
				} else {
					mCountDownTime = 0;
					StartAllTimer();
					mStartStopStatus = SSS_RUNNING;
				}
			}
		} else if (mStartStopStatus.equals(SSS_COUNTDOWN)) {
			// Cancel Start clears pending starts and the countdown; cancelIntervallStart also sets
			// RESETED.
			cancelIntervallStart();
			mStartStopStatus = SSS_RESETED;
		} else if (mStartStopStatus.equals(SSS_RUNNING)) { // RUNNING
			// stop all + all checks
			for (int i = 0; i <= NUMBERTIMERS; i++) {
				// Every row with status 1 or 4 is stopped at the same press time; status 4 rows
				// are stopped too so they can be saved.
				tstatus = mTimerRow[i].getChronoStatus();
				if (Util.debug)
					Log.d(TAG, "[>>mStartStopListener] ------ i=" + i
							+ ", tstatus= " + tstatus);
				if (tstatus == 1) {
					mTimerRow[i].setChronoStatus(mCurrentPressTime, true);
				} else if (tstatus == 4) {
					// Statuscheck -> reset helper timer to allow save history
					mTimerRow[i].setChronoStatus(mCurrentPressTime, true);
				}
			}
			// UNDEFINED shows SAVE, so the next press writes the history.
			mStartStopStatus = SSS_UNDEFINED;
			LiveResultShow(-1, "STOP");
			LiveResultShow(-1, "STOP");
			LiveResultShow(-1, "STOP");
		}
		setButtonStartStopStatus();
		mTimerAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts down thisTime milliseconds and updates the counter every 300 ms. The rows already
	 * hold their absolute start times, so the end only plays the optional signal, hides the panel,
	 * clears the running flag and switches the state to RUNNING.
	 */
	public void CountDownRun(long thisTime) {
		CountDownStatusFrame();
		mCountDownStartTimer = new CountDownTimer(thisTime, 300) {
			@Override
			public void onTick(long millisUntilFinished) {
				CharSequence TS = Util.getCountDownTimeString(
						millisUntilFinished, 1);
				mCountDownCounter.setText("" + TS);
			}

			@Override
			public void onFinish() {
				if (prefIntervalStartSignalEnable)
					PlayRingtone();

				CountDownTimerVisibility(false);
				mCountDownCounter.setText("");
				prefCountdownStartIsRunning = false;
				mStartStopStatus = SSS_RUNNING;
				setButtonStartStopStatus();
				CountDownStatusFrame();
			}
		};
		mCountDownStartTimer.start();
	}

	/**
	 * Maps mStartStopStatus to a label and a color. In RESETED, later assignments override earlier
	 * ones: with countdown, interval and wave all on, the label ends as Ctd+Wave, and countdown
	 * alone gives Countdown. Every call also refreshes the countdown panel and the live result
	 * visibility.
	 */
	public void setButtonStartStopStatus() {
		if (mStartStopStatus.equals(SSS_RUNNING)) {
			startbutton.setText("Stop");
			startbutton.setBackgroundDrawable(btn_red);
		} else if (mStartStopStatus.equals(SSS_COUNTDOWN)) {
			if (prefCountdownStartIsRunning) {
				startbutton.setText("Cancel Start");
				startbutton.setBackgroundDrawable(btn_red);
			} else {
				startbutton.setText("Stop");
				startbutton.setBackgroundDrawable(btn_red);
			}
		} else if (mStartStopStatus.equals(SSS_UNDEFINED)) {
			startbutton.setText("SAVE");
			startbutton.setBackgroundDrawable(btn_grey);
		} else if (mStartStopStatus.equals(SSS_SAVING)) {
			startbutton.setText("Reset");
			startbutton.setBackgroundDrawable(btn_grey);
		} else if (mStartStopStatus.equals(SSS_RESETED)) { // RESETED
			if (prefIntervalStartEnable) {
				if (prefWaveStartEnable) {
					startbutton.setText("Wave Start");
				} else {
					startbutton.setText("Interval Start");
				}
			} else {
				startbutton.setText("Start");
			}
			if (prefCountdownStartEnable) {
				startbutton.setText("Countdown");
				if (prefIntervalStartEnable) {
					if (prefWaveStartEnable) {
						startbutton.setText("Ctd+Wave");
					} else {
						startbutton.setText("Ctd+Int.");
					}
				}
			}
			startbutton.setBackgroundDrawable(btn_green);
		}
		CountDownStatusFrame();
		LiveResultVisibilitySet();
	}

	/**
	 * Starts every ready row (status 0), walked by id, at one shared time: the press time plus
	 * mCountDownTime.
	 */
	public void StartAllTimer() {
		int tstatus;
		for (int i = 0; i <= NUMBERTIMERS; i++) { // start reseted
			tstatus = mTimerRow[i].getChronoStatus();
			if (Util.debug)
				Log.d(TAG, "[>>mStartStopListener] ----- i=" + i + ", tstatus= "
						+ tstatus);
			if (tstatus == 0) {
				mTimerRow[i].setChronoStatus(mCurrentPressTime
						+ mCountDownTime, true);
				// with countdownTime (zero or default 5) to set correct
				// start time without delay at beginning
			}
		}
		mTimerAdapter.notifyDataSetChanged();
	}

	/**
	 * The first pass counts ready rows (status 0) in display order and remembers the id of the
	 * first one. Without a countdown that first row starts at once and scheduling begins at list
	 * position 1. With a countdown nothing starts now and scheduling begins at position 0.
	 */
	public void IntervalStartAllTimer() {
		// differ between standard interval start and wave start
		int id;
		int i;
		int timerforrun = 0;
		int firstvalidtimer = -1;
		for (i = 0; i <= NUMBERTIMERS; i++) { // number of timers ready for run ->
												// list order
			TimerRow obj = list.get(i);
			id = obj.getId();
			mTstatus = mTimerRow[id].getChronoStatus();
			if (mTstatus == 0) {
				++timerforrun;
				if (timerforrun == 1) { // only for the first timer
					firstvalidtimer = id;
				}
			}
		}
		int start;
		if (prefCountdownStartEnable) {
			// timer will start after countdown counting
			// no timers should be started now
			start = 0;
		} else {
			// no countdown -> start one timer now with no delay
			if (timerforrun > 0) {
				mTimerRow[firstvalidtimer].setChronoStatus(mCurrentPressTime
						+ mCountDownTime, true);
			}
			start = 1; // one timer is started/set now -> reduce loop by one
		}

		// Interval start numbers the ready rows 1, 2, 3 and so on, while wave start groups them by
		// prefWaveNumberOfTimers. Example without countdown, wave size 2 and five ready rows: the
		// first row starts now and counts into wave 1, and the second joins wave 1 (index 0, no
		// delay). The third and fourth form wave 2 (index 1), and the fifth opens wave 3 (index
		// 2).
		int runCounter = 0;
		int waveCounter = start;
		int waveNumber = 1;
		if (timerforrun > start) {
			for (i = start; i <= NUMBERTIMERS; i++) {
				TimerRow obj = list.get(i);
				id = obj.getId();
				mTstatus = mTimerRow[id].getChronoStatus();
				if (mTstatus == 0) {
					// Step 1: Check if wave start is used or only intervall
					if (!prefWaveStartEnable) {
						// Normal interval start
						runCounter++;
						StartTimerWithDelay(id, runCounter);
					} else {
						// wave start
						waveCounter++;
						if (waveCounter > prefWaveNumberOfTimers) {
							waveCounter = 1;
							waveNumber++;
						}
						// With a countdown, waveNumber is passed unchanged and StartTimerWithDelay
						// subtracts one itself when interval start is on. Example with wave size
						// 2: rows 1 and 2 get 1 and row 3 gets 2, giving delays 0, 0 and one
						// interval.
						if (prefCountdownStartEnable) {
							StartTimerWithDelay(id, waveNumber);
						} else {
							StartTimerWithDelay(id, waveNumber - 1);
							// reduce by one because first timer is started
							// before
						}
					}
				}
			}
		}

	}

	/**
	 * Gives row timerId its absolute start time. Without a countdown the delay is the interval
	 * times Itimer. With countdown and interval start it is the interval times (Itimer - 1), so
	 * the first row starts right when the countdown ends, and with countdown alone it is 0.
	 * Example without countdown, interval d, Itimer 3: start = press time + 0 + 3d.
	 */
	public void StartTimerWithDelay(int timerId, int Itimer) {
		if (Util.debug)
			Log.d(TAG, "[>>StartTimerWithDelay] Prepare Countdown i=" + timerId);
		if (Util.debug)
			Log.d(TAG, "[>>StartTimerWithDelay] mCurrentPressTime="
					+ mCurrentPressTime);
		if (Util.debug)
			Log.d(TAG, "[>>StartTimerWithDelay] mCountDownTime="
					+ mCountDownTime);
		if (Util.debug)
			Log.d(TAG, "[>>StartTimerWithDelay] Intervall time ="
					+ prefIntervalStartDelayTime * Itimer);
		long totalDelayTime;
		if (prefCountdownStartEnable) {
			// case we have a countdown
			if (prefIntervalStartEnable) {
				// reduced by one to have count 0,1,2,3
				totalDelayTime = prefIntervalStartDelayTime * (Itimer - 1);
			} else {
				totalDelayTime = 0;
			}
		} else {
			totalDelayTime = prefIntervalStartDelayTime * (Itimer);
		}

		long absolutStartTime = mCurrentPressTime + mCountDownTime
				+ totalDelayTime;
		mTimerRow[timerId].setChronoStatusIntervalStart(absolutStartTime,
				totalDelayTime);
		mTimerCheck++;
	}

	// Cancel interval start of all timers
	public void cancelIntervallStart() {
		int listSize, i;
		listSize = list.size();
		if (Util.debug)
			Log.d(TAG, "[>>onPause] Size of list =" + listSize);
		if (listSize < NUMBERTIMERS) {
			for (i = 0; i <= NUMBERTIMERS; i++) {
				if (Util.debug)
					Log.d(TAG, "[>>onPause] i=" + i);
				mTimerRow[i].cancelIntervallStart();
				mTimerRow[i].stopIntervallStart();
			}
		} else {
			for (i = 0; i <= NUMBERTIMERS; i++) {
				if (Util.debug)
					Log.d(TAG, "[>>onPause] i=" + i);
				TimerRow obj = list.get(i);
				int timerId = obj.getId(); // for displayed number
				if (Util.debug)
					Log.d(TAG, "[>>onPause] id=" + timerId + ", i=" + i);
				mTimerRow[timerId].cancelIntervallStart();
				mTimerRow[timerId].stopIntervallStart();
			}
		}
		if (prefCountdownStartIsRunning)
			mCountDownStartTimer.cancel();
		prefCountdownStartIsRunning = false;
		prefCountdownStartTime = 0;
		mStartStopStatus = SSS_RESETED;
		setButtonStartStopStatus();
		CountDownStatusFrame();
		mTimerAdapter.notifyDataSetChanged();
	}

	/**
	 * With countdown enabled, the panel shows while a countdown runs or the button is in RESETED.
	 * When idle it shows the configured length, and while running it keeps the ticking text.
	 * Without a countdown the panel shows only in RESETED, with an empty counter.
	 */
	void CountDownStatusFrame() {
		if (Util.debug)
			Log.d(TAG, "[CountDownStatusFrame] mStartStopStatus="
					+ mStartStopStatus);
		if (prefCountdownStartEnable) {
			if (prefCountdownStartIsRunning || mStartStopStatus.equals(SSS_RESETED)) {
				CountDownTimerVisibility(true);
				if (prefCountdownStartIsRunning) {
					// do nothing -> keep actual value in display
				} else {
					// show value from preferences
					CharSequence ctdnString = Util.getCountDownTimeString(
							prefIntervalStartCountdown, 1);
					mCountDownCounter.setText(ctdnString);
				}
			} else {
				CountDownTimerVisibility(false);
			}
		} else {
			if(mStartStopStatus.equals(SSS_RESETED)){
				CountDownTimerVisibility(true);
			}else{
				CountDownTimerVisibility(false);
			}
			mCountDownCounter.setText("");
		}
	}

	/**
	 * The item list depends on the branding; applyTimerNumber limits the choice to MAXTIMERS
	 * again.
	 */
	public void setTimerNumber() {
		// Each branding offers its own item list, and every item calls applyTimerNumber with its
		// position.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (Util.SPORTS_TIMER_BRANDING.equals("LITE")) {
			builder.setItems(R.array.repeats_lite,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							applyTimerNumber(dialog, which);
						}
					});

		} else if (Util.SPORTS_TIMER_BRANDING.equals("PRO")) {
			builder.setItems(R.array.repeats_pro,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							applyTimerNumber(dialog, which);
						}
					});
		} else {
			builder.setItems(R.array.repeats,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							applyTimerNumber(dialog, which);
						}
					});
		}
		builder.setTitle("Set number of timers");
		builder.create();
		builder.show();
	}

	/**
	 * Turns a dialog position into the highest index: mapSelectedNrTimers gives the count, and 1
	 * is subtracted. Example: position 25 gives 50 timers, so 49. On PRO, with MAXTIMERS 12, that
	 * is clamped to 11.
	 */
	public void applyTimerNumber(DialogInterface dialog, int which) {
		final int selectedNumberTimer = mapSelectedNrTimers[which] - 1;
		// limit to the maximum number of timers of this version
		int newNumberTimer = selectedNumberTimer;
		if (selectedNumberTimer + 1 > MAXTIMERS) {
			newNumberTimer = MAXTIMERS - 1;
		}
		if (Util.debug)
			Log.d(TAG, "[mSetNumberListener] newNumberTimer=" + newNumberTimer);
		int deltaTimers = newNumberTimer - NUMBERTIMERS;
		if (Util.debug)
			Log.d(TAG, "[mSetNumberListener] NT=" + NUMBERTIMERS + ", Size=" + list.size() + ", delta=" + deltaTimers);
		int id, i;
		// Growing adds rows for ids NUMBERTIMERS + 1 upward and inserts each one at the list index
		// equal to its id. That index is the end of the list, because the list holds NUMBERTIMERS
		// + 1 rows.
		if (deltaTimers > 0) {
			for (i = 1; i <= deltaTimers; i++) {
				id = NUMBERTIMERS + i;
				if (Util.debug)	Log.d(TAG, "[mSetNumberListener] Add id=" + id);
				mTimerRow[id] = new TimerRow(id, "Start", "", id,
						mCtx, mDbHelper, mDbEventHelper);
				mTimerId[id] = "MultiTimer" + (id + 1);
				mTimerName[id] = "MultiTimer" + (id + 1);
				if (Util.debug)	Log.d(TAG, "[mSetNumberListener] Add  timer to list with id=" + id);
				list.add(id, mTimerRow[id]);
			}
		} else if (deltaTimers < 0) {
			// remove timers starting from the highest timer id
			for (i = NUMBERTIMERS; i > newNumberTimer; i--) {
				// Each removed id is found wherever it sits in list; a position beyond
				// NUMBERTIMERS is clamped to NUMBERTIMERS.
				int pos = list.indexOf(mTimerRow[i]);
				if (Util.debug)
					Log.d(TAG, "[minusAction] Remove i=" + i + ", at pos="
							+ pos);
				if (pos > NUMBERTIMERS) {
					if (Util.debug)
						Log.d(TAG, "[minusAction] !! Numbertimer > pos -> correction!!");
					pos = NUMBERTIMERS;
				}
				list.remove(pos);
			}
		}
		// After resizing, every row reloads its name, the live result helper learns the new count
		// and the state is persisted.
		NUMBERTIMERS = newNumberTimer;
		for (i = 0; i <= NUMBERTIMERS; i++) {
			if (Util.debug)
				Log.d(TAG, "[onResume] Update DB at timerrow= " + i);
			mTimerRow[i].setDBandUpdateName(i, this, mDbHelper, mDbEventHelper);
		}
		if (Util.debug)
			Log.d(TAG, "[onResume] Call mTimerAdapter.notifyDataSetChanged ");
		mTimerAdapter.notifyDataSetChanged();
		mLiveResult.setNumberTimers(NUMBERTIMERS);
		PutSharedPref();
	}

	/**
	 * The count is raised first and checked against MAXTIMERS afterwards; over the limit it is
	 * lowered again and LITE shows dialog 8. Example: PRO with MAXTIMERS 12 and NUMBERTIMERS 11
	 * goes to 12, which is not below 12, so it returns to 11.
	 */
	public void addAction() {
		if (prefVibrate)
			mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
		NUMBERTIMERS = NUMBERTIMERS + 1;
		int i;
		mLiveResult.setNumberTimers(NUMBERTIMERS);
		if (Util.debug)
			Log.d(TAG, "[addAction] Start Add, NUMBERTIMERS:" + NUMBERTIMERS);
		if (NUMBERTIMERS < MAXTIMERS) {
			i = NUMBERTIMERS;
			mTimerRow[i] = new TimerRow(i, "Start", "", i, mCtx,
					mDbHelper, mDbEventHelper);
			// The new row gets id and position NUMBERTIMERS and goes to the end of list.
			list.add(i, mTimerRow[i]);
			mTimerRow[i].setPosition(i, "Add Listener");
			mTimerId[NUMBERTIMERS] = "MultiTimer" + (i + 1);
			mTimerName[NUMBERTIMERS] = "MultiTimer" + (i + 1);
			if (Util.debug)
				Log.d(TAG, "[addAction] Add i=" + i + ", NUMBERTIMERS:" + NUMBERTIMERS);
			mTimerAdapter.notifyDataSetChanged();
		} else {
			if (Util.SPORTS_TIMER_BRANDING.equals("LITE")) {
				showDialog(8);
			}
			NUMBERTIMERS = NUMBERTIMERS - 1;
			mLiveResult.setNumberTimers(NUMBERTIMERS);
		}
		PutSharedPref();
	}

	/**
	 * Removes the row with the highest id from wherever it sits in list. NUMBERTIMERS can reach
	 * -1, which leaves no timers, and the guard then stops further removal.
	 */
	public void minusAction() {
		if (prefVibrate)
			mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
		if (Util.debug)
			Log.d(TAG, "[minusAction] Start Remove, NUMBERTIMERS:" + NUMBERTIMERS);
		if (NUMBERTIMERS >= 0) {
			int id = NUMBERTIMERS;
			int pos = list.indexOf(mTimerRow[id]);
			if (Util.debug)
				Log.d(TAG, "[minusAction] Remove id=" + id + ", at pos=" + pos);
			if (pos > NUMBERTIMERS) {
				if (Util.debug)
					Log.d(TAG, "[minusAction] !! Numbertimer > pos -> correction!!");
				pos = NUMBERTIMERS;
			}
			list.remove(pos);
			NUMBERTIMERS = NUMBERTIMERS - 1;
			mLiveResult.setNumberTimers(NUMBERTIMERS);
			mTimerAdapter.notifyDataSetChanged();
		}
		PutSharedPref();
	}

	/**
	 * Steps the button state forward without touching any timer: UNDEFINED to SAVING, SAVING to
	 * RESETED, RESETED to RUNNING and RUNNING to UNDEFINED. It is reached from the up button and
	 * from the volume down key.
	 */
	public void upAction() {
		if (prefVibrate)
			mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
		if (Util.debug)
			Log.d(TAG, "[>>mUpListener] mStartStopStatus= " + mStartStopStatus);
		if (mStartStopStatus.equals(SSS_UNDEFINED)) {
			mStartStopStatus = SSS_SAVING;
		} else if (mStartStopStatus.equals(SSS_SAVING)) {
			mStartStopStatus = SSS_RESETED;
		} else if (mStartStopStatus.equals(SSS_RESETED)) {
			mStartStopStatus = SSS_RUNNING;
		} else if (mStartStopStatus.equals(SSS_RUNNING)) {
			mStartStopStatus = SSS_UNDEFINED;
		}
		setButtonStartStopStatus();
	}

	/**
	 * The activity calls this once per dialog id and reuses the dialog after that, while
	 * onPrepareDialog runs on every showDialog. The case ids are the arguments passed to
	 * showDialog throughout this class.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icn_action_share)
					.setTitle("Select Share Option")
					.setItems(R.array.send_options,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Share options by position: 0 e-mail, 1 SMS, 2 dialog 9, 3
									// CSV file.
									if (which == 0) {
										OptionsActionSendemail();
									} else if (which == 1) {
										OptionsActionSendsms();
									} else if (which == 2) {
										showDialog(9);
									} else if (which == 3) {
										OptionsActionFile();
									}
								}
							})
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Organizing Event")
					.setItems(R.array.event_save_options,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 saves the event, which needs at least one timer; any
									// other item opens the stored event list.
									if (which == 0) {
										if (NUMBERTIMERS >= 0) {
											Intent intent = new Intent(
													MultiTimer.this,
													EventSave.class);
											intent.putExtra("cat_level", 1);
											if (Util.debug)
												Log.d(TAG,
														" [mbuttonRemove1Listener] putExtras String=cat_level");
											MultiTimer.this
													.startActivity(intent);
										} else {
											CharSequence text = "No timers availble for saving!!!";
											final Toast toast = Toast
													.makeText(
															MultiTimer.this,
															text,
															14);
											toast.show();
										}
									} else {
										Intent intent = new Intent(
												MultiTimer.this, EventList.class);
										intent.putExtra("cat_level", 1);
										if (Util.debug)
											Log.d(TAG,
													" [EventGetListener] putExtras String=cat_level");
										MultiTimer.this
												.startActivityForResult(intent, REQUEST_CODE_EVENTGET);
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		case 3:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icn_action_share)
					.setTitle("Select Naming Option")
					.setItems(R.array.naming_options,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										if (Util.debug)
											Log.d(TAG,
													" [Dialog] Build.VERSION.SDK_INT ="
															+ Build.VERSION.SDK_INT);
										if (Util.SPORTS_TIMER_BRANDING
												.equals("LITE")) {
											showDialog(10);
										} else {
											// The contact pick code carries the row position,
											// which onActivityResult recovers. LITE shows dialog
											// 10 instead.
											int RESULT_RETURN = mSelectedRow
													+ RESULT_PICK_CONTACT;
											if (Util.debug)
												Log.d(TAG,
														"[ContactCallbackHandler] RESULT_RETURN = "
																+ RESULT_RETURN);
											Intent intent = new Intent(
													Intent.ACTION_PICK,
													Contacts.People.CONTENT_URI);
											startActivityForResult(intent,
													RESULT_RETURN);
										}
									} else if (which == 1) {
										setTimerName(mSelectedRow);
									} else if (which == 2) {
										setTimerNameSeries();
									}
								}
							}).create();
			break;

		// CSV import help; the file picker returns through REQUEST_CODE_READCSV.
		case 4:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Reading event from CSV-File")
					.setCancelable(false)
					.setIcon(R.drawable.ic_media_import)
					.setMessage(
							"This function required, that you have saved a csv-file on your SD-card and"
									+ " you have installed a file manager (like ASTRO, OI File Manager etc). \n\n"
									+ "Each row must contain the following information: \n\n"
									+ "event name;timer name;timer number;timer description\n\n"
									+ "Seperator can be  \"; \" ,   \",\" or a tab.\n\n"
									+ "It's also possible f.e. to import a csv-file as an atttachement from an email.")
					.setPositiveButton("Open file browser",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.setType("file/*");
									startActivityForResult(intent,
											REQUEST_CODE_READCSV);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 6:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Function not supported at Android version >= 3.0")
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setMessage(
							"Function not supported at Android version >= 3.0")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;

		case 7:
			dialog = new AlertDialog.Builder(this).setTitle("Application not licensed")
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setMessage("This application is not licensed. Please purchase it from Android Market.")
					.setPositiveButton("Buy app",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
							        //Go to android market to buy your app.
							        Intent marketIntent = new Intent("android.intent.action.VIEW",
							                 Uri.parse("http://market.android.com/details?id=" + getPackageName()));
							         startActivity(marketIntent);
								}
							})
					.setNegativeButton("Exit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;

		case 8:
			dialog = new AlertDialog.Builder(this)
					.setMessage(Html.fromHtml(mTextBuyProVersion))
					.setTitle("Limit for SportsTimer Lite")
					.setIcon(R.drawable.alert_dialog_icon)
					.setPositiveButton("Go to PRO version",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent marketLaunch = new Intent(
											Intent.ACTION_VIEW);
									marketLaunch
											.setData(Uri
													.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerpro"));
									startActivity(marketLaunch);
								}
							})
					.setNegativeButton("Go to EVENT version",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent marketLaunch = new Intent(
											Intent.ACTION_VIEW);
									marketLaunch
											.setData(Uri
													.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerevent"));
									startActivity(marketLaunch);
								}
							}).create();
			break;
		case 9:
			dialog = new AlertDialog.Builder(this)
					.setMessage("Twidroid application is not available!!")
					.setTitle("Communication Error")
					.setIcon(R.drawable.alert_dialog_icon)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case 10:
			dialog = new AlertDialog.Builder(this)
					.setMessage(Html.fromHtml(mTextBuyProVersionLimitedFunction))
					.setTitle("Not available for SportsTimer Lite")
					.setIcon(R.drawable.alert_dialog_icon)
					.setPositiveButton("Go to PRO version",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent marketLaunch = new Intent(
											Intent.ACTION_VIEW);
									marketLaunch
											.setData(Uri
													.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerpro"));
									startActivity(marketLaunch);
								}
							})
					.setNegativeButton("Go to EVENT version",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent marketLaunch = new Intent(
											Intent.ACTION_VIEW);
									marketLaunch
											.setData(Uri
													.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerevent"));
									startActivity(marketLaunch);
								}
							}).create();
			break;

		case 12:
			dialog = new AlertDialog.Builder(this)
					.setMessage(Html.fromHtml(mTextBuyProVersionDrag))
					.setTitle("Limit for SportsTimer Lite")
					.setIcon(R.drawable.alert_dialog_icon)
					.setPositiveButton("Go to PRO version",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent marketLaunch = new Intent(
											Intent.ACTION_VIEW);
									marketLaunch
											.setData(Uri
													.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerpro"));
									startActivity(marketLaunch);
								}
							})
					.setNegativeButton("Go to EVENT version",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent marketLaunch = new Intent(
											Intent.ACTION_VIEW);
									marketLaunch
											.setData(Uri
													.parse("market://search?q=pname:biz.cyvovel.mobile.sportstimerevent"));
									startActivity(marketLaunch);
								}
							}).create();
			break;
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(MultiTimer.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Saving results ...");
			// The maximum is set from NUMBERTIMERS + 1 when this dialog is first created.
			progressDialog.setMax(NUMBERTIMERS + 1);
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * onPrepareDialog runs on each showDialog, so every threaded save starts a fresh
	 * ProgressThread with the bar back at 0.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS_DIALOG:
			if (Util.debug)
				Log.d(TAG, "[onPrepareDialog] call fixScreenOrientation");
			progressDialog.setProgress(0);
			// Start lengthy operation in a background thread
			progressThread = new ProgressThread(handler);
			progressThread.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the UI thread, so messages from ProgressThread are handled there. arg1 is the
	 * list position just processed. At position NUMBERTIMERS, the last row, the dialog closes, the
	 * thread is marked done, the rows redraw and the orientation lock is released.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Get the current value of the variable total from the message data
			// and update the progress bar.
			int total = msg.arg1;
			progressDialog.setProgress(total);
			if (total >= NUMBERTIMERS) {
				dismissDialog(PROGRESS_DIALOG);
				progressThread.setState(ProgressThread.STATE_DONE);
				runOnUiThread(new Runnable() {
					public void run() {
						mTimerAdapter.notifyDataSetChanged();
					}
				});
				fixScreenOrientation(false);
			}
		}
	};

	/**
	 * Background saver for large timer sets. It walks list positions 0 to NUMBERTIMERS, saves and
	 * resets each stopped row (status 2) under mEventResultId and reports each position to the
	 * handler.
	 */
	private class ProgressThread extends Thread {

		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		int mState;
		int total; // step by step all timers

		// Constructor with an argument that specifies Handler on main thread
		// to which messages will be sent by this thread.

		ProgressThread(Handler h) {
			mHandler = h;
		}

		// Saves the stopped timers on this thread and sends a message per timer
		// to the Handler on the main UI thread to update the progress bar.
		@Override
		public void run() {
			mState = STATE_RUNNING;
			total = 0;
			// Locks the current orientation so that a rotation does not recreate the activity in
			// the middle of the save; the handler restores the preferred orientation.
			fixScreenOrientation(true);
			for (int i = 0 ; i <= NUMBERTIMERS ; i ++) {
				TimerRow obj = list.get(i);
				int id = obj.getId(); 
				
				if (Util.debug)
					Log.d(TAG, "[>>StartStopAction] i=" + i);
				int tstatus = mTimerRow[id].getChronoStatus();
				if (Util.debug)
					Log.d(TAG, "[>>StartStopAction] SAVING --- i=" + i
							+ ", id= " + id + ", tstatus= " + tstatus);
				if (tstatus == 2) {
					mTimerRow[id].saveHistory(
							mEventResultId, i + 1);
					mTimerRow[id].setChronoStatus(0, false);	
				}

				// Send message (with current value of  total as data)
				// to Handler on UI thread so that it can update the progress.
				Message msg = mHandler.obtainMessage();
				// The position is sent, not a running count, and the handler compares it with
				// NUMBERTIMERS.
				msg.arg1 = i;
				mHandler.sendMessage(msg);

			}
		}

		// Set current state of thread
		public void setState(int state) {
			mState = state;
		}

		// Message handler for the Handler to which this thread sends messages.
		Handler mHandler;
	}

	/**
	 * Stores the list position for later dialogs and opens the naming dialog for it.
	 */
	public void setTimerData(int pos) {
		mSelectedRow = pos;
		setTimerName(mSelectedRow);
	}

	public void setTimerNameSeries() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MultiTimer.this);
		builder.setTitle("Naming Series");

		LayoutInflater factory = LayoutInflater.from(this);
		final View messageView = factory.inflate(
				R.layout.alert_timername_series, null, false);
		builder.setView(messageView);
		EditText textn = (EditText) messageView.findViewById(R.id.textViewPre);
		EditText texts = (EditText) messageView.findViewById(R.id.textViewPost);
		TextView textp = (TextView) messageView.findViewById(R.id.textViewPreview);

		s0 = (Spinner) messageView.findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter0 = ArrayAdapter.createFromResource(
				this, R.array.series_options,
				android.R.layout.simple_spinner_item);
		adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s0.setAdapter(adapter0);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText pret = (EditText) messageView
								.findViewById(R.id.textViewPre);
						Editable ePrea = pret.getText();
						EditText postt = (EditText) messageView
								.findViewById(R.id.textViewPost);
						Editable eProa = pret.getText();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * selectedRow is a list position, which is mapped to the timer id. The row reloads its name
	 * before the dialog opens, and the dialog title is the mTimerName entry for that id.
	 */
	public void setTimerName(int selectedRow) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View messageView = factory.inflate(R.layout.alert_timername_input, null, false);
		TimerRow obj = list.get(selectedRow);
		final int timerId = obj.getId(); // for displayed number
		if (Util.debug)
			Log.d(TAG, "[setTimerName] timerId=" + timerId + ", timerpos="
					+ selectedRow);
		mTimerRow[timerId].setDBandUpdateName(timerId, this, mDbHelper,
				mDbEventHelper);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTimerName[timerId]);
		builder.setView(messageView);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText etn = (EditText) messageView.findViewById(R.id.timer_name);
						Editable eNa = etn.getText();
						EditText etnr = (EditText) messageView.findViewById(R.id.editTextNummer);
						Editable eNr = etnr.getText();
						EditText etds = (EditText) messageView.findViewById(R.id.editTextDescription);
						Editable eDs = etds.getText();
						// Need to save this to DB

						openEventDB();
						// Both naming paths address the person row of event 0 for this timer id;
						// its _id is the key for the updates below.
						Cursor EventDBCursor = mDbEventHelper.fetchIdbyEventId_Order(0, timerId);
						long eventDBid = EventDBCursor.getLong(EventDBCursor.getColumnIndexOrThrow("_id"));
						EventDBCursor.close();
						mDbEventHelper.updateEventPerson_PersonId(eventDBid, 0); // reset contact id
						mDbEventHelper.updateEventPerson_Mode(eventDBid, eNa.toString()); // update name
						mDbEventHelper.updateEventPerson_Tmp(eventDBid, eNr.toString()); // update user_nr
						mDbEventHelper.updateEventPerson_Tmp2(eventDBid, eDs.toString()); // update description

						// Reloads the row from the database, so the new name, number and
						// description show after the refresh.
						mTimerRow[timerId].setDBandUpdateName(timerId,
								MultiTimer.this, mDbHelper, mDbEventHelper);
						mTimerAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Only mEventName and the subtitle change here; PutSharedPref persists the name as
	 * multitimer_eventcattxt.
	 */
	public void setEventName() {

		LayoutInflater factory = LayoutInflater.from(this);
		final View messageView = factory.inflate(
				R.layout.alert_laptimername_input, null, false);
		if (Util.debug)
			Log.d(TAG, "[setEventName] Start");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Set Event Name");
		builder.setView(messageView);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText et = (EditText) messageView.findViewById(R.id.timer_name);
						Editable e = et.getText();
						mEventName = e.toString();
						mActionBar.setSubtitle(mEventName); // show string on title

					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Sends the tab-separated result text as an e-mail addressed to prefMyEmail.
	 */
	public void OptionsActionSendemail() {
		String[] email_rec = new String[] { prefMyEmail };
		String TimerResult = ResultDataforCSV();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, email_rec);
		sendIntent.putExtra(Intent.EXTRA_TEXT, TimerResult);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				"SportsTimer Result from MultiTimer");
		sendIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(sendIntent,
				"Title:Sportstimer Timing Result"));
	}

	/**
	 * The SMS body is the longer per-timer text from getResultforSend.
	 */
	public void OptionsActionSendsms() {
		String TimerResult = getResultforSend();
		Intent sendintent = new Intent(Intent.ACTION_VIEW);
		sendintent.putExtra("sms_body", TimerResult);
		sendintent.setType("vnd.android-dir/mms-sms");
		startActivity(sendintent);

	}

	/**
	 * The neighbours wrap around. Example with NUMBERTIMERS 3: position 0 has previous 3 and next
	 * 1, position 3 has previous 2 and next 0, and with one timer (NUMBERTIMERS 0) both are 0.
	 * They are sent plus 10, the same offset onActivityResult removes from lap timer results.
	 */
	public void startActivityLapTimer(int pos) {
		int prevPos, nextPos, timerId;
		prevPos = pos - 1;
		nextPos = pos + 1;
		if (pos == 0) { // move loop from Max to 0
			prevPos = NUMBERTIMERS;
		} else if (pos == NUMBERTIMERS) {
			nextPos = 0;
		}
		if (pos == 0) {
			if (pos == NUMBERTIMERS) { // in case of only 1 timer
				prevPos = 0;
				nextPos = 0;
			} else {
				prevPos = NUMBERTIMERS;
			}
		} else if (pos == NUMBERTIMERS) {
			nextPos = 0;
		}

		TimerRow obj = list.get(pos);
		timerId = obj.getId(); // for displayed number

		if (Util.debug)
			Log.d(TAG, "[startLapTimer] prevPos=" + prevPos + ", nextPos="
					+ nextPos);
		if (Util.debug)
			Log.d(TAG, "[startLapTimer] timerId=" + timerId);
		if (Util.debug)
			Log.d(TAG, "[startLapTimer] Timer.MODE_DISABLE_PAUSE=" + "PAUSE_OFF");

		Intent lapTimerIntent = new Intent(this, LapTimer.class);
		lapTimerIntent.putExtra("timerid", mTimerId[timerId]);
		// The name and start number come from the event database by timer id.
		lapTimerIntent.putExtra("timername", EventUser.getUserName(timerId, this, mDbEventHelper));
		lapTimerIntent.putExtra("timerstartnumber", EventUser.getUserNr(timerId, this, mDbEventHelper));
		lapTimerIntent.putExtra("timerprev", prevPos + 10);
		lapTimerIntent.putExtra("timernext", nextPos + 10);
		lapTimerIntent.putExtra("timermax", NUMBERTIMERS + 1);
		lapTimerIntent.putExtra("timerpausemode", "PAUSE_ON");
		lapTimerIntent.putExtra("timerlivemode", "RUN");

		startActivityForResult(lapTimerIntent, REQUEST_CODE_LAPTIMER);
	}

	/**
	 * Plays the default ringtone for two seconds and stops it with a one-shot CountDownTimer. When
	 * no ringtone is available it only logs.
	 */
	public void PlayRingtone() {
		Uri RingtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
		if (Util.debug)
			Log.d(TAG, " [PlayRingtone]  +,URI: " + RingtoneUri);
	    final Ringtone r = RingtoneManager.getRingtone(mCtx, RingtoneUri);
		if (Util.debug)
			Log.d(TAG, " [PlayRingtone] Ringtone r = " + r);
		if (r != null) {
			r.play();
			// stop the ringtone after two seconds
	        new CountDownTimer(2000, 2000) {
	            public void onTick(long millisUntilFinished) {}
	            public void onFinish() { 
	            		r.stop();
	            }
	        }.start();
			
		} else {
			Log.e(TAG, "Can't play this ringtone");
		}
	}

	/**
	 * Writes the result text through Util.ExportCSV and shows the returned file name.
	 */
	public void OptionsActionFile() {
		// Dialog CSV save to
		String file = Util.ExportCSV(ResultDataforCSV());
		CharSequence text = "save data to " + file;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(getApplicationContext(), text, duration);
		toast.show();

	}

	/**
	 * Builds one tab-separated line per timer in display order: current date, start date, timer
	 * name, quoted event name and three category names. Then come the quoted user name, number and
	 * description, followed by the timer's CSV data. Timers with no stored data (status INIT) get
	 * Not started and No results, and ids without an mTimerId entry are skipped.
	 */
	private String ResultDataforCSV() {
		String OutText = "";
		String startDate, result;
		// Timestamp;StartDate;TimerName;EventName;Category1;Category2;Category3;User;UserNumber;UserName;lap1;lap2;lap3...
		for (int i = 0; i <= NUMBERTIMERS; i++) { // start reseted
			TimerRow obj = list.get(i);
			int id = obj.getId(); // for displayed number

			if (Util.debug)
				Log.d(TAG, "[ResultDataforCSV] Add timer i=" + i + ", id="
						+ id);
			if (Util.debug)
				Log.d(TAG, "[ResultDataforCSV] mTimerId[id]=" + mTimerId[id]);
			if (mTimerId[id] != null) {
				SingleTimer = new BaseTimer(mCtx, mTimerId[id], 0, "", 1,
						"PAUSE_ON", "FOREGROUND_ON", "RUN", 0);
				SingleTimer.setDB(mDbHelper);
				String TR = SingleTimer.getTimerDBStatus();
				if (Util.debug)
					Log.d(TAG, "[ResultData] Stats=" + TR);
				if (TR.equals("INIT")) {
					result = "No results\n";
					startDate = "Not started";
				} else {
					SingleTimer.restoreData();
					result = SingleTimer.getCSVTxt() + "\n";
					startDate = SingleTimer.getStartDate();
				}
				OutText += new Date().toString() + "\t";
				OutText += startDate + "\t";
				OutText += "" + mTimerName[id] + "\t";
				OutText += "\"" + mEventName + "\"" + "\t";
				OutText += mCategoryName1 + "\t";
				OutText += mCategoryName2 + "\t";
				OutText += mCategoryName3 + "\t";
				OutText += "\"" + EventUser.getUserName(id, this, mDbEventHelper)
						+ "\"" + "\t";
				OutText += "\"" + EventUser.getUserNr(id, this, mDbEventHelper) + "\""
						+ "\t";
				OutText += "\"" + EventUser.getUserDescr(id, this, mDbEventHelper)
						+ "\"" + "\t";
				OutText += result;
			}
		}
		if (Util.debug)
			Log.d(TAG, "[ResultData] CSV=\n" + OutText);
		return OutText;
	}

	/**
	 * Builds a readable text per timer in display order: a header with the timer name, then its
	 * long result and restored data, or No result exists when nothing is stored.
	 */
	protected String getResultforSend() {
		String TimerResult = "";
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("Database action");
		dialog.setMessage("Please wait while loading result data...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
		for (int i = 0; i <= NUMBERTIMERS; i++) { // start reseted
			TimerRow obj = list.get(i);
			int id = obj.getId(); // for displayed number

			if (Util.debug)
				Log.d(TAG, "[getResultforSend] i=" + i + ", id=" + id);

			if (Util.debug)
				Log.d(TAG, "[getResultforSend] Add timer " + i);
			TimerResult = TimerResult + "Result " + mTimerName[id] + "\n";
			// The list shows the new row in place of the old one.
			mTimerRow[id] = new TimerRow(i, "Start", "", id, this,
					mDbHelper, mDbEventHelper);
			list.set(i, mTimerRow[id]);
			SingleTimer = new BaseTimer(mCtx, mTimerId[id], 0, "", 1,
					"PAUSE_OFF", "FOREGROUND_ON", "RUN", 0);
			SingleTimer.setDB(mDbHelper);
			String timerstatus = SingleTimer.getTimerDBStatus();
			String result;
			if (!timerstatus.equals("INIT")) {

				result = "" + SingleTimer.restoreData();
				TimerResult += SingleTimer.getTimerResult("LONG") + "\n";
				TimerResult += result + "\n" + "\n";
				dialog.setProgress(20 * i);
			} else {
				TimerResult = TimerResult + "  No result exists" + "\n";
			}
		}
		if (Util.debug)
			Log.d(TAG, "[OptionsActionSendemail] Result is \n" + TimerResult);
		dialog.cancel();
		return TimerResult;
	}

	/**
	 * Maps the stored orientation text to the activity; any unknown value means sensor-driven
	 * orientation.
	 */
	void setScreenOrientation(String screenOrientation) {
		if (screenOrientation.equals("SCREEN_ORIENTATION_LANDSCAPE")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		} else if (screenOrientation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * true locks the orientation currently shown; false goes back to the preferred mode in
	 * mScreenOrientation.
	 */
	void fixScreenOrientation(Boolean Fixit) {
		if (Util.debug)
			Log.d(TAG, "[fixScreenOrientation] getConfiguration().orientation ");
		int current_Orientation = getResources().getConfiguration().orientation;
		if (Fixit) {
			if (current_Orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			setScreenOrientation(mScreenOrientation);
		}
	}

	/**
	 * Implementation of {@link ActionMode.Callback} that encapsulates the
	 * methods necessary to contextually enhance the Action Bar.
	 */
	private final class EventEditActionMode implements
			ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Item ids map to onActionItemClicked: 1 add, 2 remove, 7 timer count, 5 event name, 3
			// save, 4 load, 6 CSV import.
			menu.add(0, 1, 0, "Add Timer").setIcon(
					R.drawable.icn_action_row_add).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 2, 1, "Remove Timer").setIcon(
					R.drawable.icn_action_row_remove).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 7, 2, "Set Timer Number").setIcon(
					R.drawable.icn_action_row_layout_standard).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 5, 3, "Set Event Name").setIcon(
					R.drawable.icn_action_labels).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 3, 5, "Save Event").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 4, 7, "Get Event").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 6, 9, "Read Event from CSV")
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			return true;

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Marks edit mode as active and redraws the rows; returning false reports the menu as
			// unchanged.
			mActionModeEventisActive = true;
			mTimerAdapter.notifyDataSetChanged();
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case 1: {
				addAction();
				break;
			}
			case 2: {
				minusAction();
				break;
			}
			case 6: {
				showDialog(4);
				break;
			}
			case 3: {
				// NUMBERTIMERS of -1 means no timers remain to save.
				if (NUMBERTIMERS >= 0) {
					Intent intent = new Intent(MultiTimer.this, EventSave.class);
					intent.putExtra("cat_level", 1);
					intent.putExtra("event_name", mEventName);
					if (Util.debug)
						Log.d(TAG, " [mbuttonRemove1Listener] putExtras String=cat_level");
					MultiTimer.this.startActivity(intent);
				} else {
					final Toast toast = Toast.makeText(MultiTimer.this, "No timers available for saving!!!", 14);
					toast.show();
				}
				break;
			}
			case 4: {
				Intent intent = new Intent(MultiTimer.this, EventList.class);
				intent.putExtra("cat_level", 1);
				if (Util.debug)
					Log.d(TAG, " [EventGetListener] putExtras String=cat_level");
				MultiTimer.this.startActivityForResult(intent, REQUEST_CODE_EVENTGET);
				break;
			}
			case 5: {
				setEventName();
				break;
			}
			case 7: {
				setTimerNumber();
				break;
			}
			case android.R.id.home:
				// Home ends the contextual bar, which leads to onDestroyActionMode.
				mode.finish(); // Remove the contextual action bar
				break;
			default: {
				Toast.makeText(MultiTimer.this, "Got click: " + item,
						Toast.LENGTH_SHORT).show();
				break;
			}
			}

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Leaving edit mode clears the flag and redraws the rows.
			mActionModeEventisActive = false;
			mTimerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Orders keys (timer ids) by their values in base, ascending. A TreeMap built on it calls
	 * compare during putAll, so base must already hold every key being inserted.
	 */
	class ValueComparator implements Comparator {
		Map base;

		public ValueComparator(Map base) {
			this.base = base;
		}

		public int compare(Object a, Object b) {
			if ((Long) base.get(a) > (Long) base.get(b)) {
				return 1;
			} else if ((Long) base.get(a) == (Long) base.get(b)) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Same lookup with the arguments swapped, which gives descending order.
	 */
	class ValueComparatorReverse implements Comparator {
		Map base;

		public ValueComparatorReverse(Map base) {
			this.base = base;
		}

		public int compare(Object a, Object b) {
			if ((Long) base.get(b) > (Long) base.get(a)) {
				return 1;
			} else if ((Long) base.get(b) == (Long) base.get(a)) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Orders keys by their String values in base using String.compareTo; base must hold every key
	 * being compared.
	 */
	class ValueComparatorString implements Comparator {
		Map base;

		public ValueComparatorString(Map base) {
			this.base = base;
		}

		public int compare(Object a, Object b) {
			String aS = (String) base.get(a);
			String bS = (String) base.get(b);
			return aS.compareTo(bS);
		}
	}
}
