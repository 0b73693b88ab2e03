package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a POI to a route
 */
@DatabaseTable(tableName = "PoiRoute")
public abstract class PoiRoute {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    /**
     * RouteId and PoiId are each mapped twice: as a plain int here and as a foreign object below,
     * so the ids can be read without loading the related rows.
     */
    @DatabaseField(columnName = "RouteId")
    protected int _routeId;
    @DatabaseField(columnName = "PoiId")
    protected int _poiId;
    /**
     * The foreign objects hold only their ids until refreshed, and getPoi and getRoute return them
     * as loaded.
     */
    @DatabaseField(columnName = "PoiId", foreign = true)
    protected dk.oblarel.dnature2.models.Poi _poi;
    @DatabaseField(columnName = "RouteId", foreign = true)
    protected dk.oblarel.dnature2.models.Route _route;
    @DatabaseField(columnName = "SortIndex")
    protected int _sortindex;
    /**
     * There is no setter here, so the value comes from the stored row.
     */
    @DatabaseField(columnName = "DisableRouteStart")
    protected boolean _disableRouteStart;

    public int getSortIndex() {
        return this._sortindex;
    }

    public void setSortIndex(int sortIndex) {
        this._sortindex = sortIndex;
    }

    public boolean getDisableRouteStart() {
        return this._disableRouteStart;
    }

    /**
     * Mandatory ID field for ORMLite.
     *
     * @return unique row ID
     */
    public int getId() {
        return this._id;
    }

    /**
     * Returns the associated route ID
     *
     * @return route ID
     */
    public int getRouteId() {
        return this._routeId;
    }

    /**
     * Returns the associated POI ID
     *
     * @return POI ID
     */
    public int getPoiId() {
        return this._poiId;
    }

    /**
     * Returns the POI.
     *
     * @return Poi relating to the route
     */
    public dk.oblarel.dnature2.models.Poi getPoi() {
        return this._poi;
    }

    /**
     * Returns the associated route
     *
     * @return route
     */
    public dk.oblarel.dnature2.models.Route getRoute() {
        return this._route;
    }
}
