/*
 * Imports timer entries from a CSV file whose path arrives in the "file_csv" extra. onCreate reads
 * the file once to preview its first two lines and to guess the separator and whether a header is
 * present, and the user can change both before pressing import. readFile then parses the file with
 * opencsv and writes each record's fields into the EventDBAdapter rows found for id 0 and order 0,
 * 1, 2 and so on, up to the timer limit for the build. It then stores the timer count and event
 * name in the default SharedPreferences and finishes, or shows a limit dialog when some records
 * were left out.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class EventFromCSVFile extends Activity {
	private static final String TAG = "EventFromCSVFile";
	private static boolean debug = Util.debug;
	Context mCtx;
	SharedPreferences mSharedPref;
	SharedPreferences.Editor mSharedPrefEditor;
	/**
	 * Set by readFile to the number of records read minus one, then saved by PutSharedPref under
	 * multitimer_numbertimers.
	 */
	int NUMBERTIMERS;
	String mEventName;
	int mEventResultId;
	long mEventCatId1;
	long mEventCatId2;
	long mEventCatId3;
	RadioGroup mRadioGroup;
	RadioButton mSemicolonButton;
	RadioButton mCommaButton;
	RadioButton mTabButton;
	CheckBox mCheckBoxHeadder;
	TextView mPreviewCSV;
	Button mBtnImport;
	Button mBtnCancel;
	EventDBAdapter mDbEventHelper;
	String CSVFileName;
	/**
	 * Set by readFile from the branding. onCreateDialog reads it for the limit message, so it only
	 * holds a value after an import has started.
	 */
	int MAXTIMERS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_csv_import);

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		GetSharedPreferences();

		mSemicolonButton = (RadioButton) findViewById(R.id.radioButton1);
		mCommaButton = (RadioButton) findViewById(R.id.radioButton2);
		mTabButton = (RadioButton) findViewById(R.id.radioButton3);
		mCheckBoxHeadder = (CheckBox) findViewById(R.id.checkBox1);

		mBtnImport = (Button) findViewById(R.id.btn_import);
		mBtnImport.setOnClickListener(mBtnImportListener);

		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(mBtnCancelListener);

		mPreviewCSV = (TextView) findViewById(R.id.preview);

		Bundle extras = getIntent().getExtras();
		// This text remains when the activity starts without extras, so the import button then
		// fails to open a file and shows the error toast.
		CSVFileName = "Not set!!!";

		StringBuilder previewText = new StringBuilder();
		StringBuilder firstLineText = new StringBuilder();
		int count_sem = 0;
		int count_com = 0;
		int count_tab = 0;

		if (extras != null) {
			CSVFileName = extras.getString("file_csv");
			int numberLines = 0;
			int numberLinesMax = 2;
			try {
				BufferedReader br = new BufferedReader(new FileReader(
						CSVFileName));
				String line;

				// Every line is read and counted, but only the first two go into the preview and
				// only the first into the header check.
				while ((line = br.readLine()) != null) {

					if (numberLines < numberLinesMax) {
						previewText.append(line);
						previewText.append('\n');
					}

					if (numberLines == 0) {
						firstLineText.append(line);
					}
					numberLines++;
				}
				br.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The separator guess counts only the preview, so at most two lines are checked, and
			// separators inside quoted text count too.
			for (int i = 0; i < previewText.length(); i++) {
				if (previewText.charAt(i) == ';')
					count_sem++;
				if (previewText.charAt(i) == ',')
					count_com++;
				if (previewText.charAt(i) == '\t')
					count_tab++;
			}
			// A header line starts with the word "event"
			String firstChars = firstLineText.length() >= 5 ? firstLineText
					.substring(0, 5) : firstLineText.toString();

			if (firstChars.equals("event") || firstChars.equals("Event")
					|| firstChars.equals("EVENT")) {
				mCheckBoxHeadder.setChecked(true);
			} else {
				mCheckBoxHeadder.setChecked(false);
			}

		}

		previewText.append('\n');

		// A separator wins only with more than one occurrence, checked in the order semicolon,
		// comma, tab. For example, "a,b" and "c,d" give two commas and select comma, while a
		// single "a,b" line falls back to semicolon.
		if (count_sem > 1) {
			mRadioGroup.check(R.id.radioButton1);
		} else if (count_com > 1) {
			mRadioGroup.check(R.id.radioButton2);
		} else if (count_tab > 1) {

			mRadioGroup.check(R.id.radioButton3);
		} else {
			mRadioGroup.check(R.id.radioButton1);
		}

		mPreviewCSV.setText(previewText);
	}

	View.OnClickListener mBtnImportListener = new View.OnClickListener() {
		public void onClick(View v) {
			readFile(CSVFileName);

		}
	};

	View.OnClickListener mBtnCancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mDbEventHelper != null)
				mDbEventHelper.close();

			finish();

		}
	};

	public void GetSharedPreferences() {
	}

	public void readFile(String FilePath) {
		int numberLines = 0;
		int numberDBEntries = 0;
		// Semicolon stays the separator when none of the three buttons is checked.
		char sepChar = ';';

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();

		if (mSemicolonButton.isChecked()) {
			sepChar = ';';
		} else if (mCommaButton.isChecked())
			sepChar = ',';
		else if (mTabButton.isChecked())
			sepChar = '\t';

		if (Util.debug)
			Log.d(TAG, "[EventFromCSVFile] sepID =" + sepChar);
		int getHeadder = 0;

		if (mCheckBoxHeadder.isChecked())
			getHeadder = 1;
		
		if (Util.debug)
			Log.d(TAG, "[EventFromCSVFile] getHeadder =" + getHeadder);
		
		MAXTIMERS = 2;
		
		if (Util.SPORTS_TIMER_BRANDING.equals("LITE"))
			MAXTIMERS = 3;
		else if (Util.SPORTS_TIMER_BRANDING.equals("PRO"))
		{
			Util.maxHistorieEntries = Util.maxHistoriePro;
			MAXTIMERS = MultiTimer.MAXTIMERSPRO;}
		else 
			MAXTIMERS = MultiTimer.MAXTIMERSEVENT;

		mDbEventHelper = new EventDBAdapter(this);
		mDbEventHelper.open();

		// A missing file or a read error is shown, and the method closes the database and returns
		// without storing the counts or finishing.
		try {
			// The last argument is the number of lines opencsv skips, so a checked header box
			// drops exactly the first line. The quote character is a double quote.
			CSVReader reader = new CSVReader(new FileReader(FilePath), sepChar,
					'"', getHeadder);
			String[] nextLine;
			int cellIndex;
			// These keep their value from one record to the next, so a record with fewer than four
			// fields reuses the name, number or description of the record before it. The first
			// record falls back to these defaults.
			String userName = "Not defined";
			String userNr = "1";
			String userDesc = "";

			while ((nextLine = reader.readNext()) != null) {
				numberLines++;
				for (cellIndex = 0; cellIndex < nextLine.length; cellIndex++) {
					if (Util.debug)
						Log.d(TAG, "[readCSV]Cell column index: " + cellIndex);
					if (Util.debug)
						Log.d(TAG, "[readCSV]Cell Value: " + nextLine[cellIndex]);
					if (Util.debug)
						Log.d(TAG, "[readCSV]---");
				}

				int sizeArray = nextLine.length;
				
				if (0 < sizeArray)
					mEventName = nextLine[0];
				
				if (1 < sizeArray)
					userName = nextLine[1];
				
				if (2 < sizeArray)
					userNr = nextLine[2];
				
				if (3 < sizeArray)
					userDesc = nextLine[3];

				// Record n, counted from 0, targets the row at order n. With MAXTIMERS 3 and five
				// records, records 0 to 2 are written, numberDBEntries ends at 3, and the limit
				// dialog appears.
				Cursor BaseCursor = mDbEventHelper.fetchIdbyEventId_Order(
						0L, numberLines - 1);

				if (BaseCursor != null && numberLines-1 < MAXTIMERS) {
					long rowId = BaseCursor.getLong(BaseCursor
							.getColumnIndexOrThrow("_id"));

					mDbEventHelper.updateEventPerson_PersonId(rowId, 0L);

					mDbEventHelper.updateEventPerson_Mode(rowId,
							userName);

					mDbEventHelper.updateEventPerson_Tmp(rowId,
							userNr);
					
					mDbEventHelper.updateEventPerson_Tmp2(rowId,
							userDesc);
					
					numberDBEntries++;
				}
				// The cursor is fetched before the limit check, so it is closed for every record,
				// including those past the limit.
				if (BaseCursor != null)
					BaseCursor.close();

			}
			reader.close();

			// showDialog does not stop this method, which still saves the preferences and then
			// skips finish() because the counts differ. A record whose row lookup returns null
			// also leaves the counts unequal.
			if (numberLines > numberDBEntries)
				showDialog(1);

		} catch (IOException e) {
			e.printStackTrace();
			mDbEventHelper.close();
			Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		mDbEventHelper.close();

		if (debug)
			Log.d(TAG, "[readCSV] mEventName =" + mEventName);

		// Not capped at MAXTIMERS. Five data rows give 4, and an empty file gives -1.
		NUMBERTIMERS = numberLines - 1;

		if (debug)
			Log.d(TAG, "[readCSV] NUMBERTIMERS =" + NUMBERTIMERS);

		PutSharedPref();

		Context context = getApplicationContext();
		// Reports the records read against the rows written. The two are equal only when every
		// record found a row within the limit.
		CharSequence text = "Set event: " + mEventName + "rows=" + numberLines
				+ ", rows CSV=" + numberDBEntries;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		// Past the limit the dialog stays up, and its OK finishes the screen.
		if (numberLines == numberDBEntries)
			finish();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			// The activity creates this dialog once and reuses it, so the text keeps the MAXTIMERS
			// value of the first import that showed it.
			dialog = new AlertDialog.Builder(this)

					.setMessage(
							Html.fromHtml("<b>This version </b>  is limited to only use "
									+ MAXTIMERS
									+ " timers. The content of the csv-file exceeds this limit and didn't import all of the entries."))
					.setTitle("Limit for SportsTimer")
					.setIcon(R.drawable.alert_dialog_icon)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Write Shared Preferences
	 */
	public void PutSharedPref() {
		// Uses the editor created in readFile, so this must run after readFile, and commit writes
		// synchronously. After an empty file mEventName can still be null, and putting a null
		// string removes the key.
		mSharedPrefEditor.putInt("multitimer_numbertimers",
				NUMBERTIMERS);
		mSharedPrefEditor
				.putString("multitimer_eventcattxt", mEventName);
		mSharedPrefEditor.commit();
	}
}
