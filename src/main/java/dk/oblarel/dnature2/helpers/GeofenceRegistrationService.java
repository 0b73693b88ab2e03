/*
 * Turns geofence transitions from location services into app state and a notification.
 * onHandleIntent runs on the IntentService worker thread and posts an add or a remove of each
 * triggering narrative id to the application on the main thread. On entry it also calls
 * notifyNarrative directly. notifyNarrative shares two SharedPreferences values across calls, the
 * last notified narrative id and its time, which it reads to skip repeats and writes after
 * posting.
 */
package dk.oblarel.dnature2.helpers;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.Constants;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.NarrativHandler;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.views.activities.SplashActivity;

import timber.log.Timber;

/**
 * Receives the geofence transitions of the narratives (request id = narrativ id). Entering or
 * dwelling in a narrative's circle makes it a current narrative and posts a notification that
 * opens the app; leaving removes it. A narrative already notified within the last five minutes is
 * not notified again.
 */
public class GeofenceRegistrationService extends IntentService {

    public GeofenceRegistrationService() {
        super("GeofenceRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error has no usable transition, so the whole intent is dropped.
        if (geofencingEvent.hasError()) {
            Timber.e("Geofencing event failed: " + geofencingEvent.getErrorCode());
            return;
        }

        // An event has one transition type, which applies to every geofence in the batch.
        int transition = geofencingEvent.getGeofenceTransition();
        final DNature2Application application = (DNature2Application) getApplication();
        // The current narratives are read on the main thread, so they are changed there too.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            // Request ids are the narrativ ids as decimal strings. A non-numeric id makes parseInt
            // throw, and the remaining geofences are not handled.
            final int narrativId = Integer.parseInt(geofence.getRequestId());

            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
                    || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                Timber.d("Entered narrativ geofence " + narrativId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.addCurrentNarrative(narrativId);
                    }
                });
                // This runs on the worker thread, so the notification may go out before the posted
                // add has run.
                notifyNarrative(narrativId);
            } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                Timber.d("Left narrativ geofence " + narrativId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.removeCurrentNarrative(narrativId);
                    }
                });
            }
        }
    }

    /**
     * Posts the geofence notification for the narrative, unless this narrative was the last one
     * notified and that was less than five minutes ago.
     */
    private void notifyNarrative(int narrativId) {
        SharedPreferences prefs = getSharedPreferences(Constants.SharedPrefs.SHARED_PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Only a repeat of the same narrative is skipped. Say narrative 7 was notified at time t:
        // narrative 7 again at t plus three minutes returns here, while narrative 8 at that moment
        // is posted and becomes the last one. With no stored values, the time defaults to 0, so
        // the gap is huge and the first call posts.
        if (prefs.getInt(Constants.SharedPrefs.NOTIF_GEOFENCE, 0) == narrativId
                && now - prefs.getLong(Constants.SharedPrefs.LAST_NOTIFICATION, 0) < Constants.Notification.FIVE_MINUTES) {
            return;
        }

        Narrativ narrativ = NarrativHandler.getNarrativ(narrativId);
        // An unknown narrative is still notified, with an empty string formatted in place of its
        // name.
        String name = narrativ != null ? ContentHandler.getLanguageTextById(narrativ.getNameTextId()) : null;

        String channelId = getString(R.string.notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on. Creating a channel that already exists is
        // allowed, so this needs no check first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the narrativ id as the request code gives each narrative its own PendingIntent.
        // FLAG_UPDATE_CURRENT reuses a matching one but gives it this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, narrativId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.dnature_app_name))
                .setContentText(getString(R.string.geofence_notification_text, name != null ? name : ""))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // All geofence notifications share one id, so a new one replaces the one still shown.
        notificationManager.notify(Constants.Notification.GEOFENCE_ID, builder.build());

        // This is recorded only after notify, and apply writes it asynchronously. The check above
        // reads it on later calls.
        prefs.edit()
                .putInt(Constants.SharedPrefs.NOTIF_GEOFENCE, narrativId)
                .putLong(Constants.SharedPrefs.LAST_NOTIFICATION, now)
                .apply();
    }
}
