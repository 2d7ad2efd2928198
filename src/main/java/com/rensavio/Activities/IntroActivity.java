/*
 * Shows three intro slides built from layouts. Skipping or finishing them sets INTRO to true in
 * the PREF preferences and starts LoginActivity in a cleared task.
 */
package com.rensavio.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroCustomLayoutFragment;
import com.snapvpn.client.R;

public final class IntroActivity extends AppIntro {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppIntroCustomLayoutFragment.Companion companion =
				AppIntroCustomLayoutFragment.Companion;
		addSlide(companion.newInstance(R.layout.intro1));
		addSlide(companion.newInstance(R.layout.intro2));
		addSlide(companion.newInstance(R.layout.intro3));
	}

	public void onSkipPressed(Fragment fragment) {
		// Skip and Done take the same path, so the intro is marked as seen either way.
		super.onSkipPressed(fragment);
		openLoginActivity();
		finish();
	}

	public void onDonePressed(Fragment fragment) {
		super.onDonePressed(fragment);
		openLoginActivity();
		finish();
	}


	public void openLoginActivity() {
		SharedPreferences prefs = getSharedPreferences("PREF", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// apply saves in the background, so the flag may not be on disk yet when the login screen
		// starts.
		editor.putBoolean("INTRO", true);
		editor.apply();


		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK clears the existing task, so pressing back from login does not
		// return to the intro.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
