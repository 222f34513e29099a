/*
 * Covers the four request forms from end to end, and the form's checks. The first test opens
 * VideoPlayer on a Dashboard video and taps each request button of the product row. It builds the
 * form from the started intent, submits it and reads the stored request and its admin notification
 * back from Firestore. The second builds a ServiceRequestActivity without extras and reads every
 * field's error through errors for empty input, each mobile-number length, e-mail shapes and the
 * offline case. It checks by count that nothing is stored.
 */
package official.pie.com.pie_official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static official.pie.com.pie_official.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import official.pie.com.common.SharedPreferenceHelper;

/** The request screens opened from the player's buttons, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Listed in the order errors reports them. The message field comes last and is expected to
     * show no error.
     */
    private static final int[] LAYOUTS = {R.id.layoutModalName, R.id.layoutCompanyName, R.id.layoutAddress, R.id.layoutContactPerson,
            R.id.layoutEmailID, R.id.layoutMobileNumber, R.id.layoutStartDate, R.id.layoutMsg};

    @Test
    @SuppressWarnings("unchecked")
    public void eachPlayerButtonStoresItsRequestAndNotifiesTheAdmin() throws Exception {
        TestSupport.startApp();
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).saveSharedValue("email", "buyer@example.com");
        // No title is passed, so VideoPlayer uses the cached "vidDash0001_T". A from_page of "0"
        // selects the Dashboard sheet.
        Intent video = new Intent().putExtra("video_id", "vidDash0001").putExtra("from_page", "0");
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, video).setup().get();
        RecyclerView rows = player.findViewById(R.id.my_recycler_view);
        // The arrays are read together by index. For i = 2, training, the request code is 1003,
        // the notification type is "3" and the date field is start_date.
        int[] buttons = {R.id.txtQuationRequest, R.id.txtCalibrationDate, R.id.txtTrainingRequest, R.id.txtServiceRequest};
        Class<?>[] screens = {QuotationRequestActivity.class, CalibrationRequestActivity.class, TrainingRequestActivity.class, ServiceRequestActivity.class};
        String[] kinds = {"quotation", "calibration", "training", "service"};
        int[] titles = {R.string.quotation_request, R.string.calibration_request, R.string.training_request, R.string.service_request};
        for (int i = 0; i < 4; i++) {
            // Row 1 is the product row that addProductRows adds after the text row, and it holds
            // the buttons.
            row(rows, 1).findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
            assertEquals(screens[i].getName() + " " + (1001 + i), started.intent.getComponent().getClassName() + " " + started.requestCode);
            Activity form = Robolectric.buildActivity((Class<Activity>) screens[i], started.intent).setup().get();
            assertEquals(player.getString(titles[i]), ((AppCompatActivity) form).getSupportActionBar().getTitle());
            EditText model = form.findViewById(R.id.et_modal_name);
            assertEquals("Aquaforce CP-200 Centrifugal Pump", model.getText().toString());
            // The product title arrives through the "modal" extra, fills the model field and locks
            // it.
            assertFalse(model.isEnabled());

            // A unique company name lets find pick out this run's document among older ones.
            String company = "Rao Water Works " + System.nanoTime();
            // The date is "2" followed by i: "20-12-2030" for i = 0.
            fill(form, company, "Plot 4, Ring Road", "Asha Rao", "asha@example.com", "9876543210", "2" + i + "-12-2030", "Please call first");
            form.findViewById(R.id.btnSubmit).performClick();
            // The form finishes only after the asynchronous store, so the test waits.
            TestSupport.waitFor(form::isFinishing);
            assertEquals(1001 + i, shadowOf(form).getResultCode());

            QueryDocumentSnapshot request = find(kinds[i] + "_request", "company_name", company);
            Map<String, Object> fields = request.getData();
            // Training stores its date as start_date, and the other three as service_date.
            String dateField = i == 2 ? "start_date" : "service_date";
            assertEquals("Aquaforce CP-200 Centrifugal Pump|Plot 4, Ring Road|Asha Rao|9876543210|asha@example.com|2" + i + "-12-2030|Please call first|buyer@example.com",
                    values(fields, "modal_name", "location", "contact_person", "contact_number", "email_address", dateField, "msg", "register_user"));
            assertTrue(fields.get("request_date") instanceof Timestamp);
            // The admin notification's id is the stored request's document id.
            Map<String, Object> notification = find("admin_notification", "id", request.getId()).getData();
            assertEquals(player.getString(titles[i]) + "|Please call first|" + (1 + i), values(notification, "title", "short_desc", "type"));
            assertTrue(notification.get("notification_date") instanceof Timestamp);
        }
    }

    @Test
    public void badInputShowsEveryErrorAndWritesNothing() {
        Activity form = Robolectric.buildActivity(ServiceRequestActivity.class).setup().get();
        // The count before any submit, compared again after each rejected submit.
        int stored = count("service_request");
        form.findViewById(R.id.btnSubmit).performClick();
        // One submit with every field empty flags every field except the message, in the order of
        // LAYOUTS.
        assertEquals(form.getString(R.string.modal_name_required) + "|" + form.getString(R.string.company_name_required) + "|"
                + form.getString(R.string.location_required) + "|" + form.getString(R.string.contact_person_required) + "|"
                + form.getString(R.string.email_address_invalid) + "|" + form.getString(R.string.mobile_number_invalid) + "|"
                + form.getString(R.string.start_date_required) + "|null", errors(form));
        set(form, R.id.et_company_name, "Rao Water Works");
        // Filling one field clears only that field's error.
        assertTrue(errors(form).startsWith(form.getString(R.string.modal_name_required) + "|null|"));

        // With the date still empty, each submit judges the mobile number and the e-mail address alone.
        fill(form, "Rao Water Works", "Plot 4", "Asha Rao", "asha@example.com", "", "", "");
        set(form, R.id.et_modal_name, "CP-200");
        // The prefixes of "98765432109876" run from 5 to 14 digits. Only lengths 6, 10, 11 and 13
        // pass: "9876543210" passes and "987654321098" fails.
        for (int length = 5; length <= 14; length++) {
            set(form, R.id.et_mobile_number, "98765432109876".substring(0, length));
            form.findViewById(R.id.btnSubmit).performClick();
            boolean passes = length == 6 || length == 10 || length == 11 || length == 13;
            assertEquals("null|null|null|null|null|" + (passes ? "null" : form.getString(R.string.mobile_number_invalid)) + "|"
                    + form.getString(R.string.start_date_required) + "|null", errors(form));
        }
        for (String email : new String[] {"asha@example", "asha.example.com", "asha@example.com"}) {
            set(form, R.id.et_email_id, email);
            form.findViewById(R.id.btnSubmit).performClick();
            // Index 4 of the errors string is the e-mail field. Only the address with both "@" and
            // a dot passes.
            assertEquals(email.equals("asha@example.com") ? "null" : form.getString(R.string.email_address_invalid), errors(form).split("\\|")[4]);
        }
        assertEquals(stored, count("service_request"));

        // Offline, good input gets the no-internet message and nothing is stored.
        set(form, R.id.et_mobile_number, "9876543210");
        set(form, R.id.et_start_date, "25-12-2030");
        // A null active network makes the device look offline to the form.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.btnSubmit).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(form.getString(R.string.no_internet_body), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(stored, count("service_request"));
        // The form stays open after the no-internet message.
        assertFalse(form.isFinishing());
    }

    /**
     * The texts follow the field order: company, address, contact, e-mail, mobile, date, message.
     * The model field is not set here.
     */
    private static void fill(Activity form, String... texts) {
        int[] fields = {R.id.et_company_name, R.id.et_address, R.id.et_contact_person, R.id.et_email_id, R.id.et_mobile_number, R.id.et_start_date, R.id.et_msg};
        for (int i = 0; i < fields.length; i++) {
            set(form, fields[i], texts[i]);
        }
    }

    private static void set(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /**
     * A field with no error returns null, which appends as "null".
     */
    private static String errors(Activity form) {
        StringBuilder errors = new StringBuilder();
        for (int layout : LAYOUTS) {
            errors.append(errors.length() == 0 ? "" : "|").append(((TextInputLayout) form.findViewById(layout)).getError());
        }
        return errors.toString();
    }

    /**
     * A missing key is appended as "null".
     */
    private static String values(Map<String, Object> fields, String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(values.length() == 0 ? "" : "|").append(fields.get(key));
        }
        return values.toString();
    }

    private static QuerySnapshot documents(String collection) {
        // get() is asynchronous. The test waits until it completes, and getResult then throws if
        // the task failed.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collection).get();
        TestSupport.waitFor(task::isComplete);
        return task.getResult();
    }

    private static QueryDocumentSnapshot find(String collection, String field, String value) {
        // Returns the first document whose field equals the value, and fails the test when none
        // does.
        for (QueryDocumentSnapshot document : documents(collection)) {
            if (value.equals(document.getData().get(field))) {
                return document;
            }
        }
        throw new AssertionError("no " + collection + " with " + field + " " + value);
    }

    private static int count(String collection) {
        return documents(collection).size();
    }
}
