/*
 * Packs the gateway, the credentials, the ikev2-eap type and the bundled CA bytes into one Bundle.
 * Because _uuid differs per call, counting distinct profile ids counts connection attempts, and
 * EngineConnectTest relies on that.
 */
package vpn;

import android.content.Context;
import android.os.Bundle;

import core.Certificates;

import java.util.UUID;

/**
 * Builds the IKEv2 (EAP) profile that VpnStateService.connect reads. Each call gets a new UUID.
 */
public final class VpnBundleFactory {

    public static Bundle createBundle(Context context, String user, String password, String server) {
        Bundle bundle = new Bundle();
        bundle.putString("_uuid", UUID.randomUUID().toString());
        bundle.putString("gateway", server);
        bundle.putString("username", user);
        bundle.putString("password", password);
        bundle.putString("vpn_type", "ikev2-eap");
        bundle.putByteArray("certificate", Certificates.ca);
        return bundle;
    }
}
