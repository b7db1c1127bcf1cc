package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the push token source: one random token per install (per process here). The
 * replacement server queues pushes under it and hands them out at push.php.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
