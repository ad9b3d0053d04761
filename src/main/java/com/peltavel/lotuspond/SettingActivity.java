package com.peltavel.lotuspond;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The wallpaper's Settings screen. It shows and writes the "setting" preferences that
 * MyRenderer.initPara reads: "rain" 0..3, "sound" and "bg" 0..6, each stored as soon as it is
 * chosen.
 */
public class SettingActivity extends Activity {
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		preferences = getSharedPreferences("setting", MODE_PRIVATE);
		// Before anything is stored, the screen shows rain 2, bg 0 and sound on.
		bindChoice(findViewById(R.id.rain), "rain", 2);
		bindChoice(findViewById(R.id.bg), "bg", 0);
		CheckBox sound = findViewById(R.id.sound);
		sound.setChecked(preferences.getBoolean("sound", true));
		sound.setOnCheckedChangeListener((button, checked) ->
				preferences.edit().putBoolean("sound", checked).commit());
	}

	/** The n-th button of the group stands for the value n. */
	private void bindChoice(RadioGroup group, String key, int defaultValue) {
		((RadioButton) group.getChildAt(preferences.getInt(key, defaultValue))).setChecked(true);
		// The index of the checked button is stored, not its view id, so the buttons' order in the
		// layout fixes the stored values. A stored value must be a valid child index, because
		// getChildAt returns null for any other.
		group.setOnCheckedChangeListener((radioGroup, checkedId) -> preferences.edit()
				.putInt(key, radioGroup.indexOfChild(radioGroup.findViewById(checkedId))).commit());
	}
}
