// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which Maven
// Central does not serve. The realtime tree lives on the stub server beside the API: node "a/b" is
// read (GET) and removed (DELETE) at {base URL}realtime/a/b.json, with the base URL of
// com.cyvaren.app.retrofit.APIClient and the app's one HTTP client. See DatabaseReference.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The path is not checked in this stub, unlike Firebase, which throws on '.', '#', '$', '[' or
     * ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
