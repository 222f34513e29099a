/*
 * Builds a dialog with a title, a message and an OK button that only closes it; nothing appears
 * until show() is called.
 */
package official.pie.com.common;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import official.pie.com.pie_official.R;

/**
 * A message with an OK button.
 */
public class AlertMessage {
    private AlertDialog.Builder builder;

    public AlertMessage(Context context, String title, String message, Object host) {
        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null);
    }

    /**
     * Each call builds and shows a new dialog from the same builder.
     */
    public void show() {
        builder.show();
    }
}
