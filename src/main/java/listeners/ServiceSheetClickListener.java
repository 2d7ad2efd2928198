/*
 * Click handler for the main screen, chosen by kind. Kind 0 shows a bottom sheet listing every
 * service name in AppConfig.services, kind 1 toggles connecting, and any other kind opens
 * ProfileActivity. Taps in the sheet go to a ServicePickHandler built with the MainActivity, a
 * ServiceSelectionListener and the dialog. The connect toggle continues in MainActivity's
 * onActivityResult with request code 16386, whether or not the system permission screen is needed.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.LayoutMode;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.bottomsheets.BottomSheet;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.lifecycle.LifecycleExtKt;
import com.snapvpn.client.R;
import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.ProfileActivity;

import app.ui.ServiceAdapter;
import config.AppConfig;
import handlers.ServiceSelectionListener;
import util.ServicePickHandler;

import java.util.ArrayList;
import java.util.Iterator;

public final class ServiceSheetClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity target;
    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0: {
                ServiceSelectionListener serviceListener = new ServiceSelectionListener(target);
                MaterialDialog dialog = new MaterialDialog(target, new BottomSheet(LayoutMode.WRAP_CONTENT));
                Integer layoutId = R.layout.service_sheet;
                if (layoutId != null) {
                    // customView must inflate the layout before getCustomView can return the view
                    // that holds rcServices.
                    DialogCustomViewExtKt.customView(dialog, layoutId, null, false, false, false, false);
                    RecyclerView rcServices = DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.rcServices);

                    // The service names are the keys of the services JSON object. An empty object
                    // gives an empty sheet, not an error.
                    Iterator<String> keys = AppConfig.services.keys();
                    ArrayList<String> services = new ArrayList<>();
                    while (keys.hasNext()) {
                        services.add(keys.next());
                    }

                    ServiceAdapter adapter = new ServiceAdapter(services);
                    rcServices.setAdapter(adapter);
                    rcServices.setLayoutManager(new LinearLayoutManager(target));
                    // The handler gets the dialog, so a picked service can close the sheet that
                    // showed it.
                    adapter.listener = new ServicePickHandler(target, serviceListener, dialog);
                    LifecycleExtKt.lifecycleOwner(dialog, target);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.show();
                    return;
                }
                throw new IllegalArgumentException("customView: You must specify a resource ID or literal value");
            }
            case 1: {
                try {
                    // connectAnimating is the toggle state. A tap while it is true cancels the
                    // attempt: it clears the flag, disconnects every backend and shows the
                    // disconnected view.
                    if (target.connectAnimating) {
                        target.connectAnimating = false;
                        target.disconnectAll();
                        target.showDisconnected();
                        return;
                    }

                    // The flags are reset before the permission check, so each new attempt starts
                    // with connecting and ikev2Retried both false.
                    target.connectAnimating = true;
                    target.connecting = false;
                    target.ikev2Retried = false;
                    // Ask for the VPN permission first when it is not granted yet
                    Intent intent = VpnService.prepare(target);
                    // VpnService.prepare returns null when the app already holds VPN consent. In
                    // that case onActivityResult is called directly with RESULT_OK and a null
                    // intent, so both paths continue in the same handler.
                    if (intent != null) {
                        target.startActivityForResult(intent, 16386);
                    } else {
                        target.onActivityResult(16386, Activity.RESULT_OK, null);
                    }
                    return;
                } catch (Exception exception) {
                    // A failure only prints the stack trace; the click ends with no further UI
                    // change.
                    exception.printStackTrace();
                    return;
                }
            }
            default: {
                Intent intent = new Intent(target, ProfileActivity.class);
                target.startActivity(intent);
                return;
            }
        }
    }

    public ServiceSheetClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }
}
