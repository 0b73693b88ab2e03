// Part of the content server stand-in (stubs/server): the events feed.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The events feed (GetEvents.ashx): one item per EventTime row of a published Event, with texts in the asked
 * language, computed from the content database's Event, EventTime, EventLocation and EventImage rows. Dates are
 * read in the server's time zone and sent as objects of several representations, the instant as
 * "/Date(epoch-ms+0000)/"; an EventTime without EndTime is sent without one (open-ended).
 */
final class EventsFeed {

    private EventsFeed() {
    }

    /** @param languageId Language.Id of the texts; an unknown id gives empty texts */
    static JsonObject feed(Connection c, int languageId) throws SQLException {
        Locale locale = locale(c, languageId);
        JsonArray events = new JsonArray();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT et.Id, et.StartTime, et.EndTime, et.EventLocationId,"
                     + " e.Id, e.NameTextId, e.DescriptionTextId, e.ModifiedDate, e.EventType, e.BinaryId, e.Price"
                     + " FROM EventTime et JOIN Event e ON e.Id = et.EventId WHERE e.Publish = 1"
                     + " ORDER BY et.StartTime, et.Id")) {
            while (rs.next()) {
                JsonObject event = new JsonObject();
                event.addProperty("Id", rs.getInt(1));
                event.addProperty("Title", ContentDb.text(c, rs.getInt(6), languageId));
                event.addProperty("Description", ContentDb.text(c, rs.getInt(7), languageId));
                event.addProperty("Price", rs.getDouble(11));
                event.addProperty("ImageId", rs.getInt(10) > 0 ? rs.getInt(10) : firstEventImage(c, rs.getInt(5)));
                event.addProperty("EventType", rs.getInt(9));
                event.add("ModifiedDate", dateTime(ContentDb.parseDate(rs.getString(8)), locale));
                event.add("StartTime", dateTime(ContentDb.parseDate(rs.getString(2)), locale));
                if (rs.getString(3) != null) {
                    event.add("EndTime", dateTime(ContentDb.parseDate(rs.getString(3)), locale));
                }
                event.add("Location", location(c, rs.getInt(4), languageId));
                events.add(event);
            }
        }
        JsonObject feed = new JsonObject();
        feed.addProperty("DeltaTime", System.currentTimeMillis());
        feed.add("Events", events);
        return feed;
    }

    /** The date object of the feed. WeekDayIndex: 0 = Sunday .. 6 = Saturday. */
    private static JsonObject dateTime(Date date, Locale locale) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        JsonObject json = new JsonObject();
        json.addProperty("DateTimeRepresentation", "/Date(" + date.getTime() + "+0000)/");
        json.addProperty("LongRepresentation", date.getTime());
        json.addProperty("StringRepresentation", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date));
        json.addProperty("WeekDay", new SimpleDateFormat("EEEE", locale).format(date));
        json.addProperty("WeekDayIndex", calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        json.addProperty("DateString", new SimpleDateFormat("yyyyMMdd").format(date));
        return json;
    }

    private static int firstEventImage(Connection c, int eventId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT BinaryId FROM EventImage WHERE EventId = ? ORDER BY SortIndex, Id LIMIT 1")) {
            ps.setInt(1, eventId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    private static JsonObject location(Connection c, int locationId, int languageId) throws SQLException {
        int poiId = 0;
        String title = "";
        String address = "";
        double latitude = 0;
        double longitude = 0;
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT PoiId, NameTextId, Address, Latitude, Longitude FROM EventLocation WHERE Id = ?")) {
            ps.setInt(1, locationId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    poiId = rs.getInt(1);
                    title = ContentDb.text(c, rs.getInt(2), languageId);
                    address = rs.getString(3) != null ? rs.getString(3) : "";
                    latitude = rs.getDouble(4);
                    longitude = rs.getDouble(5);
                }
            }
        }
        String phone = "";
        if (poiId > 0) {
            try (PreparedStatement ps = c.prepareStatement("SELECT PhoneNumber FROM Poi WHERE Id = ?")) {
                ps.setInt(1, poiId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next() && rs.getString(1) != null) {
                        phone = rs.getString(1);
                    }
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("PoiId", poiId);
        json.addProperty("Title", title);
        json.addProperty("Address", address);
        json.addProperty("Phone", phone);
        json.addProperty("Latitude", latitude);
        json.addProperty("Longitude", longitude);
        return json;
    }

    private static Locale locale(Connection c, int languageId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT Code FROM Language WHERE Id = ?")) {
            ps.setInt(1, languageId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getString(1) != null ? new Locale(rs.getString(1)) : Locale.ENGLISH;
            }
        }
    }
}
