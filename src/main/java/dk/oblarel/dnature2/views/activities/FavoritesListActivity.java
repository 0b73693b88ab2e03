package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Bundle;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.views.FavoritesListFragment;
import dk.oblarel.dnature2.views.fragments.PoiDetailFragment;
import dk.oblarel.dnature2.views.fragments.RouteDetailFragment;

/**
 * Favorites list activity, either phone/tablet optimized
 */
public class FavoritesListActivity extends BaseActivity
        implements FavoritesListFragment.Callbacks {
    /**
     * True only when the layout contains the detail container, as in two-pane layouts.
     */
    private boolean mTwoPane;

    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler.getInstance(this)
                .logEvent("view_item_list", GoogleAnalyticsHandler.ContentType.FAVORITES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_list);

        // The detail container view is present only in the
        // two-pane layouts. If this view is present, then the
        // activity should be in two-pane mode.
        mTwoPane = null != findViewById(R.id.favorites_detail_container);

        if (mTwoPane) {
            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((FavoritesListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.favorites_list))
                    .setActivateOnItemClick(true);
        }
    }

    // Content type 0 is a POI, 1 is a route
    @Override
    public void onItemClicked(final int installedContentType, final int id) {
        // Content type 0 is a POI and 1 is a route. Other types are ignored. A non-positive id
        // opens a detail activity even in two-pane mode.
        if (installedContentType == 0) {
            if (mTwoPane && id > 0) {
                replacePoiDetailsFragment(id);
            } else {
                Intent detailIntent = new Intent(this, PoiDetailActivity.class);
                detailIntent.putExtra("ARG_POI_ID", id);
                startActivity(detailIntent);
            }
        } else if (installedContentType == 1) {
            if (mTwoPane && id > 0) {
                replaceRouteDetailsFragment(id);
            } else {
                Intent detailIntent = new Intent(this, RouteDetailActivity.class);
                detailIntent.putExtra("ARG_ROUTE_ID", id);
                startActivity(detailIntent);
            }
        }
    }

    /**
     * Only fills the detail pane in two-pane mode. In single-pane mode nothing opens
     * automatically.
     */
    @Override
    public void onLoadFirst(final int installedItemType, final int id) {
        if (installedItemType == 0) {
            if (mTwoPane && id > 0) {
                replacePoiDetailsFragment(id);
            }
        } else if (installedItemType == 1) {
            if (mTwoPane && id > 0) {
                replaceRouteDetailsFragment(id);
            }
        }
    }

    private void replacePoiDetailsFragment(int poiId) {
        // In two-pane mode, show the detail view in this activity by
        // adding or replacing the detail fragment using a
        // fragment transaction.
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_POI_ID", poiId);
        PoiDetailFragment fragment = new PoiDetailFragment();
        fragment.setArguments(arguments);
        // Not added to the back stack, so Back leaves the activity rather than restoring the
        // previous detail. commit() applies the change asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.favorites_detail_container, fragment)
                .commit();
    }

    private void replaceRouteDetailsFragment(int routeId) {
        // In two-pane mode, show the detail view in this activity by
        // adding or replacing the detail fragment using a
        // fragment transaction.
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_ROUTE_ID", routeId);
        RouteDetailFragment fragment = new RouteDetailFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.favorites_detail_container, fragment)
                .commit();
    }
}
