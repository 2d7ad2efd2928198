/*
 * One-method callback that delivers the CountryInfo row a user picked.
 */
package interfaces;

import models.CountryInfo;

public interface OnCountrySelectedListener {
    void onCountrySelected(CountryInfo country);
}
