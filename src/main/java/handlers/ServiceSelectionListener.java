/*
 * Stores a picked service under LAST_SERVICE and in AppConfig.selectedService, then lets the
 * owning screen react. Exactly one of the two activities is non-null, fixed by the constructor
 * used, and it also serves as the Context for PreferenceStore.
 */
package handlers;

import android.app.Activity;
import android.content.Context;

import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.SelectServiceActivity;

import config.AppConfig;
import listener.ServiceSelectListener;
import utils.PreferenceStore;

/**
 * Keeps the picked service. On the main screen it refreshes the selection shown; on the service
 * screen it returns RESULT_OK and closes.
 */
public final class ServiceSelectionListener implements ServiceSelectListener {
    public final MainActivity mainActivity;
    public final SelectServiceActivity selectActivity;

    public ServiceSelectionListener(MainActivity activity) {
        this.mainActivity = activity;
        this.selectActivity = null;
    }

    public ServiceSelectionListener(SelectServiceActivity activity) {
        this.mainActivity = null;
        this.selectActivity = activity;
    }

    @Override
    public final void onServiceSelected(String service) {
        Context context = mainActivity != null ? mainActivity : selectActivity;
        // Both stores happen before the refresh or finish, so the main screen and the service
        // screen's caller already read the new value; selectedCountryId is left unchanged.
        PreferenceStore.putString(context, "LAST_SERVICE", service);
        AppConfig.selectedService = service;
        if (mainActivity != null) {
            mainActivity.refreshSelectedService();
        } else {
            selectActivity.setResult(Activity.RESULT_OK);
            selectActivity.finish();
        }
    }
}
