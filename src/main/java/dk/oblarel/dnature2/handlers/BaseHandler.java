/*
 * Static base for the data handlers. It hands out the application's DatabaseHandler, holds the one
 * language id that every subclass reads, and offers lenient parsing of numbers and raw result
 * rows. initializeLanguageId must run before getLanguageId, or that getter throws;
 * isLanguageIdInitialized lets callers check first.
 */
package dk.oblarel.dnature2.handlers;

import dk.oblarel.dnature2.db.DatabaseHandler;
import dk.oblarel.dnature2.db.models.Poi;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.helpers.Log;
import dk.oblarel.dnature2.models.Language;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseHandler {
    protected static DNature2Application app = DNature2Application.getInstance();
    /**
     * Static, so one value is shared by every handler subclass; -1 means not yet set, and any
     * value from 0 up counts as initialized.
     */
    protected static int _languageId = -1;

    protected static DatabaseHandler getDbHandler() {
        return DNature2Application.getInstance().getDatabaseHandler();
    }

    /**
     * Returns 0 for null, empty or unparseable input, so a real "0" and bad input look the same; "
     * 7" also gives 0 because Integer.parseInt does not trim.
     */
    protected static int parseInt(String val) {
        int f = 0;
        try {
            if (val != null && val.length() > 0) f = Integer.parseInt(val);
        } catch (Exception ignored) {
        }
        return f;
    }

    protected static double parseDouble(String val) {
        double f = 0;
        try {
            if (val != null && val.length() > 0) f = Double.parseDouble(val);
        } catch (Exception ignored) {
        }
        return f;
    }

    public static boolean isLanguageIdInitialized() {
        return _languageId >= 0;
    }

    public static int getLanguageId() {
        if (_languageId < 0)
            throw new IllegalStateException("_languageId has not been set! Please call initializeLanguageId(String languageCode) first!");

        return _languageId;
    }

    /**
     * Looks up the Language whose Code equals languageCode. If there is none, it falls back to the
     * first row flagged DefaultLanguage, and it throws IllegalStateException when neither exists.
     * A SQLException is only printed and leaves _languageId at its previous value.
     */
    public static void initializeLanguageId(String languageCode) {
        try {
            List<Language> languages = getDbHandler().getDao(Language.class).queryForEq("Code", languageCode);
            if (languages == null || languages.size() <= 0) {
                languages = getDbHandler().getDao(Language.class).queryForEq("DefaultLanguage", true);
                if (languages != null && languages.size() > 0) {
                    _languageId = languages.get(0).getId();
                    Log.d(languageCode + " Not Found. Found language by DefaultLanguage: " + languages.get(0).getCode());
                } else {
                    throw new IllegalStateException("_languageId has not been set! No language code found and no default language marked!");
                }
            } else {
                _languageId = languages.get(0).getId();
                Log.d("Found language by languageCode: " + languageCode);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when at least one Poi row exists; any exception, such as a missing table, yields
     * false instead of propagating.
     */
    public static boolean isDbValid() {
        try {
            return getDbHandler().count(Poi.class) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads typed values from a raw result row held as strings; a column outside the array,
     * negative ones included, gives a default instead of an exception.
     */
    protected static class SqlHelper {
        static boolean isDBNULL(String[] data, int column) {
            try {
                return data[column] == null;
            } catch (IndexOutOfBoundsException ex) {
                return true;
            }
        }

        /**
         * A null cell or non-numeric text makes parseInt throw NumberFormatException, so both map
         * to 0.
         */
        static int getInt(String[] data, int column) {
            try {
                return Integer.parseInt(data[column]);
            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                return 0;
            }
        }

        static long getLong(String[] data, int column) {
            try {
                return Long.parseLong(data[column]);
            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                return 0;
            }
        }

        static boolean getBoolean(String[] data, int column) {
            try {
                return Boolean.parseBoolean(data[column]);
            } catch (IndexOutOfBoundsException ex) {
                return false;
            }
        }

        /**
         * A null cell is returned as null; only an out-of-range column gives the empty string.
         */
        static String getString(String[] data, int column) {
            try {
                return data[column];
            } catch (IndexOutOfBoundsException ex) {
                return "";
            }
        }
    }
}
