package dk.oblarel.dnature2.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.oblarel.dnature2.general.Constants;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;

/**
 * Receives the proximity broadcast (action R.string.proximity_intent_action, sent when a beacon
 * action asks to show a POI) and opens that POI's details. The POI id comes in the int extra
 * PRESELECTED_POI_ID.
 */
public class ProximityAlertReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent poiIntent = new Intent(context, PoiDetailActivity.class);
        poiIntent.putExtra(Constants.ARG_POI_ID, intent.getIntExtra(Constants.PRESELECTED_POI_ID, 0));
        poiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(poiIntent);
    }
}
