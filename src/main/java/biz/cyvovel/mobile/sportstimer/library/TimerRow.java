/*
 * Holds the state of one row in a multi-timer list: participant details read through EventUser,
 * one BaseTimer stored under a per-row database key, and cached lap values for display. An integer
 * status drives everything: 0 reset, 1 running, 2 stopped, 3 waiting for an interval start, 4
 * paused. The constructor and setDBandUpdateName derive that status from the stored timer status
 * string through setStatusTimer. setChronoStatus moves the status along on each button press.
 * setChronoStatusIntervalStart arms a CountDownTimer that calls setChronoStatus when a wall-clock
 * start time arrives, and most transitions ask MultiTimer.mTimerAdapter to redraw the list.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import java.util.Timer;

public class TimerRow 
{
	public static final String TAG = "TimerRow";
	public String mTimerDescr;
	public String mTimerUserNr;
	public String mTimerName, mTimerDBId;
	public int mContactId;
	public BaseTimer SingleTimer;
	public CharSequence mLapRuntime;
	public long mLapRuntimeLong;
	public CharSequence mLapTime;
	public long mLapTimeLong;
	/**
	 * Row state: 0 reset, 1 running, 2 stopped, 3 interval start pending, 4 paused; it is kept in
	 * step with the stored strings INIT, RUN, STOP, INTERVALL and PAUSE.
	 */
	public int status = 0;
	public String mbutton1Text = null;
	public String mbutton2Text = null;
	public String mCountdownText;
	public int mId = 0;
	public TimerDBAdapter mDB;
	public EventDBAdapter mEventDB;
	public Timer mCountdowntimer;
	/**
	 * Wall-clock start time in milliseconds; it is compared against System.currentTimeMillis(),
	 * not SystemClock time.
	 */
	public long mIntervallStartTime = 0;
	public CountDownTimer IntervalStartTimer;
	/**
	 * Set to 1 while an interval start is being armed and back to 0 once its countdown has been
	 * started.
	 */
	public int mtIntervallStartModus = 0;
	public boolean mIntervallStartisRunning = false;
	public int mlistPos;
	/**
	 * Chronometer base computed at construction: now minus the restored runtime.
	 */
	long mChronoElapsed;
	CharSequence mLapNrString;
	long mLapNr;
	Context mCtx;

	public TimerRow(int position, String button1Text, String button2Text, int Id, Context ctx, TimerDBAdapter dpadapter, EventDBAdapter eventAdapter)
	{   
		this.mlistPos = position;
		this.mbutton1Text = button1Text;
		this.mbutton2Text = button2Text;
		this.mId = Id;
		this.mCtx = ctx;
		this.mDB = dpadapter;
		this.mEventDB = eventAdapter;
		if(Util.debug) Log.d(TAG,"[TimerRow] START Id = " + Id);

		// The database key is one-based, so Id 0 gives "MultiTimer1" and Id 4 gives "MultiTimer5".
		this.mTimerDBId ="MultiTimer"+ (mId+1);
		this.mTimerName = EventUser.getUserName(Id, ctx, this.mEventDB);
		this.mTimerUserNr = EventUser.getUserNr(Id, ctx, this.mEventDB);
		this.mTimerDescr = EventUser.getUserDescr(Id, ctx, this.mEventDB);
		this.mContactId = EventUser.getUserId(Id, ctx,mEventDB);

		// setDB must follow construction before any status query, because setStatusTimer reads the
		// stored status right after.
		this.SingleTimer= new BaseTimer(this.mCtx,mTimerDBId,0,"",1,"PAUSE_ON","FOREGROUND_OFF","RUN",0);	
		this.SingleTimer.setDB(this.mDB);

		//set Status and retrieve previous run/stop time,lap time etc.
		long time = setStatusTimer();
		
		 // Subtracting the runtime gives a base, so a chronometer started from it shows the
		 // restored time, not zero.
		 mChronoElapsed = SystemClock.elapsedRealtime()-time;
	}
	
	/**
	 * Maps the stored status string to the int status and, for RUN, STOP and PAUSE, reloads
	 * runtime and lap fields from the stored run data. It returns the runtime for those three
	 * states and 0 otherwise.
	 */
	public long setStatusTimer()
	{
		long thistime = 0;
		String timerstatus = SingleTimer.getTimerDBStatus();	
		
		if(Util.debug) Log.d(TAG, "[setStatusTimer] setStatusTimer for " + this.mTimerName + " = " + timerstatus);
		
		// RUN, STOP and PAUSE restore the same fields and differ only in the status they set: 1, 2
		// and 4.
		if (timerstatus.equals("RUN"))
		{
			//restore data from rundb
			SingleTimer.restoreData();
			thistime = SingleTimer.getCurrentRuntime(timerstatus);
			this.mLapTimeLong = SingleTimer.getCurrentLapTimeLong();
			this.mLapTime = SingleTimer.getCurrentLapTime();
			this.mLapRuntimeLong = SingleTimer.getCurrentLapRuntimeLong();
			this.mLapRuntime = SingleTimer.getCurrentLapRuntime();
			this.mLapNrString = SingleTimer.getCurrentLapNr();
			this.mLapNr = SingleTimer.getCurrentLap();
			this.status=1;
			
		}
		else if(timerstatus.equals("STOP"))
		{
			//restore data from rundb
			SingleTimer.restoreData();
			thistime = SingleTimer.getCurrentRuntime(timerstatus);
			this.mLapTimeLong = SingleTimer.getCurrentLapTimeLong();
			this.mLapTime = SingleTimer.getCurrentLapTime();
			this.mLapRuntimeLong = SingleTimer.getCurrentLapRuntimeLong();
			this.mLapRuntime = SingleTimer.getCurrentLapRuntime();
			this.mLapNrString = SingleTimer.getCurrentLapNr();
			this.mLapNr = SingleTimer.getCurrentLap();
			this.status=2;
		}
		else if(timerstatus.equals("PAUSE"))
		{
			//restore data from rundb
			SingleTimer.restoreData();
			thistime = SingleTimer.getCurrentRuntime(timerstatus);
			this.mLapTimeLong = SingleTimer.getCurrentLapTimeLong();
			this.mLapTime = SingleTimer.getCurrentLapTime();
			this.mLapRuntimeLong = SingleTimer.getCurrentLapRuntimeLong();
			this.mLapRuntime = SingleTimer.getCurrentLapRuntime();
			this.mLapNrString = SingleTimer.getCurrentLapNr();
			this.mLapNr = SingleTimer.getCurrentLap();
			this.status=4;
		}
		else if(timerstatus.equals("INIT"))
		{
			//Timer is already initialize, do nothing
			this.status=0;
		}
		else if(timerstatus.equals("INTERVALL"))
		{
			//Start INTERVALL START
			this.status=3;
			// No runtime is restored for a pending interval start; only the target start time is
			// kept so checkForIntervallStart can re-arm it.
			this.mIntervallStartTime = SingleTimer.getTimerIntervallStart();
		}
		else
		{
			// Any unrecognised status string reinitialises the stored timer and resets it, so the
			// row starts from status 0.
			SingleTimer.setNew();
			SingleTimer.setReset();
			this.status=0;
			if(Util.debug) Log.d(TAG,"[getView]Initialize Timer, Timer Name ="+this.mTimerDBId);
		}
		if(Util.debug) Log.d(TAG, "[createTimer] Status Timer " +this.mTimerDBId +" timerstatus="+timerstatus+", time : "+thistime);
		
		return thistime;
	}

	public void initTimer(){
		
	}
	// take new db also into account
	public void setDBandUpdateName(int Id, Context ctx, TimerDBAdapter dpadapter, EventDBAdapter eventAdapter)
	{
		// The BaseTimer gets the new adapter before setStatusTimer runs, so the status is read
		// from the new database. mChronoElapsed is not recomputed here.
		this.mDB = dpadapter;
		this.SingleTimer.setDB(this.mDB);
		this.mEventDB = eventAdapter;
		if(Util.debug) Log.d(TAG, "[setDBandUpdateName] id=" +Id+ ", Restore TimerData");	
		this.mTimerName = EventUser.getUserName(Id, ctx, this.mEventDB);
		this.mTimerUserNr = EventUser.getUserNr(Id, ctx, this.mEventDB);
		this.mTimerDescr = EventUser.getUserDescr(Id, ctx, this.mEventDB);
		this.mContactId = EventUser.getUserId(Id, ctx,mEventDB);

		setStatusTimer();
	}
	
	public String getUserContactName(){
		if(Util.debug) Log.d(TAG,"[getUserContactName]mTimerName ="+this.mTimerName);
		return this.mTimerName;
	}
	
	public String getUserNumber(){
		if(Util.debug) Log.d(TAG,"[getUserNumber]mTimerUserNr ="+this.mTimerUserNr );
		return this.mTimerUserNr;
	}
	
	public String getUserDescr(){
		if(Util.debug) Log.d(TAG,"[getUserDescr]mTimerDescr ="+this.mTimerDescr);
		return this.mTimerDescr;
	}
	
	public int getUserContactId(){
		return this.mContactId;
	}

	public int getId() {
		return mId;
	}
	
	//mlistPos holds the current list position
	public void setPosition(int pos, String base) {
		if(Util.debug) Log.d(TAG, "[setPosition]call from="+base+", ID="+this.mId+", mTimerDBId="+this.mTimerDBId+" | New Pos ="+pos+", Previous Pos="+this.mlistPos);
		// Only the list index changes; mId and the database key stay tied to the original Id.
		this.mlistPos = pos;
	}
	
	public int getPosition() {
		if(Util.debug) Log.d(TAG, "[getPosition] for ID=" +this.mId+", mTimerDBId="+this.mTimerDBId+",  mlistPos =" +this.mlistPos);
		return mlistPos;
	}
	
	public String getTimerName(){
		return this.mTimerDBId;
	}
	
	public void setStatus(int newStatus)
	{
		this.status = newStatus;
	}

	/**
	 * Arms a start at the wall-clock time presettime. It only acts when the row is reset (0) or
	 * already waiting (3), and returns the resulting status. totalDelayTime is only logged.
	 */
	public int setChronoStatusIntervalStart(long presettime, long totalDelayTime)
	{
		//Chrono needs to be on 0
		if(Util.debug) Log.d(TAG, "[setChronoStatusIntervalStart] >>" + this.mTimerName + " status="+ status +" -> 3");  //timing to status 1
		if(Util.debug) Log.d(TAG, "[setChronoStatusIntervalStart]>>" + this.mTimerName + " presettime=" + presettime + " totalDelayTime=" + totalDelayTime); 
		if(status == 0 || status == 3)
		{
			status = 3;
			SingleTimer.setTimerStatus("INTERVALL");
			
			this.mIntervallStartTime = presettime;
			SingleTimer.setTimerIntervallStart(mIntervallStartTime);
			mtIntervallStartModus=1; //Intervalstart running
			final long isTime = mIntervallStartTime;
			
			//If start time is reached, immediately start chrono
			final long checkTime = mIntervallStartTime - System.currentTimeMillis();
			if(Util.debug) Log.d(TAG,"[setChronoStatusIntervalStart]>>checkTime = "+checkTime);
		  	// checkTime 0 or less means the start time has already passed; status was just set to
		  	// 3, so the second test holds here.
		  	if(checkTime <= 0 && status != 0)
		  	{
		  		// A countdown already running for this row is cancelled, and the start is made here.
		  		cancelIntervallStart();
		  		// presettime reached, start now
		  		status = 0;
		  		// The status is set to 0 first so setChronoStatus takes its start branch, with the
		  		// target time as the preset. cancelIntervallStart runs before that, because it
		  		// only cancels while the status is still 3.
		  		setChronoStatus(isTime,true);
		  		MultiTimer.mTimerAdapter.notifyDataSetChanged();
		  	}
			else
			{
				if(Util.debug) Log.d(TAG, "[setChronoStatusIntervalStart]>>prefCountdownStartIsRunning = "+MultiTimer.prefCountdownStartIsRunning);
				if(MultiTimer.prefCountdownStartIsRunning){
					// 1000 ms is added so the text rounds up to the next second; with checkTime
					// 4500 the formatter gets 5500. When the start countdown preference is
					// running, its lead time is subtracted first.
					this.mCountdownText = "" + Util.getCountDownTimeString(checkTime - MultiTimer.prefIntervalStartCountdown + 1000,1);
				}else
				this.mCountdownText = "" + Util.getCountDownTimeString(checkTime + 1000,1);
				// A countdown already running for this row is replaced, so the start runs once.
				cancelIntervallStart();
				mIntervallStartisRunning = true;
				
				// The duration is measured again from the current clock rather than reusing
				// checkTime, with one tick per second.
				this.IntervalStartTimer= new CountDownTimer(isTime - System.currentTimeMillis(), 1000) {

				     public void onTick(long millisUntilFinished) {
				    	 // Not in use!! Task: update Layout with actual countdown time. However, sometimes the refresh rate of the listview does not show the current value
				     }

				     public void onFinish() {
				    	 if(Util.debug) Log.d(TAG,"[setChronoStatusIntervalStart] Countdown for "+ mTimerName+" is finished ");  
				    	 
				    	if(Util.debug) Log.d(TAG, "[setChronoStatusIntervalStart] Start stopwatch");
					  	// Same start path as the immediate case: reset to 0, start with the target
					  	// time, clear the running flag, redraw.
					  	status = 0;
					  	setChronoStatus(isTime,true);
					  	mIntervallStartisRunning = false;
				    	MultiTimer.mTimerAdapter.notifyDataSetChanged();

				    	 }
				  };
					//start countdown
					if(Util.debug) Log.d(TAG,"[setChronoStatusIntervalStart] Start Countdown @ " + mTimerName + "  ");  
					this.IntervalStartTimer.start();  	   
				 setIntervallStartModus(0);
			}			
		}
		if(Util.debug) Log.d(TAG, "[setChronoStatusIntervalStart] status =" +status+ "->RETURN");
		return status;
	}

	/* Cancel Interval Start, only of Chrono was not started yet */
	public void cancelIntervallStart()
	{
		// Only a countdown started in this session is cancelled; a status 3 restored from the
		// database has the flag false and no timer object to cancel.
		if(status == 3 && mIntervallStartisRunning)
		{
			if(Util.debug) Log.d(TAG,"[cancelChronoStatusIntervalStart] Countdown for "+ mTimerName+" is CANCELD");  
			mIntervallStartisRunning = false;
			IntervalStartTimer.cancel();
		}
	}

	/* Restart a pending interval start with the stored start time */
	public void checkForIntervallStart()
	{
		if(Util.debug) Log.d(TAG,"[checkChronoIntervalStart]status = "+ status);
		
		// Re-arms a waiting start with the stored time; if that time has already passed, the call
		// starts the chrono at once.
		if(status == 3)
		{
			status = 0;
		  	setStatus(0);
			setChronoStatusIntervalStart(this.mIntervallStartTime, 0);
		}
	}
	
	public void stopIntervallStart()
	{
		if(Util.debug) Log.d(TAG,"[stopIntervallStart]status = "+ status);
		
		if(status == 3)
		{
			// Drops a pending start by storing INIT. Both the in-memory status and the stored
			// status return to the reset state.
			status = 0;
		  	setStatus(0);
			SingleTimer.setTimerStatus("INIT");
		}	
	}
	public String getCountdownText()
	{
		if(Util.debug) Log.d(TAG,"[getCountdownText] mCountdownText=" + this.mCountdownText );
		return this.mCountdownText;
	}
	
	/**
	 * Advances the state machine once per press. presettime 0 means a plain start or stop, a
	 * negative value marks a long press, and a positive value is an explicit time handed to the
	 * BaseTimer preset calls.
	 */
	public int setChronoStatus(long presettime, boolean updateInterface)
	{
		if(Util.debug) Log.d(TAG,"[setChronoStatus]>> status="+ status+", name="+  this.mTimerDBId);  //potential virtual event
		if(status == 0) //timing to status 1
		{
			status = 1;
			// A preset of 0 starts from now; any other value starts from that time, as the
			// interval start does.
			if(presettime == 0) SingleTimer.setStart();
			else SingleTimer.setStartPreset(presettime);
			SingleTimer.setStartDate(); //potential virtual event
			SingleTimer.setTimerStatus("RUN");
			this.mLapRuntime="";
			this.mLapNrString = "000";
			this.mLapNr = 0;
			this.mLapTime="";
			// Incremented on each start and decremented on each reset, so it counts rows that are
			// started and not yet reset.
			MultiTimer.mTimerCheck++;
		}
		else if(status == 1) //timing to status 2
		{
			status = 2;
			if(Util.debug) Log.d(TAG,"[setChronoStatus]setStop");
			// From running, a long press (negative presettime) pauses instead of stopping and sets
			// status 4.
			if(presettime == 0) SingleTimer.setStopNew(0, 0);
			else if(presettime < 0) 
			{
				// set to stop:start button has longpressed, set to pause; 
				SingleTimer.setPause();
				status = 4;
				SingleTimer.setTimerStatus("PAUSE");
			}else SingleTimer.setStopNew(0, presettime);

			// Stop history and lap refresh are skipped after a pause. Lap number "000" means no
			// lap was taken, so the lap texts are cleared.
			if(presettime >=0)
			{
				// get Stoptime and Lapnr from Stophistory
				if(Util.debug) Log.d(TAG,"[setChronoStatus]getStopHistory");
				SingleTimer.getStopHistory(); //potential virtual event
				SingleTimer.setTimerStatus("STOP");
				//when longpress on start button -> no stopp history
			
				//update
				mLapNrString = SingleTimer.getCurrentLapNr(); //potential virtual event
				mLapNr = SingleTimer.getCurrentLap();
				updateChronoLapTime(); //potential virtual event
				if (mLapNrString.equals("000")) {this.mLapRuntime="";this.mLapTime="";}
				else{
					this.mLapTime=SingleTimer.getCurrentLapTime();
					this.mLapRuntime=SingleTimer.getCurrentLapRuntime();
				}
			}
		}
		else if(status == 2) //timing to status 0 or 1
		{
			// reset is longpressed on reset button, or start button longpressed
			if(Util.debug) Log.d(TAG,"[setChronoStatus]presettime="+ presettime+ ", Runtime="+getChronoLapRuntimeLong());
			// From stopped, a plain reset, or a long press when the lap runtime is 0, resets to 0.
			// Any other long press resumes running, and a positive preset rewrites the stop time
			// while staying at 2.
			if(presettime == 0 || (presettime<0 && getChronoLapRuntimeLong() == 0))
			{
				status = 0;
				SingleTimer.setReset();
				MultiTimer.mTimerCheck--;
			}
			else
			{
                if(presettime < 0)
                {
                    SingleTimer.setRestart(0);
                    //set status to "RUN" (will be called when start button longpressed after stop
                    SingleTimer.setTimerStatus("RUN");
                    status = 1;
                }
                else
                {
                    SingleTimer.setRestartPreset(presettime, 0);
                    SingleTimer.setStopPreset(presettime);
                    status = 2;
                }
            }
		}
		else if(status == 4) // was pause, now restart
		{
			// A pause wrote no stop lap, so mode 1 resumes with the laps kept.
			SingleTimer.setRestart(1);
			// From pause the timer restarts with mode 1 and goes back to running.
			SingleTimer.setTimerStatus("RUN");
			status = 1;
		}
		
		// Callers that redraw the list themselves pass false to avoid a second
		// notifyDataSetChanged.
		if(updateInterface) MultiTimer.mTimerAdapter.notifyDataSetChanged();
		if(Util.debug) Log.d(TAG, "[setChronoStatus] status =" +status+ "->RETURN");
		return status;
	}
	
	public void setChronoLapTime()
	{
		if(Util.debug) Log.d(TAG,"[setChronoLapTime]RETURN");
		
		// Records a split and then pulls the new lap values into the cached fields.
		SingleTimer.setSplit(); //potential virtual event
		updateChronoLapTime(); //user: lap time
	}
	
	public boolean saveHistory(long eventID, int order)
	{
		if(Util.debug) Log.d(TAG,"[saveHistory]RETURN");
		// Entries are labelled "number-name" and keyed with the contact id offset by 100000
		// (contact 7 gives 100007). The order is tagged "o_" plus the number, for example "o_3".
		boolean maxReached = SingleTimer.saveHistory(this.mTimerUserNr+"-"+this.mTimerName,-1,-1,(this.mContactId+100000),Util.maxHistorieEntries,eventID,"o_"+order);
		return maxReached;
	}

	public void updateChronoLapTime()
	{
		// Copies all six lap values from the BaseTimer, so display getters return cached values
		// until the next update.
		this.mLapTime = SingleTimer.getCurrentLapTime();
		this.mLapTimeLong = SingleTimer.getCurrentLapTimeLong();
		if(Util.debug) Log.d(TAG,"[updateChronoLapTime] mLapTimeLong="+ this.mLapTimeLong);
		this.mLapNrString = SingleTimer.getCurrentLapNr();
		this.mLapNr = SingleTimer.getCurrentLap();
		this.mLapRuntime = SingleTimer.getCurrentLapRuntime();
		this.mLapRuntimeLong = SingleTimer.getCurrentLapRuntimeLong(); //user: runtime
	}
	
	public CharSequence getChronoLapRuntime()
	{
		if(Util.debug) Log.d(TAG,"[getChronoLapRuntime] mLapRuntime="+ this.mLapRuntime);
		return this.mLapRuntime;
	}
	public long getChronoLapRuntimeLong()
	{
		if(Util.debug) Log.d(TAG,"[getChronoLapRuntimeLong] mLapRuntimeLong="+ this.mLapRuntimeLong);
		return this.mLapRuntimeLong;
	}
	public CharSequence getChronoLapTime()
	{
		if(Util.debug) Log.d(TAG,"[getChronoLapTime] mLapTime="+ this.mLapTime);
		return this.mLapTime;
	}
	public long getChronoLapTimeLong()
	{
		if(Util.debug) Log.d(TAG,"[getChronoLapTimeLong] mLapTimeLong="+ this.mLapTimeLong);
		return this.mLapTimeLong;
	}
	public CharSequence getChronoLapNr()
	{
		return mLapNrString;
	}
	public long getChronoLapNrLong()
	{
		return mLapNr;
	}
	
	public int getChronoStatus()
	{
		return this.status;
	}
	
	public void setIntervallStartModus(int modus)
	{
		if(Util.debug) Log.d(TAG,"[setIntervallStartModus] mIntervallStartTime="+ this.mIntervallStartTime);
		this.mtIntervallStartModus = modus;
	}
	
	public int getIntervallStartModus()
	{
		if(Util.debug) Log.d(TAG,"[getIntervallStartModus] mtIntervallStartModus="+ this.mtIntervallStartModus);
		return this.mtIntervallStartModus;
	}

	public long getIntervallStartTime()
	{
		if(Util.debug) Log.d(TAG,"[getChronoLapTimeLong] mIntervallStartTime="+ this.mIntervallStartTime);
		return this.mIntervallStartTime;
	}
	
	public long getChronoElapsed()
	{
		if(Util.debug) Log.d(TAG,"[getChronoElapsed]>>> status="+status);
		// Returns a chronometer base: status 0 gives now, which means zero elapsed; running and
		// paused subtract the current runtime; stopped and waiting use the stop time.
		return (status == 0)
				?SystemClock.elapsedRealtime()
				:(status == 1)
						?SystemClock.elapsedRealtime()-this.SingleTimer.getCurrentRuntime("RUN")
						:(status == 4)
								?SystemClock.elapsedRealtime()-this.SingleTimer.getCurrentRuntime("PAUSE")
								:SystemClock.elapsedRealtime()-this.SingleTimer.getStopTime();
	}
	
	public String getButton1Text()
	{
		return this.mbutton1Text;
	}
	
	public String getButton2Text()
	{
		return this.mbutton2Text;
	}
	
	public void setButton1Text(String button1Text)
	{
		this.mbutton1Text=button1Text;
	}
	
	public void setButton2Text(String button2Text)
	{
		this.mbutton2Text=button2Text;
	}

}
