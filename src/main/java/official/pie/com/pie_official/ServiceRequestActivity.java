/*
 * Collects a service request form, checks it, and writes it to Firestore, then writes an admin
 * notification that points to the new request document. onCreate sets up the toolbar, shared
 * helpers, views, an optional prefilled model name, watchers that clear errors, and click
 * handlers. On submit, checkForNull gates addServiceRequest; that write's success callback calls
 * saveIntoNotification, whose success sets requestResult as the activity result and finishes. The
 * progress dialog opens before the first write and closes on either write's failure or after the
 * second write succeeds.
 */
package official.pie.com.pie_official;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.DatePicker;
import com.applandeo.materialcalendarview.builders.DatePickerBuilder;
import com.applandeo.materialcalendarview.listeners.OnSelectDateListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import official.pie.com.common.AlertMessage;
import official.pie.com.common.CommonUtils;
import official.pie.com.common.ProgressDialog;
import official.pie.com.common.SharedPreferenceHelper;

public class ServiceRequestActivity extends MasterActivity {

    /**
     * Source of the "email" value saved as register_user on each request.
     */
    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * One dialog shared by both writes: opened in addServiceRequest and closed only in the failure
     * callbacks or the final success callback.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Each input pairs with the TextInputLayout of the same stem on the next line, which shows
     * that field's validation error.
     */
    TextInputEditText et_modal_name, et_company_name, et_address, et_contact_person, et_msg, et_start_date, et_mobile_number, et_email_id;
    TextInputLayout layoutModalName, layoutCompanyName, layoutAddress, layoutContactPerson, layoutMsg, layoutStartDate, layoutMobileNumber, layoutEmailID;
    Button btnSubmit;
    /**
     * Assigned in init; both the request write and the notification write go through it.
     */
    FirebaseFirestore db;
    // What this form stores: its collection, admin notification type, result code and title.
    protected String requestCollection = "service_request";
    /**
     * Stored as the "type" field of the admin notification, not on the request itself.
     */
    protected String notificationType = "4";
    /**
     * Set as the activity result only after both writes succeed; failures and the home button
     * leave the result unset.
     */
    protected int requestResult = 1004;
    /**
     * A string resource id, resolved with getString for both the toolbar title and the
     * notification title.
     */
    protected int requestTitle = R.string.service_request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentView must come before any findViewById, and findViewByID must
        // run before getBunldeData, addTextChange and addClick, since those dereference the view
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request);
        setToolbar();
        init();
        findViewByID();
        getBunldeData();
        addTextChange();
        addClick();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(requestTitle));
    }

    private void init() {
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        db = FirebaseFirestore.getInstance();
        progressDialog = new ProgressDialog();
    }

    /**
     * Prefills and locks the model name when the launching intent carries a "modal" extra. The
     * length test uses the untrimmed value, so "A" is ignored while "AB" is set. A missing "modal"
     * key makes getString return null, and the resulting exception is swallowed, so the field
     * stays empty and editable.
     */
    private void getBunldeData() {
        try {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                if (extra.getString("modal").length() > 1) {
                    et_modal_name.setText(extra.getString("modal").trim());
                    // Disabled so the submitted model_name matches what the launching screen
                    // passed.
                    et_modal_name.setEnabled(false);
                }

            }
        } catch (Exception e) {
        }
    }

    private void showProgress(String msg) {
        progressDialog.progressPopUp(this, msg);
    }

    private void hideProgress() {
        progressDialog.closeProgressPopUp();
    }

    /**
     * Binds each input and its layout; every later method assumes these fields are non-null.
     */
    private void findViewByID() {
        btnSubmit = findViewById(R.id.btnSubmit);
        et_modal_name = findViewById(R.id.et_modal_name);
        layoutModalName = findViewById(R.id.layoutModalName);


        et_company_name = findViewById(R.id.et_company_name);
        layoutCompanyName = findViewById(R.id.layoutCompanyName);

        et_address = findViewById(R.id.et_address);
        layoutAddress = findViewById(R.id.layoutAddress);

        et_contact_person = findViewById(R.id.et_contact_person);
        layoutContactPerson = findViewById(R.id.layoutContactPerson);

        et_email_id = findViewById(R.id.et_email_id);
        layoutEmailID = findViewById(R.id.layoutEmailID);


        et_mobile_number = findViewById(R.id.et_mobile_number);
        layoutMobileNumber = findViewById(R.id.layoutMobileNumber);

        et_start_date = findViewById(R.id.et_start_date);
        layoutStartDate = findViewById(R.id.layoutStartDate);

        et_msg = findViewById(R.id.et_msg);
        layoutMsg = findViewById(R.id.layoutMsg);


    }

    /**
     * Each watcher clears its layout's error after any edit, so an error shown by checkForNull
     * disappears as soon as the user changes that field.
     */
    private void addTextChange() {
        et_modal_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutModalName.setError(null);
            }
        });
        et_company_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutCompanyName.setError(null);
            }
        });
        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutAddress.setError(null);
            }
        });
        et_contact_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutContactPerson.setError(null);
            }
        });
        et_email_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutEmailID.setError(null);
            }
        });
        et_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutMobileNumber.setError(null);
            }
        });
        // The date picker sets this field's text programmatically, which also fires this watcher
        // and clears a pending start date error.
        et_start_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutStartDate.setError(null);
            }
        });
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutMsg.setError(null);
            }
        });

    }

    private void addClick() {
        // Nothing is written unless every check in checkForNull passes.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkForNull()) {
                    addServiceRequest();
                }
            }
        });
        // The start date is filled from the picker rather than typed.
        et_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDate();
            }
        });

    }

    /**
     * Runs every check without returning early, so all invalid fields show errors at once; the
     * result is false if any check failed. The message field is not checked and may be empty.
     */
    private boolean checkForNull() {
        boolean result = true;
        if (getText(et_modal_name).length() == 0) {
            layoutModalName.setError(getString(R.string.modal_name_required));
            result = false;
        }
        if (getText(et_company_name).length() == 0) {
            layoutCompanyName.setError(getString(R.string.company_name_required));
            result = false;
        }
        if (getText(et_address).length() == 0) {
            layoutAddress.setError(getString(R.string.location_required));
            result = false;
        }

        if (getText(et_contact_person).length() == 0) {
            layoutContactPerson.setError(getString(R.string.contact_person_required));
            result = false;
        }
        if (getText(et_email_id).length() == 0) {
            layoutEmailID.setError(getString(R.string.email_address_required));
            result = false;
        }
        // Runs even when the empty check above fired; when both call setError, this later message
        // replaces the "required" one.
        if (!CommonUtils.isValidEmail(getText(et_email_id))) {
            layoutEmailID.setError(getString(R.string.email_address_invalid));
            result = false;
        }

        if (getText(et_mobile_number).length() == 0) {
            layoutMobileNumber.setError(getString(R.string.mobile_number_required));
            result = false;
        }
        // Only trimmed lengths 6, 10, 11 or 13 pass. For example, "98765" (5 characters) fails. An
        // empty field fails here too, so the "invalid" message replaces the "required" one.
        if (!(getText(et_mobile_number).length() == 6 || getText(et_mobile_number).length() == 10 || getText(et_mobile_number).length() == 11 || getText(et_mobile_number).length() == 13)) {
            layoutMobileNumber.setError(getString(R.string.mobile_number_invalid));
            result = false;
        }
        if (getText(et_start_date).length() == 0) {
            layoutStartDate.setError(getString(R.string.start_date_required));
            result = false;

        }


        return result;
    }

    /**
     * Trims, so a field holding only spaces counts as empty, and every stored value is trimmed.
     */
    private String getText(TextInputEditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses only the first Calendar in the list, since openDate builds a single-day picker.
     */
    private OnSelectDateListener listener = new OnSelectDateListener() {
        @Override
        public void onSelect(List<Calendar> calendar) {
            Calendar c = calendar.get(0);
            // Day and month are zero-padded. For example, day 5 of month 3 becomes "05-03-"
            // followed by the four-digit year, and that string is saved as service_date.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            et_start_date.setText(sdf.format(c.getTime()));
        }
    };

    /**
     * Builds and shows a one-day picker whose selection is delivered to the listener above.
     */
    private void openDate() {
        DatePickerBuilder builder = new DatePickerBuilder(this, listener)
                .pickerType(CalendarView
                        .ONE_DAY_PICKER);
        DatePicker datePicker = builder.build();
        builder.minimumDate(Calendar.getInstance());
        datePicker.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks connectivity first. When offline it only shows an alert, and the progress dialog is
     * never opened. When online it builds the request map from trimmed field values and adds it to
     * requestCollection, which lets Firestore assign the document id.
     */
    private void addServiceRequest() {
        CommonUtils commonUtils = new CommonUtils();
        if (commonUtils.isNetworkConnected(this)) {
            showProgress(getString(R.string.adding_calibration_request));
            Map<String, Object> serviceRequest = new HashMap<>();
            serviceRequest.put("company_name", getText(et_company_name));
            serviceRequest.put("modal_name", getText(et_modal_name));
            serviceRequest.put("location", getText(et_address));
            serviceRequest.put("contact_person", getText(et_contact_person));
            serviceRequest.put("contact_number", getText(et_mobile_number));
            serviceRequest.put("email_address", getText(et_email_id));
            serviceRequest.put("service_date", getText(et_start_date));
            serviceRequest.put("msg", getText(et_msg));
            // The server fills in this timestamp when the write is applied, not the device clock.
            serviceRequest.put("request_date", FieldValue.serverTimestamp());
            // Links the request to the account email kept in shared preferences.
            serviceRequest.put("register_user", sharedPreferenceHelper.getSharedValue("email"));

            db.collection(requestCollection)
                    .add(serviceRequest)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            // The progress dialog stays open because the second write follows. The
                            // message becomes the short description, the long description is
                            // empty, and the new document id lets the notification refer back to
                            // the request.
                            saveIntoNotification(getString(requestTitle), getText(et_msg), "", notificationType, documentReference.getId());


                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The activity stays open with its inputs intact, so the user can
                            // submit again.
                            hideProgress();
                            Log.e("Okey", "Error adding document", e);
                            AlertMessage alertMessage = new AlertMessage(ServiceRequestActivity.this, getString(R.string.error),
                                    getString(R.string.error_msg_server), ServiceRequestActivity.this);
                            alertMessage.show();
                        }
                    });

        } else {
            AlertMessage alertMessage = new AlertMessage(this, getString(R.string.no_internet_title), getString(R.string.no_internet_body), this);
            alertMessage.show();
        }
    }

    /**
     * The second write, made only after the request document exists, in the fixed
     * "admin_notification" collection. The two writes are separate. If this one fails, the request
     * document remains, and a later submit adds another request document.
     */
    private void saveIntoNotification(String title, String short_desc, String long_desc, String type, String id) {
        Map<String, Object> notification_map = new HashMap<>();
        notification_map.put("title", title);
        notification_map.put("short_desc", short_desc);
        notification_map.put("long_desc", long_desc);
        notification_map.put("notification_date", FieldValue.serverTimestamp());
        notification_map.put("type", type);
        notification_map.put("id", id);

        db.collection("admin_notification")
                .add(notification_map)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        hideProgress();
                        // The result code is set before finish so the launching activity receives
                        // it. No data intent is attached.
                        ServiceRequestActivity.this.setResult(requestResult);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Same failure handling as the first write: close the progress dialog,
                        // log, and show the server error alert without leaving the screen.
                        hideProgress();
                        Log.e("Okey", "Error adding document", e);
                        AlertMessage alertMessage = new AlertMessage(ServiceRequestActivity.this, getString(R.string.error),
                                getString(R.string.error_msg_server), ServiceRequestActivity.this);
                        alertMessage.show();
                    }
                });

    }
}
