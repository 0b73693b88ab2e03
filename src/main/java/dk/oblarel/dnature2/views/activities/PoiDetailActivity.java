package dk.oblarel.dnature2.views.activities;

import android.os.Build;
import android.os.Bundle;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.views.fragments.PoiDetailFragment;

/**
 * An activity representing a single (POI) detail screen. It is a 'shell'
 * activity holding a {@link dk.oblarel.dnature2.views.fragments.PoiDetailFragment}.
 */
public class PoiDetailActivity extends BaseActivity
{
    /**
     * Read from the "ARG_POI_ID" extra. 0 when the extra is absent.
     */
    private int mPoiId;
    private Poi mPoi;

    /**
     * Logs a view_item event. The name is null when no POI was found for mPoiId.
     */
    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler googleAnalyticsHandler = GoogleAnalyticsHandler.getInstance(this);
        googleAnalyticsHandler.logEvent(
                "view_item", // View item
                mPoiId, // Set item ID
                mPoi != null ? ContentHandler.getLanguageTextById( // Set item name
                        mPoi.getNameTextId()) : null,
                GoogleAnalyticsHandler.ContentType.POI); // Set content type
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        mPoiId = getIntent().getIntExtra("ARG_POI_ID", 0);
        // Looked up even for id 0. The result is checked before use below.
        mPoi = PoiHandler.getPoi(mPoiId);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Removes the action bar shadow, only on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21)
        {
            getSupportActionBar().setElevation(0f);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null && mPoiId > 0 && mPoi != null)
        {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The fragment receives only the id and loads the POI itself from its arguments.
            arguments.putInt("ARG_POI_ID", mPoiId);

            PoiDetailFragment fragment = new PoiDetailFragment();

            // The theme selection is forwarded only when the caller supplied it.
            if (getIntent().hasExtra("ARG_SELECTEDTHEMES"))
            {
                arguments.putIntegerArrayList("ARG_SELECTEDTHEMES", getIntent().getIntegerArrayListExtra("ARG_SELECTEDTHEMES"));
            }

            // The action bar title is set only in this first-creation branch.
            getSupportActionBar().setTitle(ContentHandler.getLanguageTextById(mPoi.getNameTextId()));

            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();
        }
    }
}
