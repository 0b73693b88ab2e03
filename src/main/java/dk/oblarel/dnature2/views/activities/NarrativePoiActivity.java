/*
 * Shows one narrativ POI, chosen by the "id" extra, as the only page of a view pager backed by a
 * NarrativPoiFragment. NarrativMapActivity starts it for a result with its target POI's id and
 * reads a "narrativ_poi_choice_id" extra from an OK result. A POI that can't be found finishes the
 * activity before any fragment is created.
 */
package dk.oblarel.dnature2.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.NarrativHandler;
import dk.oblarel.dnature2.helpers.FragmentAdapter;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.models.NarrativPoi;
import dk.oblarel.dnature2.views.fragments.NarrativPoiFragment;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Shows a single narrativ POI in a view pager.
 */
public class NarrativePoiActivity extends BaseActivity
{
    protected Narrativ mNarrativ;
    protected NarrativPoi mNarrativPoi;
    protected NarrativPoiFragment narrativPoiFragment;

    protected ViewPager mPager;
    private FragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_narrative_poi);

        // Retrieve the intent extras (id)
        int narrativPoiId = getIntent().getIntExtra("id", 0);

        // Retrieve the narrative poi
        mNarrativPoi = NarrativHandler.getNarrativPoi(narrativPoiId);

        // The view pager
        mPager = (ViewPager) findViewById(R.id.pager);

        if (mNarrativPoi == null)
        {
            Timber.e("Unable to retrieve narrativ poi with id: " + narrativPoiId);
            finish();
            return;
        }

        // Create the fragment for the narrativ poi
        narrativPoiFragment = new NarrativPoiFragment();
        // The POI is passed to the fragment through a setter, not through fragment arguments.
        narrativPoiFragment.setNarrativPoi(mNarrativPoi);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(narrativPoiFragment);

        // Define the adapter
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        // The adapter holds a one-item list, so the pager has exactly one page.
        mPager.setAdapter(mAdapter);
    }

    @Override
    protected void sendToGoogleAnalytics() {
    }
}
