/*
 * OkHttp callback for the login request. It reads the response body on the callback's thread, then
 * posts UI work to the LoginActivity: a NewsItemsRunnable with kind 2 on HTTP 200, and a
 * LoginResultRunnable otherwise.
 */
package listeners;

import com.rensavio.Activities.LoginActivity;

import tasks.NewsItemsRunnable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class LoginCallback implements Callback {
    public final LoginActivity activity;

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        try {
            String result = response.body().string();
            if (response.code() == 200) {
                activity.runOnUiThread(new NewsItemsRunnable(this, result, 2));
            } else {
                // A non-200 code is thrown into the catch so it shows the same "Invalid server
                // response" error (kind 1) as a failed body read.
                throw new Exception();
            }
        } catch (Exception e) {
            activity.runOnUiThread(new LoginResultRunnable(this, 1));
        }
    }

    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Kind 0 makes LoginResultRunnable show "Unable to connect to the server".
        activity.runOnUiThread(new LoginResultRunnable(this, 0));
    }
}
