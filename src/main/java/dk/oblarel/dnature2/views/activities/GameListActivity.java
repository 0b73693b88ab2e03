package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Bundle;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.db.usermodels.GameData;
import dk.oblarel.dnature2.views.fragments.GameListFragment;
import dk.oblarel.dnature2.views.fragments.PoiDetailFragment;

/**
 * Activity showing the list of games
 */
public class GameListActivity extends BaseActivity implements GameListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean mTwoPane;

    /**
     * @inheritDoc
     */
    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler.getInstance(this).logEvent(
                "view_item_list",
                GoogleAnalyticsHandler.ContentType.GAME_LIST);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_game_list);

        // The detail container exists only in the two-pane layout variant, so its presence selects
        // the mode.
        if (findViewById(R.id.game_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            this.mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((GameListFragment) this.getSupportFragmentManager()
                    .findFragmentById(R.id.game_list)).setActivateOnItemClick(true);
        }
    }

    /**
     * Callback method from {@link GameListFragment.Callbacks} indicating
     * that the item with the given ID was selected.
     */
    @Override
    public void onItemSelected(GameData item) {
        // In two-pane mode the detail pane is filled as well. GameResultActivity is started in
        // both modes.
        if (this.mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.

            this.replaceDetailsFragment(item.poiId);
        }

        Intent intent = new Intent(this, GameResultActivity.class);
        intent.putExtra("ARG_POI_ID", item.poiId);
        intent.putExtra("ARG_GAME_ID", item.gameId);
        intent.putExtra("ARG_FROM_LOGBOOK", true);
        this.startActivity(intent);

    }

    /**
     * Called with the first poi of a found game
     * @param poiId id of the first poi for a found game
     */
    @Override
    public void onLoadFirstPoi(int poiId) {
        if (this.mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a fragment transaction.

            if (poiId > 0)
                this.replaceDetailsFragment(poiId);
        }
    }

    /**
     * Replace the content in the details container
     * @param poiId POI id of game on first poi
     */
    private void replaceDetailsFragment(int poiId) {
        // The id is passed through arguments so that it is kept when the fragment is recreated.
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_POI_ID", poiId);
        PoiDetailFragment fragment = new PoiDetailFragment();
        fragment.setArguments(arguments);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.game_detail_container, fragment)
                .commit();

    }
}
