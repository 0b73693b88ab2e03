package dk.oblarel.dnature2.handlers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import dk.oblarel.dnature2.R;

/**
 * Sends every event to Firebase Analytics as select_content, with item id, name and content type
 * as parameters, when google_analytics_enabled is set.
 */
public class GoogleAnalyticsHandler {

    private static GoogleAnalyticsHandler instance;

    private Context mContext;
    private FirebaseAnalytics mTracker;
    private boolean mEnabled;

    public GoogleAnalyticsHandler(Context context) {
        mContext = context;
        mTracker = this.getDefaultTracker();
        mEnabled = context.getResources().getBoolean(R.bool.google_analytics_enabled);
    }

    /**
     * A lazy singleton without locking. The first caller's context is kept for every later caller.
     */
    public static GoogleAnalyticsHandler getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalyticsHandler(context);
        }

        return instance;
    }

    //region Events

    public enum ContentType {
        /**
         * toString returns the string value, and that string is what gets sent as the content
         * type.
         */
        INTRO("INTRO", 1),
        POI("POI", 2),
        ROUTE("ROUTE", 3),
        GAME("GAME", 4),
        QUIZ("QUIZ", 5),
        NARRATIV("NARRATIV", 6),
        EVENT("EVENT", 7),
        FAVORITES("FAVORITES", 8),
        SEARCH("SEARCH", 9),
        CHECKIN_LIST("CHECKIN_LIST", 10),
        EVENT_LIST("EVENT_LIST", 11),
        GAME_LIST("GAME_LIST", 12),
        QUIZ_LIST("QUIZ_LIST", 13),
        GAME_RESULT("GAME_RESULT", 14)
        ;

        private String stringValue;
        private int intValue;

        ContentType(String stringValue, int intValue) {
            this.stringValue = stringValue;
            this.intValue = intValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public abstract class Event extends FirebaseAnalytics.Event {
    }

    //endregion

    //region Tracker

    protected synchronized FirebaseAnalytics getDefaultTracker() {
        if (mTracker == null) {
            mTracker = FirebaseAnalytics.getInstance(mContext);
        }

        return mTracker;
    }

    //endregion

    //region Logning

    /**
     * Log a select_content event for a content type
     * @param contentType Content type
     */
    public void logEvent(String eventName, ContentType contentType) {
        // A content id of 0 means no item id parameter is sent.
        logEvent(eventName, 0, null, contentType);
    }

    /**
     * Log a select_content event for a content item
     * @param contentId Content id
     * @param contentType Content type
     */
    public void logEvent(String eventName, int contentId, ContentType contentType) {
        logEvent(eventName, contentId, null, contentType);
    }

    /**
     * Log a select_content event for a content item
     * @param contentId Content id
     * @param contentName Content name
     * @param contentType Content type
     */
    public void logEvent(String eventName, int contentId, String contentName, ContentType contentType) {
        logEvent(eventName, contentId, contentName, contentType.toString());
    }

    private void logEvent(String eventName, int contentId, String contentName, String contentType) {
        if (!mEnabled)
            return;

        Bundle bundle = new Bundle();

        // Ids of 0 or below are left out.
        if (contentId > 0)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(contentId));

        if (contentName != null)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentName.length() > 36 ? contentName.substring(0, 36) : contentName); // limit to 36 character

        if (contentType != null)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.toUpperCase());

        // eventName is not part of what gets logged: every call logs SELECT_CONTENT.
        mTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    //endregion
}
