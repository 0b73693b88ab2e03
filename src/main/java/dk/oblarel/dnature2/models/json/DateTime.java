/*
 * Holds one moment in several forms: two strings, a weekday name and index, a long and a Date.
 */
package dk.oblarel.dnature2.models.json;

import java.util.Date;

public class DateTime {
    public String StringRepresentation;
    public String DateString;
    public String WeekDay;
    public int WeekDayIndex;
    public long LongRepresentation;
    public Date DateTimeRepresentation;
}
