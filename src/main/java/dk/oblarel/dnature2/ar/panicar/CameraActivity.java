/*
 * Launches the AR camera screen for one relation id: on first creation it reads the id from the
 * starting intent and closes at once when it is absent. Otherwise it passes the id to a new
 * CameraFragment added to the container.
 */
package dk.oblarel.dnature2.ar.panicar;

import android.app.Activity;
import android.os.Bundle;

import dk.oblarel.dnature2.R;

public class CameraActivity extends Activity {

    private static final String TAG = "CameraActivity/PanicAr";

    public static final String ARG_POI_RELATION_ID = "ARG_POI_RELATION_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panicar_camera);

        // Skipped on recreation, because the fragment manager restores the fragment added before.
        if (savedInstanceState == null) {
            //Init our fragment arguments (PoiRelationId)
            Bundle args = new Bundle();

            int poiRelationId = getIntent().getIntExtra(ARG_POI_RELATION_ID, 0);

            // 0 is the default for a missing extra, so it means no id was sent.
            if(poiRelationId == 0)
            {
                finish();
                return;
            }

            //Add it to the arguments of the fragment
            args.putInt(ARG_POI_RELATION_ID, poiRelationId);

            //Add our arguments to the fragment
            CameraFragment f = new CameraFragment();
            f.setArguments(args);

            getFragmentManager().beginTransaction().add(R.id.container, f).commit();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
