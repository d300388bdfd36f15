/*
 * Binds a list of TimerRow entries to row views and turns button taps into timer state changes on
 * those rows. getView rebuilds each row from the state stored on its TimerRow: status code,
 * chronometer base, lap texts and button labels. It restarts the row's Chronometer from the stored
 * base and wires fresh click handlers. The start/stop and lap handlers read the row's status, ask
 * the row for the next status through setChronoStatus, update the views and then call
 * setButtonStatus to restyle the buttons. Status codes used throughout are 0 reset, 1 running, 2
 * stopped, 3 countdown and 4 pause. The adapter and its handlers share the backing list and the
 * drawables, and they cast the context to MultiTimer and Activity, so the adapter must be built
 * with that activity.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Keeps the caller's list object itself, not a copy, so the row moves done by the click handlers
 * reorder the caller's list as well.
 */
public class TimerListAdapter extends BaseAdapter {
	/**
	 * Vibration lengths in milliseconds: the short one for the buttons that open other screens,
	 * the medium one for timer actions.
	 */
	private static final int VIBRATE_SHORT_DURATION = 10;
	private static final int VIBRATE_MEDIUM_DURATION = 20;
	private static final int VIBRATE_LONG_DURATION = 30;
	/**
	 * Button backgrounds are resolved once here and shared by every row that setButtonStatus
	 * restyles.
	 */
	Drawable btn_red, btn_green, btn_grey, btn_darkgrey, btn_grey2, btn_null,
			btn_empty, btn_empty2, btn_orange;
	LinearLayout mRowLayout;
	public static final String TAG = "TimerListAdapter";
	private Context context;
	private int rowResID;
	private List<TimerRow> timerList;
	/**
	 * These hold values of the row bound most recently by getView and are overwritten on each
	 * call; handlers get their own copies instead.
	 */
	private int mChronoStatus;
	private long mStartTime;
	int mPosition;

	public TimerListAdapter(Context context, int rowResourceID,
			List<TimerRow> dataModelList) {
		// Resolving the drawables in the constructor keeps resource lookups out of the per-row
		// getView path.
		this.context = context;
		this.rowResID = rowResourceID;
		this.timerList = dataModelList;
		if (Util.debug)
			Log.d(TAG, "[TimerListAdapter] START");
		btn_red = context.getResources().getDrawable(R.drawable.button_mt_red_cfg);
		btn_green = context.getResources().getDrawable(R.drawable.button_mt_green_cfg);
		btn_grey = context.getResources().getDrawable(R.drawable.button_mt_grey_cfg);
		btn_darkgrey = context.getResources().getDrawable(R.drawable.button_mt_darkgrey_cfg);
		btn_grey2 = context.getResources().getDrawable(R.drawable.button_mt_grey2_cfg);
		btn_null = context.getResources().getDrawable(R.drawable.button_null_cfg);
		btn_empty = context.getResources().getDrawable(R.drawable.button_empty_cfg);
		btn_empty2 = context.getResources().getDrawable(R.drawable.button_empty_cfg);
		btn_orange = context.getResources().getDrawable(R.drawable.button_mt_orange_cfg);
	}

	/**
	 * Returns 1 in every case; it only logs the position of the row bound last.
	 */
	public int setStart() {
		if (Util.debug)
			Log.d(TAG, "[setStart] in Start mPosition=" + mPosition);
		return 1;
	}

	@Override
	public int getCount() {
		return (timerList.size());
	}

	@Override
	public Object getItem(int i) {
		return (timerList.get(i));
	}

	@Override
	public long getItemId(int i) {
		// The id is the current position, so it shifts for a row that the lap-ordering option
		// moves to the end.
		return i;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		mPosition = position;
		TimerRow row = timerList.get(position);
		// The LCD typeface is created from the asset on every getView call and applied to the
		// row's chronometer.
		Typeface LCDtypeface = Typeface.createFromAsset(context.getAssets(), "LCDBOLD.ttf");

		if (Util.debug)
			Log.d(TAG, "[TL Adapter getView] ------- START Row =" + position + ", v=" + v);
		// A recycled view keeps its old texts, visibilities and listeners, so everything below is
		// set again on every bind, not only after inflating.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater
					.from(context);
			v = inflater.inflate(rowResID, parent, false);
			if (Util.debug)
				Log.d(TAG, "[getView]    Inflating .., v=" + v);
		}

