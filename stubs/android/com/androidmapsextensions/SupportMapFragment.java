// Stand-in for com.androidmapsextensions.SupportMapFragment (android-maps-extensions): the served
// versions are AndroidX-based (their fragment is no android.support Fragment) and the map needs
// the Google Play services app (see the README's stand-in table).
package com.androidmapsextensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support-library fragment showing a stand-in {@link GoogleMap}; can be declared in a layout.
 */
public class SupportMapFragment extends Fragment {

    private final MapHost host = new MapHost();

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
