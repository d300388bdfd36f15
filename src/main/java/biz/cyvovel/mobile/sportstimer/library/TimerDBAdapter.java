/*
 * Stores a sports timer's data in one SQLite database with four tables: logs holds timer events,
 * mode holds each timer's status and interval start, result holds saved result headers, and
 * category holds three levels of categories. A caller builds the adapter with a Context and calls
 * open(), which creates the helper and the shared writable handle mDb. It then calls the create,
 * update, delete and fetch methods, and finally close(). Every data method goes through mDb, so
 * none of them works before open() or after close(). Log rows are tied to a result through
 * result_id together with result_mode 'RUN' or 'RES', and the history queries join logs to result
 * and filter on result_tmp. Most fetch methods return a cursor already moved to its first row.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TimerDBAdapter {
	/**
	 * Column names of the logs table, matching DATABASE_CREATE_LOG; KEY_TIMER_NAME maps to the
	 * column "timer".
	 */
	public static final String KEY_TIMER_NAME = "timer";
	public static final String KEY_TIMER_TYP = "timer_typ";
	public static final String KEY_MODE = "mode";
	public static final String KEY_COUNTER = "counter";
	public static final String KEY_TIME = "time";
	public static final String KEY_PREVIOUS = "previous";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_SPEED = "speed";	
	public static final String KEY_RESULTMODE = "result_mode";
	public static final String KEY_RESULTID = "result_id";
	
	public static final String KEY_GPSID = "gps_id";
	
	/**
	 * The two result_mode values. RUN marks rows still bound to a running timer, and
	 * deleteTimerLogForTimerName removes them per timer. RES marks rows attached to a saved
	 * result; updateTimerResultMode sets it and the history queries read it.
	 */
	public static final String RESULTMODE_SAVE = "RES";
	public static final String RESULTMODE_RUN = "RUN";
	
	/**
	 * Every table uses "_id" as its key, so KEY_ROWID, KEY_MODE_ROWID, KEY_RESULT_ROWID and
	 * KEY_CAT_ROWID all hold the same value.
	 */
	public static final String KEY_ROWID = "_id";
	
	public static final String KEY_TIMER_DATABASEID = "timerdatabaseid";
	public static final String KEY_TIMERNAME = "timername";
	public static final String KEY_TIMERSTARTNUMBER = "timerstartnumber";
	public static final String KEY_TIMER_ID = "timerid";
	public static final String KEY_TIMER_PREV = "timerprev";
	public static final String KEY_TIMER_NEXT = "timernext";
	public static final String KEY_TIMER_MAX = "timermax";
	public static final String KEY_TIMER_LIVE_MODE = "timerlivemode";
	public static final String KEY_TIMER_PAUSE_MODE = "timerpausemode";
	
	/**
	 * Column names of the mode table: one status row per timer name plus the optional interval
	 * start time.
	 */
	public static final String KEY_MODE_TIMER_NAME = "mode_timer";
	public static final String KEY_MODE_STATUS = "mode_status";
	public static final String KEY_MODE_INTERVALL = "start_interval_time";
	public static final String KEY_MODE_ROWID = "_id";
	
	/**
	 * Column names of the result table. The history queries compare result_tmp with their EventId
	 * argument to pick which saved results to include.
	 */
	public static final String KEY_RESULT_NAME = "result_name";
	public static final String KEY_RESULT_TYPE = "result_type";
	public static final String KEY_RESULT_CAT1 = "result_cat1";
	public static final String KEY_RESULT_CAT2 = "result_cat2";
	public static final String KEY_RESULT_CAT3 = "result_cat3";
	public static final String KEY_RESULT_TIMER = "result_timer";
	public static final String KEY_RESULT_TMP = "result_tmp";
	public static final String KEY_RESULT_ROWID = "_id";
	
	public static final String KEY_RESULT_PREV = "result_prev_id";
	public static final String KEY_RESULT_NEXT = "result_next_id";
	public static final String KEY_RESULT_MAX = "result_max";
	public static final String KEY_RESULT_CURR = "result_current_id";	
	
	/**
	 * Column names of the category table, which the three level columns of result point into by
	 * row id.
	 */
	public static final String KEY_CAT_ACTIVE = "cat_active";
	public static final String KEY_CAT_COMMENT = "cat_comment";
	public static final String KEY_CAT_LEVEL = "cat_level";
	public static final String KEY_CAT_NAME = "cat_name";
	public static final String KEY_CAT_TMP = "cat_tmp";
	public static final String KEY_CAT_ROWID = "_id";
	
	public static final String KEY_FILE_CSV = "file_csv";
	
	private static final String TAG = "TimerDBAdapter";
	/**
	 * Both handles are null until open() assigns them; close() releases the database behind mDb.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file. A missing
	 * database runs onCreate, and a lower stored version runs onUpgrade.
	 */
	private static final int DATABASE_VERSION = 12;
	
	private static final String DATABASE_NAME = "data";
	
	/**
	 * Every column except _id is not null, so inserts must supply all of them. Columns declared
	 * "string" get SQLite's NUMERIC affinity, not TEXT, so a counter passed as "10" is stored as
	 * the integer 10. That is why MAX(counter) later ranks 10 above 9.
	 */
	private static final String DATABASE_CREATE_LOG =
    "create table logs (_id integer primary key autoincrement, "
    + "timer string not null, "
    + "mode string not null, "
    + "counter string not null, "
    + "time integer not null, "
    + "previous integer not null, "
    + "location integer not null, "
    + "speed integer not null, "
    + "result_mode string not null, "
    + "result_id integer not null, "
    + "gps_id integer not null,"
    + "timer_typ string not null );";
	
	/**
	 * start_interval_time has no not-null constraint, so createTimerMode can leave it NULL until
	 * an interval update sets it.
	 */
	private static final String DATABASE_CREATE_MODE =
	"create table mode (_id integer primary key autoincrement, "
	+ "mode_timer string not null, "
	+ "mode_status string not null, "
	+ "start_interval_time integer );";
	
	/**
	 * Adds the interval column to a mode table that was created without it; onUpgrade is the only
	 * caller.
	 */
	private static final String DATABASE_ALTER_MODE =
	"alter table mode add start_interval_time integer;";

	private static final String DATABASE_TABLE_LOG = "logs";
	private static final String DATABASE_TABLE_MOD = "mode";
	
	/**
	 * The three cat columns hold category row ids, one per level. result_tmp is the value the
	 * history queries match against EventId.
	 */
	private static final String DATABASE_CREATE_RES =
		"create table result (_id integer primary key autoincrement, "
			+ "result_name string not null, "
			+ "result_type string not null, "
			+ "result_cat1 integer not null, "
			+ "result_cat2 integer not null, " 
			+ "result_cat3 integer not null, " 
			+ "result_timer string not null, "
			+ "result_tmp integer not null );";
	private static final String DATABASE_TABLE_RES = "result";
	
	/**
	 * cat_level separates the categories into levels 1 to 3.
	 */
	private static final String DATABASE_CREATE_CAT =
	"create table category (_id integer primary key autoincrement, "
		+ "cat_level integer not null, "
		+ "cat_name string not null, "
		+ "cat_comment string not null, "
		+ "cat_active integer not null, "
		+ "cat_tmp string not null );";

	/**
	 * Seed rows inserted by onCreate: one placeholder category named '-' for each of levels 1, 2
	 * and 3, each marked active, so every level starts with a selectable entry.
	 */
	private static final String DATABASE_CREATE_CAT_INSERT5 =
	"insert into category (cat_level, cat_name, cat_comment, cat_active, cat_tmp) VALUES (1, '-',  '', 1, '');";
	
	private static final String DATABASE_CREATE_CAT_INSERT6 =
	"insert into category (cat_level, cat_name, cat_comment, cat_active, cat_tmp) VALUES (2, '-',  '', 1, '');";
	
	private static final String DATABASE_CREATE_CAT_INSERT7 =
	"insert into category (cat_level, cat_name, cat_comment, cat_active, cat_tmp) VALUES (3, '-',  '', 1, '');";
	
	private static final String DATABASE_TABLE_CAT = "category";
	
	private final Context mCtx;
	
	/**
	 * Opens or creates the file named by DATABASE_NAME and runs onCreate or onUpgrade according to
	 * DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w(TAG, "Create Table LOG ");
			db.execSQL(DATABASE_CREATE_LOG);
			Log.w(TAG, "Create Table MODE ");
			db.execSQL(DATABASE_CREATE_MODE);
			Log.w(TAG, "Create Table RES ");
			db.execSQL(DATABASE_CREATE_RES);
			Log.w(TAG, "Create Table CAT ");
			db.execSQL(DATABASE_CREATE_CAT);
			
			Log.w(TAG, "Insert items in  Table CAT");
			db.execSQL(DATABASE_CREATE_CAT_INSERT5);
			db.execSQL(DATABASE_CREATE_CAT_INSERT6);
			db.execSQL(DATABASE_CREATE_CAT_INSERT7);			
						
			Log.w(TAG, "Create Table CAT ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			
			Log.w(TAG, "Alter Table MODE - Add Row with version 12 ");
			db.execSQL(DATABASE_ALTER_MODE);
		}
		
		@Override
		public void onOpen(SQLiteDatabase db) {
			Log.w(TAG, "Open Database");
		}
		
	}
	
	/**
	 * Only stores the context; no database access happens until open().
	 */
	public TimerDBAdapter(Context ctx){
		this.mCtx = ctx;
	}

	/**
	 * The first getWritableDatabase call is what triggers onCreate or onUpgrade. Returning this
	 * allows new TimerDBAdapter(ctx).open() in one expression.
	 */
	public TimerDBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the database that mDb refers to. Calling this before open() throws a
	 * NullPointerException because mDbHelper is still null.
	 */
	public void close() {
		mDbHelper.close();
		Log.w(TAG, "Close Database");
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails. Every value goes into a not-null column,
	 * so a null string argument makes the insert fail.
	 */
	public long createTimerLog(String timer, String mode, String counter, long time, long previous, long location, long speed,String result_mode, long result_id, long gps_id,  String timer_typ) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_TIMER_NAME, timer);
		initialValues.put(KEY_MODE, mode);
		initialValues.put(KEY_COUNTER, counter);
		initialValues.put(KEY_TIME, time);
		initialValues.put(KEY_PREVIOUS, previous);
		initialValues.put(KEY_LOCATION, location);
		initialValues.put(KEY_SPEED, speed);
		
		initialValues.put(KEY_RESULTMODE, result_mode);
		initialValues.put(KEY_RESULTID, result_id);
		
		initialValues.put(KEY_GPSID, gps_id);
		initialValues.put(KEY_TIMER_TYP, timer_typ);
		
		return mDb.insert(DATABASE_TABLE_LOG, null, initialValues);
	}
	
	 /**
	  * Overwrites every column of row rowId; returns true when at least one row matched.
	  */
	 public boolean updateTimerLog(long rowId, String timername, String mode, String counter, long time, long previous, long location, long speed, String result_mode, long result_id, long gps_id, String timer_typ) {
		 	ContentValues args = new ContentValues();
		 	
		 	args.put(KEY_TIMER_NAME, timername);
			args.put(KEY_MODE, mode);
			args.put(KEY_COUNTER, counter);
			args.put(KEY_TIME, time);
			args.put(KEY_PREVIOUS, previous);
			args.put(KEY_LOCATION, location);
			args.put(KEY_SPEED, speed);
			args.put(KEY_RESULTMODE, result_mode);
			args.put(KEY_RESULTID, result_id);
			
			args.put(KEY_GPSID, gps_id);
			args.put(KEY_TIMER_TYP, timer_typ);
			
			return mDb.update(DATABASE_TABLE_LOG, args, KEY_ROWID + "=" + rowId, null) > 0;
	 }
	 
	 /**
	  * Builds the statement by concatenating the two numbers, so rowId 7 and result_id 3 give
	  * "update logs set result_mode='RES', result_id=3 where _id=7;". The row moves from the
	  * running set to saved result 3. It returns true whenever execSQL does not throw, even if no
	  * row matched.
	  */
	 public boolean updateTimerResultMode(long rowId, long result_id) {
		 	String DATABASE_UPDATE = "update logs "
				+ "set result_mode='RES', "
				+ "result_id=" + result_id + " "
				+ "where _id=" + rowId + ";";
			mDb.execSQL(DATABASE_UPDATE);
			return true;
	 }
	 
	/**
	 * Rewrites every row with this timer name and mode. Counter takes the new value, numeric
	 * fields are reset to 0, and result_mode and timer_typ become empty strings. Because
	 * result_mode is then '', those rows no longer match the RUN delete or any RES query.
	 */
	public boolean updateTimerLogbyTimername(String timername, String mode, String counter) {
		 	ContentValues args = new ContentValues();
		 	
		 	args.put(KEY_TIMER_NAME, timername);
			args.put(KEY_MODE, mode);
			args.put(KEY_COUNTER, counter);
			args.put(KEY_TIME, 0);
			args.put(KEY_PREVIOUS, 0);
			args.put(KEY_LOCATION, 0);
			args.put(KEY_SPEED, 0);
			args.put(KEY_RESULTMODE, "");
			args.put(KEY_RESULTID, 0);
			args.put(KEY_GPSID, 0);
			args.put(KEY_TIMER_TYP, "");
			
			return mDb.update(DATABASE_TABLE_LOG, args, KEY_TIMER_NAME + "=? AND " + KEY_MODE + "=?", new String[] {String.valueOf(timername), String.valueOf(mode)}) > 0;
	 }
	 
	 /**
	  * Returns true when the id existed and the row was removed.
	  */
	 public boolean deleteTimerLog(long rowId) {
		 	Log.w(TAG, "Delete Timer Log wit id=" + rowId);
		 	
			return mDb.delete(DATABASE_TABLE_LOG, KEY_ROWID + "=" + rowId, null) > 0;
		}
	 
	 /**
	  * Deletes only the RUN rows of this timer, so rows already saved under a result stay.
	  */
	 public boolean deleteTimerLogForTimerName(String timername) {
			return mDb.delete(DATABASE_TABLE_LOG, KEY_TIMER_NAME + "=? AND " + KEY_RESULTMODE + "='" + RESULTMODE_RUN + "'", new String[] {String.valueOf(timername)}) > 0;
		}
	
	 /**
	  * Removes the log rows of every saved result but leaves the result table itself;
	  * deleteAllResults empties that.
	  */
	 public boolean deleteTimerLogForAllResults() {
			return mDb.delete(DATABASE_TABLE_LOG, KEY_RESULTMODE + "='" + RESULTMODE_SAVE + "'", null) > 0;
		}

	 /**
	  * resultId is bound as text, but comparing it with the numeric result_id column applies
	  * numeric affinity, so "5" matches 5.
	  */
	 public boolean deleteTimerLogForResult(long resultId) {
			return mDb.delete(DATABASE_TABLE_LOG, KEY_RESULTID + "=? AND " + KEY_RESULTMODE + "=?", new String[] {String.valueOf(resultId), RESULTMODE_SAVE}) > 0;
		}
	 
	 /**
	  * Unlike the other fetch methods, this cursor is not moved, so the caller must call
	  * moveToFirst or moveToNext before reading.
	  */
	 public Cursor fetchAllTimerLogs() {
		return mDb.query(DATABASE_TABLE_LOG, new String[] {KEY_ROWID, KEY_TIMER_NAME, KEY_MODE, KEY_COUNTER, KEY_TIME,  KEY_PREVIOUS, KEY_LOCATION, KEY_SPEED,	KEY_RESULTMODE,KEY_RESULTID, KEY_GPSID, KEY_TIMER_TYP}, null, null, null, null, null);
		}
	 
	 /**
	  * moveToFirst puts the cursor on the matching row so the caller can read columns at once. If
	  * no row matches the cursor is empty, and reading from it throws.
	  */
	 public Cursor fetchTimerLog(long rowId) throws SQLException {
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_LOG, new String[] {KEY_ROWID, KEY_TIMER_NAME, KEY_MODE, KEY_COUNTER, KEY_TIME,  KEY_PREVIOUS, KEY_LOCATION, KEY_SPEED,KEY_RESULTMODE,KEY_RESULTID, KEY_GPSID, KEY_TIMER_TYP}, KEY_ROWID + "=" + rowId, null,
		                    null, null, null, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	 
	/**
	 * A row must match all four conditions. result_id is inlined as a quoted literal, and numeric
	 * affinity still compares it as a number.
	 */
	public Cursor fetchTimerLogbyMode(String timername, String mode, String result_mode, long result_id)	throws SQLException {
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_LOG, new String[] {KEY_ROWID, KEY_TIMER_NAME, KEY_MODE, KEY_COUNTER, KEY_TIME,  KEY_PREVIOUS, KEY_LOCATION, KEY_SPEED,KEY_RESULTMODE,KEY_RESULTID, KEY_GPSID, KEY_TIMER_TYP}, KEY_TIMER_NAME + "= ? AND "	+ KEY_RESULTMODE + "= ? AND " + KEY_RESULTID + "= '" + result_id	+ "' AND " + KEY_MODE + "=?", new String[] {String.valueOf(timername), String.valueOf(result_mode), String.valueOf(mode)},null, null, null, null);
		
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Groups the saved rows of results whose result_tmp equals EventId by timer name, and returns
	 * each timer's highest counter and its row count. For timer A with counters 1, 2 and 3 this
	 * gives MAXLAP 3 and count 3. Counters are stored as numbers, so laps 9 and 10 give 10.
	 */
	public Cursor fetchTimerGetMaxLapfromHistory(String timer_typ, String mode, String result_mode, int EventId)	throws SQLException {

		String sqlString = "SELECT " +
	           		"t." + KEY_TIMER_NAME + " , MAX( t." + KEY_COUNTER + ") AS MAXLAP, COUNT(t." + KEY_COUNTER + ") AS count " + 
	           		"FROM " + DATABASE_TABLE_LOG + " t " +
	           		"INNER JOIN result res ON res." + KEY_RESULT_ROWID + " = t."+ KEY_RESULTID + " " + 
	           		
	           		"WHERE " +
	           		"t." + KEY_TIMER_TYP + "= ? AND " + 
	           		"t." + KEY_RESULTMODE + "= ? AND " + 
	           		"t." + KEY_MODE + "= ? AND " +
	           		"res." + KEY_RESULT_TMP + "= '" + EventId + "' " +
	           		
	           		"GROUP BY t." + KEY_TIMER_NAME;	
		
		Cursor mCursor = mDb.rawQuery(sqlString, new String[] {String.valueOf(timer_typ), String.valueOf(result_mode), String.valueOf(mode)});
		
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Same grouping as the history variant, but over all log rows with the given type, result_mode
	 * and mode, with no join to result.
	 */
	public Cursor fetchTimerGetMaxLap(String timer_typ, String mode, String result_mode)	throws SQLException {

		String sqlString = "SELECT " +
	           		KEY_TIMER_NAME + " , MAX(" + KEY_COUNTER + ") AS MAXLAP, COUNT(" + KEY_COUNTER + ") AS count " + 
	           		"FROM " + DATABASE_TABLE_LOG + " " +
	           		"WHERE " +
	           		KEY_TIMER_TYP + "= ? AND " + 
	           		KEY_RESULTMODE + "= ? AND " + 
	           		KEY_MODE + "= ? " +   
	           		"GROUP BY " + KEY_TIMER_NAME;	
		  	           				   
		Cursor mCursor = mDb.rawQuery(sqlString, new String[] {String.valueOf(timer_typ), String.valueOf(result_mode), String.valueOf(mode)});
		
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Returns the rows of one lap counter. orderBy is passed directly as the ORDER BY clause, and
	 * null leaves the order to SQLite.
	 */
	public Cursor fetchTimerLapResult(String timer_typ, String mode, String result_mode, String counter, String orderBy) throws SQLException {
	
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_LOG, new String[] {KEY_ROWID, KEY_TIMER_NAME, KEY_MODE, KEY_COUNTER, KEY_TIME,  KEY_PREVIOUS, KEY_LOCATION, KEY_SPEED,KEY_RESULTMODE,KEY_RESULTID, KEY_GPSID, KEY_TIMER_TYP}, 
						   KEY_TIMER_TYP + "= ? AND " + KEY_COUNTER + "= ? AND " + KEY_RESULTMODE + "= ? AND " + KEY_MODE + "=?", new String[] {String.valueOf(timer_typ), String.valueOf(counter), String.valueOf(result_mode), String.valueOf(mode)},
		                    null, null, orderBy, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * orderBy is appended after "t.", so it must be a single column name of logs. The four bound
	 * values fill the placeholders in order: type, counter, result_mode, mode.
	 */
	public Cursor fetchTimerLapResultfromHistory(String timer_typ, String mode, String result_mode, String counter, String orderBy, int EventId)	throws SQLException {
		
		String sqlString = "SELECT " +
							"t.* " + 
							"FROM " + DATABASE_TABLE_LOG + " t " +
							"INNER JOIN result res ON res." + KEY_RESULT_ROWID + " = t."+ KEY_RESULTID + " " +
							
							"WHERE " +
							"t." + KEY_TIMER_TYP + "= ? AND " + 
							"t." + KEY_COUNTER + "= ? AND " + 
							"t." + KEY_RESULTMODE + "= ? AND " + 
							"t." + KEY_MODE + "= ? AND " +
							
							"res." + KEY_RESULT_TMP + "= '" + EventId + "' " +
							"ORDER BY t." + orderBy + " ";

		Cursor mCursor = mDb.rawQuery(sqlString, new String[] {String.valueOf(timer_typ), String.valueOf(counter), String.valueOf(result_mode), String.valueOf(mode)});
	
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Sorting by counter first keeps each lap's rows together; orderBy then orders the rows within
	 * a lap.
	 */
	public Cursor fetchTimerAllLapResultfromHistory(String timer_typ, String mode, String result_mode, String orderBy, int EventId)	throws SQLException {
		
		String sqlString = "SELECT " +
							"t.* " + 
							"FROM " + DATABASE_TABLE_LOG + " t " +
							"INNER JOIN result res ON res." + KEY_RESULT_ROWID + " = t."+ KEY_RESULTID + " " +
							
							"WHERE " +
							"t." + KEY_TIMER_TYP + "= ? AND " + 
							"t." + KEY_RESULTMODE + "= ? AND " + 
							"t." + KEY_MODE + "= ? AND " +
							
							"res." + KEY_RESULT_TMP + "= '" + EventId + "' " +
							"ORDER BY t." + KEY_COUNTER + ", t." + orderBy + " ";
		
		Cursor mCursor = mDb.rawQuery(sqlString, new String[] {String.valueOf(timer_typ), String.valueOf(result_mode), String.valueOf(mode)});
	
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Subquery ss finds each timer's highest counter in the chosen results. Joining it back on
	 * name and counter keeps only those last-lap rows, and the result columns are added to them.
	 * For timer A with laps 1 to 3 and timer B with laps 1 and 2, it returns A's lap 3 and B's lap
	 * 2, earliest time first. If two rows share a timer's top counter, both appear. The six bound
	 * values repeat the same three, first for the subquery and then for the outer WHERE.
	 */
	public Cursor fetchTimerFinalLapResultfromHistory(String timer_typ, String mode, String result_mode, int EventId)	throws SQLException {
		
		String sqlString = 
	       		"SELECT t.*, res.* FROM " + DATABASE_TABLE_LOG + " t " +
		       	"INNER JOIN ( " +
		       		   "   SELECT l." + KEY_TIMER_NAME + " , MAX(l." + KEY_COUNTER + ") AS maxlap, COUNT(l." + KEY_COUNTER + ") AS count " + 
			           		"FROM " + DATABASE_TABLE_LOG + " l " +
			           		"INNER JOIN result r ON r." + KEY_RESULT_ROWID + " = l."+ KEY_RESULTID + " " + 
			           		
			           		"WHERE " +
			           		"l." + KEY_TIMER_TYP + "= ? AND " + 
			           		"l." + KEY_RESULTMODE + "= ? AND " + 
			           		"l." + KEY_MODE + "= ? AND " + 
			           		"r." + KEY_RESULT_TMP + "= '" + EventId + "' " +
			           		
			           		"GROUP BY l." + KEY_TIMER_NAME +
			       ") ss ON t."+KEY_TIMER_NAME+" = ss."+KEY_TIMER_NAME+" AND t."+KEY_COUNTER+" = ss.maxlap " +
		       
			    "INNER JOIN result res ON res." + KEY_RESULT_ROWID + " = t."+ KEY_RESULTID + " " +
			    			           		
	       		"WHERE " +
	       		"t." + KEY_TIMER_TYP + "= ? AND " + 
	       		"t." + KEY_RESULTMODE + "= ? AND " + 
	       		"t." + KEY_MODE + "= ? AND " + 
		   		"res." + KEY_RESULT_TMP + "= '" + EventId + "' " +
	       		"ORDER BY t." + KEY_TIME+" ";
		
		Cursor mCursor = mDb.rawQuery(sqlString, new String[] {String.valueOf(timer_typ), String.valueOf(result_mode), String.valueOf(mode),
				String.valueOf(timer_typ), String.valueOf(result_mode), String.valueOf(mode)});

		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Works like the history variant, but reads all matching log rows without the result join, and
	 * returns only log columns.
	 */
	public Cursor fetchTimerFinalLapResult(String timer_typ, String mode, String result_mode)	throws SQLException {
	
		String sqlString = 
	       		"SELECT t.* FROM " + DATABASE_TABLE_LOG + " t " +
		       	"INNER JOIN ( " +
		       		   "   SELECT " + KEY_TIMER_NAME + " , MAX(" + KEY_COUNTER + ") AS maxlap, COUNT(" + KEY_COUNTER + ") AS count " + 
			           		"FROM " + DATABASE_TABLE_LOG + " " +
			           		"WHERE " +
			           		KEY_TIMER_TYP + "= ? AND " + 
			           		KEY_RESULTMODE + "= ? AND " + 
			           		KEY_MODE + "= ? " +
			           		"GROUP BY " + KEY_TIMER_NAME +
			       ") ss ON t."+KEY_TIMER_NAME+" = ss."+KEY_TIMER_NAME+" AND t."+KEY_COUNTER+" = ss.maxlap " +
		       
	       		"WHERE " +
	       		"t." + KEY_TIMER_TYP + "= ? AND " + 
	       		"t." + KEY_RESULTMODE + "= ? AND " + 
	       		"t." + KEY_MODE + "= ? " +
	       		"ORDER BY t." + KEY_TIME+" ";
		
		Cursor mCursor = mDb.rawQuery(sqlString, new String[] {String.valueOf(timer_typ), String.valueOf(result_mode), String.valueOf(mode),
				String.valueOf(timer_typ), String.valueOf(result_mode), String.valueOf(mode)});

		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
		
	
	/**
	 * Every log row in ascending _id order, which is insertion order because _id is autoincrement.
	 */
	public Cursor fetchTimerAll()	throws SQLException {
	String sqlString = 
	       		"SELECT t.* FROM " + DATABASE_TABLE_LOG + " t " +
	       		"ORDER BY t._id ";
		
		Cursor mCursor = mDb.rawQuery(sqlString, null);
		
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Finds a timer's rows under one result_mode and result_id, across all modes.
	 */
	public Cursor fetchTimerResultMode(String timername, String result_mode, long result_id) throws SQLException {
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_LOG, new String[] {KEY_ROWID, KEY_TIMER_NAME, KEY_MODE, KEY_COUNTER, KEY_TIME,  KEY_PREVIOUS, KEY_LOCATION, KEY_SPEED,KEY_RESULTMODE,KEY_RESULTID, KEY_GPSID, KEY_TIMER_TYP}, 
						   KEY_TIMER_NAME + "= ? AND " +  KEY_RESULTMODE + "= ? AND " + KEY_RESULTID + "= '" + result_id + "'", new String[] {String.valueOf(timername), String.valueOf(result_mode)},
		                    null, null, null, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * result_mode is fixed to 'RES' here, so only saved rows of the given result and mode are
	 * returned.
	 */
	public Cursor fetchTimerModeResult(String mode, long result_id) throws SQLException {
		
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_LOG, new String[] {KEY_ROWID, KEY_TIMER_NAME, KEY_MODE, KEY_COUNTER, KEY_TIME,  KEY_PREVIOUS, KEY_LOCATION, KEY_SPEED,KEY_RESULTMODE,KEY_RESULTID, KEY_GPSID, KEY_TIMER_TYP}, 
						   KEY_RESULTMODE + "= 'RES' AND "  + KEY_RESULTID + "= '" + result_id + "' AND " + KEY_MODE + "=?", new String[] {String.valueOf(mode)},
		                    null, null, null, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Leaves start_interval_time NULL. No check is made for an existing row of the same timer, so
	 * repeated calls add rows, and the by-name updates and deletes then act on all of them.
	 */
	public long createTimerMode(String timer, String status) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_MODE_TIMER_NAME, timer);
		initialValues.put(KEY_MODE_STATUS, status);
		
		return mDb.insert(DATABASE_TABLE_MOD, null, initialValues);
	}

	/**
	 * Changes only the status column of that one mode row.
	 */
	public boolean updateTimerModebyID(long rowId, String status) {
		ContentValues args = new ContentValues();
		args.put(KEY_MODE_STATUS, status);
		return mDb.update(DATABASE_TABLE_MOD, args, KEY_MODE_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Sets the interval start of one mode row, filling the column that createTimerMode leaves
	 * NULL.
	 */
	public boolean updateTimerIntervallStartbyID(long rowId, long intervallStartTime) {
		ContentValues args = new ContentValues();
		args.put(KEY_MODE_INTERVALL, intervallStartTime);
		return mDb.update(DATABASE_TABLE_MOD, args, KEY_MODE_ROWID + "=" + rowId, null) > 0;
	}
	
	
	/**
	 * Updates every mode row with this timer name; returns true if any matched.
	 */
	public boolean updateTimerModebyTimername(String timer, String status) {
		ContentValues args = new ContentValues();
		args.put(KEY_MODE_STATUS, status);
		return mDb.update(DATABASE_TABLE_MOD, args, KEY_MODE_TIMER_NAME + "=?", new String[] {String.valueOf(timer)}) > 0;
	}
	
	/**
	 * Same name match as updateTimerModebyTimername, but it writes the interval start instead of
	 * the status.
	 */
	public boolean updateTimerIntervallStartbyTimername(String timer, long intervallStartTime) {
		ContentValues args = new ContentValues();
		args.put(KEY_MODE_INTERVALL, intervallStartTime);
		return mDb.update(DATABASE_TABLE_MOD, args, KEY_MODE_TIMER_NAME + "=?", new String[] {String.valueOf(timer)}) > 0;
	}
	
	/**
	 * Returns true if any mode row of the timer was removed.
	 */
	public boolean deleteTimerModeForTimerName(String timer) {
		return mDb.delete(DATABASE_TABLE_MOD, KEY_MODE_TIMER_NAME + "=?", new String[] {String.valueOf(timer)}) > 0;
	}
	
	/**
	 * Returns the timer's mode rows, positioned on the first one. The interval column is NULL if
	 * it was never set.
	 */
	public Cursor fetchTimerMode(String timername)	throws SQLException {
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_MOD, new String[] {KEY_MODE_ROWID, KEY_MODE_TIMER_NAME, KEY_MODE_STATUS, KEY_MODE_INTERVALL}, 	KEY_MODE_TIMER_NAME+ "= ?", new String[] {String.valueOf(timername)},
		                    null, null, null, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
	/**
	 * The id is compared as a quoted literal, and numeric affinity on _id makes it match the
	 * integer key.
	 */
	public Cursor fetchTimerModebyId(long rowId)	throws SQLException {
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_MOD, new String[] {KEY_MODE_ROWID, KEY_MODE_TIMER_NAME, KEY_MODE_STATUS, KEY_MODE_INTERVALL}, KEY_MODE_ROWID + "= '" + rowId + "'", null,
		                    null, null, null, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	
	
	/**
	 * Returns the new result id, or -1 on failure. Log rows are linked to it afterwards through
	 * updateTimerResultMode.
	 */
	public long createResult(String result_name, String result_type, long result_cat1, long result_cat2, long result_cat3, String result_timer, long result_tmp ) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_RESULT_NAME, result_name);
		initialValues.put(KEY_RESULT_TYPE, result_type);
		initialValues.put(KEY_RESULT_CAT1, result_cat1);
		initialValues.put(KEY_RESULT_CAT2, result_cat2);
		initialValues.put(KEY_RESULT_CAT3, result_cat3);
		initialValues.put(KEY_RESULT_TIMER, result_timer);
		initialValues.put(KEY_RESULT_TMP, result_tmp);
		return mDb.insert(DATABASE_TABLE_RES, null, initialValues);
	}

	/**
	 * Log rows pointing to this result are left in place; deleteTimerLogForResult removes them.
	 */
	public boolean deleteResult(long rowId) {
		return mDb.delete(DATABASE_TABLE_RES, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Overwrites all columns of the result row; returns true when the id existed.
	 */
	public boolean updateResult(long rowId, String result_name, String result_type, long result_cat1, long result_cat2, long result_cat3,String result_timer, long result_tmp) {
		ContentValues args = new ContentValues();
		args.put(KEY_RESULT_NAME, result_name);
		args.put(KEY_RESULT_TYPE, result_type);
		args.put(KEY_RESULT_CAT1, result_cat1);
		args.put(KEY_RESULT_CAT2, result_cat2);
		args.put(KEY_RESULT_CAT3, result_cat3);
		args.put(KEY_RESULT_TIMER, result_timer);
		args.put(KEY_RESULT_TMP, result_tmp);
		return mDb.update(DATABASE_TABLE_RES, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * The projection leaves out _id, so this cursor has no _id column, unlike fetchAllResults.
	 */
	public Cursor fetchResult(long rowId) throws SQLException {
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_RES, new String[] {KEY_RESULT_NAME, KEY_RESULT_TYPE, KEY_RESULT_CAT1, KEY_RESULT_CAT2, KEY_RESULT_CAT3, KEY_RESULT_TIMER, KEY_RESULT_TMP}, KEY_ROWID + "=" + rowId, null,
		                    null, null, null, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	 }
	
	/**
	 * Returns a cursor that is not moved, with _id included.
	 */
	public Cursor fetchAllResults() {
		return mDb.query(DATABASE_TABLE_RES, new String[] {KEY_ROWID, KEY_RESULT_NAME, KEY_RESULT_TYPE, KEY_RESULT_CAT1, KEY_RESULT_CAT2, KEY_RESULT_CAT3,KEY_RESULT_TIMER,KEY_RESULT_TMP}, null, null, null, null, null);
	}
	
	/**
	 * Empties the result table. AUTOINCREMENT keeps its counter, so later results get new ids
	 * rather than reused ones. Saved log rows stay until deleteTimerLogForAllResults runs.
	 */
	public void deleteAllResults(){
		String DATABASE_RESULT_DELETE = "delete from result;";
		mDb.execSQL(DATABASE_RESULT_DELETE);	
	}
	
	/**
	 * Returns the new category id, or -1 if any not-null value is missing.
	 */
	public long createCategory(int cat_level, String cat_name, String cat_comment, int cat_active, String cat_tmp ) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_CAT_LEVEL, cat_level);
		initialValues.put(KEY_CAT_NAME, cat_name);
		initialValues.put(KEY_CAT_COMMENT, cat_comment);
		initialValues.put(KEY_CAT_ACTIVE, cat_active);
		initialValues.put(KEY_CAT_TMP, cat_tmp);	
		
		return mDb.insert(DATABASE_TABLE_CAT, null, initialValues);
	}
	
	
	
	/**
	 * Overwrites all columns of one category; returns true when the id existed.
	 */
	public boolean updateCategory(long rowId, int cat_level, String cat_name, String cat_comment, int cat_active, String cat_tmp) {
		ContentValues args = new ContentValues();
		
		args.put(KEY_CAT_LEVEL, cat_level);
		args.put(KEY_CAT_NAME, cat_name);
		args.put(KEY_CAT_COMMENT, cat_comment);
		args.put(KEY_CAT_ACTIVE, cat_active);
		args.put(KEY_CAT_TMP, cat_tmp);	
		
		return mDb.update(DATABASE_TABLE_CAT, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * Returns a cursor that is not moved; the three seeded '-' rows are part of the result.
	 */
	public Cursor fetchAllCategory() {
		return mDb.query(DATABASE_TABLE_CAT, new String[] {KEY_ROWID, KEY_CAT_LEVEL, KEY_CAT_NAME, KEY_CAT_COMMENT, KEY_CAT_ACTIVE, KEY_CAT_TMP}, null, null, null, null, null);
	}
	
	/**
	 * Returns the matching category on the first row, or an empty cursor.
	 */
	public Cursor fetchCategorybyID(long rowId) throws SQLException {
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_CAT, new String[] {KEY_ROWID, KEY_CAT_LEVEL, KEY_CAT_NAME, KEY_CAT_COMMENT, KEY_CAT_ACTIVE, KEY_CAT_TMP}, KEY_ROWID + "=" + rowId, null,
		                    null, null, null, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	 }
	
	/**
	 * Level 1 returns the seeded '-' row plus any category created with that level. The quoted
	 * level still matches the integer column.
	 */
	public Cursor fetchCategorybyLevel(int cat_level) throws SQLException {
		Cursor mCursor =
				   mDb.query(true, DATABASE_TABLE_CAT, new String[] {KEY_ROWID, KEY_CAT_LEVEL, KEY_CAT_NAME, KEY_CAT_COMMENT, KEY_CAT_ACTIVE, KEY_CAT_TMP},  KEY_CAT_LEVEL + "= '" + cat_level + "'", null,
		                    null, null, null, null);
		if (mCursor != null) {
		   mCursor.moveToFirst();
		}
		return mCursor;
	 }
	
}
