/*
 * Wraps an AlertDialog for a KalonBand owner. The positive button sends the pending action code to
 * the owner and records a rated state of true. The negative and neutral buttons record false. Both
 * paths cancel and then dismiss the dialog.
 */
package uz.samarqand.abr.wiringscanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private KalonBand owner;
    private int pendingAction;

    /**
     * The context must be a KalonBand, or the cast below throws ClassCastException. Only mode 4
     * adds the second, negative button.
     */
    protected ConfirmDialog(Context context, int mode) {
        super(context);
        this.owner = (KalonBand) context;
        Resources res = context.getResources();
        setButton(BUTTON_POSITIVE, res.getString(R.string.ha),
                this);
        if (mode == 4) {
            setButton(BUTTON_NEGATIVE,
                    res.getString(R.string.ne), this);
        }
    }

    /**
     * Set this before the user clicks, since the positive button passes the stored code to the
     * owner. It stays 0 if never set.
     */
    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEUTRAL:
            case BUTTON_NEGATIVE:
                owner.setRatedState(false);
                this.cancel();
                this.dismiss();
                break;
        }
        // The owner runs the action before the rated state is set to true.
        if (which == BUTTON_POSITIVE) {
            owner.onDialogButton(pendingAction);
            owner.setRatedState(true);
            this.cancel();
            this.dismiss();
        }
    }
}
