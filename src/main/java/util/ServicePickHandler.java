/*
 * Handles a service picked in the service sheet: it closes the sheet, clears the chosen server in
 * AppConfig and passes the service name on to the selection listener.
 */
package util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rensavio.Activities.MainActivity;

import config.AppConfig;
import handlers.ServiceSelectionListener;
import listener.ServiceSelectListener;

/**
 * A service picked in the main screen's sheet: closes the sheet and hands the pick on. The server
 * is cleared so refreshSelectedService falls back to the new service's default.
 */
public final class ServicePickHandler implements ServiceSelectListener {
    public final MainActivity activity;
    public final ServiceSelectionListener serviceListener;
    public final MaterialDialog dialog;

    @Override
    public final void onServiceSelected(String service) {
        dialog.dismiss();
        // Done before the listener runs, so any refresh it triggers already sees no server chosen;
        // -1 is the same value the tests store for "no pick".
        AppConfig.selectedCountryId = -1;
        serviceListener.onServiceSelected(service);
    }

    public ServicePickHandler(MainActivity activity, ServiceSelectionListener serviceListener, MaterialDialog dialog) {
        this.activity = activity;
        this.serviceListener = serviceListener;
        this.dialog = dialog;
    }
}
