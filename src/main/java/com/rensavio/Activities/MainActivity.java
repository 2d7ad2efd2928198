/*
 * Runs the main screen of a VPN client. It shows the chosen service and server, starts the
 * matching connection backend, and moves to the connected screen once that backend reports
 * success. onResume binds the proxy, DigitalResistanceService, OpenVPN and strongSwan services,
 * creates a VPNConnector and registers state listeners; onPause undoes most of that and onDestroy
 * releases the rest. A connect runs through onActivityResult with request code 16386, which reads
 * the stored service name and country id, looks up the server JSON in AppConfig and dispatches by
 * service name to one start path. Each backend listener acts only when getLastService matches its
 * own service, and the shared connecting flag separates a failed attempt from an idle disconnect.
 */
package com.rensavio.Activities;

import listeners.UrlDialogClickListener;
import listeners.MainServerSheetListener;
import listeners.ServiceSheetClickListener;
import listeners.VpnProfileCallback;
import listeners.NewsCallback;
import listeners.DialogClickListener;
import listeners.ScreenTaskRunnable;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.openconnect.VpnProfile;
import app.openconnect.core.OpenVpnService;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;

import com.google.android.material.navigation.NavigationView;
import com.snapvpn.client.R;
import com.rensavio.Services.DigitalResistanceService;
import com.rensavio.Services.ProxyVPNService;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import events.VpnEventListener;
import events.VpnEventCallback;
import vpn.VpnBundleFactory;

import config.AppConfig;

import utils.ApiRequestFactory;
import utils.PreferenceStore;
import utils.DialogUtils;

import vpncore.ActivityUtils;
import vpncore.ConnectionLevel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.Call;
import okhttp3.Request;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.VpnStateService;

public class MainActivity extends AppCompatActivity implements VpnEventListener, VpnEventCallback, NavigationView.OnNavigationItemSelectedListener {

    public static final int INITIAL_STATE = 0;
    /**
     * Status label; only showConnecting and showDisconnected change its text and colour.
     */
    public TextView statusText;
    /**
     * Non-null only while proxyConnection is bound; disconnectAll calls it inside a try block that
     * swallows the failure when it is null.
     */
    public ProxyVPNService proxyVpnService;
    public DigitalResistanceService digitalResistanceService;
    public ImageView connectButton;
    public ImageView menuButton;
    /**
     * Recreated on every onResume and set to null in onDestroy, so onPause always finds the
     * instance that the matching onResume made.
     */
    public VPNConnector vpnConnector;
    /**
     * Set by openVpnConnection; disconnectAll uses it to stop the OpenVPN tunnel.
     */
    public IOpenVPNServiceInternal openVpnBinder;
    public ConstraintLayout servicesLayout;
    public ConstraintLayout serversLayout;
    /**
     * Set true when a backend reports that it is negotiating, and cleared by openConnectedScreen
     * and disconnectAll. Failure handlers run only while it is true, so a disconnect report with
     * no attempt in progress is ignored.
     */
    public boolean connecting = false;
    /** Set when a failed IKEv2 attempt has been retried; each connect tap clears it. */
    public boolean ikev2Retried = false;
    /**
     * showDisconnected clears this together with stopping the spin animation.
     */
    public boolean connectAnimating = false;


