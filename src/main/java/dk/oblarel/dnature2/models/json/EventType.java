/*
 * Integer constants for Event.EventType; only DEFAULT, value 0, exists.
 */
package dk.oblarel.dnature2.models.json;

public final class EventType {
    public static final int DEFAULT = 0;
}
