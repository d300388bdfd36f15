package biz.cyvovel.mobile.sportstimer.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps the "events" SQLite database, which has five tables: event, person, category,
 * categoryperson and eventperson. open() must be called before any other method, and close() after
 * the work is done.
 */
public class EventDBAdapter {

	//Debugging Eclipse <ms:cmd ms:type="adblogcat">$ adb shell setprop log.tag.<TAG> <LEVEL> ; exit</ms:cmd>

	public static final String KEY_EVENT_NAME = "event_name";
	public static final String KEY_EVENT_TYPE = "event_type";
	public static final String KEY_EVENT_CAT1 = "event_cat1";
	public static final String KEY_EVENT_CAT2 = "event_cat2";
	public static final String KEY_EVENT_CAT3 = "event_cat3";
	public static final String KEY_EVENT_TIMER = "event_timer";
	public static final String KEY_EVENT_TMP = "event_tmp";
	/**
	 * All five tables use "_id" as the key, which is the name Android's CursorAdapter requires.
	 * Any projection meant for such an adapter has to include it.
	 */
	public static final String KEY_EVENT_ROWID = "_id";
	public static final String KEY_EVENT_DATE = "event_date";
	public static final String KEY_EVENT_SAVEDATE = "event_savedate";

	public static final String KEY_PERSON_NAME = "person_name";
	public static final String KEY_PERSON_TYPE = "person_type";
	public static final String KEY_PERSON_CAT1 = "person_cat1";
	public static final String KEY_PERSON_CAT2 = "person_cat2";
	public static final String KEY_PERSON_CAT3 = "person_cat3";
	public static final String KEY_PERSON_TIMER = "person_timer";
	public static final String KEY_PERSON_TMP = "person_tmp";
	public static final String KEY_PERSON_ROWID = "_id";

	public static final String KEY_CAT_LEVEL = "cat_level";
	public static final String KEY_CAT_NAME = "cat_name";
	public static final String KEY_CAT_COMMENT = "cat_comment";
	public static final String KEY_CAT_TOPCAT = "cat_topcat";
	public static final String KEY_CAT_ACTIVE = "cat_active";
	public static final String KEY_CAT_TMP = "cat_tmp";
	public static final String KEY_CAT_ROWID = "_id";

	public static final String KEY_CAT_PERSON_LEVEL = "cat_person_level";
	public static final String KEY_CAT_PERSON_NAME = "cat_person_name";
	public static final String KEY_CAT_PERSON_COMMENT = "cat_person_comment";
	public static final String KEY_CAT_PERSON_ACTIVE = "cat_person_active";
	public static final String KEY_CAT_PERSON_TMP = "cat_person_tmp";
	public static final String KEY_CAT_PERSON_ROWID = "_id";

	public static final String KEY_EVENT_ID = "eventperson_eventid";
	public static final String KEY_PERSON_ID = "eventperson_personid";
	public static final String KEY_EVENTPERSON_ORDER = "eventperson_order";
	public static final String KEY_EVENTPERSON_MODE = "eventperson_mode";
	public static final String KEY_EVENTPERSON_TMP = "eventperson_tmp";
	public static final String KEY_EVENTPERSON_TMP2 = "eventperson_tmp2";
	public static final String KEY_EVENTPERSON_TMP3 = "eventperson_tmp3";
	public static final String KEY_EVENTPERSON_TMP4 = "eventperson_tmp4";
	public static final String KEY_EVENTPERSON_ROWID = "_id";

	private static final String TAG = "EventDBAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "events";
	private static final String DATABASE_TABLE_PER = "person";
	private static final String DATABASE_TABLE_EVE = "event";
	private static final String DATABASE_TABLE_CAT = "category";
	private static final String DATABASE_TABLE_CPE = "categoryperson";
	private static final String DATABASE_TABLE_E2P = "eventperson";
	/**
	 * Raising this number makes onUpgrade run on existing installs.
	 */
	private static final int DATABASE_VERSION = 12;
	/**
	 * The highest timer order seeded into the base rows. The table holds MAXTIMERS + 1 base rows
	 * because order 0 is included.
	 */
	private static final int MAXTIMERS = 100;

	/**
	 * A declared type of "string" contains none of SQLite's type keywords, so it gets NUMERIC
	 * affinity. Values that look like numbers are stored as numbers, and other text stays text.
	 */
	private static final String DATABASE_CREATE_PER = "create table person " +
			"(_id integer primary key autoincrement, "
			+ "person_name string not null, "
			+ "person_type string not null, "
			+ "person_cat1 integer not null, "
			+ "person_cat2 integer not null, "
			+ "person_cat3 integer not null, "
			+ "person_timer string not null, "
			+ "person_tmp integer not null "
			+ ");";

