/*
 * Shows the signed-in account: the username from PreferenceStore and account fields from the
 * shared AppConfig.startupData JSON. The back and renew buttons get click listeners built with
 * this activity and a mode number. The four JSON fields are read with throwing getters inside one
 * try. A missing or mistyped key therefore leaves that field and every later field empty, and only
 * the stack trace is logged.
 */
package com.rensavio.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import listeners.ActivityLinkClickListener;
import listeners.NavigationClickListener;

import com.snapvpn.client.R;

import config.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import utils.PreferenceStore;

import java.util.Locale;

import org.json.JSONException;

public class ProfileActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(final Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        final View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new NavigationClickListener(this, 2));

        final TextView remainingDays = findViewById(R.id.txtRemainingDays);
        final TextView username = findViewById(R.id.txtUsername);
        final TextView usernameBox = findViewById(R.id.txtUsername2);
        final TextView accountGroup = findViewById(R.id.txtAccountGroup);
        final TextView firstLogin = findViewById(R.id.txtFirstLogin);
        final TextView expiryDate = findViewById(R.id.txtExpiryDate);
        final Button renewButton = findViewById(R.id.button2);

        renewButton.setOnClickListener(new ActivityLinkClickListener(this, 2));
        final TextView connectedDevices = findViewById(R.id.txtConnectedDEvices);
        // optInt falls back to 1 when "Devices" is missing or not a number, so the line always
        // shows a count; Locale.ROOT keeps the digits in ASCII.
        connectedDevices.setText(String.format(Locale.ROOT, "%d devices are connected", AppConfig.startupData.optInt("Devices", 1)));
        // Both username views show the same stored value, or an empty string when none is saved.
        username.setText(PreferenceStore.getString(this, "USERNAME", ""));
        usernameBox.setText(PreferenceStore.getString(this, "USERNAME", ""));
        try {
            // The order matters: if "ExpireAt" is missing or not an int, the group, first-login
            // and expiry views are never set. The integer is shown as is, e.g. 30 becomes "30".
            remainingDays.setText(String.valueOf(AppConfig.startupData.getInt("ExpireAt")));
            accountGroup.setText(AppConfig.startupData.getString("GroupName"));
            firstLogin.setText(AppConfig.startupData.getString("FirstLogin"));
            expiryDate.setText(AppConfig.startupData.getString("ExpiryDate"));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
