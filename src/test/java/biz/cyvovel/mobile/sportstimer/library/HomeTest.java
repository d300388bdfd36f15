/*
 * Tests the home activity SportsTimer. Its buttons and menu must start the timer screens with the
 * extras those screens read, and a long press must rename a stopwatch. The licence and update
 * dialogs must show once, and the start-screen, orientation, vibrate and wake-lock preferences
 * must take effect. press clicks a dialog button and idles the main looper so work posted by the
 * click runs before the asserts. clickAndGetStarted pops the intent a click started, so each
 * intent is read only once.
 */
package biz.cyvovel.mobile.sportstimer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import biz.cyvovel.mobile.sportstimer.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private ActivityController<SportsTimer> start() {
		return Robolectric.buildActivity(SportsTimer.class).setup();
	}

	static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent clickAndGetStarted(SportsTimer home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheTimerScreens() {
		SportsTimer home = start().get();
		// The second lap timer gets previous and next codes 10 and 12;
		// lapTimerNextOpensTheNeighbour shows home answering result 12 by opening Laptimer3.
		Intent lap = clickAndGetStarted(home, R.id.ho_btn_split);
		assertEquals(LapTimer.class.getName(), lap.getComponent().getClassName());
		assertEquals("Laptimer2", lap.getStringExtra("timerid"));
		assertEquals("Stopwatch 2", lap.getStringExtra("timername"));
		assertEquals(10, lap.getIntExtra("timerprev", 0));
		assertEquals(12, lap.getIntExtra("timernext", 0));
		assertEquals("Laptimer1", clickAndGetStarted(home, R.id.ho_btn_lap).getStringExtra("timerid"));
		assertEquals("Laptimer3", clickAndGetStarted(home, R.id.ho_btn_lap3).getStringExtra("timerid"));
		assertEquals(ParallelTimer.class.getName(), clickAndGetStarted(home, R.id.ho_btn_parallel2).getComponent().getClassName());
		assertEquals(MultiTimer.class.getName(), clickAndGetStarted(home, R.id.ho_btn_multi).getComponent().getClassName());
		assertEquals(ResultList.class.getName(), clickAndGetStarted(home, R.id.ho_btn_result).getComponent().getClassName());
	}

	@Test
	public void renamedStopwatchIsKeptAndNamesItsLapTimer() {
		ActivityController<SportsTimer> controller = start();
		SportsTimer home = controller.get();
		// The long click opens a rename dialog titled with the default LapTimer name, not the
		// stopwatch name shown on home.
		home.findViewById(R.id.ho_btn_lap3).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("LapTimer 3", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.timer_name)).setText("Sprint");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sprint", ((TextView) home.findViewById(R.id.name_timer3)).getText().toString());
		// Destroying and rebuilding the home shows the new name was stored, not only set on the
		// view.
		controller.pause().stop().destroy();

		SportsTimer again = start().get();
		assertEquals("Sprint", ((TextView) again.findViewById(R.id.name_timer3)).getText().toString());
		assertEquals("Sprint", clickAndGetStarted(again, R.id.ho_btn_lap3).getStringExtra("timername"));
	}

	@Test
	public void emptyNameOpensUnderTheDefaultName() {
		ActivityController<SportsTimer> controller = start();
		SportsTimer home = controller.get();
		home.findViewById(R.id.ho_btn_lap).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming with an empty field makes the lap timer open under LapTimer 1; its subtitle
		// is the number, a dash and that name.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent intent = clickAndGetStarted(home, R.id.ho_btn_lap);
		assertEquals("LapTimer 1", intent.getStringExtra("timername"));
		// The home is paused as it would be when the lap timer covers it.
		controller.pause();
		assertEquals("1-LapTimer 1", LapTimerTest.open(intent).getSupportActionBar().getSubtitle().toString());
	}

	@Test
	public void lapTimerNextOpensTheNeighbour() {
		SportsTimer home = start().get();
		clickAndGetStarted(home, R.id.ho_btn_lap);
		// Result 12 from a lap timer opens Laptimer3, while result 0 starts nothing.
		shadowOf(home).receiveResult(new Intent(home, LapTimer.class), 12, null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("Laptimer3", next.getStringExtra("timerid"));
		shadowOf(home).receiveResult(new Intent(home, LapTimer.class), 0, null);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void infoMenuShowsVersionDialog() {
		SportsTimer home = start().get();
		// Menu item 1 opens the info dialog with name and version in its title.
		shadowOf(home).clickMenuItem(1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("SportsTimer Lite\nVersion 2.1", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void eulaAndUpdateNoticeShowOnce() {
		ActivityController<SportsTimer> controller = start();
		// On first start both dialogs show, the licence first.
		Dialog eula = ShadowDialog.getShownDialogs().get(0);
		Dialog update = ShadowDialog.getShownDialogs().get(1);
		assertEquals("Licence agreement", shadowOf((AlertDialog) eula).getTitle().toString());
		assertEquals("What is new", shadowOf((AlertDialog) update).getTitle().toString());
		press(eula, AlertDialog.BUTTON_POSITIVE);
		// Accepting keeps the activity open and leaves the default names in place.
		assertFalse(controller.get().isFinishing());
		assertEquals("Stopwatch 1", ((TextView) controller.get().findViewById(R.id.name_timer1)).getText().toString());
		controller.pause().stop().destroy();

		// ShadowDialog still holds the first start's dialogs, so it is reset before checking that
		// the second start shows none; the update notice was never answered yet is not shown
		// again.
		ShadowDialog.reset();
		start();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		SportsTimer home = start().get();
		AlertDialog eula = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		press(eula, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void startScreenSettingOpensThatTimer() {
		String[][] modes = { { "SCREEN_START_MULTITIMER", MultiTimer.class.getName() },
				{ "SCREEN_START_LAPTIMER", LapTimer.class.getName() },
				{ "SCREEN_START_PARALLELTIMER", ParallelTimer.class.getName() } };
		for (String[] mode : modes) {
			// Each mode is stored before a fresh home is built, and the home must start that
			// screen on its own during setup.
			PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
					.putString("key_screen_start_mode", mode[0]).commit();
			assertEquals(mode[1], shadowOf(start().get()).getNextStartedActivity().getComponent().getClassName());
		}
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("key_screen_start_mode", "SCREEN_START_HOME").commit();
		// The home mode starts nothing.
		assertNull(shadowOf(start().get()).getNextStartedActivity());
	}

	@Test
	public void settingsOpenTimerSetupAndOrientationIsApplied() {
		SportsTimer home = start().get();
		shadowOf(home).clickMenuItem(2);
		Intent setup = shadowOf(home).getNextStartedActivity();
		assertEquals(TimerSetup.class.getName(), setup.getComponent().getClassName());
		TimerSetup screen = Robolectric.buildActivity(TimerSetup.class, setup).setup().get();
		assertNotNull(screen.findPreference("screen_orientation_mode"));
		assertNotNull(screen.findPreference("key_screen_start_mode"));
		((android.preference.ListPreference) screen.findPreference("screen_orientation_mode")).setValue("SCREEN_ORIENTATION_LANDSCAPE");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().get().getRequestedOrientation());
	}

	@Test
	public void vibrateAndWakeLockSettingsReachTheTimers() {
		for (boolean on : new boolean[] { true, false }) {
			PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
					.putBoolean("key_laptimer_vibrate", on).putBoolean("key_system_wakelock", on).commit();
			// Clearing ShadowPowerManager drops the lock from the previous pass, so a null latest
			// lock means none was taken this time.
			org.robolectric.shadows.ShadowPowerManager.reset();
			LapTimer lap = LapTimerTest.open(LapTimerTest.homeIntent(R.id.ho_btn_lap));
			android.os.Vibrator vibrator = (android.os.Vibrator) lap.getSystemService(android.content.Context.VIBRATOR_SERVICE);
			LapTimerTest.click(lap, R.id.start);
			assertEquals(on, shadowOf(vibrator).isVibrating());
			android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
			assertEquals(on, lock != null && lock.isHeld());
		}
	}
}
