/*
 * Hosts a GalleryFragment in this activity's layout, built from three integer id lists passed as
 * intent extras.
 */
package dk.oblarel.dnature2.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.views.fragments.GalleryFragment;

public class GalleryLoaderActivity extends BaseActivity {

    @Override
    protected void sendToGoogleAnalytics() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_galleryloader);

        // The fragment is built only on a fresh start. After recreation the fragment manager
        // restores the existing one, and a missing extra leaves the container empty.
        if (savedInstanceState == null &&
                getIntent().hasExtra("ARG_BINARYIDS") &&
                getIntent().hasExtra("ARG_TEXTIDS") &&
                getIntent().hasExtra("ARG_BINARY_THUMB_IDS")) {

            // The lists are passed as binary ids, thumbnail ids, then text ids, which is not the
            // order they are checked above.
            Fragment fragment = GalleryFragment.newInstance(getIntent().getIntegerArrayListExtra("ARG_BINARYIDS"),
                    getIntent().getIntegerArrayListExtra("ARG_BINARY_THUMB_IDS"),
                    getIntent().getIntegerArrayListExtra("ARG_TEXTIDS"));

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.galleryfragment_container, fragment)
                    .commit();
        }
    }

}
