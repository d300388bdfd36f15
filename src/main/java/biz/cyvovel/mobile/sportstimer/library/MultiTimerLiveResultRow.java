/*
 * Holds one live result entry, with rank, start number, name, run time, delta time, id and marker.
 * MultiTimerLiveResultAdapter displays these through the getters, and a marker of "*" selects its
 * grey styling.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.content.Context;

public class MultiTimerLiveResultRow {
	public static final String TAG="MultiTimerLiveResultRow";
	/**
	 * Rank is kept as an int; the adapter converts it to text before display.
	 */
	public int mResultRank=0; 
	public String mResultStartNr=null; 
	public String mResultName=null; 
	public CharSequence mResultRunTime=null; 
	public CharSequence mResultDeltaTime=null;
	public int mResultId=0; 
	/**
	 * The "" default is replaced by the constructor argument, which must not be null, because the
	 * adapter calls equals on it.
	 */
	public String mResultMarker=""; 
	Context mCtx; 
    
	public MultiTimerLiveResultRow(Context ctx, int rank, String startnr, String name, CharSequence runtime, CharSequence deltatime, int id, String marker) {
		mCtx=ctx;
		mResultRank = rank;
		mResultStartNr = startnr;
		mResultName = name;
		mResultRunTime = runtime;
		mResultDeltaTime = deltatime;
		mResultId = id;
		mResultMarker = marker;
	}
	
	public int getResultRank(){
		return mResultRank;
	}
	public String getResultStartNr(){
		return mResultStartNr;
	}
	public String getResultName(){
		return mResultName;
	}
	public CharSequence getResultRunTime(){
		return mResultRunTime;
	}
	public CharSequence getResultDeltaTime(){
		return mResultDeltaTime;
	}
	public int getResultId(){
		return mResultId;
	}
	public String getResultMarker(){
		return mResultMarker;
	}

}