	private static final String DATABASE_CREATE_EVE = "create table event "
			+ "(_id integer primary key autoincrement, "
			+ "event_name string not null, "
			+ "event_type string not null, "
			+ "event_cat1 integer not null, "
			+ "event_cat2 integer not null, "
			+ "event_cat3 integer not null, "
			+ "event_timer string not null, "
			+ "event_tmp integer not null,"
			+ "event_date integer not null,"
			+ "event_savedate integer not null "
			+ ");";

	private static final String DATABASE_CREATE_CAT = "create table category "
			+ "(_id integer primary key autoincrement, "
			+ "cat_level integer not null, "
			+ "cat_name string not null, "
			+ "cat_comment string not null, "
			+ "cat_topcat string not null, "
			+ "cat_active integer not null, "
			+ "cat_tmp string not null "
			+ ");";

	private static final String DATABASE_CREATE_CPE = "create table categoryperson "
			+ "(_id integer primary key autoincrement, "
			+ "cat_person_level integer not null, "
			+ "cat_person_name string not null, "
			+ "cat_person_comment string not null, "
			+ "cat_person_active integer not null, "
			+ "cat_person_tmp string not null "
			+ ");";

	private static final String DATABASE_CREATE_E2P = "create table eventperson "
			+ "(_id integer primary key autoincrement, "
			+ "eventperson_eventid integer not null, "
			+ "eventperson_personid integer not null, "
			+ "eventperson_order integer not null, "
			+ "eventperson_mode string not null, "
			+ "eventperson_tmp string not null, "
			+ "eventperson_tmp2 string not null, "
			+ "eventperson_tmp3 string not null, "
			+ "eventperson_tmp4 integer not null "
			+ ");";

	private final Context mCtx;

	/**
	 * Owns the schema. getWritableDatabase calls onCreate for a new file and onUpgrade when the
	 * stored version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w(TAG, "Create Table RES ");
			db.execSQL(DATABASE_CREATE_EVE);

			Log.w(TAG, "Create Table PER ");
			db.execSQL(DATABASE_CREATE_PER);

			Log.w(TAG, "Create Table CAT ");
			db.execSQL(DATABASE_CREATE_CAT);

			Log.w(TAG,"Insert items in  Table CAT");

			Log.w(TAG, "Create Table CAE ");
			db.execSQL(DATABASE_CREATE_CPE);

			Log.w(TAG, "Create Table E2P ");
			db.execSQL(DATABASE_CREATE_E2P);

			String DATABASE_CREATE_EVENTPERSON_INSERT_BASE = "insert into "
					+ DATABASE_TABLE_E2P + " (eventperson_eventid, "
					+ "eventperson_personid, eventperson_order, "
					+ "eventperson_mode, eventperson_tmp, eventperson_tmp2, "
					+ "eventperson_tmp3, eventperson_tmp4)";
			// Seeds the base timer rows, which have event id 0 and person id 0. Because the bound
			// is inclusive there are MAXTIMERS + 1 rows: with MAXTIMERS = 100 that is 101 rows,
			// with orders 0 to 100, modes 'Multitimer1' to 'Multitimer101' and tmp 1 to 101. Other
			// code finds these rows by event id 0 plus order.
			for(int i=0; i <= MAXTIMERS; i++){
				String thissql = DATABASE_CREATE_EVENTPERSON_INSERT_BASE
						+" VALUES "
						+"( "
						+"0, "			//eventid
						+"0, "			//personid
						+""+i+", "	//order
						+"'Multitimer"+(i+1)+"', "
						+""+((i+1))+", "
						+"'', "
						+"'', "
						+"0"
						+");";
				db.execSQL(thissql);
			}

		}

		/**
		 * Runs when the stored version is below DATABASE_VERSION. Existing events, persons and
		 * categories are kept, and only base timer rows are added.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will create additional data entries.");

			String DATABASE_CREATE_EVENTPERSON_INSERT_BASE = "insert into "
					+ DATABASE_TABLE_E2P + " (eventperson_eventid, "
					+ "eventperson_personid, eventperson_order, "
					+ "eventperson_mode, eventperson_tmp, eventperson_tmp2, "
					+ "eventperson_tmp3, eventperson_tmp4)";
			// On every upgrade, whatever oldVersion is, this inserts base rows for orders 11 to
			// 100 only, which is 90 rows. It drops nothing and does not check which rows already
			// exist, so it relies on orders 0 to 10 being present already.
			for(int i=11; i <= MAXTIMERS; i++){
				String thissql = DATABASE_CREATE_EVENTPERSON_INSERT_BASE
						+" VALUES "
						+"( "
						+"0, "			//eventid
						+"0, "			//personid
						+""+i+", "	//order
						+"'Multitimer"+(i+1)+"', "
						+""+((i+1))+", "
						+"'', "
						+"'', "
						+"0"
						+");";
				db.execSQL(thissql);
			}

		}

		@Override
		public void onOpen(SQLiteDatabase db)
		{
			Log.w(TAG, "Open Database");

		}

	}


	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 *
	 * @param ctx the Context within which to work
	 */
	public EventDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the events database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public EventDBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * mDbHelper is only set by open(), so this must come after it.
	 */
	public void close() {
		mDbHelper.close();
		Log.w(TAG, "Close Database");
	}


