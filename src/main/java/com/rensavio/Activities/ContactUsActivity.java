/*
 * Shows the contact screen and attaches a click listener to the back button and to each support
 * and social-channel view.
 */
package com.rensavio.Activities;

import listeners.ContactUsChannelListener;
import listeners.ContactUsSupportListener;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.snapvpn.client.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public final class ContactUsActivity extends AppCompatActivity {

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the context with ViewPump so the font interceptor set up at application start
		// applies to this screen's views.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		ImageView btnBack = findViewById(R.id.btnBack);

		// Each listener gets this activity and an index. Indexes are counted separately per class:
		// ContactUsSupportListener uses 0 to 3 and ContactUsChannelListener uses 0 to 2. Which
		// view gets which pair is fixed here.
		btnBack.setOnClickListener(new ContactUsSupportListener(this, 0));
		findViewById(R.id.telegram_support).setOnClickListener(new ContactUsChannelListener(this, 0));
		findViewById(R.id.whatsapp_support).setOnClickListener(new ContactUsSupportListener(this, 1));
		findViewById(R.id.facebook_channel).setOnClickListener(new ContactUsChannelListener(this, 1));
		findViewById(R.id.twitter_channel).setOnClickListener(new ContactUsSupportListener(this, 2));
		findViewById(R.id.instagram_channel).setOnClickListener(new ContactUsChannelListener(this, 2));
		findViewById(R.id.telegram_channel).setOnClickListener(new ContactUsSupportListener(this, 3));

	}
}
