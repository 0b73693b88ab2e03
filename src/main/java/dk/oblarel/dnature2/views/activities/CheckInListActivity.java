package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Bundle;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.views.fragments.CheckInListFragment;
import dk.oblarel.dnature2.views.fragments.PoiDetailFragment;

/**
 * An activity representing a list of Pois. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link PoiDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 * <p/>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link CheckInListFragment} and the item details
 * (if present) is a {@link PoiDetailFragment}.
 * <p/>
 * This activity also implements the required
 * {@link CheckInListFragment.Callbacks} interface
 * to listen for item selections.
 */
public class CheckInListActivity extends BaseActivity implements CheckInListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;

    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler.getInstance(this).logEvent("view_item_list", GoogleAnalyticsHandler.ContentType.CHECKIN_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_list);

        // Two-pane mode is chosen only by whether the inflated layout variant contains the detail
        // container.
        if (findViewById(R.id.checkin_detail_container) != null) {
            mTwoPane = true;
            CheckInListFragment listFragment = (CheckInListFragment) getSupportFragmentManager().findFragmentById(R.id.checkin_list);
            // Keeps the clicked row activated, so the item shown in the detail pane stays
            // highlighted.
            listFragment.setActivateOnItemClick(true);
        }
    }

    @Override
    public void onItemSelected(Poi poi) {
        if (mTwoPane) {
            // In two-pane mode the detail fragment is swapped in place instead of starting a new
            // activity.
            replaceDetailsFragment(poi.getId());
        } else {
            Intent detailIntent = new Intent(this, PoiDetailActivity.class);
            // The key and int type must match what the POI detail screen reads.
            detailIntent.putExtra("ARG_POI_ID", poi.getId());
            startActivity(detailIntent);
        }
    }

    private void replaceDetailsFragment(int poiId) {
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_POI_ID", poiId);
        PoiDetailFragment fragment = new PoiDetailFragment();
        fragment.setArguments(arguments);
        // The replace is not added to the back stack, so Back leaves the activity instead of
        // stepping through earlier selections.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.checkin_detail_container, fragment)
                .commit();
    }
}
