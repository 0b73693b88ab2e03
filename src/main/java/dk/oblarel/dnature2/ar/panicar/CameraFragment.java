/*
 * Builds the AR scene for pois related to one poi. onCreate reads the relation id, takes one
 * snapshot of the current location and calls updateModel. updateModel clears the shared
 * PARController, collects the related pois within the configured range as ResolvedPoi objects with
 * distance and bearing, and adds one label per poi. When none are in range, an alert with the
 * too-far-away text closes the activity on OK. Tapping a label opens PoiDetailActivity for the poi
 * stored as the label view's tag.
 */
package dk.oblarel.dnature2.ar.panicar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dopanic.panicarkit.lib.PARController;
import com.dopanic.panicarkit.lib.PARFragment;
import com.dopanic.panicarkit.lib.PARRadarView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.ar.ResolvedPoi;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CameraFragment extends PARFragment {

    int mPoisRelatedToThisPoiId;

    Location mCurrentLocation;
    /**
     * Largest rounded distance in meters among the pois kept in getResolvedPois.
     */
    private int mMaxDistance;

    private int maxDistanceToPoi;
    private int minDistanceToPoi;

    private ArrayList<ResolvedPoi> mDrawPois;

    View mRadarView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle args = getArguments();

        if (args != null) {
            mPoisRelatedToThisPoiId = args.getInt(CameraActivity.ARG_POI_RELATION_ID, 0);
        }

        mMaxDistance = 0;

        maxDistanceToPoi = getResources().getInteger(R.integer.maxDistanceToPoi);
        minDistanceToPoi = getResources().getInteger(R.integer.minDistanceToPoi);

        mDrawPois = new ArrayList<>();

        maxDistanceToPoi = getResources().getInteger(R.integer.maxDistanceToPoi);

        // Read once here; it may be null, and then no poi passes the distance filter.
        mCurrentLocation = DNature2Application.getInstance().getCurrentLocation();

        updateModel();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set before the superclass call below, which builds the fragment view.
        viewLayoutId = R.layout.panicar_view;

        View view = super.onCreateView(inflater, container, savedInstanceState);

        mRadarView = (PARRadarView)view.findViewById(R.id.arRadarView);

        return view;
    }


    private void updateModel()
    {
        PARController controller = PARController.getInstance();
        // The controller is a shared singleton, so objects from an earlier scene are removed
        // first.
        controller.clearObjects();

        boolean hasPois = getResolvedPois();

        if(!hasPois)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dnature_app_name);
            builder.setMessage(R.string.poi_details_action_too_far_away_text);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });

            // A dialog shown on a finishing activity has no valid window, so it is only shown
            // while the activity is still live.
            if(!getActivity().isFinishing())
            {
                builder.show();
            }

            return;
        }

        for(ResolvedPoi poi : mDrawPois)
        {
            PARPoiLabel poiLabel = createPoi(poi);

            controller.addPoi(poiLabel);
        }
    }

    private boolean getResolvedPois()
    {
        //Get related pois
        List<Poi> relatedPois = PoiHandler.getAllRelatedPoisForPoiId(mPoisRelatedToThisPoiId);

        boolean hasPois = false;

        if (relatedPois != null) {
            Timber.d("Related pois: " + relatedPois.size());

            //Add pois within range to the element list
            for (Poi poi : relatedPois) {
                // Stays 0 when there is no location, and the > 0 test below then drops the poi;
                // that test also drops a poi at exactly the user's position.
                float distanceFromUser = 0;

                if(mCurrentLocation != null)
                {
                    distanceFromUser = poi.getLocation().distanceTo(mCurrentLocation);
                    poi.setDistanceTo(distanceFromUser);
                }

                // E.g. with a limit of 5000, a poi 4999.6 m away passes, and ResolvedPoi rounds
                // its stored distance to 5000.
                if(distanceFromUser > 0 && distanceFromUser <= maxDistanceToPoi) {

                    String poiNameText = ContentHandler.getLanguageTextById(poi.getNameTextId());

                    ResolvedPoi resolvedPoi = new ResolvedPoi(getActivity(), poi, poiNameText);
                    // Bearing from the user to the poi in whole degrees; negative values get 360
                    // added, so -90 becomes 270.
                    resolvedPoi.updateBearing(mCurrentLocation);

                    if(resolvedPoi.getDistance() > mMaxDistance)
                    {
                        mMaxDistance = resolvedPoi.getDistance();
                    }

                    mDrawPois.add(resolvedPoi);
                }
            }
        }

        Timber.d("Adding " + mDrawPois.size() + " elements.");
        // mDrawPois is never cleared here, so this counts every poi added since the fragment was
        // created.
        hasPois = (mDrawPois.size() > 0);

        return hasPois;
    }

    public PARPoiLabel createPoi(ResolvedPoi pop)
    {
        final PARPoiLabel poiLabel = new PARPoiLabel(pop, R.layout.panicar_poilabel);

        poiLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tag is set in PARPoiLabel.createView; the instanceof test also rejects a
                // null tag.
                if(view.getTag() instanceof ResolvedPoi)
                {
                    ResolvedPoi poi = (ResolvedPoi)view.getTag();

                    Intent intent = new Intent(getActivity(), PoiDetailActivity.class);
                    // PoiDetailActivity receives the poi id under the extra key ARG_POI_ID.
                    intent.putExtra("ARG_POI_ID", poi.getId());
                    startActivity(intent);
                }
            }
        });

        return poiLabel;
    }

}