		mRowLayout = (LinearLayout) v.findViewById(R.id.layout_row);
		LinearLayout RowD = (LinearLayout) v.findViewById(R.id.rowD);
		LinearLayout timerRow = (LinearLayout) v.findViewById(R.id.timer_row);
		// Every row layout must tag timer_row, or getTag() is null and toString() throws; the tag
		// value "layout" enables the edit-mode column below.
		String timerRowtag = timerRow.getTag().toString();
        if (Util.debug)
            Log.d(TAG, "[TL Adapter getView] timerRowtag =" + timerRowtag);
		LinearLayout ll_drag_button = (LinearLayout) v.findViewById(R.id.ll_drag_image_dummy);
		LinearLayout ll_reset_button = (LinearLayout) v.findViewById(R.id.ll_reset_button);

 		TextView text1View = (TextView) v.findViewById(R.id.text1);

		TextView textTextName = (TextView) v.findViewById(R.id.UserName);
		textTextName.setText(row.getUserContactName());

		TextView textTextNr = (TextView) v.findViewById(R.id.UserNr);
		textTextNr.setText(row.getUserNumber());

		TextView textTextDesc = (TextView) v.findViewById(R.id.UserDesc);
		textTextDesc.setText(row.getUserDescr());

		// Records on the row the position it is bound at now, with the caller label "TLA".
		row.setPosition(position,"TLA");

		TextView mtextLapNr = (TextView) v.findViewById(R.id.LapNr);
		TextView mtextLapTime = (TextView) v.findViewById(R.id.LapTime);
		TextView mtextElapsedTime = (TextView) v.findViewById(R.id.ElapsedTime);
		TextView mLTLabel = (TextView) v.findViewById(R.id.LapTimeLabelNew);
		TextView mETLabel = (TextView) v.findViewById(R.id.ElapsedTimeLabel);

		ImageView dragHandle = (ImageView) v.findViewById(R.id.drag_handle);
		// The contact image stays null; it is passed through to the handlers and setButtonStatus,
		// which do not use it.
		ImageView mContactImage = null;

		mChronoStatus = row.getChronoStatus();
		// The stored value is used directly as a Chronometer base, so it is a point on the
		// SystemClock.elapsedRealtime clock, not a duration.
		mStartTime = row.getChronoElapsed();

		Chronometer mChronometer = ((Chronometer) v.findViewById(R.id.Chronometer01));
		mChronometer.setTypeface(LCDtypeface);

		if (Util.debug)
			Log.d(TAG, "[getView] mChronoStatus=" + mChronoStatus
					+ ", mStartTime:" + mStartTime);

		// In countdown the base is set to now, so the chronometer reads 00:00 instead of a stored
		// time.
		if (mChronoStatus == 3) // countdown mode
			mStartTime = SystemClock.elapsedRealtime();

		// Stop, set base, start restarts the display from the stored base; for example, status 1
		// with a base 65000 ms before now shows 01:05 and keeps ticking.
		mChronometer.stop();
		mChronometer.setBase(mStartTime);
		mChronometer.start();

		// Every status except running (1) is stopped again at once, so only running rows tick; the
		// else below has just the debug log as its body.
		if (mChronoStatus == 2 || mChronoStatus == 0 || mChronoStatus == 3
				|| mChronoStatus == 4) // stop mode
			mChronometer.stop();
		else
			// Läuft der Chrono im Hintergrund
		if (Util.debug)
			Log.d(TAG, "[getView] Chrono is running, No stop action >>" + mChronoStatus + "<<");

		// The detail and result handlers capture the row and this position at bind time; after
		// rows move, a rebind creates new handlers with the new positions.
		mDetailTimerHandler ch_row = new mDetailTimerHandler(context, row, position);
		mResultHandler ch_result_row = new mResultHandler(context, row, position);
		Button mButtonStartStop = (Button) v.findViewById(R.id.startstop_button);
		Button mButtonLap = (Button) v.findViewById(R.id.reset_button);
		Button mButtonPause = null;
		ImageButton mButtonStartLaptimer = (ImageButton) v.findViewById(R.id.start_laptimer);
		ImageButton mButtonStartHotList = (ImageButton) v.findViewById(R.id.start_hotlist);

