/*
 * Lets the user type a query, runs a point-of-interest search and a route search together on an
 * I/O thread, merges and sorts both lists, and shows them in a one-column grid with the query
 * highlighted in bold. onCreate builds the theme lookups and wires the sort buttons and the search
 * view. Submitting a query of three or more characters calls search, whose main-thread result
 * replaces mAdapter. The sort buttons reorder the adapter's own list in place using mSortType,
 * which search also reads, so new results come out in the last chosen order. Tapping any part of a
 * row opens a detail screen chosen by the element's type.
 */
package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.models.SearchElement;
import dk.oblarel.dnature2.models.Theme;
import dk.oblarel.dnature2.views.GridRecyclerView;
import dk.oblarel.dnature2.views.RoundedBitmapWithCircleDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class SearchResultsActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{


    private SearchView mSearchView;
    private RecyclerViewAdapter mAdapter;
    private GridRecyclerView mRecyclerView;
    private ProgressBar mProgressbar;
    private TextView mSearchHelpText;
    private LinearLayout mSortView;
    /**
     * Theme id to Theme, filled once in onCreate from ThemeHandler.
     */
    private HashMap<Integer, Theme> mThemes;
    /**
     * Theme id to image path, used by onBindViewHolder when a result has no map marker image; only
     * themes that pass the check in onCreate get an entry, and the rest fall back to the
     * placeholder.
     */
    private HashMap<Integer, String>  mThemeImages;
    private Button mSortButtonTitle;
    private Button mSortButtonDistance;

    /**
     * Read both by the sort buttons and by the merge step in search, so a new result list is
     * sorted in whatever order was last chosen.
     */
    private int mSortType = SortType.DISTANCE;

    /**
     * Int codes passed to sort; any other value leaves a list in its merged order, points of
     * interest first and then routes.
     */
    public abstract class SortType {
        public static final int DISTANCE = 1;
        public static final int ALPHABETIC = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresultsactivity);
        mThemes = new HashMap<>();
        mThemeImages = new HashMap<>();

        // The lookups are built before any search, so rows bound later can read mThemeImages
        // without waiting.
        for (Theme theme : ThemeHandler.getAll()) {
            mThemes.put(theme.getId(), theme);
            if(theme.getToggleButtonDisabledImageId() > 0 ) mThemeImages.put(theme.getId(), ContentHandler.getBinaryPathById(this, theme.getHiddenIconImageId()));
        }



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (GridRecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mSearchHelpText = (TextView)findViewById(R.id.layoutSearchHelp);
        mSortView = (LinearLayout)findViewById(R.id.sortView);

        mSortButtonDistance = (Button) findViewById(R.id.buttonSortDistance);
        mSortButtonDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the chosen button marks it as the active order and makes a second tap
                // impossible; the other button becomes available again.
                mSortButtonDistance.setEnabled(false);
                mSortButtonTitle.setEnabled(true);
                mSortType = SortType.DISTANCE;

                // Before the first search finishes there is no adapter, so only the mode is stored
                // and it is applied when results arrive.
                if(mAdapter != null) {
                    // Sorts the same list object the adapter displays, then update rebinds every
                    // row to show the new order.
                    sort(mAdapter.getItems(), mSortType);
                    mAdapter.update();
                }
            }
        });

        mSortButtonTitle = (Button) findViewById(R.id.buttonSortAlphabetic);
        mSortButtonTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSortButtonDistance.setEnabled(true);
                mSortButtonTitle.setEnabled(false);
                mSortType = SortType.ALPHABETIC;

                if(mAdapter != null) {
                    sort(mAdapter.getItems(), mSortType);
                    mAdapter.update();
                }
            }
        });


        mSearchView = (SearchView) findViewById(R.id.searchQueryView);

        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setIconified(true);

        // Clears any text without submitting it, so no search starts here.
        mSearchView.setQuery("",false);

        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // The activity is both listeners, but only onQueryTextSubmit starts a search; the close
        // and text-change callbacks just return false.
        mSearchView.setOnCloseListener(this);
        //listening to search query text change
        mSearchView.setOnQueryTextListener(this);

        // Asks for the soft keyboard to be shown when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Hides old results and shows the spinner, then builds two cold observables that each run a
     * blocking handler search only when subscribed; nothing runs until the subscribe call at the
     * end.
     */
    private void search(final String query) {
        mRecyclerView.setVisibility(View.INVISIBLE);
        mProgressbar.setVisibility(View.VISIBLE);
        mSearchHelpText.setVisibility(View.GONE);

        final Observable<List<SearchElement<?>>> poiElements = Observable.create(new Observable.OnSubscribe<List<SearchElement<?>>>() {
            @Override
            public void call(Subscriber<? super  List<SearchElement<?>>> subscriber) {
                try {
                    // The language id is read at subscription time, on the I/O thread.
                    subscriber.onNext(PoiHandler.searchPoi(query, ContentHandler.getLanguageId()));
                    subscriber.onCompleted();
                } catch(Exception e){
                    // An exception from either search ends the zipped stream, so the combiner
                    // never runs and only onError below is called.
                    subscriber.onError(e);
                }
            }
        });

        final Observable<List<SearchElement<?>>> routeElements = Observable.create(new Observable.OnSubscribe<List<SearchElement<?>>>() {
            @Override
            public void call(Subscriber<? super  List<SearchElement<?>>> subscriber) {
                try {
                    subscriber.onNext(RouteHandler.searchRoute(query, ContentHandler.getLanguageId()));
                    subscriber.onCompleted();
                } catch(Exception e){
                    subscriber.onError(e);
                }
            }
        });

        // Each source emits exactly one list, so zip pairs them once and the combiner runs once,
        // on the I/O thread set by subscribeOn; sorting therefore happens off the main thread.
        Observable<List<SearchElement<?>>>  searchResults = Observable.zip(poiElements, routeElements, new Func2<List<SearchElement<?>>, List<SearchElement<?>>, List<SearchElement<?>>>() {

            @Override
            public List<SearchElement<?>> call(List<SearchElement<?>> poiResults, List<SearchElement<?>> routeResults) {
                Timber.d("poiElements fetched, Found " + poiResults.size() );
                Timber.d("routeElements fetched, Found " + routeResults.size());

                // A new list is built so neither handler's list is changed; for example 3 points
                // and 2 routes give 5 items, points first until sort reorders them.
                List<SearchElement<?>> items = new ArrayList<>();

                items.addAll(poiResults);
                items.addAll(routeResults);

                sort(items, mSortType);

                return items;
            }

        });

        // subscribeOn moves both searches and the combiner to the I/O scheduler; observeOn
        // delivers the merged list on the main thread so onNext can touch views.
        searchResults.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SearchElement<?>>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<SearchElement<?>> mainPOIList) {
                        // The result can arrive after the user has left the screen, so a finishing
                        // activity is not updated.
                        if(mainPOIList == null )return;

                        if(isFinishing())return;
                        try {
                            mProgressbar.setVisibility(View.GONE);
                            // Each search builds a new adapter holding this query for highlighting
                            // and this list, which is the list the sort buttons later reorder
                            // through getItems.
                            mAdapter = new RecyclerViewAdapter(query, mainPOIList);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.setVisibility(View.VISIBLE);

                            // The sort bar slides in only on the first results; later searches
                            // find it already visible and skip the animation.
                            if(mSortView.getVisibility() != View.VISIBLE) {
                                Animation bottomUp = AnimationUtils.loadAnimation(SearchResultsActivity.this,
                                        R.anim.slide_in_bottom);
                                mSortView.startAnimation(bottomUp);
                                mSortView.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Needs at least three characters: "ab" is ignored, "abc" searches; returning false leaves
        // the submit to the search view's default handling.
        if (query != null && query.length() > 2){
            search(query);
        }
        return false;
    }

    /**
     * Sorts the given list in place; an unknown sortType leaves it unchanged.
     */
    public void  sort(List<SearchElement<?>> items, int sortType) {

        if(sortType == SortType.ALPHABETIC) {
            Collections.sort(items, new Comparator<SearchElement<?>>() {
                @Override
                public int compare(SearchElement<?> searchElement, SearchElement<?> searchElement2) {

                    // The alphabetic order puts higher rank first, since o2 is compared to o1;
                    // names only decide ties, ignoring case, so rank 5 comes before rank 2
                    // whatever the names, and with equal ranks "beach" comes before "Forest".
                    Integer o1rank = searchElement.getRank();
                    Integer o2rank = searchElement2.getRank();

                    int result = o2rank.compareTo(o1rank);

                    if(result == 0)
                        result = searchElement.getNameText().compareToIgnoreCase(searchElement2.getNameText());

                    return result;
                }
            });
        } else if(sortType == SortType.DISTANCE) {
            Collections.sort(items, new Comparator<SearchElement<?>>() {
                @Override
                public int compare(SearchElement<?> searchElement, SearchElement<?> searchElement2) {

                    // Nearest first by ascending range, ties broken by name ignoring case; a range
                    // of 0, which onBindViewHolder does not display, sorts ahead of any positive
                    // range.
                    Float o1range = searchElement.getRange();
                    Float o2range = searchElement2.getRange();

                    int result = o1range.compareTo(o2range);

                    if(result == 0)
                        result = searchElement.getNameText().compareToIgnoreCase(searchElement2.getNameText());

                    return result;
                }
            });
        }
    }

    @Override
    public boolean onClose() {
        // Returning false lets the search view clear and collapse as it normally does.
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; results change only on submit.
        return false;
    }

    /**
     * Holds the result list by reference, so sorting the list from getItems changes what is shown
     * once update is called.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

        private List<SearchElement<?>> items;
        private String searchTerm;

        public RecyclerViewAdapter(final String searchTerm, List<SearchElement<?>> items) {
            this.searchTerm = searchTerm;
            this.items = items;
        }

        public List<SearchElement<?>> getItems() {
            return items;
        }

        /**
         * Rebinds every row, which is needed after an in-place sort because no single item change
         * is reported.
         */
        public void update() {
            this.notifyDataSetChanged();
        }



        @Override
        public SearchResultViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.searchlist_item, parent, false);

            // One listener per holder; it receives the element bound at click time, not at
            // creation.
            SearchResultViewHolder.OnItemClickListener listener = new SearchResultViewHolder.OnItemClickListener() {
                @Override
                public void onClick(final View view, final SearchElement<?> element) {

                    Intent intent = null;
                    // Type 0 opens a point of interest, 1 a route and 2 a narrative, each screen
                    // getting the element id under its own extra key.
                    if(element.getElementType() ==  0) {
                        intent = new Intent(SearchResultsActivity.this, PoiDetailActivity.class);
                        intent.putExtra("ARG_POI_ID", element.getElementId());
                    } else if(element.getElementType() ==  1) {
                       intent = new Intent(SearchResultsActivity.this, RouteDetailActivity.class);
                        intent.putExtra("ARG_ROUTE_ID", element.getElementId());
                    } else if(element.getElementType() ==  2) {
                        intent = new Intent(SearchResultsActivity.this, NarrativePoiActivity.class);
                        intent.putExtra("ARG_NARRATIV_ID", element.getElementId());
                    }
                    startActivity(intent);

                }
            };

            return new SearchResultViewHolder(view, listener);

        }

        @Override
        public void onBindViewHolder(final SearchResultViewHolder holder, int position) {

            SearchElement<?> item = items.get(position);
            String imagePath = item.getImageId() > 0? ContentHandler.getBinaryPathById(SearchResultsActivity.this, item.getImageId() ): "drawable://" + R.drawable.image_placeholder_small;

            // resetViewBeforeLoading clears the picture left in a recycled row before the new one
            // loads.
            ImageLoader.getInstance().displayImage(imagePath, holder.search_image,
                    new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .showImageOnFail(R.drawable.history_no_image_placeholder)
                            .displayer(new RoundedBitmapWithCircleDisplayer(64))
                            .cacheInMemory(true)
                            .build());

            // the search term is matched literally, case-insensitive, and wrapped in bold tags
            String highlightedText = item.getNameText().replaceAll("(?i)("+ Pattern.quote(searchTerm) +")", "<b>$1</b>");
            // Html.fromHtml turns the inserted tags into bold spans; for the query "lake" the name
            // "Lake Esrum lakeside" becomes "<b>Lake</b> Esrum <b>lake</b>side", keeping the
            // original casing through $1.
            holder.search_name.setText(Html.fromHtml(highlightedText));

            String themeImagePath = null;
            // A map marker image wins over the theme image; a theme id without an entry in
            // mThemeImages gets the placeholder; with neither, the icon is hidden and the path
            // stays null.
            if (item.getMapMarkerImageId() > 0 ) {
                themeImagePath = ContentHandler.getBinaryPathById(SearchResultsActivity.this, item.getMapMarkerImageId() );
                holder.theme_image.setVisibility(View.VISIBLE);
            } else if(item.getThemeId() > 0) {
                themeImagePath = mThemeImages.containsKey(item.getThemeId()) ? mThemeImages.get(item.getThemeId()) : "drawable://" + R.drawable.image_placeholder_small;
                holder.theme_image.setVisibility(View.VISIBLE);
            } else {
                holder.theme_image.setVisibility(View.INVISIBLE);
            }

            ImageLoader.getInstance().displayImage(themeImagePath, holder.theme_image,
                    new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .showImageOnFail(R.drawable.history_no_image_placeholder)
                            .cacheInMemory(true)
                            .build());

            // A range of 0 or less is hidden; INVISIBLE rather than GONE keeps the row layout the
            // same for every item.
            if(item.getRange() > 0) {
                holder.range_field.setText(ContentHandler.formatDist(item.getRange()));
                holder.range_field.setVisibility(View.VISIBLE);
            }  else
                holder.range_field.setVisibility(View.INVISIBLE);


            // The description is optional and is highlighted the same way as the name when
            // present.
            if (item.getDescriptionText() != null ) {
                highlightedText = item.getDescriptionText().replaceAll("(?i)("+ Pattern.quote(searchTerm) +")", "<b>$1</b>");
                holder.search_description.setText(Html.fromHtml(highlightedText));
                holder.search_description.setVisibility(View.VISIBLE);
            } else  holder.search_description.setVisibility(View.INVISIBLE);

            // Must be set on every bind because holders are recycled; the click handler passes
            // this item to the listener.
            holder.mItem = item;
            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Every child view and the row container forward clicks to the same listener, so tapping
     * anywhere on a row opens its item.
     */
    public static class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View searchView;
        public ImageView search_image;
        public ImageView theme_image;
        public TextView search_name;
        public TextView range_field;
        public TextView search_description;
        public OnItemClickListener mOnClickListener;
        public SearchElement<?> mItem;


        public SearchResultViewHolder(View v, OnItemClickListener listener) {
            super(v);


            searchView = v.findViewById(R.id.searchView);
            searchView.setOnClickListener(this);

            search_image =(ImageView)v.findViewById(R.id.search_image);
            search_image.setOnClickListener(this);


            theme_image =(ImageView)v.findViewById(R.id.theme_image);
            theme_image.setOnClickListener(this);

            search_name =(TextView)v.findViewById(R.id.search_name);
            search_name.setOnClickListener(this);

            range_field =(TextView)v.findViewById(R.id.range_field);
            range_field.setOnClickListener(this);

            search_description =(TextView)v.findViewById(R.id.search_description);
            search_description.setOnClickListener(this);

            mOnClickListener = listener;
        }

        @Override
        public void onClick(View view) {
            mOnClickListener.onClick(view, mItem);
        }

        public interface OnItemClickListener {
            public void onClick(final View view, final SearchElement<?> element);
        }

    }


    @Override
    protected void sendToGoogleAnalytics() {

    }
}
