package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Bundle;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.views.fragments.HistoryListFragment;
import dk.oblarel.dnature2.views.fragments.PoiDetailFragment;

/**
 * Activity that provides a two-pane view with a list of history poi's on the left and a details view (PoiDetailFragment) on the right.
 */
public class HistoryPoiListActivity extends BaseActivity
        implements HistoryListFragment.Callbacks {
    /**
     * Set only when the inflated layout has historypoi_detail_container, i.e. the two-pane
     * variant.
     */
    private boolean mTwoPane;

    @Override
    protected void sendToGoogleAnalytics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historypoi_list);

        // Two-pane layout if alternate file is loaded with detail-container inflated
        if (findViewById(R.id.historypoi_detail_container) != null) {
            mTwoPane = true;
            ((HistoryListFragment) getSupportFragmentManager().findFragmentById(R.id.historypoi_list)).setActivateOnItemClick(true);
        }
    }

    @Override
    public void onItemSelected(Poi poi) {
        // Two-pane shows the poi next to the list. Otherwise PoiDetailActivity is started, using
        // the same ARG_POI_ID key as the fragment argument.
        if (mTwoPane) {
            replaceDetailsFragment(poi.getId());
        } else {
            Intent detailIntent = new Intent(this, PoiDetailActivity.class);
            detailIntent.putExtra("ARG_POI_ID", poi.getId());
            startActivity(detailIntent);
        }
    }

    // Inserts a PoiDetailFragment based on poi id
    private void replaceDetailsFragment(int poiId) {

        Bundle arguments = new Bundle();
        arguments.putInt("ARG_POI_ID", poiId);
        PoiDetailFragment fragment = new PoiDetailFragment();
        fragment.setArguments(arguments);
        // Not added to the back stack, so Back leaves the activity instead of stepping through
        // earlier selections.
        getSupportFragmentManager().beginTransaction().replace(R.id.historypoi_detail_container, fragment).commit();
    }
}
