// Part of the content server stand-in (stubs/server): the quiz and game results store.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Quiz and game results: a SQLite store with the app's GameResult layout (CompletedDate in UTC), seeded from
 * results.sql in the content folder. Answers the highscore lists, takes submitted results (token checked
 * against Quiz/Game.SubmitToken of the content database) and renders the share page of a game result.
 * Ranking: more correct answers first, then shorter Duration, then earlier completion.
 */
public final class ResultStore {

    /** Which kind of result a request is about: the column that holds its id. */
    enum Kind {
        QUIZ("QuizId", "Quiz"), GAME("GameId", "Game");

        final String idColumn;
        final String contentTable;

        Kind(String idColumn, String contentTable) {
            this.idColumn = idColumn;
            this.contentTable = contentTable;
        }
    }

    /** A stored result (one GameResult row). */
    public static final class Result {
        public final int id;
        public final String username;
        public final int amountOfCorrectAnswers;
        public final int amountOfQuestions;
        public final long duration;
        /** Epoch ms. */
        public final long completedDate;
        public final int gameId;
        public final int quizId;
        public final String userKey;

        Result(ResultSet rs) throws SQLException {
            id = rs.getInt("Id");
            username = rs.getString("Username");
            amountOfCorrectAnswers = rs.getInt("AmountOfCorrectAnswers");
            amountOfQuestions = rs.getInt("AmountOfQuestions");
            duration = rs.getLong("Duration");
            completedDate = parseUtc(rs.getString("CompletedDate"));
            gameId = rs.getInt("GameId");
            quizId = rs.getInt("QuizId");
            userKey = rs.getString("UserKey");
        }
    }

    /** Thrown for a submit whose token does not match the quiz's or game's SubmitToken. */
    static final class TokenMismatch extends Exception {
        private static final long serialVersionUID = 1L;

        TokenMismatch(String message) {
            super(message);
        }
    }

