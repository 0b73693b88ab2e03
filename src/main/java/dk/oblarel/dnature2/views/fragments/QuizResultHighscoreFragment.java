/*
 * Shows the result of a quiz in one of two modes, chosen by a boolean argument: a review that
 * lists each question with the answer given, or a highscore screen with a form to submit the
 * result and two ranked lists. onCreate reads the arguments, onViewCreated binds only the views of
 * the chosen mode, and onInitResult then fills the review, sets up the form, or loads highscores
 * at once when the host was opened from the logbook. A submit sends the result through
 * ServiceHandler; on success it stores the returned result in the shared QuizHelper, records the
 * user key and reloads the highscores. mActiveQuizResult is the state every step reads, and
 * mGetResultCall holds the one highscore request that may be pending.
 */
package dk.oblarel.dnature2.views.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.handlers.rest.ServiceHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.helpers.QuizHelper;
import dk.oblarel.dnature2.models.AnswerOption;
import dk.oblarel.dnature2.models.GameResult;
import dk.oblarel.dnature2.models.Question;
import dk.oblarel.dnature2.models.Quiz;
import dk.oblarel.dnature2.models.json.QuizGameResult;
import dk.oblarel.dnature2.models.json.QuizResult;
import dk.oblarel.dnature2.models.json.QuizSubmit;
import dk.oblarel.dnature2.models.json.RootElement;
import dk.oblarel.dnature2.models.json.SubmitResult;
import dk.oblarel.dnature2.views.GameResult2HighscoreItem;
import dk.oblarel.dnature2.views.QuizResultListItem;
import dk.oblarel.dnature2.views.activities.Quiz2Activity;
import dk.oblarel.toolbox.helpers.DateHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

/**
 * A fragment whose behaviour depends on Quiz2Activity as host and on the active quiz held by
 * QuizHelper.
 */
public class QuizResultHighscoreFragment extends BaseFragment {

    /**
     * Starts as the QuizHelper singleton; newInstance replaces it with the helper the caller
     * passes in.
     */
    private QuizHelper mHelper = QuizHelper.getInstance();
    /**
     * Read from the arguments in onCreate; when null or empty the user placement header and list
     * are hidden and no user results are requested.
     */
    private String mUserKey;
    /**
     * Set by newInstance and again in onCreate from the host, so it is never the only source of
     * the activity.
     */
    private Quiz2Activity mActivity;

    /**
     * ScrollView
     */
    private ScrollView mScrollViewQuizResult;

    /**
     * LinearLayout
     */
    private LinearLayout mLinearLayoutQuizHighscore;
    private LinearLayout mLinearLayoutUserQuizHighscore;
    private LinearLayout mLinearLayoutSubmit;

    /**
     * Label
     */
    private TextView mTextViewQuizResultCorrectAnswerText;
    private TextView mTextViewQuizResultTopPlacementHeader;
    private TextView mTextViewQuizResultUserPlacementHeader;

    /**
     * Text input
     */
    private EditText mEditViewQuizUserName;
    private EditText mEditViewQuizUserEmail;

    /**
     * Button
     */
    private Button mSubmitQuizResultButton;
    /**
     * Picks which views onViewCreated looks up; the view fields of the other mode stay null.
     */
    private boolean mIsMyResultsView;
    private ScrollView mScrollViewQuizMyResult;
    private LinearLayout mLinearLayoutQuizResultCorrectAnswer;

    /**
     * In logbook mode a fresh GameResult carrying only the user key; otherwise the helper's
     * result, replaced by the server's copy after a successful submit.
     */
    private GameResult mActiveQuizResult;

    /**
     * Holds the pending highscore request so a new load or onDestroy can cancel it.
     */
    private Call mGetResultCall;

    private ArrayList<GameResult> mHighscores;
    private ArrayList<GameResult> mUserHighscorelist;

    public QuizResultHighscoreFragment() {
    }

