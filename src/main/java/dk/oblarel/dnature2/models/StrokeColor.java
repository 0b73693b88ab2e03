/*
 * Database stroke color model; adds only an empty no-argument constructor.
 */
package dk.oblarel.dnature2.models;

public class StrokeColor extends dk.oblarel.dnature2.db.models.StrokeColor {

	public StrokeColor(){

		// Do nothing

	}
}
