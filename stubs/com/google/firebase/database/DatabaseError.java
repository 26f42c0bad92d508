// Stand-in for the Firebase Realtime Database SDK (not served here): the in-memory tree never
// cancels a read, so no error is ever handed out.
package com.google.firebase.database;

public class DatabaseError {
}
