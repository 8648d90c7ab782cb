/*
 * Drives AccelDemo under Robolectric with native graphics. start opens a level through the same
 * LEVEL extra the selection sends, and tilt feeds Accelerometer readings, drawing the board into
 * frame after each. pixels, ball and count then read that frame back by exact colour, and cell
 * maps the level table's rows and columns onto board pixels for comparing positions. The tests
 * share game, board and frame, so each helper works on the latest start and the last drawn frame.
 * Shared preferences, the vibrator and the tracker log are checked for what a game leaves behind.
 */
package com.dralavia.ballgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Plays AccelDemo as SelectLevelAfterGame starts it, with accelerometer readings, and reads the
 * drawn frames. The placeholder art tells the items apart by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccelDemoTest {

	/**
	 * Each drawn item is found by an exact ARGB match pixel by pixel, so an edge pixel blended
	 * with the background matches no item.
	 */
	private static final int BALL = Color.WHITE;
	private static final int NUMBERED = 0xFFFFD600;
	private static final int DANGER = 0xFFE53935;
	private static final int TELEPORT_IN = 0xFF1E63D6;
	private static final int TELEPORT_OUT = 0xFF1FA84A;
	private static final int INVERTER = 0xFF8E24AA;
	/** The ball's diameter in pixels at 160 dpi. */
	private static final float BALL_SIZE = 0.004f * 160 / 0.0254f;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created with the test instance, before any start, so the sensor is already in place when a
	 * game is opened.
	 */
	private final Accelerometer accelerometer = new Accelerometer(app);
	private ActivityController<AccelDemo> game;
	private View board;
	private Bitmap frame;

	private AccelDemo start(int level) {
		Intent intent = new Intent(app, AccelDemo.class).putExtra("LEVEL", level);
		// setup takes the activity to the visible state, so the board has its size before the
		// frame bitmap is made from it.
		game = Robolectric.buildActivity(AccelDemo.class, intent).setup();
		// The board is the first view under the content frame and is drawn on its own, without the
		// window decor.
		board = ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
		frame = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		return game.get();
	}

	/** Holds a reading for some frames, drawing the board after each, as the game's timer would. */
	private void tilt(float x, float y, int frames) {
		for (int i = 0; i < frames; ++i) {
			accelerometer.read(x, y);
			board.draw(new Canvas(frame));
		}
	}

	/**
	 * Scans every pixel of the last frame, so each call to ball or count costs width times height
	 * lookups.
	 */
	private List<Point> pixels(int colour) {
		List<Point> found = new ArrayList<>();
		for (int y = 0; y < frame.getHeight(); ++y)
			for (int x = 0; x < frame.getWidth(); ++x)
				if (frame.getPixel(x, y) == colour)
					found.add(new Point(x, y));
		return found;
	}

	private int count(int colour) {
		return pixels(colour).size();
	}

	private PointF ball() {
		List<Point> ball = pixels(BALL);
		PointF centre = new PointF();
		// Each pixel adds 1/n of its position, so centre ends as the mean of the n white pixels;
		// with no white pixel it stays at (0, 0).
		for (Point pixel : ball)
			centre.offset((float) pixel.x / ball.size(), (float) pixel.y / ball.size());
		return centre;
	}

	/** The centre of a table cell on the board: rows run left to right, columns bottom to top. */
	private PointF cell(int row, int column) {
		// Rows step across the width minus one ball in 7 gaps, and columns step up the height in
		// 11 gaps, covering an 8 by 12 table. Row 0 sits half a ball from the left edge and row 7
		// half a ball from the right. BALL_SIZE works out as 0.004 / 0.0254 × 160, about 25.2
		// pixels.
		return new PointF(BALL_SIZE / 2 + row * (board.getWidth() - BALL_SIZE) / 7,
				board.getHeight() - BALL_SIZE / 2 - column * (board.getHeight() - BALL_SIZE) / 11);
	}

	private void assertBallAt(PointF expected) {
		PointF ball = ball();
		// Each axis may be off by up to 3 pixels, about an eighth of the ball.
		assertEquals(expected.x, ball.x, 3);
		assertEquals(expected.y, ball.y, 3);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	}

	private List<String> trackerLog() {
		// The tracker stub logs each call under this tag, so the list holds the tracked pages in
		// call order.
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void everyLevelBuildsItsBoardAndDrawsItsItems() {
		// by cell value: numbered balls, then -1 to -5
		int[] colours = {NUMBERED, BALL, TELEPORT_IN, TELEPORT_OUT, INVERTER, DANGER};
		// Each level gets its own activity, torn down at the end of the pass so the next start
		// replaces game, board and frame.
		for (int level = 0; level < 25; ++level) {
			int[][] table = start(level).levelTables[level];
			// One frame with no tilt draws the board as built, before any reading moves the ball.
			tilt(0, 0, 1);
			boolean[] inTable = new boolean[colours.length];
			for (int row = 0; row < 8; ++row)
				for (int column = 0; column < 12; ++column) {
					int value = table[row][column];
					if (value != 0)
						inTable[Math.max(-value, 0)] = true;
					if (value == -1)
						assertBallAt(cell(row, column));
				}
			for (int i = 0; i < colours.length; ++i)
				assertEquals("level " + level + ", item " + i, inTable[i], count(colours[i]) > 0);
			game.pause().stop().destroy();
		}
	}

	@Test
	public void tiltRollsTheBallAgainstTheReadingsAndStopsAtTheEdges() {
		start(2);
		tilt(0, 0, 1);
		PointF corner = ball();
		// A negative y reading rolls the ball up the screen, toward smaller y, while its x stays
		// put.
		tilt(0, -5, 20);
		PointF up = ball();
		assertEquals(corner.x, up.x, 0.5);
		assertTrue(up.y < corner.y - 50);
		tilt(-5, 0, 60);
		// A negative x reading rolls the ball right; only x is checked, which must rest half a
		// ball from the right edge.
		assertBallAt(new PointF(cell(7, 0).x, ball().y));
		tilt(5, 5, 150);
		// Positive readings on both axes bring it back to the bottom-left cell, row 0, column 0.
		assertBallAt(cell(0, 0));
	}

	@Test
	public void collectingTheNumberedBallsInOrderPassesTheLevel() {
		// Level 0 is already marked, so the result shows the new bit added to the stored flags
		// rather than replacing them.
		prefs().edit().putLong("PASSED_LEVEL_FLAGS", 1).commit();
		AccelDemo activity = start(2);
		tilt(0, -5, 80);
		int numbered = count(NUMBERED);
		tilt(2, 2, 10);
		// At least one numbered ball is gone while the game goes on, so collecting the first one
		// does not end it.
		assertTrue(count(NUMBERED) < numbered);
		assertFalse(activity.isFinishing());
		tilt(-5, 5, 100);

		assertTrue(activity.isFinishing());
		// 1 | 1 << 2 = 5: level 2's bit joins level 0's.
		assertEquals(5, prefs().getLong("PASSED_LEVEL_FLAGS", 0));
		Intent next = ScreensTest.started(activity, SelectLevelAfterGame.class);
		// The selection opens on the level after the one won, index 3.
		assertEquals(3, next.getIntExtra("SHOWN LEVEL", -1));
		assertTrue(trackerLog().stream().anyMatch(message -> message.startsWith("trackPageView /LevelFinished")));
	}

	private void assertGameOverOnce(AccelDemo activity, int level) {
		assertTrue(activity.isFinishing());
		Intent next = ScreensTest.started(activity, GameOver.class);
		assertEquals(level, next.getIntExtra("LEVEL", -1));
		// started has already taken the GameOver intent off the queue; nothing may follow it, even
		// though frames kept coming after the hit.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aDangerEndsTheGameOnce() {
		AccelDemo activity = start(2);
		tilt(0, -5, 80);
		// left along the top edge onto a danger, and some frames more on it
		tilt(5, 0, 30);
		assertGameOverOnce(activity, 2);
	}

	@Test
	public void aNumberedBallTouchedOutOfOrderEndsTheGameOnce() {
		AccelDemo activity = start(2);
		// along the bottom edge to ball 3 before 1 and 2
		tilt(-5, 0, 60);
		assertGameOverOnce(activity, 2);
		// A lost level writes no passed flag.
		assertEquals(0, prefs().getLong("PASSED_LEVEL_FLAGS", 0));
	}

	@Test
	public void theInTeleportMovesTheBallToTheOutTeleport() {
		start(2);
		// up the left edge into the in-teleport, at the top-left corner
		tilt(0, -5, 80);
		// The ball ends on the out-teleport at row 7, column 11, the top-right cell, and not where
		// it entered.
		assertBallAt(cell(7, 11));
	}

	@Test
	public void anInverterFlipsTheTiltOnceAndIsNoLongerDrawn() {
		start(3);
		tilt(-5, 0, 50);
		// Negative x rolls the ball right until it settles in the top-right cell.
		assertBallAt(cell(7, 11));
		int inverters = count(INVERTER);
		// down the right edge into the inverter at column 8: the same reading then rolls it back up
		tilt(0, 5, 30);
		assertBallAt(cell(7, 11));
		assertTrue(count(INVERTER) < inverters);
		// both axes flipped: up and left now roll it down the right edge, past the used inverter,
		// which flips nothing again
		tilt(5, -5, 25);
		assertEquals(cell(7, 0).x, ball().x, 3);
		// Being more than a ball below the inverter's cell shows the ball rolled past it instead
		// of being turned back again.
		assertTrue(ball().y > cell(7, 8).y + BALL_SIZE);
	}

	@Test
	public void hitsVibrateUntilSettingsTurnVibrationOff() {
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		start(2);
		// into the teleport, which vibrates for 20 ms
		tilt(0, -5, 80);
		// The teleport hit asked for 20 ms, the duration ShadowVibrator records.
		assertEquals(20, vibrator.getMilliseconds());
		game.pause().stop().destroy();
		// Idling the main looper lets the pending end of the vibration run, so nothing keeps
		// vibrating after the game is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(vibrator.isVibrating());

		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Vibration is turned off and saved with OK; the second game below shows it is honoured.
		settings.findViewById(R.id.toggleVibrate).performClick();
		settings.findViewById(R.id.settings_image_ok).performClick();

		start(2);
		// the teleport, then a danger
		tilt(0, -5, 80);
		tilt(5, 0, 20);
		// The game did end on the danger, so the missing vibration comes from the setting and not
		// from a missed hit.
		assertTrue(game.get().isFinishing());
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void theOptionsMenuOpensSettingsAndHelpAndHomeEndsTheGame() {
		AccelDemo activity = start(0);
		// A PopupMenu provides a Menu object for onCreateOptionsMenu to fill without needing an
		// action bar.
		Menu menu = new PopupMenu(activity, board).getMenu();
		activity.onCreateOptionsMenu(menu);

		activity.onOptionsItemSelected(menu.findItem(R.id.options));
		ScreensTest.started(activity, Settings.class);
		activity.onOptionsItemSelected(menu.findItem(R.id.options_help));
		ScreensTest.started(activity, Help.class);
		// Opening Settings and Help leaves the game running underneath; only Home finishes it.
		assertFalse(activity.isFinishing());
		activity.onOptionsItemSelected(menu.findItem(R.id.options_home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theScreenStaysBrightAndTheAccelerometerIsReadWhileTheGameIsInFrontAndTheTrackerFollowsIt() {
		start(4);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// The most recently created wake lock; the same object is checked across pause and resume.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertTrue(trackerLog().stream().anyMatch(message -> message.startsWith("trackPageView /LevelPlayed")));
		game.pause();
		assertFalse(wakeLock.isHeld());
		// The board view itself is the sensor listener, unregistered on pause and registered again
		// on resume.
		assertFalse(sensors.hasListener((SensorEventListener) board));
		game.resume();
		assertTrue(wakeLock.isHeld());
		assertTrue(sensors.hasListener((SensorEventListener) board));
		game.pause().stop().destroy();
		List<String> log = trackerLog();
		// Tearing down the game ends tracking, with stop as the last logged call.
		assertEquals("stop", log.get(log.size() - 1));
	}

	@Test
	public void aSecondLayoutDoesNotRebuildTheLevel() {
		start(2);
		// Twenty frames of upward tilt move the ball off its start, so a reset would show.
		tilt(0, -5, 20);
		int width = board.getWidth(), height = board.getHeight();
		// A layout at half size and then back to full; the board must keep its level state through
		// both.
		board.layout(0, 0, width / 2, height / 2);
		board.layout(0, 0, width, height);
		tilt(0, 0, 1);
		// a rebuilt level would have put the ball back on its start
		assertTrue(ball().y < cell(0, 0).y - 50);
	}
}
