/*
 * Android fragment for the quiz start screen. It shows the active quiz's header, starts the quiz
 * on a button press, and fetches and lists the user's recent results when a user key is present.
 * The host activity must implement OnQuizFragmentInteraction; onAttach stores it, and the start
 * button hands control to it through onNextClicked(0). onViewCreated binds the views and then
 * calls initQuiz, which acts only when QuizHelper has an active quiz. The Retrofit callback
 * rebuilds the highscore list and its row views on each reply.
 */
package dk.oblarel.dnature2.mvp.views.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.rest.ServiceHandler;
import dk.oblarel.dnature2.helpers.QuizHelper;
import dk.oblarel.dnature2.models.GameResult;
import dk.oblarel.dnature2.models.Quiz;
import dk.oblarel.dnature2.models.json.QuizGameResult;
import dk.oblarel.dnature2.models.json.QuizResult;
import dk.oblarel.dnature2.util.Font;
import dk.oblarel.dnature2.views.GameResult2HighscoreItem;
import dk.oblarel.dnature2.views.fragments.BaseFragment;
import dk.oblarel.dnature2.views.interfaces.OnQuizFragmentInteraction;
import dk.oblarel.toolbox.helpers.DateHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class QuizStartFragment extends BaseFragment {

    private TextView mTextViewQuizStartWelcomeText;
    private TextView mTextViewQuizHeader;
    private TextView mTextViewQuizStartText;
    private TextView mTextViewQuizResult;
    private Button mStartQuizButton;
    private LinearLayout mLinearLayoutUserQuizHighscore;
    /**
     * Read on every click and in initQuiz, so the active quiz is looked up at the moment of use
     * rather than cached.
     */
    private QuizHelper mHelper = QuizHelper.getInstance();
    /**
     * Host activity, set in onAttach and cleared in onDetach. The start button uses it without a
     * null check, so clicks must only arrive while the fragment is attached.
     */
    private OnQuizFragmentInteraction mListener;
    /**
     * Created in onCreate before any callback can fire, and rebuilt from scratch on each reply.
     */
    private ArrayList<GameResult> mUserHighscoreList;
    /**
     * Null or zero-length means no user. The highscore area is then hidden and no service call is
     * made.
     */
    private String mUserKey;

    /**
     * The user key is kept in the arguments Bundle and the helper is the shared QuizHelper, so a
     * fragment recreated through the empty constructor has both.
     */
    public static QuizStartFragment newInstance(QuizHelper helper, String usrkey) {
        QuizStartFragment fragment = new QuizStartFragment();
        Bundle args = new Bundle();
        args.putString("ARG_USER_KEY", usrkey);
        fragment.setArguments(args);
        // This assignment lives only on this object and is not saved in the Bundle.
        fragment.mHelper = helper;
        return fragment;
    }

    public QuizStartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless arguments were set, as newInstance does, so the plain
        // constructor alone makes this line throw.
        mUserKey = getArguments().getString("ARG_USER_KEY");

        mUserHighscoreList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quiz_start, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewQuizStartWelcomeText = (TextView) view.findViewById(R.id.textViewQuizStartWelcomeText);
        mTextViewQuizHeader = (TextView) view.findViewById(R.id.textViewQuizHeader);
        mTextViewQuizStartText = (TextView) view.findViewById(R.id.textViewQuizStartText);
        mTextViewQuizResult = (TextView) view.findViewById(R.id.textViewQuizResult);

        mStartQuizButton = (Button)view.findViewById(R.id.startQuizButton);
        mStartQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Quiz quiz = mHelper.getActiveQuiz();
                // With no active quiz there is nothing to start.
                if (quiz == null) {
                    return;
                }
                // Stamps the start moment on the shared quiz object before handing control to the
                // host with argument 0.
                quiz.setStartTime();
                mListener.onNextClicked(0);
            }
        });
        mLinearLayoutUserQuizHighscore = (LinearLayout) view.findViewById(R.id.linearLayoutUserQuizHighscore);
        // Must run after every findViewById above, because initQuiz writes to the text views, the
        // button and the highscore layout.
        initQuiz();
    }

    /**
     * Initializes the quiz, displaying the quiz as well as an overview of the highscores (if the user is logged in).
     */
    protected void initQuiz() {
        // A null quiz leaves the screen untouched: default fonts, no header text and no highscore
        // request.
        Quiz quiz = mHelper.getActiveQuiz();

        if (quiz != null) {
            mStartQuizButton.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);
            mTextViewQuizStartWelcomeText.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);
            mTextViewQuizStartText.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);
            mTextViewQuizHeader.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);

            mTextViewQuizHeader.setText(ContentHandler.getLanguageTextById(quiz.getNameTextId()));

            loadHighscores(quiz);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the interface, instead of failing later on a
        // click.
        if (context instanceof OnQuizFragmentInteraction) {
            mListener = (OnQuizFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnQuizFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached activity from being held by this fragment.
        mListener = null;
    }

    /**
     * Method for populating the Game Highscore list for this game.
     */
    private void loadHighscores(Quiz quiz) {
        // Worked case: a null or zero-length key gives false and hides the list, while any
        // non-empty key gives true and sends the request.
        boolean isLoggedin = (mUserKey != null && mUserKey.length() > 0);
        if (isLoggedin) {
            Callback<QuizResult> callback = new Callback<QuizResult>() {

                @Override
                public void onResponse(Call<QuizResult> call, Response<QuizResult> response) {
                    // The user may have left the screen before the answer came.
                    if (getContext() == null) {
                        return;
                    }
                    // index marks the first row for the item view; rank counts from 1 in the order
                    // the server returned.
                    int index = 0;
                    int rank = 1;

                    // Both are cleared before the body check, so a reply without a body still
                    // empties any earlier rows.
                    mUserHighscoreList.clear();
                    mLinearLayoutUserQuizHighscore.removeAllViews();

                    // Error responses carry no body
                    if (response.body() == null) {
                        return;
                    }

                    // Each server result is copied into a GameResult, and rank follows position:
                    // the first gets 1, the third gets 3.
                    for (QuizGameResult gameResult : response.body().getUserGameResults()) {

                        GameResult result = new GameResult();
                        result.setAmountOfCorrectAnswers(gameResult.getAmountOfCorrectAnswers());
                        result.setAmountOfQuestions(gameResult.getAmountOfQuestions());
                        result.setCompletedDate(DateHelper.jd2d(gameResult.getCompletedDate()));
                        result.setDuration(gameResult.getDuration().intValue());
                        result.setQuizId(gameResult.getQuizId());
                        result.setId(gameResult.getId());
                        result.setUserKey(gameResult.getUserKey());
                        result.setUsername(gameResult.getUsername());
                        result.setRank(rank++);

                        mUserHighscoreList.add(result);
                    }

                    // This is the context at response time.
                    Context ctx = getContext();

                    for (GameResult gameResult : mUserHighscoreList) {
                        // The fourth argument is true when the row's user key matches mUserKey
                        // ignoring case. The last argument is true only for the first row (index
                        // 0).
                        GameResult2HighscoreItem item = new GameResult2HighscoreItem(ctx, gameResult, gameResult.getRank(),
                                gameResult.getUserKey().equalsIgnoreCase(mUserKey), index == 0);
                        mLinearLayoutUserQuizHighscore.addView(item);
                        ++index;
                    }

                    // One fadein animation instance drives both the result label and the list, so
                    // they appear together.
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
                    mTextViewQuizResult.setVisibility(View.VISIBLE);
                    mTextViewQuizResult.startAnimation(anim);

                    mLinearLayoutUserQuizHighscore.setVisibility(View.VISIBLE);
                    mLinearLayoutUserQuizHighscore.startAnimation(anim);
                }

                @Override
                public void onFailure(Call<QuizResult> call, Throwable t) {
                    // On failure only a debug log is written, and the list keeps whatever it
                    // showed before.
                    Timber.d("Failed retrieving highscores: %s", t.getMessage());
                }
            };

            int daysForRecentHighscores = 365;

            // Arguments in order: quiz id, the 365-day window, 0, the highscore count resource,
            // the user key, and the before and after counts for the user's results.
            ServiceHandler.getInstance(getActivity()).getQuizResults(quiz.getId(),
                    daysForRecentHighscores, 0, getResources().getInteger(R.integer.game_amount_of_highscores),
                    mUserKey, getResources().getInteger(R.integer.game_amount_userresults_before),
                    getResources().getInteger(R.integer.game_amount_userresults_after), callback);
        }
        else {
            // With no user key, no request is sent and the highscore area is removed from the
            // layout.
            mLinearLayoutUserQuizHighscore.setVisibility(View.GONE);
        }
    }
}
