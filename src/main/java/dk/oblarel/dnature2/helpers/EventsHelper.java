package dk.oblarel.dnature2.helpers;

import dk.oblarel.dnature2.models.json.Event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of the events fetched from the server, keyed by {@link #getCacheKey(int, int)},
 * so the event detail screen can look an event up by the key the list passes on. It also keeps
 * the server's delta time of the last fetch.
 */
public class EventsHelper {

    private static final Map<String, Event> sEvents = new LinkedHashMap<>();
    private static long sLastDeltaTime = 0L;

    /**
     * The key of an event: its type and id, e.g. type 0 and id 12 give "0_12".
     */
    public static String getCacheKey(int eventType, int id) {
        return eventType + "_" + id;
    }

    /**
     * The cached event with this key, or null.
     */
    public static synchronized Event getEvent(String cacheKey) {
        return sEvents.get(cacheKey);
    }

    /**
     * All cached events, in the order they were first cached.
     */
    public static synchronized List<Event> getEventList() {
        return new ArrayList<>(sEvents.values());
    }

    /**
     * Adds the given events to the cache; an event whose key is already cached replaces the cached
     * one. Returns the full cached list.
     */
    public static synchronized List<Event> setOrUpdateEventList(List<Event> events) {
        for (Event event : events) {
            sEvents.put(event.getCacheKey(), event);
        }
        return getEventList();
    }

    public static synchronized long getLastDeltaTime() {
        return sLastDeltaTime;
    }

    public static synchronized void setLastDeltaTime(long deltaTime) {
        sLastDeltaTime = deltaTime;
    }
}
