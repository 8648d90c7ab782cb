package com.dralavia.ballgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, which stands for Android and for the phone's accelerometer:
 * the launcher screen, the level chosen with -Dlevel (1 by default) through its next button, Play,
 * then the readings of -Dtilt ("x,y" held for n frames, as "0,-5x40 5,5x12"), one every 20 ms of
 * sensor time and a frame drawn after each. It prints the screen in front after each step and
 * saves a picture of each screen under target/. No test: surefire's default pattern skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int pictures;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Accelerometer accelerometer = new Accelerometer(app);

		Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
		int taps = Integer.getInteger("level", 1) - 1;
		for (int i = 0; i < taps; ++i)
			screen.findViewById(R.id.next).performClick();
		show(screen, taps + " taps on next");
		screen.findViewById(R.id.play).performClick();

		ActivityController<? extends Activity> game = open(shadowOf(screen).getNextStartedActivity());
		View window = game.get().getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		for (String reading : System.getProperty("tilt", "0,0x1").trim().split("\\s+")) {
			String[] values = reading.split("[,x]");
			for (int n = Integer.parseInt(values[2]); n > 0 && !game.get().isFinishing(); --n) {
				accelerometer.read(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
				window.draw(new Canvas(frame));
			}
			System.out.println("after tilt " + reading + ": " + (game.get().isFinishing() ? "game ended" : "AccelDemo in front"));
			if (game.get().isFinishing())
				break;
		}
		save(frame, "AccelDemo");
		if (game.get().isFinishing()) {
			Intent next = shadowOf(game.get()).getNextStartedActivity();
			game.pause().stop().destroy();
			open(next);
		}
	}

	private ActivityController<? extends Activity> open(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		show(controller.get(), "opened");
		return controller;
	}

	private void show(Activity screen, String step) throws Exception {
		View window = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		System.out.println(step + ": " + screen.getClass().getSimpleName() + " in front");
		save(picture, screen.getClass().getSimpleName());
	}

	private void save(Bitmap picture, String name) throws Exception {
		String file = "target/screen-" + ++pictures + "-" + name + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file);
	}
}
