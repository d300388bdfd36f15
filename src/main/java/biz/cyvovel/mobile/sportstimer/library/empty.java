/*
 * An activity that closes itself right after creation and shows nothing.
 */
package biz.cyvovel.mobile.sportstimer.library;

import android.app.ListActivity;
import android.os.Bundle;

public class empty extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.finish();
	}
}
