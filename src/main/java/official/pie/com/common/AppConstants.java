/*
 * Hands a local PDF file to whichever installed app can view PDFs, using a content URI instead of
 * a file path.
 */
package official.pie.com.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppConstants {

    /**
     * Opens the PDF in a viewer, through the app's FileProvider.
     */
    public static void openPDF(File file, Context context) {
        // The authority must match a FileProvider declared for "<package>.provider", and the file
        // must sit under one of its paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Without this grant the viewer app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
