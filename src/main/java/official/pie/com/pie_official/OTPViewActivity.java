/*
 * Checks the code the user typed against the pending phone verification, and can request a new
 * code. The number and verificationId arrive as extras. The code is submitted either when the
 * OtpView reports it complete or when the submit button is pressed. Both the submit path and the
 * resend path check the network first; offline they show a retry dialog with id 1 or 2, which
 * onConfirmationCompleteRetry routes back to the same step. verificationId and countDownTimer are
 * shared between the callbacks. A resend replaces the id and restarts the 180-second countdown
 * that controls when the resend link is visible.
 */
package official.pie.com.pie_official;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import java.util.concurrent.TimeUnit;

import official.pie.com.common.CommonUtils;
import official.pie.com.common.ConfirmationAlertRetry;
import official.pie.com.common.ProgressDialog;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.volleyRequest.SingletonRequestQueue;

/**
 * Takes the code sent to the number from MobileNumberActivity and signs in with it to prove
 * ownership. It then signs out again and returns 4002. The code can be resent once the countdown
 * ends or a wrong code was typed.
 */
public class OTPViewActivity extends MasterActivity implements ConfirmationAlertRetry.ConfirmationInterfaceRetry {

    private OtpView otp_view;
    private Button btnSubmit;
    private TextView txtWelcomeMessage;
    private TextView txtCounter, txtResendOtp;

    private ProgressDialog progressDialog = null;

    private SingletonRequestQueue requestQueue;
    private SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * The trimmed ten-digit entry passed in by MobileNumberActivity, without a country code. "+91"
     * is prefixed only when a resend is requested.
     */
    private String mobileNumber = "";


    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Starts as the id from the extras and is replaced in onCodeSent after each resend.
     * authPhoneNumber pairs it with the typed code.
     */
    private String verificationId = "";

