/*
 * Opens each screen other than the game under Robolectric, built from the same Intent extras the
 * app passes, and checks its texts and clicks. A check then looks at the screens each one starts,
 * through started, and at the SETTINGS preferences. AccelDemoTest also calls started, which takes
 * each started intent off the queue.
 */
package com.dralavia.ballgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The level selection, GameOver, Help and Settings, each opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The preferences file the screens read and write, so a test can set the passed flags or
	 * inspect VIBRATE directly.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	}

	/**
	 * Opens the selection as it is opened after a game, with the index to show in the SHOWN LEVEL
	 * extra.
	 */
	private ActivityController<SelectLevelAfterGame> selection(int shownLevel) {
		Intent intent = new Intent(app, SelectLevelAfterGame.class).putExtra("SHOWN LEVEL", shownLevel);
		return Robolectric.buildActivity(SelectLevelAfterGame.class, intent).setup();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The Intent of the next screen that the given one started, which must be the expected one. */
	static Intent started(Activity screen, Class<?> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
		// next one.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// With no screen started the intent is null, so this line throws and the test fails.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void theLauncherOpensOnLevelOneAndPlayStartsIt() {
		// The intent comes from the manifest's launcher entry, so this checks which screen opens
		// first.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SelectLevelAfterGame.class.getName(), launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(SelectLevelAfterGame.class, launch).setup().get();
		assertEquals("Level 1", text(screen, R.id.level_number));

		screen.findViewById(R.id.play).performClick();
		// Play on "Level 1" sends index 0, because the screen shows one more than the index.
		assertEquals(0, started(screen, AccelDemo.class).getIntExtra("LEVEL", -1));
	}

	@Test
	public void aShownLevelIsShownWithItsPassedMarkReadOnEachReturn() {
		ActivityController<SelectLevelAfterGame> controller = selection(4);
		Activity screen = controller.get();
		assertEquals("Level 5", text(screen, R.id.level_number));
		assertEquals("Not passed yet", text(screen, R.id.level_passed));

		// The flags change while the screen is paused, so the new mark can only come from the
		// reread in onResume.
		controller.pause();
		// 1L << 4 marks index 4, the level shown as 5.
		prefs().edit().putLong("PASSED_LEVEL_FLAGS", 1L << 4).commit();
		controller.resume();
		assertEquals("Passed", text(screen, R.id.level_passed));

		// the index past the last level, sent after the 25th is won
		assertEquals("Level 25", text(selection(25).get(), R.id.level_number));
	}

	@Test
	public void previousAndNextStopAtTheEnds() {
		// At index 0, previous does nothing but next still works.
		Activity screen = selection(0).get();
		screen.findViewById(R.id.previous).performClick();
		assertEquals("Level 1", text(screen, R.id.level_number));
		screen.findViewById(R.id.next).performClick();
		assertEquals("Level 2", text(screen, R.id.level_number));

		screen = selection(24).get();
		screen.findViewById(R.id.next).performClick();
		assertEquals("Level 25", text(screen, R.id.level_number));
		screen.findViewById(R.id.previous).performClick();
		// From index 24, next is ignored and previous goes to 23, which Play passes on.
		screen.findViewById(R.id.play).performClick();
		assertEquals(23, started(screen, AccelDemo.class).getIntExtra("LEVEL", -1));
	}

	@Test
	public void gameOverRetryReopensItsLevel() {
		Intent intent = new Intent(app, GameOver.class).putExtra("LEVEL", 6);
		Activity screen = Robolectric.buildActivity(GameOver.class, intent).setup().get();
		// Index 6 is shown as level 7.
		assertTrue(text(screen, R.id.game_over_text).contains("7"));

		screen.findViewById(R.id.retry).performClick();
		assertEquals(6, started(screen, AccelDemo.class).getIntExtra("LEVEL", -1));
		// Retry finishes the game-over screen as it starts the new game.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpShowsHowToPlay() {
		Activity screen = Robolectric.buildActivity(Help.class).setup().get();
		// The help text is the first child of the layout's root view group.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		String help = ((TextView) scroll.getChildAt(0)).getText().toString();
		assertTrue(help.contains("Tilt") && help.contains("teleport") && help.contains("inverter"));
	}

	@Test
	public void settingsShowsTheSavedVibrateStateAndOkSavesTheToggleButBackDoesNot() {
		Activity screen = Robolectric.buildActivity(Settings.class).setup().get();
		ToggleButton vibrate = screen.findViewById(R.id.toggleVibrate);
		// With no VIBRATE saved, the toggle starts on.
		assertTrue(vibrate.isChecked());
		vibrate.performClick();
		screen.findViewById(R.id.settings_image_back).performClick();
		assertTrue(screen.isFinishing());
		// Back finishes without writing, so VIBRATE stays absent from the file.
		assertFalse(prefs().contains("VIBRATE"));

		screen = Robolectric.buildActivity(Settings.class).setup().get();
		vibrate = screen.findViewById(R.id.toggleVibrate);
		vibrate.performClick();
		screen.findViewById(R.id.settings_image_ok).performClick();
		// The read defaults to true, so false here can only come from the saved value.
		assertFalse(prefs().getBoolean("VIBRATE", true));
		assertFalse(((ToggleButton) Robolectric.buildActivity(Settings.class).setup().get()
				.findViewById(R.id.toggleVibrate)).isChecked());
	}
}
