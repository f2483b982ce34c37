/*
 * Stand-in for Firebase Messaging, which cannot be had here: there is no FCM server to ask, so a
 * topic subscription completes at once.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // The topic is ignored and no subscription is recorded.
        return Tasks.forResult(null);
    }
}
