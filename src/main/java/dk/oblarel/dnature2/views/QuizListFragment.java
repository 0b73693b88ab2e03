/*
 * A list fragment showing the user's stored quiz results, one row per QuizData. The host activity
 * must implement Callbacks, which is checked in onAttach. On every resume the fragment reads the
 * quiz list and reports the first entry's poi id to the host. It also blurs that poi's image into
 * the background and builds a new adapter whose rows combine quiz, poi and user data. Row clicks
 * pass the QuizData to the host, and the activated position survives recreation through the saved
 * state.
 */
package dk.oblarel.dnature2.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.QuizHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.Quiz;
import dk.oblarel.dnature2.models.usermodels.QuizInfo;
import dk.oblarel.dnature2.db.usermodels.QuizData;

import java.util.List;

public class QuizListFragment extends ListFragment {

    public interface Callbacks {

        public void onItemSelected(QuizData quiz);
        public void onLoadFirstPoi(int poiId);
    }

    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(QuizData quiz) {
        }

        @Override
        public void onLoadFirstPoi(int poiId) {

        }
    };

    private ImageView mBackgroundView;
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Stays INVALID_POSITION unless restored from saved state, and in that case it is not saved
     * again.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Corner radius in pixels for the rounded thumbnails; read in onCreate, before any row is
     * drawn.
     */
    private int roundedPixels = 0;
    /**
     * Stays 0 until a resume finds at least one quiz.
     */
    private int mFirstPoiId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roundedPixels = getResources().getDimensionPixelSize(R.dimen.history_rounded_corner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quiz_list, container, false);

        mBackgroundView = (ImageView) v.findViewById(R.id.quiz_background_view);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any failure in loading or binding is printed and swallowed. The list then keeps its
        // previous adapter, or has none.
        try {

            UserDataHandler uh = new UserDataHandler(getActivity());
            QuizInfo quizInfo = uh.getQuizInfo();
            List<QuizData> data = quizInfo.getQuizDatas();

            // With an empty list, neither the callback nor the background image runs, though an
            // empty adapter is still set.
            if(data.size() > 0) {
                QuizData firstQuiz = data.get(0);
                mFirstPoiId = firstQuiz.poiId;
                Poi firstPoi = PoiHandler.getPoi(firstQuiz.poiId);

                // Callback with first poi id
                mCallbacks.onLoadFirstPoi(mFirstPoiId);
                // PoiHandler must find the first quiz's poi, or the exception lands in the catch
                // below.
                ContentHandler.setImageBlur(getActivity(), mBackgroundView, firstPoi.getBackgroundImageIdForListView());
            }

            // A new adapter is built on each resume, so the data read here is reloaded every time
            // the fragment comes back.
            ArrayAdapter<QuizData> adapter = new ArrayAdapter<QuizData>(getActivity(), R.layout.quiz_list_item, data) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View rowView = convertView;
                    // The quiz and poi are looked up again on every getView call, not cached per
                    // row.
                    QuizData qData = getItem(position);
                    Quiz quiz = QuizHandler.getQuizById(qData.quizId);
                    Poi poi = PoiHandler.getPoi(qData.poiId);

                    // View-holder pattern: findViewById runs only for a newly inflated row, and
                    // recycled rows reuse the holder stored in the tag.
                    if(rowView==null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        rowView = inflater.inflate(R.layout.quiz_list_item, parent, false);

                        QuizListViewHolder holder = new QuizListViewHolder();
                        holder.imageView = (ImageView)rowView.findViewById(R.id.quiz_image);
                        holder.quiz_poi_name = (TextView)rowView.findViewById(R.id.quiz_poi_name);
                        holder.quiz_name = (TextView)rowView.findViewById(R.id.quiz_name);
                        holder.quiz_lastvisited = (TextView)rowView.findViewById(R.id.quiz_lastvisited);
                        holder.quiz_results = (TextView)rowView.findViewById(R.id.quiz_results);
                        holder.topBar = rowView.findViewById(R.id.quiz_top_line);
                        holder.bottomBar = rowView.findViewById(R.id.quiz_bottom_line);
                        rowView.setTag(holder);
                    }

                    QuizListViewHolder holder = (QuizListViewHolder)rowView.getTag();

                    holder.quiz_poi_name.setText(ContentHandler.getLanguageTextById(poi.getNameTextId()));
                    holder.quiz_name.setText(ContentHandler.getLanguageTextById(quiz.getNameTextId()));
                    holder.quiz_lastvisited.setText(qData.date);
                    // The resource string is a format taking the correct-answer count as a string
                    // argument.
                    holder.quiz_results.setText(String.format(getResources().getString(R.string.QuizCorrectAnswersText), String.valueOf(qData.correctAnswers)));
                    String path = ContentHandler.getBinaryPathById(getActivity(), poi.getThumbImageId());
                    // resetViewBeforeLoading clears the image a recycled row was showing while the
                    // new thumbnail loads.
                    ImageLoader.getInstance().displayImage(path, holder.imageView, new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .showImageOnFail(R.drawable.history_no_image_placeholder)
                            .displayer(new RoundedBitmapWithCircleDisplayer(roundedPixels))
                            .cacheInMemory(true)
                            .build());


                    // The connecting bars are hidden at the ends of the list. With a single row,
                    // both are hidden; with three, only row 1 shows both.
                    if(position == 0)
                        holder.topBar.setVisibility(View.INVISIBLE);
                    else
                        holder.topBar.setVisibility(View.VISIBLE);

                    if(position == (getListAdapter().getCount()-1))
                        holder.bottomBar.setVisibility(View.INVISIBLE);
                    else
                        holder.bottomBar.setVisibility(View.VISIBLE);

                    return rowView;
                }
            };

            setListAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Restores the activated row only if a position was saved before.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Enforces the host contract at attach time rather than at the first callback.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Swapping back to the no-op callbacks stops calls from reaching an activity that is gone.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The adapter item is the QuizData itself, so the host receives the stored record.
        mCallbacks.onItemSelected((QuizData)listView.getAdapter().getItem(position));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while no row is activated, so the restore in onViewCreated is skipped.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // Needs the list view to exist, so it may only be called after onCreateView.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    public int getFirstPoiId() {
        return mFirstPoiId;
    }

    private void setActivatedPosition(int position) {
        // INVALID_POSITION clears the previously activated row; any other value checks the given
        // row.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * Caches the row's child views so rebinding skips the lookups.
     */
    static class QuizListViewHolder {
        ImageView imageView;
        TextView quiz_poi_name;
        TextView quiz_name;
        TextView quiz_lastvisited;
        TextView quiz_results;
        View topBar;
        View bottomBar;
    }
}
