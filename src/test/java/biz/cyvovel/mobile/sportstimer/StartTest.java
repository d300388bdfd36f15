/*
 * Checks the start path end to end: the launcher activity must hand off to SportsTimer, and the
 * home activity built from that intent must show the three default stopwatch names and all five
 * chronometers at 00:00 before any run.
 */
package biz.cyvovel.mobile.sportstimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Chronometer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import biz.cyvovel.mobile.sportstimer.library.SportsTimer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensHomeWithStopwatchesAtZero() {
		sportstimerlite splash = Robolectric.buildActivity(sportstimerlite.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The intent carries only a component, so class names are compared.
		assertEquals(SportsTimer.class.getName(), next.getComponent().getClassName());

		SportsTimer home = Robolectric.buildActivity(SportsTimer.class, next).setup().get();
		assertEquals("Stopwatch 1", ((TextView) home.findViewById(R.id.name_timer1)).getText().toString());
		assertEquals("Stopwatch 2", ((TextView) home.findViewById(R.id.name_timer2)).getText().toString());
		assertEquals("Stopwatch 3", ((TextView) home.findViewById(R.id.name_timer3)).getText().toString());
		// The three stopwatch chronometers plus the two rt ids; none may have counted before a run
		// starts.
		int[] chronos = { R.id.Chronometer01, R.id.Chronometer02, R.id.Chronometer03, R.id.Chronometerrt01, R.id.Chronometerrt02 };
		for (int id : chronos) {
			assertEquals("00:00", ((Chronometer) home.findViewById(id)).getText().toString());
		}
	}
}
