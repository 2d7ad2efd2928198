/*
 * Dialog button handler for login errors. Kind 0 passes SecurityLocked and any other kind passes
 * ShopUrl to ApiRequestFactory.openUrl, using the LoginActivity reached through the LoginCallback
 * it was built with.
 */
package listeners;

import android.content.DialogInterface;

import utils.ApiRequestFactory;

public final class LoginErrorDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final LoginCallback target;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.kind) {
            case 0:
                ApiRequestFactory.openUrl(this.target.activity, "SecurityLocked");
                return;
            default:
                ApiRequestFactory.openUrl(this.target.activity, "ShopUrl");
                return;
        }
    }

    public LoginErrorDialogListener(LoginCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
