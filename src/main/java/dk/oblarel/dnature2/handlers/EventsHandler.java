/*
 * Empty BaseHandler subclass that declares only a log tag.
 */
package dk.oblarel.dnature2.handlers;

public abstract class EventsHandler extends BaseHandler {
    private static final String TAG = "Event";
}
