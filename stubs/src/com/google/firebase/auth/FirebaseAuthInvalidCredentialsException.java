// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): thrown for a malformed phone
// number or a verification code that does not match.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(message);
    }
}
