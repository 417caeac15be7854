// Stand-in for Firebase Instance ID (not served; a Google service): only the members this app calls.
// No Firebase backend is reachable here, so no token is ever issued: getToken() answers null, as the
// real one does before a token exists.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
