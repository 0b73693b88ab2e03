/*
 * Database poi theme image model plus a no-argument constructor only.
 */
package dk.oblarel.dnature2.models;

public class PoiThemeImage extends dk.oblarel.dnature2.db.models.PoiThemeImage {


	public PoiThemeImage() {

	}

}
