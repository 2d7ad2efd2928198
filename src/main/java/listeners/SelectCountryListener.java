/*
 * Country pick handler for the country screen. It stores the chosen id in
 * AppConfig.selectedCountryId and under LAST_COUNTRY_ID, refreshes the adapter, then closes the
 * screen with RESULT_OK.
 */
package listeners;

import android.app.Activity;

import com.rensavio.Activities.SelectCountryActivity;

import models.CountryInfo;
import app.ui.CountryAdapter;
import config.AppConfig;
import interfaces.OnCountrySelectedListener;
import utils.PreferenceStore;

public final class SelectCountryListener implements OnCountrySelectedListener {
    public final SelectCountryActivity activity;
    public final CountryAdapter adapter;

    @Override
    public final void onCountrySelected(CountryInfo country) {
        // The assignment expression sets the static field and passes the same id to putInt, so the
        // two values match.
        PreferenceStore.putInt(activity, "LAST_COUNTRY_ID", AppConfig.selectedCountryId = country.id);
        adapter.notifyDataSetChanged();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public SelectCountryListener(SelectCountryActivity activity, CountryAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }
}
