// Stand-in for the OpenVPN engine's service: no tunnel is built; it reads the profile's remote lines and reports connected when one answers (TCP within 2 s), not connected otherwise.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import standins.ServerCheck;
import vpncore.ConnectionLevel;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";

    private int attempt;

    private final IBinder binder = new InternalBinder();

    private class InternalBinder extends Binder implements IOpenVPNServiceInternal {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            attempt++;
            VpnStatus.updateState("NOPROCESS", "", 0, ConnectionLevel.LEVEL_NOTCONNECTED);
            return true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.hasExtra(EXTRA_PROFILE)) return START_NOT_STICKY;
        final int current = ++attempt;
        List<InetSocketAddress> remotes = remotes(intent.getStringExtra(EXTRA_PROFILE));
        if (remotes.isEmpty()) {
            VpnStatus.updateState("NOPROCESS", "no remote in profile", 0, ConnectionLevel.LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        VpnStatus.updateState("WAIT", "", 0, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        // Every remote is probed over TCP, even though OpenVPN's default transport is UDP, so a
        // server reachable only over UDP is reported as not answering here.
        ServerCheck.check(remotes, answered -> {
            if (current != attempt) return;
            if (answered) VpnStatus.updateState("CONNECTED", "", 0, ConnectionLevel.LEVEL_CONNECTED);
            else VpnStatus.updateState("NOPROCESS", "server does not answer", 0, ConnectionLevel.LEVEL_NOTCONNECTED);
        });
        return START_NOT_STICKY;
    }

    /** Each "remote host [port]" line; port 1194 when none. */
    private static List<InetSocketAddress> remotes(String profile) {
        List<InetSocketAddress> remotes = new ArrayList<>();
        if (profile == null) return remotes;
        for (String line : profile.split("\\r?\\n")) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2 || !words[0].equals("remote")) continue;
            try {
                remotes.add(InetSocketAddress.createUnresolved(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1194));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return remotes;
    }
}
