package dk.oblarel.dnature2.models;

/**
 * Declares nothing beyond the db model's fields and a no-argument constructor.
 */
public class Treasure extends dk.oblarel.dnature2.db.models.Treasure {


    public Treasure() {

    }

}
