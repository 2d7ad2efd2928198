/*
 * Dialog button handler whose target type depends on the kind. Kind 0 reads the activity from a
 * ConnectedServiceConnection and starts a VIEW intent for a fixed link. Kind 1 hands MessageUrl to
 * ApiRequestFactory.openUrl for a MainActivity, and any other kind works on a
 * SplashScreenActivity.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensavio.Activities.ConnectedServiceConnection;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SplashScreenActivity;

import utils.ApiRequestFactory;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Held as Object because the three kinds use unrelated types. Each branch casts it, so a
     * mismatched kind and target throws ClassCastException.
     */
    public final Object target;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.kind) {
            case 0:
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://t.me/socks?server=127.0.0.1&port=8001"));
                ((ConnectedServiceConnection) this.target).activity.startActivity(intent);
                return;
            case 1:
                ApiRequestFactory.openUrl((MainActivity) this.target, "MessageUrl");
                return;
            default:
                SplashScreenActivity splash = (SplashScreenActivity) this.target;
                ApiRequestFactory.openUrl(splash, "ShopUrl");
                // In the splash branch the dialog is dismissed after the ShopUrl call and before
                // openNextScreen, so the splash moves on with no dialog left showing.
                dialog.dismiss();
                splash.openNextScreen();
                return;
        }
    }

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
