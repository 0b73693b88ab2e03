/*
 * Database text language model; adds only a no-argument constructor.
 */
package dk.oblarel.dnature2.models;

public class TextLanguage extends dk.oblarel.dnature2.db.models.TextLanguage {


	public TextLanguage(){

	}



}
