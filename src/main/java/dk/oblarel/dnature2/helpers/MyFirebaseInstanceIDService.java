package dk.oblarel.dnature2.helpers;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

/**
 * Resubscribes to the push topics whenever the instance ID token is first created or refreshed.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
   /**
    * Called if InstanceID token is updated. Note that this is called when the InstanceID token
    * is initially generated so this is where you would retrieve the token.
    */
   @Override
   public void onTokenRefresh() {
      // Get updated InstanceID token.
      String refreshedToken = FirebaseInstanceId.getInstance().getToken();
      Timber.d("Refreshed token: " + refreshedToken);

      sendRegistrationToServer(refreshedToken);
   }

   /**
    * Subscribes this app instance to the push topics.
    *
    * @param token The new token.
    */
   private void sendRegistrationToServer(String token) {
      // The token is only logged; topic subscription is all that happens on refresh.
      PushNotificationHelper.subscribe(this);
   }
}
