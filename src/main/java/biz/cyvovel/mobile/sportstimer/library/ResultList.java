/*
 * Shows the stored timing results from the database as a list, opens a chosen result in a timer,
 * detail or event screen, deletes one or all results, and exports them as tab separated text.
 * onCreate sets up the theme colours, action bar and preferences. onResume opens the database
 * adapter and rebuilds the list with fillData, and onPause closes the adapter again.
 * lastSelectedRow is saved to preferences before each screen is launched and read back on resume.
 * The previous and next positions go to the launched screen offset by 10; when one comes back as a
 * result code, onActivityResult switches mResumeMode so that onResume opens that row at once.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class ResultList extends SherlockListActivity{

	/**
	 * Replaced with a new timer for every row while the CSV export runs.
	 */
	public BaseTimer SingleTimer;
	private            static boolean debug = Util.debug;
	private TimerDBAdapter      mDbHelper ;
	SharedPreferences mSharedPref;
	android.content.SharedPreferences.Editor mSharedPrefEditor;
	Cursor mResultCursor;
	SimpleCursorAdapter mShows;
	ListView mResultListView;
	Button mBtnResultDelete;
	Context mCtx;

	/**
	 * Row position that onResume opens at once, decoded from a result code above 9.
	 */
	int 		 mNextPos;
	/**
	 * Row count of the last fillData cursor; startResultIntent uses it to wrap previous and next
	 * positions around the ends of the list.
	 */
	int mMaxResult;
	TextView mResultTitle;
	private final   static String					TAG				= "ResultList";
	/**
	 * Either "ShowHomeScreen" or "NoHomeScreen". It decides whether onResume opens a row at once
	 * and whether fillData attaches the adapter to the list.
	 */
	String mResumeMode;
	/**
	 * Row background colours chosen from the theme in onCreate. A theme other than the three
	 * checked there leaves both at the int default of 0.
	 */
	int colorBGHighlight;
	int colorBGNormal;
	/**
	 * Persisted under "rl_lastselectedrow" so the list comes back to the same row after returning
	 * from another screen.
	 */
	int lastSelectedRow;
	int color_white,color_black,color_darkgrey,color_lightgrey;
	public static final int REQUEST_CODE_RESULTLIST = 2;
	private static final int ACTIVITY_CREATE=0;
	private static final int ACTIVITY_EDIT=1;
	private static final int INSERT_ID = Menu.FIRST;
	private static final int DELETE_ID = Menu.FIRST + 1;

	ActionBar mActionBar;
	MenuItem Menu1, Menu2, Menu3, Menu4, Menu5, Menu6, Menu7;


@Override	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setTheme(Util.THEME);
	setContentView(R.layout.result_list);
	

	
	color_black =         ResultList.this.getResources().getColor(R.color.black);
	color_white =         ResultList.this.getResources().getColor(R.color.white);
	color_lightgrey =     ResultList.this.getResources().getColor(R.color.lightgrey);
	color_darkgrey =      ResultList.this.getResources().getColor(R.color.darkgrey);
	// The light themes use a light grey highlight on white, and the dark theme uses dark grey on
	// black. getView applies these colours to event rows and normal rows.
	if ((Util.THEME == R.style.Theme_Sherlock_Light) ||
			(Util.THEME == R.style.Theme_Sherlock_Light_DarkActionBar)) {
		colorBGHighlight = color_lightgrey;
		colorBGNormal = color_white;

	} else if (Util.THEME == R.style.Theme_Sherlock) {
		colorBGHighlight = color_darkgrey;
		colorBGNormal = color_black;

	}
	getSupportMenuInflater();

	// The title is a SpannableString so that a custom typeface span can cover its whole length
	// before it is set on the action bar.
	SpannableString s = new SpannableString("History List");
	s.setSpan(new TypefaceSpan(this, "ProstoOne-Regular.ttf"), 0, s.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	

	mActionBar = getSupportActionBar();
	// Enabling Back navigation on Action Bar icon
	mActionBar.setDisplayHomeAsUpEnabled(true);

	mActionBar.setTitle(s);

	mResultListView = getListView();
	
	if (debug) Log.d(TAG,"[onCreate] Start");

	mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);

	mSharedPrefEditor = mSharedPref.edit();

	// Must follow the assignment of mSharedPref, since it reads the orientation and the saved row
	// from it.
	GetSharedPreferences();

	registerForContextMenu(getListView());
	mCtx=this;

	// Default mode, so the first resume only shows the list.
	mResumeMode="ShowHomeScreen";
}
protected void 										onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	if (Util.debug)Log.d(TAG,"[onActivityResult] Start resultCode="+resultCode + ", requestCode:"+requestCode);

	// Reset first, so that any return without an encoded position simply shows the list.
	mResumeMode="ShowHomeScreen";

	// Result codes above 9 are a position plus 10. For example, resultCode 13 sets mNextPos to 3
	// and tells onResume to open row 3 directly.
	if( requestCode==ACTIVITY_EDIT) {
		// result codes above 9 carry the position of the next result to show
		if (resultCode>9) {
			mResumeMode="NoHomeScreen";
			mNextPos=resultCode-10; 
		}
	}
	if (Util.debug) Log.d(TAG,"[onActivityResult] END");
}

