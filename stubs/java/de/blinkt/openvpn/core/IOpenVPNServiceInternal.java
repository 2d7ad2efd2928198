// Stand-in for the OpenVPN engine's service binder interface (the one call the app makes).
package de.blinkt.openvpn.core;

public interface IOpenVPNServiceInternal {
    boolean stopVPN(boolean replaceConnection);
}
