// Stand-in for Firebase's FirebaseInstanceId (this install's push token): makes one random token per process and keeps it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike Firebase, which gives null before a token exists.
     */
    public String getToken() {
        return token;
    }
}
