/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), which needs the Google Play
 * services app. Written from the callers in this project.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The identity of this app instance: a token made once per process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String mToken = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return mToken;
    }
}
