/*
 * Shows the details of one event, looked up by an id passed in the launching intent, and offers
 * menu actions to open the event's location as a POI or to dial its phone number. onCreate loads
 * mEvent and fills the views; the options menu then reads mEvent.Location to decide which actions
 * are visible and what they open. The base class calls sendToGoogleAnalytics from onPostCreate,
 * after onCreate has set mEvent.
 */
package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.helpers.EventsHelper;
import dk.oblarel.dnature2.models.json.Event;

public class EventDetailActivity extends BaseActivity {

    private Event mEvent;

    private TextView eventNameText, eventTimeText, eventPriceText, eventLocationNameText, eventDescriptionText;
    private ImageView eventImageView;

    private String[] weekNames;

    @Override
    protected void sendToGoogleAnalytics() {
        // mEvent is null when the lookup in onCreate found nothing, so the view is then logged
        // with a null id and title.
        GoogleAnalyticsHandler.getInstance(this).logEvent("view_item", mEvent != null ? mEvent.Id : null, mEvent != null ? mEvent.Title : null, GoogleAnalyticsHandler.ContentType.EVENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }

        eventNameText = (TextView) findViewById(R.id.eventNameText);
        eventTimeText = (TextView) findViewById(R.id.eventTimeText);
        eventPriceText = (TextView) findViewById(R.id.eventPriceText);
        eventLocationNameText = (TextView) findViewById(R.id.eventLocationNameText);
        eventDescriptionText = (TextView) findViewById(R.id.eventDescriptionText);
        eventImageView = (ImageView) findViewById(R.id.eventImageView);

        // Indexed by each time's WeekDayIndex below, so that index must fall within this array.
        weekNames = getResources().getStringArray(R.array.date_week_names);

        // The id arrives as a string under this key and is resolved through EventsHelper.
        String itemId = getIntent().getStringExtra("INTENT_KEY_EVENT_ID");

        mEvent = EventsHelper.getEvent(itemId);
        if (mEvent != null) {
            eventNameText.setText(mEvent.Title);
            // With an end time, the start and end each get their own line, joined by CRLF; without
            // one, only the start is shown.
            if (mEvent.EndTime != null) {
                eventTimeText.setText(weekNames[mEvent.StartTime.WeekDayIndex] + ", " + mEvent.StartTime.StringRepresentation + "\r\n" + weekNames[mEvent.EndTime.WeekDayIndex] + ", " + mEvent.EndTime.StringRepresentation);
            } else {
                eventTimeText.setText(weekNames[mEvent.StartTime.WeekDayIndex] + ", " + mEvent.StartTime.StringRepresentation);
            }
            eventDescriptionText.setText(mEvent.Description);

            if (mEvent.Price > 0) {
                // The price is formatted with two decimals, with a comma as the decimal mark and
                // whole amounts ending in ",-": 75.0 becomes "75.00", then "75,00", then "75,-",
                // while 12.5 ends as "12,50".
                String priceText = getResources().getString(R.string.event_details_price) + " " + String.format("%.2f", mEvent.Price).replace('.', ',').replace(",00", ",-");
                eventPriceText.setText(priceText);
            } else {
                String priceText = getResources().getString(R.string.event_details_price_free);
                eventPriceText.setText(priceText);
            }

            String imageUri;
            if (mEvent.ImageId > 0) {
                imageUri = ContentHandler.getBinaryPathById(this, mEvent.ImageId, false);
            } else {
                imageUri = "drawable://" + R.drawable.image_placeholder_small;
            }
            // The view is cleared before loading, so no earlier image stays visible; a failed load
            // shows the full-size placeholder, and loaded images are cached in memory.
            ImageLoader.getInstance().displayImage(imageUri, eventImageView,
                    new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(true)
                            .showImageOnFail(R.drawable.image_placeholder)
                            .cacheInMemory(true)
                            .build());

            eventLocationNameText.setText(mEvent.Location.Title != null ? mEvent.Location.Title : "");
        } else {
            // If no event was found.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event_detail, menu);

        MenuItem locationMenuItem = menu.findItem(R.id.action_location);
        // The location action is offered only when the event's location links to a POI id above 0.
        locationMenuItem.setVisible(mEvent.Location.PoiId > 0);

        MenuItem phoneMenuItem = menu.findItem(R.id.action_phone);
        // The dial action is hidden when the phone is null or empty.
        phoneMenuItem.setVisible(mEvent.Location.Phone != null && mEvent.Location.Phone.length() > 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_location:
                Intent intent = new Intent(this, PoiDetailActivity.class);
                // Uses the same "ARG_POI_ID" key that CheckInListActivity passes to
                // PoiDetailActivity.
                intent.putExtra("ARG_POI_ID", mEvent.Location.PoiId);
                startActivity(intent);
                return true;
            case R.id.action_phone:
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mEvent.Location.Phone));
                startActivity(callIntent);
                return true;
            case android.R.id.home:
                finish();
                return true; // Respond to the action bar's Up/Home button
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
