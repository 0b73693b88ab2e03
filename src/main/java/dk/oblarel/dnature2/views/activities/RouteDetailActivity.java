package dk.oblarel.dnature2.views.activities;

import android.os.Build;
import android.os.Bundle;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.views.fragments.RouteDetailFragment;

/**
 * An activity representing a single route detail screen. It is a 'shell'
 * activity holding a {@link dk.oblarel.dnature2.views.fragments.RouteDetailFragment},
 * opened with the int extra "ARG_ROUTE_ID".
 */
public class RouteDetailActivity extends BaseActivity
{
    private int mRouteId;
    private Route mRoute;

    /**
     * Logs a view_item event. The name is null when no route was found for mRouteId.
     */
    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler.getInstance(this).logEvent(
                "view_item",
                mRouteId,
                mRoute != null ? ContentHandler.getLanguageTextById(mRoute.getNameTextId()) : null,
                GoogleAnalyticsHandler.ContentType.ROUTE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        mRouteId = getIntent().getIntExtra("ARG_ROUTE_ID", 0);
        mRoute = RouteHandler.getRouteById(mRouteId);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= 21)
        {
            getSupportActionBar().setElevation(0f);
        }

        // After a configuration change the fragment manager re-adds the fragment itself.
        if (savedInstanceState == null && mRouteId > 0 && mRoute != null)
        {
            // The fragment loads the route itself from the id.
            Bundle arguments = new Bundle();
            arguments.putInt("ARG_ROUTE_ID", mRouteId);

            getSupportActionBar().setTitle(ContentHandler.getLanguageTextById(mRoute.getNameTextId()));

            RouteDetailFragment fragment = new RouteDetailFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }
    }
}
