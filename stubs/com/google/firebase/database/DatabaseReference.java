// Stand-in for the Firebase Realtime Database client: a path in the in-memory tree. setValue stores
// a copy of the value there (whole numbers as Long, null removes) and tells the child listeners.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String[] path) {
        super(path, null, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(append(this.path, path));
    }

    public void setValue(Object value) {
        write(path, value);
    }

    public void keepSynced(boolean keepSynced) {
        // Always in sync: there is only the local tree.
    }

    public Query orderByChild(String key) {
        return new Query(path, append(new String[0], key), 0);
    }
}
