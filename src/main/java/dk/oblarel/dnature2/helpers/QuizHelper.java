/*
 * Holds the state of the quiz being played: the active quiz, its questions keyed by id, the
 * current question, the game result and whether it was submitted. All of it lives in static
 * fields, so every instance sees the same state. setActiveQuiz must run first, because it fills
 * the question map that the counting and result methods read.
 */
package dk.oblarel.dnature2.helpers;

import dk.oblarel.dnature2.handlers.QuizHandler;
import dk.oblarel.dnature2.models.GameResult;
import dk.oblarel.dnature2.models.Question;
import dk.oblarel.dnature2.models.Quiz;

import java.util.Collection;
import java.util.Date;
import java.util.TreeMap;

public class QuizHelper
{
    private static QuizHelper _instance;
    private static Quiz _activeQuiz;
    private static GameResult _activeGameResult;
    private static Question _activeQuestion;
    /**
     * A TreeMap keeps questions in ascending id order, which sets both the listing order and which
     * question comes next.
     */
    private static TreeMap<Integer, Question> _questions;
    private static boolean _isResultSubmitted;

    public static QuizHelper getInstance()
    {
        if (_instance == null)
        {
            _instance = new QuizHelper();
        }

        return _instance;
    }

    public Quiz getActiveQuiz()
    {
        return _activeQuiz;
    }

    /**
     * Switching quiz resets the active question, result and submitted flag, and reloads the
     * questions from storage.
     */
    public void setActiveQuiz(Quiz quiz)
    {
        _activeQuiz = quiz;
        _activeQuestion = null;
        _activeGameResult = null;
        _isResultSubmitted = false;

        _questions = new TreeMap<Integer, Question>();

        for (Question question : QuizHandler.getQuestionByQuizId(_activeQuiz.getId()))
        {
            _questions.put(question.getId(), question);
        }
    }

    public Collection<Question> getActiveQuestions()
    {
        return _questions.values();
    }

    public Question getActiveQuestion()
    {
        return _activeQuestion;
    }

    public void setActiveQuestion(Question question)
    {
        _activeQuestion = question;
    }

    /**
     * Picks the unanswered question with the lowest id. If every question is answered, the
     * previously active question is returned unchanged.
     */
    public Question getNextQuestion()
    {
        for (Question question : _questions.values())
        {
            if (!question.getIsAnswered())
            {
                _activeQuestion = question;
                break;
            }
        }

        return _activeQuestion;
    }

    public void setResultIsSubmitted()
    {
        _isResultSubmitted = true;
    }

    public boolean getIsResultSubmitted()
    {
        return _isResultSubmitted;
    }

    /**
     * Replaces the stored question with the same id, or adds it when no question has that id.
     */
    public void updateQuestion(Question question)
    {
        _questions.put(question.getId(), question);
    }

    public boolean isQuestionsAnswered()
    {
        int answered = 0;

        for (Question question : _questions.values())
        {
            if (question.getIsAnswered())
            {
                answered += 1;
            }
        }

        // An empty quiz counts as fully answered, since 0 equals 0.
        return answered == _questions.size();
    }

    public int getAmountOfQuestions()
    {
        return _questions.values().size();
    }

    public int getAmountOfCorrectAnswers()
    {
        int correctAnswers = 0;

        for (Question question : _questions.values())
        {
            if (question.getIsAnswered())
            {
                // An answered question with no answer object is counted as correct.
                if (question.getAnswer() == null || question.getAnswer().getRightAnswer())
                {
                    correctAnswers += 1;
                }
            }
        }

        return correctAnswers;
    }

    public float getPercentSolved()
    {
        // Correct answers as a percentage of all questions, for example 3 of 4 gives 75.0, and 0
        // when there are no questions.
        return _questions.size() > 0 ? (this.getAmountOfCorrectAnswers() / (float)_questions.size()) * 100F : 0F;
    }

    public GameResult setGameResult(GameResult gameResult)
    {
        _activeGameResult = gameResult;
        return _activeGameResult;
    }

    public GameResult getGameResult()
    {
        // A result set through setGameResult wins; otherwise a new result is built on each call
        // from the current answers and quiz times, and it is not stored.
        if (_activeGameResult != null)
        {
            return _activeGameResult;
        }
        else
        {
            int correctAnswers = this.getAmountOfCorrectAnswers();

            GameResult gameResult = new GameResult();
            gameResult.setAmountOfCorrectAnswers(correctAnswers);
            gameResult.setAmountOfQuestions(_questions.size());
            gameResult.setCompletedDate(new Date(_activeQuiz.getEndTime()));
            gameResult.setDuration(_activeQuiz.getElapsedTime());
            gameResult.setQuizId(_activeQuiz.getId());

            return gameResult;
        }
    }
}
