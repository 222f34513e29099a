/*
 * The constructor starts the whole job: a worker thread streams the URL into the target file, then
 * posts the outcome through a main-looper Handler to the listener. download creates the folder,
 * routes the URL through SingletonRequestQueue.route, copies the body in 8 KB chunks and removes
 * any partial file on failure. No object state is kept, so the instance itself need not be held.
 */
package official.pie.com.common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import official.pie.com.pie_official.R;
import official.pie.com.volleyRequest.SingletonRequestQueue;

/**
 * Downloads a file off the main thread to <external storage>/<app_name_folder>/Brochure/<name>,
 * starting at once, and calls back on the main thread with the file, or null when it failed.
 */
public class DownloadTask {

    public interface DownloadCompleteInterface {
        void onDownloadCompleted(File fileDownloaded, String fileName);
    }

    public DownloadTask(Context context, final String url, final String fileName, final DownloadCompleteInterface listener) {
        // Resolved on the calling thread, where the Context is used; the worker only receives the
        // File.
        final File folder = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name_folder) + "/Brochure");
        // Bound to the main looper so the listener can touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(url, new File(folder, fileName));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The file name goes back with the result so the listener can key its
                        // records by it, as HomeFragment does with its preferences.
                        listener.onDownloadCompleted(file, fileName);
                    }
                });
            }
        }).start();
    }

    private static File download(String url, File file) {
        try {
            // The mkdirs result is ignored; if the folder cannot be made, FileOutputStream throws
            // and the catch below handles it.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(SingletonRequestQueue.route(url)).openConnection();
            // Thirty seconds to connect and thirty seconds for any single read; a timeout throws
            // into the catch.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // getInputStream throws on an HTTP error status, so an error page is never saved; both
            // streams are closed even when copying fails.
            try (InputStream inputStream = connection.getInputStream();
                 OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream, and only the bytes actually read are written.
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            }
            return file;
        } catch (Exception e) {
            // Removes a partly written file so a later check does not find a truncated one; null
            // tells the listener that the download failed.
            file.delete();
            return null;
        }
    }
}
