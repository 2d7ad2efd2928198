/*
 * Shows a list of countries as RecyclerView rows. It highlights the row whose id matches
 * AppConfig.selectedCountryId and loads each flag image from the app's assets. onCreateViewHolder
 * inflates a row and keeps its views in a CountryViewHolder. onBindViewHolder fills those views
 * from the list item at that position and attaches a CountryClickListener, which reports the
 * tapped country to the adapter's listener field. The constructor does not set that field, so it
 * must be assigned before any row is tapped.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.snapvpn.client.R;

import config.AppConfig;
import interfaces.OnCountrySelectedListener;
import models.CountryInfo;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public final class CountryAdapter extends RecyclerView.Adapter {
    public List<CountryInfo> countries;
    public OnCountrySelectedListener listener;
    public Context context;

    public CountryAdapter(Context context, List<CountryInfo> countries) {
        this.countries = countries;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return countries.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CountryViewHolder holder = (CountryViewHolder) viewHolder;
        CountryInfo country = countries.get(position);

        // Selection is read from the shared AppConfig on every bind. After it changes, rows show
        // the new state only once they are rebound.
        if (country.id == AppConfig.selectedCountryId) {
            holder.checkedButton.setChecked(true);
            holder.itemView.setBackgroundResource(R.drawable.service_on);
        } else {
            holder.checkedButton.setChecked(false);
            holder.itemView.setBackgroundResource(R.drawable.service_off);
        }

        // Only a signal of exactly -1 gets the no-signal icon. Any other value, including other
        // negatives, shows the full icon.
        if (country.signal == -1) {
            holder.signalView.setImageResource(R.drawable.no_signal);
        } else {
            holder.signalView.setImageResource(R.drawable.full);
        }

        holder.nameView.setText(country.serverName);
        // Locale.ROOT keeps the asset name independent of the device locale, so a flag "DE" opens
        // "flags/de.png". country.flag must not be null.
        holder.flagView.setImageDrawable(getFlagDrawableFromPath(context, "flags/" + country.flag.toLowerCase(Locale.ROOT) + ".png"));


        // A new listener is made on each bind and captures this row's country, so a recycled view
        // reports the item it now shows.
        holder.itemView.setOnClickListener(new CountryClickListener(this,country));
    }

    // Loads the flag image from the app assets; returns null when it cannot be read.
    private Drawable getFlagDrawableFromPath(Context context, String path) {
        try {
            InputStream inputStream = context.getAssets().open(path);

            Drawable drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            return drawable;
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.country_view_holder, viewGroup, false);

        return new CountryViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse them without searching
     * again.
     */
    public final class CountryViewHolder extends RecyclerView.ViewHolder {
        public ImageView flagView;
        public ImageView signalView;
        public TextView nameView;
        public RadioButton checkedButton;

        public CountryViewHolder(View view) {
            super(view);

            flagView = view.findViewById(R.id.imgCountryFlag);
            signalView = view.findViewById(R.id.img_signal);
            nameView = view.findViewById(R.id.txtCountryName);
            checkedButton = view.findViewById(R.id.rd_checked);

        }
    }
}
