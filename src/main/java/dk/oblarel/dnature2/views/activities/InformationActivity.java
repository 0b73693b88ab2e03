/*
 * Hosts the information screens in one frame. It starts at a category list and moves on to element
 * lists, the app-info screen and element details as the fragments report selections through the
 * two listener methods. Each forward step replaces the frame's fragment and goes on the back stack
 * with slide animations, so Back and the up button return one screen at a time.
 */
package dk.oblarel.dnature2.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.views.fragments.InformationCategoryListFragment;
import dk.oblarel.dnature2.views.fragments.InformationElementDetailFragment;
import dk.oblarel.dnature2.views.fragments.InformationElementListFragment;
import dk.oblarel.toolbox.about.AboutFragment;

/**
 * An Activity to present information categories and application info in a list.
 */
public class InformationActivity extends BaseActivity
        implements InformationCategoryListFragment.InformationCategorySelectedListener, InformationElementListFragment.InformationElementSelectedListener {

    @Override
    protected void sendToGoogleAnalytics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // The category list is the root and is not on the back stack, so Back from it leaves the
        // activity. A recreated activity gets its shown fragment and back stack restored instead.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.infoframe, new InformationCategoryListFragment()).commit();
        }
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, steps back one screen, or leaves the activity
        // from the root list.
        onBackPressed();
        return true;
    }

    @Override
    public void categorySelected(int informationCategoryId) {
        Fragment fragment;
        Bundle args = new Bundle();
        // The app-info category id from resources opens the about screen with empty arguments
        // instead of an element list.
        if (informationCategoryId == getResources().getInteger(R.integer.appInfoCategoryId)) {
            fragment = new AboutFragment();
        } else {
            fragment = new InformationElementListFragment();
            args.putInt("ARG_INFO_CATEGORY_ID", informationCategoryId);
        }
        fragment.setArguments(args);
        // The four animations are the enter, exit, pop-enter and pop-exit ones, so Back plays its
        // own pair.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.right_to_middle, R.anim.middle_to_left, R.anim.left_to_middle, R.anim.middle_to_right)
                .replace(R.id.infoframe, fragment).commit();
    }

    @Override
    public void elementSelected(int informationElementId) {
        // The detail screen gets the element id under ARG_INFOELEMENT_ID and sits on the back
        // stack like a category step.
        Fragment fragment = new InformationElementDetailFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_INFOELEMENT_ID", informationElementId);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.right_to_middle, R.anim.middle_to_left, R.anim.left_to_middle, R.anim.middle_to_right)
                .replace(R.id.infoframe, fragment).commit();
    }
}
