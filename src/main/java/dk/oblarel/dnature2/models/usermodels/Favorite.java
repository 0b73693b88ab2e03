/*
 * Saved favorite with an item type, id and date text. The constructor leaves imageId at 0 until it
 * is set.
 */
package dk.oblarel.dnature2.models.usermodels;

public class Favorite {
    public int itemType;
    public int id;
    public int imageId;
    public String dateAdded;

    public Favorite(int itemType, int id, String dateAdded) {
        this.dateAdded = dateAdded;
        this.id = id;
        this.itemType = itemType;
    }
}
