/*
 * Common contract for entries of different kinds shown in one list; getType returns one of the
 * TYPE_ constants to tell them apart.
 */
package dk.oblarel.dnature2.models;

import android.content.Context;
import android.location.Location;

/**
 * Interface for getter- and setters for elements, that can be displayed in a list
 */
public interface ListItem {
    public static final int TYPE_POI = 0;
    public static final int TYPE_ROUTE = 1;
    public static final int TYPE_NARRATIV = 2;
    public static final int TYPE_TREASURE = 3;

    public String getTitle();

    public int getTitleTextId();

    public int getDescriptionTextId();

    public Location getLocation();

    /**
     * Paired with setDistanceTo, so callers can store a distance that the list then reads back.
     */
    public float getDistanceTo();

    public void setDistanceTo(float distanceTo);

    public int getAlertRadius();

    public boolean getAddedToProximityService();

    public void setAddedToProximityService(boolean flag);

    public int getType();

    public int getSortIndex();

    public int getId();

    public int getBackgroundImageIdForListView();

    public boolean getDisableRouteStart();

    public int getIconImageId(Context context);
}
