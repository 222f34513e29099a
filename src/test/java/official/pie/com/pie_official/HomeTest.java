/*
 * Drives HomeAcitivty the way the app reaches it. homeController saves login "yes", runs
 * SplashScreen, checks that it forwards to HomeAcitivty and builds that screen from the forwarded
 * intent. The tests read the home list, tap drawer entries through click, open Contact us and
 * answer its call-permission request through answer. They also count Timer threads while rows
 * rebind, and point the network at a socket that never answers. Intents the screens start are read
 * back through TestSupport.nextScreen or started.
 */
package official.pie.com.pie_official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import official.pie.com.bean.MenuModel;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.frag.ContactUs;

/** The hub: Home, the drawer menu and Contact us, reached from the start as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Preferences written through this application are the ones the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeShowsImagePagerThenOneSectionPerDashboardRow() throws Exception {
        // Saving this before the screen starts marks the pump's brochure as downloaded, so its row
        // says "View brochure" while the meter's says "Download brochure".
        new SharedPreferenceHelper(app).saveSharedValue("Aquaforce CP-200 Centrifugal Pump_brochure_1.pdf", "downloaded_pdf_file");
        HomeAcitivty home = startHome();
        RecyclerView list = home.findViewById(R.id.my_recycler_view);

        // Four rows: the image pager first, then one section for each of the three Dashboard rows.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(9, ((ViewPager) TestSupport.row(list, 0).findViewById(R.id.viewpager)).getAdapter().getCount());
        View pump = TestSupport.row(list, 1);
        assertEquals("Aquaforce CP-200 Centrifugal Pump", TestSupport.text(pump, R.id.txtTitle));
        assertEquals("End-suction pump for clean water up to 200 m3/h.", TestSupport.text(pump, R.id.txtDesc));
        RecyclerView videos = pump.findViewById(R.id.my_recycler_view);
        assertEquals("CP-200 Centrifugal Pump: overview", TestSupport.text(TestSupport.row(videos, 0), R.id.txtTitle));
        assertEquals("CP-200: changing the mechanical seal", TestSupport.text(TestSupport.row(videos, 1), R.id.txtTitle));
        assertEquals("View brochure", TestSupport.text(pump, R.id.txtBoucher));
        // The middle section shows no brochure text at all, unlike the first and third.
        assertEquals(View.GONE, TestSupport.row(list, 2).findViewById(R.id.txtBoucher).getVisibility());
        View meter = TestSupport.row(list, 3);
        assertEquals("Flowsense MF-50 Magnetic Flow Meter", TestSupport.text(meter, R.id.txtTitle));
        assertEquals("Download brochure", TestSupport.text(meter, R.id.txtBoucher));
    }

    @Test
    public void drawerOpensSheetsAndScreens() throws Exception {
        HomeAcitivty home = startHome();
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        // Only top-level entries are listed here, because children are counted only once their
        // group is expanded.
        assertEquals("[Home, Pumps, Flow Meters, Valves, Contact us, Notifications]", names(drawer).toString());

        // Pumps is a group: the first tap expands it, which puts "Dosing Pumps" in the list for
        // the next click. The sheet it opens is "Dosing", not its display name.
        click(home, "Pumps");
        assertTrue(drawer.isGroupExpanded(1));
        click(home, "Dosing Pumps");
        Intent sheet = TestSupport.nextScreen();
        assertEquals(MenuItemsActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("Dosing", sheet.getStringExtra("sheet_name"));
        assertEquals("Dosing Pumps", sheet.getStringExtra("menu_item_name"));

        // Flow Meters opens its sheet on a single tap.
        click(home, "Flow Meters");
        sheet = TestSupport.nextScreen();
        assertEquals("FlowMeters", sheet.getStringExtra("sheet_name"));
        assertEquals("Flow Meters", sheet.getStringExtra("menu_item_name"));

        click(home, "Notifications");
        assertEquals(NotificationListActivity.class.getName(), TestSupport.nextScreen().getComponent().getClassName());
    }

    @Test
    public void contactUsShowsBannersAndStaffAndCallsOncePermitted() throws Exception {
        HomeAcitivty home = startHome();
        click(home, "Contact us");
        Fragment contactUs = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(contactUs instanceof ContactUs);
        View view = contactUs.getView();
        RecyclerView staff = view.findViewById(R.id.my_recycler_view);
        // The staff list is filled only after the network answers, so the test waits for its
        // adapter.
        TestSupport.waitFor(() -> staff.getAdapter() != null);

        assertEquals(3, ((ViewPager) view.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(4, staff.getAdapter().getItemCount());
        View anita = TestSupport.row(staff, 0);
        assertEquals("Anita Rao", TestSupport.text(anita, R.id.txtName));
        assertEquals("Sales Manager", TestSupport.text(anita, R.id.txtPosition));
        assertEquals(View.VISIBLE, anita.findViewById(R.id.imgEmail).getVisibility());
        // The first person's e-mail icon is visible and the second's is gone.
        assertEquals(View.GONE, TestSupport.row(staff, 1).findViewById(R.id.imgEmail).getVisibility());
        anita.findViewById(R.id.imgEmail).performClick();
        // started drains every started intent, so later checks see only the intents started after
        // this one.
        assertEquals("[mailto:anita.rao@example.com]", started(Intent.ACTION_SENDTO));

        String[] call = {Manifest.permission.CALL_PHONE};
        // The first tap only asks for CALL_PHONE, and a denial starts no call.
        anita.findViewById(R.id.imCall).performClick();
        assertEquals(Arrays.asList(call), Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        answer(home, call, PackageManager.PERMISSION_DENIED);
        assertEquals("[]", started(Intent.ACTION_CALL));

        anita.findViewById(R.id.imCall).performClick();
        // The permission is granted on the application before the result is delivered, so the
        // screen's own check passes and the call carries the staff number.
        shadowOf(app).grantPermissions(call);
        answer(home, call, PackageManager.PERMISSION_GRANTED);
        assertEquals("[tel:+91 98765 43210]", started(Intent.ACTION_CALL));

        view.findViewById(R.id.txtTollFree).performClick();
        assertEquals("[tel:18001234567]", started(Intent.ACTION_CALL));
        view.findViewById(R.id.txtCompanyUrl).performClick();
        assertEquals("[https://www.pie-instruments.example]", started(Intent.ACTION_VIEW));
    }

    @Test
    public void rebindingTheImagePagerKeepsOneCarouselTimerThatEndsWithTheScreen() throws Exception {
        ActivityController<HomeAcitivty> home = homeController();
        RecyclerView list = home.get().findViewById(R.id.my_recycler_view);
        // With no view cache, moving to row 3 and back rebinds the pager row each time.
        list.setItemViewCacheSize(0);
        TestSupport.row(list, 0);
        int timers = timerThreads();
        for (int i = 0; i < 3; i++) {
            TestSupport.row(list, 3);
            TestSupport.row(list, 0);
        }
        // Three rebinds must leave as many Timer threads as the first bind did. Ending a timer's
        // thread is not immediate, hence the wait.
        TestSupport.waitFor(() -> timerThreads() == timers);
        home.pause().stop().destroy();
        // Destroying the screen must end exactly one carousel timer.
        TestSupport.waitFor(() -> timerThreads() == timers - 1);
    }

    @Test
    public void contactUsLeftBeforeItsRequestFailsStaysQuiet() throws Exception {
        HomeAcitivty home = startHome();
        ShadowLog.reset();
        // Port 0 binds any free port. The socket accepts connections but never replies, and
        // pie.server sends every Volley URL there through SingletonRequestQueue.route. Once the
        // try block closes the socket, the pending request can only fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("pie.server", "http://127.0.0.1:" + silent.getLocalPort());
            click(home, "Contact us");
            click(home, "Home");
        }
        // The failure is logged under "Error.Response" after the user has left Contact us, and it
        // must not open a dialog.
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("Error.Response").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Answers the latest permission ask the way the system does. */
    private static void answer(HomeAcitivty home, String[] permissions, int result) {
        ShadowActivity.IntentForResult ask;
        // Other intents started for a result are skipped until the permission request is found. If
        // there is none, ask becomes null and the loop throws.
        do {
            ask = shadowOf(home).getNextStartedActivityForResult();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(ask.intent.getAction()));
        // The permission names and results are sent back in the request intent's own extras, as
        // the system does.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number, so this counts the live timers.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return count;
    }

    private HomeAcitivty startHome() throws Exception {
        return homeController().get();
    }

    private ActivityController<HomeAcitivty> homeController() throws Exception {
        TestSupport.useStubServer();
        // With login "yes", SplashScreen forwards to HomeAcitivty, as checked below. AppStartTest
        // covers the path to LoginActivity.
        new SharedPreferenceHelper(app).saveSharedValue("login", "yes");
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = TestSupport.nextScreen();
        assertEquals(HomeAcitivty.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeAcitivty.class, next).setup();
    }

    private static List<String> names(ExpandableListView drawer) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            names.add(((MenuModel) drawer.getItemAtPosition(i)).menuName);
        }
        return names;
    }

    /** Taps the drawer entry of that name, as a user does. */
    private static void click(HomeAcitivty home, String name) {
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        int position = names(drawer).indexOf(name);
        // getChildAt takes an index among the views on screen, hence the subtraction. Idling the
        // main looper runs posted work such as fragment changes.
        drawer.performItemClick(drawer.getChildAt(position - drawer.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the intents with that action started since the last call. */
    private String started(String action) {
        // The queue is drained, so each call reports only intents started since the previous call.
        List<String> found = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                found.add(intent.getDataString());
            }
        }
        return found.toString();
    }
}
