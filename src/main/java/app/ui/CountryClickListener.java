package app.ui;

import android.view.View;

import models.CountryInfo;

/**
 * Forwards a row click with the country bound to that row. The adapter's listener must be set
 * before any row is tapped.
 */
public final class CountryClickListener implements View.OnClickListener {

    public final CountryAdapter adapter;
    public final CountryInfo country;

    @Override
    public final void onClick(View view) {
        CountryAdapter this$0 = adapter;
        CountryInfo $countrySelected = country;

        this$0.listener.onCountrySelected($countrySelected);
    }

    public CountryClickListener(CountryAdapter adapter, CountryInfo countryInfo) {
        this.adapter = adapter;
        this.country = countryInfo;
    }
}
