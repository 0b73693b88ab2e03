package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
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
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.db.usermodels.UserVisitedPoi;
import dk.oblarel.dnature2.views.RoundedBitmapWithCircleDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * A list fragment representing a list of visited Pois. List items can be
 * given an 'activated' state upon selection.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class HistoryListFragment extends BaseListFragment {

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
     * Kept so that onResume can set the blurred background of the last visited POI.
     */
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
        void onItemSelected(Poi poi);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(Poi poi) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */

    public HistoryListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roundedPixels = getResources().getDimensionPixelSize(R.dimen.history_rounded_corner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        mBackgroundView = ((ImageView)view.findViewById(R.id.history_background_view));

        return view;
    }

    /**
     * Rebuilds the history and adapter on every resume, so visits made elsewhere appear when the
     * user returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Visited entries arrive in stored order. Reversing them below puts the last entry
            // first.
            List<UserVisitedPoi> userPois = UserDataHandler.getInstance().getVisitedPois();
            List<Integer> ids = new ArrayList<Integer>();

            for (UserVisitedPoi userPoi : userPois)
                ids.add(userPoi.getPoiId());

            // Fetches all POIs in one call instead of once per id.
            List<Poi> pois = PoiHandler.getPoisByIds(ids);
            // Maps POI id to POI so that each visited entry can be matched without searching the
            // list.
            Hashtable<Integer, Poi> hashPois = new Hashtable<Integer, Poi>();

            for (Poi poi : pois)
                hashPois.put(poi.getId(), poi);

            final List<Poi> adapterPois = new ArrayList<Poi>();

            // Iterating the visited list, not the fetched POIs, keeps visit order and any repeats.
            // Entries whose POI is not found are dropped.
            for (UserVisitedPoi userPoi : userPois) {
                Poi poi = hashPois.get(userPoi.getPoiId());

                if (poi != null) {
                    // The days value is stored on the Poi object itself. If one POI is visited
                    // twice, both rows share the object and show the value set last.
                    poi.setDaysSinceLastVisit(userPoi.getDaysSinceVisit());
                    adapterPois.add(poi);
                }
            }

            // Visited order A, B, C becomes C, B, A, so index 0 is the last visited entry.
            Collections.reverse(adapterPois);

            if (adapterPois.size() > 0) {
                // Runs only when at least one POI matched. Otherwise the background is left
                // unchanged.
                Poi lastVisitedPoi = adapterPois.get(0);
                // Background image
                ContentHandler.setImageBlur(getActivity(), mBackgroundView, lastVisitedPoi.getBackgroundImageIdForListView());
            }

            // Rows are built from the prepared list. getView reads the days value that was set on
            // each Poi above.
            ArrayAdapter<Poi> adapter = new ArrayAdapter<Poi>(getActivity(), R.layout.history_list_item, adapterPois) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    Poi poi = getItem(position);
                    HistoryListViewHolder holder;

                    // Inflate only when there is no recycled row. The holder stored in the tag
                    // lets recycled rows skip findViewById.
                    if (convertView == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.history_list_item, parent, false);

                        holder = new HistoryListViewHolder();
                        holder.imageView = (ImageView)convertView.findViewById(R.id.history_image);
                        holder.poiName = (TextView)convertView.findViewById(R.id.history_poi_name);
                        holder.lastVisited = (TextView)convertView.findViewById(R.id.history_poi_lastvisited);
                        holder.topBar = convertView.findViewById(R.id.history_top_line);
                        holder.bottomBar = convertView.findViewById(R.id.history_bottom_line);

                        convertView.setTag(holder);
                    } else
                        holder = (HistoryListViewHolder)convertView.getTag();

                    // Setup views
                    holder.poiName.setText(ContentHandler.getLanguageTextById(poi.getNameTextId()));

                    // The resource string gets the day count and may contain markup, which
                    // Html.fromHtml renders.
                    String txt = getString(R.string.last_visited, poi.getDaysSinceLastVisit());
                    holder.lastVisited.setText(Html.fromHtml(txt));

                    // Poi thumb image
                    String imageUrl = ContentHandler.getBinaryPathById(getActivity(), poi.getThumbImageId());
                    // resetViewBeforeLoading clears a recycled row's previous thumbnail. A failed
                    // load shows the placeholder instead.
                    ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .showImageOnFail(R.drawable.history_no_image_placeholder)
                            .displayer(new RoundedBitmapWithCircleDisplayer(roundedPixels))
                            .cacheInMemory(true)
                            .build());

                    // Setup top bar
                    if (position == 0) {
                        // The connecting lines are hidden at the ends of the list. Both branches
                        // are needed because recycled rows keep their old visibility.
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

            // Set last, so any exception above leaves the previous adapter in place.
            setListAdapter(adapter);
        }
        catch (Exception e) {
            // Failures are printed and swallowed, so the screen keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");

        // Fails at attach time rather than on the first click.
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

        // Notify the active callbacks interface (the activity, if the fragment
        // is attached to one) that an item has been selected.

        Poi poi = (Poi)listView.getAdapter().getItem(position);
        // While detached this goes to the dummy callbacks and has no effect.
        this.mCallbacks.onItemSelected(poi);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.mActivatedPosition != ListView.INVALID_POSITION)
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, this.mActivatedPosition);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically give
        // items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION clears the previously checked row instead of trying to check position -1.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION)
            getListView().setItemChecked(this.mActivatedPosition, false);
        else
            getListView().setItemChecked(position, true);

        this.mActivatedPosition = position;
    }

    /**
     * Cached child views of a history row, stored in the row's tag.
     */
    static class HistoryListViewHolder {
        View topBar;
        View bottomBar;
        ImageView imageView;
        TextView poiName;
        TextView lastVisited;
    }

}
