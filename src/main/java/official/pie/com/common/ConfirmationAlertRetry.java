/*
 * Builds a dialog that cannot be dismissed without a button and reports the chosen button to a
 * listener. Nothing appears until show() is called.
 */
package official.pie.com.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import official.pie.com.pie_official.R;

/**
 * Dialog with Retry and Cancel. Retry calls back (1, id) and Cancel (0, id), id being the one the
 * caller gave, so the caller knows which step to run again.
 */
public class ConfirmationAlertRetry {

    /**
     * One listener can serve several of these dialogs, since the id comes back unchanged with each
     * result.
     */
    public interface ConfirmationInterfaceRetry {
        void onConfirmationCompleteRetry(int result, int dialogRetryId);
    }

    private AlertDialog.Builder builder;

    public ConfirmationAlertRetry(Context context, String title, String message, Object host,
                                  final ConfirmationInterfaceRetry listener, final int id) {
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after a button click, so the listener needs no
                        // dismiss call.
                        listener.onConfirmationCompleteRetry(1, id);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmationCompleteRetry(0, id);
                    }
                });
    }

    /**
     * Each call builds and shows a new dialog from the same builder.
     */
    public void show() {
        builder.show();
    }
}
