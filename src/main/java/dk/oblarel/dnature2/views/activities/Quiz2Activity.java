package dk.oblarel.dnature2.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.ImageView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.QuizHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.helpers.QuizHelper;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.Quiz;
import dk.oblarel.dnature2.mvp.views.fragments.QuizStartFragment;
import dk.oblarel.dnature2.views.customviews.CustomViewPager;
import dk.oblarel.dnature2.views.fragments.QuizQuestionFragment;
import dk.oblarel.dnature2.views.fragments.QuizResultFragment;
import dk.oblarel.dnature2.views.interfaces.OnQuizFragmentInteraction;

/**
 * Quiz Activity is a PagerActivity.
 * It consists of 3 pages (Information, Quiz, Result)
 *
 */
public class Quiz2Activity extends BaseActivity implements OnQuizFragmentInteraction {

    // Variables
    private CustomViewPager mViewPager;
    private QuizPagerAdapter mPagerAdapter;

    /**
     * Written only by onNextClicked, and always set to the page the pager moves to.
     */
    private int mCurrentPosition;
    private QuizHelper mHelper;

    /**
     * This is false until setQuizDone(true) is called, so back presses ask for confirmation by
     * default.
     */
    private boolean mIsQuizDone;
    private Quiz mQuiz = null;
    private Poi mPoi = null;
    private int mQuizId;
    private int mPoiId;
    private boolean mFromLogbook;

    private OnQuizDoneListener mDoneListener;

    private ImageView mImageViewQuizBackgroundImage;