    /**
     * The same instance both signs in with the credential and signs out right after a success.
     */
    FirebaseAuth mAuth = FirebaseAuth.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_view);

        getInit();
        findViewByID();
        getData();
        setOnClick();
        // Must run in onCreate, because cancelTimer dereferences countDownTimer and can be reached
        // from a sign-in result or from onDestroy.
        startCounter();
    }

    private void getInit() {
        requestQueue = SingletonRequestQueue.getInstance();
        sharedPreferenceHelper = new SharedPreferenceHelper(OTPViewActivity.this);
        progressDialog = new ProgressDialog();

    }

    private void findViewByID() {

        txtWelcomeMessage = findViewById(R.id.txtWelcomeMessage);
        txtCounter = findViewById(R.id.txtCounter);
        txtResendOtp = findViewById(R.id.txtResendOtp);
        btnSubmit = findViewById(R.id.btnSubmit);
        otp_view = findViewById(R.id.otp_view);

    }

    private void getData() {
        Bundle extras = getIntent().getExtras();
        // Without extras, both fields stay "" and the welcome text keeps its layout default.
        if (extras != null) {
            mobileNumber = extras.getString("mobile_number");
            verificationId = extras.getString("verificationId");

            txtWelcomeMessage.setText(getString(R.string.please_type_the_verification_code_sent) + " " + mobileNumber);
        }
    }

    private void setOnClick() {

        // Both this listener and the submit button below feed the same authPhoneNumber path. The
        // button sends whatever has been typed so far.
        otp_view.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                Log.e("Otp", "IOTP " + otp);

                new CommonUtils().hideSoftKeyBoard(OTPViewActivity.this, otp_view);

                authPhoneNumber(otp);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonUtils().hideSoftKeyBoard(OTPViewActivity.this, otp_view);

                authPhoneNumber(otp_view.getText().toString().trim());
            }
        });

        txtResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentMobileAuthention(mobileNumber);
            }
        });
    }

    @Override
    public void onConfirmationCompleteRetry(int result, int dialogRetryId) {
        // Id 1 comes from the offline dialog in authPhoneNumber and id 2 from the one in
        // sentMobileAuthention. A result of 1 repeats that same step; any other result does
        // nothing.
        switch (dialogRetryId) {
            case 1:
                if (result == 1) {
                    authPhoneNumber(otp_view.getText().toString().trim());
                }
                break;

            case 2:
                if (result == 1) {
                    sentMobileAuthention(mobileNumber);
                }
                break;

            case 0:
                break;
        }
    }

    private void showProgress(String message) {
        try {
            // Any exception from showing the popup is swallowed, so authPhoneNumber still goes on
            // to sign in.
            progressDialog.progressPopUp(OTPViewActivity.this, message, OTPViewActivity.this);
        } catch (Exception e) {
        }
    }

    private void hideProgress() {
        progressDialog.closeProgressPopUp();
    }

    private void authPhoneNumber(String otp) {
        if (!new CommonUtils().isNetworkConnected(OTPViewActivity.this)) {
            new ConfirmationAlertRetry(OTPViewActivity.this,
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body),
                    OTPViewActivity.this, OTPViewActivity.this, 1).show();
        } else {
            showProgress(getString(R.string.validating));
            // After a resend, verificationId already holds the newer request's id, so the typed
            // code is checked against that request.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otp);
            signInWithPhoneAuthCredential(credential);
        }
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        // Passing the activity scopes the listener to it; the Task API removes such listeners when
        // the activity stops.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.e("TAG", "signInWithCredential:success");
                            hideProgress();
                            cancelTimer();

                            // The sign-in serves only to confirm the code. Signing out right away
                            // leaves no signed-in user behind.
                            signOut();

                            // Saves the number and returns 4002, which MobileNumberActivity's
                            // onActivityResult checks for both the request and result code.
                            successfullCloseOTPview();

                        } else {

                            hideProgress();
                            // cancelTimer hides the resend link, so it is shown again on the next
                            // line.
                            cancelTimer();
                            // The countdown stops here, so Resend is offered at once.
                            txtResendOtp.setVisibility(View.VISIBLE);

                            // Sign in failed, display a message and update the UI
                            Log.w("TAG", "signInWithCredential:failure", task.getException());
                            // A wrong code gets its own message; any other failure gets the
                            // generic error text.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid

                                otp_view.setError(getString(R.string.invalid_code));
                            } else {
                                otp_view.setError(getString(R.string.error));
                            }
                        }
                    }
                });
    }

    /**
     * Stays null until startCounter runs.
     */
    private CountDownTimer countDownTimer;

    private void startCounter() {
        txtCounter.setVisibility(View.VISIBLE);
        // Counts down 180000 ms in 1000 ms ticks. Integer division shows whole seconds, so 179500
        // ms displays as "179s".
        countDownTimer = new CountDownTimer(180000, 1000) {

            public void onTick(long millisUntilFinished) {
                txtCounter.setText(getString(R.string.waiting) + " " + millisUntilFinished / 1000 + "s");
                // Hiding the resend link on every tick keeps it hidden for the whole countdown,
                // including after a restart.
                txtResendOtp.setVisibility(View.GONE);
            }

            public void onFinish() {
                // Once the countdown ends, the counter is replaced by the resend link.
                txtCounter.setVisibility(View.GONE);
                txtResendOtp.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void cancelTimer() {
        countDownTimer.cancel();
        // Hides both the counter and the resend link; callers that want the link visible must show
        // it again.
        txtCounter.setVisibility(View.GONE);
        txtResendOtp.setVisibility(View.GONE);
    }

    private void signOut() {
        mAuth.signOut();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks no longer touch the views after the screen is destroyed.
        cancelTimer();
    }


    private void sentMobileAuthention(String mobileNumber) {
        if (!new CommonUtils().isNetworkConnected(OTPViewActivity.this)) {
            new ConfirmationAlertRetry(OTPViewActivity.this,
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body),
                    OTPViewActivity.this, OTPViewActivity.this, 2).show();
        } else {

            // Rebuilds the callbacks on every resend, so each request gets a fresh set.
            mobileCall();

            PhoneAuthOptions options =
                    PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                            .setPhoneNumber("+91"+mobileNumber)       // Phone number to verify
                            .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                            .setActivity(this)                 // Activity (for callback binding)
                            .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                            .build();

            PhoneAuthProvider.verifyPhoneNumber(options);

        }

    }

    private void successfullCloseOTPview(){
        sharedPreferenceHelper.saveSharedValue("mobile_number", mobileNumber);

        // Result code 4002 is what the caller's onActivityResult waits for.
        OTPViewActivity.this.setResult(4002);
        OTPViewActivity.this.finish();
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

                successfullCloseOTPview();
            }

            // A failed resend is only logged. The countdown and the resend link stay as they were.
            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w("TAG", "onVerificationFailed", e);

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }
            }

            @Override
            public void onCodeSent(String newVerificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.e("TAG", "onCodeSent:" + newVerificationId);

                // Later submissions pair the typed code with this new id.
                verificationId = newVerificationId;

                // Restarts a full 180-second countdown and hides the resend link until it runs
                // out.
                cancelTimer();
                startCounter();
            }
        };
    }

}
