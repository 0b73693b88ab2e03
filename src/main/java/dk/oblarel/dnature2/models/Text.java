/*
 * Database text model, extended solely with a no-argument constructor.
 */
package dk.oblarel.dnature2.models;

public class Text extends dk.oblarel.dnature2.db.models.Text{

	public Text(){

	}

}
