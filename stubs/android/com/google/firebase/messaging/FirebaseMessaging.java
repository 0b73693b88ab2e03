/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which needs the Google
 * Play services app. Written from the callers in this project.
 */
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Topic subscriptions of this app instance, kept in memory.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        synchronized (mTopics) {
            mTopics.add(topic);
        }
    }

    /**
     * The topics subscribed to, in order (for tests).
     */
    public List<String> getSubscribedTopics() {
        synchronized (mTopics) {
            return new ArrayList<>(mTopics);
        }
    }
}
