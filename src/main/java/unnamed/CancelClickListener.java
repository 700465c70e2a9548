package unnamed;

import android.content.DialogInterface;

/** The biometric prompt's 取消 button: answers false, since the prompt reports nothing else then. */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final MethodResult result;

    public CancelClickListener(MethodResult result) {
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.success(false);
    }
}
