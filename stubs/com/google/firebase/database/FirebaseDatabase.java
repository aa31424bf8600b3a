// Stand-in for the Firebase Realtime Database client: the process's one database, an in-memory
// tree (see Query) that nothing stores outside the process.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public void setPersistenceEnabled(boolean enabled) {
        // Nothing to persist: the tree lives only in memory.
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Query.append(new String[0], path));
    }
}
