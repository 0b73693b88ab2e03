/*
 * Presents the active quiz's questions one at a time, reusing one view and working through the
 * session state in QuizHelper. Each initNextQuestion call takes the helper's next question, marks
 * it active, shows its text and progress, and builds one QuizAnswerListItem per answer option.
 * Selecting an option checks only that item, remembers its id and reveals the answer button. The
 * button stores the chosen option on the active question and updates the helper. It then either
 * stamps the quiz end time and calls onNextClicked(1) on the host, or moves to the next question.
 * A 500 ms timer shows elapsed quiz time until an end time exists.
 */
package dk.oblarel.dnature2.views.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import dk.oblarel.dnature2.handlers.QuizHandler;
import dk.oblarel.dnature2.helpers.QuizHelper;
import dk.oblarel.dnature2.models.AnswerOption;
import dk.oblarel.dnature2.models.Question;
import dk.oblarel.dnature2.models.Quiz;
import dk.oblarel.dnature2.util.Font;
import dk.oblarel.dnature2.views.QuizAnswerListItem;
import dk.oblarel.dnature2.views.interfaces.OnQuizFragmentInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * QuizQuestionFragment is a taking care of presenting the Currect question and its coressponding ansewroptions to the user.
 *
 * It is reused for every question thorugh out the Quiz session.
 */
public class QuizQuestionFragment extends BaseFragment  implements QuizAnswerListItem.AnswerSelectedListener {
    /***
     * Flow control properties
     */
    private OnQuizFragmentInteraction mListener;
    /**
     * Starts at -1, so the first initNextQuestion raises it to 0, which is shown as question 1.
     */
    private int mCurrentQuestionIndex = -1;
    private Button activeButton = null;
    /**
     * Id of the selected option and the key into mAnswerOptions. The answer button stays hidden
     * until onAnswerSelected sets this.
     */
    private int mAnswerId;
    /***
     * QuizHelper holding quiz session data
     */
    private QuizHelper mHelper = QuizHelper.getInstance();
    /***
     * Layout properties
     */
    private TextView mTextViewQuestionText;
    private TextView mTextViewQuestionProgress;
    private TextView mTextViewAccumilatedQuizTime;
    private Button mAnswerQuestionButton;
    protected LinearLayout mLinearLayoutQuizAnswerOptions;
    /**
     * List items for the current question only, rebuilt by each initNextQuestion.
     */
    protected List<QuizAnswerListItem> mAnswerElements;
    /**
     * Maps option id to option for the current question, so the answer button can turn mAnswerId
     * back into an AnswerOption.
     */
    private HashMap<Integer,AnswerOption> mAnswerOptions;
    /**
     * The handler of the running timer, whose posts onDestroyView removes.
     */
    private Handler mTimerHandler;

    public QuizQuestionFragment() {}

    /**
     * A fragment recreated through the empty constructor keeps the shared QuizHelper.
     */
    public static QuizQuestionFragment newInstance(final QuizHelper helper) {
        QuizQuestionFragment fragment = new QuizQuestionFragment();
        fragment.mHelper = helper;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Polls every 500 ms on the thread that calls this. The elapsed-time label updates only after
     * the quiz has started and time has passed. Polling goes on while there is no active quiz or
     * no end time, and stops once an end time is set or the view is destroyed.
     */
    public void startTimer(){
        // A Handler built without a Looper binds to the calling thread's Looper, so the runnable
        // and its view updates run on that thread.
        final Handler handler = new Handler();
        // Kept in a field so onDestroyView can cancel the pending posts.
        mTimerHandler = handler;


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Quiz activeQuiz = mHelper.getActiveQuiz();

                if(activeQuiz != null) {
                    // Nothing is shown before a start time exists or while elapsed time is 0. For
                    // example, 125000 ms gives 125000/60000 = 2 and 125000/1000%60 = 5, shown as
                    // "2:05".
                    if(activeQuiz.getStartTime() != 0 && activeQuiz.getElapsedTime() > 0){
                        // Elapsed milliseconds are shown as minutes:seconds.
                        long elapsed = activeQuiz.getElapsedTime();
                        mTextViewAccumilatedQuizTime.setText(String.format("%d:%02d", elapsed / 60000, elapsed / 1000 % 60));
                    }

                    // An end time of 0 means the quiz is still running, so the poll is scheduled
                    // again.
                    if(activeQuiz.getEndTime() == 0){
                        handler.postDelayed(this, 500);
                    }else{
                        // This runnable has already been dequeued, so stopping here simply means
                        // it is not posted again.
                        handler.removeCallbacks(this);
                    }

                }else{
                    // With no active quiz yet, polling continues until one appears.
                    handler.postDelayed(this, 500);
                }

            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quiz_question, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer writes to this view; onViewCreated starts it again with the new view.
        if (mTimerHandler != null) {
            // A null token removes every pending callback and message posted to this handler.
            mTimerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /***
         * Initialize layout properties
         */
        mTextViewQuestionText = view.findViewById(R.id.textViewQuestionText);
        mTextViewAccumilatedQuizTime = view.findViewById(R.id.textViewAccumilatedQuizTime);
        mTextViewQuestionProgress = view.findViewById(R.id.textViewQuestionProgress);
        mLinearLayoutQuizAnswerOptions = view.findViewById(R.id.linearLayoutQuizAnswerOptions);
        mAnswerQuestionButton = view.findViewById(R.id.answerQuizQuestionButton);
        mAnswerQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question currentQuestion = mHelper.getActiveQuestion();
                if(currentQuestion != null){
                    // The option is looked up in the current question's map by the id remembered
                    // from the last selection.
                    currentQuestion.setQuizAnswer(mAnswerOptions.get(mAnswerId));
                    mHelper.updateQuestion(currentQuestion);

                    if(mHelper.isQuestionsAnswered()){ // at end of test
                        // A non-zero end time also makes the timer stop at its next poll.
                        mHelper.getActiveQuiz().setEndTime(); // Set end time of quiz
                        // The host is told to move on with the argument 1.
                        mListener.onNextClicked(1);
                    }else{
                        initNextQuestion();
                    }
                }
            }
        });

