/*
 * Starts whatever activity the manifest names as launcher, after TestSupport.useStubServer, and
 * checks where it leads and what it has cached by then. With no saved login the next screen must
 * be LoginActivity, and the preferences must hold the menu JSON, the Dashboard sheet and the entry
 * "vidDash0003_I".
 */
package official.pie.com.pie_official;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import official.pie.com.common.SharedPreferenceHelper;

/** The start: the manifest's launcher, run against the stub server until it opens its next screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherLoadsSheetsAndVideosThenOpensNextScreen() throws Exception {
        TestSupport.useStubServer();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is looked up by class name from the launch intent, so the test follows the
        // manifest. setup() takes the activity through create, start and resume.
        Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();

        Intent next = TestSupport.nextScreen();
        System.out.println("Started " + launch.getComponent().getShortClassName() + ", which opened " + next.getComponent().getShortClassName());

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(context);
        assertEquals(true, preferences.getSharedValue("menuData").contains("\"MenuItem\""));
        assertEquals(true, preferences.getSharedValue("data").contains("\"Dashboard\""));
        assertEquals(true, preferences.getSharedValue("vidDash0003_I").contains("thumb_dash3"));
    }
}
