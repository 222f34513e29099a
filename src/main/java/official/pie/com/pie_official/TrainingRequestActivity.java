/*
 * Collects a training request through a form, checks it, and stores it in Firestore, then records
 * a matching admin notification. onCreate runs setup in a fixed order: toolbar, helpers, view
 * binding, prefill from intent extras, error-clearing watchers, then click handlers, so the views
 * exist before anything touches them. Pressing submit runs checkForNull and, only if every check
 * passes, addTrainingRequest. Its success callback chains into saveIntoNotification, which on
 * success closes the screen with result 1003. The progress dialog opened before the first write
 * stays up until the final callback in that chain, success or failure, hides it.
 */
package official.pie.com.pie_official;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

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

public class TrainingRequestActivity extends MasterActivity {

    Button btnSubmit;
    /**
     * et_modal_name may arrive prefilled and locked by getBunldeData; it and et_msg are the only
     * fields checkForNull never checks.
     */
    TextInputEditText et_modal_name, et_company_name, et_address, et_email_id, et_mobile_number, et_contact_person, et_start_date, et_msg;
    TextInputLayout layoutModalName, layoutCompanyName, layoutAddress, layoutEmailID, layoutMobileNumber, layoutContactPerson, layoutStartDate, layoutMsg;
    private SharedPreferenceHelper sharedPreferenceHelper;
    FirebaseFirestore db;
    /**
     * Created once in init and shared by showProgress and hideProgress, so both must be called
     * after init.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_request);
        setToolbar();
        init();
        findViewByID();
        getBunldeData();
        addTextChange();
        addClick();
    }

    /**
     * Prefills the modal name from the "modal" extra and disables the field so that value is sent
     * unchanged. The trimmed value is used only when the raw string is longer than one character.
     * If the key is absent, Bundle.getString returns null, the length call throws, and the catch
     * leaves the field empty and editable.
     */
    private void getBunldeData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getString("modal").length() > 1) {
                    et_modal_name.setText(bundle.getString("modal").trim());
                    et_modal_name.setEnabled(false);
                }
            }
        } catch (Exception e) {

        }
    }

    private void setToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just given the
        // layout's toolbar; this also shows the up arrow that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.training_request));
    }

    private void init() {
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        db = FirebaseFirestore.getInstance();
        progressDialog = new ProgressDialog();
    }

    private void showProgress(String message) {
        progressDialog.progressPopUp(TrainingRequestActivity.this, message);
    }

    private void hideProgress() {
        progressDialog.closeProgressPopUp();
    }

    /**
     * Must run before getBunldeData, addTextChange and addClick, which all dereference these
     * fields.
     */
    private void findViewByID() {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        et_modal_name = (TextInputEditText) findViewById(R.id.et_modal_name);
        layoutModalName = (TextInputLayout) findViewById(R.id.layoutModalName);
        et_company_name = (TextInputEditText) findViewById(R.id.et_company_name);
        layoutCompanyName = (TextInputLayout) findViewById(R.id.layoutCompanyName);
        et_address = (TextInputEditText) findViewById(R.id.et_address);
        layoutAddress = (TextInputLayout) findViewById(R.id.layoutAddress);
        et_contact_person = (TextInputEditText) findViewById(R.id.et_contact_person);
        layoutContactPerson = (TextInputLayout) findViewById(R.id.layoutContactPerson);
        et_email_id = (TextInputEditText) findViewById(R.id.et_email_id);
        layoutEmailID = (TextInputLayout) findViewById(R.id.layoutEmailID);
        et_mobile_number = (TextInputEditText) findViewById(R.id.et_mobile_number);
        layoutMobileNumber = (TextInputLayout) findViewById(R.id.layoutMobileNumber);
        et_start_date = (TextInputEditText) findViewById(R.id.et_start_date);
        layoutStartDate = (TextInputLayout) findViewById(R.id.layoutStartDate);
        et_msg = (TextInputEditText) findViewById(R.id.et_msg);
        layoutMsg = (TextInputLayout) findViewById(R.id.layoutMsg);
    }

    /**
     * Each watcher clears its layout's error after any edit, so a message set by checkForNull
     * disappears as soon as the user changes that field. This includes text set by code, such as
     * the date picker filling et_start_date.
     */
    private void addTextChange() {
        et_modal_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutModalName.setError(null);
            }
        });

        et_company_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutCompanyName.setError(null);
            }
        });

        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutAddress.setError(null);
            }
        });

        et_contact_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutContactPerson.setError(null);
            }
        });

        et_email_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutEmailID.setError(null);
            }
        });

        et_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutMobileNumber.setError(null);
            }
        });

        et_start_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutStartDate.setError(null);
            }
        });

        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                layoutMsg.setError(null);
            }
        });
    }

    private void addClick() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written unless every check passes; addTrainingRequest does its own
                // network check afterwards.
                if (checkForNull()) {
                    addTrainingRequest();
                }
            }
        });

        // The start date is set through the picker rather than typed, and the listener fills in
        // the text.
        et_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDate();
            }
        });
    }

    /**
     * Every check runs with no early return, so all invalid fields show their errors in one pass,
     * and the boolean is only cleared, never set back to true. Values are read through getText, so
     * input that is only spaces counts as empty.
     */
    private boolean checkForNull() {
        boolean isValid = true;
        if (getText(et_company_name).length() == 0) {
            layoutCompanyName.setError(getString(R.string.company_name_required));
            isValid = false;
        }

        if (getText(et_address).length() == 0) {
            layoutAddress.setError(getString(R.string.location_required));
            isValid = false;
        }

        if (getText(et_contact_person).length() == 0) {
            layoutContactPerson.setError(getString(R.string.contact_person_required));
            isValid = false;
        }

        if (getText(et_email_id).length() == 0) {
            layoutEmailID.setError(getString(R.string.email_address_required));
            isValid = false;
        }

        // Runs even when the field is empty, so when both email checks fail, this later setError
        // replaces the "required" message on the same layout.
        if (!CommonUtils.isValidEmail(getText(et_email_id))) {
            layoutEmailID.setError(getString(R.string.email_address_invalid));
            isValid = false;
        }

        if (getText(et_mobile_number).length() == 0) {
            layoutMobileNumber.setError(getString(R.string.mobile_number_required));
            isValid = false;
        }

        // The trimmed number must be exactly 6, 10, 11 or 13 characters long; for example,
        // "9876543210" has 10 and passes, while a 12-character entry fails. An empty field has
        // length 0, which is not in the set, so this invalid message overwrites the required
        // message set just above.
        if (getText(et_mobile_number).length() == 6
                || getText(et_mobile_number).length() == 10
                || getText(et_mobile_number).length() == 11
                || getText(et_mobile_number).length() == 13) {

        } else {
            layoutMobileNumber.setError(getString(R.string.mobile_number_invalid));
            isValid = false;
        }

        if (getText(et_start_date).length()==0) {
            layoutStartDate.setError(getString(R.string.start_date_required));
            isValid = false;
        }

        return isValid;
    }

    /**
     * Trims surrounding whitespace; both validation and the stored Firestore values use this
     * trimmed text.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and does not navigate to a parent; the call
        // still falls through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Date Methods
     */

    private OnSelectDateListener listener = new OnSelectDateListener() {
        @Override
        public void onSelect(List<Calendar> calendarList) {
            // The one-day picker hands over a list, and only its first entry is read.
            Calendar newDate = calendarList.get(0);
            // Produces a two-digit day, two-digit month and four-digit year joined by hyphens;
            // this text is what is later stored as start_date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            et_start_date.setText(simpleDateFormat.format(newDate.getTime()));
        }
    };

    private void openDate() {
        // Single-day picker type
        DatePickerBuilder builder = new DatePickerBuilder(this, listener).pickerType(CalendarView.ONE_DAY_PICKER);
        // minimumDate below is called on the builder after build() has already produced this
        // picker.
        DatePicker datePicker = builder.build();
        builder.minimumDate(Calendar.getInstance());
        datePicker.show();
    }

    private void addTrainingRequest() {
        // The connectivity check comes before showProgress, so when offline only the alert appears
        // and no dialog is left open.
        if (!new CommonUtils().isNetworkConnected(TrainingRequestActivity.this)) {
            AlertMessage alertMessage = new AlertMessage(TrainingRequestActivity.this,
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body),
                    TrainingRequestActivity.this);
            alertMessage.show();
            return;
        }
        showProgress(getString(R.string.adding_training_request));
        // Keys here are the Firestore field names of the training_request document; the modal name
        // and message are sent even though checkForNull does not require them.
        Map<String, Object> trainingRequest = new HashMap<>();
        trainingRequest.put("company_name", getText(et_company_name));
        trainingRequest.put("modal_name", getText(et_modal_name));
        trainingRequest.put("location", getText(et_address));
        trainingRequest.put("contact_person", getText(et_contact_person));
        trainingRequest.put("contact_number", getText(et_mobile_number));
        trainingRequest.put("email_address", getText(et_email_id));
        trainingRequest.put("start_date", getText(et_start_date));
        trainingRequest.put("msg", getText(et_msg));
        // Filled in by the Firestore server when it stores the document, not read from the device
        // clock.
        trainingRequest.put("request_date", FieldValue.serverTimestamp());
        // Links the request to the user through the email saved in shared preferences under
        // "email", whatever that stored value is at submit time.
        trainingRequest.put("register_user", sharedPreferenceHelper.getSharedValue("email"));
        // add() lets Firestore generate the document id, which the success callback passes on so
        // the notification can refer back to this request.
        db.collection("training_request")
                .add(trainingRequest)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        // The progress dialog is deliberately left open here because the
                        // notification write is still pending. The message text becomes the short
                        // description, the long description is empty, and the type is "3".
                        saveIntoNotification(getString(R.string.training_request), getText(et_msg), "", "3", documentReference.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed first write ends the chain: the dialog is hidden, an error
                        // alert is shown, and the activity stays open with the form intact.
                        hideProgress();
                        Log.e("Okey", "Error adding document", e);
                        AlertMessage alertMessage = new AlertMessage(TrainingRequestActivity.this,
                                getString(R.string.error),
                                getString(R.string.error_msg_server),
                                TrainingRequestActivity.this);
                        alertMessage.show();
                    }
                });

    }

    /**
     * Stores one admin_notification document. title, short_desc, long_desc and type come from the
     * caller, and id is the training request's generated document id. It is called only from
     * addTrainingRequest's success callback, so it always runs while the progress dialog is
     * showing.
     */
    private void saveIntoNotification(String title, String short_desc, String long_desc, String type, String id) {
        Map<String, Object> notification_map = new HashMap<>();
        notification_map.put("title", title);
        notification_map.put("short_desc", short_desc);
        notification_map.put("long_desc", long_desc);
        // Like request_date, this timestamp is assigned on the server when the document is
        // written.
        notification_map.put("notification_date", FieldValue.serverTimestamp());
        notification_map.put("type", type);
        notification_map.put("id", id);
        db.collection("admin_notification")
                .add(notification_map)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        hideProgress();
                        // The result code 1003 tells the launching screen that a request and its
                        // notification were both stored; it is set before finish so the caller
                        // receives it.
                        setResult(1003);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // If this write fails, the training_request document written earlier
                        // remains in Firestore; only the notification is missing, and the screen
                        // stays open with the error alert.
                        hideProgress();
                        Log.e("Okey", "Error adding document", e);
                        AlertMessage alertMessage = new AlertMessage(TrainingRequestActivity.this,
                                getString(R.string.error),
                                getString(R.string.error_msg_server),
                                TrainingRequestActivity.this);
                        alertMessage.show();
                    }
                });

    }
}
