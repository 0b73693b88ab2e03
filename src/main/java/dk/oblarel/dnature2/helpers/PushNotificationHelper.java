/*
 * Subscribes the app to the global push topic and also to a second, specific topic when that
 * string resource is not empty. Any exception is printed and not rethrown, so callers such as the
 * token-refresh service go on as normal.
 */
package dk.oblarel.dnature2.helpers;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import dk.oblarel.dnature2.R;

import timber.log.Timber;

public abstract class PushNotificationHelper {
    /**
    * Helper call to subscribe to the push topics
    * @param context Used to fetch the topic names
   */
    public static void subscribe(Context context) {
        try {
            String globalTopic = context.getString(R.string.firebase_push_topic_global);
            String specificTopic = context.getString(R.string.firebase_push_topic_specific);

            // An empty specific-topic string means only the global topic is used.
            boolean hasSpecificTopic = specificTopic != null && specificTopic.length() > 0;

            Timber.d("Subscribe to topic: " + globalTopic + (hasSpecificTopic ? " & " + specificTopic : ""));
            FirebaseMessaging.getInstance().subscribeToTopic(globalTopic);

            if(hasSpecificTopic) {
                FirebaseMessaging.getInstance().subscribeToTopic(specificTopic);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
