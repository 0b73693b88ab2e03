/*
 * Database poi-route model; adds only a public no-argument constructor.
 */
package dk.oblarel.dnature2.models;

public class PoiRoute extends dk.oblarel.dnature2.db.models.PoiRoute {

	public PoiRoute(){

	}
}
