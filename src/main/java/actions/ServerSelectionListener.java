/*
 * Forwards a server pick from the main screen's sheet to MainActivity.refreshSelectedService,
 * which redraws the current selection; the CountryInfo argument itself is never read.
 */
package actions;

import com.rensavio.Activities.MainActivity;

import models.CountryInfo;

/**
 * Shows a server picked in the main screen's sheet. The pick is already stored by
 * ServerPickHandler.
 */
public final class ServerSelectionListener {
    public final MainActivity activity;

    public ServerSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onServerSelected(CountryInfo country) {
        activity.refreshSelectedService();
    }
}
