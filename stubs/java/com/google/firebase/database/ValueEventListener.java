// Stand-in for Firebase's ValueEventListener: hears the whole data of a location or query, first as it is, then after every change.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
