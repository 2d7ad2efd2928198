/*
 * onResponse parses the body on OkHttp's thread and passes the JSON, or null, to handleReply on
 * the UI thread; a network failure goes straight to openNextScreen. handleReply stores Settings
 * first. On OK it then stores the account and services, restores the last service and server, and
 * replaces the task with MainActivity.
 */
package listeners;

import android.content.Intent;

import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SplashScreenActivity;

import config.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import utils.DialogUtils;
import utils.PreferenceStore;

/**
 * The splash screen's login with stored credentials. A signed-in account opens MainActivity, an
 * expired one shows the renew dialog, and anything else goes on to openNextScreen.
 */
public final class SplashLoginCallback implements Callback {
    public final SplashScreenActivity activity;

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        JSONObject reply = null;
        try {
            // A non-200 status or an unparsable body leaves reply null.
            if (response.code() == 200) {
                reply = new JSONObject(response.body().string());
            }
        } catch (Exception ignored) {
        }
        final JSONObject result = reply;
        activity.runOnUiThread(() -> handleReply(result));
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        activity.runOnUiThread(activity::openNextScreen);
    }

    public final void handleReply(JSONObject reply) {
        try {
            String status = reply.getString("Status");
            // Every reply carries the settings; the login screen's links read them.
            AppConfig.settings = reply.getJSONObject("Settings");
            if (status.equals("OK")) {
                AppConfig.startupData = reply.getJSONObject("Account");
                AppConfig.services = reply.getJSONObject("Services");
                // The service and server picked before this start stay picked
                AppConfig.selectedService = PreferenceStore.getString(activity, "LAST_SERVICE", "");
                AppConfig.selectedCountryId = PreferenceStore.getInt(activity, "LAST_COUNTRY_ID", -1);
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the splash and anything below it from
                // the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            // Any status other than OK or EXPIRED, for example LOCKED, leaves the try and goes to
            // openNextScreen.
            if (status.equals("EXPIRED")) {
                // A missing Message gives an empty string from optString.
                DialogUtils.showDialog(activity, reply.optString("Message"), "Account Expired", "Renew", new DialogClickListener(activity, 2), false);
                return;
            }
        } catch (Exception ignored) {
        }
        // A null reply (non-200 or unparsable), another status or a missing field
        activity.openNextScreen();
    }

    public SplashLoginCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }
}
