/*
 * UI-thread step that ends a failed login. It hides the loading view first, then shows an error:
 * kind 0 for a failed connection, and any other kind for a bad or non-200 response.
 */
package listeners;

import com.rensavio.Activities.LoginActivity;

public final class LoginResultRunnable implements Runnable {
    public final int kind;
    public final LoginCallback target;
    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                LoginActivity.hideLoading(target.activity);
                LoginActivity.showError(target.activity, "Unable to connect to the server");
                return;
            default:
                LoginActivity.hideLoading(target.activity);
                LoginActivity.showError(target.activity, "Invalid server response");
                return;
        }
    }

    public LoginResultRunnable(LoginCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
