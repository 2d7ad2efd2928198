/*
 * Keeps the PackageListAdapter's excluded packages in step with a row's checkbox. Checking the box
 * removes the app's package from the exclusions, and unchecking it adds the package. Only a real
 * change is passed on to updateExcludedPackages.
 */
package app.ui;

import android.util.Log;
import android.widget.CompoundButton;

public final class ServiceCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PackageListAdapter adapter;
    public final PackageListAdapter.PackageViewHolder holder;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The position is read from the holder when the event fires, so a recycled holder maps to
        // the app it currently shows.
        String packageName = adapter.apps.get(holder.getAdapterPosition()).packageName;

        if (isChecked) {
            // The contains checks mean an event that matches the current state causes no update
            // call.
            if (adapter.excludedPackages.contains(packageName)) {
                adapter.excludedPackages.remove(packageName);
                adapter.updateExcludedPackages(adapter.excludedPackages);
            }

        } else {
            Log.d("TAG", packageName);
            if (!adapter.excludedPackages.contains(packageName)) {
                adapter.excludedPackages.add(packageName);
                adapter.updateExcludedPackages(adapter.excludedPackages);
            }
        }
    }


    public ServiceCheckListener(PackageListAdapter adapter, PackageListAdapter.PackageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
