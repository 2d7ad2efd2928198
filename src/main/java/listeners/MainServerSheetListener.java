/*
 * Kind 0 builds a bottom-sheet dialog listing the servers of the last chosen service, starts a
 * signal check for each server on a worker pool, and sends row taps to a ServerPickHandler. Any
 * other kind opens the navigation drawer. The list is read from AppConfig.services under the name
 * stored as LAST_SERVICE, so that JSON must be loaded before the click. A parse error only logs a
 * stack trace, and no sheet is shown.
 */
package listeners;

import android.util.Log;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.LayoutMode;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.bottomsheets.BottomSheet;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.lifecycle.LifecycleExtKt;
import com.snapvpn.client.R;
import com.rensavio.Activities.MainActivity;

import actions.ServerSelectionListener;
import models.CountryInfo;
import app.ui.CountryAdapter;
import config.AppConfig;
import utils.PreferenceStore;
import util.ServerPickHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public final class MainServerSheetListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity target;
    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                ServerSelectionListener serverListener = new ServerSelectionListener(target);
                MaterialDialog dialog = new MaterialDialog(target, new BottomSheet(LayoutMode.WRAP_CONTENT));
                Integer layoutId = R.layout.server_sheet;
                if (layoutId != null) {
                    DialogCustomViewExtKt.customView(dialog, layoutId, null, false, false, false, false);
                    // customView must inflate the layout before getCustomView can return the view
                    // that holds rc_countries.
                    final RecyclerView rcCountries = DialogCustomViewExtKt.getCustomView(dialog).findViewById(R.id.rc_countries);

                    // Servers of the last chosen service
                    String lastService = PreferenceStore.getString(target, "LAST_SERVICE", "");
                    try {
                        // getJSONArray throws if no array is stored under the saved service name,
                        // which sends control to the catch with no sheet shown.
                        JSONArray serverArray = AppConfig.services.getJSONArray(lastService);
                        ArrayList<CountryInfo> arrayList = new ArrayList<>();
                        int length = serverArray.length();
                        // Each entry must have id, Address, Flag and ServerName. One missing or
                        // mistyped field throws and drops the whole list, not just that row.
                        for (int i = 0; i < length; i++) {
                            CountryInfo countryInfo = new CountryInfo();
                            countryInfo.id = serverArray.getJSONObject(i).getInt("id");
                            countryInfo.address = serverArray.getJSONObject(i).getString("Address");
                            countryInfo.flag = serverArray.getJSONObject(i).getString("Flag");
                            countryInfo.serverName = serverArray.getJSONObject(i).getString("ServerName");
                            arrayList.add(countryInfo);
                        }

                        final CountryAdapter adapter = new CountryAdapter(target, arrayList);
                        rcCountries.setAdapter(adapter);
                        rcCountries.setLayoutManager(new LinearLayoutManager(target));

                        // Up to 10 checks run at once; with 25 servers, 10 start and 15 wait in
                        // the queue. Each check gets the shared adapter so it can update the rows
                        // it belongs to.
                        ExecutorService threadPool = Executors.newFixedThreadPool(10);
                        for (CountryInfo country : arrayList) {
                            threadPool.submit(new SignalCheckRunnable(country, target, adapter, 2));
                        }
                        // shutdown stops new submissions but lets queued checks finish. The pool
                        // is not waited on, so the sheet is shown while checks are still running.
                        threadPool.shutdown();

                        // The pick handler gets the adapter, the ServerSelectionListener and the
                        // dialog, so a tap can act on the selection and close the sheet.
                        adapter.listener = new ServerPickHandler(target, adapter, serverListener, dialog);
                        // Ties the dialog to the activity's lifecycle before it is shown.
                        LifecycleExtKt.lifecycleOwner(dialog, target);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.show();
                        return;
                    } catch (Exception exception) {
                        // The stack trace is printed into a string so it can be written to the log
                        // under the Menu tag; the click then ends with no sheet.
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        exception.printStackTrace(printWriter);
                        printWriter.flush();
                        String trace = stringWriter.toString();
                        Log.e("Menu", trace);
                        return;
                    }
                }
                throw new IllegalArgumentException("customView: You must specify a resource ID or literal value");
            default:
                ((DrawerLayout) target.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                return;
        }
    }

    public MainServerSheetListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }
}
