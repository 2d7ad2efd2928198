/*
 * Click handler for the login screen. Kind 0 checks the typed username and password and sends the
 * login request. Any other kind hands ChangePasswordUrl to ApiRequestFactory.openUrl.
 */
package listeners;

import android.view.View;

import com.rensavio.Activities.LoginActivity;

import okhttp3.Call;

import utils.ApiRequestFactory;
import utils.DialogUtils;

public final class LoginClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginActivity target;
    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                String username = target.usernameInput.getText().toString();
                String password = target.passwordInput.getText().toString();
                // An empty field shows a message and puts focus back on the username field. Input
                // made only of spaces is not treated as empty.
                if ("".equals(username) || "".equals(password)) {
                    DialogUtils.showMessage(target, "Please enter your username/password");
                    target.usernameInput.requestFocus();
                    return;
                }

                Call call = ApiRequestFactory.getHttpClient().newCall(ApiRequestFactory.buildLoginRequest(username, password));
                // The loading layout is shown before enqueue. On each failure path,
                // LoginCallback's LoginResultRunnable hides it again.
                target.loadingLayout.setVisibility(View.VISIBLE);
                call.enqueue(new LoginCallback(target));
                return;
            default:
                ApiRequestFactory.openUrl(target, "ChangePasswordUrl");
                return;
        }
    }

    public LoginClickListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }
}
