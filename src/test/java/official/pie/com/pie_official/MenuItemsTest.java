/*
 * Opens MenuItemsActivity directly with the sheet_name and menu_item_name extras the drawer
 * passes, after TestSupport.useStubServer. One test reads a served sheet: its products, the video
 * titles fetched and cached under "<id>_T", and the image carousel. The other checks the retry
 * dialog for a sheet the server lacks and for one whose rows are not products.
 */
package official.pie.com.pie_official;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import official.pie.com.common.SharedPreferenceHelper;

/** A menu entry's sheet, as the drawer opens it, from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemsTest {

    @Test
    public void sheetShowsProductsImagesAndFetchedVideosAndCarouselReachesLastImage() throws Exception {
        MenuItemsActivity activity = open("FlowMeters", "Flow Meters");
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // The list is filled after the sheet arrives, so the test waits for its adapter.
        TestSupport.waitFor(() -> list.getAdapter() != null);

        assertEquals("Flow Meters", activity.getSupportActionBar().getTitle().toString());
        // The Flow Meters sheet gives two products.
        assertEquals(2, list.getAdapter().getItemCount());
        View meter = TestSupport.row(list, 0);
        assertEquals("Flowsense MF-50 Magnetic Flow Meter", TestSupport.text(meter, R.id.txtTitle));
        // The fetched video title is cached under "<id>_T", the same key VideoPlayer falls back
        // to.
        assertEquals("MF-50 Magnetic Flow Meter: installation",
                new SharedPreferenceHelper(activity).getSharedValue("vidFlow0001_T"));
        RecyclerView videos = meter.findViewById(R.id.my_recycler_view);
        assertEquals("MF-50 Magnetic Flow Meter: installation", TestSupport.text(TestSupport.row(videos, 0), R.id.txtTitle));
        assertEquals("Flowsense TF-20 Turbine Flow Meter", TestSupport.text(TestSupport.row(list, 1), R.id.txtTitle));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // The carousel ticks after 0.5 s and then every 3 s: the second tick shows the second image.
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void sheetTheServerLacksOrThatCannotBeReadShowsRetryDialog() throws Exception {
        // BallValves is a sheet the server does not have.
        open("BallValves", "Ball Valves");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The server could not be reached. Please try again.",
                TestSupport.text(dialog.getWindow().getDecorView(), android.R.id.message));

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);

        // Rows without the product fields: the spinner goes and the same dialog is offered.
        Dialog retried = ShadowDialog.getLatestDialog();
        MenuItemsActivity staff = open("EmployeImage", "Staff");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != retried);
        assertEquals("The server could not be reached. Please try again.",
                TestSupport.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals(View.GONE, staff.findViewById(R.id.companyProgess).getVisibility());
    }

    private static MenuItemsActivity open(String sheet, String name) throws Exception {
        TestSupport.useStubServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuItemsActivity.class)
                .putExtra("sheet_name", sheet).putExtra("menu_item_name", name);
        // setup() takes the screen through create, start and resume, which starts the fetch.
        return Robolectric.buildActivity(MenuItemsActivity.class, intent).setup().get();
    }
}
