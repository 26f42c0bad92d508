// Stand-in for the Firebase Cloud Storage service and SDK (neither can be had here): files are
// kept in the app's own files dir, under firebase-storage/.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The real SDK finds the app through its own content provider; this asks the process. */
    Context context() {
        return ActivityThread.currentApplication();
    }

    File fileAt(String path) {
        return new File(context().getFilesDir(), "firebase-storage" + path);
    }
}
