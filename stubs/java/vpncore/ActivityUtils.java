// Stand-in for the OpenVPN engine's UI helper: marks the tunnel as not connected.
package vpncore;

import android.content.Context;

import de.blinkt.openvpn.core.VpnStatus;

public class ActivityUtils {
    public static void markDisconnected(Context context) {
        VpnStatus.updateState("NOPROCESS", "", 0, ConnectionLevel.LEVEL_NOTCONNECTED);
    }
}
