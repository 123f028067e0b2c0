/*
 * Stand-in for Firebase Cloud Messaging, which no registry here serves and which needs Google Play
 * services and Firebase's servers: a topic subscription is only logged.
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic: " + topic);
    }
}
