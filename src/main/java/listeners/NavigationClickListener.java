/*
 * Back and disconnect handler for several screens, chosen by kind. Kind 0 tears down every tunnel
 * backend held by ConnectedActivity and returns to the main screen. Kinds 1, 2, 4 and the default
 * call onBackPressed on PerAppActivity, ProfileActivity, SelectCountryActivity and
 * SelectServiceActivity, and kind 3 finishes ReadNewsActivity.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rensavio.Activities.ConnectedActivity;
import com.rensavio.Activities.PerAppActivity;
import com.rensavio.Activities.ProfileActivity;
import com.rensavio.Activities.ReadNewsActivity;
import com.rensavio.Activities.SelectCountryActivity;
import com.rensavio.Activities.SelectServiceActivity;
import com.rensavio.Services.DigitalResistanceService;

import de.blinkt.openvpn.core.OpenVPNService;

import vpncore.ActivityUtils;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // The local target shadows the field with the cast type. It throws
                // ClassCastException if kind 0 is paired with another activity.
                ConnectedActivity target = (ConnectedActivity) this.target;
                // Stop every tunnel backend, ignoring the ones that are not running
                try {
                    // Each backend is stopped inside its own try. A null field or failed stop only
                    // skips that backend and never keeps the later ones from being stopped.
                    target.proxyService.killProcesses();
                    target.proxyService.stopSelf();
                } catch (Exception e) {

                }

                try {
                    target.resistanceService.stopProcesses();
                    target.resistanceService.stopSelf();
                    target.stopService(new Intent(target, DigitalResistanceService.class));
                } catch (Exception e) {

                }

                try {
                    target.stateService.disconnect();
                } catch (Exception e) {

                }

                try {
                    target.connector.stop();
                    target.connector.service.stopVPN();
                } catch (Exception e) {

                }

                try {
                    // The OpenVPN binder is checked for null before stopVPN is called; any remote
                    // error is swallowed like the others.
                    de.blinkt.openvpn.core.IOpenVPNServiceInternal binder = target.openVpnBinder;
                    if (binder != null) {
                        binder.stopVPN(false);
                    }
                } catch (Exception e) {

                }


                try {
                    // The disconnected state is recorded before OpenVPNService is stopped with an
                    // intent carrying the DISCONNECT_VPN action.
                    ActivityUtils.markDisconnected(target);
                    Intent intent = new Intent(target, OpenVPNService.class);
                    intent.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
                    target.stopService(intent);
                } catch (Exception e) {
                }

                // Reached whatever the stops above did, so the screen leaves the connected view
                // even when every stop failed.
                target.openMainActivity();
                return;
            }
            case 1: {
                ((PerAppActivity) this.target).onBackPressed();
                return;
            }
            case 2: {
                ((ProfileActivity) this.target).onBackPressed();
                return;
            }
            case 3: {
                ((ReadNewsActivity) this.target).finish();
                return;
            }
            case 4: {
                ((SelectCountryActivity) this.target).onBackPressed();
                return;
            }
            default: {
                ((SelectServiceActivity) this.target).onBackPressed();
                return;
            }
        }
    }

    public NavigationClickListener(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
