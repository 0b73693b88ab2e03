/*
 * Runs the app's Firebase instance-id and messaging services through Robolectric service
 * controllers, using the intents Firebase delivers. It checks the topics left subscribed on
 * FirebaseMessaging and the notification the message posts. The topic collection is emptied by
 * reflection first, so only this token refresh's subscriptions are compared.
 */
package dk.oblarel.dnature2.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.helpers.MyFirebaseInstanceIDService;
import dk.oblarel.dnature2.helpers.MyFirebaseMessagingService;
import dk.oblarel.dnature2.views.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Push topics and messages, delivered as the Firebase stand-in's services receive them. */
public class PushTest extends AppTest {

    @Test
    public void tokenRefreshSubscribesTopicsAndAMessagePostsANotificationThatOpensTheApp() throws Exception {
        Field topics = FirebaseMessaging.class.getDeclaredField("mTopics"); // the process keeps them; start clean
        topics.setAccessible(true);
        ((Collection<?>) topics.get(FirebaseMessaging.getInstance())).clear();
        // A token refresh event; the two services get distinct start ids, 1 and 2.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The comparison is by exact list, so order matters: the global topic, then the specific
        // one; an extra or repeated topic fails it.
        assertEquals(Arrays.asList(app.getString(R.string.firebase_push_topic_global),
                app.getString(R.string.firebase_push_topic_specific)), FirebaseMessaging.getInstance().getSubscribedTopics());

        // A message from the global topic carrying a notification body, passed as extras under the
        // keys the message bundle uses.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/global").putExtra("notification.body", "Nyt i parken");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first posted notification, the only one this message posts.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nyt i parken", shadowOf(notification).getContentText().toString());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId())); // else the system drops it
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification starts SplashActivity, the app's entry screen.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }
}
