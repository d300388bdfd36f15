/*
 * Lets the user create one category from a name and a comment. onCreate reads the category level
 * from the launching intent, the confirm button inserts the row through EventDBAdapter and returns
 * RESULT_OK, and the home button leaves without saving. saveState relies on onResume having opened
 * the adapter.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class EventCategory extends SherlockActivity {
	ActionBar mActionBar;
	private static final String TAG = "EventCategory";
	// SharedPreferences
	SharedPreferences mSharedPref;
	SharedPreferences.Editor mSharedPrefEditor;

	// Widgets
	Button mbuttonActConfirm;

	private EditText mResultNameText;
	private EditText mResultCommentText;
	private int mLevel;
	private EventDBAdapter mDbHelper;

	private Long mRowId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or the views are built
		// with the default theme.
		setTheme(Util.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultcat);

		getSupportMenuInflater();
		

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle("Save Event - Create Category");

		// Init Database
		// The database is opened on resume and closed on pause, on confirm and on the home button.
		mDbHelper = new EventDBAdapter(this);

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();

		// Client Layout
		mResultNameText = (EditText) findViewById(R.id.name);
		mResultCommentText = (EditText) findViewById(R.id.comment);
		// Init Buttons
		mbuttonActConfirm = (Button) findViewById(R.id.confirm);
		mbuttonActConfirm.setOnClickListener(mbuttonActConfirmListener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when "cat_level" is missing, so a bundle without that key gives the
			// same level as no bundle.
			mLevel = extras.getInt("cat_level");
			Log.d(TAG, " [onCreate] Extras =" + mLevel);
		} else {
			Log.d(TAG, " [onCreate] Extras Bundle is empty");
			mLevel = 0;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mRowId != null)
			outState.putLong("_id", mRowId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDbHelper.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDbHelper.open();
	}

	View.OnClickListener mbuttonActConfirmListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The save comes before the close because createCategory needs the database that
			// onResume opened. RESULT_OK tells the caller that a category was added.
			saveState();
			mDbHelper.close();
			setResult(RESULT_OK);
			finish();

		}

	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {

		case android.R.id.home:
			// Leaves without saving and without calling setResult, so the caller receives
			// RESULT_CANCELED.
			mDbHelper.close();
			finish();
			returnValue = true;
			break;
		default:
			returnValue = false;
		}

		return returnValue;
	}

	private void saveState() {
		String name = mResultNameText.getText().toString();
		String comment = mResultCommentText.getText().toString();

		// Stores the intent's level and the two texts as typed, empty strings included, with the
		// fixed values 0, 1 and "" for the remaining arguments.
		mDbHelper.createCategory(mLevel, name, comment, 0, 1, "");
	}
}
