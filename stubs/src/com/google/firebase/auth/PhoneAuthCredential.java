// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): holds a verification id and
// the code the user typed for it, to be checked by FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId;
    final String code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
