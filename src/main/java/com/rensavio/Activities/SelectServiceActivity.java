/*
 * Builds the service list from the key names of AppConfig.services, in the order JSONObject.keys()
 * yields them, and shows it in a RecyclerView through ServiceAdapter.
 */
package com.rensavio.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.NavigationClickListener;

import app.ui.ServiceAdapter;

import com.snapvpn.client.R;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;

import handlers.ServiceSelectionListener;

/**
 * Offers every top-level key of AppConfig.services as a selectable service. Selection is handled by
 * ServiceSelectionListener.
 */
public class SelectServiceActivity extends AppCompatActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new NavigationClickListener(this, 5));
        ArrayList<String> services = new ArrayList<>();

        RecyclerView serviceList = findViewById(R.id.rc_services);

        // Only the names are copied, so an empty services object gives an empty list.
        Iterator<String> iterator = AppConfig.services.keys();
        while (iterator.hasNext()) {
            services.add(iterator.next());
        }
        ServiceAdapter adapter = new ServiceAdapter(services);
        serviceList.setAdapter(adapter);
        serviceList.setLayoutManager(new LinearLayoutManager(this));
        // The selection listener gets this activity and is attached after the adapter is in place.
        adapter.listener = new ServiceSelectionListener(this);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // A back press reports RESULT_CANCELED to the caller.
        this.setResult(RESULT_CANCELED);
    }
}
