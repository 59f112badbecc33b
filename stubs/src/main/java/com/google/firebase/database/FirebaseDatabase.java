// Stand-in for Firebase Realtime Database's FirebaseDatabase: entry to the in-memory tree (see Repo).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    public void goOnline() {
        Repo.setConnected(true);
    }

    public void goOffline() {
        Repo.setConnected(false);
    }
}
