/*
 * Shows a settings screen whose vibrate toggle starts from the stored preference (true when none
 * is stored). On OK it writes the toggle state back to the private SETTINGS preferences and
 * closes. Back closes without saving.
 */
package com.dralavia.ballgame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class Settings extends Activity {

	private static String MY_PREFS = "SETTINGS";
	private static String SOUND_PREF = "SOUND";
	private static String VIBRATE_PREF = "VIBRATE";
	private static final boolean default_value=true;
	private boolean isVibrateOn;
	private boolean isSoundOn;
	ToggleButton vibrate, sound;
	private int mode = MODE_PRIVATE;
	private SharedPreferences pref;

	private Activity thisActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		thisActivity = this;
		setContentView(R.layout.settings);
		setTitle("Settings");
		
		// back
		ImageView cancelButton = findViewById(R.id.settings_image_back);

		// ok
		ImageView okButton = findViewById(R.id.settings_image_ok);

		// set listener
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				thisActivity.finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pref and vibrate are assigned further down in onCreate, but click listeners only
				// run after onCreate returns, so both are set by then.
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(VIBRATE_PREF, vibrate.isChecked());
				// commit writes synchronously, so the value is stored before the screen closes.
				editor.commit();
				thisActivity.finish();
			}
		});
		
		vibrate = findViewById(R.id.toggleVibrate);
		pref = getSharedPreferences(MY_PREFS, mode);
		isVibrateOn = pref.getBoolean(VIBRATE_PREF, default_value);
		vibrate.setChecked(isVibrateOn);

	}
}
