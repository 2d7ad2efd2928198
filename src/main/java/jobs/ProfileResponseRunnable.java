/*
 * Starts OpenVPNService with the downloaded profile text as the de.blinkt.openvpn.PROFILE extra,
 * unless the connect animation has already stopped. A profile whose auth-user-pass line names no
 * file gets the stored USERNAME and PASSWORD appended as an inline block.
 */
package jobs;

import android.content.Intent;

import com.rensavio.Activities.MainActivity;

import de.blinkt.openvpn.core.OpenVPNService;

import listeners.VpnProfileCallback;
import utils.PreferenceStore;

import java.util.regex.Pattern;

/**
 * Posted by VpnProfileCallback with the downloaded profile. Starts OpenVPNService with it; the
 * connecting state is already shown.
 */
public final class ProfileResponseRunnable implements Runnable {
    public final int kind;
    public final VpnProfileCallback target;
    public final String profileText;

    @Override
    public final void run() {
        MainActivity activity = target.activity;
        // The attempt was torn down (second tap) while the profile downloaded.
        if (!activity.connectAnimating) return;
        String profile = profileText;
        // A bare auth-user-pass line asks for credentials: the stored account ones are added inline.
        if (Pattern.compile("(?m)^auth-user-pass[ \\t\\r]*$").matcher(profile).find()) {
            // Values that were never stored are appended as empty lines.
            profile = profile + "\n<auth-user-pass>\n"
                    + PreferenceStore.getString(activity, "USERNAME", "") + "\n"
                    + PreferenceStore.getString(activity, "PASSWORD", "") + "\n</auth-user-pass>\n";
        }
        Intent intent = new Intent(activity, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        intent.putExtra("de.blinkt.openvpn.PROFILE", profile);
        activity.startService(intent);
    }

    public ProfileResponseRunnable(VpnProfileCallback target, String profileText, int kind) {
        this.kind = kind;
        this.target = target;
        this.profileText = profileText;
    }
}
