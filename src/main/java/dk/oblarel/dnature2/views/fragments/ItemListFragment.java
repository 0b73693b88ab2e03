/*
 * Shows narratives, routes and POIs in one list for the host activity. setContent gathers items
 * into mListItems, skipping duplicates through contains. setItems then fetches all titles in one
 * batch into mTextNames, sorts by distance through ContentHandler and wraps the list in a new
 * ItemListAdapter. The adapter keeps a filtered copy of that shared list for search and draws each
 * row by item type with cached view holders. Clicks go to the host through Callbacks, which the
 * activity must implement or onAttach throws; setContent needs onCreate and onCreateView to have
 * run first.
 */
package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.handlers.ConfigHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.NarrativHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.helpers.Log;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.ListItem;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.PoiType;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.models.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * A list fragment representing a list of narratives, routes and Poi's. List
 * items can be given an 'activated' state upon selection.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ItemListFragment extends BaseListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * Starts as the no-op callbacks, so a click before attach or after detach reaches nobody.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Null until setItems first finds at least one item; search, disableSearch and the empty
     * branch of setItems depend on it.
     */
    private ItemListAdapter mAdapter;
    private boolean mInSearchMode;
    /**
     * The combined list; the adapter keeps this same list as its source, so changes here also
     * change what resetFilter restores.
     */
    List<ListItem> mListItems;
    /**
     * Maps a title text id to its text; filled in setItems and read by the adapter for row names
     * and for search.
     */
    HashMap<Integer, String> mTextNames;
    private String mSearchTerm;
    /**
     * Reloaded on each setContent; a POI whose type is missing here is left out of the list.
     */
    private HashMap<Integer, PoiType> mPoiTypes;
    /**
     * When true, routes that pass through the listed POIs are added as well; read from
     * ROUTE_DEFAULT_ICON as a boolean.
     */
    private boolean mShowRoutesOnMapWhenPoiActive;
    /**
     * Shown only when the combined list is empty.
     */
    private TextView txtNoPois;
    /**
     * An item id compared only against narrative rows in getView and reset to 0 once matched.
     */
    private int mPreSelectedPoiId;


    /**
     * Needs the adapter, which exists only after setItems found items; restores the full
     * unfiltered list.
     */
    public void disableSearch() {
        mInSearchMode = false;
        mAdapter.resetFilter();
    }

    /**
     * Filters the visible rows by a case-insensitive substring of their titles; needs the adapter
     * as well.
     */
    public void search(String searchTerm) {
        mInSearchMode = true;
        mAdapter.filterItems(searchTerm);

    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when a list item has been selected.
         */
        void onItemSelected(ListItem listItem, View itemView);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(ListItem listItem, View itemView) {
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemListFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here, so setContent must not run before onCreate.
        mListItems = new ArrayList<>();
        mTextNames = new HashMap<>();
        mShowRoutesOnMapWhenPoiActive = ConfigHandler.getValueAsBoolean("ROUTE_DEFAULT_ICON");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_list, container, false);
        // setItems toggles this view, so content must be set after onCreateView.
        txtNoPois = (TextView) result.findViewById(R.id.txtNoPois);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Timber.d("onAttach");

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing at attach surfaces a missing interface at once instead of on the first
            // click.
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

        // The item comes from the list's adapter, so the position refers to the filtered rows that
        // are on screen.
        ListItem item = (ListItem) listView.getAdapter().getItem(position);
        mCallbacks.onItemSelected(item, view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is written only for a real position, and onViewCreated restores only when the
        // key is present.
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

    /**
     * With INVALID_POSITION the previously activated row is unchecked; otherwise the new row is
     * checked, then the position is stored and scrolled to.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
        getListView().smoothScrollToPosition(position);
    }

    /* ---------------------------------------------------------------------------------------------
     * Data setter methods
      * --------------------------------------------------------------------------------------------- */

    public void setContent(List<Theme> selectedThemes, List<Route> routes, List<Poi> pois) {
        // Content from themes is added first, then the given routes and POIs; items already
        // present are skipped, so an item reached both ways appears once.
        mListItems.clear();
        mPoiTypes = PoiHandler.getPoiTypes();

        setThemes(selectedThemes);
        setRoutes(routes);
        setPois(pois);
        setItems();
    }

    private void setThemes(List<Theme> selectedThemes) {
        // With at least one theme, every narrative from getAllNarrativ is added, whatever themes
        // are chosen, followed by the routes and POIs of those themes.
        if (selectedThemes != null && selectedThemes.size() > 0) {
            // Add items to the listitems
            List<Narrativ> listOfNarratives = NarrativHandler.getAllNarrativ();
            if (listOfNarratives != null) {
                mListItems.addAll(listOfNarratives);
            }

            List<Route> routes = RouteHandler.getRoutesByThemesWithDistance(selectedThemes);
            setRoutes(routes);

            List<Poi> pois = PoiHandler.getPoisByThemes(selectedThemes);
            setPois(pois);
        }
    }

    private void setRoutes(List<Route> routes) {
        if (routes != null && routes.size() > 0) {
            for (Route r : routes) {
                // contains scans the whole list, so each add costs linear time and duplicates are
                // judged by the items' equals.
                if (!mListItems.contains(r))
                    mListItems.add(r);
            }
        }
    }

    private void setPois(List<Poi> pois) {
        if (pois != null && pois.size() > 0) {

            for (Poi poi : pois) {

                // POIs whose type is hidden on the map stay out of the list.
                PoiType type = mPoiTypes.get(poi.getPoiTypeId());
                if (type != null && !type.getHideOnMap()) {
                    // Add poi
                    if (!mListItems.contains(poi)) {
                        mListItems.add(poi);
                    }
                }
            }

            // setPois runs for the theme POIs and again for the given POIs, so their routes are
            // looked up on each call.
            if (mShowRoutesOnMapWhenPoiActive) {
                List<Route> selectedPoisRoutes = RouteHandler.getRoutesByPois(pois);
                if (selectedPoisRoutes != null && selectedPoisRoutes.size() > 0) {
                    for (Route poiRoute: selectedPoisRoutes) {
                        if (!mListItems.contains(poiRoute)) {
                            mListItems.add(poiRoute);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list view from mListItems; a new adapter is made each time, so any active
     * filter is dropped.
     */
    public void setItems() {

        if (mListItems != null && mListItems.size() > 0) {
            // One id per item, duplicates included, so that one batch call returns all titles.
            List<Integer> textIds = new ArrayList<Integer>();
            for (ListItem i : mListItems) {
                textIds.add(i.getTitleTextId());
            }
            mTextNames = ContentHandler.getLanguageTextsByIds(textIds);

            txtNoPois.setVisibility(View.GONE);
            // Sorts mListItems in place after the distances are set, so the adapter's copy is made
            // in the sorted order.
            ContentHandler.setDistanceToAndSort(mListItems);
            mAdapter = new ItemListAdapter(getActivity(), mListItems);
            setListAdapter(mAdapter);
        } else {
            if (mAdapter != null)
                mAdapter.clear();
            txtNoPois.setVisibility(View.VISIBLE);
        }

    }

  /**
   * Takes effect the next time a narrative row with this id is drawn.
   */
  public void setSelectedPoiId(int aPoiId) {
    mPreSelectedPoiId = aPoiId;
    
  }

    /* ---------------------------------------------------------------------------------------------
     * ItemListAdapter
     * --------------------------------------------------------------------------------------------- */

    class ItemListAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Typeface names are read from string resources when the adapter is built, which requires
         * the fragment to be attached.
         */
        String itemName_TypefaceName = ItemListFragment.this.getString(R.string.listItemNameTypeface);
        String itemDistance_TypefaceName = ItemListFragment.this.getString(R.string.listItemDistanceTypeface);


        /**
         * The rows currently shown, a subset of mSourceListItems in the same order.
         */
        private List<ListItem> mListItems = null;
        /**
         * The fragment's own list, held by reference and never changed by the adapter.
         */
        private List<ListItem> mSourceListItems = null;

        public ItemListAdapter(Context context, List<ListItem> aSourceListItems) {
            mSourceListItems = aSourceListItems;
            mContext = context;
            mListItems = new ArrayList<ListItem>();
            // A separate copy, so filtering never removes items from the fragment's list.
            mListItems.addAll(mSourceListItems);
        }

        /* ---------------------------------------------------------------------------------------------
         * Filter
         * --------------------------------------------------------------------------------------------- */
        public void resetFilter() {
          // Copies every source item back, which undoes any filter.
          mListItems.clear();
            for (ListItem l : mSourceListItems) {
                mListItems.add(l);
            }
            update();
        }

        /**
         * Stores the term in the fragment and keeps items whose title contains it ignoring case;
         * for example "lake" keeps "Old Lake Trail", and an empty term keeps every item.
         */
        public void filterItems(String name) {
            mSearchTerm = name;
            mListItems.clear();

            for (ListItem l : mSourceListItems) {
                if (mTextNames.get(l.getTitleTextId()).toLowerCase().contains(name.toLowerCase()))
                    mListItems.add(l);
            }

            update();
        }
        public void update() {
            notifyDataSetChanged();
        }

        public void clear() {
            mListItems.clear();
            update();
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        /**
         * One view type per ListItem type; ListView requires getItemViewType to return 0 to 2, so
         * the type constants must lie in that range.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public ListItem getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView passes back only rows of the same view type, so the tag of a reused row
            // holds the holder for that type.
            View rowView = convertView;
            ListItem item = getItem(position);

            PoiViewHolder poiViewHolder;
            RouteViewHolder routeViewHolder;
            NarrativViewHolder narrativViewHolder;

            int type = getItemViewType(position);

            switch (type) {
                case ListItem.TYPE_POI:

                    if (rowView == null) {
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.poi_list_item, parent, false);

                        poiViewHolder = new PoiViewHolder();
                        poiViewHolder.vParentView = rowView;
                        poiViewHolder.tvPoiName = (TextView) rowView.findViewById(R.id.listPoiItemNameTextView);
                        poiViewHolder.tvDistance = (TextView) rowView.findViewById(R.id.listPoiItemDistanceTextView);
                        poiViewHolder.ivPoiIcon = (ImageView) rowView.findViewById(R.id.listPoiItemIconImage);
                        poiViewHolder.ivCellBg = (ImageView) rowView.findViewById(R.id.listPoiItemBgImage);

                        CustomTypefaces.setTypeFace(poiViewHolder.tvPoiName, itemName_TypefaceName);
                        CustomTypefaces.setTypeFace(poiViewHolder.tvDistance, itemDistance_TypefaceName);
                        rowView.setTag(poiViewHolder);
                    } else {
                        poiViewHolder = (PoiViewHolder) rowView.getTag();
                    }

                    // Set distance if set or available
                    if (item.getDistanceTo() > 0) {
                        poiViewHolder.tvDistance.setText(ContentHandler.formatDist(item.getDistanceTo()));
                    } else {
                        poiViewHolder.tvDistance.setText("");
                    }

                    poiViewHolder.tvPoiName.setText(mTextNames.get(item.getTitleTextId()));

                    if (item.getIconImageId(mContext) != 0) {
                        ContentHandler.setImage(mContext,poiViewHolder.ivPoiIcon, item.getIconImageId(mContext),Boolean.FALSE);
                    }

                    // The placeholder drawable stands in for the row background while it loads or
                    // when none is set.
                    ContentHandler.setImage(mContext,poiViewHolder.ivCellBg, item.getBackgroundImageIdForListView(),
                            Boolean.FALSE,R.drawable.image_placeholder, null);

                    return rowView;
                case ListItem.TYPE_ROUTE:

                    if (rowView == null) {
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.route_list_item, parent, false);
                        routeViewHolder = new RouteViewHolder();
                        routeViewHolder.vParentView = rowView;
                        routeViewHolder.tvRouteName = (TextView) rowView.findViewById(R.id.listRouteItemNameTextView);
                        routeViewHolder.tvRouteTypeWithLength = (TextView) rowView.findViewById(R.id.listRouteTypeAndDistanceTextView);
                        routeViewHolder.tvDistance = (TextView) rowView.findViewById(R.id.listRouteItemDistanceTextView);
                        routeViewHolder.ivRouteIcon = (ImageView) rowView.findViewById(R.id.listRouteItemIconImage);
                        routeViewHolder.ivCellBg = (ImageView) rowView.findViewById(R.id.listRouteItemBgImage);

                        CustomTypefaces.setTypeFace(routeViewHolder.tvRouteName, itemName_TypefaceName);
                        CustomTypefaces.setTypeFace(routeViewHolder.tvDistance, itemDistance_TypefaceName);
                        //Configure to use the same font for route type and length as for computed distance
                        routeViewHolder.tvDistance.setTypeface(routeViewHolder.tvRouteTypeWithLength.getTypeface());

                        rowView.setTag(routeViewHolder);
                    } else {
                        routeViewHolder = (RouteViewHolder) rowView.getTag();
                    }

                    // Set distance if set or available
                    if (item.getDistanceTo() > 0) {
                        routeViewHolder.tvDistance.setText(ContentHandler.formatDist(item.getDistanceTo()));
                    } else {
                        routeViewHolder.tvDistance.setText("");
                    }

                    Log.d("item.getBackgroundImageIdForListView() = " + item.getBackgroundImageIdForListView());

                    String distanceText = "";

                    // Route rows are expected to hold Route instances, since their type is
                    // TYPE_ROUTE.
                    Route route = (Route) item;
                    distanceText = ContentHandler.formatDist(route.getDistance());

                    // The estimated time is taken as whole minutes, with any fraction cut off.
                    int estimatedTimeInMinuts = (int) route.getEstimatedTime();
                    String formatedDistaceWithTimeText;

                    if (estimatedTimeInMinuts > 0) {
                        // Only times above 60 minutes are split; 135 gives 2 hours and 135 - 120 =
                        // 15 minutes, while exactly 60 uses the minutes-only text.
                        if (estimatedTimeInMinuts > TimeUnit.HOURS.toMinutes(1)) {
                            int hours = (int) TimeUnit.MINUTES.toHours(estimatedTimeInMinuts);
                            // Remove the hours from minuts to only get what is left of the minuts afer the hours has been substracted
                            long minutsLeftAfterHours = estimatedTimeInMinuts - TimeUnit.HOURS.toMinutes(TimeUnit.MINUTES.toHours(estimatedTimeInMinuts));
                            String estimatedTimeText = getString(R.string.estimated_time, (long) hours, minutsLeftAfterHours);

                            formatedDistaceWithTimeText = getString(R.string.list_route_distance_label, distanceText, estimatedTimeText);

                        } else {

                            String estimatedTimeText = getString(R.string.estimated_time_in_minuts, estimatedTimeInMinuts);

                            formatedDistaceWithTimeText = getString(R.string.list_route_distance_label, distanceText, estimatedTimeText);
                        }
                    } else {
                        // Zero or a negative time leaves the time out of the label and shows only
                        // the route length.
                        formatedDistaceWithTimeText = getString(R.string.list_route_distance_without_time_label, distanceText);
                    }


                    routeViewHolder.tvRouteTypeWithLength.setText(formatedDistaceWithTimeText);

                    routeViewHolder.tvRouteName.setText(mTextNames.get(item.getTitleTextId()));

                    int routeIconImageId = item.getIconImageId(mContext);
                    // Without its own icon a route falls back to the ROUTE_DEFAULT_ICON binary,
                    // when that config entry is enabled and has data.
                    if (routeIconImageId != 0) {
                        ContentHandler.setImage(mContext,routeViewHolder.ivRouteIcon, routeIconImageId,Boolean.FALSE);
                    } else {
                        boolean useDefaultRoutIcon = ConfigHandler.getEnabled("ROUTE_DEFAULT_ICON");
                        if (useDefaultRoutIcon) {
                            Binary defaultRouteIcon = ConfigHandler.getData("ROUTE_DEFAULT_ICON");
                            if (defaultRouteIcon != null) {
                                ContentHandler.setImage(mContext,routeViewHolder.ivRouteIcon,defaultRouteIcon.getId(),Boolean.FALSE);
                            }
                        }
                    }

                    ContentHandler.setImage(mContext,routeViewHolder.ivCellBg, item.getBackgroundImageIdForListView(),
                            Boolean.FALSE,R.drawable.image_placeholder, null);

                    // INVISIBLE hides the label but keeps its space, so rows line up whether or
                    // not a length is known.
                    routeViewHolder.tvRouteTypeWithLength.setVisibility((route.getDistance() > 0) ? View.VISIBLE : View.INVISIBLE);
                    routeViewHolder.tvDistance.setVisibility((item.getDistanceTo() > 0) ? View.VISIBLE : View.INVISIBLE);

                    return rowView;
                case ListItem.TYPE_NARRATIV:
                    // Preselection checks narrative rows only, and it runs once, the first time the
                    // matching row is drawn.
                    if (item.getId() == mPreSelectedPoiId) {
                        // Preselect item
                        getListView().setSelection(position);
                        getListView().smoothScrollToPosition(position);
                        // Clearing the id stops later redraws of the row from scrolling back to
                        // it.
                        mPreSelectedPoiId = 0;
                    }

                    if (rowView == null) {
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.narrativ_list_item, parent, false);
                        narrativViewHolder = new NarrativViewHolder();
                        narrativViewHolder.vParentView = rowView;
                        narrativViewHolder.tvNarrativName = (TextView) rowView.findViewById(R.id.listNarrativItemNameTextView);
                        narrativViewHolder.tvDistance = (TextView) rowView.findViewById(R.id.listNarrativItemDistanceTextView);
                        narrativViewHolder.ivCellBg = (ImageView) rowView.findViewById(R.id.listNarrativItemBgImage);
                        narrativViewHolder.ivNarrativIcon = (ImageView) rowView.findViewById(R.id.listNarrativItemIconImage);

                        CustomTypefaces.setTypeFace(narrativViewHolder.tvNarrativName, itemName_TypefaceName);
                        CustomTypefaces.setTypeFace(narrativViewHolder.tvDistance, itemDistance_TypefaceName);

                        rowView.setTag(narrativViewHolder);
                    } else {
                        narrativViewHolder = (NarrativViewHolder) rowView.getTag();
                    }

                    narrativViewHolder.tvNarrativName.setText(mTextNames.get(item.getTitleTextId()));

                    if (item.getIconImageId(mContext) != 0) {
                        ContentHandler.setImage(mContext,narrativViewHolder.ivNarrativIcon, item.getIconImageId(mContext),Boolean.FALSE);
                    }

                    if (item.getDistanceTo() > 0) {
                        narrativViewHolder.tvDistance.setText(ContentHandler.formatDist(item.getDistanceTo()));
                    } else {
                        narrativViewHolder.tvDistance.setText("");
                    }

                    ContentHandler.setImage(mContext,narrativViewHolder.ivCellBg, item.getBackgroundImageIdForListView(),
                            Boolean.FALSE, R.drawable.image_placeholder,null);

                    return rowView;

                // Only the three known item types get a row.
                default:
                    return null;
            }
        }

    }

    /**
     * View holders keep a row's child views in its tag, so findViewById runs only when a row is
     * first inflated.
     */
    static class PoiViewHolder {
        public View vParentView;
        public TextView tvPoiName;
        public TextView tvDistance;
        public ImageView ivCellBg;
        public ImageView ivPoiIcon;
    }

    static class RouteViewHolder {
        public View vParentView;
        public TextView tvRouteName;
        public TextView tvDistance;
        public TextView tvRouteTypeWithLength;
        public ImageView ivCellBg;
        public ImageView ivRouteIcon;
    }

    static class NarrativViewHolder {
        public View vParentView;
        public TextView tvNarrativName;
        public TextView tvDistance;
        public ImageView ivCellBg;
        public ImageView ivNarrativIcon;
    }

}
