/*
 * Form that adds a result category: the confirm button writes the typed name and comment as a new
 * category at the level passed in the cat_level extra, then closes with RESULT_OK. The database
 * adapter is created in onCreate, opened in onResume and closed in onPause, so a save only happens
 * while the screen is resumed.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

public class ResultCategory extends Activity {

	private static final String TAG = "ResultCategory";

	private TimerDBAdapter mDbHelper;

	
	private int mLevel;
	private Long mRowId;
	private EditText mResultNameText;
	private EditText mResultCommentText;

	Button mbuttonActConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new TimerDBAdapter(this);
		setContentView(R.layout.resultcat);
		
		
		mResultNameText = (EditText) findViewById(R.id.name);
		mResultCommentText = (EditText) findViewById(R.id.comment);

		mbuttonActConfirm = (Button) findViewById(R.id.confirm);
		mbuttonActConfirm.setOnClickListener(mbuttonActConfirmListener);
		
		Bundle extras = getIntent().getExtras();
		// Without extras the category goes to level 0.
		if (extras != null) {
			mLevel = extras.getInt("cat_level");
			Log.d(TAG," [onCreate] Extras ="+mLevel);
		} else {
			Log.d(TAG," [onCreate] Extras Bundle is empty");			
			mLevel = 0;
		}

	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mRowId != null) {
			outState.putLong("_id", mRowId);
		}

	}

	protected void onPause() {
		super.onPause();
		mDbHelper.close();
	}

	protected void onResume() {
		super.onResume();
		mDbHelper.open();
	}

	private void saveState() {
		
		// Empty fields still create a row, with empty name or comment.
		String name = mResultNameText.getText().toString();
		String comment = mResultCommentText.getText().toString();
		mDbHelper.createCategory(mLevel, name, comment, 1, "");
	}

	OnClickListener mbuttonActConfirmListener = new OnClickListener() {
		
		
		public void onClick(View v) {
			saveState();
			mDbHelper.close();
			// RESULT_OK tells the caller that a category was written.
			setResult(RESULT_OK);
			finish();
			
		}
	};    
    
	

}
