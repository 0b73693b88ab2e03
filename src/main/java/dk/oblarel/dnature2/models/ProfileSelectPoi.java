/*
 * Database model for profile select pois; adds a no-argument constructor.
 */
package dk.oblarel.dnature2.models;

public class ProfileSelectPoi extends dk.oblarel.dnature2.db.models.ProfileSelectPoi{



	public ProfileSelectPoi(){

	}

}