    /**
     * The user key and the mode are kept in the arguments bundle, which onCreate reads; the helper
     * and activity are shared with the caller, and onCreate takes the activity from the host, so a
     * fragment recreated through the empty constructor has them too.
     */
    public static QuizResultHighscoreFragment newInstance(Quiz2Activity activity, QuizHelper helper, boolean isMyResultsView, String userkey) {
        QuizResultHighscoreFragment fragment = new QuizResultHighscoreFragment();
        fragment.mHelper = helper;
        Bundle args = new Bundle();
        args.putString("ARG_USER_KEY", userkey);
        args.putBoolean("ARG_IS_MY_RESULTS_VIEW", isMyResultsView);
        fragment.setArguments(args);
        fragment.mActivity = activity;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a bundle with these keys, as newInstance builds; a missing key reads as null or
        // false.
        mUserKey = getArguments().getString("ARG_USER_KEY");
        mIsMyResultsView = getArguments().getBoolean("ARG_IS_MY_RESULTS_VIEW");
        // The cast needs the host to be a Quiz2Activity; any other host throws ClassCastException
        // here.
        mActivity = (Quiz2Activity) getActivity();
        mHighscores = new ArrayList<>();
        mUserHighscorelist = new ArrayList<>();
        // Panning keeps the focused name or email field in view when the soft keyboard opens,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A highscore answer after this would fill the views of a fragment that is gone.
        if (mGetResultCall != null) {
            mGetResultCall.cancel();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_quiz_highscore, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Code that touches a view of one mode must be guarded by the same flag, since the other
        // mode's fields are never assigned.
        if(mIsMyResultsView){
            mTextViewQuizResultCorrectAnswerText = (TextView) view.findViewById(R.id.textViewQuizResultCorrectAnswerText);
            mLinearLayoutQuizResultCorrectAnswer = (LinearLayout) view.findViewById(R.id.linearLayoutQuizResultCorrectAnswer);
            mScrollViewQuizMyResult = (ScrollView) view.findViewById(R.id.scrollViewQuizMyResult);
        } else {
            mScrollViewQuizResult = (ScrollView) view.findViewById(R.id.scrollViewQuizResult);
            mTextViewQuizResultUserPlacementHeader = (TextView) view.findViewById(R.id.textViewQuizResultUserPlacementHeader);
            mLinearLayoutQuizHighscore = (LinearLayout) view.findViewById(R.id.linearLayoutQuizHighscore);
            mTextViewQuizResultTopPlacementHeader = (TextView) view.findViewById(R.id.textViewQuizResultTopPlacementHeader);
            mLinearLayoutUserQuizHighscore = (LinearLayout) view.findViewById(R.id.linearLayoutUserQuizHighscore);
            mLinearLayoutSubmit = (LinearLayout) view.findViewById(R.id.linearLayoutSubmit);
            mEditViewQuizUserName = (EditText) view.findViewById(R.id.editViewQuizUserName);
            mEditViewQuizUserEmail = (EditText) view.findViewById(R.id.editViewQuizUserEmail);
            mSubmitQuizResultButton = (Button) view.findViewById(R.id.submitQuizResultButton);
        }
        /*
         * Insert data
         */
        onInitResult();


    }


    /**
     * Fills the screen from QuizHelper's active quiz; the logbook branch goes straight to the
     * server, the other branch works only from locally answered questions.
     */
    private void onInitResult() {
        final Quiz activeQuiz = mHelper.getActiveQuiz();

        // From the logbook there is no new result to submit, so a result holding only the user key
        // is built for loadHighscores to request the user's neighbourhood.
        if (mActivity.isFromLogbook()) {
            String quizText = ContentHandler.getLanguageTextById(activeQuiz.getNameTextId());

            mActiveQuizResult = new GameResult();
            mActiveQuizResult.setUserKey(mUserKey);
            mTextViewQuizResultUserPlacementHeader.setText(String.format(getString(R.string.label_quiz_your_palcement_with_parms), quizText));
            // For example a user key of "" hides both the header and the user list, matching
            // showUserQuizResults in loadHighscores.
            mTextViewQuizResultUserPlacementHeader.setVisibility(mUserKey != null && mUserKey.length() > 0 ? View.VISIBLE : View.GONE);
            mLinearLayoutUserQuizHighscore.setVisibility(mUserKey != null && mUserKey.length() > 0 ? View.VISIBLE : View.GONE);
            mTextViewQuizResultTopPlacementHeader.setText(String.format(getString(R.string.label_quiz_header_top_10_with_parms), quizText));
            // The highscore scroll view becomes visible only when this request answers with a
            // body.
            loadHighscores();

        } else {
            // After a finished game the helper's result is what submitResult fills in and sends.
            mActiveQuizResult = mHelper.getGameResult();

            // If the questions are not answered nothing is filled in and the screen stays as
            // inflated; only a debug line is logged.
            if(mHelper.isQuestionsAnswered()) {
                if(mIsMyResultsView){
                    long elapsed = mHelper.getActiveQuiz().getElapsedTime();
                    // Elapsed time is in milliseconds and shown as minutes and zero padded
                    // seconds: 125000 gives 125000 / 60000 = 2 and 125000 / 1000 % 60 = 5, so
                    // "2:05".
                    mTextViewQuizResultCorrectAnswerText.setText(Html.fromHtml(String.format(getString(R.string.label_quiz_result_text_with_parms), String.valueOf(mHelper.getAmountOfCorrectAnswers()), String.valueOf(mHelper.getAmountOfQuestions()), String.format("%d:%02d", elapsed / 60000, elapsed / 1000 % 60))));
                    // Each question adds a question row, then, if answered, an answer row coloured
                    // by whether that option is the right one.
                    for (Question question : mHelper.getActiveQuestions()) {
                        String textQuestion =  ContentHandler.getLanguageTextById(question.getTextId());
                        QuizResultListItem questioQuizResultListItem = new QuizResultListItem(getActivity(), activeQuiz, textQuestion, getResources().getColor(R.color.quiz_answer_list_state_question), false);
                        mLinearLayoutQuizResultCorrectAnswer.addView(questioQuizResultListItem);
                        // An unanswered question gets only its question row.
                        if(question.getAnswer() != null) {
                            AnswerOption answer = question.getAnswer();
                            String textAnswer = ContentHandler.getLanguageTextById(answer.getTextId());
                            int color = answer.getRightAnswer() ? getResources().getColor(R.color.quiz_answer_list_state_correct) : getResources().getColor(R.color.quiz_answer_list_state_wrong);
                            QuizResultListItem answerQuizResultListItem = new QuizResultListItem(getActivity(), activeQuiz, textAnswer, color, true);
                            mLinearLayoutQuizResultCorrectAnswer.addView(answerQuizResultListItem);
                        }
                    }
                    mScrollViewQuizMyResult.setVisibility(View.VISIBLE);
                } else {
                    String quizText = ContentHandler.getLanguageTextById(activeQuiz.getNameTextId());
                    // The listener captures activeQuiz, so the submit uses the quiz active when
                    // the form was built.
                    mSubmitQuizResultButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitResult(activeQuiz);
                        }
                    });

                    // Focus covers tabbing into the field; the click listener below covers a tap
                    // on a field that already has focus, where no focus change fires.
                    mEditViewQuizUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            showKeyboard(v, hasFocus);
                        }
                    });

                    mEditViewQuizUserName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showKeyboard(v, true);
                        }
                    });


                    // Prefilled with the name saved by the last valid submit, or empty when none
                    // was saved.
                    mEditViewQuizUserName.setText(dk.oblarel.dnature2.helpers.Config.getConfiguration(mActivity, "USER_NAME", ""));
                    // The email field shows only for competition quizzes, the only case where
                    // submitResult requires an email.
                    mEditViewQuizUserEmail.setVisibility(activeQuiz.getIsCompetition() ? View.VISIBLE : View.GONE);
                    mEditViewQuizUserEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showKeyboard(v, true);
                        }
                    });

                    mEditViewQuizUserEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            showKeyboard(v, hasFocus);
                        }
                    });



                    // Prefilled with the email saved on the last valid submit; for non-competition
                    // quizzes it stays hidden.
                    mEditViewQuizUserEmail.setText(dk.oblarel.dnature2.helpers.Config.getConfiguration(mActivity, "USER_EMAIL", ""));
                    mTextViewQuizResultUserPlacementHeader.setText(String.format(getString(R.string.label_quiz_your_palcement_with_parms), quizText));
                    mTextViewQuizResultTopPlacementHeader.setText(String.format(getString(R.string.label_quiz_header_top_10_with_parms), quizText));
                    // The highscore lists are filled only after a successful submit triggers
                    // loadHighscores.
                    mLinearLayoutSubmit.setVisibility(View.VISIBLE);
                }
            } else {
                Timber.d("Questions unanswered but we are at Quizresults!!!");
            }
        }
    }

    /**
     * Shows the soft keyboard only when the view is gaining focus and is not null; losing focus
     * does not hide it here.
     */
    public void showKeyboard(View view, boolean hasFocus){
        if (hasFocus && view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    /**
     * Requests the top results and, when a user key is known, the results around that user, then
     * turns them into rows.
     */
    private void loadHighscores(){
        // Decides both whether the user arguments are sent and whether the user results in the
        // answer are read.
        final boolean showUserQuizResults = mActiveQuizResult.getUserKey() != null && mActiveQuizResult.getUserKey().length() > 0;
        final List<GameResult> globalHighScores = new ArrayList<>();
        final List<GameResult> userHighScores = new ArrayList<>();
        ServiceHandler restHandler = ServiceHandler.getInstance(getActivity());
        // Cancelling the earlier call stops two answers from both adding rows to the lists.
        if(mGetResultCall != null) {
            mGetResultCall.cancel();
        }

        // The three user arguments are all null when there is no user key, so the service is asked
        // only for the top list.
        mGetResultCall = restHandler.getQuizResults(
                mHelper.getActiveQuiz().getId(),
                365,
                0,
                getResources().getInteger(R.integer.game_amount_of_highscores),
                showUserQuizResults ? mActiveQuizResult.getUserKey(): null,
                showUserQuizResults ? getResources().getInteger(R.integer.game_amount_userresults_before): null,
                showUserQuizResults ? getResources().getInteger(R.integer.game_amount_userresults_after): null,

                new Callback<QuizResult>() {
                    @Override
                    public void onResponse(final Call<QuizResult> call, final Response<QuizResult> response) {
                        globalHighScores.clear();
                        userHighScores.clear();
                        // Top results are numbered by their order in the response: the first gets
                        // 1, the second 2, and so on; user results keep the rank the server sends.
                        int rank = 0;
                        QuizResult quizResults = response.body();
                        // Error responses carry no body
                        if (quizResults == null) {
                            // On an empty body nothing is shown and the scroll view keeps its
                            // current visibility.
                            return;
                        }
                            for (QuizGameResult gameResult : quizResults.getGameResults()) {
                                GameResult result = new GameResult();
                                result.setRank(++rank);
                                result.setAmountOfCorrectAnswers(gameResult.getAmountOfCorrectAnswers());
                                result.setAmountOfQuestions(gameResult.getAmountOfQuestions());
                                result.setCompletedDate(DateHelper.jd2d(gameResult.getCompletedDate()));
                                // The duration arrives boxed and is narrowed to int for
                                // GameResult.
                                result.setDuration(gameResult.getDuration().intValue());
                                result.setQuizId(gameResult.getQuizId());
                                result.setId(gameResult.getId());
                                result.setUserKey(gameResult.getUserKey());
                                result.setUsername(gameResult.getUsername());
                                globalHighScores.add(result);
                            }

                            // User results are read only when they were asked for.
                            if(showUserQuizResults) {
                                for (QuizGameResult gameResult: quizResults.getUserGameResults()) {
                                    GameResult result = new GameResult();
                                    result.setAmountOfCorrectAnswers(gameResult.getAmountOfCorrectAnswers());
                                    result.setAmountOfQuestions(gameResult.getAmountOfQuestions());
                                    result.setCompletedDate(DateHelper.jd2d(gameResult.getCompletedDate()));
                                    result.setDuration(gameResult.getDuration().intValue());
                                    result.setQuizId(gameResult.getQuizId());
                                    result.setId(gameResult.getId());
                                    result.setUserKey(gameResult.getUserKey());
                                    result.setUsername(gameResult.getUsername());
                                    result.setRank(gameResult.getRank());
                                    userHighScores.add(result);
                                }
                        }

                        Context context = getContext();
                        int index = 0;
                        // A row is marked as the user's when its user key equals the active one,
                        // ignoring case; index == 0 marks the first row of each list.
                        for(GameResult gameResult: globalHighScores){
                            GameResult2HighscoreItem gameResultHighscoreItem = new GameResult2HighscoreItem(
                                    context,
                                    gameResult,
                                    gameResult.getRank(),
                                    gameResult.getUserKey().equalsIgnoreCase(mActiveQuizResult.getUserKey()),
                                    index == 0);
                            // Rows are appended to whatever the layout already holds.
                            mLinearLayoutQuizHighscore.addView(gameResultHighscoreItem);
                            ++index;
                        }

                        // The index restarts so the first row of the user list is flagged too.
                        index = 0;
                        for(GameResult gameResult: userHighScores){
                            GameResult2HighscoreItem gameResultHighscoreItem = new GameResult2HighscoreItem(
                                    context,
                                    gameResult,
                                    gameResult.getRank(),
                                    gameResult.getUserKey().equalsIgnoreCase(mActiveQuizResult.getUserKey()),
                                    index == 0);
                            mLinearLayoutUserQuizHighscore.addView(gameResultHighscoreItem);
                            ++index;
                        }
                        // The scroll view is shown and faded in only after both lists are built.
                        Animation fadeinAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.fadein);
                        mScrollViewQuizResult.setVisibility(View.VISIBLE);
                        mScrollViewQuizResult.startAnimation(fadeinAnimation);
                    }

                    @Override
                    public void onFailure(final Call<QuizResult> call, final Throwable t) {
                        // A failed load is only logged; no message is shown and the lists stay as
                        // they were.
                        Timber.d("Failed retrieving highscores: %s", t.getMessage());
                    }
                });

    }

    /**
     * Checks the form, saves name and email for next time, sends the result and handles the
     * answer.
     */
    private void submitResult(final Quiz quiz) {

        // The typed name is stored on the active result before the check, so a rejected submit
        // still leaves it there.
        mActiveQuizResult.setUsername( mEditViewQuizUserName.getText().toString());
        String email = mEditViewQuizUserEmail.getText().toString();

        // Only a competition quiz needs an email: for a competition "  " trims to length 0 and is
        // invalid, while any text passes for a non-competition quiz.
        boolean emailValid = ( quiz.getIsCompetition() && ( email == null || email.trim().length() <= 0 ) ) ? false : true;

        // Both a non-empty name and a valid email are needed; otherwise the snackbar below is
        // shown and nothing is sent.
        if(mActiveQuizResult.getUsername() != null && mActiveQuizResult.getUsername().length() > 0 && emailValid){
            // Saved before the request, so they prefill the form next time even if the submit
            // fails.
            dk.oblarel.dnature2.helpers.Config.setConfiguration(mActivity, "USER_EMAIL", email);
            dk.oblarel.dnature2.helpers.Config.setConfiguration(mActivity, "USER_NAME", mActiveQuizResult.getUsername());
            // Hiding the form before the request means the button cannot be pressed again while it
            // is in flight; a failed request shows it again.
            mLinearLayoutSubmit.setVisibility(View.GONE);

            // The completed date is sent as "/Date(" + epoch milliseconds + "+0000)/", for example
            // "/Date(1000+0000)/" for 1000 ms; the email is sent only for competitions.
            RootElement root = new RootElement(
                    mActiveQuizResult.getAmountOfCorrectAnswers(),
                    mActiveQuizResult.getAmountOfQuestions(),
                    "/Date(" + mActiveQuizResult.getCompletedDate().getTime() + "+0000)/",
                    Long.valueOf(mActiveQuizResult.getDuration()),
                    quiz.getIsCompetition() ? email : null,
                    0,
                    mActiveQuizResult.getQuizId(),
                    mActiveQuizResult.getUserKey(),
                    mActiveQuizResult.getUsername());

            QuizSubmit quizSubmit = new QuizSubmit(root);

            ServiceHandler restHandler = ServiceHandler.getInstance(getActivity());
            // The quiz id and the submit token both come from the quiz active in the helper now.
            restHandler.putQuizResults(mHelper.getActiveQuiz().getId(), mHelper.getActiveQuiz().getSubmitToken(), quizSubmit, new Callback<SubmitResult>() {
                        @Override
                        public void onResponse(Call<SubmitResult> call, Response<SubmitResult> response) {
                            // The user may have left the screen before the answer came.
                            if (getActivity() == null) {
                                return;
                            }
                            // A response without a body leaves nothing marked as submitted and
                            // nothing reloaded, and counts as a failure.
                            if (response.body() != null) {
                                // Read once so the fields below all come from the same answer
                                // body.
                                SubmitResult submitResult = response.body();
                                /**
                                 * Set state of activeQuiz
                                 */
                                mHelper.setResultIsSubmitted();

                                //reset result control view
                                mSubmitQuizResultButton.setVisibility(View.GONE);

                                Toast.makeText(getActivity(), R.string.gameResultHighscoreSubmitConfirm, Toast.LENGTH_SHORT).show();

                                GameResult myQuizResult = new GameResult();
                                myQuizResult.setAmountOfCorrectAnswers(submitResult.getAmountOfCorrectAnswers());
                                myQuizResult.setAmountOfQuestions(submitResult.getAmountOfQuestions());
                                myQuizResult.setCompletedDate(DateHelper.jd2d(submitResult.getCompletedDate()));
                                myQuizResult.setDuration(submitResult.getDuration().intValue());
                                // A missing game id becomes 0.
                                myQuizResult.setGameId(submitResult.getGameId() != null ? submitResult.getGameId().intValue() : 0);
                                myQuizResult.setQuizId(submitResult.getQuizId());
                                myQuizResult.setId(submitResult.getId());
                                myQuizResult.setUserKey(submitResult.getUserKey());
                                myQuizResult.setUsername(submitResult.getUsername());
                                /**
                                 * set quizResult (with quiz id)
                                 */
                                mActiveQuizResult = mHelper.setGameResult(myQuizResult);

                                // Keeps the server's user key for this quiz id in the user data.
                                UserDataHandler.getInstance().addQuizUserKey(mActiveQuizResult.getQuizId(), submitResult.getUserKey());
                                // Reloading now requests the user's neighbourhood too, since the
                                // active result has a user key.
                                loadHighscores();
                                // Tells the host the quiz is finished once the submit is accepted.
                                mActivity.setQuizDone(true);
                            } else {
                                onFailure(call, new HttpException(response));
                            }
                        }

                        @Override
                        public void onFailure(Call<SubmitResult> call, Throwable t) {
                            // Runs both for network failures and for the body-less answers passed
                            // on above.
                            Timber.d("Failed submitting Quizresult: %s" , t.getMessage());
                            // The form comes back, so the user can send the result again.
                            if (getActivity() != null) {
                                mLinearLayoutSubmit.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), R.string.label_quiz_submit_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } else {
            // Shown when the name is empty or a competition quiz has no email.
            Snackbar.make(mLinearLayoutSubmit, R.string.label_quiz_email_fail_competition, Snackbar.LENGTH_SHORT ).show();
        }
    }
}
