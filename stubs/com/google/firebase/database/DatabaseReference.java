// Stand-in for the Firebase Realtime Database SDK (not served here): a path in the in-memory tree
// of FirebaseDatabase.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase db;
    /** "" for the root, otherwise "/a/b". */
    final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    /**
     * No check is made on the key's characters here, whereas the real SDK throws on '.', '#', '$',
     * '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path + "/" + pathString.replaceAll("^/+|/+$", ""));
    }

    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        synchronized (db) {
            write(value);
        }
        db.written(path);
    }

    public void updateChildren(Map<String, Object> update) {
        synchronized (db) {
            for (Map.Entry<String, Object> e : update.entrySet()) {
                child(e.getKey()).write(e.getValue());
            }
        }
        db.written(path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.answerLater(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listenedPaths.add(this);
        db.listeners.add(listener);
        db.answerLater(this, listener);
        return listener;
    }

    /**
     * The receiver's path is not checked: the first registration of this listener at any path is
     * dropped, whereas the real SDK removes it only from the query it was added to.
     */
    public void removeEventListener(ValueEventListener listener) {
        int i = db.listeners.indexOf(listener);
        if (i >= 0) {
            db.listeners.remove(i);
            db.listenedPaths.remove(i);
        }
    }

    /** A copy of the value at this path, null when there is none. */
    Object read() {
        Object node = db.tree;
        for (String key : segments()) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private void write(Object value) {
        String[] keys = segments();
        if (keys.length == 0) {
            db.tree.clear();
            if (value instanceof Map) db.tree.putAll((Map<String, Object>) copy(value));
            return;
        }
        Map<String, Object> node = db.tree;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], copy(value));
        }
    }

    private String[] segments() {
        return path.isEmpty() ? new String[0] : path.substring(1).split("/+");
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            out.put(String.valueOf(e.getKey()), copy(e.getValue()));
        }
        return out;
    }
}
