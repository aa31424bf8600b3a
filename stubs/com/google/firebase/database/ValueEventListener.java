// Stand-in for the Firebase Realtime Database client: gets a copy of a query's data on the main
// looper.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
