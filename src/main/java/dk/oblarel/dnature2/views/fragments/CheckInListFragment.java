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
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.db.usermodels.CheckInPoi;
import dk.oblarel.dnature2.views.RoundedBitmapWithCircleDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * A list fragment representing the checked-in Pois, newest first. List items
 * can be given an 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class CheckInListFragment extends BaseListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    private ImageView mBackgroundView;
    /**
     * Corner radius in pixels for the row thumbnails. It is read in onCreate, before any row is
     * bound.
     */
    private int roundedPixels = 0;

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
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CheckInListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.roundedPixels = getResources().getDimensionPixelSize(R.dimen.history_rounded_corner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_checkin, container, false);

        mBackgroundView = (ImageView) view.findViewById(R.id.checkin_background_view);
        return view;
    }

    /**
     * The list is rebuilt on every resume, so check-ins made elsewhere show up on return. Any
     * exception is only logged, and the adapter set earlier (or none) stays in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            List<CheckInPoi> pois = UserDataHandler.getInstance().getCheckedInPois();

            List<Integer> ids = new ArrayList<>();

            for(CheckInPoi p : pois)
                ids.add(p.getPoiId());

            // All Pois are fetched in one call and then indexed by id, so the rows follow the
            // check-in order rather than the order the server returns.
            List<Poi> serverPois = PoiHandler.getPoisByIds(ids);

            Hashtable<Integer, Poi> poisById = new Hashtable<>();

            for(Poi p : serverPois) {
                poisById.put(p.getId(), p);
            }

            final List<Poi> finalPois = new ArrayList<>();

            // Check-ins with no matching Poi are dropped. If one Poi was checked in twice, the
            // same object is added twice, and both rows show the later date because setCheckInDate
            // changes the shared instance.
            for(CheckInPoi p : pois) {
                Poi foundPoi = poisById.get(p.getPoiId());
                if(foundPoi != null) {
                    foundPoi.setCheckInDate(p.getCheckInDate());
                    finalPois.add(foundPoi);
                }
            }
            // Reversing puts the last stored check-in at index 0, which also picks the background
            // image below.
            Collections.reverse(finalPois);

            // With no check-ins, the background view is left as it was.
            if(finalPois.size() > 0) {
                Poi topPoi = finalPois.get(0);
                ContentHandler.setImageBlur(getActivity(), mBackgroundView, topPoi.getBackgroundImageIdForListView());
            }

            ArrayAdapter<Poi> adapter = new ArrayAdapter<Poi>(getActivity(), R.layout.checkin_list_item, finalPois) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    Poi poi = getItem(position);
                    HistoryListViewHolder viewHolder;
                    if(convertView == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        convertView = inflater.inflate(R.layout.checkin_list_item, parent, false);

                        viewHolder = new HistoryListViewHolder();
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.checkin_image);
                        viewHolder.poiName = (TextView) convertView.findViewById(R.id.checkin_poi_name);
                        viewHolder.lastVisited = (TextView) convertView.findViewById(R.id.checkin_poi_lastvisited);
                        viewHolder.topBar = convertView.findViewById(R.id.checkin_top_line);
                        viewHolder.bottomBar = convertView.findViewById(R.id.checkin_bottom_line);
                        convertView.setTag(viewHolder);

                    }else {
                        viewHolder      = (HistoryListViewHolder) convertView.getTag();
                    }

                    viewHolder.poiName.setText(ContentHandler.getLanguageTextById(poi.getNameTextId()));
                    viewHolder.lastVisited.setText(poi.getCheckInDate());

                    String uri = ContentHandler.getBinaryPathById(getActivity(), poi.getThumbImageId());
                    // resetViewBeforeLoading clears a recycled row's old thumbnail before the new
                    // one loads. A failed load shows the placeholder.
                    ImageLoader.getInstance().displayImage(uri, viewHolder.imageView,
                            new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageOnFail(R.drawable.history_no_image_placeholder).displayer(new RoundedBitmapWithCircleDisplayer(roundedPixels)).cacheInMemory(true).build());

                    // The connector bars are hidden at the ends of the list. With 3 rows, row 0
                    // has no top bar and row 2 has no bottom bar; a single row has neither.
                    if(position == 0)
                        viewHolder.topBar.setVisibility(View.INVISIBLE);
                    else
                        viewHolder.topBar.setVisibility(View.VISIBLE);

                    if(position == getListAdapter().getCount() -1)
                        viewHolder.bottomBar.setVisibility(View.INVISIBLE);
                    else
                        viewHolder.bottomBar.setVisibility(View.VISIBLE);

                    return convertView;
                }
            };
            setListAdapter(adapter);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // A position is restored only if one was saved. onSaveInstanceState writes no key when
            // nothing was activated.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // This fails on attach instead of on the first item click.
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

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallbacks.onItemSelected((Poi)listView.getAdapter().getItem(position));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Clearing unchecks the stored position, since INVALID_POSITION is not a row.
            getListView().setItemChecked(mActivatedPosition, false);
        }
        else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    /**
     * Cached view lookups for one row, kept as the row view's tag.
     */
    static class HistoryListViewHolder {
        ImageView imageView;
        TextView poiName;
        TextView lastVisited;
        View topBar;
        View bottomBar;
    }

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
}
