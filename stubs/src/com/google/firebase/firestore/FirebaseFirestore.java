// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): an in-memory store in
// the single instance, keeping each collection's documents in insertion order.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /**
     * Data lives only in this map and ends with the process, unlike Firestore, which keeps it on
     * its servers.
     */
    private final Map<String, List<QueryDocumentSnapshot>> collections = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    List<QueryDocumentSnapshot> documents(String path) {
        List<QueryDocumentSnapshot> documents = collections.get(path);
        if (documents == null) {
            documents = new ArrayList<>();
            collections.put(path, documents);
        }
        return documents;
    }

    String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }
}
