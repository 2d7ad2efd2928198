/*
 * Lists the servers of the service saved under "LAST_SERVICE", taken from the JSON array under
 * that name in AppConfig.services. Each entry becomes a CountryInfo for CountryAdapter. A
 * SignalCheckRunnable for each entry is queued on a ten-thread pool and receives the adapter, so
 * the checks run alongside the UI. The click listener is attached to the adapter last. A JSON
 * error anywhere before that leaves the list without an adapter and is only logged.
 */
package com.rensavio.Activities;

import listeners.NavigationClickListener;
import listeners.SelectCountryListener;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import listeners.SignalCheckRunnable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CountryAdapter;

import models.CountryInfo;

import com.snapvpn.client.R;

import config.AppConfig;

import utils.PreferenceStore;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectCountryActivity extends AppCompatActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new NavigationClickListener(this, 4));
        // The window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        RecyclerView serverList = findViewById(R.id.rc_countries);
        // This name selects the array in AppConfig.services; getJSONArray throws when no array
        // exists under it.
        String serviceName = PreferenceStore.getString(this, "LAST_SERVICE", "");
        try {

            JSONArray countries = AppConfig.services.getJSONArray(serviceName);
            ArrayList<CountryInfo> countryInfoList = new ArrayList<>();
            // A missing "id", "Address", "Flag" or "ServerName" in any entry throws, so no list is
            // shown at all, not just that entry.
            for (int i = 0; i < countries.length(); i++) {
                CountryInfo countryInfo = new CountryInfo();
                countryInfo.id = countries.getJSONObject(i).getInt("id");
                countryInfo.address = countries.getJSONObject(i).getString("Address");
                countryInfo.flag = countries.getJSONObject(i).getString("Flag");
                countryInfo.serverName = countries.getJSONObject(i).getString("ServerName");
                countryInfoList.add(countryInfo);
            }
            CountryAdapter adapter = new CountryAdapter(this, countryInfoList);
            serverList.setAdapter(adapter);
            // Without a layout manager the RecyclerView would lay out no rows.
            serverList.setLayoutManager(new LinearLayoutManager(this));
            // At most 10 per-country tasks run at once. The rest wait in the pool's queue, and
            // shutdown lets the threads end once the queue is done.
            ExecutorService threadPool = Executors.newFixedThreadPool(10);
            for (CountryInfo countryInfo : countryInfoList) {
                threadPool.submit(new SignalCheckRunnable(this, countryInfo, adapter, 1));
            }
            threadPool.shutdown();
            // Selection handling is attached only after the list is shown and the checks are
            // queued.
            adapter.listener = new SelectCountryListener(this, adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_CANCELED to the caller for a back press.
        this.setResult(RESULT_CANCELED);
    }
}
