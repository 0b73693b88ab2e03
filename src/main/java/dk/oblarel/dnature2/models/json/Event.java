/*
 * Event record with a type, price, texts, three DateTime values, an image id and a location.
 * getCacheKey builds its key from the type and id through EventsHelper.
 */
package dk.oblarel.dnature2.models.json;

import dk.oblarel.dnature2.helpers.EventsHelper;

public class Event {
    public int Id;
    public int EventType;
    public double Price;
    public String Title;
    public String Description;
    public DateTime ModifiedDate;
    public DateTime StartTime;
    public DateTime EndTime;
    public int ImageId;
    public EventLocation Location;

    public String getCacheKey() {
        return EventsHelper.getCacheKey(EventType, Id);
    }
}
