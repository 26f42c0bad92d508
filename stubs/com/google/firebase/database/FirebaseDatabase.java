// Stand-in for the Firebase Realtime Database service and SDK (neither can be had here): one
// in-memory tree of values for the whole process. Listeners are answered later on the main thread,
// as the real service answers asynchronously.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> tree = new TreeMap<>();
    final List<DatabaseReference> listenedPaths = new ArrayList<>();
    final List<ValueEventListener> listeners = new ArrayList<>();
    private long lastPushId;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Keys made of the time in microseconds, always increasing, so later ones sort after. */
    synchronized String nextPushKey() {
        lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
        return String.format("-%019d", lastPushId);
    }

    void answerLater(final DatabaseReference ref, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(ref.getKey(), ref.read()));
            }
        });
    }

    /** Calls again every value listener whose path lies above or below the written one. */
    void written(String path) {
        for (int i = 0; i < listeners.size(); i++) {
            String listened = listenedPaths.get(i).path;
            if (path.startsWith(listened) || listened.startsWith(path)) {
                answerLater(listenedPaths.get(i), listeners.get(i));
            }
        }
    }
}
