/*
 * Checks where the launch screen sends the user once its requests finish, and how its retry dialog
 * recovers when the server is unreachable or the device is offline. Each launch is built fresh,
 * and TestSupport.nextScreen waits for the app screen it opens. Preferences written here and by
 * the screen carry over between launches within a test.
 */
package official.pie.com.pie_official;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import official.pie.com.common.SharedPreferenceHelper;

/** The launcher's routing after the real requests, and its retry dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private final SharedPreferenceHelper preferences = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());

    /**
     * Returns the class of the first app screen the launch opens, waiting for its requests.
     */
    private String start() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        return TestSupport.nextScreen().getComponent().getClassName();
    }

    @Test
    public void routesLoggedInUserHomeAndPendingReferralToItsVideoOnce() throws Exception {
        TestSupport.useStubServer();
        preferences.saveSharedValue("login", "yes");
        assertEquals(HomeAcitivty.class.getName(), start());

        // A pending referral routes to its video once and resets isReferrer to no, so the next
        // launch goes home again.
        preferences.saveSharedValue("isReferrer", "yes");
        preferences.saveSharedValue("videoId", "vidDash0002");
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent video = TestSupport.nextScreen();
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("vidDash0002", video.getStringExtra("video_id"));
        assertEquals("1", video.getStringExtra("from_notification"));
        assertEquals("no", preferences.getSharedValue("isReferrer"));

        assertEquals(HomeAcitivty.class.getName(), start());
    }

    @Test
    public void deadServerOrOfflineShowsRetryAndRetryCarriesOn() throws Exception {
        TestSupport.useDeadServer();
        Robolectric.buildActivity(SplashScreen.class).setup();
        // the menu sheet fails (id 10) and the dashboard it moves on to fails too (id 1)
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // Switched before Retry so the retried requests succeed; with no login flag the user then
        // lands on sign-up with the sheets cached.
        TestSupport.useStubServer();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_error_msg), TestSupport.pressRetry());
        assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen().getComponent().getClassName());
        assertEquals(true, preferences.getSharedValue("data").contains("\"Dashboard\""));

        // Offline only while the screen starts; online again before Retry, so the retry reaches
        // the server.
        TestSupport.setOnline(false);
        Robolectric.buildActivity(SplashScreen.class).setup();
        TestSupport.setOnline(true);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_body), TestSupport.pressRetry());
        assertEquals(LoginActivity.class.getName(), TestSupport.nextScreen().getComponent().getClassName());
        assertEquals(true, preferences.getSharedValue("menuData").contains("\"MenuItem\""));
    }
}