protected void onResume() {
	super.onResume();

	if (debug) Log.d(TAG,"[onResume] DB open");
	// A new adapter is opened on every resume because onPause closes the previous one.
	mDbHelper = new TimerDBAdapter(this);
	mDbHelper.open();

	// Runs before the lookup below, because fillData rebuilds mShows, and getItemId needs it to
	// turn mNextPos into a database id.
	fillData();

	if (mResumeMode.equals("NoHomeScreen")) {

		long id = mShows.getItemId(mNextPos);
		lastSelectedRow = mNextPos;
		startResultIntent(mNextPos, id,0);
	}

	// Reloads lastSelectedRow, which startResultIntent stored through PutSharedPref, so the
	// selection below lands on the last row opened.
	GetSharedPreferences();
	
	if (debug) Log.d(TAG,"[onResume] lastSelectedRow="+lastSelectedRow);
	
	
	
	mResultListView.requestFocusFromTouch();

	getListView().setSelection(lastSelectedRow);
	mShows.notifyDataSetChanged();
	
}
@Override
protected void 										onPause() {
	super.onPause();

	if (debug) Log.d(TAG,"[>>onPause] Close database");
	// Closes the adapter that onResume opened.
	mDbHelper.close();

}

public void 										GetSharedPreferences() {


	// Portrait is the default when the preference was never set. Any string other than the two
	// Util constants gives sensor based orientation.
	String screenOrientation = mSharedPref.getString("screen_orientation_mode", "SCREEN_ORIENTATION_PORTRAIT");
	setScreenOrientation(screenOrientation);
	lastSelectedRow = mSharedPref.getInt("rl_lastselectedrow", 0);

}
@SuppressLint("NewApi")
public void 										PutSharedPref() {


	// commit writes synchronously, so the row is saved before startResultIntent launches the next
	// screen.
	mSharedPrefEditor.putInt("rl_lastselectedrow", lastSelectedRow);
	mSharedPrefEditor.commit();
	
}


private void 										DialogDeleteAll() {
	if (debug) Log.d(TAG,"[DialogDeleteAll] Start");
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(mCtx.getResources().getString(R.string.result_deleteall_title));
	
	builder.setMessage(mCtx.getResources().getString(R.string.result_deleteall_question));

	builder.setIcon(R.drawable.alert_dialog_icon);

	// Define the Yes Dialog
	builder.setPositiveButton(mCtx.getResources().getString(R.string.event_deleteall_yes), 
			new DialogInterface.OnClickListener() {

		public void 							onClick(DialogInterface dialog, int whichButton){
			// Removes every result row and every timer log row that belongs to a result, then
			// refills the list from the now empty table.
			mDbHelper.deleteAllResults();
			mDbHelper.deleteTimerLogForAllResults();


			fillData();
			mSharedPrefEditor = mSharedPref.edit();

mSharedPrefEditor.commit();
			// Toast the dialog output into a "toast" popup
			Context context = getApplicationContext();
			CharSequence text = mCtx.getResources().getString(R.string.result_deleteall_message);
			int duration = Toast.LENGTH_LONG;

			
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	});

	// Define the NO Dialog
	builder.setNegativeButton(mCtx.getResources().getString(R.string.event_deleteall_no), 
			new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton){

		}
	});

	builder.create();
	builder.show();

}


