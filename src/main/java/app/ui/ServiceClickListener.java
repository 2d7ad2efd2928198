/*
 * Reports a tapped service row's name to the ServiceAdapter's listener and does nothing when no
 * listener is set.
 */
package app.ui;

import android.view.View;

public final class ServiceClickListener implements View.OnClickListener {

    public final ServiceAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        // The name is looked up in services at click time, using the position stored at bind time.
        if (adapter.listener != null) adapter.listener.onServiceSelected(adapter.services.get(position));
    }

    public ServiceClickListener(ServiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
