package dk.oblarel.dnature2.models.usermodels;

import dk.oblarel.dnature2.db.usermodels.GameData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The recorded game results, kept the same way QuizInfo keeps quiz results: grouped under a
 * caller's key (the POI id) and, inside that, by GameData.gameId.
 */
public class GameInfo {

    /**
     * The outer key is the caller's key and the inner key is GameData.gameId. Re-adding the same
     * pair replaces the earlier entry.
     */
    private HashMap<Integer, HashMap<Integer, GameData>> gameData =
            new HashMap<>();

    public GameInfo() {
    }

    /**
     * Fetches the full list of game data, sorted by the date the same way QuizInfo.getQuizDatas
     * sorts quiz data.
     *
     * @return A new List holding all game data
     */
    public List<GameData> getGameDatas() {
        List<GameData> gameDatas = new ArrayList<>();

        for (HashMap<Integer, GameData> gameDataMap : gameData.values()) {
            gameDatas.addAll(gameDataMap.values());
        }

        Collections.sort(gameDatas, new Comparator<GameData>() {
            @Override
            public int compare(GameData lhs, GameData rhs) {
                return lhs.date.compareTo(rhs.date);
            }
        });

        return gameDatas;
    }

    /**
     * Saves GameData in the data structure
     *
     * @param key Key under which to save the game data.
     * @param gd  The game data object to save.
     */
    public void addGameData(int key, GameData gd) {
        HashMap<Integer, GameData> tempMap = gameData.get(key);
        if (tempMap == null) {
            tempMap = new HashMap<>();
            gameData.put(key, tempMap);
        }
        tempMap.put(gd.gameId, gd);
    }
}
