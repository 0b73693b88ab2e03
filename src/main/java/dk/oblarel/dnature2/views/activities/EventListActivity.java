/*
 * Fetches the current events from the service, turns them into Event objects and shows them in a
 * list split into day sections, with one "today" section and one section for each later start day.
 * On each resume, init waits until the language id is ready and then calls loadEventList, which
 * wraps the service call in an Rx Observable. Results reach the observer on the main thread, and
 * eventListLoaded then merges, sorts, filters and groups them into a TreeMap of sections. The
 * EventListAdapter flattens that map into alternating header and event rows. The date formatters
 * and currentDate are set in onCreate and are read later by the adapter and by the grouping code;
 * deltaTimeResult carries the response's DeltaTime from the network callback to onNext.
 */
package dk.oblarel.dnature2.views.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.BaseHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.rest.ServiceHandler;
import dk.oblarel.dnature2.helpers.EventsHelper;
import dk.oblarel.dnature2.models.json.DateTime;
import dk.oblarel.dnature2.models.json.Event;
import dk.oblarel.dnature2.models.json.EventLocation;
import dk.oblarel.toolbox.helpers.DateHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Event list activity, displays the current events
 */
public class EventListActivity extends BaseActivity {
    /**
     * Intent extra key. When it is true and the service returns no events, the activity finishes
     * instead of showing the empty-list text.
     */
    public static final String ARG_AUTOCLOSE_IF_NONE = "AUTOCLOSE_IF_NONE";
    private TextView txtNoEvents;
    private ListView eventListView;
    private SimpleDateFormat sdf_YYYYMMDD;
    private SimpleDateFormat sdf_HH_MM;
    private SimpleDateFormat sdf_kl_HH_MM;
    private SimpleDateFormat sdf_dd_MM_HH_MM;
    private SimpleDateFormat sdf_dd_MM_YYYY;
    /**
     * DeltaTime from the last response. It is written in the network callback before onNext runs,
     * and read there so it can be handed to EventsHelper.
     */
    private long deltaTimeResult = 0L;
    /**
     * Today as a yyyyMMdd string. It is built once in onCreate and compared with each event's
     * DateString through String.compareTo, both in getView and when grouping. It is not recomputed
     * when the screen resumes and reloads.
     */
    private String currentDate;
    private EventListAdapter adapter;
    private String[] weekNames;
    private boolean autoCloseIfNone;
    /**
     * Kept so onDestroy can unsubscribe the running load.
     */
    private Subscription eventListSubscription;

    /**
     * Caches a divider flag for one row: the first showDivider call fixes position and flag, and
     * later calls return the stored flag whatever they pass.
     */
    private abstract class EventDividerClass {
        public int mPosition = -1;
        public boolean mShowDivider;

        /**
         * Show Divider for specific position.<br>
         * The first call stores the values; later calls return the stored setting.
         *
         * @param position Vertical position in list of view to override
         * @param show     Whether this item shows a divider
         * @return whether to show divider for that item
         */
        public boolean showDivider(int position, boolean show) {
            // mPosition starts at -1, so any position of zero or more marks the value as already
            // set.
            if (mPosition > -1) return mShowDivider;
            mPosition = position;
            mShowDivider = show;
            return mShowDivider;
        }

    }

