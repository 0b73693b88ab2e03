package dk.oblarel.dnature2.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.RouteHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.models.ListItem;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.models.Theme;
import dk.oblarel.dnature2.views.fragments.ItemListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The "show as list" screen. It hosts an ItemListFragment with the narratives, routes and POIs
 * of either the selected themes or a chosen profile, sorted by distance, and filters the list by
 * name from its search field. Tapping an entry opens its details, through the static openers,
 * which the map and AR views use as well.
 */
public class ItemListActivity extends BaseActivity implements ItemListFragment.Callbacks,
        SearchView.OnQueryTextListener {

    private static final String ARG_PROFILE_ID = "ARG_PROFILE_ID";
    private static final String ARG_SELECTED_THEMES = "ARG_SELECTED_THEMES";

    private ItemListFragment mItemListFragment;
    private ArrayList<Theme> mSelectedThemes;

    /**
     * Opens the list with the themes, routes and POIs of a profile.
     */
    public static void showListByProfileSelect(Activity activity, int profileId) {
        Intent intent = new Intent(activity, ItemListActivity.class);
        intent.putExtra(ARG_PROFILE_ID, profileId);
        activity.startActivity(intent);
    }

    /**
     * Opens the list with the content of the given themes.
     */
    public static void showListByTheme(Activity activity, ArrayList<Theme> themes) {
        Intent intent = new Intent(activity, ItemListActivity.class);
        intent.putParcelableArrayListExtra(ARG_SELECTED_THEMES, themes);
        activity.startActivity(intent);
    }

    /**
     * Opens the details of a POI.
     *
     * @param themesOrThemeIds the selected themes, as Theme objects or as theme ids; they are
     *                         passed on as ids
     */
    public static void openPoiDetails(Context context, ArrayList<?> themesOrThemeIds, int poiId) {
        ArrayList<Integer> themeIds = new ArrayList<>();
        if (themesOrThemeIds != null) {
            for (Object themeOrThemeId : themesOrThemeIds) {
                if (themeOrThemeId instanceof Theme) {
                    themeIds.add(((Theme) themeOrThemeId).getId());
                } else if (themeOrThemeId instanceof Integer) {
                    themeIds.add((Integer) themeOrThemeId);
                }
            }
        }

        Intent intent = new Intent(context, PoiDetailActivity.class);
        intent.putExtra("ARG_POI_ID", poiId);
        intent.putIntegerArrayListExtra("ARG_SELECTEDTHEMES", themeIds);
        context.startActivity(intent);
    }

    public static void openNarrativDetails(Context context, int narrativId) {
        Intent intent = new Intent(context, NarrativIntroActivity.class);
        intent.putExtra("ARG_NARRATIV_ID", narrativId);
        context.startActivity(intent);
    }

    public static void openRouteDetails(Context context, int routeId) {
        Intent intent = new Intent(context, RouteDetailActivity.class);
        intent.putExtra("ARG_ROUTE_ID", routeId);
        context.startActivity(intent);
    }

    @Override
    protected void sendToGoogleAnalytics() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is declared in the layout, so its list view exists at this point.
        mItemListFragment = (ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list);

        Intent intent = getIntent();
        int profileId = intent.getIntExtra(ARG_PROFILE_ID, 0);
        List<Route> routes = null;
        List<Poi> pois = null;

        if (profileId > 0) {
            mSelectedThemes = ThemeHandler.getThemesByProfileSelectId(profileId);
            routes = RouteHandler.getRoutesByIdsWithDistance(ThemeHandler.getRouteIdsByProfileSelectId(profileId, false));
            pois = PoiHandler.getPoisByProfileSelectId(profileId);
        } else {
            mSelectedThemes = intent.getParcelableArrayListExtra(ARG_SELECTED_THEMES);
        }

        mItemListFragment.setContent(mSelectedThemes, routes, pois);

        SearchView searchView = (SearchView) findViewById(R.id.item_list_search);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.item_list_search_hint));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onItemSelected(ListItem listItem, View itemView) {
        switch (listItem.getType()) {
            case ListItem.TYPE_POI:
                openPoiDetails(this, mSelectedThemes, listItem.getId());
                break;
            case ListItem.TYPE_ROUTE:
                openRouteDetails(this, listItem.getId());
                break;
            case ListItem.TYPE_NARRATIV:
                openNarrativDetails(this, listItem.getId());
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filter(query);
        hideKeyboard();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filter(newText);
        return true;
    }

    /**
     * An empty term shows the whole list again. The fragment can only filter once it shows a
     * non-empty list (it then has an adapter).
     */
    private void filter(String term) {
        if (mItemListFragment.getListAdapter() == null) {
            return;
        }
        if (term == null || term.length() == 0) {
            mItemListFragment.disableSearch();
        } else {
            mItemListFragment.search(term);
        }
    }
}
