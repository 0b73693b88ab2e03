package dk.oblarel.toolbox.helpers;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads JSON dates of the form "/Date(epoch-ms+zzzz)/" (the offset part optional), as the content server
 * sends them.
 */
public final class DateHelper {

    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)(([+-])(\\d{2})(\\d{2}))?\\)/");

    private DateHelper() {
    }

    /**
     * The instant of a JSON date, or null when the text is none.
     */
    public static Date jd2d(String jsonDate) {
        return jd2d(jsonDate, false);
    }

    /**
     * @param applyOffset whether to shift the instant by the date's +hhmm/-hhmm offset, giving that zone's
     *                    wall-clock time read as UTC; "+0000" shifts nothing
     * @return the date, or null when the text is none
     */
    public static Date jd2d(String jsonDate, boolean applyOffset) {
        if (jsonDate == null) {
            return null;
        }
        Matcher m = JSON_DATE.matcher(jsonDate);
        if (!m.find()) {
            return null;
        }
        long millis = Long.parseLong(m.group(1));
        if (applyOffset && m.group(2) != null) {
            long offset = (Long.parseLong(m.group(4)) * 60 + Long.parseLong(m.group(5))) * 60000L;
            millis += "-".equals(m.group(3)) ? -offset : offset;
        }
        return new Date(millis);
    }
}
