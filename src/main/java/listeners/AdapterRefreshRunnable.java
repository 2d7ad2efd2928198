/*
 * Runnable that calls notifyDataSetChanged on a CountryAdapter so its list rebinds every row. The
 * kind is kept, but both branches do the same thing.
 */
package listeners;

import app.ui.CountryAdapter;

public final class AdapterRefreshRunnable implements Runnable {
    public final int kind;
    public final CountryAdapter adapter;

    public AdapterRefreshRunnable(CountryAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                this.adapter.notifyDataSetChanged();
                return;
            default:
                this.adapter.notifyDataSetChanged();
                return;
        }
    }
}
