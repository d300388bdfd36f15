/*
 * Gates an activity behind a one-time licence dialog. show reads a boolean from the activity's
 * private preferences and returns at once when it is set; otherwise it builds an AlertDialog whose
 * message is the whole EULA asset. Accepting stores the flag with accept and notifies the activity
 * if it implements OnEulaAgreedTo; the refuse button and cancelling both go through refuse.
 * Because getPreferences is keyed by the activity's class, acceptance is remembered per activity,
 * not app-wide.
 */
package biz.cyvovel.mobile.sportstimer.library;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Shows the licence text from the asset EULA until the user accepts it. The twin of UpdateInfo.
 */
class Eula {
	interface OnEulaAgreedTo {
		// Method is called in case the user accepts the eula.
		// Should be used to setup the activity for normal usage.
		void onEulaAgreedTo();
	}

	private static final String TAG = "Eula";
	private static final String ASSET_EULA = "EULA";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/**
	 * Returns true when the licence was accepted before and nothing is shown. Otherwise shows it:
	 * accepting stores that and calls OnEulaAgreedTo, refusing finishes the activity.
	 */
	static boolean show(final Activity activity) {
		final SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return true;
		}
		if (Util.debug)
			Log.d(TAG, "[show] Start show AlertDialog");
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		// Cancelling with back is allowed, but the cancel listener below treats it as a refusal,
		// so the only way past the dialog is the accept button.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				accept(preferences);
				if (activity instanceof OnEulaAgreedTo) {
					((OnEulaAgreedTo) activity).onEulaAgreedTo();
				}
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				refuse(activity);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				refuse(activity);
			}
		});
		builder.setMessage(readEula(activity));
		builder.create().show();
		// false means the dialog is still open; acceptance reaches the caller only through
		// OnEulaAgreedTo.
		return false;
	}

	private static void accept(SharedPreferences preferences) {
		// commit writes synchronously, so the flag is stored before the OnEulaAgreedTo callback
		// runs.
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
	}

	private static void refuse(Activity activity) {
		activity.finish();
	}

	private static CharSequence readEula(Activity activity) {
		StringBuilder buffer = new StringBuilder();
		try {
			// The lines are rejoined with '\n', so the asset's own line breaks survive;
			// InputStreamReader uses the platform default charset.
			BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
			String line;
			while ((line = in.readLine()) != null) buffer.append(line).append('\n');
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "[readEula] " + e);
		}
		// On a read error the text read so far, possibly empty, still becomes the message and the
		// dialog is shown.
		return buffer;
	}
}