void setScreenOrientation(String screenOrientation){
	if (screenOrientation.equals(Util.SCREEN_ORIENTATION_LANDSCAPE))
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    else if (screenOrientation.equals(Util.SCREEN_ORIENTATION_PORTRAIT))
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    else 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
}
/**
 * method 0 opens LapTimer and method 1 opens ResultShow. For results that are not events, any
 * other value launches nothing. Event results always open MultiTimerResult, whatever the method.
 */
public void startResultIntent(int pos , long id, int method) {
	if (debug)Log.d(TAG,"[>>startResultIntent] pos ="+pos +", id="+id);
	Intent i;

	//check position to read out (from in the menu opt)
	long thisid=mShows.getItemId(pos);
	if (debug)Log.d(TAG,"[>>startResultIntent] pos ="+pos +"-> getItemId="+thisid);
	int nextPos;
	// The positions wrap around the list. With 5 results, pos 0 gives prev 4 and next 1, pos 4
	// gives prev 3 and next 0, and pos 2 gives prev 1 and next 3.
	int prevPos = pos-1;
	nextPos = pos+1;
	if (pos == 0) {
		prevPos = mMaxResult -1;
	} else if (pos == mMaxResult-1){
		nextPos = 0;
	}
	// Keeps next inside the list when only one result exists. For pos 0 of 1, next would be 1 and
	// is clamped back to 0.
	if (nextPos >= mMaxResult) nextPos=mMaxResult-1;

	if (debug)Log.d(TAG,"[>>startResultIntent] mMaxResult="+mMaxResult + " nextPos ="+nextPos +", prevPos="+prevPos);
	// The timer name and the result type decide which screen opens, and the timer name is later
	// passed to LapTimer.
	Cursor ResultCursor = mDbHelper.fetchResult(id);
	String TIMER_NAME = ResultCursor.getString(
			ResultCursor.getColumnIndexOrThrow("result_timer"));
	String RESULT_TYPE   = ResultCursor.getString(
			ResultCursor.getColumnIndexOrThrow("result_type"));
	ResultCursor.close();
	if (debug)Log.d(TAG,"[>>startResultIntent] RESULT_TYPE="+RESULT_TYPE);

	// Stores lastSelectedRow before leaving, so onResume can restore the selection.
	PutSharedPref();

	// For event rows, result_tmp holds the event id and result_name the event name. If the fetch
	// returns no row, they stay -1 and an empty string.
	if ( RESULT_TYPE.equals("EVENT")) {
		ResultCursor = mDbHelper.fetchResult(id);
		int count = ResultCursor.getCount();
		if (Util.debug)Log.d(TAG,"[>>startResultIntent ] Cursor ; count="+count);

		int eventId=-1;
		String eventName="";
		if (count > 0 ){
			ResultCursor.moveToFirst();

			int idEventCol = ResultCursor.getColumnIndex("result_tmp");
			int idNameCol = ResultCursor.getColumnIndex("result_name");
			eventId=ResultCursor.getInt(idEventCol);
			eventName=ResultCursor.getString(idNameCol);
		}
		ResultCursor.close();
		if (debug)Log.d(TAG,"[>>startResultIntent] eventId ="+eventId);
		i = new Intent(this, MultiTimerResult.class); 
		i.putExtra("KEY_RES_LAP_NR", -1);
		i.putExtra("KEY_RES_USER_NR", -1);
		i.putExtra("KEY_RES_HISTORY_MODE", eventId);
		i.putExtra("KEY_RES_RESULT_ID", eventName);
		// Adding 10 keeps these values above 9, so the launched screen can return one as a result
		// code that onActivityResult decodes into a position.
		i.putExtra("result_prev_id", prevPos+10);
		i.putExtra("result_next_id", nextPos+10);
		startActivityForResult(i,ACTIVITY_EDIT);
	} else {

		Cursor titleCursor = mDbHelper.fetchResult(id);
		String titel = titleCursor.getString(
				titleCursor.getColumnIndexOrThrow("result_name"));
		titleCursor.close();
		// The adapter is closed before the other screen starts, and onResume reopens it on return.
		mDbHelper.close();

		if (method == 1) {
			i = new Intent(this, ResultShow.class); 
			i.putExtra("_id", id);
			i.putExtra("result_current_id", pos);
			i.putExtra("result_prev_id", prevPos+10);
			i.putExtra("result_next_id", nextPos+10);
			i.putExtra("result_max", mMaxResult);
			startActivityForResult(i,ACTIVITY_EDIT);
		} else if (method == 0){
			i = new Intent(this, LapTimer.class); 
			i.putExtra("timerid", TIMER_NAME);
			// Shown as a one based counter, for example pos 2 of 5 gives "3/5 ".
			i.putExtra("timerstartnumber", pos+1+"/"+mMaxResult+" ");
			i.putExtra("timername", titel);
			i.putExtra("timerprev", prevPos+10);
			i.putExtra("timernext", nextPos+10);
			i.putExtra("timermax", mMaxResult);
			i.putExtra("timerpausemode", "PAUSE_OFF");
			i.putExtra("timerdatabaseid", (int) id);
			i.putExtra("timerlivemode","RES");
			startActivityForResult(i,ACTIVITY_EDIT);
		}



	}
}

