// Stand-in for com.androidmapsextensions.MapFragment (android-maps-extensions): the served versions
// are AndroidX-based and the map needs the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A framework ({@code android.app}) fragment showing a stand-in {@link GoogleMap}; can be declared
 * in a layout.
 */
@SuppressWarnings("deprecation")
public class MapFragment extends android.app.Fragment {

    private final MapHost host = new MapHost();

    /**
     * The fragment's map, usable at once.
     */
    public GoogleMap getExtendedMap() {
        return host.handOut();
    }

    /**
     * Calls back on the main looper with the map once the fragment's view exists.
     */
    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        host.getMapAsync(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return host.createView(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        host.destroyView();
        super.onDestroyView();
    }
}
