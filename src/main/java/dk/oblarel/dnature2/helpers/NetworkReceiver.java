/*
 * Records whether the device is connected in a static flag each time the broadcast arrives, so any
 * code can read the latest state without a receiver instance.
 */
package dk.oblarel.dnature2.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.oblarel.dnature2.util.NetworkUtil;

public class NetworkReceiver extends BroadcastReceiver
{
   private static boolean connectionState;

   /**
    * Returns false until the first broadcast or an explicit set, since the static field starts as
    * false.
    */
   public static boolean getConnectionState()
   {
      return connectionState;
   }

   public static void setConnectionState(boolean connectionState)
   {
      NetworkReceiver.connectionState = connectionState;
   }
   
   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      if(!NetworkUtil.getConnectivityStatus(context))
      {
         connectionState = false;
      }
      else
      {
         connectionState = true;
      }
   }
}