    @SuppressLint("NonConstantResourceId")
    public void OnMenuClicked(View v) {
        // Dispatches on the id of the tapped drawer view. Some entries open another activity,
        // others pass a settings key to ApiRequestFactory.openUrl, and logout clears the session.
        switch (v.getId()) {
            case R.id.nav_customer_support:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.nav_news:
                startActivity(new Intent(this, NewsListActivity.class));
                break;
            case R.id.nav_tos:
                ApiRequestFactory.openUrl(this, "TosUrl");
                break;
            case R.id.nav_policy:
                ApiRequestFactory.openUrl(this, "PolicyUrl");
                break;
            case R.id.nav_website:
                ApiRequestFactory.openUrl(this, "WebsiteUrl");
                break;
            case R.id.nav_recharge:
                ApiRequestFactory.openUrl(this, "ShopUrl");
                break;
            case R.id.nav_change_password:
                ApiRequestFactory.openUrl(this, "ChangePasswordUrl");
                break;
            case R.id.nav_perapp:
                startActivity(new Intent(this, PerAppActivity.class));
                break;
            case R.id.nav_ticket:
                ApiRequestFactory.openUrl(this, "TicketUrl");
                break;
            case R.id.nav_logout:
                // Clearing the stored credentials and service means the splash screen starts
                // without the previous login.
                PreferenceStore.putString(MainActivity.this, "USERNAME", null);
                PreferenceStore.putString(MainActivity.this, "PASSWORD", null);
                PreferenceStore.putString(MainActivity.this, "LAST_SERVICE", null);
                Intent intent = new Intent(this, SplashScreenActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the
                // logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
        }
        // Runs after every branch, logout included, so the drawer never stays open over whatever
        // screen comes next.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

    }

    // Falls back to the default service and server when the stored ones are no longer offered
    public final void refreshSelectedService() {

        // Resolves the service first, then the country id within it, persists both and refreshes
        // the labels and flag. For example, a stored service missing from AppConfig.services keys
        // becomes the default service, and a selectedCountryId of 7 absent from that service's
        // array becomes the default id for it.
        TextView txtSelectedService = findViewById(R.id.txtSelectedService);
        TextView txtSelectedCountry = findViewById(R.id.txtSelectedCountry);
        String lastService = AppConfig.selectedService;
        // Only the in-memory selection is tested here. When it is empty, as at the start of a new
        // process, the default replaces whatever LAST_SERVICE held.
        if (lastService == null || lastService.equals("")) {
            PreferenceStore.putString(MainActivity.this, "LAST_SERVICE", AppConfig.getDefaultService());
        }
        lastService = PreferenceStore.getString(MainActivity.this, "LAST_SERVICE", "");
        boolean serviceExists = false;
        // Linear scan of the service names, which are the keys of AppConfig.services; a stored
        // name no longer offered falls to the default.
        Iterator<String> serviceIterator = AppConfig.services.keys();
        while (serviceIterator.hasNext()) {
            if (lastService.equals(serviceIterator.next())) {
                serviceExists = true;
                break;
            }
        }
        if (!serviceExists) {
            lastService = AppConfig.getDefaultService();
            PreferenceStore.putString(MainActivity.this, "LAST_SERVICE", lastService);
        }

        // Read back from preferences so the in-memory selection and the stored one agree.
        AppConfig.selectedService = PreferenceStore.getString(MainActivity.this, "LAST_SERVICE", "");


        // A value of -1 means no country has been chosen yet, so the default is taken directly.
        int alreadyCountryId = AppConfig.selectedCountryId;
        if (alreadyCountryId != -1) {
            boolean alreadyExists = false;
            // Any JSON failure, such as a missing service array or an entry without an id, leaves
            // alreadyExists false and so selects the default country.
            try {
                JSONArray sList = AppConfig.services.getJSONArray(lastService);
                for (int i = 0; i < sList.length(); i++) {
                    if (sList.getJSONObject(i).getInt("id") == alreadyCountryId) {
                        alreadyExists = true;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
            if (!alreadyExists) {
                alreadyCountryId = AppConfig.getDefaultCountryId(lastService);
            }
        } else {
            alreadyCountryId = AppConfig.getDefaultCountryId(lastService);
        }

        // If serverJson is null or lacks ServerName, the try below swallows the exception and the
        // country label and flag keep their previous content.
        JSONObject serverJson = AppConfig.getServer(lastService, alreadyCountryId);
        AppConfig.selectedCountryId = alreadyCountryId;
        PreferenceStore.putInt(this, "LAST_COUNTRY_ID", AppConfig.selectedCountryId);

        txtSelectedService.setText(PreferenceStore.getString(MainActivity.this, "LAST_SERVICE", ""));
        try {
            txtSelectedCountry.setText(serverJson.getString("ServerName"));
            // A missing Flag gives an empty name whose asset open fails, so loadFlag clears the
            // icon.
            String flag = serverJson.optString("Flag", "");
            loadFlag(flag);
        } catch (Exception ignored) {
        }


    }

    /**
     * Loads the asset flags/<lowercased name>.png, so "DE" becomes flags/de.png. On any failure
     * the drawable stays null, and setImageDrawable(null) clears the icon instead of leaving the
     * previous server's flag.
     */
    public final void loadFlag(String flag) {
        ImageView imageView = findViewById(R.id.imgServerIcon);

        Drawable drawable = null;
        try {
            InputStream in = getAssets().open("flags/" + flag.toLowerCase() + ".png");
            drawable = Drawable.createFromStream(in, null);
            in.close();
        } catch (Exception ignored) {
        }
        imageView.setImageDrawable(drawable);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16386 with RESULT_OK starts a connection; vpnStateListener also calls this
        // path directly to retry IKEv2.
        if (resultCode == RESULT_OK && requestCode == 16386) {
            String serviceType = "";
            String profileURL = "";
            String address = "";
            int type = -1;
            // The service and country come from preferences, not from AppConfig, so the stored
            // choice is what gets connected.
            final String lastService = PreferenceStore.getString(MainActivity.this, "LAST_SERVICE", "");
            final int lastCountryId = PreferenceStore.getInt(MainActivity.this, "LAST_COUNTRY_ID", -1);

            JSONObject serverJson = AppConfig.getServer(lastService, lastCountryId);
            try {
                // A JSON failure here is only logged; the connection attempt still goes ahead.
                PreferenceStore.putString(MainActivity.this, "LAST_FLAG", serverJson.getString("Flag"));
                PreferenceStore.putString(MainActivity.this, "LAST_COUNTRY", serverJson.getString("ServerName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Lower-cased so the switch below matches regardless of the stored case; "Cisco" is
            // used when nothing is stored.
            serviceType = PreferenceStore.getString(MainActivity.this, "LAST_SERVICE", "Cisco").toLowerCase();
            // Locale.ROOT keeps the stored timestamp in a locale-independent format; it is written
            // before the connection actually succeeds.
            PreferenceStore.putString(this, "CONNECTION_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));

            try {
                // Maps the name to a type code, for example "stunnel" to 4, which calls
                // startStunnelProxy. An unknown name leaves type at -1, so no case below matches
                // and nothing starts.
                switch (serviceType.toLowerCase()) {
                    case "cisco":
                        type = 0;
                        break;
                    case "ikev2":
                        type = 5;
                        break;
                    case "openvpn":
                        type = 1;
                        break;
                    case "stunnel":
                        type = 4;
                        break;
                    case "socks5":
                        type = 3;
                        break;
                    case "snappro":
                        type = 2;
                        break;
                }
                switch (type) {
                    case 0:
                        // Builds a profile with ProfileManager.create and starts OpenVpnService
                        // with that profile's UUID as an extra; progress then reaches
                        // vpnConnector.onUpdate.
                        address = serverJson.getString("Address");
                        showConnecting();
                        VpnProfile vpnProfile = ProfileManager.create(address);
                        Intent startVpnService = new Intent(this, OpenVpnService.class);
                        startVpnService.putExtra("app.openconnect.UUID", vpnProfile.getUUID().toString());
                        startService(startVpnService);
                        break;
                    case 1:
                        // The profile is downloaded asynchronously with the shared HTTP client,
                        // and VpnProfileCallback receives the response.
                        profileURL = serverJson.getString("ProfileUrl");
                        showConnecting();
                        Call vpnDownloadCall = ApiRequestFactory.getHttpClient().newCall(new Request.Builder().url(profileURL).build());
                        vpnDownloadCall.enqueue(new VpnProfileCallback(this));
                        break;
                    case 2:
                        // The two JSON-based starters show the connecting state themselves and
                        // catch their own field errors.
                        startSpeedPlusProxy(serverJson);
                        break;
                    case 3:
                        startShadowsocksR(serverJson);
                        break;
                    case 4:
                        // A missing Address or Port throws here and reaches the catch below.
                        startStunnelProxy(serverJson.getString("Address"), serverJson.getInt("Port"));
                        break;
                    case 5:
                        address = serverJson.getString("Address");
                        // Hands off to strongSwan; connectIkev2 shows disconnected at once if the
                        // state service is not bound yet.
                        connectIkev2(address);
                        break;
                }
            } catch (Exception e) {
                // Any JSON error in the cases above resets the status and tells the user.
                showDisconnected();
                DialogUtils.showMessage(this, "Internal Error !");
            }
        } else if ((requestCode == 24576 || requestCode == 20480) && (resultCode == RESULT_OK)) {
            // The other two request codes only re-resolve the selection and refresh the labels.
            refreshSelectedService();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // If any of the three AppConfig globals is null, the activity restarts at the splash
        // screen with a cleared task and returns, so nothing below touches missing config.
        if (AppConfig.startupData == null || AppConfig.services == null || AppConfig.settings == null) {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        NavigationView navigationView = findViewById(R.id.nav_view);

        TextView txtSideBarText = navigationView.findViewById(R.id.txtSideBarText);
        txtSideBarText.setText("Hello " + PreferenceStore.getString(this, "USERNAME", ""));
        navigationView.setNavigationItemSelectedListener(this);


        connectButton = findViewById(R.id.btnConnect);

        menuButton = findViewById(R.id.btnMenu);
        statusText = findViewById(R.id.txtStatus);
        servicesLayout = findViewById(R.id.ly_services);
        serversLayout = findViewById(R.id.ly_servers);

        // The same two listener classes serve several views, told apart by the integer passed in.
        servicesLayout.setOnClickListener(new ServiceSheetClickListener(this, 0));
        serversLayout.setOnClickListener(new MainServerSheetListener(this, 0));

        connectButton.setOnClickListener(new ServiceSheetClickListener(this, 1));
        menuButton.setOnClickListener(new MainServerSheetListener(this, 1));
        findViewById(R.id.imgProfile).setOnClickListener(new ServiceSheetClickListener(this, 2));


        try {

            // An update dialog appears when AppVersion exceeds 102, for example "105". A missing
            // key or a non-numeric value skips the dialog without notice.
            int versionCode = Integer.parseInt(AppConfig.settings.getString("AppVersion"));
            String updateUrl = AppConfig.settings.getString("AppUrl");

            // Boolean.valueOf is true only for "true" in any case; when it is true the dialog is
            // not cancellable.
            Boolean forceUpdate = Boolean.valueOf(AppConfig.settings.getString("ForceUpdate"));

            if (versionCode > 102) {

                DialogUtils.showDialog(this, "Please update your application to the latest version", "New Update Available", "Update", new UrlDialogClickListener(this, updateUrl, forceUpdate), !forceUpdate);

            }
        } catch (Exception ignored) {
        }

        try {
            // News loads asynchronously and NewsCallback handles the reply; a missing NewsAPI key
            // is only logged.
            ApiRequestFactory.getHttpClient().newCall(new Request.Builder().url(AppConfig.settings.getString("NewsAPI")).build()).enqueue(new NewsCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A one-time message. With stored MESSAGE_VERSION 3 and MessageVersion "4", the dialog
            // shows and 4 is saved; on the next launch 4 > 4 is false, so it does not show again.
            if (AppConfig.settings.getString("ShowMessage").equals("true")) {
                int version = Integer.parseInt(AppConfig.settings.getString("MessageVersion"));
                if (version > PreferenceStore.getInt(this, "MESSAGE_VERSION", 0)) {

                    DialogUtils.showDialog(this, AppConfig.settings.getString("MessageText"), AppConfig.settings.getString("MessageTitle"), AppConfig.settings.getString("MessageAction"), new DialogClickListener(this, 1), Boolean.parseBoolean(AppConfig.settings.getString("MessageCancellable")));

                    PreferenceStore.putInt(this, "MESSAGE_VERSION", version);
                }
            }
        } catch (Exception ignored) {
        }

        // Runs last so the labels reflect the service and server that are actually stored.
        refreshSelectedService();


    }

    /**
     * Holds the OpenVPN binder for disconnectAll, and drops it when the service goes away.
     */
    public ServiceConnection openVpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            openVpnBinder = (IOpenVPNServiceInternal) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            openVpnBinder = null;

        }
    };

    /**
     * Set by vpnStateConnection; connectIkev2, vpnStateListener and disconnectAll all read it.
     */
    public VpnStateService vpnStateService;
    /**
     * On binding, this activity registers for the proxy service's events; the registration is
     * removed on disconnect and in onPause.
     */
    public ServiceConnection proxyConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ProxyVPNService.LocalBinder binder = (ProxyVPNService.LocalBinder) service;
            proxyVpnService = binder.getService();
            proxyVpnService.registerCallback(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            proxyVpnService.unregisterCallback();
            proxyVpnService = null;
        }
    };
    /**
     * Registers this activity as the state listener; on loss of the service the listener field is
     * cleared directly.
     */
    public ServiceConnection digitalResistanceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DigitalResistanceService.LocalBinder binder = (DigitalResistanceService.LocalBinder) service;
            digitalResistanceService = binder.getService();
            digitalResistanceService.registerStateListener(MainActivity.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            digitalResistanceService.stateListener = null;
            digitalResistanceService = null;
        }
    };

    @Override
    public final void onPause() {
        super.onPause();
        // Callbacks are dropped before unbinding so no event reaches the paused activity;
        // unbinding a connection that was never bound throws and is caught.
        try {
            if (proxyVpnService != null)
                proxyVpnService.unregisterCallback();
            unbindService(proxyConnection);
        } catch (Exception ignored) {

        }

        try {
            if (digitalResistanceService != null)
                digitalResistanceService.stateListener = null;
            unbindService(digitalResistanceConnection);
        } catch (Exception ignored) {

        }

        // vpnConnector was created in onResume, which always runs before onPause.
        if (vpnConnector.service != null) {
            Log.d("Cisco", vpnConnector.service.getConnectionStateName());
        }

        vpnConnector.stopActiveDialog();
        vpnConnector.unbind();

        try {
            unbindService(this.openVpnConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Removed here and added again in each onResume, so only one registration is active
            // while resumed.
            VpnStatus.removeStateListener(openVpnStateListener);
        } catch (Exception ignored) {
        }
        // Bound in every onResume(), whether or not the binding has delivered vpnStateService yet.
        // The listener stays until onDestroy(), so an IKEv2 attempt started while paused is heard.
        unbindService(vpnStateConnection);


    }

    @Override
    public final void onSocks5Event(String event) {
        // Only "EVENT_SUCCESS" and "EVENT_ERROR" are handled; any other event string is ignored.
        if (event.equals("EVENT_SUCCESS")) {
            openConnectedScreen();
        } else if (event.equals("EVENT_ERROR")) {
            DialogUtils.showMessage(this, "Unable to establish VPN connection");
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onStunnelEvent(String event) {
        // Same handling as onSocks5Event.
        if (event.equals("EVENT_SUCCESS")) {
            openConnectedScreen();
        } else if (event.equals("EVENT_ERROR")) {
            DialogUtils.showMessage(this, "Unable to establish VPN connection");
        }
    }

    public final void openConnectedScreen() {
        // Clearing connecting first means a later disconnect report is not treated as a failed
        // attempt. finish() removes this screen, and several listeners may call this method.
        connecting = false;

        Intent intent = new Intent(this, ConnectedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finish();

    }


    public final void connectIkev2(String server) {
        showConnecting();
        // The profile bundle uses the stored credentials. An unbound state service or a bundle
        // error turns the status back to disconnected.
        try {

            Bundle profileInfo = VpnBundleFactory.createBundle(this, PreferenceStore.getString(MainActivity.this, "USERNAME", ""), PreferenceStore.getString(MainActivity.this, "PASSWORD", ""), server);
            if (vpnStateService == null) throw new Exception("Unknown Service");
            vpnStateService.connect(profileInfo, true);
            showConnecting();
        } catch (Exception e) {
            showDisconnected();
        }

    }


    public final void startSpeedPlusProxy(JSONObject server) {
        showConnecting();
        // Sends a CONNECT request in CONNECT_SPEEDPLUS mode with the server's Address, Port,
        // Encryption, Password, Protocol and Obfs; both parameter extras are always empty. A
        // missing field ends in the catch, which shows disconnected and an error.
        try {
            Intent snappro = new Intent(this, ProxyVPNService.class);
            snappro.putExtra("EVENT_KEY", "CONNECT");
            snappro.putExtra("MODE_KEY", "CONNECT_SPEEDPLUS");
            snappro.putExtra("REMOTE_SERVER", server.getString("Address"));
            snappro.putExtra("REMOTE_PORT", server.getInt("Port"));
            snappro.putExtra("REMOTE_ENCRYPTION", server.getString("Encryption"));
            snappro.putExtra("REMOTE_PASSWORD", server.getString("Password"));
            snappro.putExtra("REMOTE_PROTOCOL", server.getString("Protocol"));
            snappro.putExtra("REMOTE_OBFS", server.getString("Obfs"));
            snappro.putExtra("REMOTE_OBFS_PARAM", "");
            snappro.putExtra("REMOTE_PROTOCOL_PARAM", "");
            startService(snappro);
        } catch (Exception e) {
            showDisconnected();
            DialogUtils.showMessage(this, "Internal Error !");
        }
    }

    public final void startStunnelProxy(String address, int port) {
        showConnecting();
        // Has no try block; the caller has already read address and port, and the stored
        // credentials go along as the local login.
        Intent stunnel = new Intent(this, ProxyVPNService.class);

        stunnel.putExtra("EVENT_KEY", "CONNECT");
        stunnel.putExtra("MODE_KEY", "CONNECT_STUNNEL");

        stunnel.putExtra("REMOTE_SERVER", address);
        stunnel.putExtra("REMOTE_PORT", port);

        stunnel.putExtra("LOCAL_USERNAME", PreferenceStore.getString(MainActivity.this, "USERNAME", ""));
        stunnel.putExtra("LOCAL_PASSWORD", PreferenceStore.getString(MainActivity.this, "PASSWORD", ""));
        showConnecting();

        startService(stunnel);
    }

    public final void startShadowsocksR(JSONObject server) {
        showConnecting();
        try {
            // Same extras as startSpeedPlusProxy, sent to DigitalResistanceService in
            // CONNECT_SHADOWSOCKSR mode.
            Intent shadowsocks = new Intent(this, DigitalResistanceService.class);
            shadowsocks.putExtra("EVENT_KEY", "CONNECT");
            shadowsocks.putExtra("MODE_KEY", "CONNECT_SHADOWSOCKSR");
            shadowsocks.putExtra("REMOTE_SERVER", server.getString("Address"));
            shadowsocks.putExtra("REMOTE_PORT", server.getInt("Port"));
            shadowsocks.putExtra("REMOTE_ENCRYPTION", server.getString("Encryption"));
            shadowsocks.putExtra("REMOTE_PASSWORD", server.getString("Password"));
            shadowsocks.putExtra("REMOTE_PROTOCOL", server.getString("Protocol"));
            shadowsocks.putExtra("REMOTE_OBFS", server.getString("Obfs"));
            shadowsocks.putExtra("REMOTE_OBFS_PARAM", "");
            shadowsocks.putExtra("REMOTE_PROTOCOL_PARAM", "");
            startService(shadowsocks);
        } catch (Exception e) {
            showDisconnected();
            DialogUtils.showMessage(this, "Internal Error !");
        }
    }

    @Override
    public final void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only a second press leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public static String getLastService(MainActivity mainActivity) {
        // Returns the stored service name in lower case, or "cisco" when nothing is stored; every
        // state listener filters on this value.
        return PreferenceStore.getString(mainActivity, "LAST_SERVICE", "Cisco").toLowerCase();
    }

    public VpnStatus.StateListener openVpnStateListener = new VpnStatus.StateListener() {

        @Override
        public void updateState(String state, String logmessage, int localizedResId, ConnectionLevel level) {
            // The listener is global through VpnStatus, so it reacts only when the stored service
            // is openvpn.
            String lastService = getLastService(MainActivity.this);
            if (lastService.toLowerCase().equals("openvpn")) {
                if (level == ConnectionLevel.LEVEL_CONNECTED) {
                    openConnectedScreen();
                } else if (level == ConnectionLevel.LEVEL_NOTCONNECTED) {
                    // A not-connected report is treated as a failure only after a server-replied
                    // report has set connecting; the failure runnable with mode 4 is posted to the
                    // UI thread.
                    if (connecting) {
                        runOnUiThread(new ScreenTaskRunnable(MainActivity.this, 4));
                    }
                } else if (level == ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED) {
                    connecting = true;
                }
            }

            // Logged for every service, not only openvpn.
            Log.d("OPENVPN", level.name());
        }

        @Override
        public void setConnectedVPN(String uuid) {
        }


    };

    public VpnStateService.VpnStateListener vpnStateListener = new VpnStateService.VpnStateListener() {
        @Override
        public void stateChanged() {
            Log.d("Strongswan", String.format("%s:%s", vpnStateService.getState().toString(), vpnStateService.getErrorState().toString()));
            Log.d("Strongswan", vpnStateService.getProfile().getUUID().toString());

            // Success needs both CONNECTED and NO_ERROR. The listener is removed before the switch
            // so later state changes do not reach the finishing activity.
            if (vpnStateService.getState() == VpnStateService.State.CONNECTED && vpnStateService.getErrorState().equals(VpnStateService.ErrorState.NO_ERROR)) {
                vpnStateService.unregisterListener(vpnStateListener);
                openConnectedScreen();
            } else if (vpnStateService.getState() == VpnStateService.State.CONNECTING) {
                connecting = true;
            } else if (vpnStateService.getState() == VpnStateService.State.DISABLED && !vpnStateService.getErrorState().equals(VpnStateService.ErrorState.NO_ERROR)) {

                // A failed IKEv2 attempt is torn down and started again once per tap; a second
                // failure is shown as disconnected.
                if (connecting && getLastService(MainActivity.this).toLowerCase().equals("ikev2")) {
                    disconnectAll();
                    // Worked case: the first failure finds ikev2Retried false, sets it and
                    // reconnects; a second failure finds it true and shows disconnected.
                    if (ikev2Retried) {
                        showDisconnected();
                    } else {
                        ikev2Retried = true;
                        // disconnectAll() first clears connecting, so this branch can only fire
                        // again after the service has reported CONNECTING once more. The null data
                        // is fine because the 16386 branch never reads it.
                        onActivityResult(16386, RESULT_OK, null);
                    }
                }
            }
        }

    };

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The strongSwan listener is removed only if the binding ever delivered the service.
        if (vpnStateService != null)
            vpnStateService.unregisterListener(vpnStateListener);
        try {
            unbindService(vpnStateConnection);
            unbindService(proxyConnection);
            unbindService(digitalResistanceConnection);
            unbindService(this.openVpnConnection);
        } catch (Exception e) {

        }
        // Dropped here; the next onResume builds a new connector.
        vpnConnector = null;

    }

    public final ServiceConnection vpnStateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // If strongSwan already reports CONNECTED when the binding arrives, the connected
            // screen opens at once; otherwise the listener waits for state changes.
            vpnStateService = ((VpnStateService.LocalBinder) service).getService();
            if (vpnStateService != null) {
                if (vpnStateService.getState().equals(VpnStateService.State.CONNECTED))
                    openConnectedScreen();
                vpnStateService.registerListener(vpnStateListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            vpnStateService = null;
        }
    };

    @Override
    public final void onResume() {
        super.onResume();

        // Binding with BIND_AUTO_CREATE creates each service if needed; results arrive in the
        // matching ServiceConnection callbacks.
        Intent intent = new Intent(this, ProxyVPNService.class);
        bindService(intent, proxyConnection, Context.BIND_AUTO_CREATE);

        Intent resistanceIntent = new Intent(this, DigitalResistanceService.class);
        bindService(resistanceIntent, digitalResistanceConnection, Context.BIND_AUTO_CREATE);

        // onUpdate acts only when the stored service is "cisco". State 5 opens the connected
        // screen and state 4 sets connecting; state 6 runs the failure runnable only after a 4 was
        // seen, so 4 then 6 fails the attempt while 6 alone is ignored.
        vpnConnector = new VPNConnector(this, false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                int vpnState = service.getConnectionState();
                Log.e("Cisco", service.getConnectionStateName());
                String lastService = getLastService(MainActivity.this);
                if (lastService.toLowerCase().equals("cisco")) {
                    if (vpnState == 5) {
                        openConnectedScreen();
                    } else if (vpnState == 4) {
                        connecting = true;
                    } else if (vpnState == 6) {

                        if (connecting) {
                            runOnUiThread(new ScreenTaskRunnable(MainActivity.this, 4));
                        }
                    }
                }
            }
        };


        VpnStatus.addStateListener(this.openVpnStateListener);
        Intent openVpnBindIntent = new Intent(this, OpenVPNService.class);
        // The bind intent carries the START_SERVICE action; the binder received is cast to
        // IOpenVPNServiceInternal in openVpnConnection.
        openVpnBindIntent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(openVpnBindIntent, openVpnConnection, Context.BIND_AUTO_CREATE);

        final Intent strongSwanBindIntent = new Intent(this, VpnStateService.class);
        bindService(strongSwanBindIntent, vpnStateConnection, Context.BIND_AUTO_CREATE);


    }

    public final void showDisconnected() {
        // Reverses showConnecting: status text and colour change and the connect button stops
        // spinning.
        statusText.setText("Disconnected");
        statusText.setTextColor(Color.parseColor("#FF3434"));
        findViewById(R.id.btnConnect).clearAnimation();
        connectAnimating = false;
    }

    public final void showConnecting() {
        statusText.setText("Connecting");
        statusText.setTextColor(Color.parseColor("#FF5722"));
        // The rotate animation repeats without end until showDisconnected clears it; calling this
        // again restarts it.
        final Animation rotateImage = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotateImage.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.btnConnect).startAnimation(rotateImage);

    }

    /**
     * Stops every backend whatever service is selected. Each step has its own try block, so an
     * unbound service or a failed stop does not keep the later steps from running.
     */
    public final void disconnectAll() {
        connecting = false;
        try {
            proxyVpnService.killProcesses();
            proxyVpnService.stopSelf();
        } catch (Exception ignored) {

        }

        try {
            digitalResistanceService.stopProcesses();
            digitalResistanceService.stopSelf();
            stopService(new Intent(this, DigitalResistanceService.class));
        } catch (Exception ignored) {

        }

        try {
            vpnStateService.disconnect();
        } catch (Exception ignored) {

        }

        try {
            vpnConnector.service.stopVPN();
            vpnConnector.service.stopSelf();
            vpnConnector.stop();
        } catch (Exception ignored) {

        }

        try {
            if (openVpnBinder != null) {
                openVpnBinder.stopVPN(false);
            }
        } catch (Exception ignored) {

        }

        try {

            ActivityUtils.markDisconnected(this);
            // Besides the binder call above, OpenVPNService is also sent a stop with the
            // DISCONNECT_VPN action.
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
            stopService(intent);

        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the item unselected; drawer actions are handled by OnMenuClicked
        // instead.
        return false;
    }
}
