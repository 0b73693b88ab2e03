/*
 * Maps the Route table: a route's name and description text ids, image and map marker image ids,
 * distance, estimated time, publish flag and stroke colour. The stroke colour is mapped twice from
 * one column, once as its raw id and once as a foreign StrokeColor object, so after a load both
 * getters reflect the same stored value. Each column but the stroke colour has a getter and a
 * setter; the stroke colour has getters only.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Route")
public abstract class Route {
  public static final String COL_MAPMARKERIMAGEID = "MapMarkerImageId";

  @DatabaseField(columnName = "Id", id = true)
  protected int _id;
  @DatabaseField(columnName = "NameTextId")
  protected int _nametextid;
  @DatabaseField(columnName = "Distance")
  protected float _distance;
  @DatabaseField(columnName = "EstimatedTime")
  protected float _estimatedtime;
  @DatabaseField(columnName = "StrokeColorId")
  protected int _strokecolorid;
  /* Map marker image id */
  @DatabaseField(columnName = COL_MAPMARKERIMAGEID)
  protected int mMapMarkerImageId;
  /**
   * ORMLite fills this foreign object with only its id unless it is refreshed, so getStrokeColor
   * can return a StrokeColor whose other fields are unset; getStrokecolorId gives the same id
   * without that concern.
   */
  @DatabaseField(columnName = "StrokeColorId", foreign = true)
  protected dk.oblarel.dnature2.models.StrokeColor _strokecolor;
  @DatabaseField(columnName = "ImageId")
  protected int _imageid;
  @DatabaseField(columnName = "DescriptionTextId")
  protected int _descriptiontextid;
  /**
   * This is a primitive boolean, so a new Route reads false until setPublish(true) is called.
   */
  @DatabaseField(columnName = "Publish")
  protected boolean _publish;

  public boolean getPublish() {
    return this._publish;
  }

  public void setPublish(boolean publish) {
    this._publish = publish;
  }

  public int getId() {
    return this._id;
  }

  public void setId(int id) {
    this._id = id;
  }

  public int getNameTextId() {
    return this._nametextid;
  }

  public void setNameTextId(int nameTextId) {
    this._nametextid = nameTextId;
  }

  public float getEstimatedTime() {
    return this._estimatedtime;
  }

  public void setEstimatedTime(float estimatedTime) {
    this._estimatedtime = estimatedTime;
  }

  public float getDistance() {
    return this._distance;
  }

  public void setDistance(float distance) {
    this._distance = distance;
  }

  public int getImageId() {
    return this._imageid;
  }

  public void setImageId(int imageId) {
    this._imageid = imageId;
  }

  public int getDescriptionTextId() {
    return this._descriptiontextid;
  }

  public void setDescriptionTextId(int descriptionTextId) {
    this._descriptiontextid = descriptionTextId;
  }

  public dk.oblarel.dnature2.models.StrokeColor getStrokeColor() {
    return this._strokecolor;
  }

  public int getStrokecolorId() {
    return this._strokecolorid;
  }

  public int getMapMarkerImageId() { return this.mMapMarkerImageId; }

  public void setMapMarkerImageId(int mapMarkerImageId) { this.mMapMarkerImageId = mapMarkerImageId; }
}
