package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.os.Bundle;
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
import dk.oblarel.dnature2.handlers.GameHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.models.Game;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.db.usermodels.GameData;
import dk.oblarel.dnature2.views.RoundedBitmapWithCircleDisplayer;

import java.util.List;

/**
 * A list fragment representing a list of Games. List items can be given an
 * 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class GameListFragment extends BaseListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Id of the POI for the first game entry. It is set only when onResume finds at least one
     * game, so it stays 0 until then and keeps its old value when the list later comes back empty.
     */
    private int mFirstPoiId;
    private ImageView mBackgroundView;

    /**
     * Corner size in pixels for the rounded thumbnail displayer. It is read in onCreate and stays
     * 0 until then.
     */
    private int roundedPixels = 0;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(GameData data);

        /**
         * Called from every onResume with the POI id of the first game entry. It is not called
         * when there are no games.
         */
        void onLoadFirstPoi(int poiId);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(GameData data) {
        }

        @Override
        public void onLoadFirstPoi(int poiId) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GameListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation. onCreate runs after attach, so the resources are available here.
        roundedPixels = getResources().getDimensionPixelSize(R.dimen.history_rounded_corner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_list, container, false);
        // Kept so that onResume, which always runs after onCreateView, can set the blurred
        // background.
        mBackgroundView = ((ImageView)view.findViewById(R.id.game_background_view));
        return view;
    }

    /**
     * Rebuilds the list and its adapter on every resume, so games saved while the fragment was
     * paused show up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Any failure while loading is printed and swallowed. Because setListAdapter is the last
        // step, a failure leaves the previous adapter in place.
        try {
            UserDataHandler dataHandler = new UserDataHandler(getActivity());
            final List<GameData> games = dataHandler.getGameInfo().getGameDatas();

            // Only the first entry drives the first-POI callback and the background. An empty list
            // skips both and leaves the background as it was.
            if (games.size() > 0) {
                GameData data = games.get(0);
                mFirstPoiId = data.poiId;
                final Poi poi = PoiHandler.getPoi(data.poiId);

                // While detached this goes to the dummy callbacks and has no effect.
                mCallbacks.onLoadFirstPoi(mFirstPoiId);

                // Background image
                ContentHandler.setImageBlur(getActivity(), mBackgroundView, poi.getBackgroundImageIdForListView());
            }

            // Every getView call looks up the game and POI again by id.
            ArrayAdapter<GameData> adapter = new ArrayAdapter<GameData>(getActivity(), R.layout.game_list_item, games) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    GameListViewHolder holder;
                    GameData data = getItem(position);

                    Game game = GameHandler.getGameById(data.gameId);
                    final Poi poi = PoiHandler.getPoi(data.poiId);

                    // Inflate only when there is no recycled row. The holder stored in the tag
                    // lets recycled rows skip findViewById.
                    if (convertView == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.game_list_item, parent, false);

                        holder = new GameListViewHolder();
                        holder.imageView = (ImageView) convertView.findViewById(R.id.game_image);
                        holder.game_poi_name = (TextView) convertView.findViewById(R.id.game_poi_name);
                        holder.game_name = (TextView) convertView.findViewById(R.id.game_name);
                        holder.game_lastvisited = (TextView) convertView.findViewById(R.id.game_lastvisited);
                        holder.game_results = (TextView) convertView.findViewById(R.id.game_results);
                        holder.topBar = convertView.findViewById(R.id.game_top_line);
                        holder.bottomBar = convertView.findViewById(R.id.game_bottom_line);
                        convertView.setTag(holder);
                    } else {
                        holder = (GameListViewHolder) convertView.getTag();
                    }

                    // Setup views
                    holder.game_poi_name.setText(ContentHandler.getLanguageTextById(poi.getNameTextId()));
                    holder.game_name.setText(ContentHandler.getLanguageTextById(game.getNameTextId()));
                    holder.game_lastvisited.setText(data.date);
                    // Fills the resource's format string with the count, e.g. 3 correct answers
                    // gives that string with 3 inserted.
                    holder.game_results.setText(String.format(getResources().getString(R.string.GameCorrectAnswersText), data.correctAnswers));

                    // Poi thumb image
                    String imageUrl = ContentHandler.getBinaryPathById(getActivity(), poi.getThumbImageId());
                    // resetViewBeforeLoading clears a recycled row's previous thumbnail so it
                    // never shows under the new item. A failed load shows the placeholder instead.
                    ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .showImageOnFail(R.drawable.history_no_image_placeholder)
                            .displayer(new RoundedBitmapWithCircleDisplayer(roundedPixels))
                            .cacheInMemory(true)
                            .build());

                    // Setup top bar
                    if (position == 0) {
                        // The connecting lines are hidden at the ends of the list. Both branches
                        // are needed because recycled rows keep the visibility from their last
                        // position.
                        holder.topBar.setVisibility(View.INVISIBLE);
                    } else {
                        holder.topBar.setVisibility(View.VISIBLE);
                    }

                    // Setup bottom bar
                    if (position == getListAdapter().getCount() -1) {
                        // With a single item, position 0 is both first and last, so both lines are
                        // hidden.
                        holder.bottomBar.setVisibility(View.INVISIBLE);
                    } else {
                        holder.bottomBar.setVisibility(View.VISIBLE);
                    }

                    return convertView;
                }
            };

            setListAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Re-checks the row that was activated before the state was saved.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time rather than on the first click.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
        GameData gameData = (GameData)listView.getAdapter().getItem(position);
        // Passes the GameData of the clicked row, read back from the adapter.
        mCallbacks.onItemSelected(gameData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored when no row is activated, so restore then skips setActivatedPosition.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    /**
     * Returns 0 until an onResume has found at least one game.
     */
    public int getFirstPoiId() {
        return mFirstPoiId;
    }

    /**
     * INVALID_POSITION clears the previously checked row instead of trying to check position -1.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * Cached child views of a game row, stored in the row's tag.
     */
    static class GameListViewHolder {
        View topBar;
        View bottomBar;
        ImageView imageView;
        TextView game_name;
        TextView game_poi_name;
        TextView game_lastvisited;
        TextView game_results;
    }

}
