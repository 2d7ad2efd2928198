/*
 * Lists service names and marks the one matching the last stored service with on drawables, blue
 * text and a blue radio tint. Every other row gets the off styling. Each bind attaches a
 * ServiceClickListener holding the row position, which passes that row's name to the adapter's
 * optional listener.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.snapvpn.client.R;
import com.rensavio.MyVPNApplication;

import listener.ServiceSelectListener;
import utils.PreferenceStore;

import java.util.List;

public final class ServiceAdapter extends RecyclerView.Adapter {
    public List<String> services;
    public ServiceSelectListener listener;
    /**
     * Each name is compared with this value. The empty default matches no non-empty name, so no
     * row is highlighted.
     */
    public String selectedService;

    public ServiceAdapter(List<String> services) {
        this.services = services;
        // The selected service is read once here. Later preference changes show only if
        // selectedService is reassigned and rows are rebound.
        this.selectedService = PreferenceStore.getString(MyVPNApplication.appContext, "LAST_SERVICE", "");
    }

    @Override
    public final int getItemCount() {
        return this.services.size();
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ServiceViewHolder holder = (ServiceViewHolder) viewHolder;

        String service = services.get(position);
        // The case-insensitive compare lets a stored "cisco" match "Cisco". selectedService must
        // not be null, or this call throws.
        if (selectedService.toLowerCase().equals(service.toLowerCase())) {
            holder.itemView.setBackgroundResource(R.drawable.service_on);
            holder.nameView.setTextColor(Color.parseColor("#0b57c5"));
            holder.iconView.setImageResource(R.drawable.icon_on);
            holder.radioButton.setChecked(true);
            holder.radioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0b57c5")));
        } else {
            holder.itemView.setBackgroundResource(R.drawable.service_off);
            holder.nameView.setTextColor(Color.parseColor("#a0a5a9"));
            holder.iconView.setImageResource(R.drawable.icon_off);
            holder.radioButton.setChecked(false);
            holder.radioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#eaedf3")));
        }
        // The name is set after the styling, so it is updated on every bind whichever branch ran.
        holder.nameView.setText(service);

        // The position is fixed at bind time. If the list changes without a rebind, a click
        // reports whatever name now sits at that index.
        holder.itemView.setOnClickListener(new ServiceClickListener(this, position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.service_view_holder, viewGroup, false);

        return new ServiceViewHolder(view);
    }

    public final class ServiceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public RadioButton radioButton;

        public ServiceViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.txtServiceName);
            iconView = view.findViewById(R.id.imageView22);
            radioButton = view.findViewById(R.id.rdButton);
        }
    }
}
