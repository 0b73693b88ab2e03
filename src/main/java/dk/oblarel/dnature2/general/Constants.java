/*
 * Holds the string keys shared by broadcasts, intent extras and fragment arguments, plus
 * shared-preference keys and notification settings, so that the sender and the receiver of each
 * value use the same key. Every member is a compile-time constant, and the two nested abstract
 * classes group the preference keys and the notification id and timings.
 */
package dk.oblarel.dnature2.general;

public abstract class Constants {
	/**
	 * Private prefix on url
	 */
	private static final String prefix = "";

	////// BROADCASTS //////

	public static final String APP_IS_READY = "APP_IS_READY";
	/**
	 * Broadcast action and extra names: a receiver matches on the exact string the sender put in
	 * its intent, so both sides must refer to the same constant.
	 */
	public static final String APP_IS_EXITING = "APP_IS_EXITING";
	public static final String OPEN_MAP_CHOOSER = "OPEN_MAP_CHOOSER";
	public static final String BROADCAST_GEOFENCE_INTENT = "BROADCAST_GEOFENCE_INTENT";
	public static final String BROADCAST_GEOFENCE_INTENT_DATA = "BROADCAST_GEOFENCE_INTENT_DATA";

	public static final String DOWNLOAD_MAP = "DOWNLOAD_MAP";
	public static final String DOWNLOAD_IMAGES = "DOWNLOAD_IMAGES";
	public static final String DOWNLOAD_MANDATORY = "DOWNLOAD_MANDATORY";
	public static final String DOWNLOAD_IS_FROM_SETTINGS = "DOWNLOAD_IS_FROM_SETTINGS";
	public static final String SHOW_MARKER_BROADCAST_INTENT = "SHOW_MARKER_BROADCAST_INTENT";
	/**
	 * Unlike its neighbours, this key's value is lower case, and bundle lookups match the text
	 * exactly, so it only works through this constant.
	 */
	public static final String NARRATIV_POI_CHOICE_ID = "narrativ_poi_choice_id";

	public static final String PRESELECTED_POI_ID = "PRESELECTED_POI_ID";
	public static final String SELECTED_THEMES_EXTRA = "SELECTED_THEMES_EXTRA";
	public static final String SELECTED_ROUTES_IDS_EXTRA = "SELECTED_ROUTES_IDS_EXTRA";
	public static final String SELECTED_POI_IDS_EXTRA = "SELECTED_POI_IDS_EXTRA";
	public static final String POIS_EXTRA = "POIS_EXTRA";
	public static final String SELECTED_THEMES_ZOOM_TO_POIS_EXTRA = "SELECTED_THEMES_ZOOM_TO_POIS_EXTRA";
	public static final String SELECTED_THEMES_UPDATED = "SELECTED_THEMES_UPDATED";
	public static final String SHOW_MARKER_EXTRA = "SHOW_MARKER_EXTRA";
	////// OBJECT KEYS //////

	public static final String ARG_IMAGE_ICONID = "ARG_IMAGE_ICON_PATH";
	/**
	 * Several argument keys hold a value that differs from the constant name; for example,
	 * ARG_BACKGROUND_IMAGEID stores under "ARG_BACKGROUND_IMAGE_PATH". A bundle written with one
	 * of these constants must be read with the same constant, not with a string rebuilt from its
	 * name.
	 */
	public static final String ARG_BACKGROUND_IMAGEID = "ARG_BACKGROUND_IMAGE_PATH";
	public static final String ARG_HEADING_TEXTID = "ARG_HEADING";
	public static final String ARG_DESCRIPTION_TEXTID = "ARG_DESCRIPTION_TEXTID";
	public static final String ARG_NAME_TEXTID = "ARG_NAME_TEXTID";
	public static final String ARG_BINARY_ID = "ARG_BINARY_ID";
	public static final String ARG_BINARY_THUMB_ID = "ARG_BINARY_THUMB_ID";
	public static final String ARG_STARTPOI_ID = "ARG_STARTPOI_ID";
	/**
	 * This key's value also differs from its name: it appears as INTENT_KEY_EVENT_ID in any
	 * bundle.
	 */
	public static final String ARG_EVENT_KEY = "INTENT_KEY_EVENT_ID";
	public static final String ARG_SHOP_ID = "ARG_SHOP_ID";
	public static final String ARG_SHOP_TEXT = "ARG_SHOP_TEXT";
	public static final String ARG_SHOP_BUTTONTEXT = "ARG_SHOP_BUTTONTEXT";
	public static final String ARG_SHOP_SHOPURL = "ARG_SHOP_SHOPURL";