    private String mUserKey;

    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler analyticsHandler = GoogleAnalyticsHandler
                .getInstance(this);
        // The item name is null when no quiz matched mQuizId.
        analyticsHandler.logEvent("view_item", mQuizId,
                mQuiz != null ? ContentHandler.getLanguageTextById(mQuiz.getNameTextId())
                        : null, GoogleAnalyticsHandler.ContentType.QUIZ);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz2);

        // Load the quiz id that was passed with the intent and load the quiz
        mQuizId = getIntent().getIntExtra("ARG_QUIZ_ID", 0);
        mQuiz = QuizHandler.getQuizById(mQuizId);
        if (mQuiz == null) {
            // No quiz of that id: there is nothing to show.
            finish();
            return;
        }

        mPoiId = getIntent().getIntExtra("ARG_POI_ID", 0);
        if (mPoiId == 0) {
            // When the intent gives no POI id (0), the quiz's own POI id is used.
            mPoiId = mQuiz != null ? mQuiz.getPoiId() : 0;
        }

        mPoi = PoiHandler.getPoi(mPoiId);

        // Load value if quiz is called from logbook, so we wont log the visit or questionsasked again
        mFromLogbook = getIntent().getBooleanExtra("ARG_FROM_LOGBOOK", false);

        // Load the helper, which contains all needed data
        mHelper = QuizHelper.getInstance();
        // The helper is a shared instance, so this replaces the active quiz for every fragment
        // that receives mHelper. A screen recreated by the system (turned) goes on with the quiz
        // and answers the helper holds.
        if (savedInstanceState == null || mHelper.getActiveQuiz() == null) {
            mHelper.setActiveQuiz(mQuiz);
        }
        mPagerAdapter = new QuizPagerAdapter(getSupportFragmentManager());

        // Bind viewpager and adapter
        mViewPager = (CustomViewPager) this.findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);

        //Set background image
        mImageViewQuizBackgroundImage = (ImageView) findViewById(R.id.imageViewQuizBackgroundImage);
        // The background uses the quiz's own image when its binary id is above 0, and otherwise
        // falls back to the POI's list-view background image, or to none when the POI is missing.
        ContentHandler.setImage(this, mImageViewQuizBackgroundImage, mQuiz.getBinaryId() > 0 ? mQuiz.getBinaryId() : mPoi != null ? mPoi.getBackgroundImageIdForListView() : 0, true, R.drawable.background_placeholder, null);

        // Retrieve the key associated with this quiz
        mUserKey = UserDataHandler.getInstance().getQuizUserKey(mQuizId);

        // Listener which is called when a page has been scrolled
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled can fire several times for a single page change, so each branch
                // should tolerate being repeated. Each position is the pager page, not a question
                // index.
                switch (position) {
                    case 0:
                        // mDoneListener must already be set by the time this runs, because it is
                        // called without a null check.
                        if (isFromLogbook()) {
                            // From the logbook only the result page exists, so signal done right away
                            mDoneListener.onDone();
                        }
                        break;
                    case 1:
                        // Reset the quiz log when we start the quiz
                        UserDataHandler.getInstance().quizLog(mPoiId, mQuizId, 0);

                        // Remove userkey if any exist
                        UserDataHandler.getInstance().addQuizUserKey(mQuizId, "");

                        break;
                    case 2:
                        // Notify that the quiz is done
                        mDoneListener.onDone();

                        // Update QuizLog when we reach resultpage
                        UserDataHandler.getInstance().quizLog(mPoiId, mQuizId, mHelper.getAmountOfCorrectAnswers());
                        break;
                }
            }

            // Not used
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Not used
            @Override
            public void onPageSelected(int position) {

            }
        });

        // We don't want to side swipe between fragments
        mViewPager.setPagingEnabled(false);
    }

    /**
     * When next button of quiz question fragment is clicked, we will move on to the next page
     *
     * @param position current position in the viewpager
     */
    @Override
    public void onNextClicked(int position) {
        // Advances only while the active question count is at least the current position. For
        // example, with no questions, page 0 still moves to 1, but page 1 cannot move on to the
        // result page.
        if (mHelper.getActiveQuestions().size() >= position) {
            mCurrentPosition = position + 1;
            mViewPager.setCurrentItem(mCurrentPosition);
        }
    }

    /**
     * This method enables the user to press the action_bar back button. It will show a dialog and ask user if quiz is not completed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Three exits: an unfinished quiz asks for confirmation; a finished quiz started here says
        // the result was saved; a finished quiz opened from the logbook closes at once.
        if (!mIsQuizDone) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.quiz_dialog_exit)
                    .setMessage(R.string.dialog_confirm_exit)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(R.string.button_no, null).show();
        } else {
            if (!mFromLogbook) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.quiz_dialog_exit)
                        .setMessage(R.string.label_quiz_close_quiz_saved)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                finish();
            }
        }
    }

    /**
     * Exit the current quiz
     */
    @Override
    public void onExitQuiz() {
        finish();
    }

    /**
     * Sets the listener that is notified when the viewpager reaches a new section.
     *
     * @param listener listener to notify
     */
    public void setOnDoneListener(OnQuizDoneListener listener) {
        // Only one listener is kept, and a later call replaces the earlier one.
        mDoneListener = listener;
    }

    /**
     * Set boolean TRUE if quiz is done.
     *
     * @param isDone whether the quiz is done
     */
    public void setQuizDone(boolean isDone) {
        mIsQuizDone = isDone;
    }

    public interface OnQuizDoneListener {
        void onDone();
    }

    /**
     * This Adapter handles the fragments in the pager
     */
    private class QuizPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Default constructor, needed for super class
         *
         * @param fm FragmentManager
         */
        public QuizPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * @param i position in the viewpager
         * @return return a fragment, based on position i
         */
        @Override
        public Fragment getItem(int i) {
            // Coming from the logbook, only the result page is shown.
            if (isFromLogbook()) {
                // From the logbook, every position gets a result fragment. getCount limits this to
                // a single page.
                return QuizResultFragment.newInstance(mHelper, Quiz2Activity.this, mUserKey);
            }

            // If user hasn't opened the logbook - user is going through whole quiz.
            switch (i) {
                case 0:
                    return QuizStartFragment.newInstance(mHelper, mUserKey);
                case 1:
                    return QuizQuestionFragment.newInstance(mHelper);
                case 2:
                    return QuizResultFragment.newInstance(mHelper, Quiz2Activity.this, mUserKey);
                default:
                    // Not reached while getCount returns at most 3.
                    return null;
            }
        }

        /**
         * @return Return the number of pages, if user opened logbook - we only need 1. We do however need all three if starting a new quiz.
         */
        @Override
        public int getCount() {
            // Only 1 page, which is result fragment, if quiz was started from logbook.
            // Three pages if starting quiz
            return isFromLogbook() ? 1 : 3;
        }
    }

    /**
     * Return value which determines if quiz was opened from logbook
     *
     * @return true if opened from logbook
     */
    public boolean isFromLogbook() {
        return mFromLogbook;
    }
}
