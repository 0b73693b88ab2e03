/*
 * Maps rows of the Facility table through ORMLite, keeping only integer ids for a name text, a
 * description text and an image, not the content itself. The class is abstract, so a subclass
 * brings these inherited fields into ORMLite.
 */
package dk.oblarel.dnature2.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Facility")
public abstract class Facility {
    public static final String COL_ID = "Id";
    public static final String COL_DESCRIPTIONTEXTID = "DescriptionTextId";
    public static final String COL_NAMETEXTID = "NameTextId";
    public static final String COL_IMAGEID = "ImageId";

    /**
     * The caller supplies this primary key, since id = true does not make ORMLite generate one.
     */
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true)
    protected int mId;

    @DatabaseField(columnName = COL_NAMETEXTID)
    protected int mNameTextId;

    @DatabaseField(columnName = COL_DESCRIPTIONTEXTID)
    protected int mDescriptionTextId;

    @DatabaseField(columnName = COL_IMAGEID)
    protected int mImageId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getNameTextId() {
        return mNameTextId;
    }

    public void setNameTextId(int nameTextId) {
        mNameTextId = nameTextId;
    }

    public int getDescriptionTextId() {
        return mDescriptionTextId;
    }

    public void setDescriptionTextId(int descriptionTextId) {
        mDescriptionTextId = descriptionTextId;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int imageId) {
        mImageId = imageId;
    }
}
