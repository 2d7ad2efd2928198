/*
 * Shows the active-connection screen: service name, country, flag, a running duration and a side
 * drawer menu. On resume it binds to several VPN back-end services and registers state listeners.
 * Each back end reports a lost connection in its own way, and when the report matches the service
 * stored as LAST_SERVICE, openMainActivity returns to MainActivity and finishes this screen. On
 * pause it unregisters those listeners and unbinds, so each onResume is paired with a teardown in
 * onPause. The duration label is refreshed by a Runnable that reposts itself on the main-thread
 * Handler.
 */
package com.rensavio.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.openconnect.core.OpenVpnService;
import app.openconnect.core.VPNConnector;

import com.google.android.material.navigation.NavigationView;
import com.snapvpn.client.R;
import com.rensavio.Services.DigitalResistanceService;
import com.rensavio.Services.ProxyVPNService;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import events.VpnEventCallback;
import events.VpnEventListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.io.InputStream;

import listeners.ConnectedClickListener;
import listeners.DialogClickListener;
import listeners.NavigationClickListener;

import org.strongswan.android.logic.VpnStateService;

import utils.ApiRequestFactory;
import utils.DialogUtils;
import utils.PreferenceStore;

import vpncore.ConnectionLevel;

public class ConnectedActivity extends AppCompatActivity implements VpnEventCallback, VpnEventListener {
	/**
	 * Created while the activity is constructed on the main thread, so the runnables it posts run
	 * there and may touch views.
	 */
	public Handler handler = new Handler();
	public VPNConnector connector;
	public ImageView connectButton;
	public TextView durationText, serviceText, countryText;
	public ImageView flagImage;
	public IOpenVPNServiceInternal openVpnBinder;
	public ProxyVPNService proxyService;
	public DigitalResistanceService resistanceService;
	/**
	 * On connect, keeps the proxy service and registers this activity with it through
	 * registerCallback, so the service can call back into it.
	 */
	public ServiceConnection proxyConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ProxyVPNService.LocalBinder binder = (ProxyVPNService.LocalBinder) service;
			proxyService = binder.getService();
			proxyService.registerCallback(ConnectedActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the bound service is lost unexpectedly, not on
			// unbindService, so proxyService has been set by then.
			proxyService.unregisterCallback();
			proxyService = null;
		}
	};
	/**
	 * Registers this activity as the state listener and, if the service already reports connected,
	 * shows a dialog prompting the user to configure a Telegram proxy.
	 */
	public ServiceConnection resistanceConnection = new ConnectedServiceConnection(this) {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			DigitalResistanceService.LocalBinder binder = (DigitalResistanceService.LocalBinder) service;
			resistanceService = binder.getService();
			resistanceService.registerStateListener(ConnectedActivity.this);

			if (resistanceService.connected)
				DialogUtils.showDialog(ConnectedActivity.this,
						"Tap on Configure proxy to set proxy for your telegram",
						"Telegram Proxy", "Configure Proxy", new DialogClickListener(this, 0), true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			resistanceService.stateListener = null;
			resistanceService = null;
		}
	};
	public VpnStateService stateService;
	public final ServiceConnection stateConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			stateService = ((VpnStateService.LocalBinder) binder).getService();
			// If strongSwan state is missing or disabled and ikev2 is the stored service, the
			// tunnel is down, so the screen returns to main; otherwise the listener watches for
			// later changes.
			if (stateService == null || stateService.getState().equals(VpnStateService.State.DISABLED)) {
				if (getServiceName().toLowerCase().equals("ikev2"))
					openMainActivity();
			} else
				stateService.registerListener(stateListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			stateService = null;
		}
	};
	public VpnStateService.VpnStateListener stateListener = new VpnStateService.VpnStateListener() {
		@Override
		public void stateChanged() {
			Log.d("Strongswan", String.format("%s:%s", stateService.getState().toString(), stateService.getErrorState().toString()));
			// strongSwan state changes are ignored unless ikev2 is the stored service.
			if (getServiceName().toLowerCase().equals("ikev2")) {
				VpnStateService.State currentState = stateService.getState();
				if (currentState.equals(VpnStateService.State.DISABLED)) {
					openMainActivity();
				}
			}
		}
	};
	public VpnStatus.StateListener openVpnStateCallback = new VpnStatus.StateListener() {
		@Override
		public void updateState(String state, String logmessage, int localizedResId, ConnectionLevel level) {
			// Only the not-connected level matters here, and only when openvpn is the stored
			// service.
			if (level == ConnectionLevel.LEVEL_NOTCONNECTED)
				if (getServiceName().toLowerCase().equals("openvpn"))
					openMainActivity();
		}

		@Override
		public void setConnectedVPN(String uuid) {

		}
	};
	/**
	 * Refreshes the duration label from the stored connection data.
	 */
	public Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			durationText.setText(PreferenceStore.formatDuration(ConnectedActivity.this));
			// Reposts itself every 100 ms; removeCallbacks in onPause drops every pending copy.
			handler.postDelayed(this, 100);
		}
	};
	/**
	 * Keeps the OpenVPN internal binder while bound and clears it if the service is lost.
	 */
	public ServiceConnection openVpnConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			openVpnBinder = (IOpenVPNServiceInternal) iBinder;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			openVpnBinder = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connected);

		connectButton = findViewById(R.id.btnConnect);
		durationText = findViewById(R.id.txtDuration);
		serviceText = findViewById(R.id.txtSelectedService);
		countryText = findViewById(R.id.txtSelectedCountry);
		flagImage = findViewById(R.id.imgServerIcon);

		// The displayed values come from the last connection saved in PreferenceStore, with empty
		// text when a key is missing.
		serviceText.setText(PreferenceStore.getString(this, "LAST_SERVICE", ""));

		durationText.setText(PreferenceStore.formatDuration(this));
		countryText.setText(PreferenceStore.getString(this, "LAST_COUNTRY", ""));
		findViewById(R.id.imgProfile).setOnClickListener(new ConnectedClickListener(this, 0));
		String flag = PreferenceStore.getString(this, "LAST_FLAG", "");
		Drawable drawable = null;
		try {
			// Reads the flag from assets as flags/<flag in lower case>.png; a missing file is
			// ignored, so the drawable stays null and the image is left empty.
			InputStream in = getAssets().open("flags/" + flag.toLowerCase() + ".png");
			drawable = Drawable.createFromStream(in, null);
			in.close();
		} catch (IOException ex) {
		}
		flagImage.setImageDrawable(drawable);

		connectButton.setOnClickListener(new NavigationClickListener(this, 0));
		// Starts the duration refresh after 500 ms.
		handler.postDelayed(updateRunnable, 500);

		findViewById(R.id.btnMenu).setOnClickListener(new ConnectedClickListener(this, 1));

		NavigationView navigationView = findViewById(R.id.nav_view);
		TextView txtSideBarValue = navigationView.findViewById(R.id.txtSideBarText);
		txtSideBarValue.setText("Hello " + PreferenceStore.getString(this, "USERNAME", ""));

	}

	@Override
	public void onPause() {
		super.onPause();
		// Each teardown step is wrapped on its own so that one failure, such as unbinding a
		// service that is not bound, does not skip the rest.
		try {
			if (proxyService != null)
				proxyService.unregisterCallback();
			unbindService(proxyConnection);
		} catch (Exception ex) {
		}

		try {
			if (resistanceService != null)
				resistanceService.stateListener = null;
			unbindService(resistanceConnection);
		} catch (Exception ex) {
		}


		handler.removeCallbacks(updateRunnable);

		try {
			VpnStatus.removeStateListener(openVpnStateCallback);

		} catch (Exception ex) {
		}

		try {
			// The connector is created in onResume; if it is null, this throws and the exception
			// is swallowed.
			connector.unbind();
			connector.stopActiveDialog();

		} catch (Exception ex) {
		}
		try {
			unbindService(openVpnConnection);

		} catch (Exception ex) {
		}
		// stateService is set only after the connection delivered it; the binding from onResume is
		// released either way.
		if (stateService != null) {
			stateService.unregisterListener(stateListener);
		}
		unbindService(stateConnection);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the reference to the connector once the activity is destroyed.
		connector = null;
		
	}

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onResume() {
		super.onResume();
		// These bindings mirror the unbinds in onPause; BIND_AUTO_CREATE starts each service if it
		// is not already running.
		Intent intent = new Intent(this, ProxyVPNService.class);
		bindService(intent, proxyConnection, Context.BIND_AUTO_CREATE);

		Intent resistanceIntent = new Intent(this, DigitalResistanceService.class);
		bindService(resistanceIntent, resistanceConnection, Context.BIND_AUTO_CREATE);


		Intent openVpnIntent = new Intent(this, OpenVPNService.class);
		// The bind request carries this action, and the returned binder is cast to
		// IOpenVPNServiceInternal.
		openVpnIntent.setAction("de.blinkt.openvpn.START_SERVICE");
		bindService(openVpnIntent, openVpnConnection, Context.BIND_AUTO_CREATE);

		handler.postDelayed(updateRunnable, 100);
		// A fresh connector is made on each resume; a connection state of 6 returns to the main
		// screen when cisco is the stored service.
		connector = new VPNConnector(this, false) {
			@Override
			public void onUpdate(OpenVpnService vpnService) {
				if (vpnService.getConnectionState() == 6) {
					if (getServiceName().toLowerCase().equals("cisco"))
						openMainActivity();
				}
			}
		};

		try {
			// Checks the last known OpenVPN level before listening, because a disconnect that
			// happened while paused would not reach the listener; this check covers openvpn and
			// sslvpn, while the listener reacts only for openvpn.
			if (VpnStatus.lastLevel == ConnectionLevel.LEVEL_NOTCONNECTED) {
				if (getServiceName().toLowerCase().equals("openvpn") ||
						getServiceName().toLowerCase().equals("sslvpn"))
					openMainActivity();
			}

			VpnStatus.addStateListener(openVpnStateCallback);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Intent stateServiceIntent = new Intent(this, VpnStateService.class);
		bindService(stateServiceIntent, stateConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// If the drawer is open, it is closed and the back press stops there.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
			return;
		}

		super.onBackPressed();
	}

	/**
	 * For drawer menu items, news and customer support open activities, and the other items pass a
	 * key string to ApiRequestFactory.openUrl. An unknown id launches nothing, and the drawer is
	 * closed in every case.
	 */
	public void OnMenuClicked(View v) {
		int id = v.getId();
		Intent intent = null;
		switch (id) {
			case R.id.nav_news:
				intent = new Intent(this, NewsListActivity.class);
				break;
			case R.id.nav_recharge:
				ApiRequestFactory.openUrl(this, "ShopUrl");
				break;
			case R.id.nav_ticket:
				ApiRequestFactory.openUrl(this, "TicketUrl");
				break;
			case R.id.nav_policy:
				ApiRequestFactory.openUrl(this, "PolicyUrl");
				break;
			case R.id.nav_tos:
				ApiRequestFactory.openUrl(this, "TosUrl");
				break;
			case R.id.nav_website:
				ApiRequestFactory.openUrl(this, "WebsiteUrl");
				break;
			case R.id.nav_customer_support:
				intent = new Intent(this, ContactUsActivity.class);
				break;
		}

		if (intent != null)
			startActivity(intent);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}
	}

	@Override
	public void onSocks5Event(String event) {
		// The event string must match exactly, and socks5 is the only stored service it acts on.
		if (event.equals("EVENT_NOTCONNECTED"))
			if (getServiceName().toLowerCase().equals("socks5"))
				openMainActivity();
	}

	@Override
	public void onStunnelEvent(String event) {
		// The stunnel and snappro services both return to the main screen on this event.
		if (event.equals("EVENT_NOTCONNECTED"))
			if (getServiceName().toLowerCase().equals("stunnel") ||
					getServiceName().toLowerCase().equals("snappro"))
				openMainActivity();
	}

	/**
	 * The preference is read again on each call, so a change takes effect at once; the result is
	 * empty when nothing is stored.
	 */
	public String getServiceName() {
		return PreferenceStore.getString(this, "LAST_SERVICE", "");
	}

	public void openMainActivity() {
		Intent intent = new Intent(ConnectedActivity.this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task, and finish
		// then removes this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
