/*
 * Keeps at most one spinner dialog: opening a new one first closes the one before, and
 * closeProgressPopUp dismisses it.
 */
package official.pie.com.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner with a message.
 */
public class ProgressDialog {
    private Dialog dialog;

    public void progressPopUp(Context context, String message) {
        // Prevents repeated calls from stacking dialogs on top of each other.
        closeProgressPopUp();
        LinearLayout layout = new LinearLayout(context);
        // These values are raw pixels, not density-independent units.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(message);
        layout.addView(textView);
        dialog = new Dialog(context);
        // The back button cannot close it, so the caller must call closeProgressPopUp.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }

    public void progressPopUp(Context context, String message, Activity activity) {
        progressPopUp(context, message);
    }

    public void closeProgressPopUp() {
        // Closing before anything was opened, or closing twice, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
