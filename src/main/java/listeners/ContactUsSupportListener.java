/*
 * Second click handler for the contact screen. Kind 0 goes back through onBackPressed. Kinds 1 and
 * 2 pass WhatsappSupport and TwitterChannel to ApiRequestFactory.openUrl, and any other kind
 * passes TelegramChannel.
 */
package listeners;

import android.view.View;

import com.rensavio.Activities.ContactUsActivity;

import utils.ApiRequestFactory;

public final class ContactUsSupportListener implements View.OnClickListener {
    public final int kind;
    public final ContactUsActivity target;

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 2 are matched exactly; every other value, including negatives, takes the
        // TelegramChannel branch.
        switch (this.kind) {
            case 0:
                target.onBackPressed();
                return;
            case 1:
                ApiRequestFactory.openUrl(target, "WhatsappSupport");
                return;
            case 2:
                ApiRequestFactory.openUrl(target, "TwitterChannel");
                return;
            default:
                ApiRequestFactory.openUrl(target, "TelegramChannel");
                return;
        }
    }

    public ContactUsSupportListener(ContactUsActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }
}
