/*
 * Plays videos from a Home card and from a menu item, and checks the player's rows, its switch to
 * another video in place, and brochure downloads. Each test first runs the launch against the stub
 * server so sheets and video details are cached, then builds the screen it needs from an intent.
 * Lists fill asynchronously, so rows are reached through TestSupport.row and outcomes through
 * waitFor, which idles the main looper until a condition holds or 20 seconds pass.
 */
package official.pie.com.pie_official;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static official.pie.com.pie_official.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import official.pie.com.common.SharedPreferenceHelper;

/** Watching a video from its card, and brochures downloaded then opened from the saved file. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Static so the same directory serves every test in the class; it is created on first use in
     * keepOneStorage.
     */
    private static Path storage;
    private final SharedPreferenceHelper preferences = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());

    /** FileProvider keeps the first storage root it sees, while Robolectric gives each test a new one: keep one, as a phone does. */
    @Before
    public void keepOneStorage() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        // Set again before each test, as the environment is reset between them.
        ShadowEnvironment.setExternalStorageDirectory(storage);
    }

    @Test
    public void videoCardOpensPlayerWithTheProductRows() throws Exception {
        TestSupport.startApp();
        HomeAcitivty home = Robolectric.buildActivity(HomeAcitivty.class).setup().get();
        // Row 1 of Home holds a horizontal list of video cards; the first card is tapped.
        RecyclerView strip = row(home.findViewById(R.id.my_recycler_view), 1).findViewById(R.id.my_recycler_view);
        row(strip, 0).performClick();
        Intent intent = TestSupport.nextScreen();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        // The four extras are joined into one string, so a mismatch shows them all; Home cards
        // send from_page 0, menu items 1.
        assertEquals("vidDash0001 CP-200 Centrifugal Pump: overview 0 Dashboard", intent.getStringExtra("video_id") + " "
                + intent.getStringExtra("title") + " " + intent.getStringExtra("from_page") + " " + intent.getStringExtra("sheet_name"));

        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        RecyclerView rows = player.findViewById(R.id.my_recycler_view);
        // The player's list must hold four rows whose view types are 3, 4, 1 and 2, in that order.
        assertPlaying(player, "vidDash0001", "CP-200 Centrifugal Pump: overview", 3, 4, 1, 2);
        assertEquals("Aquaforce CP-200 Centrifugal Pump", text(row(rows, 0), R.id.title));
        assertTrue(text(row(rows, 0), R.id.message).startsWith("The CP-200 moves clean"));
        assertEquals(player.getString(R.string.download_brochure), text(row(rows, 1), R.id.txtDownloadBrochure));
        RecyclerView images = row(rows, 3).findViewById(R.id.my_recycler_view);
        assertEquals(2, images.getAdapter().getItemCount());
        ImageView image = row(images, 1).findViewById(R.id.img);
        TestSupport.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 32); // the 160-wide placeholder until fetched

        // The product's other video plays here, and the one that played moves to the list.
        RecyclerView videos = row(rows, 2).findViewById(R.id.my_recycler_view);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("CP-200: changing the mechanical seal", text(row(videos, 0), R.id.message));
        row(videos, 0).performClick();
        assertPlaying(player, "vidDash0002", "CP-200: changing the mechanical seal", 3, 4, 1, 2);
        // Tapping the other video reloads the same player; its rows are rebuilt, so row 2's inner
        // list is looked up again rather than reused, and it now lists the video that played
        // before.
        videos = row(rows, 2).findViewById(R.id.my_recycler_view);
        assertEquals("CP-200 Centrifugal Pump: overview", text(row(videos, 0), R.id.message));
    }

    @Test
    public void menuVideosReadTheMenuSheetAndLoneVideosPlayAlone() throws Exception {
        TestSupport.startApp();
        Intent menu = new Intent().putExtra("sheet_name", "Centrifugal").putExtra("menu_item_name", "Centrifugal Pumps");
        MenuItemsActivity items = Robolectric.buildActivity(MenuItemsActivity.class, menu).setup().get();
        RecyclerView list = items.findViewById(R.id.my_recycler_view);
        // The adapter is set after the menu sheet is read, so the test waits for it.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        row((RecyclerView) row(list, 0).findViewById(R.id.my_recycler_view), 0).performClick();
        Intent intent = TestSupport.nextScreen();
        assertEquals("1", intent.getStringExtra("from_page"));
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        assertPlaying(player, "vidDash0001", "CP-200 Centrifugal Pump: overview", 3, 4, 1, 2);
        RecyclerView videos = row(player.findViewById(R.id.my_recycler_view), 2).findViewById(R.id.my_recycler_view);
        // Opened from a menu item, the other-videos row lists a different video than the Home card
        // showed.
        assertEquals("CP-200: installation and priming", text(row(videos, 0), R.id.message));

        // A referred video brings only its id: the cached title; a video in no row plays alone.
        Intent referred = new Intent().putExtra("video_id", "vidDash0003").putExtra("from_notification", "1");
        // Three rows of types 3, 4 and 2 here; a video in no product row gets an empty list.
        assertPlaying(Robolectric.buildActivity(VideoPlayer.class, referred).setup().get(), "vidDash0003", "DM-40 Dosing Pump: setting the dose", 3, 4, 2);
        Intent lone = new Intent().putExtra("video_id", "vidLone0001").putExtra("title", "Lone video").putExtra("from_page", "0");
        assertPlaying(Robolectric.buildActivity(VideoPlayer.class, lone).setup().get(), "vidLone0001", "Lone video");
    }

    @Test
    public void brochureDownloadsOnceThenOpensTheSavedFile() throws Exception {
        TestSupport.startApp();
        HomeAcitivty home = Robolectric.buildActivity(HomeAcitivty.class).setup().get();
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        // The saved file's name joins the product title, _brochure_, a number and .pdf.
        String name = "Flowsense MF-50 Magnetic Flow Meter_brochure_3.pdf";
        row(list, 3).findViewById(R.id.txtBoucher).performClick();
        assertViewerOpens(name);
        // The saved file must match the stub server's brochure byte for byte, under PIE/Brochure
        // in external storage.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/drive/doc_mf50_brochure.pdf").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "PIE/Brochure/" + name).toPath()));
        // A preference keyed by the file name marks the brochure as saved.
        assertFalse(preferences.getSharedValue(name).equals("N/A"));
        assertEquals(home.getString(R.string.view_brochure), text(row(list, 3), R.id.txtBoucher));

        // With no server left, the next tap opens the saved file at once.
        TestSupport.useDeadServer();
        // With the server dead, the viewer opening proves the tap used the saved file instead of
        // downloading again.
        row(list, 3).findViewById(R.id.txtBoucher).performClick();
        assertViewerOpens(name);
    }

    @Test
    public void failedBrochureDownloadMarksAndOpensNothing() throws Exception {
        TestSupport.startApp();
        Intent intent = new Intent().putExtra("video_id", "vidDash0001").putExtra("from_page", "0");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        RecyclerView rows = player.findViewById(R.id.my_recycler_view);
        String name = "Aquaforce CP-200 Centrifugal Pump_brochure_1.pdf";
        File saved = new File(Environment.getExternalStorageDirectory(), "PIE/Brochure/" + name);
        TestSupport.useDeadServer();
        row(rows, 1).findViewById(R.id.txtDownloadBrochure).performClick();
        // No event marks a failed download, so the test waits 1.5 seconds, idling the looper,
        // before checking that nothing happened.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // A failure opens no viewer, leaves no mark or file, and keeps the download label.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals("N/A", preferences.getSharedValue(name));
        assertFalse(saved.exists());
        assertEquals(player.getString(R.string.download_brochure), text(row(rows, 1), R.id.txtDownloadBrochure));

        // A later tap, with the server back, downloads it.
        TestSupport.useStubServer();
        // The same row retries the download once the server is back.
        row(rows, 1).findViewById(R.id.txtDownloadBrochure).performClick();
        assertViewerOpens(name);
        assertEquals(player.getString(R.string.view_brochure), text(row(rows, 1), R.id.txtDownloadBrochure));
    }

    /**
     * Checks the YouTube embed URL last loaded in the web view, the title, the row count and each
     * row's view type; no types means an empty list.
     */
    private static void assertPlaying(VideoPlayer player, String videoID, String title, int... types) {
        assertEquals("https://www.youtube.com/embed/" + videoID, shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(title, ((TextView) player.findViewById(R.id.txtTitle)).getText().toString());
        RecyclerView list = player.findViewById(R.id.my_recycler_view);
        assertEquals(types.length, list.getAdapter().getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
        }
    }

    private static void assertViewerOpens(String name) {
        Intent[] viewer = new Intent[1];
        // Takes the next activity started on the application, whatever it is; the assertion below
        // fails if it is not the PDF viewer.
        TestSupport.waitFor(() -> (viewer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The URI must use the content scheme, as FileProvider gives, and its last segment must be
        // the brochure's file name.
        assertEquals(Intent.ACTION_VIEW + " application/pdf content " + name, viewer[0].getAction() + " " + viewer[0].getType() + " "
                + viewer[0].getData().getScheme() + " " + viewer[0].getData().getLastPathSegment());
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
