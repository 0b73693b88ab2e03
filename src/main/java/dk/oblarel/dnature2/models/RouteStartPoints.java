/*
 * Inherited database start-point model made an ICoordinate; constructor only.
 */
package dk.oblarel.dnature2.models;

public class RouteStartPoints extends dk.oblarel.dnature2.db.models.RouteStartPoints implements ICoordinate {



	public RouteStartPoints(){

	}

}
