/*
 * RecyclerView adapter that lists the given installed packages, each row with a label, an icon and
 * a check box. The excluded package names are loaded from PreferenceStore when the adapter is
 * built. onBindViewHolder checks a row exactly when its package is not in that list, and each bind
 * attaches a fresh ServiceCheckListener that holds the adapter and the row. updateExcludedPackages
 * replaces the list and writes it back, so the rows and the stored setting agree.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.snapvpn.client.R;

import utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps with a check box each. Checked means the app goes through the tunnel; unchecked
 * ones are kept in excludedPackages and stored under EXCLUDED_APPS.
 */
public final class PackageListAdapter extends RecyclerView.Adapter {
    public final Context context;
    public List<PackageInfo> apps;
    public List<String> excludedPackages;

    public PackageListAdapter(Context context, List<PackageInfo> apps) {
        this.context = context;
        this.apps = apps;
        // A new ArrayList, so later changes here do not alter the list PreferenceStore returned.
        this.excludedPackages = new ArrayList<>(PreferenceStore.getExcludedApps(context));
    }

    /**
     * Keeps the caller's list itself rather than a copy and stores it at once; rows already on
     * screen are not rebound here.
     */
    public final void updateExcludedPackages(List<String> packages) {
        excludedPackages = packages;
        PreferenceStore.putExcludedApps(context, packages);
    }

    @Override
    public final int getItemCount() {
        return apps.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PackageViewHolder holder = (PackageViewHolder) viewHolder;
        PackageInfo app = apps.get(position);
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = app.applicationInfo;

        // A package without ApplicationInfo shows its package name and the platform's default
        // activity icon instead.
        holder.name.setText(info != null ? pm.getApplicationLabel(info) : app.packageName);
        holder.icon.setImageDrawable(info != null ? pm.getApplicationIcon(info) : pm.getDefaultActivityIcon());
        // The old listener is removed first, so setting the recycled row's state does not count as
        // a user change.
        holder.checkbox.setOnCheckedChangeListener(null);
        // contains is a linear scan over excludedPackages for each bound row.
        holder.checkbox.setChecked(!excludedPackages.contains(app.packageName));
        holder.checkbox.setOnCheckedChangeListener(new ServiceCheckListener(this, holder));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.package_row, viewGroup, false);

        return new PackageViewHolder(view);
    }

    public final class PackageViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public CheckBox checkbox;

        public PackageViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.imgAppIcon);
            name = view.findViewById(R.id.txtAppName);
            checkbox = view.findViewById(R.id.chkApp);
        }
    }
}