    private static final String COLUMNS =
            "Id, Username, AmountOfCorrectAnswers, AmountOfQuestions, Duration, CompletedDate, GameId, QuizId, UserKey";
    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((\\d+)");

    private final File file;

    ResultStore(File contentDir, File workDir) throws IOException, SQLException {
        file = new File(workDir, "results.db");
        Files.deleteIfExists(file.toPath());
        String seed = new String(Files.readAllBytes(new File(contentDir, "results.sql").toPath()),
                StandardCharsets.UTF_8);
        try (Connection c = open(); Statement st = c.createStatement()) {
            for (String sql : ContentDb.splitStatements(seed)) {
                st.executeUpdate(sql);
            }
        }
    }

    /** The results of one quiz or game completed within the last {@code days} days (all when days <= 0), ranked. */
    synchronized List<Result> ranked(Kind kind, int id, int days) throws SQLException {
        String since = days > 0 ? formatUtc(System.currentTimeMillis() - days * 86400000L) : "";
        List<Result> results = new ArrayList<>();
        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement("SELECT " + COLUMNS + " FROM GameResult WHERE "
                     + kind.idColumn + " = ? AND CompletedDate >= ?"
                     + " ORDER BY AmountOfCorrectAnswers DESC, Duration ASC, CompletedDate ASC, Id ASC")) {
            ps.setInt(1, id);
            ps.setString(2, since);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    results.add(new Result(rs));
                }
            }
        }
        return results;
    }

    /**
     * The highscore answer: GameData (names and description in every language), GameResults = {@code count}
     * results from offset {@code start}, UserGameResults = the results from {@code before} places above the
     * best result of {@code userKey} to {@code after} places below it (empty without a userKey). Every result
     * carries its Rank (1-based).
     */
    JsonObject highscores(ContentDb content, Kind kind, int id, int days, int start, int count, String userKey,
                          int before, int after) throws SQLException {
        List<Result> ranked = ranked(kind, id, days);
        JsonArray top = new JsonArray();
        for (int i = Math.max(0, start); i < ranked.size() && i < Math.max(0, start) + count; i++) {
            top.add(json(ranked.get(i), i + 1));
        }
        JsonArray user = new JsonArray();
        if (userKey != null && !userKey.isEmpty()) {
            for (int best = 0; best < ranked.size(); best++) {
                if (userKey.equalsIgnoreCase(ranked.get(best).userKey)) {
                    for (int i = Math.max(0, best - before); i < ranked.size() && i <= best + after; i++) {
                        user.add(json(ranked.get(i), i + 1));
                    }
                    break;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("GameData", gameData(content, kind, id));
        answer.add("GameResults", top);
        answer.add("UserGameResults", user);
        return answer;
    }

    /**
     * Stores a submitted result (body {"rootElement":{...}}) for a quiz or game, after checking the token. A blank
     * or missing UserKey gets a new one. Returns the stored result as JSON with its Rank.
     */
    JsonObject submit(ContentDb content, Kind kind, int id, String token, String body)
            throws SQLException, TokenMismatch {
        String expected = submitToken(content, kind, id);
        if (expected == null || !expected.equals(token)) {
            throw new TokenMismatch("token does not match " + kind.contentTable + " " + id);
        }
        JsonObject root = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("rootElement");
        String userKey = root.has("UserKey") ? root.get("UserKey").getAsString() : "";
        if (userKey.trim().isEmpty()) {
            userKey = UUID.randomUUID().toString();
        }
        Matcher m = JSON_DATE.matcher(root.get("CompletedDate").getAsString());
        if (!m.find()) {
            throw new IllegalStateException("no /Date(ms)/ in CompletedDate");
        }
        int newId;
        synchronized (this) {
            try (Connection c = open();
                 PreparedStatement ps = c.prepareStatement("INSERT INTO GameResult (Username, AmountOfCorrectAnswers,"
                         + " AmountOfQuestions, Duration, CompletedDate, GameId, QuizId, UserKey)"
                         + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, root.get("Username").getAsString());
                ps.setInt(2, root.get("AmountOfCorrectAnswers").getAsInt());
                ps.setInt(3, root.get("AmountOfQuestions").getAsInt());
                ps.setLong(4, root.get("Duration").getAsLong());
                ps.setString(5, formatUtc(Long.parseLong(m.group(1))));
                ps.setInt(6, kind == Kind.GAME ? id : 0);
                ps.setInt(7, kind == Kind.QUIZ ? id : 0);
                ps.setString(8, userKey);
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    newId = keys.getInt(1);
                }
            }
        }
        List<Result> ranked = ranked(kind, id, 0);
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).id == newId) {
                return json(ranked.get(i), i + 1);
            }
        }
        throw new IllegalStateException("stored result " + newId + " not found");
    }

    /** A small HTML page showing the best result of a user in a game, or null when there is none. */
    String sharePage(ContentDb content, int gameId, String userKey) throws SQLException {
        List<Result> ranked = ranked(Kind.GAME, gameId, 0);
        for (int i = 0; i < ranked.size(); i++) {
            Result r = ranked.get(i);
            if (userKey != null && userKey.equalsIgnoreCase(r.userKey)) {
                String name = gameName(content, gameId);
                return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(name) + "</title></head>\n"
                        + "<body><h1>" + html(name) + "</h1>\n"
                        + "<p><b>" + html(r.username) + "</b>: " + r.amountOfCorrectAnswers + " / "
                        + r.amountOfQuestions + ", " + String.format("%d:%02d", r.duration / 60000, r.duration / 1000 % 60)
                        + ", #" + (i + 1) + "</p>\n"
                        + "<p>" + new SimpleDateFormat("dd-MM-yyyy").format(new Date(r.completedDate)) + "</p>\n"
                        + "</body></html>\n";
            }
        }
        return null;
    }

    /** A result as the app reads it (QuizGameResult / SubmitResult). */
    static JsonObject json(Result r, int rank) {
        JsonObject json = new JsonObject();
        json.addProperty("Id", r.id);
        json.addProperty("Username", r.username);
        json.addProperty("AmountOfCorrectAnswers", r.amountOfCorrectAnswers);
        json.addProperty("AmountOfQuestions", r.amountOfQuestions);
        json.addProperty("Duration", r.duration);
        json.addProperty("CompletedDate", "/Date(" + r.completedDate + "+0000)/");
        json.addProperty("QuizId", r.quizId);
        json.addProperty("GameId", r.gameId);
        json.addProperty("UserKey", r.userKey);
        json.addProperty("Rank", rank);
        return json;
    }

    private static JsonObject gameData(ContentDb content, Kind kind, int id) throws SQLException {
        JsonArray names = new JsonArray();
        JsonArray descriptions = new JsonArray();
        try (Connection c = content.connect()) {
            int nameTextId = 0;
            int descriptionTextId = 0;
            String sql = kind == Kind.GAME ? "SELECT NameTextId, DescriptionTextId FROM Game WHERE Id = ?"
                    : "SELECT NameTextId, 0 FROM Quiz WHERE Id = ?";
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setInt(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        nameTextId = rs.getInt(1);
                        descriptionTextId = rs.getInt(2);
                    }
                }
            }
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT Id, Code, DefaultLanguage FROM Language ORDER BY Id")) {
                while (rs.next()) {
                    if (nameTextId > 0) {
                        names.add(resultText(rs, ContentDb.text(c, nameTextId, rs.getInt(1))));
                    }
                    if (descriptionTextId > 0) {
                        descriptions.add(resultText(rs, ContentDb.text(c, descriptionTextId, rs.getInt(1))));
                    }
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("Id", id);
        json.add("Name", names);
        json.add("Description", descriptions);
        return json;
    }

    private static JsonObject resultText(ResultSet language, String text) throws SQLException {
        JsonObject json = new JsonObject();
        json.addProperty("Code", language.getString(2));
        json.addProperty("Default", language.getInt(3) == 1);
        json.addProperty("TextValue", text);
        return json;
    }

    private static String submitToken(ContentDb content, Kind kind, int id) throws SQLException {
        try (Connection c = content.connect();
             PreparedStatement ps = c.prepareStatement("SELECT SubmitToken FROM " + kind.contentTable + " WHERE Id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static String gameName(ContentDb content, int gameId) throws SQLException {
        try (Connection c = content.connect();
             PreparedStatement ps = c.prepareStatement("SELECT tl.TextValue FROM Game g"
                     + " JOIN TextLanguage tl ON tl.TextId = g.NameTextId"
                     + " JOIN Language l ON l.Id = tl.LanguageId AND l.DefaultLanguage = 1 WHERE g.Id = ?")) {
            ps.setInt(1, gameId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : "";
            }
        }
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String formatUtc(long ms) {
        SimpleDateFormat f = new SimpleDateFormat(ContentDb.DATE_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static long parseUtc(String value) {
        SimpleDateFormat f = new SimpleDateFormat(ContentDb.DATE_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return value != null ? f.parse(value).getTime() : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    private Connection open() throws SQLException {
        return ContentDb.open(file);
    }
}
