/*
 * Preference screen for start settings that shows the titlebar layout and loads its entries from
 * the preference_intervalstart XML resource. The KEY_ constants are the preference key strings for
 * start offset, countdown, interval start, start signal, lap ordering and wave start.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Window;

public class MultiTimerStartPref extends PreferenceActivity{

	
    public static final String KEY_START_OFFSETTIME = "intervalstart_offsettime";

    
    public static final String KEY_COUNTDOWN_ENABLE = "countdown_enable";
    public static final String KEY_COUNTDOWN_TIME = "countdown_time";
    public static final String KEY_COUNTDOWN_ISRUNNING = "countdown_isrunning";
    public static final String KEY_COUNTDOWN_STARTTIME = "countdown_starttime";
    
    public static final String KEY_INTERVALSTART_ENABLE = "intervalstart_enable";
    public static final String KEY_INTERVALSTART_DELAYTIME = "intervalstart_delaytime";
    public static final String KEY_START_SIGNAL = "intervalstart_ringtone_enable";
    public static final String KEY_LAP_ORDERING = "lap_ordering_enable";

    public static final String KEY_WAVESTART_ENABLE = "wavestart_enable";
    public static final String KEY_WAVESTART_NUMBEROFTIMERS = "wavestart_numberoftimers";
    

	
    String TAG = "MultiTimerPref";
    
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {

	        // Window features are requested before super.onCreate and before the preference
	        // content is added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	        
	        super.onCreate(savedInstanceState);

	        // Entries and their stored values come from the XML resource.
	        addPreferencesFromResource(R.xml.preference_intervalstart);

	 }

	  @Override
		protected void onPause() {
			super.onPause();
			if (Util.debug) {
				Log.d(TAG,"[>>onPause]");
			}

		}
	
}
