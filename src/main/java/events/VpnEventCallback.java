/*
 * Receives ProxyVPNService state strings: EVENT_SUCCESS, EVENT_ERROR and EVENT_NOTCONNECTED.
 */
package events;

public interface VpnEventCallback {
    void onStunnelEvent(String event);
}
