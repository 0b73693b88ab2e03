/*
 * Stand-in for the Google Play services location library (com.google.android.gms.location),
 * which is not used here because every call goes to the Google Play services app. Fixes come
 * from android.location.LocationManager; written from the callers in this project.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Watches the geofences of this process. It listens to the device's location providers while any
 * geofence is registered and, for each fix, works out per circle whether the device went in
 * (ENTER, and DWELL once it has stayed inside for the loitering delay) or out (EXIT). A device
 * found inside when the geofence is added gets ENTER at once if the request asks for
 * INITIAL_TRIGGER_ENTER. Each transition is sent through the PendingIntent the geofence was added
 * with. All work runs on the main thread, where the app adds its geofences, so nothing is locked.
 */
final class GeofenceMonitor implements android.location.LocationListener {
    private static final String TAG = "GeofenceMonitor";

    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_INSIDE = 1;
    private static final int STATE_OUTSIDE = 2;

    private static GeofenceMonitor sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Entry> mEntries = new ArrayList<>();
    private boolean mListening;
    private Location mLastFix;

    private GeofenceMonitor(Context context) {
        mContext = context;
        mLocationManager = PlatformLocation.manager(context);
    }

    /**
     * The monitor of the application the context belongs to.
     */
    static GeofenceMonitor get(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new GeofenceMonitor(application);
        }
        return sInstance;
    }

    /**
     * One registered geofence and what is known of the device relative to it.
     */
    private final class Entry {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final boolean initialEnter;
        int state = STATE_UNKNOWN;
        final Runnable dwellCheck = new Runnable() {
            @Override
            public void run() {
                onDwellDelayPassed(Entry.this);
            }
        };

        Entry(CircularGeofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialEnter = (initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        }
    }

    void add(GeofencingRequest request, PendingIntent pendingIntent) {
        List<Entry> added = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            CircularGeofence circle = (CircularGeofence) geofence;
            removeWhere(circle.requestId, null);
            Entry entry = new Entry(circle, pendingIntent, request.getInitialTrigger());
            mEntries.add(entry);
            added.add(entry);
        }
        startListening();

        Location known = PlatformLocation.lastKnown(mLocationManager);
        if (mLastFix != null && (known == null || mLastFix.getTime() >= known.getTime())) {
            known = mLastFix;
        }
        if (known != null) {
            mLastFix = known;
            evaluate(added, known);
        }
    }

    void remove(PendingIntent pendingIntent) {
        removeWhere(null, pendingIntent);
    }

    /**
     * Drops the entries with this request id, or else with this PendingIntent; stops listening
     * when none is left.
     */
    private void removeWhere(String requestId, PendingIntent pendingIntent) {
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            boolean match = requestId != null
                    ? requestId.equals(entry.geofence.requestId)
                    : entry.pendingIntent.equals(pendingIntent);
            if (match) {
                mHandler.removeCallbacks(entry.dwellCheck);
                it.remove();
            }
        }
        if (mEntries.isEmpty() && mListening) {
            mLocationManager.removeUpdates(this);
            mListening = false;
        }
    }

    private void startListening() {
        if (mListening) {
            return;
        }
        PlatformLocation.requestUpdates(mLocationManager, 0L, 0f, this, Looper.getMainLooper());
        mListening = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastFix = location;
        evaluate(new ArrayList<>(mEntries), location);
    }

    /**
     * Updates each entry's state for the fix and sends the transitions it gives.
     */
    private void evaluate(List<Entry> entries, Location location) {
        for (Entry entry : entries) {
            if (!mEntries.contains(entry)) {
                continue;
            }
            boolean inside = entry.geofence.contains(location);
            int previous = entry.state;
            entry.state = inside ? STATE_INSIDE : STATE_OUTSIDE;

            if (inside && (previous == STATE_OUTSIDE || (previous == STATE_UNKNOWN && entry.initialEnter))) {
                if (entry.geofence.wants(Geofence.GEOFENCE_TRANSITION_ENTER)) {
                    send(entry, Geofence.GEOFENCE_TRANSITION_ENTER);
                }
                if (entry.geofence.wants(Geofence.GEOFENCE_TRANSITION_DWELL)) {
                    mHandler.removeCallbacks(entry.dwellCheck);
                    mHandler.postDelayed(entry.dwellCheck, entry.geofence.loiteringDelay);
                }
            } else if (!inside && previous == STATE_INSIDE) {
                mHandler.removeCallbacks(entry.dwellCheck);
                if (entry.geofence.wants(Geofence.GEOFENCE_TRANSITION_EXIT)) {
                    send(entry, Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
        }
    }

    private void onDwellDelayPassed(Entry entry) {
        if (mEntries.contains(entry) && entry.state == STATE_INSIDE) {
            send(entry, Geofence.GEOFENCE_TRANSITION_DWELL);
        }
    }

    private void send(Entry entry, int transition) {
        try {
            entry.pendingIntent.send(mContext, 0, GeofencingEvent.fillInIntent(transition, entry.geofence));
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "PendingIntent cancelled; its geofences are removed.", e);
            removeWhere(null, entry.pendingIntent);
        }
    }
}