/**
 * Rebuilds mShows over a fresh cursor of all results and sets mMaxResult. It runs on every resume
 * and after each delete.
 */
private void 										fillData() {
	// Get all of the results from the database and create the item list. The previous fill's
	// cursor is released first.
	if (mResultCursor != null) {
		// The old cursor is released from activity management before it is closed, so the activity
		// does not manage a closed cursor.
		stopManagingCursor(mResultCursor);
		mResultCursor.close();
	}
	mResultCursor = mDbHelper.fetchAllResults();

	startManagingCursor(mResultCursor);
	mMaxResult=mResultCursor.getCount();
	if (debug)Log.d(TAG,"[fillData] max_result ="+mMaxResult);
	// Only the first four columns map to the four text views. The actual text comes from getView
	// below, and the view binder suppresses the default binding.
	String[] from = new String[] { 
			"result_name", 
			"result_type", 
			"_id",
			"result_cat1",
			"result_cat2",
			"result_cat3",
			"result_timer",
			"result_tmp",
			"_id"};
	int[] to = new int[] {R.id.text1, R.id.text2,R.id.text3,R.id.text4};

	if (debug)Log.d(TAG,"[fillData] Set mShows");
	// Now create a cursor adapter and set it to display using our row
	mShows = new SimpleCursorAdapter(this,
			R.layout.result_row,
			mResultCursor, from, to) {
		@SuppressLint("NewApi")
		public View 								getView(int pos, View v, ViewGroup par) {

			if (debug)Log.d(TAG,"[fill_data] pos ="+pos+";par="+par+";view="+v);
			// A recycled row view is reused, and only a null view causes a new inflate of
			// result_row.
			if(v == null) {
				// create a new view of my layout and inflate it in the row
				LayoutInflater inflater = LayoutInflater.from(mCtx);
				v = inflater.inflate(R.layout.result_row, null);		
				if (Util.debug) Log.d(TAG,"  [fill_data getView] pos=" + pos + ", Inflating .., v=" + v);
			}
			TextView t1 =(TextView) v.findViewById(R.id.text1);
			TextView t2 =(TextView) v.findViewById(R.id.text2);
			TextView t3 =(TextView) v.findViewById(R.id.text3);
			TextView t4 =(TextView) v.findViewById(R.id.text4);
			
			String TimeStr = "";
			String LastLapNrStr = "";
			String DateStr="";
			String titelStr="";
			long Runtime = 0;

			// Columns are read by index, as id at 0, title at 1, type at 2 and event id at 7, so
			// the order of the fetchAllResults projection matters here.
			Cursor c = getCursor();
			c.moveToPosition(pos);
			int ResultId=c.getInt(0);
			titelStr=c.getString(1);
			String rowComment=c.getString(2);
			int checkEventId = c.getInt(7);

			// Event rows show their name in the time field and the fixed title "Event", without
			// the lap and date lookups.
			if ( rowComment.equals("EVENT")){
				TimeStr=  titelStr;
				titelStr= "Event";
			} else {

				// The last LAP log row holds the total runtime and the lap counter. When there is
				// no such row, the time and lap texts stay empty.
				Cursor cur=mDbHelper.fetchTimerModeResult("LAP",ResultId);
				if (cur.moveToLast()) {
					int timeCol = cur.getColumnIndex("time");
					int counterCol = cur.getColumnIndex("counter");
					Runtime=cur.getLong(timeCol);
					TimeStr=Util.getTimeString(Runtime, "-").toString();
					LastLapNrStr=cur.getInt(counterCol)+" lap(s)";
				}
				cur.close();
				// The DATE log row gives the start date shown in the second text field.
				cur=mDbHelper.fetchTimerModeResult("DATE",ResultId);
				int ccount = cur.getCount();
				if ( cur != null && ccount>0 ) {
					long date=cur.getLong(cur.getColumnIndexOrThrow("time"));
					DateStr=Util.getDateLong(date,mCtx);
				}
				cur.close();
			}

			//TODO Refactor the code and update logic how decoration in the ListView is done
		
			t1.setText(titelStr);
			t3.setText(TimeStr);
			t2.setText(DateStr);
			t4.setText(LastLapNrStr);

			if (debug)Log.d(TAG,"[getView] pos ="+pos+", checkEvent="+checkEventId+", rowComment="+rowComment);

			ImageView icon =(ImageView) v.findViewById(R.id.imageView1);
		 
			    icon.setMaxHeight(35);
			    icon.setMaxWidth(35);
			// The checks run in order, so an EVENT type wins first. A row with an event id above
			// 1000 then gets the multi timer icon before the PARALLELTIMER type is tested.
			if (rowComment.equals("EVENT")){
				v.setBackgroundColor(colorBGHighlight);
				icon.setImageResource(R.drawable.ic_menu_flags);
			} else if (checkEventId > 1000) {
				v.setBackgroundColor(colorBGNormal);
				icon.setImageResource(R.drawable.icon_stopwatch_multi_50);
			} else if (rowComment.equals("PARALLELTIMER")){
				v.setBackgroundColor(colorBGNormal);
				icon.setImageResource(R.drawable.icon_stopwatch_parallel_50);

			}else {
				v.setBackgroundColor(colorBGNormal);
				icon.setImageResource(R.drawable.icon_stopwatch_50);
			}

			if (Util.debug)Log.d(TAG,"  [fill_data getView] pos="+pos+", lastSelectedRow="+lastSelectedRow);
			
			
			// Re-applies the saved selection when the remembered row is drawn, because the list
			// may not have held that row when setSelection ran in onResume.
			if (pos==lastSelectedRow){
				((ListView)par).setSelection(lastSelectedRow);
			}
			return v;

		}
	};


	// In NoHomeScreen mode mShows is still rebuilt, because onResume needs its item ids, but it is
	// not attached to the list.
	if (mResumeMode.equals("ShowHomeScreen")) {
		if (debug)Log.d(TAG,"[fillData] Set ViewBinder START");
		class ShowViewBinder implements SimpleCursorAdapter.ViewBinder {
			private static final int DATA_CATEGORY=3;
			boolean retval;
			long resid_long;
			String resid_str;
			ShowViewBinder() {
				retval= false;
			}

			/**
			 * Returning true for every column tells the adapter that the view was already bound,
			 * so its own text binding never overwrites what getView set.
			 */
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {

				retval= true;
				return retval;
			}
		}
		mShows.setViewBinder(new ShowViewBinder());

		if (debug)Log.d(TAG,"[fillData] setListAdapter START");
		setListAdapter(mShows);

	}

	if (debug)Log.d(TAG,"[fillData] END");
}


