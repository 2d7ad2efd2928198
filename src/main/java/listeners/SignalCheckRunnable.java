/*
 * Blocking work meant for a background thread. It resolves the row's host and port, times one TCP
 * connect, writes signal into the shared CountryInfo and posts an AdapterRefreshRunnable to the
 * activity's UI thread. The two constructors differ only in argument order.
 */
package listeners;

import android.app.Activity;

import app.ui.CountryAdapter;
import config.AppConfig;
import models.CountryInfo;
import utils.PreferenceStore;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Measures whether the server of one country row answers (TCP connect within 2 s), stores the
 * connect time in ms or -1 in signal, then refreshes the list on the UI thread. Kind 1 comes from
 * SelectCountryActivity, kind 2 from the main screen's server sheet.
 */
public final class SignalCheckRunnable implements Runnable {
    public final Activity activity;
    public final CountryInfo country;
    public final CountryAdapter adapter;
    public final int kind;

    public SignalCheckRunnable(Activity activity, CountryInfo country, CountryAdapter adapter, int kind) {
        this.activity = activity;
        this.country = country;
        this.adapter = adapter;
        this.kind = kind;
    }

    public SignalCheckRunnable(CountryInfo country, Activity activity, CountryAdapter adapter, int kind) {
        this(activity, country, adapter, kind);
    }

    @Override
    public final void run() {
        try (Socket socket = new Socket()) {
            String host = country.address;
            int port = 443;
            int colon = host.indexOf(':');
            // Exactly one colon splits host:port, so h:8443 gives host h and port 8443. No colon
            // or several colons, as in an IPv6 literal, keeps the whole address and takes Port
            // from the stored server, or else 443.
            if (colon >= 0 && colon == host.lastIndexOf(':')) {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            } else {
                JSONObject server = AppConfig.getServer(PreferenceStore.getString(activity, "LAST_SERVICE", ""), country.id);
                if (server != null && server.has("Port")) port = server.optInt("Port", 443);
            }
            long start = System.nanoTime();
            socket.connect(new InetSocketAddress(host, port), 2000);
            // Nanoseconds are turned into whole milliseconds and raised to at least 1, so a 0.4 ms
            // connect reads 1 and only a failure gives -1.
            country.signal = (int) Math.max(1, (System.nanoTime() - start) / 1000000);
        } catch (Exception e) {
            // A timeout, a refused connection, an unknown host or a bad port number all end here.
            country.signal = -1;
        }
        activity.runOnUiThread(new AdapterRefreshRunnable(adapter, kind == 1 ? 0 : 1));
    }
}
