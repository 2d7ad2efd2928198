/*
 * Dialog button handler that opens its url with a VIEW intent from the MainActivity. When
 * finishOnClose is true, it then dismisses the dialog and finishes the activity.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensavio.Activities.MainActivity;

public final class UrlDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public final Boolean finishOnClose;

    public UrlDialogClickListener(MainActivity activity, String url, Boolean finishOnClose) {
        this.activity = activity;
        this.url = url;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
        // finishOnClose is a boxed Boolean, so a null value throws NullPointerException when it is
        // unboxed here.
        if (finishOnClose) {
            dialog.dismiss();
            activity.finish();
        }
    }
}
