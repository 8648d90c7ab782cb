/*
 * Shows the game-over screen for the level index in the LEVEL extra as a one-based number, and on
 * retry starts AccelDemo on that same index.
 */
package com.dralavia.ballgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class GameOver extends Activity {

	private static final String LEVEL = "LEVEL";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_over);

		final int level = getIntent().getIntExtra(LEVEL, 0);
		TextView text = findViewById(R.id.game_over_text);
		text.setText(getString(R.string.game_over, level + 1));

		// Back needs no handler: it closes this screen onto the level selection below.
		findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GameOver.this, AccelDemo.class);
				intent.putExtra(LEVEL, level);
				startActivity(intent);
				// Finishing here keeps this screen out of the back stack, so leaving the new game
				// lands on whatever lay below it.
				finish();
			}
		});
	}
}
