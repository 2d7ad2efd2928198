/*
 * Sets up process-wide state when the app starts: a security provider, a shared application
 * context, the device ID for API requests, a default font for views, and the native libraries the
 * VPN back ends need.
 */
package com.rensavio;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import app.openconnect.core.ProfileManager;

import com.snapvpn.client.R;

import core.Certificates;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.security.Security;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

import utils.ApiRequestFactory;

public class MyVPNApplication extends Application {
	static {
		// Runs once when the class loads, before onCreate; addProvider appends the provider at the
		// lowest priority.
		Security.addProvider(new LocalCertificateKeyStoreProvider());
	}

	/**
	 * Set in onCreate and null before then.
	 */
	public static Context appContext;

	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		// Stores the device's ANDROID_ID in a static field of ApiRequestFactory.
		ApiRequestFactory.androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);


		// The Calligraphy interceptor applies this default font to text views that set no fontPath
		// attribute of their own.
		CalligraphyConfig config = new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Poppins_Regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build();

		ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());

		// openconnect and stoken load before ProfileManager.init, and androidbridge loads after
		// it; an UnsatisfiedLinkError from any of them stops onCreate.
		System.loadLibrary("openconnect");
		System.loadLibrary("stoken");
		ProfileManager.init(getApplicationContext());
		System.loadLibrary("androidbridge");

		// Touches the certificates class so its static data is initialised
		byte[] ca = Certificates.ca;
	}
}
