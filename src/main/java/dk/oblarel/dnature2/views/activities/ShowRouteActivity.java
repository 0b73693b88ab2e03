/*
 * Hosts the route map fragment from its layout and, once the fragment reports its map is loaded,
 * passes it the route id and start point id from the launching intent.
 */
package dk.oblarel.dnature2.views.activities;

import android.os.Bundle;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.views.fragments.ShowRouteFragment;

public class ShowRouteActivity extends BaseActivity
        implements ShowRouteFragment.RouteFragmentInterface {

    private ShowRouteFragment mShowRouteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_showroute);

    }

    @Override
    public void onMapLoaded() {
        int id = getIntent().getIntExtra("ARG_ROUTE_ID", 0);
        int startPOIId = getIntent().getIntExtra("ARG_STARTPOI_ID", 0);

        // A missing or zero route id leaves the fragment untouched; a missing start point id is
        // passed on as 0.
        if(id > 0) {
            mShowRouteFragment = (ShowRouteFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_showroute);
            mShowRouteFragment.setRouteAndPoiId(id, startPOIId);
        }
    }

    @Override
    protected void sendToGoogleAnalytics() {

    }
}
