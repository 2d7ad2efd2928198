/*
 * Click handler for the connected screen. Kind 0 starts ProfileActivity with an explicit intent.
 * Any other kind finds the drawer_layout view on the ConnectedActivity and opens its drawer from
 * the start edge.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.snapvpn.client.R;
import com.rensavio.Activities.ConnectedActivity;
import com.rensavio.Activities.ProfileActivity;

public final class ConnectedClickListener implements View.OnClickListener {
    public final int kind;
    public final ConnectedActivity target;
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Intent intent = new Intent(target, ProfileActivity.class);
                target.startActivity(intent);
                return;
            }
            default: {
                ((DrawerLayout) target.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                return;
            }
        }
    }

    public ConnectedClickListener(ConnectedActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }
}
