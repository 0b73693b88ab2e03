package dk.oblarel.dnature2.helpers;

import dk.oblarel.dnature2.handlers.GameHandler;
import dk.oblarel.dnature2.models.Game;
import dk.oblarel.dnature2.models.GameQuestion;
import dk.oblarel.dnature2.models.GameResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Session state of the game being played, shared by the game screens: the active game, its
 * questions, the active question, the result and whether it was submitted. It is the game's
 * counterpart of QuizHelper. All state is static. setActiveGame must be called before any question
 * method, or _questions is null and they throw NullPointerException.
 */
public class GameHelper
{
    private static Game _activeGame;
    private static GameResult _activeGameResult;
    private static GameQuestion _activeQuestion;
    private static List<GameQuestion> _questions;
    private static boolean _isResultSubmitted;

    public static Game getActiveGame()
    {
        return _activeGame;
    }

    /**
     * Makes the game active, loads its questions with GameHandler (in SortIndex order) and clears
     * the active question, the result and the submitted flag of any earlier game.
     */
    public static void setActiveGame(Game game)
    {
        _activeGame = game;
        _activeQuestion = null;
        _activeGameResult = null;
        _isResultSubmitted = false;

        _questions = new ArrayList<GameQuestion>();

        for (GameQuestion question : GameHandler.getGameQuestionByGameId(_activeGame.getId()))
        {
            _questions.add(question);
        }
    }

    public static List<GameQuestion> getActiveQuestions()
    {
        return _questions;
    }

    public static GameQuestion getActiveQuestion()
    {
        return _activeQuestion;
    }

    public static void setActiveQuestion(GameQuestion question)
    {
        _activeQuestion = question;
    }

    /**
     * Replaces the question with the same id, keeping its place.
     */
    public static void updateGameQuestion(GameQuestion question)
    {
        for (int i = 0; i < _questions.size(); i++)
        {
            if (_questions.get(i).getId() == question.getId())
            {
                _questions.set(i, question);
            }
        }
    }

    public static boolean isQuestionsAnswered()
    {
        int answered = 0;

        for (GameQuestion question : _questions)
        {
            if (question.getIsAnswered())
            {
                answered += 1;
            }
        }

        // A game without questions counts as fully answered, since 0 == 0.
        return answered == _questions.size();
    }

    public static int getAmountOfCorrectAnswers()
    {
        int correctAnswers = 0;

        for (GameQuestion question : _questions)
        {
            if (question.getIsAnswered())
            {
                // An answered question with no answer object (one without answers, reached on the
                // map) counts as correct, as in the game's result rows.
                if (question.getGameAnswer() == null || question.getGameAnswer().getIsCorrectAnswer())
                {
                    correctAnswers += 1;
                }
            }
        }

        return correctAnswers;
    }

    /**
     * E.g. 3 correct of 4 gives 75.0. Zero questions gives 0 instead of dividing by zero.
     */
    public static float getPercentSolved()
    {
        return _questions.size() > 0 ? (getAmountOfCorrectAnswers() / (float) _questions.size()) * 100F : 0F;
    }

    public static void setResultIsSubmitted()
    {
        _isResultSubmitted = true;
    }

    public static boolean getIsResultSubmitted()
    {
        return _isResultSubmitted;
    }

    public static GameResult setGameResult(GameResult gameResult)
    {
        _activeGameResult = gameResult;
        return _activeGameResult;
    }

    /**
     * A stored result wins. Otherwise a fresh result is built from the current answers and the
     * game's times on each call and is not stored. It carries the game's id both as game id and as
     * quiz id, since the result screen submits getQuizId() as the result's id.
     */
    public static GameResult getGameResult()
    {
        if (_activeGameResult != null)
        {
            return _activeGameResult;
        }
        else
        {
            GameResult gameResult = new GameResult();
            gameResult.setAmountOfCorrectAnswers(getAmountOfCorrectAnswers());
            gameResult.setAmountOfQuestions(_questions.size());
            // getEndTime is epoch milliseconds, 0 while the game has not ended.
            gameResult.setCompletedDate(new Date(_activeGame.getEndTime()));
            gameResult.setDuration(_activeGame.getElapsedTime());
            gameResult.setGameId(_activeGame.getId());
            gameResult.setQuizId(_activeGame.getId());

            return gameResult;
        }
    }
}
