/*
 * List entry for a narrative whose position and list background come from its initial NarrativPoi,
 * which is fetched through NarrativHandler and then cached. Distance and the proximity flag are
 * only stored for callers. The title is looked up through ContentHandler on every call.
 */
package dk.oblarel.dnature2.models;

import android.content.Context;
import android.location.Location;

import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.NarrativHandler;

public class Narrativ extends dk.oblarel.dnature2.db.models.Narrativ implements ListItem {
    private float mDistanceTo;
    private Location mLocation;
    private NarrativPoi mInitialNarrativPoi;
    private boolean mAddedToProximity;
    private String title;

    @Override
    public int getTitleTextId() {
        return _nametextid;
    }

    @Override
    public int getDescriptionTextId() {
        return _descriptiontextid;
    }

    @Override
    public float getDistanceTo() {
        return mDistanceTo;
    }

    public void setDistanceTo(float distanceTo) {
        mDistanceTo = distanceTo;
    }

    public Location getLocation() {
        // Built once and cached; with no initial poi it stays at Location's default 0, 0 and is
        // not rebuilt when a poi appears later.
        if (mLocation == null) {
            mLocation = new Location("DB");
            NarrativPoi narrativPoi = getInitialNarrativPoi();

            if (narrativPoi != null) {
                mLocation.setLatitude(narrativPoi.getLatitude());
                mLocation.setLongitude(narrativPoi.getLongitude());
            }
        }

        return mLocation;
    }

    public NarrativPoi getInitialNarrativPoi() {
        // A null result is not cached, so the handler is asked again on the next call.
        if (mInitialNarrativPoi == null) {
            mInitialNarrativPoi = NarrativHandler.getInitialNarrativPoi(this);
        }

        return mInitialNarrativPoi;
    }


    /**
     * Always -1, the same value the background image getter returns when no poi exists.
     */
    public int getAlertRadius() {
        return -1;
    }

    @Override
    public boolean getDisableRouteStart() {
        return false;
    }

    @Override
    public int getType() {
        return TYPE_NARRATIV;
    }

    @Override
    public int getSortIndex() {
        // Every narrative returns 0, so they all share one sort position.
        return 0;
    }

    @Override
    public int getBackgroundImageIdForListView() {
        NarrativPoi narrativPoi = getInitialNarrativPoi();

        return narrativPoi == null ? -1 : narrativPoi.getBackgroundImageId();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Narrativ) {
            Narrativ obj = (Narrativ) o;

            // Equality is by id only, so two loads of the same row compare equal.
            return getId() == obj.getId();
        }

        return false;
    }

    @Override
    public boolean getAddedToProximityService() {
        return mAddedToProximity;
    }

    @Override
    public void setAddedToProximityService(boolean flag) {
        mAddedToProximity = flag;
    }

    @Override
    public String getTitle() {
        return ContentHandler.getLanguageTextById(getTitleTextId());
    }

    @Override
    public int getIconImageId(Context context) {
        return 0;
    }
}
