/*
 * Makes the database theme row Parcelable and compares themes by id. writeToParcel and
 * readFromParcel move six values in the same order, with the two booleans sent as 1 or 0. Theme
 * fields not written, including the stroke color, are not carried into the rebuilt object.
 */
package dk.oblarel.dnature2.models;

import android.os.Parcel;
import android.os.Parcelable;

import dk.oblarel.dnature2.handlers.StrokeColorHandler;

public class Theme extends dk.oblarel.dnature2.db.models.Theme implements Parcelable {

    public Theme() {

    }
    /**
     * Builds a theme with only its id set, which is all that equals compares.
     */
    public Theme(int id) {
        _id = id;
    }

    public Theme(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match readFromParcel exactly; a value added to one method must go at the
        // same position in the other.
        parcel.writeInt(_id);
        parcel.writeInt(_nametextid);
        parcel.writeInt(_togglebuttondisabledimageid);
        parcel.writeInt(_togglebuttonenabledimageid);
        parcel.writeInt(_defaultselected ? 1 : 0);
        parcel.writeInt(_hideInFilterMenu ? 1 : 0);
    }

    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {

        @Override
        public Theme createFromParcel(Parcel parcel) {
            return new Theme(parcel);
        }

        @Override
        public Theme[] newArray(int i) {
            return new Theme[i];
        }
    };

    private void readFromParcel(Parcel parcel) {
        _id = parcel.readInt();
        _nametextid = parcel.readInt();
        _togglebuttondisabledimageid = parcel.readInt();
        _togglebuttonenabledimageid = parcel.readInt();
        _defaultselected = parcel.readInt() == 1;
        _hideInFilterMenu = parcel.readInt() == 1;
    }

    @Override
    public boolean equals(Object o) {
        // The exact class check means subclass instances never compare equal to a Theme.
        if (o != null && o.getClass() == Theme.class) {
            Theme other = (Theme) o;
            return getId() == other.getId();
        }
        return false;
    }

    /**
     * Refreshes the stroke color through the StrokeColorHandler before returning it.
     */
    public StrokeColor getStrokeColor() {
        // The reference held in _strokecolor is passed to refresh and then returned, not a copy.
        StrokeColorHandler.refresh(_strokecolor);
        return _strokecolor;
    }
}
