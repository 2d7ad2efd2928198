// Stand-in for the OpenVPN engine's status hub: keeps the last level and tells every listener of each change.
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vpncore.ConnectionLevel;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionLevel level);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    public static ConnectionLevel lastLevel = ConnectionLevel.LEVEL_NOTCONNECTED;

    /**
     * Adding gives no call with the last state, unlike the OpenVPN engine, which replays it at
     * once.
     */
    public static void addStateListener(StateListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static void updateState(String state, String logmessage, int localizedResId, ConnectionLevel level) {
        lastLevel = level;
        for (StateListener listener : listeners) listener.updateState(state, logmessage, localizedResId, level);
    }
}
