/*
 * Shows a splash screen whose app name uses a font loaded from the assets, starts the SportsTimer
 * activity at once, and finishes itself about three seconds after each resume.
 */
package biz.cyvovel.mobile.sportstimer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.TextView;

import biz.cyvovel.mobile.sportstimer.library.SportsTimer;

public class sportstimerlite extends Activity {
/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);	


	    Typeface Leadtypeface = Typeface.createFromAsset(getAssets(), "ProstoOne-Regular.ttf");
        TextView mAppNameText = (TextView) findViewById(R.id.app_name);
	    mAppNameText.setTypeface(Leadtypeface);
	    TextView mAppNameSubText = (TextView) findViewById(R.id.app_name_sub);
	    mAppNameSubText.setTypeface(Leadtypeface);
        Intent i = new Intent(this, SportsTimer.class);  
        startActivity(i);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// onFinish fires after 3000 ms and the 100 ms ticks do nothing. A new timer starts on
		// every resume, and each one calls finish().
		CountDownTimer finishTimer = new CountDownTimer(3000, 100) {

		     public void onTick(long millisUntilFinished) {
		    	 
		     }

		     public void onFinish() {
		    	 finish();
		     }
		  };
		  finishTimer.start();
		 
	}
}
