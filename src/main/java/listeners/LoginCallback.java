package listeners;

import com.rensavio.Activities.LoginActivity;

import tasks.NewsItemsRunnable;

/**
 * Login response handler. Every UI change it makes is posted through runOnUiThread.
 */
public final class LoginCallback implements j4.f_2 {
    public final LoginActivity activity;

    @Override
    public final void a(j4.y_2 response) {
        try {
            // The body is read before the status check, so a failed read and a non-200 status both
            // end in the invalid response message.
            String result = response.l.i();
            if (response.i == 200) {
                activity.runOnUiThread(new NewsItemsRunnable(this, result, 2));
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            activity.runOnUiThread(new LoginResultRunnable(this, 1));
        }
    }

    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * No response at all maps to kind 0, the connection error.
     */
    @Override
    public final void b() {
        activity.runOnUiThread(new LoginResultRunnable(this, 0));
    }
}
