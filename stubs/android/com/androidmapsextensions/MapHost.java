// Part of the stand-in for android-maps-extensions (no counterpart in the library): what
// SupportMapFragment and MapFragment share (their map, its view and the ready callbacks).
package com.androidmapsextensions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns a fragment's {@link GoogleMap} and its view. Ready callbacks are posted to the main
 * looper once the view exists; callbacks asked for earlier wait for it.
 */
final class MapHost {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private MapCanvasView view;

    GoogleMap getMap() {
        return map;
    }

    View createView(Context context) {
        view = new MapCanvasView(context, map);
        map.attach(context, view);
        for (OnMapReadyCallback callback : waiting) {
            postReady(callback);
        }
        waiting.clear();
        return view;
    }

    void destroyView() {
        if (view != null) {
            map.detach(view);
            view = null;
        }
    }

    void getMapAsync(OnMapReadyCallback callback) {
        if (view != null) {
            postReady(callback);
        } else {
            waiting.add(callback);
        }
    }

    /** The map for a synchronous caller, counted as handed out. */
    GoogleMap handOut() {
        map.onHandedOut();
        return map;
    }

    private void postReady(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                map.onHandedOut();
            }
        });
    }
}
