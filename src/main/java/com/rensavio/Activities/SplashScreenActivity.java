/*
 * Wraps the base context for ViewPump, then starts a background login with the USERNAME and
 * PASSWORD held in PreferenceStore, each an empty string when unset. openNextScreen sends the user
 * to LoginActivity once "INTRO" is true in the "PREF" preferences, and to IntroActivity otherwise.
 * It replaces the whole task, so this screen cannot be returned to.
 */
package com.rensavio.Activities;

import listeners.SplashLoginCallback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.snapvpn.client.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import utils.ApiRequestFactory;
import utils.PreferenceStore;

/**
 * Launch screen. It logs in with stored credentials at once, and SplashLoginCallback handles the
 * outcome.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(final Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        loginWithSavedCredentials();
    }

    public final void loginWithSavedCredentials() {
        String username = PreferenceStore.getString(this, "USERNAME", "");
        String password = PreferenceStore.getString(this, "PASSWORD", "");
        // enqueue returns at once and the callback gets this activity to carry on, so onCreate
        // never blocks on the network.
        ApiRequestFactory.getHttpClient().newCall(ApiRequestFactory.buildLoginRequest(username, password)).enqueue(new SplashLoginCallback(this));
    }

    public final void openNextScreen() {
        Intent intent;
        SharedPreferences sharedPreferences = getSharedPreferences("PREF", MODE_PRIVATE);
        // "INTRO" defaults to false, so a fresh install sees IntroActivity first.
        boolean intro = sharedPreferences.getBoolean("INTRO", false);
        if (intro) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, IntroActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, and finish
        // below ends this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
