/*
 * Holds the three texts one lap row shows, namely lap number, lap time and elapsed time, exactly
 * as given; LapTimerListAdapter reads them through the getters.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;

public class LapTimerRow {
	public static final String TAG="LapTimerRow";
	public CharSequence   mlapNumber=null; 
	public CharSequence   mlapDeltaTime=null; 
	public CharSequence   mlapElapsedTime=null; 
	Context mCtx; 
    
	public LapTimerRow(Context ctx, CharSequence lapNumber, CharSequence lapDeltaTime, CharSequence lapElapsedTime) {
		mlapNumber=lapNumber;
		mlapDeltaTime=lapDeltaTime;
		mlapElapsedTime=lapElapsedTime;
		mCtx=ctx;
	}
	public CharSequence getLapNumber(){
		return mlapNumber;
	}
	public CharSequence getLapDeltaTime(){
		return mlapDeltaTime;
	}
	public CharSequence getLapElapsedTime(){
		return mlapElapsedTime;
	}

}
