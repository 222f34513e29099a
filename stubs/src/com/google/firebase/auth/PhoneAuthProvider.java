// Stand-in for Firebase Auth (com.google.firebase:firebase-auth) phone sign-in. No SMS is sent:
// verifyPhoneNumber makes a verification id and a random 6-digit code, logs the code (tag
// "FirebaseAuth") in place of the SMS, keeps it as the pending code of that id, and reports back
// on the main thread. FirebaseAuth.signInWithCredential checks typed codes against it.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {

    // verification id -> the newest code sent for it
    static final Map<String, String> pendingCodes = new HashMap<>();

    private static final SecureRandom random = new SecureRandom();

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        final String number = options.phoneNumber;
        Handler main = new Handler(Looper.getMainLooper());
        if (number == null || !number.matches("\\+[0-9]{10,15}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect: " + number));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(verificationId, code);
        Log.i("FirebaseAuth", "code " + code + " for " + number + " (verification " + verificationId + ")");
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
