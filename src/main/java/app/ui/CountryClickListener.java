/*
 * Passes a tapped country row to the CountryAdapter's listener, using the country captured when
 * the row was bound.
 */
package app.ui;

import android.view.View;

import models.CountryInfo;

public final class CountryClickListener implements View.OnClickListener {

    public final CountryAdapter adapter;
    public final CountryInfo country;

    @Override
    public final void onClick(View view) {
        // The adapter's listener is read at click time, so it can be assigned after rows are
        // bound.
        adapter.listener.onCountrySelected(country);
    }

    public CountryClickListener(CountryAdapter adapter, CountryInfo country) {
        this.adapter = adapter;
        this.country = country;
    }
}
