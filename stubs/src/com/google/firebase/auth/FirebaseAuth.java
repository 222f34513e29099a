// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): signs in with a phone
// credential when its code is the pending code that PhoneAuthProvider made for its verification
// id. No signed-in user is kept.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(final PhoneAuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        final String expected = PhoneAuthProvider.pendingCodes.get(credential.verificationId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (expected != null && expected.equals(credential.code)) {
                    source.setResult(new AuthResult() {
                    });
                } else {
                    source.setException(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_VERIFICATION_CODE", "The sms verification code is invalid."));
                }
            }
        });
        return source.getTask();
    }

    public void signOut() {
        // Nothing is kept for a signed-in user, so there is nothing to drop.
    }
}
