// Stand-in for the OpenConnect engine's profile store: profiles kept in memory by UUID.
package app.openconnect.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.openconnect.VpnProfile;

public class ProfileManager {
    private static final Map<String, VpnProfile> profiles = new ConcurrentHashMap<>();

    public static void init(Context context) {
        profiles.clear();
    }

    public static VpnProfile create(String address) {
        VpnProfile profile = new VpnProfile(address);
        profiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    public static VpnProfile get(String uuid) {
        return uuid == null ? null : profiles.get(uuid);
    }
}
