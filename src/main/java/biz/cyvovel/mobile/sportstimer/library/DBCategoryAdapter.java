/*
 * Wraps one SQLite table of categories in a small adapter. The caller builds it with a Context,
 * calls open() to get a writable database through the nested helper, works with rows through the
 * data methods, and calls close() when done. Each data method uses mDb, which stays null until
 * open() runs, and close() uses mDbHelper, so open() must come first. Rows are keyed by cat_id,
 * and each method builds its where clause from that number.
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
 * Owns the category table in its own "category" database at version 2. A file of its own lets
 * SQLiteOpenHelper's onCreate, which runs only when the file does not exist yet, create this table
 * whatever other adapter opens first. onUpgrade runs only when the stored version is below 2.
 */
public class DBCategoryAdapter {

	    /**
	     * Column names are public so callers can read cursor columns by name, and they must match
	     * the names in DATABASE_CREATE.
	     */
	    public static final String KEY_CAT_ROWID = "cat_id";
	    public static final String KEY_CAT_LEVEL = "cat_level";
	    public static final String KEY_CAT_NAME = "cat_name";
	    public static final String KEY_CAT_COMMENT = "cat_comment"; 
	    public static final String KEY_CAT_ACTIVE = "cat_active";
	    public static final String KEY_CAT_TMP = "cat_tmp";

	    private static final String TAG = "DBCategoryAdapter";
	    private DatabaseHelper mDbHelper;
	    private SQLiteDatabase mDb;

	    
	    /**
	     * All five data columns are not null, so an insert with a null name, comment or tmp string
	     * makes createCategory return -1 instead of a row id.
	     */
	    private static final String DATABASE_CREATE = "create table category (cat_id integer primary key autoincrement, cat_level integer not null, cat_name string not null, cat_comment string not null, cat_active integer not null, cat_tmp string not null );";
	  
	    
	    private static final String DATABASE_NAME = "category";

	    private static final String DATABASE_TABLE_CAT = "category";	    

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
	        	 Log.w(TAG, "Open Database for Category");	
	        	 
	        }
	        
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	                    + newVersion + ", which will destroy all old data");
	            // The table is dropped and recreated empty, so every stored category is lost on
	            // upgrade.
	            db.execSQL("DROP TABLE IF EXISTS category");	      
	            onCreate(db);
	        }
	        
	        
	    }
	    

	    public DBCategoryAdapter(Context ctx) {
	        this.mCtx = ctx;
	    }

	    
	    public DBCategoryAdapter open() throws SQLException {
	        // Each call builds a new helper, which creates or upgrades the file on first use.
	        // getWritableDatabase throws when the database cannot be opened for writing.
	        mDbHelper = new DatabaseHelper(mCtx);
	        mDb = mDbHelper.getWritableDatabase();
	        return this;
	    }

	    public void close() {
	        // Closing the helper also closes mDb, so data calls fail after this until open() runs
	        // again.
	        mDbHelper.close();
	    }

	    
	    public long createCategory(long cat_level, String cat_name,
	    String cat_comment, long cat_active, String cat_tmp) {
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY_CAT_LEVEL, cat_level);
	        initialValues.put(KEY_CAT_NAME, cat_name);
	        initialValues.put(KEY_CAT_COMMENT, cat_comment);
	        initialValues.put(KEY_CAT_ACTIVE, cat_active);
	        initialValues.put(KEY_CAT_TMP, cat_tmp);

	        
	        // insert returns the new cat_id, or -1 when the row could not be stored.
	        return mDb.insert(DATABASE_TABLE_CAT, null, initialValues);
	    }

	    
	    public boolean updateCategory(long rowId, long cat_level, 
	    String cat_name, String cat_comment, long cat_active, String cat_tmp) {
	        ContentValues args = new ContentValues();
	        
	        args.put(KEY_CAT_LEVEL, cat_level);
	        args.put(KEY_CAT_NAME, cat_name);
	        args.put(KEY_CAT_COMMENT, cat_comment);
	        args.put(KEY_CAT_ACTIVE, cat_active);
	        args.put(KEY_CAT_TMP, cat_tmp);
	        

	        // cat_id is the primary key, so the count is 0 or 1, and false means no category had
	        // that id.
	        return mDb.update(DATABASE_TABLE_CAT, args, KEY_CAT_ROWID + "=" + rowId, null) > 0;
	    }

	    
	    public Cursor fetchAllCategory() {

	        // Returns every category, unsorted and unfiltered. The caller owns the cursor and must
	        // close it.
	        return mDb.query(DATABASE_TABLE_CAT, 
        		new String[] {KEY_CAT_ROWID, KEY_CAT_LEVEL, KEY_CAT_NAME, KEY_CAT_COMMENT, KEY_CAT_ACTIVE, KEY_CAT_TMP}, 
        		null, null, null, null, null);
	    }

	    
	    
	    public Cursor fetchCategory(long rowId) throws SQLException {

	        Cursor mCursor =

	                mDb.query(true, DATABASE_TABLE_CAT, new String[] {
                		KEY_CAT_ROWID, KEY_CAT_LEVEL, 
                		KEY_CAT_NAME, KEY_CAT_COMMENT, 
                		KEY_CAT_ACTIVE,  KEY_CAT_TMP}, 
                		KEY_CAT_ROWID + "=" + rowId, null,
                        null, null, null, null);
	        // For an unknown id the cursor is empty and moveToFirst returns false, so callers
	        // should check getCount() before reading columns.
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        return mCursor;
	    }
	    
	
	    
	}