@Override
protected void 										onListItemClick(ListView l, View v, int pos, long id) {
	super.onListItemClick(l, v, pos, id);

	if (debug)Log.d(TAG,"[onListItemClick] pos=" + pos );

	// Remembered so that startResultIntent saves it and the list returns to this row.
	lastSelectedRow = pos;
	
startResultIntent( pos , id,0);

}

@Override
public void 										onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);

	menu.setHeaderTitle("Actions on result item");
	// Item ids 1 and 3 are the cases handled in onContextItemSelected.
	menu.add(0, 1, 0, "Show details");
	menu.add(0, 3, 0, "Delete item");
}

@Override
public boolean 										onContextItemSelected(android.view.MenuItem item) {
	// final so the delete dialog's listener can still read the row id after the menu closes.
	final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	if (Util.debug)Log.d(TAG,"onContextItemSelected");
	switch (item.getItemId()) {
	case 1:
		
		// Show details takes the same path as a tap, opening the result in LapTimer with method 0.
		lastSelectedRow = info.position;
		startResultIntent( info.position , info.id,0);
		
		break;
	case 3:
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mCtx.getResources().getString(R.string.result_deleteall_title));
		
		builder.setMessage(mCtx.getResources().getString(R.string.result_delete_question));
		builder.setIcon(R.drawable.alert_dialog_icon);
		// Define the Yes Dialog
		builder.setPositiveButton(mCtx.getResources().getString(R.string.event_deleteall_yes), 
				new DialogInterface.OnClickListener() {
			public 							void onClick(DialogInterface dialog, int whichButton){
			
				// The result and its saved timer log rows are removed by the result id captured when
				// the menu opened, then the list is refilled.
				mDbHelper.deleteResult(info.id);
				mDbHelper.deleteTimerLogForResult(info.id);
				fillData();
			}
		});

		// Define the NO Dialog
		builder.setNegativeButton(mCtx.getResources().getString(R.string.event_deleteall_no), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){

			}
		});

		builder.create();
		builder.show();

		break;

	}
	return true;
}