		if (mButtonStartStop != null) {
			// The row's stored label goes on first; setButtonStatus below replaces it with text
			// chosen from the status.
			String button1Text = row.getButton1Text();
			mButtonStartStop.setText(button1Text);
			StartStopCallbackHandler ch = new StartStopCallbackHandler(mChronometer, mButtonStartStop, mButtonLap, mButtonPause, mtextLapNr, mtextLapTime, mtextElapsedTime, mLTLabel, mETLabel, mContactImage, row, position);
			mButtonStartStop.setOnClickListener(ch);
		}

		if (mButtonLap != null) {
			String button2Text = row.getButton2Text();
			mButtonLap.setText(button2Text);
			LapCallbackHandler ch_reset = new LapCallbackHandler(mChronometer, mButtonStartStop, mButtonLap, mButtonPause, mtextLapNr, mtextLapTime, mtextElapsedTime, mLTLabel, mETLabel, row, position, mContactImage, parent, context);
			mButtonLap.setOnClickListener(ch_reset);
		}

		if (mButtonStartLaptimer != null) {
			mButtonStartLaptimer.setOnClickListener(ch_row);
		}

		if (mButtonStartHotList != null) {
			mButtonStartHotList.setOnClickListener(ch_result_row);
		}

		// Runs after the listeners are set and before the lap fields are filled, so the
		// status-specific texts below overwrite what it wrote.
		this.setButtonStatus(mChronoStatus, mButtonStartStop, mButtonLap, mButtonPause, mtextLapNr, mtextLapTime, mtextElapsedTime, mLTLabel, mETLabel, mContactImage, row);

		// bei Lauf, Stopp und Pause jeweils die Zeiten ermitteln
		if (mChronoStatus == 1 || mChronoStatus == 2 || mChronoStatus == 4) {
			if (Util.debug)
				Log.d(TAG, "[getView] Get Lap Infos ");
			// Running, stopped and paused rows show the lap data stored on the row, reset clears
			// the fields and labels, and countdown shows the row's countdown text.
			mtextLapTime.setText(row.getChronoLapTime());
			mtextElapsedTime.setText(row.getChronoLapRuntime());
			mtextLapNr.setText(row.getChronoLapNr());
		} else if (mChronoStatus == 0) {
			mtextLapTime.setText("");
			mtextElapsedTime.setText("");
			mtextLapNr.setText("");
			mLTLabel.setText("");
			mETLabel.setText("");
		} else if (mChronoStatus == 3) {
			// countdown time ausgeben
			String mCountDownTime = row.getCountdownText();
			mtextLapTime.setText(mCountDownTime);
			// This replaces the "Countdown is running" text that setButtonStatus wrote into the
			// same field a few steps earlier.
			mtextElapsedTime.setText("Start at ");
			mtextLapNr.setText("");
			mLTLabel.setText("");
			mETLabel.setText("");
		}

		if (mChronoStatus == 1) {
		}

		// For every status except pause (4) the lap button is forced visible; in pause its
		// visibility is left as the inflated or recycled view had it.
		if (mChronoStatus == 4) {
		} else
			mButtonLap.setVisibility(View.VISIBLE);

		// Handling sortable button
		if (Util.debug) Log.d(TAG, "[TimerListAdapter] prefRowLayout=" + MultiTimer.prefRowLayout);

		// With row layout preference 0 and a row tagged "layout", the extra RowD column is shown;
		// the drag area set here is set again by the drag-mode check that follows for every row.
		if (MultiTimer.prefRowLayout == 0 && timerRowtag.equals("layout")) { // Edit Mode
            RowD.setVisibility(View.VISIBLE);
            ll_drag_button.setVisibility(View.VISIBLE);
			if (mChronoStatus == 1) {
			}
		}

		// In drag mode the start/stop and reset controls give way to the drag area, and outside it
		// the reverse, so recycled views never keep the other mode's look.
		if (MultiTimer.mActionModeEventisActive) { // drag mode
			if (Util.debug)
				Log.d(TAG, "[TimerListAdapter] DRAG IS ACTIVE");
            ll_drag_button.setVisibility(View.VISIBLE);
            mButtonStartStop.setVisibility(View.GONE);
            ll_reset_button.setVisibility(View.GONE);
		}
        else {
            ll_drag_button.setVisibility(View.GONE);
            mButtonStartStop.setVisibility(View.VISIBLE);
            ll_reset_button.setVisibility(View.VISIBLE);
        }