    // Holds settings and views for individual list items
    private class ViewHolder implements View.OnClickListener {
        /**
         * Rebound on every getView, so a recycled row's click opens the event it currently shows,
         * not the one it was first built for.
         */
        public EventlistClass eventlistClass;
        public ImageView ivEventBackground;
        public TextView txtEventTitle;
        public ImageView ivEventIcon;
        public TextView txtEventTime;
        public RelativeLayout listRelativeLayout;

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
            // The event's cache key is the only data passed to the detail screen.
            intent.putExtra("INTENT_KEY_EVENT_ID", this.eventlistClass.Event.getCacheKey());
            startActivity(intent);
        }
    }

    // Holds settings and views for event section
    private class ViewSectionHolder {
        public EventlistSectionClass eventlistSectionClass;
        public TextView eventSectionDayText;
        public View eventSectionDivider;
    }

    /**
     * Section headers are TreeMap keys, and compareTo looks only at Key. Two section objects with
     * the same Key but different Titles therefore count as one section, which lets eventListLoaded
     * build a fresh header per event and still find the existing entry. A null Key would throw
     * here.
     */
    public class EventlistSectionClass extends EventDividerClass implements Comparable<EventlistSectionClass> {
        public String Key;
        public String Title;

        @Override
        public int compareTo(EventlistSectionClass item) {
            return this.Key.compareTo(item.Key);
        }
    }

    public class EventlistClass extends EventDividerClass {
        public Event Event;
        public EventlistClass(Event eventData) {
            this.Event = eventData;
        }
    }

    /**
     * Flattens the section map into one row list: each section gives one header row followed by
     * one row per event. Counting, view type and item lookup all walk the map in its sorted key
     * order.
     */
    private class EventListAdapter extends ArrayAdapter<Object> {
        // Here we initialise these values as helper values.
        // The int value of 0 will be the Header item and
        // The int value of 1 will be the Regular item
        private static final int EVENT_HEADER = 0;
        private static final int EVENT_ELEMENT = 1;
        /**
         * Iterated in ascending Key order, which fixes the order of sections on screen.
         */
        private SortedMap<EventlistSectionClass, List<EventlistClass>> mData;
        /**
         * Position-to-flag memo: the first value stored for a position wins, and later calls
         * return it.
         */
        private HashMap<Integer, Boolean> mMapShowDivider;
        private int mItemCount;
        final int roundedPixels = getResources().getDimensionPixelSize(R.dimen.events_rounded_corner);

        /**
         * Dynamic list adapter to put event items into sections
         */
        public EventListAdapter(Context context, SortedMap<EventlistSectionClass, List<EventlistClass>> data) {
            // No objects are passed, so ArrayAdapter's own list stays empty; count, items, ids and
            // views all come from the overrides below.
            super(context, android.R.layout.simple_list_item_1);
            mData = data;
            mMapShowDivider = new HashMap<>();
        }

        @Override
        public int getCount() {
            // One extra row per section for its header; for example, sections holding 2 and 3
            // events give 3 + 4 = 7 rows.
            int count = 0;
            for (List<EventlistClass> items : mData.values())
                count += items.size() + 1;
            return count;
        }


        private boolean showDivider(int position, boolean show) {
            if (mMapShowDivider.containsKey(position)) return mMapShowDivider.get(position);
            mMapShowDivider.put(position, show);
            return show;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            // Walks the sections and subtracts each section's row count until the position falls
            // inside one. With sections of 2 and 3 events, position 0 is a header, 1–2 are events,
            // 3 is a header, 4–6 are events, and 7 or more falls through.
            for (EventlistSectionClass eventlistSection : mData.keySet()) {
                List<EventlistClass> eventsInSection = mData.get(eventlistSection);
                int sectionSize = eventsInSection.size();
                sectionSize += 1; //add the event header
                if (position == 0) {
                    return EVENT_HEADER;
                }
                if (position < sectionSize) {
                    return EVENT_ELEMENT;
                }
                position -= sectionSize;
            }
            // Positions beyond the last row match no section.
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be clicked or selected.
            return getItemViewType(position) != EVENT_HEADER;
        }

        @Override
        public Object getItem(int position) {

            // Uses the same walk as getItemViewType. With sections of 2 and 3 events, position 5
            // skips the first section's 3 rows, leaves 2 in the second section, and returns its
            // event at index 1.
            for (EventlistSectionClass eventlistSection : mData.keySet()) {
                List<EventlistClass> eventsInSection = mData.get(eventlistSection);
                int sectionSize = eventsInSection.size();
                sectionSize += 1; //add the event header
                if (position == 0) {
                    return eventlistSection;
                }
                if (position < sectionSize) {
                    //We subtract 1 because the position counter starts at the first list element.
                    //Remember that this is from within the current section, therefore, position cannot be 0;
                    return eventsInSection.get(position - 1);
                }
                position -= sectionSize;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the id is just the flattened position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With two view types declared, ListView passes back only a convertView inflated for
            // the same type, so the holder class stored in the tag matches the branch that reads
            // it.
            int viewType = getItemViewType(position);
            if (viewType == EVENT_HEADER) {
                mItemCount = 0;
                final EventlistSectionClass eventlistSection = (EventlistSectionClass) getItem(position);
                // check if the convertView contains a view that we can use.
                ViewSectionHolder viewSectionHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(EventListActivity.this).inflate(R.layout.event_list_item_section, parent, false);
                    viewSectionHolder = new ViewSectionHolder();
                    viewSectionHolder.eventSectionDivider = convertView.findViewById(R.id.eventSectionDivider);
                    viewSectionHolder.eventSectionDayText = (TextView) convertView.findViewById(R.id.eventSectionDayText);
                    convertView.setTag(viewSectionHolder);
                } else {
                    // Fortunately the view is there so we can reuse the viewHolder
                    viewSectionHolder = (ViewSectionHolder) convertView.getTag();
                }

                viewSectionHolder.eventlistSectionClass = eventlistSection;
                viewSectionHolder.eventSectionDayText.setText(eventlistSection.Title);

            } else {
                mItemCount++;
                final EventlistClass eventlistClass = (EventlistClass) getItem(position);

                // check if the convertView contains a view that we can use.
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(EventListActivity.this).inflate(R.layout.event_list_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.listRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.listRelativeLayout);
                    viewHolder.ivEventBackground = (ImageView) convertView.findViewById(R.id.ivEventBackground);
                    viewHolder.txtEventTitle = (TextView) convertView.findViewById(R.id.txtEventTitle);
                    viewHolder.ivEventIcon = (ImageView) convertView.findViewById(R.id.ivEventIcon);
                    viewHolder.txtEventTime = (TextView) convertView.findViewById(R.id.txtEventTime);
                    convertView.setTag(viewHolder);
                } else {
                    // Fortunately the view is there so we can reuse the viewHolder
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.eventlistClass = eventlistClass;
                viewHolder.txtEventTitle.setText(eventlistClass.Event.Title);

                // The time line depends on how the start day, the end day and today compare, using
                // the yyyyMMdd strings only. Any combination not matched below leaves the text
                // empty.
                String description = "";
                if (eventlistClass.Event.EndTime != null) {
                    // Started on an earlier day: if it ends today, show the "until" text with the
                    // end time; if it ends on a later day than it started, show the whole-day
                    // text.
                    if (eventlistClass.Event.StartTime.DateString.compareTo(currentDate) < 0) {
                        if (eventlistClass.Event.EndTime.DateString.compareTo(currentDate) == 0) {
                            description = getString(R.string.event_list_item_description_day_until) + " " + sdf_kl_HH_MM.format(eventlistClass.Event.EndTime.DateTimeRepresentation);
                        } else {
                            if (eventlistClass.Event.StartTime.DateString.compareTo(eventlistClass.Event.EndTime.DateString) < 0) {
                                description = getString(R.string.event_list_item_description_whole_day);
                            }
                        }
                    } else {
                        // Starts today: if it also ends today, show start and end time such as
                        // "kl. 10:00 - 12:00"; if it ends on a later day, show the start time with
                        // the rest-of-day text.
                        if (eventlistClass.Event.StartTime.DateString.compareTo(currentDate) == 0) {
                            if (eventlistClass.Event.EndTime.DateString.compareTo(currentDate) == 0) {
                                description = sdf_kl_HH_MM.format(eventlistClass.Event.StartTime.DateTimeRepresentation) + " - " + sdf_HH_MM.format(eventlistClass.Event.EndTime.DateTimeRepresentation);
                            } else {
                                if (eventlistClass.Event.StartTime.DateString.compareTo(eventlistClass.Event.EndTime.DateString) < 0) {
                                    description = sdf_kl_HH_MM.format(eventlistClass.Event.StartTime.DateTimeRepresentation) + " " + getString(R.string.event_list_item_description_rest_of_day);
                                }
                            }
                        } else if (eventlistClass.Event.StartTime.DateString.compareTo(currentDate) > 0) {
                            // Starts on a later day: the same two cases as for today, but
                            // comparing the start day with the end day instead of with today.
                            if (eventlistClass.Event.StartTime.DateString.compareTo(eventlistClass.Event.EndTime.DateString) == 0) {
                                description = sdf_kl_HH_MM.format(eventlistClass.Event.StartTime.DateTimeRepresentation) + " - " + sdf_HH_MM.format(eventlistClass.Event.EndTime.DateTimeRepresentation);
                            } else {
                                if (eventlistClass.Event.StartTime.DateString.compareTo(eventlistClass.Event.EndTime.DateString) < 0) {
                                    description = sdf_kl_HH_MM.format(eventlistClass.Event.StartTime.DateTimeRepresentation) + " " + getString(R.string.event_list_item_description_rest_of_day);
                                }
                            }
                        }
                    }
                } else {
                    // No end time: an earlier start shows the whole-day text; a start today or
                    // later shows the start time with the rest-of-day text.
                    if (eventlistClass.Event.StartTime.DateString.compareTo(currentDate) < 0) {
                        description = getString(R.string.event_list_item_description_whole_day);
                    } else {
                        if (eventlistClass.Event.StartTime.DateString.compareTo(currentDate) == 0) {
                            description = sdf_kl_HH_MM.format(eventlistClass.Event.StartTime.DateTimeRepresentation) + " " + getString(R.string.event_list_item_description_rest_of_day);
                        } else if (eventlistClass.Event.StartTime.DateString.compareTo(currentDate) > 0) {
                            description = sdf_kl_HH_MM.format(eventlistClass.Event.StartTime.DateTimeRepresentation) + " " + getString(R.string.event_list_item_description_rest_of_day);
                        }
                    }
                }
                viewHolder.txtEventTime.setText(description);

                // A drawable URI in the form the image loader accepts, used when ImageId is zero
                // or negative.
                String url = "drawable://" + R.drawable.image_placeholder_small;
                if (eventlistClass.Event.ImageId > 0) {
                    url = ContentHandler.getBinaryPathById(EventListActivity.this, eventlistClass.Event.ImageId, false);
                }

                // resetViewBeforeLoading clears the image a recycled row still holds, so the
                // previous event's picture does not show while the new one loads; a failed load
                // shows the large placeholder.
                ImageLoader.getInstance()
                        .displayImage(
                                url,
                                viewHolder.ivEventBackground,
                                new DisplayImageOptions.Builder()
                                        .resetViewBeforeLoading(true)
                                        .showImageOnFail(R.drawable.image_placeholder)
                                        .build());

                // The holder itself is the click listener, and it reads the eventlistClass bound
                // just above.
                viewHolder.listRelativeLayout.setOnClickListener(viewHolder);

            }
            return convertView;
        }

    }


    @Override
    protected void sendToGoogleAnalytics() {
        // Logs the list view as an analytics event under the event-list content type.
        GoogleAnalyticsHandler.getInstance(this)
                .logEvent("view_item_list", GoogleAnalyticsHandler.ContentType.EVENT_LIST);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // simpleDateFormats
        sdf_YYYYMMDD = new SimpleDateFormat("yyyyMMdd");
        sdf_HH_MM = new SimpleDateFormat("HH:mm");
        sdf_kl_HH_MM = new SimpleDateFormat("'kl.' HH:mm");
        sdf_dd_MM_HH_MM = new SimpleDateFormat("dd/MM HH:mm");
        sdf_dd_MM_YYYY = new SimpleDateFormat("dd-MM-yyyy");

        // Fixed for the activity's lifetime; getView and the grouping code both depend on it.
        currentDate = sdf_YYYYMMDD.format(new Date());

        weekNames = getResources().getStringArray(R.array.date_week_names);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Action bar elevation is only set on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_event_list);

        txtNoEvents = (TextView) findViewById(R.id.txtNoEvents);
        eventListView = (ListView) findViewById(R.id.eventListView);

        // Defaults to false when the extra is absent.
        autoCloseIfNone = getIntent().getBooleanExtra(ARG_AUTOCLOSE_IF_NONE, false);


    }

    /**
     * Polls every 200 ms until the language id is initialised, then loads the list once. The
     * Runnable re-posts itself while waiting and removes any pending copy before loading. The
     * first check always waits 200 ms, even if the id is already set.
     */
    void init() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!BaseHandler.isLanguageIdInitialized()) {
                    handler.postDelayed(this, 200);
                } else {
                    handler.removeCallbacks(this);
                    loadEventList();
                }
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, so returning to this screen fetches and rebuilds the list
        // again.
        init();
    }

    @Override
    protected void onDestroy() {
        // A request still in flight must not call back into the closed screen and its dialogs.
        if (eventListSubscription != null) {
            eventListSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item is consumed with no action; home closes the screen.
        switch (item.getItemId()) {
            case R.id.action_search:
                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a blocking progress dialog and starts the fetch, then hands a non-empty result to
     * eventListLoaded. An empty result shows the empty-list text, and a failure shows an alert
     * that closes the screen.
     */
    private void loadEventList() {

        // Indeterminate and not cancelable. It is dismissed in onCompleted or onError, or when
        // the screen closes first.
        final ProgressDialog progress = ProgressDialog.show(EventListActivity.this, "",
                getResources().getString(R.string.event_fetching), true, false);

        // Nothing runs until subscribe below; the service callback then drives onNext, onError and
        // onCompleted.
        Observable<List<Event>> observableComputations = Observable.create(new Observable.OnSubscribe<List<Event>>() {
            @Override
            public void call(final Subscriber<? super List<Event>> subscriber) {

                // Requests events with the first argument "0" and the current language id as a
                // string.
                ServiceHandler.getInstance(EventListActivity.this).getEvents(String.valueOf(0), String.valueOf(BaseHandler.getLanguageId()), new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // A non-success status has no body and fails as a lost connection does.
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        try {

                            // A missing DeltaTime or Events key throws here, skips the whole list
                            // and goes to the outer catch.
                            deltaTimeResult = response.body().getLong("DeltaTime");
                            List<Event> data = new ArrayList<>();

                            JSONArray jsonArray = response.body().getJSONArray("Events");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each event is parsed in its own try, so a malformed entry is
                                // logged and dropped while the rest are kept. An array of 5 with
                                // one entry lacking "Price" yields 4 events.
                                try {
                                    JSONObject newsItem = jsonArray.getJSONObject(i);

                                    Event event = new Event();
                                    event.Id = newsItem.getInt("Id");
                                    event.Title = newsItem.getString("Title");
                                    event.Description = newsItem.getString("Description");
                                    event.Price = newsItem.getDouble("Price");
                                    event.ImageId = newsItem.getInt("ImageId");
                                    event.EventType = newsItem.getInt("EventType");
                                    event.ModifiedDate = getDateTime(newsItem, "ModifiedDate");
                                    event.StartTime = getDateTime(newsItem, "StartTime");
                                    // getDateTime returns null when this object is missing or
                                    // incomplete, and later code treats a null EndTime as an event
                                    // with no end.
                                    event.EndTime = getDateTime(newsItem, "EndTime");
                                    event.Location = new EventLocation();
                                    JSONObject eventDetail = newsItem.getJSONObject("Location");
                                    event.Location.PoiId = eventDetail.getInt("PoiId");
                                    event.Location.Title = eventDetail.getString("Title");
                                    event.Location.Address = eventDetail.getString("Address");
                                    event.Location.Phone = eventDetail.getString("Phone");
                                    event.Location.Latitude = eventDetail.getDouble("Latitude");
                                    event.Location.Longitude = eventDetail.getDouble("Longitude");
                                    data.add(event);

                                } catch (JSONException e) {
                                    Timber.d("Failed parsing json array: %s", e.getLocalizedMessage());
                                }
                            }
                            // The list, which may be empty, is emitted before completion; onNext
                            // reads deltaTimeResult, set above.
                            subscriber.onNext(data);
                        } catch (JSONException e) {
                            Timber.d("Failed parsing json eventlist:%s", e.getLocalizedMessage());
                            subscriber.onError(e);
                        } finally {
                            // Runs after onNext as well, so a successful load completes and the
                            // progress dialog closes.
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // Network failures and non-success statuses both end here and lead to the
                        // no-connection alert.
                        subscriber.onError(t);
                    }
                });
            }
        });

        // subscribeOn runs the OnSubscribe, and so the service call, on a new thread. observeOn
        // moves every observer callback to the main thread, where the dialogs and list views are
        // touched.
        eventListSubscription = observableComputations
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Also runs when onDestroy unsubscribes, so the dialog is closed if the
                        // screen goes away mid-request.
                        progress.dismiss();
                    }
                })
                .subscribe(new Observer<List<Event>>() {

                    @Override
                    public void onCompleted() {
                        Timber.d("onCompleted()");
                        progress.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The alert cannot be cancelled; its OK button is the only way out, and it
                        // finishes the activity.
                        progress.dismiss();
                        Timber.d("Failed retrieving eventlist:%s", e.getLocalizedMessage());

                        AlertDialog.Builder builder = new AlertDialog.Builder(EventListActivity.this);
                        builder.setTitle(R.string.event_no_connection_title);
                        builder.setCancelable(false)
                                .setMessage(R.string.event_no_connection_message)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        EventListActivity.this.finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }

                    @Override
                    public void onNext(List<Event> returnedEventList) {
                        Timber.d("eventListResults: %s", returnedEventList.size());
                        // An empty list never reaches eventListLoaded, so the adapter from any
                        // earlier load stays in place.
                        if (returnedEventList.size() > 0) {
                            txtNoEvents.setVisibility(View.GONE);
                            eventListLoaded(returnedEventList, deltaTimeResult);
                        } else {
                            txtNoEvents.setVisibility(View.VISIBLE);
                            if (autoCloseIfNone) {
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Builds a DateTime from the nested object named by the key, or returns null if that object or
     * any of its six fields is missing or has the wrong type. getJSONObject throws when the key is
     * absent, so a missing object also ends in the catch.
     */
    private DateTime getDateTime(JSONObject event, String object) {
        DateTime dateTime = new DateTime();
        try {
            JSONObject dateTimeJSONObject = event.getJSONObject(object);
            if (dateTimeJSONObject != null) {
                dateTime.DateTimeRepresentation = DateHelper.jd2d(dateTimeJSONObject.getString("DateTimeRepresentation"), true);
                dateTime.LongRepresentation = dateTimeJSONObject.getLong("LongRepresentation");
                dateTime.StringRepresentation = dateTimeJSONObject.getString("StringRepresentation");
                dateTime.WeekDay = dateTimeJSONObject.getString("WeekDay");
                dateTime.WeekDayIndex = dateTimeJSONObject.getInt("WeekDayIndex");
                dateTime.DateString = dateTimeJSONObject.getString("DateString");

                return dateTime;
            }

        } catch (JSONException e) {
            Timber.d("Failed parsing datetime: %s", e.getMessage());
        }

        return null;
    }

    /**
     * Rebuilds the list from the events and delta time already stored in EventsHelper, without a
     * network call.
     */
    private void eventListLoaded() {
        eventListLoaded(EventsHelper.getEventList(), EventsHelper.getLastDeltaTime());
    }

    private void eventListLoaded(List<Event> loadedEventList, long loadedDeltaTime) {
        Timber.d("eventListLoaded(List<Event> loadedList, long loadedDeltaTime)");

        // Events grouped by day section
        SortedMap<EventlistSectionClass, List<EventlistClass>> sections = new TreeMap<>();

        // The list returned by EventsHelper is the one sorted and shown, not loadedEventList
        // itself.
        List<Event> eventList = EventsHelper.setOrUpdateEventList(loadedEventList);
        // Orders by start day string, then by title. Rows are appended to sections in this order,
        // so two events on the same day titled "B" and "A" appear as A, then B.
        Collections.sort(eventList, new Comparator<Event>() {
            @Override
            public int compare(Event ev1, Event ev2) {
                int byStartDate = ev1.StartTime.DateString.compareTo(ev2.StartTime.DateString);
                if (byStartDate != 0) {
                    return byStartDate;
                } else {
                    return ev1.Title.compareTo(ev2.Title);
                }
            }
        });

        // One snapshot of now is used for every event in this pass.
        Date today = new Date();

        for (Event event : eventList) {
            Timber.d(event.Title + " -> " + event.StartTime.StringRepresentation + " ->  " + (event.EndTime != null ? event.EndTime.StringRepresentation : "Forever"));
            // Only events without an end time or ending in the future are shown
            if ((event.EndTime == null) || (event.EndTime != null && event.EndTime.DateTimeRepresentation.getTime() > today.getTime())) {
                // Events that have already started, or that start today, go into one "today"
                // section keyed by currentDate. Every other event kept here starts later than now
                // on a different day, so its section key sorts after today's when the strings
                // share the yyyyMMdd form.
                if (event.StartTime.DateTimeRepresentation.getTime() < today.getTime() || event.StartTime.DateString.equals(currentDate)) {
                    // Show a header "TODAY"
                    EventlistSectionClass headerSection = new EventlistSectionClass();
                    headerSection.Key = currentDate;
                    headerSection.Title = getResources().getString(R.string.label_event_list_item_today);
                    // The lookup matches by Key alone, so the new header object finds the section
                    // created for an earlier event.
                    if (sections.containsKey(headerSection)) {
                        List<EventlistClass> currentViewItems = sections.get(headerSection);
                        currentViewItems.add(new EventlistClass(event));
                        sections.put(headerSection, currentViewItems);
                    } else {
                        List<EventlistClass> items = new ArrayList<>();
                        items.add(new EventlistClass(event));
                        sections.put(headerSection, items);
                    }
                } else {
                    EventlistSectionClass headerSection = new EventlistSectionClass();
                    headerSection.Key = event.StartTime.DateString;
                    // WeekDayIndex must be a valid index into the week-name array, and the date
                    // part is formatted as dd-MM-yyyy.
                    headerSection.Title = weekNames[event.StartTime.WeekDayIndex] + ", " + sdf_dd_MM_YYYY.format(event.StartTime.DateTimeRepresentation);
                    if (sections.containsKey(headerSection)) {
                        List<EventlistClass> currentViewItems = sections.get(headerSection);
                        currentViewItems.add(new EventlistClass(event));
                        sections.put(headerSection, currentViewItems);
                    } else {
                        List<EventlistClass> items = new ArrayList<>();
                        items.add(new EventlistClass(event));
                        sections.put(headerSection, items);
                    }
                }
            }
        }

        // Stored only after the list has been merged and grouped.
        EventsHelper.setLastDeltaTime(loadedDeltaTime);
        fillAdapter(sections);

    }

    private void fillAdapter(SortedMap<EventlistSectionClass, List<EventlistClass>> sections) {
        // Each load builds a new adapter and replaces the previous one instead of updating it.
        adapter = new EventListAdapter(EventListActivity.this, sections);

        eventListView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // no options yet
        return true;
    }
}
