/*
 * Touches views, so it has to run on the UI thread; it dispatches on kind and treats every kind
 * other than 2 as the news case. Kind 2 parses the login reply string and stores Settings. On OK
 * it also stores the account and services, saves the typed credentials and replaces the task with
 * MainActivity, while LOCKED and EXPIRED open dialogs whose buttons go through
 * LoginErrorDialogListener. The news case builds a NewsAdapter over the JSON array, makes the
 * handler its listener, attaches it to rc_news and hides the loading layout.
 */
package tasks;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensavio.Activities.LoginActivity;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.NewsListActivity;
import com.rensavio.Activities.NewsListBackHandler;
import com.snapvpn.client.R;

import app.ui.NewsAdapter;
import config.AppConfig;
import listeners.LoginCallback;
import listeners.LoginErrorDialogListener;
import utils.DialogUtils;
import utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind 2 handles the login reply text for LoginCallback. Kind 3 shows the news array on the news
 * screen of a NewsListBackHandler.
 */
public final class NewsItemsRunnable implements Runnable {
    public final Object target;
    public final Object data;
    public final int kind;

    public NewsItemsRunnable(Object target, Object data, int kind) {
        this.target = target;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                LoginCallback callback = (LoginCallback) this.target;
                LoginActivity activity = callback.activity;
                // Hidden first, so every outcome below, including a parse error, ends the loading
                // state.
                LoginActivity.hideLoading(activity);
                try {
                    JSONObject reply = new JSONObject((String) this.data);
                    // Settings is read before Status, so a reply without it reports Invalid server
                    // response.
                    AppConfig.settings = reply.getJSONObject("Settings");
                    String status = reply.getString("Status");
                    String message = reply.optString("Message");
                    if (status.equals("OK")) {
                        AppConfig.startupData = reply.getJSONObject("Account");
                        AppConfig.services = reply.getJSONObject("Services");
                        // USERNAME and PASSWORD are what ProfileResponseRunnable later inlines
                        // into a profile; unlike SplashLoginCallback, this path does not set
                        // selectedService or selectedCountryId.
                        PreferenceStore.putString(activity, "USERNAME", activity.usernameInput.getText().toString());
                        PreferenceStore.putString(activity, "PASSWORD", activity.passwordInput.getText().toString());
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (status.equals("LOCKED")) {
                        DialogUtils.showDialog(activity, message, "Account Locked", "Unlock", new LoginErrorDialogListener(callback, 0), true);
                    } else if (status.equals("EXPIRED")) {
                        DialogUtils.showDialog(activity, message, "Account Expired", "Renew", new LoginErrorDialogListener(callback, 1), true);
                    } else {
                        // Any other status shows its Message, which optString makes "" when it is
                        // absent.
                        LoginActivity.showError(activity, message);
                    }
                } catch (JSONException e) {
                    LoginActivity.showError(activity, "Invalid server response");
                }
                return;
            }
            default: {
                NewsListBackHandler handler = (NewsListBackHandler) this.target;
                NewsListActivity activity = handler.activity;
                NewsAdapter adapter = new NewsAdapter((JSONArray) this.data);
                // The handler doubles as the adapter's listener.
                adapter.listener = handler;
                RecyclerView list = activity.findViewById(R.id.rc_news);
                // A new LinearLayoutManager is set on each run, replacing any earlier one.
                list.setLayoutManager(new LinearLayoutManager(activity));
                list.setAdapter(adapter);
                activity.loadingLayout.setVisibility(View.GONE);
                return;
            }
        }
    }
}
