/*
 * Dialog button handler that calls onAction on the activity held by its ActionCallback. The kind
 * is stored and switched on, but each of the three branches makes the same call, so neither the
 * kind nor the pressed button changes the result.
 */
package listeners;

import android.content.DialogInterface;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActionCallback target;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.kind) {
            case 0:
                this.target.activity.onAction();
                return;
            case 1:
                this.target.activity.onAction();
                return;
            default:
                this.target.activity.onAction();
                return;
        }
    }

    public ActionDialogListener(ActionCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
