/*
 * Drives sign-up through the screens under Robolectric: name and email, then mobile number, then
 * the OTP, each built from the intent the previous screen started. Results travel back up the
 * chain by hand with receiveResult, since each activity is built on its own. The code to type is
 * read from the newest log entry tagged FirebaseAuth. The main looper is idled after each input
 * because the sign-in outcome is posted there.
 */
package official.pie.com.pie_official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.mukesh.OtpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import official.pie.com.common.SharedPreferenceHelper;

/** Sign-up and mobile-number verification, driven through the screens. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Shares the application the screens run in, so it reads back what they saved.
     */
    private final SharedPreferenceHelper preferences = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Any text listener fires, which is all the OTP screen needs to submit a code.
     */
    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Idling runs work the click posted, such as the sign-in outcome, before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest code the Auth stand-in "sent": {code, number, verification id}. */
    private static String[] sentCode() {
        // The last entry is taken, so after a resend this is the newer code; an empty log fails
        // here.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        // For "code 123456 for +919123456780 (verification v2)" the groups are 123456,
        // +919123456780 and v2; matches() demands that the whole message fit.
        Matcher m = Pattern.compile("code (\\d+) for (\\S+) \\(verification (.+)\\)").matcher(logs.get(logs.size() - 1).msg);
        assertTrue(m.matches());
        return new String[]{m.group(1), m.group(2), m.group(3)};
    }

    /** Submits a number on MobileNumberActivity; the OTP screen it asks for. */
    private static ShadowActivity.IntentForResult submitNumber(Activity mobile, String number) {
        type(mobile, R.id.et_mobile_number, number);
        click(mobile, R.id.btnSubmit);
        return shadowOf(mobile).getNextStartedActivityForResult();
    }

    private static Activity otpScreen(String number) {
        Activity mobile = Robolectric.buildActivity(MobileNumberActivity.class).setup().get();
        // A number the screen rejects makes submitNumber return null and this line throw, so
        // callers pass ten digits.
        return Robolectric.buildActivity(OTPViewActivity.class, submitNumber(mobile, number).intent).setup().get();
    }

    @Test
    public void signUpVerifiesTheNumberAndOpensHome() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, "Asha Rao");
        type(login, R.id.et_email_id, "asha@example.com");
        click(login, R.id.btnSubmit);
        assertEquals("Asha Rao", preferences.getSharedValue("name"));
        assertEquals("asha@example.com", preferences.getSharedValue("email"));
        ShadowActivity.IntentForResult toMobile = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(MobileNumberActivity.class.getName(), toMobile.intent.getComponent().getClassName());
        assertEquals(9009, toMobile.requestCode);

        Activity mobile = Robolectric.buildActivity(MobileNumberActivity.class, toMobile.intent).setup().get();
        ShadowActivity.IntentForResult toOtp = submitNumber(mobile, "9876543210");
        String[] sent = sentCode();
        // The ten typed digits are sent with +91 in front.
        assertEquals("+919876543210", sent[1]);
        assertEquals(4002, toOtp.requestCode);
        // This is the verification id the code was logged under, since FirebaseAuth finds the
        // pending code by that id.
        assertEquals(sent[2], toOtp.intent.getStringExtra("verificationId"));
        assertEquals("9876543210", toOtp.intent.getStringExtra("mobile_number"));

        Activity otp = Robolectric.buildActivity(OTPViewActivity.class, toOtp.intent).setup().get();
        type(otp, R.id.otp_view, sent[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9876543210", preferences.getSharedValue("mobile_number"));
        assertEquals(4002, shadowOf(otp).getResultCode());
        assertTrue(otp.isFinishing());

        // The OTP result is handed to the number screen by hand, which passes it on as result 9009
        // and finishes.
        shadowOf(mobile).receiveResult(toOtp.intent, 4002, null);
        assertEquals(9009, shadowOf(mobile).getResultCode());
        assertTrue(mobile.isFinishing());

        shadowOf(login).receiveResult(toMobile.intent, 9009, null);
        assertEquals("yes", preferences.getSharedValue("login"));
        assertEquals(HomeAcitivty.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void missingOrMalformedNameAndEmailShowErrorsAndBackStaysOnSignUp() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout name = login.findViewById(R.id.layoutName);
        TextInputLayout email = login.findViewById(R.id.layoutEmailID);
        click(login, R.id.btnSubmit);
        assertEquals(text(R.string.name_required), name.getError().toString());
        assertEquals(text(R.string.email_address_required), email.getError().toString());

        type(login, R.id.et_name, "Asha");
        // With no dot after the @ part, the email is reported as invalid, not missing, while the
        // now valid name loses its error.
        type(login, R.id.et_email_id, "asha@example");
        click(login, R.id.btnSubmit);
        assertNull(name.getError());
        assertEquals(text(R.string.email_address_invalid), email.getError().toString());
        // Nothing is started or saved while a field fails; N/A is read back for the unsaved name.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("N/A", preferences.getSharedValue("name"));

        type(login, R.id.et_email_id, "asha@example.com");
        click(login, R.id.btnSubmit);
        // A cancelled result from the number screen, as after back, leaves sign-up open and the
        // login flag unset.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        assertEquals("N/A", preferences.getSharedValue("login"));
    }

    @Test
    public void numberNotTenDigitsShowsErrorAndSendsNothing() {
        Activity mobile = Robolectric.buildActivity(MobileNumberActivity.class).setup().get();
        TextInputLayout layout = mobile.findViewById(R.id.layoutMobileNumber);
        for (String number : new String[]{"987654321", "98765432101"}) {
            assertNull(submitNumber(mobile, number));
            assertEquals(text(R.string.mobile_number_valid), layout.getError().toString());
        }
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());
    }

    @Test
    public void resendReplacesTheCodeAndOnlyTheNewestIsAccepted() {
        Activity otp = otpScreen("9123456780");
        String[] first = sentCode();
        OtpView code = otp.findViewById(R.id.otp_view);
        View resend = otp.findViewById(R.id.txtResendOtp);
        // Resend appears once 181 seconds of looper time have passed.
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(View.VISIBLE, resend.getVisibility());

        click(otp, R.id.txtResendOtp);
        String[] second = sentCode();
        assertEquals("+919123456780", second[1]);
        // A resend brings a new verification id, which later codes are checked against.
        assertFalse(first[2].equals(second[2]));

        code.setText(first[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The first code fails against the newest id: it is refused inline, the screen stays open
        // and resend stays offered.
        assertEquals(text(R.string.invalid_code), code.getError().toString());
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertFalse(otp.isFinishing());

        code.setText(second[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4002, shadowOf(otp).getResultCode());
    }

    @Test
    public void offlineCodeShowsRetryAndRetrySubmitsAgain() {
        Activity otp = otpScreen("9000000001");
        // Typed while offline, the code brings up the retry dialog instead of signing in.
        TestSupport.setOnline(false);
        type(otp, R.id.otp_view, sentCode()[0]);
        assertFalse(otp.isFinishing());
        // Connectivity is back before Retry, so the retried sign-in goes through; pressRetry idles
        // the looper for its outcome.
        TestSupport.setOnline(true);
        assertEquals(text(R.string.no_internet_body), TestSupport.pressRetry());
        assertEquals(4002, shadowOf(otp).getResultCode());
        assertEquals("9000000001", preferences.getSharedValue("mobile_number"));
    }
}
