// Stand-in for the Firebase Realtime Database client: the error type of onCancelled, which the
// in-memory tree never calls since its reads cannot fail.
package com.google.firebase.database;

public class DatabaseError {
}
