/*
 * Lets the user choose which installed apps are excluded, shown in a RecyclerView through
 * PackageListAdapter. onCreate shows a spinner dialog that cannot be cancelled and hands the
 * package scan to a ScreenTaskRunnable on AsyncTask's shared executor, so the UI thread stays
 * free. The adapter field stays null until it is assigned outside this class, so both menu actions
 * check it first. One menu item fills adapter.excludedPackages with every listed package and the
 * other empties it; each then pushes the list through updateExcludedPackages and redraws.
 */
package com.rensavio.Activities;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import listeners.ScreenTaskRunnable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.NavigationClickListener;

import app.ui.PackageListAdapter;

import com.snapvpn.client.R;

import java.util.ArrayList;
import java.util.List;

public class PerAppActivity extends AppCompatActivity {
    /**
     * Created in onCreate and read in onDestroy, which therefore relies on onCreate having run.
     */
    public ProgressDialog progressDialog;
    public RecyclerView appsRecycler;
    public PackageListAdapter adapter;
    public LinearLayoutManager layoutManager;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (progressDialog.isShowing()) progressDialog.dismiss();

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_app);

        final View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new NavigationClickListener(this, 1));

        appsRecycler = findViewById(R.id.recycler_apps);
        // Item changes must not resize the RecyclerView itself, which lets it skip full layout
        // passes.
        appsRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        appsRecycler.setLayoutManager(layoutManager);

        progressDialog = new ProgressDialog(this, R.style.VPNApplicationProgress);
        progressDialog.setTitle("Retrieving");
        progressDialog.setMessage("Retrieving installed applications");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // The scan runs in the background while the dialog blocks input until something dismisses
        // it.
        AsyncTask.execute(new ScreenTaskRunnable(this, 6));
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.per_app_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int itemID = item.getItemId();
        switch (itemID) {
            // Fills the excluded list with every installed package, then pushes it to the adapter.
            // nav_checkall below does the opposite and empties it.
            case R.id.nav_uncheckall: {
                if (adapter != null) {

                    ArrayList<String> apps = new ArrayList<>();
                    // Flag 0 asks for no extra package data; versionName and packageName are
                    // filled anyway.
                    List<PackageInfo> packages = adapter.context.getPackageManager().getInstalledPackages(0);

                    for (int i = 0; i < packages.size(); ++i) {
                        PackageInfo packageInfo = packages.get(i);
                        // Packages with no versionName are skipped, and so is this app, so it
                        // never lands in its own exclude list.
                        if (packageInfo.versionName == null) continue;
                        if (packageInfo.packageName.equals(adapter.context.getPackageName())) continue;

                        apps.add(packageInfo.packageName);

                    }
                    // The same list instance is both assigned and passed to updateExcludedPackages.
                    adapter.excludedPackages = apps;
                    adapter.updateExcludedPackages(apps);
                    adapter.notifyDataSetChanged();
                }
                break;
            }

            case R.id.nav_checkall: {
                if (adapter != null) {
                    // Clears the existing excluded list in place, then hands that same emptied list
                    // back to the adapter.
                    adapter.excludedPackages.clear();
                    adapter.updateExcludedPackages(adapter.excludedPackages);
                    adapter.notifyDataSetChanged();
                }
                break;
            }

            default:
        }
        // Both handled items still fall through to the superclass, so the method returns its
        // result, not true.
        return super.onOptionsItemSelected(item);
    }
}
