// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a collection of the
// in-memory store. add() stores a copy of the fields under a generated 20-character id, with
// FieldValue.serverTimestamp() values replaced by Timestamp.now(), and completes the task on the
// main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null, null, null, -1);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        Map<String, Object> fields = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            fields.put(entry.getKey(), value instanceof FieldValue ? Timestamp.now() : value);
        }
        String id = firestore.newId();
        firestore.documents(path).add(new QueryDocumentSnapshot(id, fields));
        final DocumentReference reference = new DocumentReference(id);
        final TaskCompletionSource<DocumentReference> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(reference);
            }
        });
        return source.getTask();
    }
}
