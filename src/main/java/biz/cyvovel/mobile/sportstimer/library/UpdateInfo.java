/*
 * Shows a one-time update-information dialog and records in the activity's private preferences
 * that it has been shown. The string "app-version-up" is the marker: `show` returns true when it
 * already equals "21". Otherwise `show` stores the marker, shows a dialog with an HTML page from
 * the app assets and returns false. Pressing the positive button calls back
 * `OnUpdateInfo.onUpdateInfo` on the activity, so callers either continue setup at once on true or
 * wait for that callback.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

class UpdateInfo {
	/**
	 * Only activities that implement this interface receive the button callback; others get no
	 * notification.
	 */
	interface OnUpdateInfo {
		// Method is called in case the user accepts the eula.
		// Should be used to setup the activity for normal usage.
		void onUpdateInfo();
	}

	private static final String TAG = "UpdateInfo";
	private static final String ASSET_Info = "Info";
	private static final String PREFERENCES_Info = "Info";
	private static final String PREFERENCE_Info_ACCEPTED = "Info.accepted";

	static boolean show(final Activity activity) {
		boolean accepted = false;
		final SharedPreferences preferences = activity
				.getPreferences(Context.MODE_PRIVATE);
		// The default "1" applies when nothing is stored, so a first run never matches "21" and
		// gets the dialog.
		String prefUpgrade = preferences.getString("app-version-up","1");
		if (Util.debug)
			Log.d(TAG,"[show] prefUpgrade = "+prefUpgrade);
		if (!prefUpgrade.equals("21")) {
			if (Util.debug)
				Log.d(TAG,"[show] Start show AlertDialog");
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			// The marker is committed before the dialog appears, so a later call returns true even
			// if this dialog is cancelled without pressing the button.
			final SharedPreferences.Editor editor = activity
					.getPreferences(Context.MODE_PRIVATE).edit();
			editor.putBoolean("Info-agreed", true);
			editor.putString("app-version-up", "21");
			editor.commit();			
			if (Util.debug)
				Log.d(TAG,"[accept] Set prefUpgrade = 21");			
			builder.setTitle(R.string.info_title);			
			builder.setCancelable(true);		
				builder.setPositiveButton(R.string.eula_accept,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (activity instanceof OnUpdateInfo) {
									((OnUpdateInfo) activity).onUpdateInfo();
								}
							}
						});
			// The page is read from the packaged assets folder, so no network access is needed.
			final WebView wv = new WebView(activity.getBaseContext());
			wv.loadUrl("file:///android_asset/message_update.html");
			wv.getSettings().setDefaultTextEncodingName("utf-8");
			builder.setView(wv);
			builder.create().show();
		} else {			
			accepted = true;
		}
		// False means a dialog is open and normal setup should wait for the callback.
		return accepted;
	}

	private static void accept(final Activity activity) {
		final SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
		editor.putBoolean("Info-agreed", true);
		editor.putString("app-version-up", "9");
		editor.commit();		
		if (Util.debug)
			Log.d(TAG,"[accept] Set prefUpgrade = 9");
	}

	private static void refuse(final Activity activity) {
		activity.finish();
	}
}
