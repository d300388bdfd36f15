/*
 * Shows a dialog that cannot be cancelled, saying the app is not licensed. "Buy app" opens this
 * package's store page, and "Exit" finishes the activity. The Back key is swallowed with a toast,
 * and onPause finishes the activity, so leaving the screen by any route ends it.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

public class LicenceFinish extends ListActivity {

	@Override 
    protected void onCreate(Bundle icicle) {		
        super.onCreate(icicle);
        // Dialog id 0 reaches onCreateDialog, which ignores the id and builds the licence dialog.
        showDialog(0);
    }

	@Override 
    protected void onPause() { 
        super.onPause();
        // Leaving for the store page pauses the activity, so it is closed then instead of waiting
        // behind it.
        finish();
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean result;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
       	 final Toast toast = Toast.makeText(this, "Back button is disabled. Please select availble option",5000);
       	 toast.show();

       	 // Returning true consumes every Back event, down and up alike, so default Back handling
       	 // never runs and the toast fires for each one.
       	 result = true;
       	 break;
        default:
            result = super.dispatchKeyEvent(event);
            break;
        }
        return result;
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		
		return new AlertDialog.Builder(this)
				.setTitle("Application not licensed")
				.setCancelable(false)
		.setIcon(R.drawable.alert_dialog_icon)
		.setMessage("This application is not licensed. Please purchase it from Android Market.")
		.setPositiveButton("Buy app",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
	                Intent marketIntent = new Intent(
	                    Intent.ACTION_VIEW,
	                    Uri.parse("http://market.android.com/details?id="+getPackageName()));
	                startActivity(marketIntent);
									
						}
					})
		.setNegativeButton("Exit",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
						}
					})
		.create();
	}
}
