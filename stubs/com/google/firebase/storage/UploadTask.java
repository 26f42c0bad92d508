// Stand-in for the Firebase Cloud Storage SDK (not served here): putFile hands its result out as a
// Task of this snapshot.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