@Override
public boolean 										onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

	// Item ids 1 to 3 map to delete all, CSV export and setup in onOptionsItemSelected.
	menu.add(0, 1, 0,"Delete All")
	.setIcon(R.drawable.icn_action_delete)  // Use this function for an icon
	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	menu.add(0, 2, 0, R.string.menu_save_csv)
	.setIcon(R.drawable.icn_action_save)  // Use this function for an icon
	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	menu.add(0, 3, 0, R.string.menu_setup)
	.setIcon(R.drawable.action_settings)  // Use this function for an icon
	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

	return true;
}

@Override
public boolean 										onOptionsItemSelected(MenuItem item) {

	boolean result = true;

	switch (item.getItemId())
	{
	case 1:
		DialogDeleteAll();
		return true;
	case 2:
		OptionsActionFile();
		return true;
	case 3: 
	{
		Intent 			launchPreferencesIntent = new Intent().setClass(this,TimerSetup.class);
		// Started with ACTIVITY_EDIT, so its result code also passes through the position decoding
		// in onActivityResult.
		startActivityForResult(launchPreferencesIntent, ACTIVITY_EDIT);
	}
	break;
	case 4:
		dumpDatabase();
		result = true;
		return true;
	// The action bar's up icon closes this list.
	case android.R.id.home:
		finish();

		break;
	default:
		result = super.onOptionsItemSelected(item);
		break;
	}

	return result;

}

public void 										OptionsActionFile() {

	// The value returned by the export is shown to the user as the save location.
	String file=Util.ExportCSV(ResultDataforCSV());
	String text="save data to "+file;
	//TODO Do something with the retured error code
	Context context = getApplicationContext();
	int duration = Toast.LENGTH_LONG;

	
	Toast toast = Toast.makeText(context, text, duration);
	toast.show();
}