		if (Util.debug)
			Log.d(TAG, "[getView] -- End Row = " + position + " ,Return v=" + v);

		if (Util.debug)
			Log.d(TAG, "[getView] ");
		return v;
	} // END of main function

	// Set Button Status and Text based on chronometer status
	private void setButtonStatus(int s, Button ButtonStartStop, Button ButtonReset, Button ButtonPause, TextView LapNr, TextView LapText, TextView ElapsedText, TextView LTLabel, TextView ETLabel, ImageView contactView, TimerRow thisrow) {
		if (Util.debug)
			Log.d(TAG, "[setButtonStatus] setButtonStatus s=" + s + ", Timerow=" + thisrow);
		// Each status sets both button texts and backgrounds and stores the label on the row, so
		// the next getView starts from a matching label.
		if (s == 0) { // start
			thisrow.setButton1Text("Start"); // on start button
			thisrow.setButton2Text("");
			ButtonStartStop.setText(R.string.btn_laptimer_start);
			ButtonStartStop.setBackgroundDrawable(btn_green);
			// In reset the second button reads "Name" because a tap there opens the naming screen
			// through LapCallbackHandler.
			ButtonReset.setText("Name");
			ButtonReset.setBackgroundDrawable(btn_darkgrey);
		} else if (s == 1) { // lauft
			if (Util.debug)
				Log.d(TAG, "[setButtonStatus] set Stop");
			thisrow.setButton1Text("Stop");
			// The literal "Stop" is replaced at once by the string resource on the next setText.
			ButtonStartStop.setText("Stop");
			ButtonStartStop.setBackgroundDrawable(btn_red);
			ButtonStartStop.setText(R.string.btn_laptimer_stop);
			ButtonReset.setBackgroundDrawable(btn_orange);
			// Layout preference 1 shows the current lap number on the lap button, for example
			// "003", and shows "Lap" while the counter is still "000".
			if(MultiTimer.prefRowLayout == 1) {
                CharSequence lapNr = thisrow.getChronoLapNr();
                if(lapNr.toString().equals("000")) lapNr = "Lap";
                ButtonReset.setText(lapNr);
            }
			else
 				ButtonReset.setText(R.string.btn_laptimer_lap);

		} else if (s == 2) { // stop
			// After a stop the first button restarts and the second resets, both on grey
			// backgrounds.
			thisrow.setButton2Text(""); // disable unnused button
			thisrow.setButton1Text("Reset");
			ButtonStartStop.setText(R.string.btn_laptimer_restart);
			ButtonStartStop.setBackgroundDrawable(btn_grey2);
			ButtonReset.setText(R.string.btn_laptimer_reset);
			ButtonReset.setBackgroundDrawable(btn_darkgrey);
		} else if (s == 3) { // intervall start
			if (Util.debug)
				Log.d(TAG, "[setButtonStatus] set Intervall Start");
			// In countdown both buttons are blanked so neither offers an action, and the lap
			// fields are cleared.
			thisrow.setButton1Text("Countdown");
			ButtonStartStop.setText(R.string.btn_laptimer_null);
			ButtonStartStop.setBackgroundDrawable(btn_empty);
			ButtonReset.setBackgroundDrawable(btn_empty);
			ButtonReset.setText(R.string.btn_laptimer_null);
			ElapsedText.setText("Countdown is running");
			LapText.setText("");
			LapNr.setText("");
		} else if (s == 4) { // pause on

            if (Util.debug)
                Log.d(TAG, "[setButtonStatus] set Pause");
            // Pause keeps the red Stop button of the running state but blanks the second button.
            thisrow.setButton1Text("Stop");
            ButtonStartStop.setText("Stop");
            ButtonStartStop.setBackgroundDrawable(btn_red);
            ButtonStartStop.setText(R.string.btn_laptimer_stop);
            ButtonReset.setBackgroundDrawable(btn_empty2);
            ButtonReset.setText(R.string.btn_laptimer_null);
		}
	}

	/**
	 * Opens the results screen with REQUEST_CODE_RESULTLIST. Refused while the row is in countdown
	 * (status 3).
	 */
	class mResultHandler implements View.OnClickListener {
		Context ctx;
		TimerRow row;
		int pos;

		public mResultHandler(Context context, TimerRow row, int pos) {
			this.ctx = context;
			this.row = row;
			this.pos = pos;
		}

		@Override
		public void onClick(View view) {
			// Vibrates only when the user preference is on.
			if (MultiTimer.prefVibrate)
				MultiTimer.mVibrator.vibrate(VIBRATE_SHORT_DURATION);
			if (Util.debug) Log.d(TAG, "[mResultHandler] -- onClick row=" + row + ", pos=" + pos);
			int chronoStatus = row.getChronoStatus();
			if (Util.debug) Log.d(TAG, "[mResultHandler] -- onClick chronoStatus=" + chronoStatus);

			// Prüfen ob der Countdown gestartet ist
			if (chronoStatus == 3) {
				// The toast uses the adapter's context, while the launch below uses the context
				// given to this handler.
				Toast toast = Toast.makeText(TimerListAdapter.this.context, "Result cant be started in interval start modus", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// The long lap count is narrowed to int before it goes into the intent extra with
				// the row id; history mode -1 is sent with each request.
				int LapNr = (int) row.getChronoLapNrLong();
				CharSequence LapNrTxt = row.getChronoLapNr();
				int id = row.getId();
				if (Util.debug)
					Log.d(TAG, "[mResultHandler] LapNr=" + LapNr + ", LapNrTxt=" + LapNrTxt);

				// Calling Results
				Intent intent = new Intent(this.ctx, MultiTimerResult.class);

				// The context is cast to Activity for startActivityForResult, so a non-Activity
				// context would throw ClassCastException here.
				intent.putExtra("KEY_RES_LAP_NR", LapNr);
				intent.putExtra("KEY_RES_USER_NR", id);
				intent.putExtra("KEY_RES_HISTORY_MODE", -1);
				((Activity) this.ctx).startActivityForResult(intent, MultiTimer.REQUEST_CODE_RESULTLIST);
			}
		}
	}

	/**
	 * Opens the lap timer for this row with REQUEST_CODE_LAPTIMER, passing its neighbours so the
	 * live view can step between timers.
	 */
	class mDetailTimerHandler implements View.OnClickListener {
		Context ctx;
		TimerRow row;
		int pos;

		public mDetailTimerHandler(Context context, TimerRow row, int pos) {
			this.ctx = context;
			this.row = row;
			this.pos = pos;
		}

		@Override
		public void onClick(View view) {
			if (MultiTimer.prefVibrate)
				MultiTimer.mVibrator.vibrate(VIBRATE_SHORT_DURATION);
			if (Util.debug) Log.d(TAG, "[mDetailTimerHandler] -- onClick row=" + row + ", pos=" + pos);
			int chronoStatus = row.getChronoStatus();
			if (Util.debug) Log.d(TAG, "[mDetailTimerHandler] -- onClick chronoStatus=" + chronoStatus);
			// NUMBERTIMERS is used as the last position index, so the timer count is timermax + 1,
			// which is what goes into the "timermax" extra.
			int timermax = MultiTimer.NUMBERTIMERS;

			// Neighbours wrap around; for example, with NUMBERTIMERS 4 position 0 gets prev 4 and
			// next 1, position 4 gets prev 3 and next 0, and position 2 gets 1 and 3.
			int prevPos = pos - 1;
			int nextPos = pos + 1;
			// Prüfen ob der Countdown gestartet ist
			if (chronoStatus == 3) {
				Toast toast = Toast.makeText(TimerListAdapter.this.context, "Laptimer cant be started in interval start modus", Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// Richtige Positionen für vor und zurückschalten im Livemode
				if (pos == 0) { // erster der liste
					// Position 0 equals NUMBERTIMERS only when a single timer exists, and then
					// both neighbours point back to this same timer.
					if (pos == MultiTimer.NUMBERTIMERS) { // wenn nur 1 Timer
														// existiert...
						prevPos = 0;
						nextPos = 0; // next ist aktueller timer
					} else
						prevPos = timermax;
				} else { // not first timer
					if (pos == timermax) { // last timer
						nextPos = 0;
					}
				}
				if (Util.debug)
					Log.d(TAG, "[mDetailTimerHandler] prevPos=" + prevPos + ", nextPos=" + nextPos);

				String timername = row.getTimerName();

				// Calling LapTimer
				Intent intent = new Intent(this.ctx, LapTimer.class);
				// The "timerid" extra carries the row's timer name, not its numeric id.
				intent.putExtra("timerid", timername); // Parameter for LapTimer
				intent.putExtra("timername", row.getUserContactName());
				intent.putExtra("timerstartnumber", row.getUserNumber());
				// Positions are sent offset by 10, so a previous position of 4 arrives as 14.
				intent.putExtra("timerprev", prevPos + 10);
				intent.putExtra("timernext", nextPos + 10);
				intent.putExtra("timermax", timermax + 1);
				intent.putExtra("timerpausemode", "PAUSE_ON");
				intent.putExtra("timerlivemode", "RUN");

				((Activity) this.ctx).startActivityForResult(intent, MultiTimer.REQUEST_CODE_LAPTIMER);
			}
		}
	}

	/**
	 * Handles the start/stop button as a state machine whose transitions are decided by
	 * TimerRow.setChronoStatus; this handler only updates the views for the status it returns.
	 */
	class StartStopCallbackHandler implements View.OnClickListener {
		Chronometer chronometer;
		Button button1, button2, button3;
		TextView lapnr, laptext, elapsedtext, laplabel, elapsedlabel;
		ImageView contactView;
		TimerRow row;
		int pos;

		public StartStopCallbackHandler(Chronometer c, Button b1, Button b2, Button b3, TextView lapnr, TextView laptext, TextView elapsedtext, TextView laplabel, TextView elapsedlabel, ImageView contactView, TimerRow row, int pos) {
			this.chronometer = c;
			this.button1 = b1;
			this.button2 = b2;
			this.button3 = b3;
			this.lapnr = lapnr;
			this.laptext = laptext;
			this.elapsedtext = elapsedtext;
			this.laplabel = laplabel;
			this.elapsedlabel = elapsedlabel;
			this.contactView = contactView;
			this.row = row;
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			if (MultiTimer.prefVibrate)
				MultiTimer.mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);

			// Reset and running pass 0, stopped and paused pass -1, and the returned value is the
			// new status; for countdown (3) no call is made, so no branch below matches.
			int iStatus = row.getChronoStatus();
			int nStatus = iStatus;
			if (Util.debug)
				Log.d(TAG, "[StartStop onClick] Initialer Status v=" + iStatus);
			// State Machine for an StartStop Chrono
			if (iStatus == 0 || iStatus == 1) { // from start or lauft
				nStatus = row.setChronoStatus(0, true);
			} else if (iStatus == 2) { // from stop
				nStatus = row.setChronoStatus(-1, true);
			} else if (iStatus == 4) { // from pause on
				nStatus = row.setChronoStatus(-1, true);
			}
			if (Util.debug)
				Log.d(TAG, "[StartStop onClick] Neuer ButtonStatus =" + nStatus);
			// Reset puts the base at now so the display shows zero, and clears the lap fields.
			if (nStatus == 0) { // reset
				chronometer.setBase(SystemClock.elapsedRealtime());
				laptext.setText("");
				elapsedtext.setText("");
				lapnr.setText("Lap 000");
			} else if (nStatus == 1) { // lauft / start
				// Running starts the chronometer from now; when coming from stopped (2) the row
				// also updates its stored lap time.
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				if (iStatus == 2) {
					row.updateChronoLapTime();
				}
			} else if (nStatus == 2) { // This must be after stop
				// Stopped halts the chronometer, shows the final live result and then optionally
				// moves the row.
				showElapsedTime();
				if (Util.debug)
					Log.d(TAG, "[StartStop onClick] chronometer.stop");
				chronometer.stop();

				// The ordering preference is read from default shared preferences on each tap and
				// is off when unset.
				SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				Boolean prefLapOrderingEnable = mSharedPref.getBoolean("lap_ordering_enable", false);
				if (Util.debug)
					Log.d(TAG, "[StartStop onClick]prefLapOrderingEnable=" + prefLapOrderingEnable);

				int rowid = row.getId();
				((MultiTimer) context).LiveResultShow(pos, "FINAL");
				if (prefLapOrderingEnable) {   // Moves the row to the bottom when stopped
					if (Util.debug) Log.d(TAG, "[StartStop onClick] Move Row, row ID = " + rowid);
					// Remove then add moves the row to the end of the shared list, for example A,
					// B, C becomes B, C, A when A stops; notifyDataSetChanged then rebinds every
					// row at its new position.
					timerList.remove(row);
					timerList.add(row);
					notifyDataSetChanged();
					int listSize = timerList.size();
					if (Util.debug) Log.d(TAG, "[StartStop onClick] Move Row -> list size = " + listSize);

                }

                // The lap fields are filled from the row after the stop, so they show its final
                // lap time, runtime and lap number.
                laptext.setText(row.getChronoLapTime());
                elapsedtext.setText(row.getChronoLapRuntime());
                lapnr.setText("Lap " + row.getChronoLapNr());

			}
			if (Util.debug)
				Log.d(TAG, "[StartStop onClick] Call setButtonStatus");
			// Set the stattus
			if (nStatus == 3) {
			} else
				setButtonStatus(nStatus, button1, button2, button3, lapnr, laptext, elapsedtext, laplabel, elapsedlabel, contactView, row);
		}

		private void showElapsedTime() {
			// Elapsed time is the uptime clock minus the chronometer base; a base set 90000 ms ago
			// gives 90000.
			long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
		}
	}

	/**
	 * Handles the second button, whose meaning depends on status: naming in reset, reset when
	 * stopped, and recording a lap while running.
	 */
	class LapCallbackHandler implements View.OnClickListener {
		Chronometer chronometer;
		Button button1, button2, button3;
		TextView lapnr,
				laptext,
				elapsedtext,
				laplabel,
				elapsedlabel;
		ImageView contactView;
		TimerRow row;
		int pos;
		ViewGroup parent;
		Context ctx;

		public LapCallbackHandler(Chronometer c,
				Button b1,
				Button b2,
				Button b3,
				TextView lapnr,
				TextView laptext,
				TextView elapsedtext,
				TextView laplabel,
				TextView elapsedlabel,
				TimerRow row,
				int pos,
				ImageView contactView, ViewGroup parent, Context ctx) {
			this.chronometer = c;
			this.button1 = b1;
			this.button2 = b2;
			this.lapnr = lapnr;
			this.laptext = laptext;
			this.elapsedtext = elapsedtext;
			this.laplabel = laplabel;
			this.elapsedlabel = elapsedlabel;
			this.row = row;
			this.pos = pos;
			this.contactView = contactView;
			this.parent = parent;
			this.ctx = ctx;
		}

		@Override
		public void onClick(View view) {
			// The status is read before any change, and the branches below may replace it with the
			// row's new status.
			int status = row.getChronoStatus();
			if (Util.debug)
				Log.d(TAG, "[Lap onClick] PRESSES");

			SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			Boolean prefLapOrderingEnable = mSharedPref.getBoolean("lap_ordering_enable", false);

			// In reset the naming screen for this position opens through MultiTimer and the status
			// stays 0, so the reset look is redrawn.
			if (status == 0) { // reset mode -> naming
				if (Util.debug)
					Log.d(TAG, "[Lap onClick] In mode reset  -> naming option called");
				if (MultiTimer.prefVibrate)
					MultiTimer.mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
				((MultiTimer) context).setTimerData(pos);
			}

			if (status == 2) { // only from stopped Chrone
				if (Util.debug)
					Log.d(TAG, "[Lap onClick] In mode stop -> Reset");
				if (MultiTimer.prefVibrate)
					MultiTimer.mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
				// From stopped the row is reset, and the returned status 0 drives the redraw
				// below.
				status = row.setChronoStatus(0, true);
			} else if (status == 1) {
				if (MultiTimer.prefVibrate)
					MultiTimer.mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
				// The row records the lap first, so the lap texts and live result below already
				// include it.
				row.setChronoLapTime(); // runtime writing
				int rowid = row.getId();
                ((MultiTimer) context).LiveResultShow(pos, "LAP"); // LiveResultShow aktuell immer laden

                // With ordering enabled the lapped row moves to the end of the list, so rows that
                // lapped longest ago move up toward the top.
                if (prefLapOrderingEnable) { // Moves the row to the bottom when a lap is done and sort is enabled
					if (Util.debug)
						Log.d(TAG, "[LapCallbackHandler] Move Row, row ID = " + rowid);
					timerList.remove(row);
					timerList.add(row);
					int listSize = timerList.size();
					if (Util.debug)
						Log.d(TAG, "[LapCallbackHandler] Move Row -> list size = " + listSize);
				}
                laptext.setText(row.getChronoLapTime());
                elapsedtext.setText(row.getChronoLapRuntime());
                lapnr.setText("Lap " + row.getChronoLapNr());

                // This uses the same lap label rule as setButtonStatus, showing "Lap" until the
                // counter leaves "000".
                if(MultiTimer.prefRowLayout == 1) {
                    CharSequence lapNr = row.getChronoLapNr();
                    if(lapNr.toString().equals("000")) lapNr = "Lap";
                    button2.setText(lapNr);
                }


			// The list is rebound after each lap so a moved row is drawn at its new place and its
			// handlers get the new position.
			notifyDataSetChanged();
		}
			// Buttons are redrawn for the resulting status unless it is countdown (3).
			if (status != 3) setButtonStatus(status, button1, button2, button3, lapnr, laptext, elapsedtext, laplabel, elapsedlabel, contactView, row);
		}
	}

	/**
	 * Toggles pause on a row: running and paused taps go through setChronoStatus, and the returned
	 * status decides the view changes.
	 */
	class PauseCallbackHandler implements View.OnClickListener {
		Chronometer chronometer;
		Button button1, button2, button3;
		TextView lapnr, laptext, elapsedtext, laplabel, elapsedlabel;
		ImageView contactView;
		TimerRow row;

		public PauseCallbackHandler(Chronometer c, Button b1, Button b2, Button b3, TextView lapnr, TextView laptext, TextView elapsedtext, TextView laplabel, TextView elapsedlabel, ImageView contactView, TimerRow row) {
			this.chronometer = c;
			this.button1 = b1;
			this.button2 = b2;
			this.button3 = b3;
			this.lapnr = lapnr;
			this.laptext = laptext;
			this.elapsedtext = elapsedtext;
			this.laplabel = laplabel;
			this.elapsedlabel = elapsedlabel;
			this.contactView = contactView;
			this.row = row;
		}

		@Override
		public void onClick(View view) {
			if (MultiTimer.prefVibrate)
				MultiTimer.mVibrator.vibrate(VIBRATE_MEDIUM_DURATION);
			if (Util.debug)
				Log.d(TAG, "[Pause onClick] PRESSES");
			// Only running (1) and paused (4) change status here; other statuses are redrawn
			// unchanged.
			int status = row.getChronoStatus();
			if (status == 1 || status == 4)
				status = row.setChronoStatus(-1, true);

			if (Util.debug)
				Log.d(TAG, "[Pause onClick] setButtonStatus v=" + status);
			// A returned reset clears the display to zero and empties the lap fields, while a
			// returned pause stops the chronometer without moving its base.
			if (status == 0) {
				chronometer.setBase(SystemClock.elapsedRealtime());
				laptext.setText("");
				elapsedtext.setText("");
				lapnr.setText("Lap 000");
			} else if (status == 1) {
			} else if (status == 2) {
				if (Util.debug)
					Log.d(TAG, "[Pause onClick] chronometer.pause");
			} else if (status == 4) {
				if (Util.debug)
					Log.d(TAG, "[Pause onClick] chronometer.stop");
				chronometer.stop();
			}
			if (Util.debug)
				Log.d(TAG, "[Pause onClick] Call setButtonStatus");
			// Set the stattus
			if (status == 3) {
			} else
				setButtonStatus(status, button1, button2, button3, lapnr, laptext, elapsedtext, laplabel, elapsedlabel, contactView, row);
		}

		private void showElapsedTime() {
			// Elapsed time is the uptime clock minus the base; a base 5000 ms in the past gives
			// 5000.
			long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
		}
	}
}
