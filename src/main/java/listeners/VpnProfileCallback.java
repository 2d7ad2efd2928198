/*
 * OkHttp callback for the VPN profile request that moves each outcome to the UI thread. On 200 the
 * body text goes to a ProfileResponseRunnable with kind 1. Other codes and connection failures go
 * to a VpnProfileErrorRunnable, and exceptions go to a ScreenTaskRunnable with kind 5.
 */
package listeners;

import com.rensavio.Activities.MainActivity;

import jobs.ProfileResponseRunnable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class VpnProfileCallback implements Callback {
    public final MainActivity activity;

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.code() == 200) {
                // Only the 200 branch reads the body; a read failure there goes to the catch.
                final String text = response.body().string();
                activity.runOnUiThread(new ProfileResponseRunnable(this, text, 1));
            }else {
                activity.runOnUiThread(new VpnProfileErrorRunnable(this, 0));
            }
        } catch (Exception e) {
            activity.runOnUiThread(new ScreenTaskRunnable(this, 5));
        }
    }

    public VpnProfileCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new VpnProfileErrorRunnable(this, 1));
    }
}
