/*
 * Login screen that holds the username and password inputs and wires the login, buy-account and
 * forgot-password views to listener objects that receive this activity. A full-screen loading
 * layout starts hidden, and static helpers let other code hide it or show an error message for a
 * given activity.
 */
package com.rensavio.Activities;

import listeners.ActivityLinkClickListener;
import listeners.LoginClickListener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.snapvpn.client.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import utils.DialogUtils;

import androidx.core.view.ViewCompat;

public class LoginActivity extends AppCompatActivity {
	public TextInputEditText usernameInput;
	public TextInputEditText passwordInput;
	public ConstraintLayout loadingLayout;

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		loadingLayout = findViewById(R.id.loading);
		// A very large Z value draws the loading overlay above the other views.
		ViewCompat.setZ(loadingLayout, 99999.0F);
		loadingLayout.setVisibility(View.GONE);

		TextView txtForgetPassword = findViewById(R.id.txtForgetPassword);
		Button btnLogin = findViewById(R.id.btnLogin);
		Button btnBuyAccount = findViewById(R.id.btnBuyAccount);

		usernameInput = findViewById(R.id.txtUsername);
		passwordInput = findViewById(R.id.txtPassword);

		// LoginClickListener serves two views, told apart by index 0 for the login button and 1
		// for the forgot-password text.
		btnLogin.setOnClickListener(new LoginClickListener(this, 0));
		btnBuyAccount.setOnClickListener(new ActivityLinkClickListener(this, 0));
		txtForgetPassword.setOnClickListener(new LoginClickListener(this, 1));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the overlay while the activity is destroyed.
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Static helpers that take the activity explicitly, so listener code holding a LoginActivity
	 * can act on it.
	 */
	public static void showError(LoginActivity activity, String message) {
		DialogUtils.showMessage(activity, message);
	}

	public static void hideLoading(LoginActivity activity) {
		activity.loadingLayout.setVisibility(View.GONE);
	}
}
