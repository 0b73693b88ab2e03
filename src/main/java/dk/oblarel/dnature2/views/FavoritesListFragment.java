package dk.oblarel.dnature2.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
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
import dk.oblarel.dnature2.handlers.ConfigHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.ListItem;
import dk.oblarel.dnature2.models.usermodels.Favorite;

import java.util.Iterator;
import java.util.List;

/**
 * This fragment presents a list of land marks that the user has placed under favorites.
 *
 */
public class FavoritesListFragment extends ListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private ImageView mBackgroundView;
    private int mFirstPoiId;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemClicked(int itemType, int id);

        public void onLoadFirst(int itemType, int id);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onItemClicked(int itemType, int id) {
        }

        @Override
        public void onLoadFirst(int itemType, int id) {
        }
    };
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Corner radius in pixels for the list images. It is read in onCreate, before onResume builds
     * the adapter that uses it.
     */
    private int roundedPixels = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavoritesListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roundedPixels = getResources().getDimensionPixelSize(R.dimen.history_rounded_corner);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites_list, container, false);
        mBackgroundView = (ImageView) v.findViewById(R.id.favorites_background_view);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume, so favourites changed elsewhere show up on
        // return. Any exception is only printed, and the previously set adapter stays.
        try {
            UserDataHandler udHandler = new UserDataHandler(getActivity());
            List<Favorite> favoritesList = udHandler.getFavorites();

            // Only the first favourite drives onLoadFirst and the blurred background. Nothing
            // happens for an empty list or when that item cannot be resolved.
            if (favoritesList.size() > 0) {
                //set the first poi id
                Favorite favorite = favoritesList.get(0);
                ListItem initLi = null;
                // item type 0 is a point of interest, 1 is a route
                if (0 == favorite.itemType) {
                    initLi = PoiHandler.getPoi(favorite.id);
                }else if(1 == favorite.itemType){
                    initLi = RouteHandler.getRouteById(favorite.id);
                }

                if (initLi != null) {
                    mCallbacks.onLoadFirst(favorite.itemType, favorite.id);
                    ContentHandler.setImageBlur(getActivity(), mBackgroundView, initLi.getBackgroundImageIdForListView());
                }
            }

            // A favourite whose POI or route no longer resolves, or of an unknown item type, gets no row.
            for (Iterator<Favorite> it = favoritesList.iterator(); it.hasNext(); ) {
                Favorite f = it.next();
                ListItem item = 0 == f.itemType ? PoiHandler.getPoi(f.id) : 1 == f.itemType ? RouteHandler.getRouteById(f.id) : null;
                if (item == null) {
                    it.remove();
                }
            }

            // The adapter wraps favoritesList itself.
            ArrayAdapter<Favorite> ad = new ArrayAdapter<Favorite>(
                    getActivity(),
                    R.layout.favorites_list_item,
                    favoritesList) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    Favorite favorite = getItem(position);
                    ListItem li = null;

                    // Same type mapping as above. Any other itemType leaves li null.
                    if (0 == favorite.itemType) {
                        li = PoiHandler.getPoi(favorite.id);
                    }else if(1 == favorite.itemType){
                        li = RouteHandler.getRouteById(favorite.id);
                    }

                    if (li == null) {
                        return convertView;
                    }

                    // Holder pattern: findViewById runs only when a row is inflated. Recycled rows
                    // reuse the views stored in the tag.
                    fragmentListViewHolder holder;
                    if (convertView == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.favorites_list_item, parent, false);

                        holder = new fragmentListViewHolder();

                        holder.imageView = (ImageView) convertView.findViewById(R.id.favorites_image);
                        holder.icon = (ImageView) convertView.findViewById(R.id.favorites_icon);
                        holder.favorites_name = (TextView) convertView.findViewById(R.id.favorites_name);
                        holder.favorites_name = (TextView) convertView.findViewById(R.id.favorites_name);
                        holder.favorites_description = (TextView) convertView.findViewById(R.id.favorites_description);
                        convertView.setTag(holder);
                    } else {
                        holder = (fragmentListViewHolder) convertView.getTag();
                    }

                    holder.favorites_name.setText(ContentHandler.getLanguageTextById(li.getTitleTextId()));
                    int descriptionId = li.getDescriptionTextId();
                    // The description is set only for a positive text id, and cleared otherwise.
                    // Html.fromHtml(...).toString() reduces the HTML text to plain text.
                    if (descriptionId > 0) {
                        String favDescription = ContentHandler.getLanguageTextById(descriptionId);
                        holder.favorites_description.setText(Html.fromHtml(favDescription).toString());
                    } else {
                        holder.favorites_description.setText("");
                    }


                    String imagePath = li.getBackgroundImageIdForListView() > 0 ? ContentHandler.getBinaryPathById(FavoritesListFragment.this.getActivity(), li.getBackgroundImageIdForListView()) : "drawable://" + R.drawable.history_no_image_placeholder;
                    // resetViewBeforeLoading clears a recycled row's old image while the new one
                    // loads. Failed loads show the same placeholder.
                    ImageLoader.getInstance().displayImage(imagePath, holder.imageView,new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .showImageOnFail(R.drawable.history_no_image_placeholder)
                            .displayer(new RoundedBitmapWithCircleDisplayer(roundedPixels))
                                    .cacheInMemory(true)
                            .build());

                    //check if the item has an icon
                    int iconId = li.getIconImageId(getContext());
                    if (iconId != 0) {

                        //has an icon so set it.
                        ContentHandler.setImage(getContext(), holder.icon, iconId, false);

                    } else if (ConfigHandler.getEnabled("ROUTE_DEFAULT_ICON")) {
                        //if the icon does not exist get the icon from the default settings
                        //we only do this if the default is present in the config json
                        //otherwise the icon will not be displayed
                        Binary b = ConfigHandler.getData("ROUTE_DEFAULT_ICON");

                        if (b != null) {
                            ContentHandler.setImage(getContext(), holder.icon, b.getId(), false);
                        }

                    }

                    return convertView;
                }
            };

            setListAdapter(ad);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Restores the checked row saved by onSaveInstanceState.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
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
        Favorite favorite = (Favorite) listView.getAdapter().getItem(position);
        mCallbacks.onItemClicked(favorite.itemType, favorite.id);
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
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    public int getFirstPoiId() {
        return mFirstPoiId;
    }

    /**
     * INVALID_POSITION unchecks the row that was activated before. Any other position checks that
     * row.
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
     * Cached row views for the adapter, stored in each row's tag.
     */
    static class fragmentListViewHolder {
        TextView favorites_name;
        TextView favorites_description;
        ImageView imageView;
        ImageView icon;
    }
}
