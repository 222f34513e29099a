// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): an immutable query over
// one collection of the in-memory store. get() keeps the documents whose whereIn field equals one
// of the values, sorts them by the orderBy field (documents without it go last), applies the
// limit, and completes the task on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final String whereField;
    private final List<?> whereValues;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, String whereField, List<?> whereValues,
          String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.whereField = whereField;
        this.whereValues = whereValues;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereIn(String field, List<?> values) {
        return new Query(firestore, path, field, new ArrayList<>(values), orderField, direction, limit);
    }

    /**
     * A second orderBy replaces the first here, while Firestore adds it as a further sort key.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, whereField, whereValues, field, direction, limit);
    }

    public Query limit(long limit) {
        return new Query(firestore, path, whereField, whereValues, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (QueryDocumentSnapshot document : firestore.documents(path)) {
            if (whereField == null || (document.data.containsKey(whereField)
                    && whereValues.contains(document.data.get(whereField)))) {
                found.add(document);
            }
        }
        if (orderField != null) {
            Collections.sort(found, new Comparator<QueryDocumentSnapshot>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    Object x = a.data.get(orderField);
                    Object y = b.data.get(orderField);
                    if (x == null || y == null) {
                        // Documents lacking the field stay and go last here, whereas Firestore
                        // leaves them out of an ordered query.
                        return x == null ? (y == null ? 0 : 1) : -1;
                    }
                    int c = ((Comparable<Object>) x).compareTo(y);
                    return direction == Direction.DESCENDING ? -c : c;
                }
            });
        }
        // Here a negative limit means no limit and 0 gives nothing, while Firestore throws for a
        // limit that is not positive.
        if (limit >= 0 && found.size() > limit) {
            found = new ArrayList<>(found.subList(0, (int) limit));
        }
        final QuerySnapshot snapshot = new QuerySnapshot(found);
        final TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(snapshot);
            }
        });
        return source.getTask();
    }
}
