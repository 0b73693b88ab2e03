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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the geofences of this process. It listens to the device's location providers while any
 * geofence is registered and, for each fix, works out per circle whether the device went in
 * (ENTER, and DWELL once it has stayed inside for the loitering delay) or out (EXIT). A device
 * found inside when the geofence is added gets ENTER at once if the request asks for
 * INITIAL_TRIGGER_ENTER. Transitions of one kind at one fix are sent together through the
 * PendingIntent the geofences were added with. All work runs on the main looper.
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
    static synchronized GeofenceMonitor get(Context context) {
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
        final long expiresAt;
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
            this.expiresAt = geofence.expirationDuration == Geofence.NEVER_EXPIRE
                    ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }

    synchronized void add(GeofencingRequest request, PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            throw new IllegalArgumentException("PendingIntent must not be null.");
        }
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

    synchronized void remove(PendingIntent pendingIntent) {
        removeWhere(null, pendingIntent);
        if (mEntries.isEmpty()) {
            stopListening();
        }
    }

    /**
     * Drops the entries with this request id, or else with this PendingIntent.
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
    }

    private void startListening() {
        if (mListening) {
            return;
        }
        PlatformLocation.requestUpdates(mLocationManager, 0L, 0f, this, Looper.getMainLooper());
        mListening = true;
    }

    private void stopListening() {
        if (mListening) {
            mLocationManager.removeUpdates(this);
            mListening = false;
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        mLastFix = location;
        evaluate(new ArrayList<>(mEntries), location);
    }

    /**
     * Updates each entry's state for the fix and sends the transitions it gives.
     */
    private void evaluate(List<Entry> entries, Location location) {
        dropExpired();
        Map<PendingIntent, Map<Integer, List<CircularGeofence>>> events = new LinkedHashMap<>();
        for (Entry entry : entries) {
            if (!mEntries.contains(entry)) {
                continue;
            }
            boolean inside = entry.geofence.contains(location);
            int previous = entry.state;
            entry.state = inside ? STATE_INSIDE : STATE_OUTSIDE;

            if (inside && (previous == STATE_OUTSIDE || (previous == STATE_UNKNOWN && entry.initialEnter))) {
                if (entry.geofence.wants(Geofence.GEOFENCE_TRANSITION_ENTER)) {
                    collect(events, entry, Geofence.GEOFENCE_TRANSITION_ENTER);
                }
                if (entry.geofence.wants(Geofence.GEOFENCE_TRANSITION_DWELL)) {
                    mHandler.removeCallbacks(entry.dwellCheck);
                    mHandler.postDelayed(entry.dwellCheck, entry.geofence.loiteringDelay);
                }
            } else if (!inside && previous == STATE_INSIDE) {
                mHandler.removeCallbacks(entry.dwellCheck);
                if (entry.geofence.wants(Geofence.GEOFENCE_TRANSITION_EXIT)) {
                    collect(events, entry, Geofence.GEOFENCE_TRANSITION_EXIT);
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<CircularGeofence>>> byIntent : events.entrySet()) {
            for (Map.Entry<Integer, List<CircularGeofence>> byTransition : byIntent.getValue().entrySet()) {
                send(byIntent.getKey(), byTransition.getKey(), byTransition.getValue(), location);
            }
        }
    }

    private static void collect(Map<PendingIntent, Map<Integer, List<CircularGeofence>>> events,
                                Entry entry, int transition) {
        Map<Integer, List<CircularGeofence>> byTransition = events.get(entry.pendingIntent);
        if (byTransition == null) {
            byTransition = new LinkedHashMap<>();
            events.put(entry.pendingIntent, byTransition);
        }
        List<CircularGeofence> geofences = byTransition.get(transition);
        if (geofences == null) {
            geofences = new ArrayList<>();
            byTransition.put(transition, geofences);
        }
        geofences.add(entry.geofence);
    }

    private synchronized void onDwellDelayPassed(Entry entry) {
        dropExpired();
        if (mEntries.contains(entry) && entry.state == STATE_INSIDE) {
            List<CircularGeofence> geofences = new ArrayList<>();
            geofences.add(entry.geofence);
            send(entry.pendingIntent, Geofence.GEOFENCE_TRANSITION_DWELL, geofences, mLastFix);
        }
    }

    private void dropExpired() {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.expiresAt <= now) {
                mHandler.removeCallbacks(entry.dwellCheck);
                it.remove();
            }
        }
        if (mEntries.isEmpty()) {
            stopListening();
        }
    }

    private void send(PendingIntent pendingIntent, int transition, List<CircularGeofence> geofences,
                      Location location) {
        try {
            pendingIntent.send(mContext, 0, GeofencingEvent.fillInIntent(transition, geofences, location));
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "PendingIntent cancelled; its geofences are removed.", e);
            removeWhere(null, pendingIntent);
            if (mEntries.isEmpty()) {
                stopListening();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
