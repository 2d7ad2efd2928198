package listeners;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.rensavio.Activities.ContactUsActivity;

import utils.ApiRequestFactory;

/**
 * Second contact-screen listener. Kind 0 acts as the back button, 1 and 2 open named links, and
 * any kind from 3 up opens the last one.
 */
public final class ContactUsSupportListener implements View.OnClickListener {
    public final int kind;
    public final ContactUsActivity target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // onBackPressed goes through the activity's back handling rather than finish, so
                // registered back callbacks still run.
                ComponentActivity target = this.target;
                target.onBackPressed();
                return;
            case 1:
                ContactUsActivity target2 = this.target;
                ApiRequestFactory.openUrl(target2, "WhatsappSupport");
                return;
            case 2:
                ContactUsActivity target3 = this.target;
                ApiRequestFactory.openUrl(target3, "TwitterChannel");
                return;
            default:
                ContactUsActivity target4 = this.target;
                ApiRequestFactory.openUrl(target4, "TelegramChannel");
                return;
        }
    }

    public ContactUsSupportListener(ContactUsActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }
}
