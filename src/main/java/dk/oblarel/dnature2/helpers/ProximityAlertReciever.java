package dk.oblarel.dnature2.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.oblarel.dnature2.general.Constants;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;

import timber.log.Timber;

/**
 * Receives the proximity broadcast (action R.string.proximity_intent_action, sent when a beacon
 * action asks to show a POI) and opens that POI's details. The POI id comes in the extra
 * PRESELECTED_POI_ID, as an int or as a numeric String.
 */
public class ProximityAlertReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object extra = intent.getExtras() != null ? intent.getExtras().get(Constants.PRESELECTED_POI_ID) : null;
        int poiId = 0;
        if (extra instanceof Integer) {
            poiId = (Integer) extra;
        } else if (extra instanceof String) {
            try {
                poiId = Integer.parseInt(((String) extra).trim());
            } catch (NumberFormatException e) {
                Timber.e("Invalid " + Constants.PRESELECTED_POI_ID + ": " + extra);
            }
        }

        if (poiId <= 0) {
            return;
        }

        Intent poiIntent = new Intent(context, PoiDetailActivity.class);
        poiIntent.putExtra(Constants.ARG_POI_ID, poiId);
        poiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(poiIntent);
    }
}
