/*
 * Links a route to a theme, and maps each link column twice, once as a raw int id and once as a
 * foreign object read from the same column.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "RouteTheme")
public abstract class RouteTheme {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;
    @DatabaseField(columnName = "ThemeId")
    protected int _themeId;
    @DatabaseField(columnName = "RouteId")
    protected int _routeId;
    /**
     * These foreign objects get only their id unless they are refreshed, while getThemeId and
     * getRouteId return those ids straight from the row.
     */
    @DatabaseField(columnName = "ThemeId", foreign = true)
    protected dk.oblarel.dnature2.models.Theme _theme;
    @DatabaseField(columnName = "RouteId", foreign = true)
    protected dk.oblarel.dnature2.models.Route _route;

    public int getId() {
        return this._id;
    }

    public int getRouteId() {
        return this._routeId;
    }

    public int getThemeId() {
        return this._themeId;
    }

    public dk.oblarel.dnature2.models.Theme getTheme() {
        return this._theme;
    }

    public dk.oblarel.dnature2.models.Route getRoute() {
        return this._route;
    }


}
