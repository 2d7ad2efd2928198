/*
 * Dispatches on kind: 4 resets MainActivity to its disconnected view, 5 runs
 * VpnProfileErrorRunnable kind 0 inline, and every other kind is treated as the PerAppActivity
 * load. That load scans the installed packages, sorts them by label and builds the
 * PackageListAdapter, which reads the stored exclusions, all on the calling thread. Only assigning
 * the adapter, attaching it and dismissing the progress dialog are posted to the UI thread.
 */
package listeners;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rensavio.Activities.MainActivity;
import com.rensavio.Activities.PerAppActivity;

import app.ui.PackageListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kind 4: a connection attempt on MainActivity failed. Kind 5: the VPN profile could not be read.
 * Kind 6: loads PerAppActivity's installed apps (off the UI thread), then shows them.
 */
public final class ScreenTaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ScreenTaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
                ((MainActivity) this.target).showDisconnected();
                return;
            case 5:
                // Runs on the current thread, without posting.
                new VpnProfileErrorRunnable((VpnProfileCallback) this.target, 0).run();
                return;
            default:
                final PerAppActivity activity = (PerAppActivity) this.target;
                PackageManager pm = activity.getPackageManager();
                final List<PackageInfo> apps = new ArrayList<>();
                final Map<String, String> labels = new HashMap<>();
                for (PackageInfo info : pm.getInstalledPackages(0)) {
                    // Same filter as the menu's "uncheck all".
                    if (info.versionName == null) continue;
                    // This app never appears in the list; establishTunnel always leaves it out of
                    // the tunnel anyway.
                    if (info.packageName.equals(activity.getPackageName())) continue;
                    apps.add(info);
                    // Each label is loaded once per package here, so the comparator does no
                    // PackageManager work; a null ApplicationInfo falls back to the package name.
                    labels.put(info.packageName, info.applicationInfo == null ? info.packageName : String.valueOf(info.applicationInfo.loadLabel(pm)));
                }
                Collections.sort(apps, new Comparator<PackageInfo>() {
                    @Override
                    public int compare(PackageInfo a, PackageInfo b) {
                        // Case-insensitive, so "camera" sorts before "Maps".
                        return labels.get(a.packageName).compareToIgnoreCase(labels.get(b.packageName));
                    }
                });
                final PackageListAdapter adapter = new PackageListAdapter(activity, apps);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.adapter = adapter;
                        activity.appsRecycler.setAdapter(adapter);
                        activity.progressDialog.dismiss();
                    }
                });
                return;
        }
    }
}
