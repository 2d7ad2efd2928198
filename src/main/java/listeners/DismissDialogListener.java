/*
 * Dialog button handler that only dismisses the dialog it is attached to; all three kinds do the
 * same thing.
 */
package listeners;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.kind) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }

    /**
     * Shared instance built with kind 2, which takes the default branch. The listener holds no
     * other state, so one instance can serve any dialog.
     */
    public static final DismissDialogListener instance = new DismissDialogListener(2);

    public DismissDialogListener(int kind) {
        this.kind = kind;
    }
}
