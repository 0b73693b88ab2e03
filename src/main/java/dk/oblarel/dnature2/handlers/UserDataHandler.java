/*
 * Stores a user's own activity in a private on-device SQLite database: visited and checked-in
 * points, favorites, found treasures, quiz and game scores, photo paths and submit keys.
 * initialize must run once with a Context before getInstance hands out the shared instance. Each
 * data method gets a connection from getDb, does one or two statements and closes the connection
 * at the end of its normal path, so no connection is kept between calls. Favorites, quiz and game
 * rows store epoch milliseconds in their Date columns, visits and treasures rely on the
 * CURRENT_DATE default, and check-ins store formatted text. Most methods catch and log exceptions
 * and return an empty or default result, but isCheckedInAtPoi and the treasure, picture,
 * check-in-info and quiz/game info readers let database errors reach the caller.
 */
package dk.oblarel.dnature2.handlers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import dk.oblarel.dnature2.models.usermodels.Favorite;
import dk.oblarel.dnature2.db.usermodels.CheckInPoi;
import dk.oblarel.dnature2.db.usermodels.GameData;
import dk.oblarel.dnature2.models.usermodels.GameInfo;
import dk.oblarel.dnature2.userdata.PoiCheckInInfo;
import dk.oblarel.dnature2.db.usermodels.QuizData;
import dk.oblarel.dnature2.models.usermodels.QuizInfo;
import dk.oblarel.dnature2.db.usermodels.UserVisitedPoi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class UserDataHandler {
    private static final String DATABASE_NAME = "DNature2UserDatabase";
    private static final String LOGTAG = "UserDataHandler";
    private final Context mContext;
    /**
     * Shared instance set by initialize; stays null until then, and getInstance throws while it is
     * null.
     */
    private static UserDataHandler _instance;
    /**
     * Run in order by every getDb call; IF NOT EXISTS makes repeated runs a no-op, so tables
     * appear on first use. Nothing here alters an existing table, so a changed column list here
     * does not reach a database that already holds that table.
     */
    private static final String[] DATABASE_CREATE_STATEMENTS = new String[] {
            "CREATE TABLE IF NOT EXISTS UserAnswers ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, [AnswerOptionId] int);",
            "CREATE TABLE IF NOT EXISTS UserFoto ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ,[PoiId] int, [LocalPath] nvarchar(50));",
            "CREATE TABLE IF NOT EXISTS UserVisitedPoi ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , [PoiId] INTEGER NOT NULL UNIQUE , [VisitedDate] DATETIME NOT NULL DEFAULT CURRENT_DATE);",
            "CREATE TABLE IF NOT EXISTS CheckInPoi ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , [PoiId] INTEGER NOT NULL UNIQUE , [CheckInDate] TEXT NOT NULL);",
            "CREATE TABLE IF NOT EXISTS UserTreasureCheckIn ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ,[TreasureId] int,[FoundDate] DATETIME NOT NULL DEFAULT CURRENT_DATE, [StoryId] INTEGER);",
            "CREATE TABLE IF NOT EXISTS UserGame ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , [GameId] INTEGER NOT NULL, [PoiId] INTEGER NOT NULL, [CorrectAnswers] INTEGER NOT NULL, [Date] DATETIME NOT NULL DEFAULT CURRENT_DATE);",
            "CREATE TABLE IF NOT EXISTS UserQuiz ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , [QuizId] INTEGER NOT NULL, [PoiId] INTEGER NOT NULL, [CorrectAnswers] INTEGER NOT NULL, [Date] DATETIME NOT NULL DEFAULT CURRENT_DATE);",
            "CREATE TABLE IF NOT EXISTS SubmitData ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , [QuizId] INTEGER NULL, [GameId] INTEGER NULL, [UserKey] TEXT NOT NULL);",
            "CREATE TABLE IF NOT EXISTS Favorites ([Id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , [ItemType] INTEGER NULL, [ItemId] INTEGER NULL, [Date] DATETIME NOT NULL DEFAULT CURRENT_DATE);",};

    public UserDataHandler(Context context){
        this.mContext = context;
    }

    /**
     * Only the first call succeeds; a second call throws instead of replacing the instance, so the
     * Context captured first is kept for the life of the process.
     */
    public static void initialize(Context context){
        if (_instance != null) {
            throw new IllegalStateException("UserDataHandler is already initialized.");
        }
        _instance = new UserDataHandler(context);
    }

    public static UserDataHandler getInstance() {
        if (_instance == null) {
            throw new IllegalStateException("Please initialize UserDataHandler first before using it.");
        }
        return _instance;
    }

    /**
     * Opens the database, creating the file under the app's private storage on first use, then
     * runs every CREATE statement. The caller owns the returned connection and must close it.
     */
    private SQLiteDatabase getDb() {
        SQLiteDatabase db = mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Create the tables if they don't exist yet
        for(int i = 0 ; i < DATABASE_CREATE_STATEMENTS.length ; i++){
            db.execSQL(DATABASE_CREATE_STATEMENTS[i]);
        }

        return db;
    }

    /*
     * Marks a POI as being visited
     */
    public void poiVisited(int PoiId) {
        // The delete must come before the insert: PoiId is UNIQUE in UserVisitedPoi, so inserting
        // a second row for the same poi would fail. Replacing the row also resets VisitedDate,
        // which is not set here and so takes its CURRENT_DATE default.
        try{
            ContentValues values = new ContentValues(1);
            values.put("PoiId", PoiId);
            SQLiteDatabase db = getDb();
            //We delete the previous entries in order to prevent duplicate
            db.delete("UserVisitedPoi", "PoiId = ?", new String[] {""+PoiId});
            db.insert("UserVisitedPoi", "", values);
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
    }

    /*
     * Verify if an item is marked as favorite
     */
    public boolean checkIsFavorite(int itemType, int itemId) {
        // Declared outside the try so the finally block can close whatever was opened, even when
        // the query throws.
        SQLiteDatabase db = null;
        Cursor cur = null;
        // Stays 0 when no row matches or an exception is caught, which makes the method return
        // false in those cases.
        int rowId = 0;

        try{
            db = getDb();
            cur = db.rawQuery("SELECT Id FROM Favorites " +
                              "WHERE ItemType = " + itemType + " AND ItemId = " + itemId, null);

            // Stops at the first positive Id. AUTOINCREMENT ids start at 1, so any matching row
            // makes the result true, including when the same item was favorited more than once.
            while (cur.moveToNext()) {
                rowId = cur.getInt(cur.getColumnIndex("Id"));
                if(rowId > 0) {
                    break;
                }
            }
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
        finally {
            if(cur != null){
                cur.close();
            }
            if(db != null){
                db.close();
            }
        }

        if(rowId > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /*
     * Returns a list of all the pois that has been visited with referance on how long since visited
     */
    public ArrayList<UserVisitedPoi> getVisitedPois() {
        ArrayList<UserVisitedPoi> visits = new ArrayList<UserVisitedPoi>();
        try{
            SQLiteDatabase db = getDb();

            // VisitedDate holds a date with no time, so strftime('%s', VisitedDate) is midnight
            // UTC of that day and the result is fractional days since then. Example: visited the
            // previous day, now 18:00 UTC gives (86400 + 64800) / 86400.0 = 1.75.
            Cursor cur = db.rawQuery("SELECT PoiId, (strftime('%s','now')-strftime('%s', VisitedDate))/86400.0 as days FROM UserVisitedPoi", null);
            while (cur.moveToNext()) {
                int poiId = cur.getInt(cur.getColumnIndex("PoiId"));
                // Reading the REAL value as int truncates toward zero, so 1.75 days becomes 1 and
                // a visit made today gives 0.
                int days = cur.getInt(cur.getColumnIndex("days"));
                visits.add(new UserVisitedPoi(poiId, days));
            }
            cur.close();
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
        return visits;
    }

    /*
     * Records a poi check in
     */
    public void poiCheckIn(int poiId) {
        try{
            // Day-month-year text with the time to the second, in the device's default time zone.
            // The text is stored as-is and is not parsed anywhere in this class.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            ContentValues values = new ContentValues(1);
            values.put("PoiId", poiId);
            values.put("CheckInDate", df.format(new Date()));

            SQLiteDatabase db = getDb();
            // PoiId is UNIQUE in CheckInPoi and nothing is deleted first. A repeat check-in for
            // the same poi makes this insert fail, and SQLiteDatabase.insert reports that by
            // returning -1 rather than throwing, so the first row and its date stay in place.
            db.insert("CheckInPoi", "", values);
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
    }

    /*
     * Returns whether a poi is checked in or not
     */
    public boolean isCheckedIn(int poiId) {
        try{
            SQLiteDatabase db = getDb();
            Cursor cur = db.rawQuery("SELECT [Id] FROM [CheckInPoi] WHERE [PoiId] = " + poiId, null);

            // Any matching row counts as checked in; on an exception the catch returns false.
            int count = cur.getCount();
            cur.close();
            db.close();

            if(count > 0) {
               return true;
            } else {
                return false;
            }
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
            return false;
        }
    }

    /*
     * Returns a list of pois checked into.
     */
    public List<CheckInPoi> getCheckedInPois() {
        ArrayList<CheckInPoi> checkInData = new ArrayList<CheckInPoi>();
        try{
            SQLiteDatabase db = getDb();

            // Rows come back as stored, with CheckInDate in the text format written by poiCheckIn.
            Cursor cur = db.rawQuery("SELECT * FROM [CheckInPoi]", null);
            while (cur.moveToNext()) {
                int poiId = cur.getInt(cur.getColumnIndex("PoiId"));
                String checkInDate = cur.getString(cur.getColumnIndex("CheckInDate"));

                checkInData.add(new CheckInPoi(poiId, checkInDate));
            }

            cur.close();
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }

        return checkInData;
    }

    /*
     * Returns a List of Favorities to the USer
     */
    public List<Favorite> getFavorites() {
        // Used only to turn the epoch-millisecond Date values written by favorite into display
        // text.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM yyyy HH:mm");

        ArrayList<Favorite> favoritesList = new ArrayList<Favorite>();
        try{
            SQLiteDatabase db = getDb();

            Cursor cur = db.rawQuery("SELECT * FROM [Favorites]", null);
            while (cur.moveToNext()) {
                int itemType = cur.getInt(cur.getColumnIndex("ItemType"));
                int itemId = cur.getInt(cur.getColumnIndex("ItemId"));
                String itemTime = "";
                // The inner try keeps one unreadable Date from discarding the whole list; that row
                // just gets an empty time string.
                try{
                    long gotTime = cur.getLong(cur.getColumnIndex("Date"));
                    // A stored value of 0 or below yields "" rather than a formatted time.
                    itemTime = (gotTime > 0) ? df.format(new Date(gotTime)) : "";
                }
                catch(Exception ef){
                }
                favoritesList.add(new Favorite(itemType, itemId, itemTime));
            }

            cur.close();
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }

        return favoritesList;
    }

    /*
     * Check if user is checked in at a spot
     */
    public boolean isCheckedInAtPoi(int poiId) {
        SQLiteDatabase db = getDb();
        Cursor cursor = db.rawQuery("SELECT Count(*) FROM CheckInPoi WHERE PoiId = " + poiId, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count > 0;
    }

    /*
     * Log in the finding of a treasure.
     */
    public void treasureLog(int treasureId, int treasureStoryId) {
        // FoundDate is not set here and takes its CURRENT_DATE default. There is no uniqueness on
        // TreasureId, so each call adds a row even for a treasure already logged.
        try{
            ContentValues values = new ContentValues(2);
            values.put("TreasureId", treasureId);
            values.put("StoryId", treasureStoryId);

            SQLiteDatabase db = getDb();
            db.insert("UserTreasureCheckIn", "", values);
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
    }

    /*
     * Get a list of all the treasureIds that has been found
     */
    public List<Integer> getTreasuresFoundIds() {
        // One entry per logged row, so a treasure logged twice appears twice.
        SQLiteDatabase db = getDb();

        ArrayList<Integer> treasureIds = new ArrayList<Integer> ();

        Cursor cursor = db.query("UserTreasureCheckIn", null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            treasureIds.add(cursor.getInt(cursor.getColumnIndex("TreasureId")));
        }
        cursor.close();
        db.close();

        return treasureIds;
    }

    public List<Integer> getTreasuresStoriesFoundIds() {
        SQLiteDatabase db = getDb();

        ArrayList<Integer> storyIds = new ArrayList<Integer> ();

        // DISTINCT collapses repeats, so each story appears once however many of its treasures
        // were found.
        Cursor cursor = db.rawQuery("SELECT DISTINCT StoryId FROM UserTreasureCheckIn", null);

        while (cursor.moveToNext()) {
            storyIds.add(cursor.getInt(cursor.getColumnIndex("StoryId")));
        }
        cursor.close();
        db.close();

        return storyIds;
    }

    /**
     * Counts rows, not distinct treasures, so repeated logs of one treasure all add to the total.
     */
    public int getTreasureLogCountByTresureStoryId(int treasureStoryId) {

        SQLiteDatabase db = getDb();
        Cursor cursor = db.query("UserTreasureCheckIn", null, "StoryId = ?", new String[] {"" + treasureStoryId}, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;
    }

    /**
     * Total number of treasure log rows, repeats included.
     */
    public int getTreasureLogCount() {

        SQLiteDatabase db = getDb();
        Cursor cursor = db.query("UserTreasureCheckIn", null, null, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;
    }

    /*
     * Adds an item to the favorites
     */
    public boolean favorite(int ItemType, int ItemId) {
        // Stamps the favorite with the current time.
        return favorite(ItemType, ItemId, null);
    }

    /**
     * Each call inserts a new row, so favoriting the same item twice leaves two rows;
     * removeFavorite deletes all of them. Returns false when insert returns -1 or an exception is
     * caught.
     */
    public boolean favorite(int ItemType, int ItemId, Date Time) {
        long rowId = 0;

        try{
            ContentValues values = new ContentValues(3);
            values.put("ItemType", ItemType);
            values.put("ItemId", ItemId);
            long nowTime = (new Date(System.currentTimeMillis())).getTime();
            // Stored as epoch milliseconds, which is the form getFavorites expects when it formats
            // the time back.
            values.put("Date", (Time != null) ? Time.getTime() : nowTime);

            SQLiteDatabase db = getDb();
            rowId = db.insert("Favorites", "", values);
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }

        return rowId > 0;
    }

    /*
     * Remove Item from Favorites
     */
    public boolean removeFavorite(int ItemType, int ItemId) {
        // Stays 0 when nothing matched or the delete threw, giving false.
        int count = 0;

        try{
            SQLiteDatabase db = getDb();
            // Removes every row for the pair, so duplicates left by repeated favorite calls go
            // together.
            count = db.delete("Favorites", "ItemType = ? AND ItemId = ?", new String[] {""+ItemType, ""+ItemId});
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }

        return count > 0;
    }

    /*
     * Records a quiz answers
     */
    public void quizLog(int poiId, int quizId, int correctAnswers) {
        // Records the attempt with the current time.
        quizLog(poiId, quizId, correctAnswers, null);
    }

    /**
     * Every call appends a row; earlier results for the same quiz and poi are kept, so repeated
     * attempts accumulate.
     */
    public void quizLog(int poiId, int quizId, int correctAnswers, Date date) {
        try{
            ContentValues values = new ContentValues(3);
            values.put("PoiId", poiId);
            values.put("QuizId", quizId);
            values.put("CorrectAnswers", correctAnswers);
            long nowTime = (new Date(System.currentTimeMillis())).getTime();
            // The time goes in as epoch milliseconds; getQuizInfo formats it only when it is above
            // 0.
            values.put("Date", (date != null) ? date.getTime() : nowTime);

            SQLiteDatabase db = getDb();
            db.insert("UserQuiz", "", values);
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
    }

    /*
     * Records a game answers
     */
    public void gameLog(int poiId, int gameId, int correctAnswers) {
        // Records the attempt with the current time.
        gameLog(poiId, gameId, correctAnswers, null);
    }

    /**
     * Appends a row per call, like quizLog, storing the time as epoch milliseconds.
     */
    public void gameLog(int poiId, int gameId, int correctAnswers, Date date) {
        try{
            ContentValues values = new ContentValues(3);
            values.put("PoiId", poiId);
            values.put("GameId", gameId);
            values.put("CorrectAnswers", correctAnswers);
            long nowTime = (new Date(System.currentTimeMillis())).getTime();
            values.put("Date", (date != null) ? date.getTime() : nowTime);

            SQLiteDatabase db = getDb();
            db.insert("UserGame", "", values);
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
    }

	/*
     * Save the path of the picture taken by the user for a poi
	 */
    public boolean userPictureTaken(int poiId, String localPath) {
        // The result reflects only whether an exception was thrown; the row id returned by insert
        // is not inspected.
        try{
            ContentValues values = new ContentValues(2);
            values.put("PoiId", poiId);
            values.put("LocalPath", localPath);

            SQLiteDatabase db = getDb();
            db.insert("UserFoto", "", values);
            db.close();
            return true;
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
            return false;
        }
    }

    /*
     * Get a list of local paths for all that user has taken pictures of
     */
    public List<String> getAllUserPictures() {
        ArrayList<String> picturesPaths = new ArrayList<String> ();

        SQLiteDatabase db = getDb();
        // One path per stored row; taking several pictures at one poi yields several paths.
        Cursor cursor = db.query("UserFoto", null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            picturesPaths.add(cursor.getString(cursor.getColumnIndex("LocalPath")));
        }
        cursor.close();
        db.close();

        return picturesPaths;
    }

    /*
     * Get a list of local paths for all that user has taken picture of a centain poi
     */
    public List<String> getUserPicturesByPoiId(int poiId) {
        ArrayList<String> picturesPaths = new ArrayList<String> ();

        SQLiteDatabase db = getDb();
        Cursor cursor = db.query("UserFoto", null, "PoiId = ?", new String[] {"" + poiId}, null, null, null);
        while (cursor.moveToNext()) {
            picturesPaths.add(cursor.getString(cursor.getColumnIndex("LocalPath")));

        }
        cursor.close();
        db.close();

        return picturesPaths;
    }

    /*
     * Get a structured list of the check in information
     */
    public PoiCheckInInfo getCheckInInfo() {
        // poiIds and checkInDates are filled in step, so index i in one list belongs to index i in
        // the other.
        PoiCheckInInfo checkinInfo = new PoiCheckInInfo();
        SQLiteDatabase db = getDb();
        ArrayList<String> checkInDates = new ArrayList<String>();
        ArrayList<Integer> poiIds = new ArrayList<Integer>();
        Cursor cursor = db.query("CheckInPoi", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            poiIds.add(cursor.getInt(cursor.getColumnIndex("PoiId")));
            checkInDates.add(cursor.getString(cursor.getColumnIndex("CheckInDate")));
        }
        cursor.close();
        db.close();

        checkinInfo.checkInDates = checkInDates;
        checkinInfo.poiIds = poiIds;

        return checkinInfo;
    }

    /*
     * Gets the recorded quiz results, optionally filtered by quiz id.
     */
    public QuizInfo getQuizInfo() {
        // 0 means no filter, so results for every quiz are returned.
        return getQuizInfo(0);
    }

    /**
     * Reads every UserQuiz row and filters in Java rather than in SQL. Because 0 selects
     * everything, rows with quiz id 0 cannot be fetched on their own.
     */
    public QuizInfo getQuizInfo(int quiz_id) {
        QuizInfo quizInfo = new QuizInfo();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM yyyy HH:mm");
        SQLiteDatabase db = getDb();
        Cursor cursor = db.query("UserQuiz", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            QuizData qd = new QuizData();
            long gotTimeMil = 0;
            try{
                gotTimeMil = cursor.getLong(cursor.getColumnIndex("Date"));
                // Values of 0 or below leave qd.date unset; a read or format error sets it to "".
                if (gotTimeMil > 0) {
                    qd.date = df.format(new Date(gotTimeMil));
                }
            }
            catch(Exception ef){
                qd.date  = "";
            }
            qd.poiId = cursor.getInt(cursor.getColumnIndex("PoiId"));
            qd.quizId = cursor.getInt(cursor.getColumnIndex("QuizId"));
            qd.correctAnswers = cursor.getInt(cursor.getColumnIndex("CorrectAnswers"));

            // Example: quiz_id 0 keeps every row; quiz_id 5 keeps only rows whose QuizId is 5.
            if(quiz_id == 0 || quiz_id == qd.quizId){
                quizInfo.addQuizData(qd.poiId, qd);
            }
        }
        cursor.close();
        db.close();

        return quizInfo;
    }

    public GameInfo getGameInfo() {
        // 0 means no filter, so results for every game are returned.
        return getGameInfo(0);
    }

    /*
     * Returns the recorded game results, optionally filtered by game id.
     */
    public GameInfo getGameInfo(int gameId) {
        // Same flow as getQuizInfo, over UserGame. The date test here is on digit count rather
        // than on the value being positive.
        GameInfo gameInfo = new GameInfo();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd/MM yyyy HH:mm");
        SQLiteDatabase db = getDb();
        Cursor cursor = db.query("UserGame", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            GameData gd = new GameData();
            long gotTimeMil = 0;
            try{
                gotTimeMil = cursor.getLong(cursor.getColumnIndex("Date"));
                // Only values long enough to be epoch milliseconds are formatted
                if (String.valueOf(gotTimeMil).length() > 8) {
                    gd.date = df.format(new Date(gotTimeMil));
                }
            }
            catch(Exception ef){
                gd.date  = "";
            }
            gd.poiId = cursor.getInt(cursor.getColumnIndex("PoiId"));
            gd.gameId = cursor.getInt(cursor.getColumnIndex("GameId"));
            gd.correctAnswers = cursor.getInt(cursor.getColumnIndex("CorrectAnswers"));

            // 0 keeps every row; any other id keeps only rows for that game.
            if(gameId == 0 || gameId == gd.gameId){
                gameInfo.addGameData(gd.poiId, gd);
            }
        }
        cursor.close();
        db.close();

        return gameInfo;
    }

    /*
     * Connect a quiz-id to the responce userkey
     */
    public void addQuizUserKey(int quiz_id, String userKey) {
        // Deleting rows for this quiz before inserting keeps at most one key per quiz. Rows
        // written by addGameUserKey have a NULL QuizId and are not matched by the delete.
        try{
            ContentValues values = new ContentValues();
            values.put("QuizId", quiz_id);
            values.put("UserKey", userKey);

            SQLiteDatabase db = getDb();

            db.delete("SubmitData", "QuizId = ?", new String[] {""+quiz_id});

            db.insert("SubmitData", "", values);
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
    }

    /*
     * Connect a game-id to the responce userkey
     */
    public void addGameUserKey(int game_id, String userKey) {
        // Same replace-then-insert as addQuizUserKey, keyed on GameId; quiz rows have a NULL
        // GameId and are left alone.
        try{
            ContentValues values = new ContentValues();
            values.put("GameId", game_id);
            values.put("UserKey", userKey);

            SQLiteDatabase db = getDb();

            db.delete("SubmitData", "GameId = ?", new String[] {""+game_id});

            db.insert("SubmitData", "", values);
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }
    }

    /*
     * Returns a spicific UserKey
     */
    public String getGameUserKey(int gameId) {
        // Stays null when no row matches or an exception is caught.
        String userKey = null;

        try{
            SQLiteDatabase db = getDb();
            Cursor cursor = db.rawQuery("SELECT UserKey FROM [SubmitData] WHERE [GameId] = "+ gameId, null);
            // If several rows matched, each pass overwrites userKey, so the last row read wins;
            // addGameUserKey keeps this to one row.
            while (cursor.moveToNext()) {
                userKey = cursor.getString(cursor.getColumnIndex("UserKey"));
                Timber.d( "UserKey for Game "+ gameId +" found");
            }

            cursor.close();
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }

        return userKey;
    }

    /*
     * Returns a spicific UserKey
     */
    public String getQuizUserKey(int quizId) {
        // Stays null when no row matches or an exception is caught.
        String userKey = null;

        try{
            SQLiteDatabase db = getDb();
            Cursor cursor = db.rawQuery("SELECT UserKey FROM [SubmitData] WHERE [QuizId] = "+ quizId, null);
            // If several rows matched, the last one read wins; addQuizUserKey keeps this to one
            // row.
            while (cursor.moveToNext()) {
                userKey = cursor.getString(cursor.getColumnIndex("UserKey"));
                Timber.d( "UserKey for Quiz "+ quizId +" found");
            }

            cursor.close();
            db.close();
        }
        catch(Exception e){
            Log.e(LOGTAG, e.toString());
        }

        return userKey;
    }
}
