/*
 * Shows a finished quiz's outcome as a header with the quiz name, a date line, and a ViewPager of
 * QuizResultHighscoreFragment pages. onViewCreated only sets fonts and the name header; the date
 * and pages are filled when the host Quiz2Activity calls onDone. The view must therefore exist
 * before onDone runs. Quiz2Activity.isFromLogbook picks the mode. From the logbook, the stored
 * date and one page are shown with the tabs hidden, and the activity is marked done. Otherwise,
 * the quiz end time and two tabbed pages are shown, but only when every question is answered. The
 * user key travels through the arguments Bundle to each page.
 */
package dk.oblarel.dnature2.views.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.helpers.QuizHelper;
import dk.oblarel.dnature2.models.Quiz;
import dk.oblarel.dnature2.db.usermodels.QuizData;
import dk.oblarel.dnature2.models.usermodels.QuizInfo;
import dk.oblarel.dnature2.util.Font;
import dk.oblarel.dnature2.views.activities.Quiz2Activity;
import dk.oblarel.dnature2.views.interfaces.OnQuizFragmentInteraction;

import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class QuizResultFragment extends BaseFragment implements Quiz2Activity.OnQuizDoneListener {
    /***
     * Flow control properties
     */
    private OnQuizFragmentInteraction mListener;
    /**
     * Read from the arguments in onCreate and passed to every result page.
     */
    private String mUserKey;

    /***
     * QuizHelper for storing/holding quiz session related data
     */
    private QuizHelper mHelper = QuizHelper.getInstance();

    /***
     * Layout properties
     */
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Needed by onDone and the adapter to choose the logbook or live mode.
     */
    private Quiz2Activity mActivity;
    private TextView mTextViewQuizResultHeader;
    private TextView mTextViewQuizResultDateHeader;

    /***
     * Adapter
     */
    private ResultPagerAdapter mViewPagerAdapter;

    /**
     * Registers the new fragment as the activity's done listener. The user key is kept in the
     * arguments Bundle; onCreate takes it from there, and the activity from the host, so a fragment
     * recreated through the empty constructor has them too.
     */
    public static QuizResultFragment newInstance(final QuizHelper helper, final Quiz2Activity activity, String userKey) {
        final QuizResultFragment fragment = new QuizResultFragment();
        // Registered immediately, so the activity can call onDone on this fragment.
        activity.setOnDoneListener(fragment);

        fragment.mHelper = helper;
        Bundle args = new Bundle();
        args.putString("ARG_USER_KEY", userKey);
        fragment.setArguments(args);
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments; newInstance always sets them.
        mUserKey = getArguments().getString("ARG_USER_KEY");
        // A recreated fragment registers again as the new activity's done listener.
        mActivity = (Quiz2Activity) getActivity();
        mActivity.setOnDoneListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quiz_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mTabLayout = view.findViewById(R.id.tabs);
        this.mViewPager = view.findViewById(R.id.viewpager);
        this.mTextViewQuizResultHeader = view.findViewById(R.id.textViewQuizResultHeader);
        this.mTextViewQuizResultDateHeader = view.findViewById(R.id.textViewQuizResultDateHeader);

        // Only fonts and the quiz name are set here; the result content waits for onDone.
        initQuizResult();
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
    public void onDone() {
        // Day/month, then year, then 24-hour time, using the device's default locale and time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM yyyy HH:mm");

        final Quiz quiz = this.mHelper.getActiveQuiz();

        // Logbook mode shows stored data, while the live mode uses the current session in the
        // helper.
        if(this.mActivity.isFromLogbook()){
            UserDataHandler userDataHandler = UserDataHandler.getInstance();

            // Stored data is found by quiz id, then by POI id and quiz id. If either lookup finds
            // nothing, the date and pager stay empty and the quiz is not marked done.
            QuizInfo quizInfo = userDataHandler.getQuizInfo(quiz.getId());

            if(quizInfo != null){
                QuizData quizData = quizInfo.getQuizData(quiz.getPoiId(), quiz.getId());

                if(quizData != null) {
                    // The stored date string is shown as it is, without reformatting.
                    this.mTextViewQuizResultDateHeader.setText(quizData.date);

                    mViewPagerAdapter = new ResultPagerAdapter(getChildFragmentManager(), this.mHelper);
                    mViewPager.setAdapter(mViewPagerAdapter);
                    // One page only, so the tabs are hidden instead of being linked to the pager.
                    this.mTabLayout.setVisibility(View.GONE);
                    this.mActivity.setQuizDone(true);
                }
            }

        }else{
            // Results appear only once every question has an answer.
            if (this.mHelper.isQuestionsAnswered()) {

                // The end time set when the last question was answered, in epoch milliseconds, is
                // formatted with the pattern above.
                this.mTextViewQuizResultDateHeader.setText(format.format(new Date(mHelper.getActiveQuiz().getEndTime())));

                mViewPagerAdapter = new ResultPagerAdapter(getChildFragmentManager(), this.mHelper);
                mViewPager.setAdapter(mViewPagerAdapter);
                // Builds the tabs from the adapter's page titles, so changeTabsFont must come
                // after this call.
                mTabLayout.setupWithViewPager(mViewPager);
                changeTabsFont();

            }else{
                // The result fragment is shown but the questions are not all answered
                Timber.d("Questions unanswered but we are at Quizresults!!!");
            }
        }
    }

    private void initQuizResult(){
        this.mTextViewQuizResultHeader.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);
        this.mTextViewQuizResultDateHeader.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);

        // Without an active quiz, the header keeps the layout's text.
        if(this.mHelper.getActiveQuiz() != null){
            this.mTextViewQuizResultHeader.setText(String.format(getString(R.string.label_quiz_succeded_header_with_parms), ContentHandler.getLanguageTextById(mHelper.getActiveQuiz().getNameTextId())));
        }
    }

    private void changeTabsFont() {

        // The code assumes the TabLayout's first child holds one ViewGroup per tab and casts
        // accordingly. Every TextView found directly inside a tab gets the Bitter font.
        ViewGroup vg = (ViewGroup) this.mTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Font.BITTER_REGULAR.getTypeface(), Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * getCount limits which pages the pager requests, so the null defaults in getItem and
     * getPageTitle are not reached.
     */
    public class ResultPagerAdapter extends FragmentPagerAdapter {
        /***
         * QuizHelper for storing/holding quiz session related data
         */
        private QuizHelper mHelper;

        public ResultPagerAdapter(FragmentManager fm, QuizHelper helper) {
            super(fm);
            this.mHelper = helper;

        }

        @Override
        public int getCount(){
            // One page from the logbook, two otherwise.
            if(mActivity.isFromLogbook()){
                return 1;
            }else{
                return 2;
            }
        }

        @Override
        public Fragment getItem(int which) {

            if(mActivity.isFromLogbook()) {
                switch (which) {

                    case 0:
                        // Logbook mode builds a single page with the flag false.
                        return QuizResultHighscoreFragment.newInstance(mActivity, this.mHelper, false, mUserKey);
                    default:
                        return null;
                }
            }
            else{

                switch (which) {
                    case 0:
                        // In live mode, page 0 passes true and page 1 passes false; getPageTitle
                        // labels them my result and highscore.
                        return QuizResultHighscoreFragment.newInstance(mActivity, this.mHelper, true, mUserKey);
                    case 1:
                        return QuizResultHighscoreFragment.newInstance(mActivity, this.mHelper, false, mUserKey);
                    default:
                        return null;
                }
            }
        }


        @Override
        public CharSequence getPageTitle(int position) {

            if(mActivity.isFromLogbook()) {
                switch (position) {

                    case 0:
                        // getActivity here is the enclosing fragment's method, since the adapter
                        // is an inner class.
                        return getActivity().getString(R.string.label_quiz_result_tab_highscore);
                    default:
                        return null;
                }
            }
            else{

                switch (position) {
                    case 0:
                        return getActivity().getString(R.string.label_quiz_result_tab_myresult);
                    case 1:
                        return getActivity().getString(R.string.label_quiz_result_tab_highscore);
                    default:
                        return null;
                }
            }
        }
    }
}
