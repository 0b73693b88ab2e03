/*
 * Maps Shop rows through ORMLite annotations, with Id as the primary key: three integer ids and a
 * URL string, each exposed through a plain getter and setter on an abstract class that needs a
 * concrete subclass to be instantiated.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Shop")
public abstract class Shop {
    @DatabaseField(columnName = "Id", id = true)
    protected int _id;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    /**
     * PoiThemeId, NameTextId and ButtonTextId are plain int columns with no foreign mapping, so
     * ORMLite performs no join and the referenced rows have to be loaded separately.
     */
    @DatabaseField(columnName = "PoiThemeId")
    protected int _poithemeid;

    public int getPoiThemeId() {
        return _poithemeid;
    }

    public void setPoiThemeId(int poiThemeId) {
        this._poithemeid = poiThemeId;
    }

    @DatabaseField(columnName = "NameTextId")
    protected int _nametextid;

    public int getNameTextId() {
        return _nametextid;
    }

    public void setNameTextId(int nameTextId) {
        this._nametextid = nameTextId;
    }

    @DatabaseField(columnName = "ButtonTextId")
    protected int _buttontextid;

    public int getButtonTextId() {
        return _buttontextid;
    }

    public void setButtonTextId(int buttonTextId) {
        this._buttontextid = buttonTextId;
    }

    /**
     * This is the only String column here; an SQL NULL reads back as null, so callers should check
     * it before use.
     */
    @DatabaseField(columnName = "ShopUrl")
    protected String _shopurl;

    public String getShopUrl() {
        return _shopurl;
    }

    public void setShopUrl(String shopUrl) {
        this._shopurl = shopUrl;
    }
}
