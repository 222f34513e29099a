/*
 * Offers small helpers: a connectivity check, keyboard hiding, e-mail validation, and intents that
 * open a mail app, a URL or a phone call. Only isValidEmail and composeEmail are static; the other
 * helpers need an instance.
 */
package official.pie.com.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void hideSoftKeyBoard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token ties the request to the window that holds the view; flag 0 adds no conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null gives false, and the whole input must match the platform pattern, not merely
        // contain an address.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void composeEmail(String to, String subject, Context context) {
        // A mailto URI with ACTION_SENDTO offers only e-mail apps; the address is concatenated
        // without encoding.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    public void openURL(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void call(String number, Context context) {
        // ACTION_CALL dials at once and needs the CALL_PHONE permission, otherwise startActivity
        // throws a SecurityException.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }
}
