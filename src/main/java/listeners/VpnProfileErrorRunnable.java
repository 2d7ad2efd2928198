/*
 * UI-thread handler for a failed profile fetch. It switches the main screen to its disconnected
 * view, then shows one message for both kinds: 0 comes from a non-200 code and 1 from a connection
 * failure.
 */
package listeners;

import utils.DialogUtils;

public final class VpnProfileErrorRunnable implements Runnable {
    public final int kind;
    public final VpnProfileCallback target;

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                target.activity.showDisconnected();
                DialogUtils.showMessage(target.activity, "Unable to retrieve vpn profile");
                return;
            default:
                target.activity.showDisconnected();
                DialogUtils.showMessage(target.activity, "Unable to retrieve vpn profile");
                return;
        }
    }

    public VpnProfileErrorRunnable(VpnProfileCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
