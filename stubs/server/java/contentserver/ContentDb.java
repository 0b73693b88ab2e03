// Part of the content server stand-in (stubs/server): the sample content database it serves.
package contentserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The sample content database: built at start from schema.sql and content.sql in the content folder, with
 * Binary.BinaryData loaded from the file under binaries/ that Binary.Data names. Gives the database the app
 * downloads (BinaryData emptied, Map URLs pointed at the server a request came to), its date stamp
 * (dblatest), the binaries, and texts for the other endpoints.
 */
final class ContentDb {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] SQL_FILES = {"schema.sql", "content.sql"};

    /** A binary as stored in the content database. */
    static final class BinaryRow {
        final String mimeType;
        final byte[] data;

        BinaryRow(String mimeType, byte[] data) {
            this.mimeType = mimeType;
            this.data = data;
        }
    }

    private final File contentDir;
    private final File workDir;
    private File dbFile;
    private int generation;
    private final Map<String, byte[]> servedByBase = new HashMap<>();

    ContentDb(File contentDir, File workDir) throws IOException, SQLException {
        this.contentDir = contentDir;
        this.workDir = workDir;
        build();
    }

    /**
     * (Re)builds the database from the content files. Its modification time, which dblatest reports, is the
     * newest content file's time, and always later than the previous build's.
     */
    synchronized void build() throws IOException, SQLException {
        File file = new File(workDir, "content-" + (++generation) + ".db");
        Files.deleteIfExists(file.toPath());
        long newest = 0;
        try (Connection c = open(file)) {
            try (Statement st = c.createStatement()) {
                for (String name : SQL_FILES) {
                    File sqlFile = new File(contentDir, name);
                    newest = Math.max(newest, sqlFile.lastModified());
                    for (String sql : splitStatements(new String(Files.readAllBytes(sqlFile.toPath()),
                            StandardCharsets.UTF_8))) {
                        st.executeUpdate(sql);
                    }
                }
            }
            List<Object[]> files = new ArrayList<>();
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT Id, Data FROM Binary")) {
                while (rs.next()) {
                    files.add(new Object[]{rs.getInt(1), rs.getString(2)});
                }
            }
            try (PreparedStatement ps = c.prepareStatement("UPDATE Binary SET BinaryData = ? WHERE Id = ?")) {
                for (Object[] row : files) {
                    File binary = new File(new File(contentDir, "binaries"), (String) row[1]);
                    newest = Math.max(newest, binary.lastModified());
                    ps.setBytes(1, Files.readAllBytes(binary.toPath()));
                    ps.setInt(2, (Integer) row[0]);
                    ps.executeUpdate();
                }
            }
        }
        long stamp = newest / 1000 * 1000;
        if (dbFile != null && stamp <= dbFile.lastModified()) {
            stamp = dbFile.lastModified() / 1000 * 1000 + 1000;
        }
        if (!file.setLastModified(stamp)) {
            throw new IOException("cannot stamp " + file);
        }
        dbFile = file;
        servedByBase.clear();
    }

    /** Sets Module.Enabled of a module key and stamps the database as changed. */
    synchronized void setModuleEnabled(String moduleKey, boolean enabled) throws SQLException, IOException {
        long stamp = dbFile.lastModified();
        try (Connection c = open(dbFile);
             PreparedStatement ps = c.prepareStatement("UPDATE Module SET Enabled = ? WHERE ModuleKey = ?")) {
            ps.setInt(1, enabled ? 1 : 0);
            ps.setString(2, moduleKey);
            if (ps.executeUpdate() == 0) {
                throw new IllegalArgumentException("no module " + moduleKey);
            }
        }
        if (!dbFile.setLastModified(Math.max(stamp + 1000, System.currentTimeMillis() / 1000 * 1000))) {
            throw new IOException("cannot stamp " + dbFile);
        }
        servedByBase.clear();
    }

    /** dblatest: the database's modification time, "yyyy-MM-dd HH:mm:ss". */
    synchronized String dbLatest() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(dbFile.lastModified()));
    }

    /**
     * The database as the app downloads it from a server reached at {@code baseUrl} (ending in "/"):
     * Binary.BinaryData emptied, and the host of every http URL in Map pointed at baseUrl.
     */
    synchronized byte[] servedDb(String baseUrl) throws IOException, SQLException {
        byte[] bytes = servedByBase.get(baseUrl);
        if (bytes != null) {
            return bytes;
        }
        File copy = File.createTempFile("served-", ".db", workDir);
        try {
            Files.copy(dbFile.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            try (Connection c = open(copy)) {
                try (Statement st = c.createStatement()) {
                    st.executeUpdate("UPDATE Binary SET BinaryData = NULL");
                }
                List<String[]> maps = new ArrayList<>();
                try (Statement st = c.createStatement();
                     ResultSet rs = st.executeQuery("SELECT Id, MbtilesUrl, OnlineUrl FROM Map")) {
                    while (rs.next()) {
                        maps.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3)});
                    }
                }
                try (PreparedStatement ps = c.prepareStatement(
                        "UPDATE Map SET MbtilesUrl = ?, OnlineUrl = ? WHERE Id = ?")) {
                    for (String[] map : maps) {
                        ps.setString(1, rebase(map[1], baseUrl));
                        ps.setString(2, rebase(map[2], baseUrl));
                        ps.setInt(3, Integer.parseInt(map[0]));
                        ps.executeUpdate();
                    }
                }
                try (Statement st = c.createStatement()) {
                    st.executeUpdate("VACUUM");
                }
            }
            bytes = Files.readAllBytes(copy.toPath());
        } finally {
            Files.deleteIfExists(copy.toPath());
        }
        servedByBase.put(baseUrl, bytes);
        return bytes;
    }

    /** Total size of the binaries' data. */
    synchronized long binarySize() throws SQLException {
        try (Connection c = connect(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT TOTAL(LENGTH(BinaryData)) FROM Binary")) {
            return rs.next() ? (long) rs.getDouble(1) : 0;
        }
    }

    /** The binary of an id, or null when there is no such Binary row. */
    BinaryRow binary(int id) throws SQLException {
        try (Connection c = connect();
             PreparedStatement ps = c.prepareStatement("SELECT MimeType, BinaryData FROM Binary WHERE Id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new BinaryRow(rs.getString(1), rs.getBytes(2)) : null;
            }
        }
    }

    /** A new connection to the current content database; the caller closes it. */
    synchronized Connection connect() throws SQLException {
        return open(dbFile);
    }

    /** The text of a text id in a language, "" when there is none. */
    static String text(Connection c, int textId, int languageId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT TextValue FROM TextLanguage WHERE TextId = ? AND LanguageId = ?")) {
            ps.setInt(1, textId);
            ps.setInt(2, languageId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : "";
            }
        }
    }

    /** Parses a database date "yyyy-MM-dd HH:mm:ss" in the server's time zone. */
    static Date parseDate(String value) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(value);
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in content: " + value, e);
        }
    }

    /**
     * Opens a SQLite file with the driver class itself rather than through DriverManager, which refuses a
     * driver loaded by another class loader than the one it registered (as in a test sandbox).
     */
    static Connection open(File file) throws SQLException {
        return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties());
    }

    /** Points the scheme and host of an http(s) URL at baseUrl; anything else is kept. */
    private static String rebase(String url, String baseUrl) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return baseUrl + (path < 0 ? "" : url.substring(path + 1));
    }

    /** Splits SQL text into statements at semicolons outside quotes, dropping "--" comments. */
    static List<String> splitStatements(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (!quoted && ch == '-' && i + 1 < sql.length() && sql.charAt(i + 1) == '-') {
                while (i < sql.length() && sql.charAt(i) != '\n') {
                    i++;
                }
                current.append('\n');
                continue;
            }
            if (ch == '\'') {
                quoted = !quoted;
            }
            if (ch == ';' && !quoted) {
                if (current.toString().trim().length() > 0) {
                    statements.add(current.toString().trim());
                }
                current.setLength(0);
            } else {
                current.append(ch);
            }
        }
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }
}
