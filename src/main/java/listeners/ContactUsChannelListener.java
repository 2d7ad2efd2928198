/*
 * Click handler for contact links. Each kind picks one key (0 TelegramSupport, 1 FacebookChannel,
 * any other InstagramChannel) and passes it, with the ContactUsActivity, to
 * ApiRequestFactory.openUrl.
 */
package listeners;

import android.view.View;

import com.rensavio.Activities.ContactUsActivity;

import utils.ApiRequestFactory;

public final class ContactUsChannelListener implements View.OnClickListener {
    public final int kind;
    public final ContactUsActivity target;
    @Override
    public final void onClick(View view) {
        // Only 0 and 1 are matched exactly; every other value, negatives included, takes the
        // InstagramChannel branch.
        switch (this.kind) {
            case 0:
                ApiRequestFactory.openUrl(target, "TelegramSupport");
                return;
            case 1:
                ApiRequestFactory.openUrl(target, "FacebookChannel");
                return;
            default:
                ApiRequestFactory.openUrl(target, "InstagramChannel");
                return;
        }
    }

    public ContactUsChannelListener(ContactUsActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }
}
