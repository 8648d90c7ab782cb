/*
 * Lets the player step through level indexes 0 to LEVELS_COUNT - 1, shows whether the chosen one
 * is marked in the passed-level flags in shared preferences, and starts AccelDemo on it with Play.
 * shownLevel is the one state the handlers share, and each change to it goes through showLevel.
 * That method rereads the flags each time, so the marks are never cached.
 */
package com.dralavia.ballgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SelectLevelAfterGame extends Activity {

	private static final String LEVEL = "LEVEL";
	private static final String SHOWN_LEVEL = "SHOWN LEVEL";
	private static final String PASSED_LEVEL_FLAGS = "PASSED_LEVEL_FLAGS";
	private static String MY_PREFS = "SETTINGS";
	/**
	 * As many as AccelDemo's gameLevelsCount.
	 */
	private static final int LEVELS_COUNT = 25;

	private int shownLevel;
	private TextView levelNumber;
	private TextView levelPassed;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_level);

		levelNumber = findViewById(R.id.level_number);
		levelPassed = findViewById(R.id.level_passed);
		// After the last level AccelDemo sends the index past the end: the last level is shown.
		shownLevel = Math.min(getIntent().getIntExtra(SHOWN_LEVEL, 0), LEVELS_COUNT - 1);

		findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (shownLevel > 0) {
					--shownLevel;
					showLevel();
				}
			}
		});

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both bounds keep shownLevel a valid level index and flag bit; a press at either
				// end leaves the screen unchanged.
				if (shownLevel < LEVELS_COUNT - 1) {
					++shownLevel;
					showLevel();
				}
			}
		});

		findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SelectLevelAfterGame.this, AccelDemo.class);
				intent.putExtra(LEVEL, shownLevel);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// read again on each return, since a finished game writes the flags
		showLevel();
	}

	private void showLevel() {
		long passedLevels = getSharedPreferences(MY_PREFS, MODE_PRIVATE).getLong(PASSED_LEVEL_FLAGS, 0);
		levelNumber.setText(getString(R.string.level_number, shownLevel + 1));
		// Bit n of the flags marks level n. With flags 5 (binary 101), indexes 0 and 2 read as
		// passed and index 1 as not passed.
		levelPassed.setText((passedLevels >> shownLevel & 1) != 0 ? R.string.level_passed : R.string.level_not_passed);
	}
}
