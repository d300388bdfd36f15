/*
 * Stores timing results in one SQLite table with the same adapter pattern. A nested helper creates
 * the table on first use and recreates it on upgrade, open() keeps a writable database in mDb, and
 * the create, update and fetch methods read and write rows keyed by _id. Each row holds name, type
 * and comment texts, integer date and time values, a timer value, and an extra value passed in as
 * dummy.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Owns the result table in its own "result" database at version 2, as DBCategoryAdapter owns its
 * table in "category". Open and close follow the same rules: open() before any other call, and
 * close() only after open().
 */
public class DBResultAdapter {
	
	    /**
	     * _id is the column name Android's CursorAdapter classes require for the row id.
	     */
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_RESULT_NAME = "result_name";
	    public static final String KEY_RESULT_TYPE = "result_type"; 
	    public static final String KEY_RESULT_COMMENT = "result_comment";
	    public static final String KEY_RESULT_DATE = "result_date";
	    public static final String KEY_RESULT_TIME = "result_time";
	    public static final String KEY_RESULT_TIMER = "result_timer";
	    public static final String KEY_RESULT_TMP = "result_tmp";
	    
	    private static final String TAG = "DBResultAdapter";
	    private DatabaseHelper mDbHelper;
	    private SQLiteDatabase mDb;

	    
	    /**
	     * Every data column is not null, so a null string passed to createResult makes insert
	     * return -1.
	     */
	    private static final String DATABASE_CREATE = "create table result (_id integer primary key autoincrement, result_name string not null, result_type string not null, result_comment string not null, result_date integer not null, result_time integer not null, result_timer string not null, result_tmp integer not null );";
	  
	    
	    private static final String DATABASE_NAME = "result";

	    private static final String DATABASE_TABLE = "result";	    

	    
	    private static final int DATABASE_VERSION = 2;

	    private final Context mCtx;

	    private static class DatabaseHelper extends SQLiteOpenHelper {

	        DatabaseHelper(Context context) {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        }

	        @Override
	        public void onCreate(SQLiteDatabase db) {

	            Log.w(TAG, "Create Table ");
	            db.execSQL(DATABASE_CREATE);
	    
	        }

	        @Override
	        public void onOpen(SQLiteDatabase db) {
	        	Log.w(TAG, "Open Database");	        	 
	        }
	        
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                    + newVersion + ", which will destroy all old data");
	            // This drops the result table and recreates it empty, so every stored result is
	            // lost when the stored version is below 2.
	            db.execSQL("DROP TABLE IF EXISTS result");	      
	            onCreate(db);
	        }
	    

	    }
	    

	    public DBResultAdapter(Context ctx) {
	        this.mCtx = ctx;
	    }

	    
	    public DBResultAdapter open() throws SQLException {
	        // This builds a fresh helper on each call, and getWritableDatabase throws if the file
	        // cannot be opened for writing.
	        mDbHelper = new DatabaseHelper(mCtx);
	        mDb = mDbHelper.getWritableDatabase();
	        return this;
	    }

	    public void close() {
	        mDbHelper.close();
	    }

	    
	    /**
	     * The last parameter is written unchanged to result_tmp. insert returns the new _id, or -1
	     * when the insert fails.
	     */
	    public long createResult(String result_name, String result_type,
	    String result_comment, long result_date, long result_time, long result_timer, long dummy) {
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY_RESULT_NAME, result_name);
	        initialValues.put(KEY_RESULT_TYPE, result_type);
	        initialValues.put(KEY_RESULT_COMMENT, result_comment);
	        initialValues.put(KEY_RESULT_DATE, result_date);  
	        initialValues.put(KEY_RESULT_TIME, result_time); 
	        initialValues.put(KEY_RESULT_TIMER, result_timer);
	        initialValues.put(KEY_RESULT_TMP, dummy);
	        
	        return mDb.insert(DATABASE_TABLE, null, initialValues);
	    }

	    
	    /**
	     * All seven data columns are overwritten, so callers must pass the current values for the
	     * fields they do not mean to change.
	     */
	    public boolean updateResult(long rowId, String result_name,
	    		String result_type, String result_comment, long result_date,
	    		long result_time, long result_timer, long dummy) {
	    	
	        ContentValues args = new ContentValues();
	        args.put(KEY_RESULT_NAME, result_name);
	        args.put(KEY_RESULT_TYPE, result_type);
	        args.put(KEY_RESULT_COMMENT, result_comment);
	        args.put(KEY_RESULT_DATE, result_date);
	        args.put(KEY_RESULT_TIME, result_time);
	        args.put(KEY_RESULT_TIMER, result_timer);
	        args.put(KEY_RESULT_TMP, dummy);

	        // Returns true only when a row with that _id existed, and the primary key keeps the
	        // count at 0 or 1.
	        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	    }

	    public Cursor fetchResult(long rowId) throws SQLException {

	        Cursor mCursor =

	                mDb.query(true, DATABASE_TABLE, new String[] {
	        				KEY_RESULT_NAME,KEY_RESULT_TYPE, KEY_RESULT_COMMENT,
	        				KEY_RESULT_DATE, KEY_RESULT_TIME, KEY_RESULT_TIMER, KEY_RESULT_TMP }, 
	        				KEY_ROWID + "=" + rowId, null, null, null, null, null);
	        // An unknown id gives an empty cursor on which moveToFirst returns false. The caller
	        // must close the cursor.
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        return mCursor;
	    }
	    
	}
