// Stand-in for the OpenConnect engine's service: no tunnel is built; it reports connecting, then connected when the profile's server answers (TCP within 2 s) or disconnected when not.
package app.openconnect.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.openconnect.VpnProfile;
import standins.ServerCheck;

public class OpenVpnService extends Service {
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_DISCONNECTED = 6;

    private final List<VPNConnector> connectors = new CopyOnWriteArrayList<>();
    private final IBinder binder = new LocalBinder();
    private int state = STATE_DISCONNECTED;
    private int attempt;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(intent.getStringExtra("app.openconnect.UUID"));
        final int current = ++attempt;
        try {
            if (profile == null) throw new IllegalArgumentException("no such profile");
            List<InetSocketAddress> server = Collections.singletonList(ServerCheck.parse(profile.address, 443));
            setState(STATE_CONNECTING);
            // No sign-in is attempted, so a server that answers gives STATE_CONNECTED whatever the
            // credentials, whereas OpenConnect authenticates to the server before it reports a
            // connection.
            ServerCheck.check(server, answered -> {
                if (current == attempt) setState(answered ? STATE_CONNECTED : STATE_DISCONNECTED);
            });
        } catch (RuntimeException e) {
            setState(STATE_DISCONNECTED);
        }
        return START_NOT_STICKY;
    }

    public int getConnectionState() {
        return state;
    }

    public String getConnectionStateName() {
        switch (state) {
            case STATE_CONNECTING:
                return "CONNECTING";
            case STATE_CONNECTED:
                return "CONNECTED";
            default:
                return "DISCONNECTED";
        }
    }

    public void stopVPN() {
        attempt++;
        setState(STATE_DISCONNECTED);
    }

    void addConnector(VPNConnector connector) {
        if (!connectors.contains(connector)) connectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        connectors.remove(connector);
    }

    private void setState(int newState) {
        state = newState;
        for (VPNConnector connector : connectors) connector.onUpdate(this);
    }
}