	public static final String ARG_DB_FORCE_UPDATE = "ARG_DB_FORCE_UPDATE";
	public static final String ARG_DB_LATEST = "ARG_DB_LATEST";
	/**
	 * The stored key is the bare word POSITION, so any other code that writes a POSITION entry
	 * into the same bundle uses the same slot.
	 */
	public static final String ARG_POSITION = "POSITION";

	public static final String ARG_NARRATIV_ID = "ARG_NARRATIV_ID";
	public static final String ARG_POI_ID = "ARG_POI_ID";

	public static final String ARG_STARTUP_DOWNLOAD_MAPS = "ARG_STARTUP_DOWNLOAD_MAPS";
	public static final String ARG_STARTUP_DOWNLOAD_IMAGES = "ARG_STARTUP_DOWNLOAD_IMAGES";
	public static final String ARG_STARTUP_IS_FROM_SETTINGS = "ARG_STARTUP_IS_FROM_SETTINGS";

	public static final String ARG_POITHEME_IMAGEID = "ARG_POITHEME_IMAGEID";
	public static final String ARG_POITHEME_GALLERYTHUMBIDS = "ARG_POITHEME_GALLERYTHUMBIDS";
	public static final String ARG_POITHEME_GALLERYTEXTIDS = "ARG_POITHEME_GALLERYTEXTIDS";
	public static final String ARG_POITHEME_GALLERYIMAGEIDS = "ARG_POITHEME_GALLERYIMAGEIDS";

	public static final String ARG_BINARYIDS = "ARG_BINARYIDS";
	public static final String ARG_BINARY_THUMB_IDS = "ARG_BINARY_THUMB_IDS";
	public static final String ARG_TEXTIDS = "ARG_TEXTIDS";
	public static final String ARG_ISLASTITEM = "ARG_ISLASTITEM";

	public static final String ARG_TEXT_ID = "ARG_TEXT_ID";
	public static final String ARG_TITLE = "ARG_TITLE";
	public static final String ARG_ROUTE_ID = "ARG_ROUTE_ID";
	public static final String ARG_INFO_CATEGORY_ID = "ARG_INFO_CATEGORY_ID";
	public static final String ARG_INFOELEMENT_ID = "ARG_INFOELEMENT_ID";
    public static final String ARG_QUIZ_ID = "ARG_QUIZ_ID";

	public static final String ARG_SELECTEDTHEMES = "ARG_SELECTEDTHEMES";
    public static final String ARG_GAME_ID = "ARG_GAME_ID";
	public static final String ARG_FROM_LOGBOOK = "ARG_FROM_LOGBOOK";

	/**
	 * Name of the shared-preferences file and the keys stored in it; like the outer class, it
	 * holds only constants.
	 */
	public abstract class SharedPrefs {
		public static final String SHARED_PREFS = "SHARED_PREFS";
		public static final String NOTIF_POI = "NOTIF_POI";
		public static final String NOTIF_GEOFENCE = "NOTIF_GEOFENCE";
		public static final String NOTIF_GLOBAL = "NOTIF_GLOBAL";
		public static final String LAST_NOTIFICATION = "LAST_NOTIFICATION";
	}

	public abstract class Notification {
		public static final String CHANNEL = "CHANNEL";
		public static final int GEOFENCE_ID = 100;
		/**
		 * Durations in milliseconds: 1000 * 60 * 5 gives 300000 ms, and ONE_HOUR multiplies that
		 * by 12 to give 3600000 ms. Both fit easily within int range.
		 */
		public static final int FIVE_MINUTES = 1000 * 60 * 5;
		public static final int ONE_HOUR = FIVE_MINUTES * 12;
		/**
		 * 1000 * 30 gives 30000 ms.
		 */
		public static final int THIRTY_SECONDS = 1000 * 30;
	}
}
