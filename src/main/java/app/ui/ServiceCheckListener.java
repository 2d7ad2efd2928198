package app.ui;

import android.util.Log;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

public final class ServiceCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PackageListAdapter adapter;
    public final PackageListAdapter.PackageViewHolder holder;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        PackageListAdapter this$0 = adapter;
        RecyclerView.ViewHolder holder = this.holder;

        // The package is looked up through the holder when the check changes, not captured when
        // the row is bound.
        String packageName = this$0.apps.get(holder.getAdapterPosition()).packageName;

        // Checked means included: checking removes the package from excludedPackages and
        // unchecking adds it. The contains checks stop duplicates, and updateExcludedPackages runs
        // only when the collection actually changes.
        if (z) {
            if (this$0.excludedPackages.contains(packageName)) {
                this$0.excludedPackages.remove(packageName);
                this$0.updateExcludedPackages(this$0.excludedPackages);
            }

        } else {
            Log.d("TAG", packageName);
            if (!this$0.excludedPackages.contains(packageName)) {
                this$0.excludedPackages.add(packageName);
                this$0.updateExcludedPackages(this$0.excludedPackages);
            }
        }
    }


    public ServiceCheckListener(PackageListAdapter adapter, PackageListAdapter.PackageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
