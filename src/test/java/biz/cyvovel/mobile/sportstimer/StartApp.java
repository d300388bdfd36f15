/*
 * Builds the launcher activity under Robolectric's native graphics, pops the intent it started and
 * builds the home activity from that intent. shot then renders each window to a PNG. Nothing lays
 * out the views here, so shot measures and lays out the decor view at a fixed 480 by 800 before
 * drawing it into a bitmap.
 */
package biz.cyvovel.mobile.sportstimer;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import biz.cyvovel.mobile.sportstimer.library.SportsTimer;

/**
 * Starts the app as its host would: the launcher activity, then the intent it starts, and writes
 * screenshots of both to target/screens. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(sportstimerlite.class).setup().get();
		shot(splash, "splash");
		// Pops the intent recorded by the splash's startActivity; a second call would return the
		// next one or null.
		Intent next = shadowOf(splash).getNextStartedActivity();
		// visible() attaches the window as a shown activity, so the decor view holds content to
		// draw.
		shot(Robolectric.buildActivity(SportsTimer.class, next).setup().visible().get(), "home");
	}

	private static void shot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The folder is relative to the working directory; mkdirs returns false when it already
		// exists, and that result is not checked.
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
