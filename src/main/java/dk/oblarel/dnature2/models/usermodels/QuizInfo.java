package dk.oblarel.dnature2.models.usermodels;

import dk.oblarel.dnature2.db.usermodels.QuizData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class QuizInfo {

    /**
     * The outer key is the caller's key and the inner key is QuizData.quizId. Re-adding
     * the same pair replaces the earlier entry.
     */
    private HashMap<Integer, HashMap<Integer, QuizData>> quizData =
            new HashMap<>();

    public QuizInfo() {
    }

    /**
     * Fetches the full list of quiz data information.
     * Items are sorted according to ascending date.
     *
     * @return A List object containing all quiz data
     */
    public List<QuizData> getQuizDatas() {
        // This builds a new list, so callers may change it without touching the stored maps; the
        // elements themselves are shared.
        List<QuizData> quizDataData = new ArrayList<>();
        HashMap<Integer, QuizData> quizDatas;

        for (HashMap<Integer, QuizData> stringQuizDataDataHashMap
                : quizData.values()) {
            quizDatas = stringQuizDataDataHashMap;
            for (QuizData data : quizDatas.values()) {
                quizDataData.add(data);
            }
        }

        // The sort is stable, so entries with equal dates keep the hash-map iteration order, which
        // is unspecified. A null date throws NullPointerException.
        Collections.sort(quizDataData, new Comparator<QuizData>() {
            @Override
            public int compare(QuizData lhs, QuizData rhs) {
                return lhs.date.compareTo(rhs.date);
            }
        });

        return quizDataData;
    }

    /**
     * Fetches QuizData for the specified key.
     *
     * @param key    Key under which the data is stored.
     * @param quizId The unique Quiz identifier.
     * @return QuizData object, or null if none is stored.
     */
    public QuizData getQuizData(int key, int quizId) {
        Integer quizDataKey = key;
        Integer quizIdKey = quizId;

        if (this.quizData.containsKey(quizDataKey)) {
            HashMap<Integer, QuizData> tempMap =
                    this.quizData.get(key);
            if (tempMap.containsKey(quizIdKey)) {
                return tempMap.get(quizIdKey);
            }
        }

        return null;
    }

    /**
     * Saves QuizData in the data structure
     *
     * @param key Key under which to save quiz info.
     * @param qdd The quiz data object to save.
     */
    public void addQuizData(int key, QuizData qdd) {
        Integer quizDataKey = key;
        // The inner key is read from qdd, so a null qdd throws here.
        Integer quizIdKey = qdd.quizId;

        if (this.quizData.containsKey(quizDataKey)) {
            HashMap<Integer, QuizData> tempMap =
                    this.quizData.get(quizDataKey);
            tempMap.put(quizIdKey, qdd);
            this.quizData.put(quizDataKey, tempMap);
        } else {
            HashMap<Integer, QuizData> tempMap =
                    new HashMap<>();
            tempMap.put(quizIdKey, qdd);
            this.quizData.put(quizDataKey, tempMap);
        }
    }
}
