/*
 * Adapts the database route row to the ListItem interface that points of interest also implement,
 * with a movable location used for distance. setNearestLocation loads the route's waypoints once
 * through RouteHandler, caches them as Locations, and moves that location to the waypoint closest
 * to the user. Icons come from the map marker or the route's themes, as for a point of interest.
 * Several ListItem values are fixed: alert radius -1, sort index 0 and route start never disabled.
 * Equality and hashing both use the route id only.
 */
package dk.oblarel.dnature2.models;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import dk.oblarel.dnature2.db.models.RoutePartElement;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;

import java.util.ArrayList;
import java.util.List;

public class Route extends dk.oblarel.dnature2.db.models.Route implements ListItem {
    /**
     * Location returned by getLocation; null until setLocation or setNearestLocation assigns it.
     */
    private Location mLocation;
    private boolean mAddedToProximity;
    private float mDistanceTo;
    private boolean isSpecificRoute;
    private String title;
    /**
     * Waypoint cache filled by the first setNearestLocation call that finds waypoints, then reused
     * for the object's lifetime.
     */
    private ArrayList<Location> mLocations = new ArrayList<Location>();
    private RoutePartElement firstPoint;

    @Override
    public int getType() {
        return TYPE_ROUTE;
    }

    @Override
    public int getTitleTextId() {
        return getNameTextId();
    }

    @Override
    public int getDescriptionTextId() {
        return _descriptiontextid;
    }

    @Override
    public int getAlertRadius() {
        // Fixed at -1 for routes, unlike a poi's radius, which falls back to 50.
        return -1;
    }

    @Override
    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    /**
     * Sets this route's location to the route point nearest to the given location.
     */
    public void setNearestLocation(Location currLocation) {
        // Needs a location set first. It seeds the minimum distance, and each waypoint is built
        // with new Location(Location), so the provider and other fields carry over before the
        // coordinates are replaced.
        Location curr = getLocation();
        float minDistance = currLocation.distanceTo(curr);
        // Waypoints are fetched only while the cache is empty, so a route with no waypoints
        // queries RouteHandler again on every call.
        if (mLocations.size() == 0) {
            List<RoutePartElement> waypoints = RouteHandler.getRouteElementsByRouteId(getId());
            for (RoutePartElement waypoint : waypoints) {
                Location waypointLoc = new Location(getLocation());
                waypointLoc.setLatitude(waypoint.getLatitude());
                waypointLoc.setLongitude(waypoint.getLongitude());
                mLocations.add(waypointLoc);
            }
        }
        // Keeps the strictly closest point. If the current location is 300 away and the waypoints
        // are 120 and 80 away, it ends on the 80 one. A tie with the current distance keeps the
        // current location.
        for (Location location : mLocations) {
            float distance = currLocation.distanceTo(location);
            if (distance < minDistance) {
                minDistance = distance;
                curr = location;
            }
        }
        setLocation(curr);
    }

    @Override
    public int getIconImageId(Context context) {
        // Same choice as for a poi, except the themes are looked up by route id.
        if (mMapMarkerImageId > 0) {
            return mMapMarkerImageId;
        } else {
            List<Theme> themes = ThemeHandler.getThemesByRouteId(_id);
            if (themes != null && themes.size() > 0) {
                Theme theme = themes.get(0);
                if (themes.size() == 1) {
                    return theme.getHiddenIconImageId();
                } else {
                    // More than one theme: use the multiple icon
                    return theme.getMultipleIconImageId();
                }
            } else {
                // When no themes are found, this only logs and then returns 0.
                Log.e("getIconImageId", "themes.size() was 0!?");
            }
        }
        return 0;

    }

    @Override
    public int getBackgroundImageIdForListView() {
        return getImageId();
    }

    /**
     * Check if 2 Routes are equal based on their id
     *
     * @param o The other Route
     */
    @Override
    public boolean equals(Object o) {
        // The exact class check means a subclass instance never equals a Route, even with the same
        // id.
        if (o != null && o.getClass() == Route.class) {
            Route other = (Route) o;
            return getId() == other.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the id so that routes that are equal under equals share a hash code.
        return getId();
    }

    @Override
    public float getDistanceTo() {
        return mDistanceTo;
    }

    @Override
    public void setDistanceTo(float distance) {
        mDistanceTo = distance;
    }

    @Override
    public boolean getAddedToProximityService() {
        return mAddedToProximity;
    }

    @Override
    public void setAddedToProximityService(boolean added) {
        mAddedToProximity = added;
    }

    @Override
    public boolean getDisableRouteStart() {
        return false;
    }

    public boolean isSpecificRoute() {
        return isSpecificRoute;
    }

    public void setIsSpecificRoute(boolean isSpecificRoute) {
        this.isSpecificRoute = isSpecificRoute;
    }

    @Override
    public int getSortIndex() {
        return 0;
    }

    @Override
    public String getTitle() {
        // Looked up through ContentHandler on every call; the title field is not used for this.
        return ContentHandler.getLanguageTextById(getTitleTextId());
    }

    public RoutePartElement getFirstPoint() {
        return firstPoint;
    }

    public void setFirstPoint(RoutePartElement firstPoint) {
        this.firstPoint = firstPoint;
    }
}
