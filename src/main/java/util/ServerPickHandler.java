/*
 * Handles a pick in the server sheet. It closes the sheet and saves the chosen country id in
 * memory and in preferences. It then redraws the list so the checked mark moves, and last it tells
 * the server listener. The four collaborators arrive through the constructor and never change.
 */
package util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rensavio.Activities.MainActivity;

import actions.ServerSelectionListener;
import app.ui.CountryAdapter;
import config.AppConfig;
import interfaces.OnCountrySelectedListener;
import models.CountryInfo;
import utils.PreferenceStore;

/**
 * A server picked in the main screen's sheet: closes the sheet and stores the pick.
 */
public final class ServerPickHandler implements OnCountrySelectedListener {
    public final MainActivity activity;
    public final CountryAdapter adapter;
    public final ServerSelectionListener serverListener;
    public final MaterialDialog dialog;

    @Override
    public final void onCountrySelected(CountryInfo country) {
        dialog.dismiss();
        // The assignment runs first and its value is the one stored, so AppConfig and
        // LAST_COUNTRY_ID always hold the same id. Picking the server with id 2 leaves both at 2.
        PreferenceStore.putInt(activity, "LAST_COUNTRY_ID", AppConfig.selectedCountryId = country.id);
        adapter.notifyDataSetChanged();
        // Called last, so the listener already finds the new id in AppConfig when it refreshes the
        // labels.
        serverListener.onServerSelected(country);
    }

    public ServerPickHandler(MainActivity activity, CountryAdapter adapter, ServerSelectionListener serverListener, MaterialDialog dialog) {
        this.activity = activity;
        this.adapter = adapter;
        this.serverListener = serverListener;
        this.dialog = dialog;
    }
}
