package app.ui;

import android.view.View;

public final class ServiceClickListener implements View.OnClickListener {

    public final ServiceAdapter adapter;
    /**
     * This is an index into services as of bind time, so services must not change before the row
     * is rebound.
     */
    public final int position;

    @Override
    public final void onClick(View view) {
        ServiceAdapter this$0 = adapter;
        int $position = position;

        // Clicks do nothing while no listener is set.
        if (this$0.listener != null) this$0.listener.onServiceSelected(this$0.services.get($position));
    }

    public ServiceClickListener(ServiceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
