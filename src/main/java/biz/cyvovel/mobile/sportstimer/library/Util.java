/*
 * Shared static settings and formatting helpers for the timer screens. The string `formatTimer`
 * selects the display format for `getTimeString` and the rounding step in `getTimeRounded`.
 * `defineScreenDependedTextSizes` fills the text-size fields from the screen dimensions. The date
 * helpers follow the system date and 12/24-hour settings. `ExportCSV` appends text to a
 * tab-separated file on external storage, creating the file with a banner and header row on first
 * use.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util {
	private static final String TAG = "Util";

	/**
	 * The codes handled are "0" (three fraction digits), "1" (two), "2" (one), "3" (days and
	 * hours, no fraction), "4" (total minutes with three fraction digits) and "5" (total minutes,
	 * no fraction). `getTimeString` calls equals on it, so it must not be null there.
	 */
	public static String formatTimer;
	/**
	 * These five sizes stay 0 until `defineScreenDependedTextSizes` has run.
	 */
	public static int screenDependentTextSize7;
	public static int screenDependentTextSize5;
	public static int screenDependentTextSize4;
	public static int screenDependentTextSize3;
	public static int screenDependentTextSizeP;
	public static final String SCREEN_START_LAPTIMER = "SCREEN_START_LAPTIMER";
	public static final String SCREEN_START_MULTITIMER = "SCREEN_START_MULTITIMER";
	public static final String SCREEN_START_PARALLELTIMER = "SCREEN_START_PARALLELTIMER";
	public static final String SCREEN_START_HOME = "SCREEN_START_HOME";
	public static final String SCREEN_ORIENTATION_LANDSCAPE = "SCREEN_ORIENTATION_LANDSCAPE";
	public static final String SCREEN_ORIENTATION_PORTRAIT = "SCREEN_ORIENTATION_PORTRAIT";
	public static final String SCREEN_ORIENTATION_SENSOR = "SCREEN_ORIENTATION_SENSOR";
	
	/**
	 * These flags only gate Log.d output.
	 */
	public static boolean debug = false;
	public static boolean trace = false;
	public static boolean utildebug = false;
	// Constants
	public static final int MessageDuration = 50000;
	/**
	 * A tab separates columns, so the export file is tab-separated text.
	 */
	public static final String csvSep = "\t";
	public static boolean lapgraphic = true;

	public static  int THEME = R.style.Theme_Sherlock;
	// Market
	public static String SPORTS_TIMER_MARKET;
	public static String SPORTS_TIMER_MARKET_ANDROID = "ANDROID";
	public static String SPORTS_TIMER_MARKET_AMAZON = "AMAZON";
	public static String SPORTS_TIMER_MARKET_BLACKBERRY = "BLACKBERRY";
	public static int  VERSION_HONEYCOMB = 11;

	/**
	 * `getTimeString` and `getTimeStringOLD` compare these by reference (==), so callers must pass
	 * these exact objects, not equal strings.
	 */
	public static CharSequence  RUNNER = "runner";
	public static CharSequence  DIFFTIME = "difftime";
	public static CharSequence  FASTDIFF = "fastdiff";
	// Branding
	public static String SPORTS_TIMER_BASE;
	public static String SPORTS_TIMER_BRANDING;
	public static final String SPORTS_TIMER_BRANDING_LITE = "LITE";
	public static final String SPORTS_TIMER_BRANDING_PRO = "PRO";
	public static final String SPORTS_TIMER_BRANDING_EVENT = "EVENT";
	public static final String SPORTS_TIMER_BRANDING_ONE = "ONE";

	public static int maxHistorieEntries = 10;
	public static int maxHistoriePro = 1000;
	public static int maxHistorieLite = 9;

	static {
		formatTimer = "0";
		
	}

	/**
	 * Portrait (width < height) uses larger fractions of the width; a square screen takes the
	 * landscape branch. At 480x800: 120, 68, 53, 48, 36. At 800x480: 80, 57, 40, 28, 61.
	 */
	static void defineScreenDependedTextSizes(int screenWidth, int screenHeight) {
		
		if (debug)
			Log.d(TAG, "[defineScreenDependedTextSizes] screen width = " + screenWidth);
		if (screenWidth< screenHeight) {
			screenDependentTextSize7 = screenWidth/4;
			screenDependentTextSize5 = screenWidth/7;
			screenDependentTextSize4 = screenWidth/9;
			screenDependentTextSize3 = screenWidth/10;
			screenDependentTextSizeP = screenWidth/13;
		} else {
			screenDependentTextSize7 = screenWidth/10;
			screenDependentTextSize5 = screenWidth/14;
			screenDependentTextSize4 = screenWidth/20;
			screenDependentTextSize3 = screenWidth/28;
			screenDependentTextSizeP = screenWidth/13;
		}		
	}
	
	/**
	 * Uses the system date pattern if one is set, else yyyy-MM-dd. It uses 24-hour time only when
	 * the system setting is "24"; a null or any other value gives hh:mm with AM/PM. Result: the
	 * date, a space, then the time.
	 */
	static String getDate(Date thisDate, Context ctx) {
		CharSequence dateString;
		String date_value = Settings.System.getString(ctx.getContentResolver(),
				Settings.System.DATE_FORMAT);
		if (utildebug)
			Log.d(TAG, "[Timer:getDate] dateValue  =" + date_value + ",this_date="+thisDate);

		if (date_value != null) {
			dateString = DateFormat.format(date_value, thisDate);
		} else {
			dateString = android.text.format.DateFormat.format("yyyy-MM-dd",
					thisDate);

		}
		String time_value = Settings.System.getString(ctx.getContentResolver(),
				Settings.System.TIME_12_24);
		if (utildebug)
			Log.d(TAG, "[Timer:getDate] dateValue  =" + date_value);
		if (utildebug)
			Log.d(TAG, "[Timer:getDate] time_value2=" + time_value);
		if (time_value == null) {
			time_value = "12";
		}

		SimpleDateFormat td;
		if (time_value.equals("24")) {
			td = new SimpleDateFormat("HH:mm");
		} else {
			td = new SimpleDateFormat("hh:mm a");
		}
		String timeString = td.format(thisDate);
		String dateandtimestring = dateString + " " + timeString;
		return dateandtimestring;
	}
	
	/**
	 * Rounds milliseconds to the precision that `formatTimer` displays, using Math.round on
	 * value/divisor. With "1": 12345 → 1234.5 → 1235 → 12350. With codes that show no fraction the
	 * divisor is 1000: 12500 → 13000. Null, "0" and "4" leave the value unchanged.
	 */
	static long getTimeRounded(long ThisTime) {
		long TimeRounded = 0;
		int divisor = 1;
		if (formatTimer == null) {
			divisor = 1;
		} else if (formatTimer.equals("0")) {
			divisor = 1;
		} else if (formatTimer.equals("1")) {
			divisor = 10;
		} else if (formatTimer.equals("2")) {
			divisor = 100;
		} else if (formatTimer.equals("4")) {
			divisor = 1;
		} else  {
			divisor = 1000;
		}		
		double TimeRoundedDouble = (double) ThisTime/divisor;		
		TimeRounded = Math.round(TimeRoundedDouble) * divisor;
		return TimeRounded;
	}
	
	
	/**
	 * Same result as `getDate`, but takes epoch milliseconds instead of a Date.
	 */
	static String getDateLong(long thisDate, Context ctx) {
		CharSequence dateString;
		String date_value = Settings.System.getString(ctx.getContentResolver(),
				Settings.System.DATE_FORMAT);
		if (date_value != null) {
			dateString = DateFormat.format(date_value, thisDate);
		} else {
			dateString = android.text.format.DateFormat.format("yyyy-MM-dd",
					thisDate);
		}
		String time_value = Settings.System.getString(ctx.getContentResolver(),
				Settings.System.TIME_12_24);
		if (utildebug)
			Log.d(TAG, "[Timer:getStartDate] dateValue  =" + date_value);
		if (utildebug)
			Log.d(TAG, "[Timer:getStartDate] time_value2=" + time_value);
		if (time_value == null) {
			time_value = "12";
		}
		SimpleDateFormat td;
		if (time_value.equals("24")) {
			td = new SimpleDateFormat("HH:mm");
		} else {
			td = new SimpleDateFormat("hh:mm a");
		}
		String timeString = td.format(thisDate);
		String dateandtimestring = dateString + " " + timeString;
		return dateandtimestring;
	}

	/**
	 * Builds a duration string from its parts: sign, optional days, hours, mm.ss and the fraction.
	 * For 3723456 ms with "0", the hours give "01:", mm.ss gives "02.03" and %tL gives "456", so
	 * the result is "01:02.03.456". With "4" the same input gives "062.03.456". Hours wrap at 24
	 * and are shown as days only with "3".
	 */
	static CharSequence getTimeString(long InputTime, CharSequence mode) {
		Boolean IsValueGreater0 = true;
		// The sign is removed here and added back at the end, so every formatting step works on a
		// non-negative value.
		if (InputTime < 0) {
			InputTime *= -1;
			IsValueGreater0 = false;
		}
		if (utildebug)
			Log.d(TAG, "[Timer:getTimeString] Start mode=" + mode);

		String hours_for = "00:";
		String days_for = "0 ";
		String min_for = "000";

		if (utildebug)
			Log.d(TAG, "[Timer:getTimeString] InputTime=" + InputTime);
		if (InputTime < (3600 * 1000)) {
			hours_for = "00:";

		} else {
			int hours = (int) (InputTime / (3600 * 1000)) % 24;
			hours_for = String.format("%02d", hours) + ":";
			if (formatTimer.equals("3")) {
				int days = (int) (InputTime / (24 * (3600 * 1000)));
				days_for = String.format("%01d", days) + " ";
			}
		}
		if (formatTimer.equals("4")) {
			int minutes = (int) (InputTime / (60 * 1000));
			min_for = String.format("%03d", minutes) + ".";
		}
		if (formatTimer.equals("5")) {
			int minutes = (int) (InputTime / (60 * 1000));
			min_for = String.format("%02d", minutes) + ".";
		}

		if (utildebug)
			Log.d(TAG, "[Timer:getTimeString] hours_for=" + hours_for);
		if (utildebug)
			Log.d(TAG, "[Timer:getTimeString] formatTimer=" + formatTimer);

		// %tL gives the millisecond within the second as three digits. The substrings truncate
		// rather than round.
		String LString = String.format("%tL", InputTime);
		String LStringFormat;
		if (formatTimer.equals("0")) {
			LStringFormat = "." + LString.substring(0, 3);
		} else if (formatTimer.equals("1")) {
			LStringFormat = "." + LString.substring(0, 2);
		} else if (formatTimer.equals("2")) {
			LStringFormat = "." + LString.substring(0, 1);
		} else if (formatTimer.equals("4")) {
			LStringFormat = "." + LString.substring(0, 3);
		} else {
			LStringFormat = "";
		}

		SimpleDateFormat td_mmss = new SimpleDateFormat("mm.ss");
		// GMT+0 makes the formatters treat the value as an elapsed duration, with no local offset.
		// "mm" only covers minutes within the hour, which is why hours are added separately.
		td_mmss.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		SimpleDateFormat td_ss = new SimpleDateFormat("ss");
		td_ss.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		CharSequence TimeString;

		if (formatTimer.equals("3")) {
			TimeString = days_for + hours_for + td_mmss.format(InputTime);
		} else if (formatTimer.equals("4")) {
			TimeString = min_for + td_ss.format(InputTime) + LStringFormat;
		} else if (formatTimer.equals("5")) {
			TimeString = min_for + td_ss.format(InputTime);
		} else {
			TimeString = hours_for + td_mmss.format(InputTime) + LStringFormat;
		}

		if (IsValueGreater0 == false) {
			TimeString = "-" + TimeString;
		}
		// This is a reference comparison with DIFFTIME. The anchored patterns strip leading zeros,
		// colons and dots in turn, so "00:00.05.120" becomes "5.120" and then "+ 5.120". A
		// negative string starts with "-", so none of the patterns match it and it gets no "+".
		if (mode == DIFFTIME) {
			CharSequence TimeString1 = ((String) TimeString).replaceAll("^0*",
					"");
			CharSequence TimeString2 = ((String) TimeString1).replaceAll("^:*",
					"");
			CharSequence TimeString3 = ((String) TimeString2).replaceAll("^0*",
					"");
			CharSequence TimeString4 = ((String) TimeString3).replaceAll(
					"^\\.*", "");
			TimeString = ((String) TimeString4).replaceAll("^0*", "");

			if (IsValueGreater0) {
				TimeString = "+ " + TimeString;
			}
		}
		return TimeString;
	}

	/**
	 * Mode 1 gives mm.ss and mode 2 adds hours wrapped at 24. Mode 3 gives a single coarse unit:
	 * 45000 → "45s", 125000 → "2m", exactly 3600 s → "60m", 7200000 → "2h". Any other mode returns
	 * "XX".
	 */
	static CharSequence getCountDownTimeString(long InputTime, int mode) {
		long ThisTime = InputTime;
		CharSequence TimeString = "XX";
		SimpleDateFormat td = new SimpleDateFormat("mm.ss");
		td.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		if (mode == 1) {
			TimeString = td.format(ThisTime);
		} else if (mode == 2) {
			int seconds = (int) (ThisTime / 1000);
			int hours = seconds / 3600;
			int hours2 = hours % 24;
			String hours_for = String.format("%02d", hours2);
			TimeString = hours_for + ":" + td.format(ThisTime);
		} else if (mode == 3) {
			int seconds = (int) (ThisTime / 1000);

			if (seconds <= 59) {
				TimeString = seconds + "s";
			} else if (seconds <= 3600) {
				int min = seconds / 60;
				TimeString = min + "m";
			} else if (seconds > 3600) {
				int hours = seconds / 3600;
				hours = hours % 24;
				TimeString = hours + "h";
			}
		}
		return TimeString;
	}

	static CharSequence getTimeStringOLD(long InputTime, CharSequence mode) {
		long ThisTime = InputTime;
		// FormatTimer is fixed at 2, so only that branch runs. The output is hh:mm.ss.ff, or
		// mm.ss.ff when mode is the FASTDIFF object.
		int FormatTimer = 2;
		if (utildebug)
			Log.d(TAG, "[Timer:getTimeString2>>] ");

		Boolean IsValueGreater0 = true;
		if (ThisTime < 0) {
			ThisTime *= -1;
			IsValueGreater0 = false;
		}

		String LString = String.format("%tL", ThisTime);
		String LStringSub;

		// RUNNER is matched by reference and gives one fraction digit; other modes get two here.
		if (mode == RUNNER) {
			LStringSub = LString.substring(0, 1);
		} else if (FormatTimer == 0 || FormatTimer == 5) {
			LStringSub = LString.substring(0, 3);
		} else {
			LStringSub = LString.substring(0, 2);
		}
		CharSequence TimeString = "FORMAT ERROR TF:" + FormatTimer;
		if (FormatTimer == 0) {
			TimeString = (new StringBuilder()
					.append(String
							.format("%tM:%tS", ThisTime, ThisTime))
					.append(".").append(LStringSub)).toString();
		} else if (FormatTimer == 1) {
			TimeString = (new StringBuilder()
					.append(String
							.format("%tM:%tS", ThisTime, ThisTime))
					.append(".").append(LStringSub)).toString();
		} else if (FormatTimer == 2) {
			if (mode != FASTDIFF) {
				int seconds = (int) (ThisTime / 1000);
				int hours = seconds / 3600;
				int hours2 = hours % 24;
				String hours_for = String.format("%02d", hours2);
				TimeString = (new StringBuilder()
						.append(hours_for)
						.append(":")
						.append(String.format("%tM.%tS",
								ThisTime, ThisTime)).append(".")
						.append(LStringSub)).toString();
			} else {
				TimeString = (new StringBuilder().append(String
						.format("%tM.%tS", ThisTime, ThisTime))
						.append(".").append(LStringSub)).toString();
			}
		} else if (FormatTimer == 3) {
			if (mode != FASTDIFF) {
				int seconds = (int) (ThisTime / 1000);
				int hours = seconds / 3600;
				int hours2 = hours % 24;
				String hours_for = String.format("%02d", hours2);
				int days = hours / 24;
				TimeString = (new StringBuilder()
						.append(days).append(" ").append(hours_for)
						.append(":")
						.append(String.format("%tM.%tS",
								ThisTime, ThisTime))).toString();
			} else {
				TimeString = String.format("%tM.%tS",
						ThisTime, ThisTime);
			}
		} else if (FormatTimer == 5) {
			String hours_for = "00";
			TimeString = (new StringBuilder().append(hours_for)
					.append(":")
					.append(String.format("%tM:%tS",
							ThisTime, ThisTime)).append(".")
					.append(LStringSub)).toString();
		}

		if (IsValueGreater0 == false) {
			TimeString = "-" + TimeString;
		}

		if (utildebug)
			Log.d(TAG, "[Timer:getTimeString2<<] ");

		return TimeString;
	}
	
	/**
	 * Existing files are appended to; the banner and header are written only when the file is
	 * first created. The header lists a final-lap triple and repeating lap triples, ending in "
	 * ..." because rows may hold any number of laps.
	 */
	static String ExportCSV(String outputTxt) {
		File file;
		String sd_dir;
		String sd_file;

		sd_file = "sportstimer_export.txt";
		sd_dir = "SportsTimer";

		if (debug)
			Log.d(TAG, "[>>ExportCSV] Start Export to " + sd_file);
		final File directory = new File(Environment.getExternalStorageDirectory(),
				sd_dir);
		if (debug)
			Log.d(TAG, "[ExportCSV] ExternalStorage is " + Environment.getExternalStorageDirectory());
		if (!directory.exists()) {
			boolean mkdirreturn;
			if (debug)
				Log.d(TAG, "[ExportCSV] Create Directory");
			// mkdir creates only the last folder level. A failure is only logged, and the later
			// existence check then sends execution to the error log.
			mkdirreturn = directory.mkdir();
			if (!mkdirreturn) {
				if (debug)
					Log.d(TAG,"[ExportCSV] Directory creation failed at "+Environment.getExternalStorageDirectory());
			}
		}

		file = new File(directory.getPath(), sd_file);
		if (!file.exists()) {
			if (directory.exists()) {
				if (debug)
					Log.d(TAG, "[ExportCSV]  In directory existiert kein file:");
				try {
					file.createNewFile();
					if (debug)
						Log.d(TAG, "[ExportCSV] File created: "+ file);
					try {
						if (debug)
							Log.d(TAG, "[ExportCSV]  create headder ");
						// Opened in append mode, so the header goes onto the new empty file.
						FileWriter outFile = new FileWriter(
								file.getAbsolutePath(), true);
						PrintWriter out = new PrintWriter(outFile);
						String MsgTxt = "SportsTimer Export (C) timerco.example"
								+ "\n";
						out.write(MsgTxt);
						String HeadderTxt = "export date"
								+ csvSep
								+ "timer starttime"
								+ csvSep
								+ "timer name"
								+ csvSep
								+ "event name"
								+ csvSep
								+ "event label 1"
								+ csvSep
								+ "event label 2"
								+ csvSep
								+ "event label 3"
								+ csvSep
								+ "user name"
								+ csvSep
								+ "user number"
								+ csvSep
								+ "user description"
								+ csvSep
								+ "final lap #"
								+ csvSep
								+ "final lap elapsed time"
								+ csvSep
								+ "final lap time"
								+ csvSep
								+ "lap #"
								+ csvSep
								+ "lap elapsed time"
								+ csvSep
								+ "lap delta time"
								+ csvSep
								+ "lap #"
								+ csvSep
								+ "lap elapsed time"
								+ csvSep
								+ "lap delta time"
								+ csvSep
								+ "lap #"
								+ csvSep
								+ "lap elapsed time"
								+ csvSep
								+ "lap delta time" + csvSep + " ... \n";
						out.write(HeadderTxt);
						out.close();
					} catch (IOException e) {
						if (debug)
							Log.d(TAG, "[ExportCSV]  Exception: ");
						e.printStackTrace();
					}
				} catch (IOException e) {
					if (debug)
						Log.d(TAG ,"[ExportCSV] File creation failed for " + file);
				}
			}
		}

		// This runs whether or not the header step succeeded. Writing needs both an existing and a
		// writable file.
		if (file.exists() && file.canWrite()) {
			try {
				if (debug)
					Log.d(TAG, "[OptionsActionFile] output start ");
				FileWriter outFile = new FileWriter(file.getAbsolutePath(),
						true);
				PrintWriter out = new PrintWriter(outFile);
				out.write(outputTxt);
				out.close();
			} catch (IOException e) {
				if (debug)
					Log.d(TAG, "[OptionsActionFile] Exception: ");
				e.printStackTrace();
			}
		} else {
			// This error log is not gated by `debug`.
			Log.e(TAG, "[OptionsActionFile]Failed to write the file to SDCard");
		}

		// The location label is returned even when nothing was written.
		return "SDCARD: " + sd_dir + "/" + sd_file;
	}
}
