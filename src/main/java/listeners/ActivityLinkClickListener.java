/*
 * Click handler shared by three screens, chosen by kind. Kind 0 casts the target to LoginActivity
 * and hands the key "ShopUrl" to ApiRequestFactory.openUrl, kind 1 goes back on a
 * NewsListActivity, and any other kind makes the same ShopUrl call for a ProfileActivity.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rensavio.Activities.LoginActivity;
import com.rensavio.Activities.NewsListActivity;
import com.rensavio.Activities.ProfileActivity;

import utils.ApiRequestFactory;

public final class ActivityLinkClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity target;
    @Override
    public final void onClick(View view) {
        // The kind must match the target's real class, or the cast in that branch throws
        // ClassCastException.
        switch(this.kind)  {
            case 0:
                ApiRequestFactory.openUrl((LoginActivity) this.target, "ShopUrl");
                return;
            case 1:
                ((NewsListActivity) this.target).onBackPressed();
                return;
            default:
                ApiRequestFactory.openUrl((ProfileActivity) this.target, "ShopUrl");
                return;
        }
    }

    public ActivityLinkClickListener(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
