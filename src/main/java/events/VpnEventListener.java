/*
 * One-method listener that receives an event name as a plain String.
 */
package events;

public interface VpnEventListener {
    void onSocks5Event(String event);
}