        initQuizQuestion();
    }

    protected void initQuizQuestion(){
        // Without an active quiz, no timer is started and no question is built, so the layout
        // keeps its default text.
        if(mHelper.getActiveQuiz() != null){
            // First question
            mTextViewQuestionText.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);
            mTextViewQuestionProgress.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);
            mTextViewAccumilatedQuizTime.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);

            // Start timer
            startTimer();

            initNextQuestion();
        }
    }

    protected void initNextQuestion(){
        // Hidden for every new question, and shown again only by a selection in onAnswerSelected.
        mAnswerQuestionButton.setVisibility(View.INVISIBLE);
        Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_left);
        mTextViewQuestionText.startAnimation(outAnimation);
        mTextViewQuestionText.setVisibility(View.GONE);

        // Remove previous answer options
        if(mLinearLayoutQuizAnswerOptions.getChildCount() > 0){
            // Each old option gets a slide-out animation, but removeAllViews runs right after the
            // loop.
            for(int  i = 0; i < mLinearLayoutQuizAnswerOptions.getChildCount(); i++){
                View v = mLinearLayoutQuizAnswerOptions.getChildAt(i);
                Animation slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_left);
                v.startAnimation(slideOutAnimation);
            }
            mLinearLayoutQuizAnswerOptions.removeAllViews();
        }
        mCurrentQuestionIndex++;

        // The helper decides the order; the question returned is stored as the active one, which
        // the answer button reads.
        Question question = mHelper.getNextQuestion();

        mHelper.setActiveQuestion(question); // Set current active question
        mTextViewQuestionText.setText(ContentHandler.getLanguageTextById(question.getTextId()));

        Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_right);

        mTextViewQuestionText.setVisibility(View.VISIBLE);
        mTextViewQuestionText.startAnimation(slideIn);
        // The format string receives the position and total as strings. For example, index 2 with
        // 5 active questions fills in "3" and "5".
        mTextViewQuestionProgress.setText(String.format(getString(R.string.label_quiz_question_x_of_y),""  + (mCurrentQuestionIndex + 1), ""+  mHelper.getActiveQuestions().size()));
        List<AnswerOption> answerOptions = QuizHandler.getAnswerOptionByQuestionId(question.getId());

        mAnswerOptions = new HashMap<>();
        mAnswerElements = new ArrayList<>();
        // The index is raised before each item is built, so the first option gets 1.
        int index = 0;
        // Add answer options
        for(AnswerOption option: answerOptions) {
            mAnswerOptions.put(option.getId(), option);

            index++;

            // Each item reports clicks back to this fragment through onAnswerSelected.
            QuizAnswerListItem item = new QuizAnswerListItem(getActivity(), option, index, this);

            mAnswerElements.add(item);
            mLinearLayoutQuizAnswerOptions.addView(item);
            item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_right));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnQuizFragmentInteraction; otherwise attaching throws.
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
        mListener = null;
    }

    @Override
    public void onAnswerSelected(int id, boolean isChecked) {
        // Acts like a radio group: only the item whose getId equals id is checked, and all others
        // are unchecked.
        for(QuizAnswerListItem item : this.mAnswerElements){
            if(item.getId() != id){
                item.setCheckbox(false);
            }else{
                item.setCheckbox(true);
                this.mAnswerId = id;
                // The answer button slides in again on every selection, including a repeat
                // selection of the same option.
                Animation showButtonAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
                mAnswerQuestionButton.setVisibility(View.VISIBLE);
                mAnswerQuestionButton.startAnimation(showButtonAnimation);
            }
        }
    }
}
