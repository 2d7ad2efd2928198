// Stand-in for the OpenVPN engine's connection levels (the ones the app reads).
package vpncore;

public enum ConnectionLevel {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED
}
