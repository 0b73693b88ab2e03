/*
 * Maps the RoutePart table as a concrete class, where each row holds only its own id and the route
 * id it belongs to.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RoutePart")
public class RoutePart {
    /**
     * The id is supplied, not generated.
     */
    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    protected int mId;
    @DatabaseField(columnName = "RouteId")
    protected int mRouteId;

    public int getId() {
        return this.mId;
    }

    public void setId(int id) {
        this.mId = id;
    }


    public int getRouteId() {
        return this.mRouteId;
    }

    public void setRouteId(int routeId) {
        this.mRouteId = routeId;
    }

}
