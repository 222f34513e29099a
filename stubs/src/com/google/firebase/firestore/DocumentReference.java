// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): names a document that
// CollectionReference.add has stored.
package com.google.firebase.firestore;

public class DocumentReference {

    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
