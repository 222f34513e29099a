package official.pie.com.pie_official;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import official.pie.com.common.CommonUtils;
import official.pie.com.common.ConfirmationAlertRetry;
import official.pie.com.common.ProgressDialog;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.volleyRequest.SingletonRequestQueue;

/**
 * Collects a 10-digit mobile number and starts Firebase phone verification for it with a "+91"
 * prefix. On instant verification it finishes with result 9009. Otherwise it opens OTPViewActivity
 * and passes that screen's 4002 result back as 9009.
 */
public class MobileNumberActivity extends MasterActivity implements ConfirmationAlertRetry.ConfirmationInterfaceRetry {
 
    private TextView txtWelcomeMessage;
    private TextInputLayout layoutMobileNumber;
    private TextInputEditText et_mobile_number;
    private Button btnSubmit;

    private ProgressDialog progressDialog = null;

    private SingletonRequestQueue requestQueue;
    private SharedPreferenceHelper sharedPreferenceHelper;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number);

        getInit();
        findViewByID();
        setOnClick();
        // Builds mCallbacks during onCreate, before the user can submit. sentMobileAuthention
        // passes mCallbacks into the options, so it must already be set.
        mobileCall();

        // Runs after findViewByID because it writes into txtWelcomeMessage.
        setInitData();
    }

    private void getInit(){
        requestQueue = SingletonRequestQueue.getInstance();
        sharedPreferenceHelper = new SharedPreferenceHelper(MobileNumberActivity.this);
        progressDialog = new ProgressDialog();
    }

    private void findViewByID(){
        layoutMobileNumber = findViewById(R.id.layoutMobileNumber);
        et_mobile_number = findViewById(R.id.et_mobile_number);
        btnSubmit = findViewById(R.id.btnSubmit);
        txtWelcomeMessage = findViewById(R.id.txtWelcomeMessage);
 
    }

    private void setInitData(){
        txtWelcomeMessage.setText("Hi "+sharedPreferenceHelper.getSharedValue("name")+", \n"+getString(R.string.please_confrim_mobile_number));
    }

    @Override
    public void onConfirmationCompleteRetry(int result, int dialogRetryId) {
        switch (dialogRetryId){
            case 1:
                if(result==1){
                    validateLoginDetails();
                }
                break;

            case 0:
                break;
        }
    }

    private void showProgress(String message){
        // A failure to show the dialog is ignored, so verification still starts without a progress
        // popup.
        try{
            progressDialog.progressPopUp(MobileNumberActivity.this,message,MobileNumberActivity.this);
        }catch (Exception e){
        }
    }

    private void hideProgress(){
        progressDialog.closeProgressPopUp();
    }

    private void validateLoginDetails(){
        new CommonUtils().hideSoftKeyBoard(MobileNumberActivity.this,et_mobile_number);
        // Only the trimmed length is checked. Exactly 10 characters goes on; 9 or 11 shows the
        // error and stops.
        if(et_mobile_number.getText().toString().trim().length()!=10){
            layoutMobileNumber.setError(getString(R.string.mobile_number_valid));
            return;
        }else{

            sentMobileAuthention(et_mobile_number.getText().toString().trim());
        }
    }

    private void setOnClick(){

        et_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error on any edit, so it disappears as soon as the user starts
                // correcting.
                layoutMobileNumber.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_mobile_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action submits. Returning false lets other actions keep
                // their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateLoginDetails();
                    return true;
                }
                return false;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateLoginDetails();
            }
        });
    }


    /**
     * When offline, shows a retry dialog with id 1. Choosing retry comes back through
     * onConfirmationCompleteRetry to validateLoginDetails.
     */
    private void sentMobileAuthention(String mobileNumber) {
        if (!new CommonUtils().isNetworkConnected(MobileNumberActivity.this)) {
            new ConfirmationAlertRetry(MobileNumberActivity.this,
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body),
                    MobileNumberActivity.this,MobileNumberActivity.this,1).show();
        } else {
            showProgress(getString(R.string.sending_otp));
            PhoneAuthOptions options =
                    PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                            .setPhoneNumber("+91"+mobileNumber)       // Phone number to verify
                            .setTimeout(5L, TimeUnit.SECONDS) // Timeout and unit
                            .setActivity(this)                 // Activity (for callback binding)
                            .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                            .build();
            PhoneAuthProvider.verifyPhoneNumber(options);
        }

    }

    private void mobileCall() {
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                sharedPreferenceHelper.saveSharedValue("mobile_number",et_mobile_number.getText().toString().trim());

                hideProgress();
                successMobileNumberIdentified();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.e("TAG", "onVerificationFailed", e);

                e.printStackTrace();
                // The progress popup is closed and the reason shown on the number field, so the
                // user stays on this screen and can submit again.
                hideProgress();

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    layoutMobileNumber.setError(getString(R.string.mobile_number_invalid));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    layoutMobileNumber.setError(getString(R.string.error));
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.e("TAG", "onCodeSent:" + verificationId);

                hideProgress();
                // A code was sent rather than auto-verified, so the user must type it on the OTP
                // screen, which needs this verificationId.
                callOtpViewToValidate(verificationId);
            }
        };
    }

    private void successMobileNumberIdentified(){
        // The caller sees 9009 both after instant verification and after a successful OTP screen.
        MobileNumberActivity.this.setResult(9009);
        MobileNumberActivity.this.finish();
    }

    private void callOtpViewToValidate(String verificationId){
        try {
            Intent intent = new Intent(MobileNumberActivity.this, OTPViewActivity.class);
            intent.putExtra("verificationId",verificationId);
            // Passes digits only; OTPViewActivity adds "+91" again when it resends.
            intent.putExtra("mobile_number", et_mobile_number.getText().toString().trim());
            // Request code 4002 matches the result code that OTPViewActivity sets on success.
            startActivityForResult(intent,4002);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 4002. Backing out of the OTP screen gives RESULT_CANCELED, so this
        // screen stays open.
        if (requestCode == 4002 && resultCode ==4002) {
            Log.e("mobile","Mobile number updated ...");
            successMobileNumberIdentified();
        }
    }


}
