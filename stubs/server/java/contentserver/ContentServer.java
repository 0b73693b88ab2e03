package contentserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for the app's content server: a small HTTP server on 127.0.0.1 that serves the sample content in
 * stubs/server/content (below the working directory) and computes every answer from it. Paths are matched
 * case-insensitively with repeated slashes folded; query parameter names are case-insensitive; the app's "v"
 * parameter, and "delta" of the events feed (the app always sends 0), are ignored.
 * <ul>
 * <li>GetDbDate.ashx: {"updatestatus":{dblatest, dbsize, binarysize, dbforceupdate, iosversion, androidversion}}</li>
 * <li>getdbnoimages.ashx: the content database (Binary.BinaryData emptied, Map URLs on this server)</li>
 * <li>GetBinary.ashx?binaryId=[&amp;rawType=true|&amp;width=&amp;height=]: a binary, with Range support</li>
 * <li>versions/android/&lt;appKey&gt;.json: {"version":...} from the file of that name, or the version set</li>
 * <li>GetEvents.ashx?delta=&amp;languageId=: the events feed</li>
 * <li>GetQuizResults.ashx / GetGameResults.ashx ?quizId|gameId=&amp;days=&amp;start=&amp;count=[&amp;userKey=&amp;before=&amp;after=]</li>
 * <li>SubmitQuizResult.ashx / SubmitGameResult.ashx ?quizId|gameId=&amp;token= (PUT, JSON body)</li>
 * <li>GameResult.ashx?gameId=&amp;userKey=: share page</li>
 * <li>maps/&lt;id&gt;.mbtiles and tiles/&lt;mapId&gt;/z/x/y.png</li>
 * </ul>
 * Run it with {@link #main}, or start it inside a test with {@link #start(int)} and {@link #stop()}.
 */
public final class ContentServer {

    private static final int DEFAULT_PORT = 18765;
    /** The app's key in versions/android/ (its package name with "." as "_"). */
    private static final String APP_KEY = "dk_oblarel_dnature2";

    private static final Pattern VERSION_PATH = Pattern.compile("/versions/android/([^/]+)\\.json");
    private static final Pattern MBTILES_PATH = Pattern.compile("/maps/(\\d+)\\.mbtiles");
    private static final Pattern TILE_PATH = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final MiniHttp http;
    private final Path workDir;
    private final File contentDir;
    private final ContentDb content;
    private final ResultStore results;
    private final MapTiles maps;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String publishedVersion;
    private volatile int dbDateErrorStatus;
    private volatile int errorStatus;
    private volatile boolean forceDbUpdate;

    private ContentServer(int port, File contentDir) throws IOException, SQLException {
        this.contentDir = contentDir;
        workDir = Files.createTempDirectory("contentserver");
        try {
            content = new ContentDb(contentDir, workDir.toFile());
            results = new ResultStore(contentDir, workDir.toFile());
            maps = new MapTiles(workDir.toFile());
            maps.build(content);
            http = new MiniHttp("127.0.0.1", port, this::handle);
        } catch (IOException | SQLException | RuntimeException e) {
            deleteTree(workDir);
            throw e;
        }
    }

    /** Starts the server: {@code java contentserver.ContentServer [port]} (default 18765). */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Content server at " + server.getBaseUrl() + " serving " + server.contentDir);
    }

    /** Starts a server on 127.0.0.1:port serving stubs/server/content below the working directory. */
    public static ContentServer start(int port) throws IOException {
        File contentDir = new File("stubs/server/content").getAbsoluteFile();
        try {
            return new ContentServer(port, contentDir);
        } catch (SQLException e) {
            throw new IOException("cannot build the content from " + contentDir, e);
        }
    }

    /** Stops the server and deletes its working files. */
    public void stop() {
        http.stop();
        deleteTree(workDir);
    }

    private static void deleteTree(Path dir) {
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // temporary files only
        }
    }

    /** http://127.0.0.1:port/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.port() + "/";
    }

    /** The version versions/android/*.json reports; null (the default) serves the version files as they are. */
    public void setPublishedAppVersion(String version) {
        publishedVersion = version;
    }

    /** Makes GetDbDate.ashx answer with this HTTP status and no JSON; 0 (the default) answers normally. */
    public void setDbDateError(int httpStatus) {
        dbDateErrorStatus = httpStatus;
    }

    /** Makes every request answer with this HTTP status and no JSON; 0 (the default) answers normally. */
    public void setErrorStatus(int httpStatus) {
        errorStatus = httpStatus;
    }

    /** Makes GetDbDate.ashx report dbforceupdate=true. */
    public void setForceDbUpdate(boolean force) {
        forceDbUpdate = force;
    }

    /** Rebuilds the content database and maps from the content folder, giving a new dblatest. */
    public void bumpDb() throws IOException {
        try {
            content.build();
            maps.build(content);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /** Enables or disables a module (Module.ModuleKey, e.g. MODULE_IBEACON) in the served database; changes dblatest. */
    public void setModuleEnabled(String moduleKey, boolean enabled) throws IOException {
        try {
            content.setModuleEnabled(moduleKey, enabled);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /** The dblatest GetDbDate.ashx reports now. */
    public String getDbLatest() {
        return content.dbLatest();
    }

    /** The stored results of a quiz, ranked. */
    public List<ResultStore.Result> getQuizResults(int quizId) throws SQLException {
        return results.ranked(ResultStore.Kind.QUIZ, quizId, 0);
    }

    /** The stored results of a game, ranked. */
    public List<ResultStore.Result> getGameResults(int gameId) throws SQLException {
        return results.ranked(ResultStore.Kind.GAME, gameId, 0);
    }

    /** The requests received so far, as "METHOD /path?query", oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private MiniHttp.Response handle(MiniHttp.Request request) throws Exception {
        String path = request.path.replaceAll("/+", "/");
        requests.add(request.method + " " + path + (request.rawQuery != null ? "?" + request.rawQuery : ""));
        String lower = decode(path).toLowerCase(Locale.ROOT);
        Map<String, String> query = parseQuery(request.rawQuery);
        Matcher m;
        if (errorStatus != 0) {
            return text(errorStatus, "error");
        } else if (lower.equals("/getdbdate.ashx")) {
            return dbDate(request);
        } else if (lower.equals("/getdbnoimages.ashx")) {
            return new MiniHttp.Response(200, "application/octet-stream", content.servedDb(baseUrl(request)));
        } else if (lower.equals("/getbinary.ashx")) {
            return binary(request, query);
        } else if ((m = VERSION_PATH.matcher(lower)).matches()) {
            String version = publishedVersion(m.group(1));
            if (version == null) {
                return notFound();
            }
            JsonObject json = new JsonObject();
            json.addProperty("version", version);
            return json(json);
        } else if (lower.equals("/getevents.ashx")) {
            try (Connection c = content.connect()) {
                return json(EventsFeed.feed(c, (int) longParam(query, "languageid", 0)));
            }
        } else if (lower.equals("/getquizresults.ashx")) {
            return highscores(query, ResultStore.Kind.QUIZ, "quizid");
        } else if (lower.equals("/getgameresults.ashx")) {
            return highscores(query, ResultStore.Kind.GAME, "gameid");
        } else if (lower.equals("/submitquizresult.ashx")) {
            return submit(request, query, ResultStore.Kind.QUIZ, "quizid");
        } else if (lower.equals("/submitgameresult.ashx")) {
            return submit(request, query, ResultStore.Kind.GAME, "gameid");
        } else if (lower.equals("/gameresult.ashx")) {
            String page = results.sharePage(content, (int) longParam(query, "gameid", 0), query.get("userkey"));
            return page == null ? notFound()
                    : new MiniHttp.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if ((m = MBTILES_PATH.matcher(lower)).matches()) {
            File file = maps.mbtiles(Integer.parseInt(m.group(1)));
            return file == null ? notFound()
                    : new MiniHttp.Response(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else if ((m = TILE_PATH.matcher(lower)).matches()) {
            byte[] tile = maps.tile(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
            return tile == null ? notFound() : new MiniHttp.Response(200, "image/png", tile);
        }
        return notFound();
    }

    private MiniHttp.Response dbDate(MiniHttp.Request request) throws IOException, SQLException {
        if (dbDateErrorStatus != 0) {
            return text(dbDateErrorStatus, "error");
        }
        JsonObject status = new JsonObject();
        status.addProperty("dblatest", content.dbLatest());
        status.addProperty("dbsize", String.valueOf(content.servedDb(baseUrl(request)).length));
        status.addProperty("binarysize", String.valueOf(content.binarySize()));
        status.addProperty("dbforceupdate", forceDbUpdate);
        status.addProperty("iosversion", "");
        String published = publishedVersion(APP_KEY);
        status.addProperty("androidversion", published != null ? published : "");
        JsonObject answer = new JsonObject();
        answer.add("updatestatus", status);
        return json(answer);
    }

    private MiniHttp.Response binary(MiniHttp.Request request, Map<String, String> query)
            throws IOException, SQLException {
        ContentDb.BinaryRow binary = content.binary((int) longParam(query, "binaryid", -1));
        if (binary == null) {
            return notFound();
        }
        byte[] data = binary.data;
        if (!"true".equalsIgnoreCase(query.get("rawtype"))) {
            data = ImageScaler.scaleDown(data, binary.mimeType, (int) longParam(query, "width", 0),
                    (int) longParam(query, "height", 0));
        }
        return ranged(request, binary.mimeType, data);
    }

    /** The version set by {@link #setPublishedAppVersion}, else the one in versions/android/&lt;appKey&gt;.json. */
    private String publishedVersion(String appKey) throws IOException {
        if (publishedVersion != null) {
            return publishedVersion;
        }
        File file = new File(contentDir, "versions/android/" + appKey + ".json");
        return file.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().get("version").getAsString() : null;
    }

    private MiniHttp.Response highscores(Map<String, String> query, ResultStore.Kind kind, String idParam)
            throws SQLException {
        return json(results.highscores(content, kind, (int) longParam(query, idParam, 0),
                (int) longParam(query, "days", 0), (int) longParam(query, "start", 0),
                (int) longParam(query, "count", 10), query.get("userkey"), (int) longParam(query, "before", 0),
                (int) longParam(query, "after", 0)));
    }

    private MiniHttp.Response submit(MiniHttp.Request request, Map<String, String> query, ResultStore.Kind kind,
                                     String idParam) throws SQLException {
        try {
            return json(results.submit(content, kind, (int) longParam(query, idParam, 0), query.get("token"),
                    new String(request.body, StandardCharsets.UTF_8)));
        } catch (ResultStore.TokenMismatch e) {
            return text(403, e.getMessage());
        }
    }

    /** The base URL the client reached this server at, from the Host header. */
    private static String baseUrl(MiniHttp.Request request) {
        return "http://" + request.header("Host") + "/";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
            if (!name.isEmpty() && !query.containsKey(name)) {
                query.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static long longParam(Map<String, String> query, String name, long fallback) {
        String value = query.get(name);
        return value == null || value.trim().isEmpty() ? fallback : Long.parseLong(value.trim());
    }

    private static MiniHttp.Response json(JsonObject json) {
        return new MiniHttp.Response(200, "application/json; charset=utf-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static MiniHttp.Response text(int status, String text) {
        return new MiniHttp.Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static MiniHttp.Response notFound() {
        return text(404, "not found");
    }

    /**
     * The whole body, or the byte range "bytes=first-[last]" a Range header asks for (206; 416 when unsatisfiable),
     * as a media player streaming from the URL asks when it seeks.
     */
    private static MiniHttp.Response ranged(MiniHttp.Request request, String contentType, byte[] body) {
        String range = request.header("Range");
        Matcher m = range != null ? RANGE.matcher(range.trim()) : null;
        if (m == null || !m.matches()) {
            return new MiniHttp.Response(200, contentType, body).header("Accept-Ranges", "bytes");
        }
        long first = Long.parseLong(m.group(1));
        long last = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (first >= body.length || first > last) {
            return text(416, "range not satisfiable").header("Content-Range", "bytes */" + body.length);
        }
        byte[] part = new byte[(int) (last - first + 1)];
        System.arraycopy(body, (int) first, part, 0, part.length);
        return new MiniHttp.Response(206, contentType, part).header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + first + "-" + last + "/" + body.length);
    }
}
