/*
 * Checks the search screen. openSearch installs content, sets the handler language from the device
 * locale and launches SearchResultsActivity, and submit types a query into its SearchView and
 * sends it. Results arrive as a RecyclerView adapter, which hits reads as sorted "type:id"
 * strings; as the tap test shows, type 0 is a POI and any other type a route. tap creates a view
 * holder by hand, binds it to a position and clicks its name, so it needs no laid-out rows.
 */
package dk.oblarel.dnature2.routes;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import dk.oblarel.dnature2.AppTest;
import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.BaseHandler;
import dk.oblarel.dnature2.models.SearchElement;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;
import dk.oblarel.dnature2.views.activities.RouteDetailActivity;
import dk.oblarel.dnature2.views.activities.SearchResultsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Search of POIs and routes, as the drawer opens it. */
public class SearchTest extends AppTest {

    private SearchResultsActivity activity;
    private RecyclerView results;

    private void openSearch() throws Exception {
        installContent();
        // App-ready sets the language of the device.
        BaseHandler.initializeLanguageId(Locale.getDefault().getLanguage());
        activity = launch(SearchResultsActivity.class, new Intent(app, SearchResultsActivity.class));
        results = activity.findViewById(R.id.recycler);
    }

    private void submit(String query) {
        ((SearchView) activity.findViewById(R.id.searchQueryView)).setQuery(query, true);
    }

    /** The hits as "type:id", sorted. */
    private List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Reads the adapter's items directly, not the rows on screen.
        for (SearchElement<?> hit : ((SearchResultsActivity.RecyclerViewAdapter) results.getAdapter()).getItems()) {
            hits.add(hit.getElementType() + ":" + hit.getElementId());
        }
        // Sorted, so the comparison does not depend on the order of the results.
        Collections.sort(hits);
        return hits;
    }

    /** Taps the result row at the position. */
    private void tap(int position) {
        // A view holder created and bound by hand gives a row for any position without a layout
        // pass.
        SearchResultsActivity.SearchResultViewHolder row = (SearchResultsActivity.SearchResultViewHolder)
                results.getAdapter().createViewHolder(results, 0);
        ((SearchResultsActivity.RecyclerViewAdapter) results.getAdapter()).onBindViewHolder(row, position);
        row.search_name.performClick();
    }

    @Test
    @Config(qualifiers = "da")
    public void aDanishWordListsItsPoiAndRouteAndATapOpensThem() throws Exception {
        openSearch();
        // A fix near the content gives each hit a range to report.
        fix(56.1450, 10.2150);

        // Two letters search nothing (though "sø" is in both).
        submit("sø");
        // A two-letter query starts no search, so the progress bar stays hidden and no adapter is
        // set.
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        idleFor(300);
        assertNull(results.getAdapter());

        submit("søen");
        idleUntil(() -> results.getAdapter() != null, 10000);
        // The Danish word matches both POI 1 and route 1.
        assertEquals(Arrays.asList("0:1", "1:1"), hits());

        List<SearchElement<?>> items = ((SearchResultsActivity.RecyclerViewAdapter) results.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            // With a fix set, every hit has a positive range.
            assertTrue(items.get(i).getRange() > 0);
            tap(i);
            // Type 0 opens the POI page and any other type the route page, each with id 1.
            if (items.get(i).getElementType() == 0) {
                assertEquals(1, startedActivity(PoiDetailActivity.class).getIntExtra("ARG_POI_ID", 0));
            } else {
                assertEquals(1, startedActivity(RouteDetailActivity.class).getIntExtra("ARG_ROUTE_ID", 0));
            }
        }
    }

    @Test
    @Config(qualifiers = "en")
    public void anEnglishWordListsItsPoiAndRouteWithoutALocationFix() throws Exception {
        openSearch();
        // No fix is set, and the English word must still find both hits.
        submit("lake");
        idleUntil(() -> results.getAdapter() != null, 10000);
        assertEquals(Arrays.asList("0:1", "1:1"), hits());
    }

    @Test
    public void aRowReboundFromAnItemWithoutThemeToOneWithAMapMarkerShowsTheMarker() throws Exception {
        openSearch();
        // An element with neither a theme nor a map marker image.
        SearchElement<Object> noTheme = new SearchElement<>();
        noTheme.setNameText("Bænken");
        SearchElement<Object> marker = new SearchElement<>();
        marker.setNameText("Stranden");
        marker.setMapMarkerImageId(21);
        // An inner adapter of this activity over the two items, using the language en.
        SearchResultsActivity.RecyclerViewAdapter adapter = activity.new RecyclerViewAdapter("en", Arrays.<SearchElement<?>>asList(noTheme, marker));
        SearchResultsActivity.SearchResultViewHolder row = adapter.createViewHolder(results, 0);
        // Binds the same holder first to the item without an image and then to the one with a
        // marker image; the second bind must show the image, whatever state the first bind left it
        // in.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.theme_image.getVisibility());
    }
}