/**
 * Walks every timer log row and writes its fields to the debug log. Nothing is logged when
 * Util.debug is off.
 */
private void 										dumpDatabase() {
	int count=0;

	Cursor cur = mDbHelper.fetchAllTimerLogs();
	count = cur.getCount();
	if (Util.debug)Log.d(TAG,"[DD]Cursor ; count="+count);
	if ( count >0 ){
		cur.moveToFirst();

		do{
			int idCol = cur.getColumnIndex("_id");
			int nameCol = cur.getColumnIndex("timer");
			int modeCol = cur.getColumnIndex("mode");
			int timeCol = cur.getColumnIndex("time");

			int counterCol = cur.getColumnIndex("counter");
			int resmodeCol = cur.getColumnIndex("result_mode");
			int resIdCol = cur.getColumnIndex("result_id");
			int timertypCol = cur.getColumnIndex("timer_typ");



			int rowId=cur.getInt(idCol);
			String timerName      = cur.getString(nameCol);
			String timerMode = cur.getString(modeCol);
			String timerTyp      = cur.getString(timertypCol);

			// The stored time is rounded through Util.getTimeRounded before it is logged.
			long runtime=Util.getTimeRounded(cur.getLong(timeCol));
			int counter=cur.getInt(counterCol);
			String resultMode=cur.getString(resmodeCol);
			int resultId=cur.getInt(resIdCol);

			if (Util.debug)Log.d(TAG,"[DD]STOP rowId="+rowId+",timerName="+timerName+
					",timerMode="+timerMode+",timerTyp="+timerTyp+
					", runtime= "+runtime
					+",counter="+counter+", resultMode="+resultMode+
					",resultId="+resultId );
		} while (cur.moveToNext());
	}
	cur.close();

}


/**
 * Method to get the Result table as CSV
 * @return the tab separated result data
 */
private String	 									ResultDataforCSV() {
	String OutText="";
	// Exports the rows in the same order as the list, one line per result, using each row's id
	// from the adapter.
	int RowCount=mShows.getCount();

		for(int pos=0; pos<RowCount; pos++){
			if (Util.debug)Log.d(TAG,"[ResultData Add timer "+pos);

			long intRowId = mShows.getItemId(pos);

			Cursor ResultCursor = mDbHelper.fetchResult(intRowId);
			String TIMER_NAME = ResultCursor.getString(
					ResultCursor.getColumnIndexOrThrow("result_timer"));

			String TIMER_DESCR = ResultCursor.getString(
					ResultCursor.getColumnIndexOrThrow("result_name"));
			ResultCursor.close();
			// For each result, a timer is built in "RES" mode with the row id, given the open
			// database, and restored from its stored log before its CSV text is read.
			SingleTimer= new BaseTimer(this,
					TIMER_NAME, 0, "Split",
					0, "PAUSE_OFF", "FOREGROUND_ON",
					"RES",(int) intRowId);
			SingleTimer.setDB(mDbHelper);

			String TR=SingleTimer.getTimerDBStatus();
			if (Util.debug)Log.d(TAG,"[ResultData] Stats="+TR);

			SingleTimer.restoreData();
			String result = SingleTimer.getCSVTxt()+"\n";
			String startDate = SingleTimer.getStartDate();

			// Each line holds the current time, the start date, the timer name, an empty quoted
			// field, three empty fields, the quoted description and two empty quoted fields,
			// followed by the timer's own CSV text and a newline.
			OutText=OutText+new Date().toString()+"\t";
			OutText=OutText+startDate+"\t";
			OutText = OutText +TIMER_NAME +"\t";
			OutText = OutText +"\"" +"\"" +"\t";
			OutText = OutText +"\t"+"\t"+"\t";
			OutText = OutText +"\"" +TIMER_DESCR +"\"" +"\t";
			OutText = OutText +"\"" +"\"" +"\t";
			OutText = OutText +"\"" +"\"" +"\t";
			OutText = OutText + result;
		}
	if (Util.debug)Log.d(TAG,"[ResultData] CSV=\n"+OutText);

	return OutText;
}


}
