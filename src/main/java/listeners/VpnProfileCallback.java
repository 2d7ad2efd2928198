package listeners;

import com.rensavio.Activities.MainActivity;

import jobs.ProfileResponseRunnable;

/**
 * VPN profile request handler. Only a 200 body is passed on. A non-200 reply and no response both
 * end in the disconnected state with an error message.
 */
public final class VpnProfileCallback implements j4.f_2 {
    public final MainActivity activity;

    @Override
    public final void a(j4.y_2 response) {
        try {
            // The body is read only after the status check, so a non-200 reply is never read here.
            if (response.i == 200) {
                final String text = response.l.i();
                activity.runOnUiThread(new ProfileResponseRunnable(this, text, 1));
            }else {
                activity.runOnUiThread(new VpnProfileErrorRunnable(this, 0));
            }
        } catch (Exception e) {
            activity.runOnUiThread(new androidx.activity.h_2(this, 5));
        }
    }

    public VpnProfileCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b() {
        activity.runOnUiThread(new VpnProfileErrorRunnable(this, 1));
    }
}
