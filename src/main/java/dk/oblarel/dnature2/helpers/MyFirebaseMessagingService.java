/*
 * Turns incoming push messages into system notifications. Data payloads are only logged. A
 * notification payload's body is shown as a notification that opens SplashActivity, posted on the
 * app's channel, which is created first on Android O and later.
 */
package dk.oblarel.dnature2.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.views.activities.SplashActivity;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      Timber.d("From: " + remoteMessage.getFrom());
      // Check if message contains a data payload.
      if (remoteMessage.getData().size() > 0) {
         Timber.d("Message data payload: " + remoteMessage.getData());
      }
      // Check if message contains a notification payload.
      if (remoteMessage.getNotification() != null) {
         Timber.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
         sendNotification(remoteMessage.getNotification().getBody());
      }

   }

   private void sendNotification(String message) {
       Intent intent = new Intent(this, SplashActivity.class);
       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       // The request code is the current time masked to its low 28 bits, so it is a non-negative
       // int and differs between messages. FLAG_ONE_SHOT lets the intent fire only once.
       PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent,
       PendingIntent.FLAG_ONE_SHOT);

       // From Android O a notification is only shown on an existing channel (as SensorService makes it).
       String channelId = getString(R.string.notification_channel_id);
       // Recreating a channel with an existing id does not add a second channel, so this can run
       // for every message.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                   channelId, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
       }

       Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
       NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
       .setSmallIcon(R.drawable.ic_launcher)
       .setContentTitle(getString(R.string.dnature_app_name))
       .setContentText(message)
       .setAutoCancel(true)
       .setSound(defaultSoundUri)
       .setContentIntent(pendingIntent);
       
       NotificationManager notificationManager =
       (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

       // With a fixed id of 0, each new notification replaces the one before it.
       notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
   }
}
