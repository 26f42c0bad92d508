// Stand-in for the Firebase Cloud Storage SDK (not served here): a path in FirebaseStorage's
// folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path + "/" + pathString.replaceAll("^/+|/+$", ""));
    }

    /** Copies the bytes that the Uri names into this path. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> result = new TaskCompletionSource<>();
        File target = storage.fileAt(path);
        target.getParentFile().mkdirs();
        try (InputStream in = storage.context().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            target.delete();
            result.setException(e);
            return result.getTask();
        }
        result.setResult(new UploadTask.TaskSnapshot(new StorageMetadata(this)));
        return result.getTask();
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        File file = storage.fileAt(path);
        if (file.isFile()) {
            // A file Uri of the local copy, where the real SDK hands out an https download URL;
            // the task is also already done on return, unlike the real asynchronous one.
            result.setResult(Uri.fromFile(file));
        } else {
            result.setException(new FileNotFoundException("Object does not exist at location " + path));
        }
        return result.getTask();
    }
}
