// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a marker value that
// CollectionReference.add replaces with the time of the write.
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
