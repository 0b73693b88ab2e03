package dk.oblarel.dnature2.helpers;

import timber.log.Timber;

/**
 * The app's logging shim; hands every message on to Timber.
 */
public abstract class Log {

    public static void d(String message) {
        Timber.d(message);
    }

    public static void d(String tag, String message) {
        Timber.tag(tag).d(message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Timber.tag(tag).e(throwable, message);
    }
}