	/**
	 * Create a new Event using the params provided. If the event is
	 * successfully created return the new rowId for that event, otherwise return
	 * a -1 to indicate failure.
	 *
	 * @param event_name the name of the event
	 * @param event_type the kind of the event (eg. "Run")
	 * @param event_cat* the categorie for the event
	 * @param event_date the date of the event
	 * @param event_savedate the date of the save date to the DB
	 * @return rowId or -1 if failed
	 */
	public long createEvent(String event_name, String event_type,
			long event_cat1, long event_cat2, long event_cat3,
			String event_timer, long event_tmp,long event_date, long event_savedate) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_EVENT_NAME, event_name);
		initialValues.put(KEY_EVENT_TYPE, event_type);
		initialValues.put(KEY_EVENT_CAT1, event_cat1);
		initialValues.put(KEY_EVENT_CAT2, event_cat2);
		initialValues.put(KEY_EVENT_CAT3, event_cat3);
		initialValues.put(KEY_EVENT_TIMER, event_timer);
		initialValues.put(KEY_EVENT_TMP, event_tmp);
		initialValues.put(KEY_EVENT_DATE, event_date);
		initialValues.put(KEY_EVENT_SAVEDATE, event_savedate);

		return mDb.insert(DATABASE_TABLE_EVE, null, initialValues);
	}

	/**
	 * Update the event using the details provided. The event to be updated is
	 * specified using the rowId, and it is altered to use the parameter values
	 * passed in
	 *
	 * @param rowId id of event to update
	 * @param event_name the name of the event
	 * @param event_type the kind of the event (eg. "Run")
	 * @param event_cat* the categorie for the event
	 * @param event_date the date of the event
	 * @param event_savedate the date of the save date to the DB
	 * @return true if the event was successfully updated, false otherwise
	 */
	public boolean updateEvent(long rowId, String event_name,
			String event_type,long event_cat1, long event_cat2, long event_cat3,
			String event_timer,long event_tmp, long event_date, long event_savedate) {
		ContentValues args = new ContentValues();
		args.put(KEY_EVENT_NAME, event_name);
		args.put(KEY_EVENT_TYPE, event_type);
		args.put(KEY_EVENT_CAT1, event_cat1);
		args.put(KEY_EVENT_CAT2, event_cat2);
		args.put(KEY_EVENT_CAT3, event_cat3);
		args.put(KEY_EVENT_TIMER, event_timer);
		args.put(KEY_EVENT_TMP, event_tmp);
		args.put(KEY_EVENT_DATE, event_date);
		args.put(KEY_EVENT_SAVEDATE, event_savedate);

		// Returns true only if a row with this id existed. Values that are the same as the stored
		// ones still count as updated.
		return mDb.update(DATABASE_TABLE_EVE, args, KEY_EVENT_ROWID + "=" + rowId, null) > 0;
	}


	/**
	 * Return a Cursor positioned at the event with the given rowId
	 * 
	 * @return Cursor over the matching event
	 */
	public Cursor fetchEvent(long rowId) throws SQLException {
		// The projection leaves out _id, so the row id cannot be read from this cursor. When
		// nothing matches, the cursor is empty and moveToFirst leaves it unpositioned, so check
		// getCount before reading. The caller must close the cursor.
		Cursor mCursor =
			mDb.query(true, DATABASE_TABLE_EVE, new String[] {KEY_EVENT_NAME,
					KEY_EVENT_TYPE,KEY_EVENT_CAT1, KEY_EVENT_CAT2,KEY_EVENT_CAT3, 
					KEY_EVENT_TIMER, KEY_EVENT_TMP, KEY_EVENT_DATE, KEY_EVENT_SAVEDATE}, KEY_EVENT_ROWID + "=" + rowId, null,
					null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Return a Cursor over the list of all events in the database
	 * 
	 * @return Cursor over all events
	 */
	public Cursor fetchAllEvents() {
		return mDb.query(DATABASE_TABLE_EVE, new String[] {KEY_EVENT_ROWID,  KEY_EVENT_NAME,
				KEY_EVENT_TYPE, KEY_EVENT_CAT1, KEY_EVENT_CAT2,KEY_EVENT_CAT3,
				KEY_EVENT_TIMER, KEY_EVENT_TMP, KEY_EVENT_DATE, KEY_EVENT_SAVEDATE}, null, null, null, null, null);
	}

	/**
	 * Return a Cursor over all events in the database whose type is not HISTORY
	 * 
	 * @return Cursor over the matching events
	 */
	public Cursor fetchAllEventsNotHistory() {
		// Only rows whose type is exactly 'HISTORY' are excluded. The comparison is
		// case-sensitive.
		return mDb.query(DATABASE_TABLE_EVE, new String[] {KEY_EVENT_ROWID,  KEY_EVENT_NAME,
				KEY_EVENT_TYPE, KEY_EVENT_CAT1, KEY_EVENT_CAT2,KEY_EVENT_CAT3,
				KEY_EVENT_TIMER, KEY_EVENT_TMP, KEY_EVENT_DATE, KEY_EVENT_SAVEDATE},
				KEY_EVENT_TYPE+"!= 'HISTORY'" , null, null, null, null, null);
	}

	/**
	 * Delete the event with the given rowId
	 * 
	 * @param rowId id of event to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteSingleEvents(long rowId) {
		return mDb.delete(DATABASE_TABLE_EVE, KEY_EVENT_ROWID +
				"=" + rowId, null) > 0;
	}


	/**
	 * Delete all events in the Table
	 */

	public void deleteAllEvents() {
		String DATABASE_EVENT_DELETE = "delete from event;";
		mDb.execSQL(DATABASE_EVENT_DELETE);
	}


	/**
	 * Create a new person using the params provided. If the person is
	 * successfully created return the new rowId for that person, otherwise return
	 * a -1 to indicate failure.
	 *
	 * @param person_name the name of the person
	 * @param person_type the kind of the person
	 * @param person_cat* the categorie for the person
	 * @param person_timer the timer for the person
	 * @return rowId or -1 if failed
	 */
	public long createPerson(String person_name, String person_type,
			long person_cat1, long person_cat2, long person_cat3, 
			String person_timer, long person_tmp) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_PERSON_NAME, person_name);
		initialValues.put(KEY_PERSON_TYPE, person_type);
		initialValues.put(KEY_PERSON_CAT1, person_cat1);
		initialValues.put(KEY_PERSON_CAT2, person_cat2);
		initialValues.put(KEY_PERSON_CAT3, person_cat3);
		initialValues.put(KEY_PERSON_TIMER, person_timer);
		initialValues.put(KEY_PERSON_TMP, person_tmp);

		return mDb.insert(DATABASE_TABLE_PER, null, initialValues);
	}

	/**
	 * Update the person using the details provided. The person to be updated is
	 * specified using the rowId, and it is altered to use the parameter values
	 * passed in
	 *
	 * @param rowId id of person to update
	 * @param person_name the name of the person
	 * @param person_type the kind of the person
	 * @param person_cat* the categorie for the person
	 * @param person_timer the timer for the person
	 * @return true if the person was successfully updated, false otherwise
	 */
	public boolean updatePerson(long rowId, String person_name,
			String person_type,long person_cat1, long person_cat2, long person_cat3, 
			String person_timer, long person_tmp) {
		ContentValues args = new ContentValues();
		args.put(KEY_PERSON_NAME, person_name);
		args.put(KEY_PERSON_TYPE, person_type);
		args.put(KEY_PERSON_CAT1, person_cat1);
		args.put(KEY_PERSON_CAT2, person_cat2);
		args.put(KEY_PERSON_CAT3, person_cat3);
		args.put(KEY_PERSON_TIMER, person_timer);
		args.put(KEY_PERSON_TMP, person_tmp);

		return mDb.update(DATABASE_TABLE_PER, args, KEY_PERSON_ROWID + "=" + rowId, null) > 0;
	}


	/**
	 * Return a Cursor positioned at the person with the given rowId
	 * 
	 * @return Cursor over the matching person
	 */
	public Cursor fetchPerson(long rowId) throws SQLException {
		// The projection leaves out _id, and the result is positioned at the first row if there is
		// one. The caller must close the cursor.
		Cursor mCursor =

			mDb.query(true, DATABASE_TABLE_PER, new String[] {KEY_PERSON_NAME,
					KEY_PERSON_TYPE,KEY_PERSON_CAT1, KEY_PERSON_CAT2,KEY_PERSON_CAT3, 
					KEY_PERSON_TIMER, KEY_PERSON_TMP}, KEY_PERSON_ROWID + "=" + rowId,
					null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Return a Cursor over the list of all person in the database
	 * 
	 * @return Cursor over all persons
	 */
	public Cursor fetchAllPersons() {
		return mDb.query(DATABASE_TABLE_PER, new String[] {KEY_PERSON_ROWID,  KEY_PERSON_NAME,
				KEY_PERSON_TYPE, KEY_PERSON_CAT1, KEY_PERSON_CAT2,KEY_PERSON_CAT3,
				KEY_PERSON_TIMER, KEY_PERSON_TMP}, null, null, null, null, null);
	}


	/**
	 * Delete all persons in the Table
	 */

	public void deleteAllPersons() {
		String DATABASE_PERSON_DELETE = "delete from person;";
		mDb.execSQL(DATABASE_PERSON_DELETE);
	}

	/**
	 * cat_topcat is passed as an int but is declared "string". Because of NUMERIC affinity it is
	 * still stored as an integer.
	 */
	public long createCategory(int cat_level, String cat_name, String cat_comment, 
			int cat_topcat, int cat_active, String cat_tmp) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CAT_LEVEL, cat_level);
		initialValues.put(KEY_CAT_NAME, cat_name);
		initialValues.put(KEY_CAT_COMMENT, cat_comment);
		initialValues.put(KEY_CAT_TOPCAT, cat_topcat);
		initialValues.put(KEY_CAT_ACTIVE, cat_active);
		initialValues.put(KEY_CAT_TMP, cat_tmp);

		return mDb.insert(DATABASE_TABLE_CAT, null, initialValues);
	}

	public boolean updateCategory(long rowId, int cat_level, String cat_name, 
			String cat_comment, int cat_topcat, int cat_active, String cat_tmp) {
		ContentValues args = new ContentValues();
		args.put(KEY_CAT_LEVEL, cat_level);
		args.put(KEY_CAT_NAME, cat_name);
		args.put(KEY_CAT_COMMENT, cat_comment);
		args.put(KEY_CAT_TOPCAT, cat_topcat);
		args.put(KEY_CAT_ACTIVE, cat_active);
		args.put(KEY_CAT_TMP, cat_tmp);

		return mDb.update(DATABASE_TABLE_CAT, args, KEY_CAT_ROWID + "=" + rowId, null) > 0;
	}	

	public Cursor fetchAllCategory() {
		return mDb.query(DATABASE_TABLE_CAT, new String[] {KEY_CAT_ROWID,
				KEY_CAT_LEVEL,KEY_CAT_NAME, KEY_CAT_COMMENT,
				KEY_CAT_TOPCAT,KEY_CAT_ACTIVE,KEY_CAT_TMP}, null, null, null, null, null);
	}

	/**
	 * Positioned at the matching category, or empty if there is none. The caller must close the
	 * cursor.
	 */
	public Cursor fetchCategorybyID(long rowId) throws SQLException {
		Cursor mCursor =

			mDb.query(true, DATABASE_TABLE_CAT, new String[] {KEY_CAT_ROWID,
					KEY_CAT_LEVEL,KEY_CAT_NAME, KEY_CAT_COMMENT,
					KEY_CAT_TOPCAT,KEY_CAT_ACTIVE,KEY_CAT_TMP}, KEY_CAT_ROWID + "=" + rowId,
					null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * More than one category can share a level. The cursor starts at the first of them, and the
	 * caller must close it.
	 */
	public Cursor fetchCategorybyLevel(int cat_level) throws SQLException {
		Cursor mCursor =

			mDb.query(true, DATABASE_TABLE_CAT, new String[] {KEY_CAT_ROWID,
					KEY_CAT_LEVEL,KEY_CAT_NAME, KEY_CAT_COMMENT,
					KEY_CAT_TOPCAT,KEY_CAT_ACTIVE,KEY_CAT_TMP},
					KEY_CAT_LEVEL+"= '"+cat_level+"'",
					null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}



	public long createCategoryPerson(int cat_person_level, String cat_person_name, String cat_person_comment, 
			int cat_person_active, String cat_person_tmp) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_CAT_PERSON_LEVEL, cat_person_level);
		initialValues.put(KEY_CAT_PERSON_NAME, cat_person_name);
		initialValues.put(KEY_CAT_PERSON_COMMENT, cat_person_comment);
		initialValues.put(KEY_CAT_PERSON_ACTIVE, cat_person_active);
		initialValues.put(KEY_CAT_PERSON_TMP, cat_person_tmp);

		return mDb.insert(DATABASE_TABLE_CPE, null, initialValues);
	}

	public boolean updateCategoryPerson(long rowId, int cat_person_level, String cat_person_name, 
			String cat_person_comment, int cat_person_active, String cat_person_tmp) {
		ContentValues args = new ContentValues();

		args.put(KEY_CAT_PERSON_LEVEL, cat_person_level);
		args.put(KEY_CAT_PERSON_NAME, cat_person_name);
		args.put(KEY_CAT_PERSON_COMMENT, cat_person_comment);
		args.put(KEY_CAT_PERSON_ACTIVE, cat_person_active);
		args.put(KEY_CAT_PERSON_TMP, cat_person_tmp);

		return mDb.update(DATABASE_TABLE_CPE, args, KEY_CAT_PERSON_ROWID + "=" + rowId, null) > 0;
	}	

	public Cursor fetchAllCategoryPerson() {
		// Columns are returned in the same order as the projection array. Callers that read by
		// index depend on this order.
		return mDb.query(DATABASE_TABLE_CPE, new String[] {KEY_CAT_PERSON_ROWID,
				KEY_CAT_PERSON_LEVEL,KEY_CAT_PERSON_NAME, KEY_CAT_PERSON_COMMENT,
				KEY_CAT_PERSON_ACTIVE,KEY_CAT_PERSON_TMP}, null, null, null, null, null);
	}

	public Cursor fetchCategoryPersonbyID(long rowId) throws SQLException {
		Cursor mCursor =

			mDb.query(true, DATABASE_TABLE_CPE, new String[] {KEY_CAT_PERSON_ROWID,
					KEY_CAT_PERSON_LEVEL,KEY_CAT_PERSON_NAME, KEY_CAT_PERSON_COMMENT,
					KEY_CAT_PERSON_ACTIVE,KEY_CAT_PERSON_TMP},
					KEY_CAT_PERSON_ROWID + "=" + rowId,
					null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}


	/**
	 * More than one entry can share a level. The cursor starts at the first of them, and the
	 * caller must close it.
	 */
	public Cursor fetchCategoryPersonbyLevel(int cat_person_level) throws SQLException {
		Cursor mCursor =

			mDb.query(true, DATABASE_TABLE_CPE, new String[] {KEY_CAT_PERSON_ROWID,
					KEY_CAT_PERSON_LEVEL,KEY_CAT_PERSON_NAME, KEY_CAT_PERSON_COMMENT,
					KEY_CAT_PERSON_ACTIVE,KEY_CAT_PERSON_TMP},
					KEY_CAT_PERSON_LEVEL+"= '"+cat_person_level+"'",
					null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	// E2P #########################################################

	/**
	 * Create a new E2P using the params provided. If the E2P is
	 * successfully created return the new rowId for that entry, otherwise return
	 * a -1 to indicate failure.
	 *
	 * @param eventperson_eventid
	 * @param eventperson_personid
	 * @param eventperson_order
	 * @param eventperson_mode
	 * @return rowId or -1 if failed
	 */
	public long createEventPerson(long eventperson_eventid, long eventperson_personid,
			long eventperson_order, String eventperson_mode,
			String eventperson_tmp, String eventperson_tmp2, String eventperson_tmp3,
			long eventperson_tmp4) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_EVENT_ID, eventperson_eventid);
		initialValues.put(KEY_PERSON_ID, eventperson_personid);
		initialValues.put(KEY_EVENTPERSON_ORDER, eventperson_order);
		initialValues.put(KEY_EVENTPERSON_MODE, eventperson_mode);
		initialValues.put(KEY_EVENTPERSON_TMP, eventperson_tmp);
		initialValues.put(KEY_EVENTPERSON_TMP2, eventperson_tmp2);
		initialValues.put(KEY_EVENTPERSON_TMP3, eventperson_tmp3);
		initialValues.put(KEY_EVENTPERSON_TMP4, eventperson_tmp4);


		return mDb.insert(DATABASE_TABLE_E2P, null, initialValues);
	}

	/**
	 * Update the e2p using the details provided. The entry to be updated is
	 * specified using the rowId, and it is altered to use the parameter values
	 * passed in
	 *
	 * @param rowId id of entry to update
	 * @param eventperson_eventid
	 * @param eventperson_personid
	 * @param eventperson_order
	 * @param eventperson_mode
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateEventPerson(long rowId, long eventperson_eventid, 
			long eventperson_personid, long eventperson_order, String eventperson_mode,
			String eventperson_tmp, String eventperson_tmp2, String eventperson_tmp3,
			long eventperson_tmp4) {
		ContentValues args = new ContentValues();
		args.put(KEY_EVENT_ID, eventperson_eventid);
		args.put(KEY_PERSON_ID, eventperson_personid);
		args.put(KEY_EVENTPERSON_ORDER, eventperson_order);
		args.put(KEY_EVENTPERSON_MODE, eventperson_mode);
		args.put(KEY_EVENTPERSON_TMP, eventperson_tmp);
		args.put(KEY_EVENTPERSON_TMP2, eventperson_tmp2);
		args.put(KEY_EVENTPERSON_TMP3, eventperson_tmp3);
		args.put(KEY_EVENTPERSON_TMP4, eventperson_tmp4);

		// Every column except _id is overwritten, including the event id. That is how
		// copyEventPersonbyIds moves a base row over to an event.
		return mDb.update(DATABASE_TABLE_E2P, args, KEY_EVENTPERSON_ROWID + "=" + rowId, null) > 0;
	}


	/**
	 * Update the person id of the e2p entry specified by the rowId
	 *
	 * @param rowId id of entry to update
	 * @param eventperson_personid PersonId
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateEventPerson_PersonId(long rowId, long eventperson_personid) {
		ContentValues args = new ContentValues();
		args.put(KEY_PERSON_ID, eventperson_personid);

		return mDb.update(DATABASE_TABLE_E2P, args, KEY_EVENTPERSON_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Update the mode of the E2P entry specified by the rowId
	 *
	 * @param rowId id of entry to update
	 * @param eventperson_mode the mode for this timer
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateEventPerson_Mode(long rowId, String eventperson_mode) {
		ContentValues args = new ContentValues();
		args.put(KEY_EVENTPERSON_MODE, eventperson_mode);

		return mDb.update(DATABASE_TABLE_E2P, args, KEY_EVENTPERSON_ROWID + "=" + rowId, null) > 0;
	}


	/**
	 * Update the tmp entry of the E2P entry specified by the rowId
	 *
	 * @param rowId id of entry to update
	 * @param eventperson_tmp tmp entry for this timer
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateEventPerson_Tmp(long rowId, String eventperson_tmp) {
		ContentValues args = new ContentValues();
		args.put(KEY_EVENTPERSON_TMP, eventperson_tmp);

		return mDb.update(DATABASE_TABLE_E2P, args, KEY_EVENTPERSON_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Update the tmp2 entry of the E2P entry specified by the rowId
	 *
	 * @param rowId id of entry to update
	 * @param eventperson_tmp2 tmp2 entry for this timer
	 * @return true if the entry was successfully updated, false otherwise
	 */
	public boolean updateEventPerson_Tmp2(long rowId, String eventperson_tmp2) {
		ContentValues args = new ContentValues();
		args.put(KEY_EVENTPERSON_TMP2, eventperson_tmp2);

		return mDb.update(DATABASE_TABLE_E2P, args, KEY_EVENTPERSON_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor positioned at the E2P entry with the given rowId
	 * 
	 * @return Cursor over the matching entry
	 */
	public Cursor fetchEventPerson(long rowId) throws SQLException {
		// The projection leaves out _id, so the row id cannot be read from this cursor. The caller
		// must close the cursor.
		Cursor mCursor =
			mDb.query(true, DATABASE_TABLE_E2P, new String[] {
					KEY_EVENT_ID,  KEY_PERSON_ID,
					KEY_EVENTPERSON_ORDER,KEY_EVENTPERSON_MODE, KEY_EVENTPERSON_TMP, 
					KEY_EVENTPERSON_TMP2, KEY_EVENTPERSON_TMP3, KEY_EVENTPERSON_TMP4},
					KEY_EVENTPERSON_ROWID + "=" + rowId, null,
					null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Return a Cursor over the list of all E2P entries in the database
	 * 
	 * @return Cursor over all entries
	 */
	public Cursor fetchAllEventPersons() {
		return mDb.query(DATABASE_TABLE_E2P, new String[] {KEY_EVENTPERSON_ROWID,
				KEY_EVENT_ID,  KEY_PERSON_ID, KEY_EVENTPERSON_ORDER,
				KEY_EVENTPERSON_MODE, KEY_EVENTPERSON_TMP, KEY_EVENTPERSON_TMP2, 
				KEY_EVENTPERSON_TMP3, KEY_EVENTPERSON_TMP4}, null, null, null, null, null);
	}

	/**
	 * Return a Cursor over the E2P entries with the given event id and order
	 * 
	 * @return Cursor over the matching entries
	 */
	public Cursor fetchIdbyEventId_Order(long eventperson_eventid, long eventperson_order) 
	throws SQLException {
		// This is the lookup used for base rows (event id 0) and for per-event rows. Both values
		// are quoted literals, which match the integer columns through SQLite's type affinity. If
		// more than one row matches, the cursor starts at the first one.
		Cursor mCursor =
			mDb.query(true, DATABASE_TABLE_E2P, new String[] {
					KEY_EVENTPERSON_ROWID,
					KEY_EVENT_ID,  KEY_PERSON_ID, KEY_EVENTPERSON_ORDER,KEY_EVENTPERSON_MODE,
					KEY_EVENTPERSON_TMP, 
					KEY_EVENTPERSON_TMP2, KEY_EVENTPERSON_TMP3, KEY_EVENTPERSON_TMP4},
					KEY_EVENT_ID+"= '"+eventperson_eventid+"'"+
					" AND "+
					KEY_EVENTPERSON_ORDER+"= '"+eventperson_order+"'"
					, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Copy the E2P entries of one event to another. In initial mode new entries
	 * are created, otherwise the base entries (event id 0) are updated.
	 * 
	 * @param eventIdSource original id
	 * @param eventIdDestination dest id
	 * 
	 */
	public void copyEventPersonbyIds(long eventIdSource, long eventIdDestination, 
			boolean initialMode, long numberTimers) throws SQLException {

		Cursor mCursor = null;
		Cursor BaseCursor = null;
		if(Util.debug)Log.d(TAG, " [copyEventPersonbyIds] initialMode= "+initialMode);		
		if(Util.debug)Log.d(TAG, " [copyEventPersonbyIds] eventIdSource="+eventIdSource+"| eventIdDestination="+eventIdDestination);		
		if(Util.debug)Log.d(TAG, " [copyEventPersonbyIds] numberTimers="+numberTimers);		


		// The bound is inclusive, so orders 0 through numberTimers are copied. For example,
		// numberTimers = 10 copies 11 entries. Each order is expected to have exactly one row for
		// the source event.
		for(int i=0; i <= numberTimers; i++){
			mCursor = fetchIdbyEventId_Order(eventIdSource,i);
			if(mCursor!=null){
				mCursor.moveToFirst();
				int personId = mCursor.getColumnIndex(KEY_PERSON_ID);
				int ep_order = mCursor.getColumnIndex(KEY_EVENTPERSON_ORDER);
				int ep_mode = mCursor.getColumnIndex(KEY_EVENTPERSON_MODE);
				int ep_tmp = mCursor.getColumnIndex(KEY_EVENTPERSON_TMP);
				int ep_tmp2 = mCursor.getColumnIndex(KEY_EVENTPERSON_TMP2);
				int ep_tmp3 = mCursor.getColumnIndex(KEY_EVENTPERSON_TMP3);
				int ep_tmp4 = mCursor.getColumnIndex(KEY_EVENTPERSON_TMP4);

				// person id, order and tmp4 are read with getInt, so only values that fit in an
				// int come through unchanged.
				long eventperson_personid = mCursor.getInt(personId);
				long eventperson_order = mCursor.getInt(ep_order);
				String eventperson_mode = mCursor.getString(ep_mode);
				String eventperson_tmp = mCursor.getString(ep_tmp);
				String eventperson_tmp2 = mCursor.getString(ep_tmp2);
				String eventperson_tmp3 = mCursor.getString(ep_tmp3);
				long eventperson_tmp4 = mCursor.getInt(ep_tmp4);

				if(Util.debug) Log.d(TAG, " [copyEventPersonbyIds] eventperson_personid="+eventperson_personid);
				if(Util.debug) Log.d(TAG, " [copyEventPersonbyIds] eventperson_order="+eventperson_order);
				if(Util.debug) Log.d(TAG, " [copyEventPersonbyIds] eventperson_mode="+eventperson_mode);

				// In initial mode the destination gets new rows of its own, and the base rows stay
				// untouched.
				if(initialMode){
					createEventPerson(eventIdDestination, eventperson_personid, eventperson_order, 
							eventperson_mode, eventperson_tmp, eventperson_tmp2, eventperson_tmp3,
							eventperson_tmp4);
				}else{
					// Otherwise the base row with the same order is taken over. Its event id
					// becomes eventIdDestination, so a later lookup with event id 0 and this order
					// no longer finds it.
					BaseCursor = fetchIdbyEventId_Order(0,i);
					if(BaseCursor != null){

						long eventDBid = BaseCursor.getLong(BaseCursor
								.getColumnIndexOrThrow(KEY_EVENTPERSON_ROWID));
						if(Util.debug) Log.d(TAG, " [copyEventPersonbyIds] Update: eventDBid="+eventDBid);
						updateEventPerson(eventDBid, eventIdDestination, 
								eventperson_personid, eventperson_order, 
								eventperson_mode, eventperson_tmp,
								eventperson_tmp2, eventperson_tmp3,
								eventperson_tmp4);
						// Closed inside the loop because a new base cursor is fetched for each
						// order.
						BaseCursor.close();
					}
				}
			}
			mCursor.close();
		}
		if(mCursor!=null) mCursor.close();
		if(BaseCursor!=null) BaseCursor.close();
	}

	/**
	 * Delete all E2P entries in the Table
	 */

	public void deleteAllEventPersons() {
		String DATABASE_EVENTPERSON_DELETE = "delete from eventperson;";
		mDb.execSQL(DATABASE_EVENTPERSON_DELETE);
	}


}
