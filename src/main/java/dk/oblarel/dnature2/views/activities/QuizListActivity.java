/*
 * Lists finished quizzes from the logbook; picking one opens Quiz2Activity with the quiz id, POI
 * id and a logbook flag, so that activity shows only its result page. When the layout has a detail
 * container, the quiz's POI details also appear beside the list.
 */
package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Bundle;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.db.usermodels.QuizData;
import dk.oblarel.dnature2.views.QuizListFragment;
import dk.oblarel.dnature2.views.fragments.PoiDetailFragment;

public class QuizListActivity extends BaseActivity implements QuizListFragment.Callbacks {

    private boolean mTwoPane;

    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler analyticsHandler = GoogleAnalyticsHandler
                .getInstance(this);
        analyticsHandler.logEvent("view_item_list", GoogleAnalyticsHandler.ContentType.QUIZ_LIST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_list);
        // The detail container exists only in the two-pane layout, so its presence sets mTwoPane,
        // and the list then keeps the tapped item highlighted.
        if (findViewById(R.id.quiz_detail_container) != null) {
            mTwoPane = true;
            ((QuizListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.quiz_list))
                    .setActivateOnItemClick(true);
        }
    }

    @Override
    public void onItemSelected(QuizData quizData) {
        if (mTwoPane) {
            replaceDetailsFragment(quizData.poiId);
        }

        // The result opens as its own activity even in two-pane mode; ARG_FROM_LOGBOOK true makes
        // Quiz2Activity show one result page without resetting the quiz log.
        Intent detailIntent = new Intent(this, Quiz2Activity.class);
        detailIntent.putExtra("ARG_POI_ID", quizData.poiId);
        detailIntent.putExtra("ARG_QUIZ_ID", quizData.quizId);
        detailIntent.putExtra("ARG_FROM_LOGBOOK", true);
        startActivity(detailIntent);
    }

    @Override
    public void onLoadFirstPoi(int poiId) {
        // A poiId of 0 or below is ignored, leaving the detail pane unchanged.
        if (mTwoPane && poiId > 0) {
            replaceDetailsFragment(poiId);
        }
    }

    private void replaceDetailsFragment(int poiId) {
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_POI_ID", poiId);
        PoiDetailFragment fragment = new PoiDetailFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.quiz_detail_container, fragment)
                .commit();
    }
}
