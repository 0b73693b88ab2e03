/*
 * Shows the details of one POI, chosen by the ARG_POI_ID argument. The screen has a pager with one
 * child page per theme linked to the POI, a sliding bottom panel with action buttons and contact
 * icons, and a compass arrow with a distance label. A sensor service connection is created in
 * onCreate, bound in onResume and unbound in onPause. Its messenger delivers compass and location
 * updates, which rotate the arrow, refresh the distance and store the last location that
 * validateIsInRange later checks. The options menu offers a favorite toggle and a share intent.
 * Views are looked up in onViewCreated, so the sensor callbacks and click handlers depend on it
 * having run with ARG_POI_ID present.
 */
package dk.oblarel.dnature2.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.ar.ArActivity;
import dk.oblarel.dnature2.ar.panicar.CameraActivity;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.handlers.BinaryHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.FacilityHandler;
import dk.oblarel.dnature2.handlers.GameHandler;
import dk.oblarel.dnature2.handlers.ModuleHandler;
import dk.oblarel.dnature2.handlers.PoiHandler;
import dk.oblarel.dnature2.handlers.QuizHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.Facility;
import dk.oblarel.dnature2.models.Game;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.PoiTheme;
import dk.oblarel.dnature2.models.PoiThemeImage;
import dk.oblarel.dnature2.models.Quiz;
import dk.oblarel.dnature2.sensors.ArrowPointer;
import dk.oblarel.dnature2.sensors.SensorHelper;
import dk.oblarel.dnature2.sensors.SensorSelector;
import dk.oblarel.dnature2.sensors.SensorService;
import dk.oblarel.dnature2.sensors.SensorServiceConnection;
import dk.oblarel.dnature2.views.ContactItem;
import dk.oblarel.dnature2.views.activities.GameActivity;
import dk.oblarel.dnature2.views.activities.MainActivity;
import dk.oblarel.dnature2.views.activities.PoiDetailActivity;
import dk.oblarel.dnature2.views.activities.Quiz2Activity;
import dk.oblarel.toolbox.helpers.IOHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Acts as the click listener for the panel buttons and for the contact icons it creates, and as
 * the slide listener that resets the scroll position when the panel collapses.
 */
public class PoiDetailFragment extends BaseFragment implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener
{
    /**
     * Request code for the camera intent. onActivityResult matches on it, so it only needs to be
     * distinct from other request codes this fragment starts.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2022;
    /**
     * Pager showing one ThemeDetailFragment per POI theme. Set up in onViewCreated together with
     * mAdapter.
     */
    ViewPager mPager;
    PoiDetailsAdapter mAdapter;
    /**
     * Loaded once in onCreate from ARG_POI_ID. The menu, view setup, sensor callbacks and click
     * handlers all read it, so it must be set before any of them run.
     */
    private Poi mPoi;
    private LinearLayout mContactLayout;
    private LinearLayout mFacilitiesLayout;
    /**
     * When favorites are enabled, exactly one of this pair and mMenuItem_favorite_off is visible;
     * when they are disabled, both are hidden.
     */
    private MenuItem mMenuItem_favorite_on;
    private MenuItem mMenuItem_favorite_off;
    private ShareActionProvider mShareActionProvider;
    /**
     * Built in onViewCreated in the order phone, address, homepage, mail. The icons in
     * mContactLayout follow the same order, and each icon carries its item as a tag.
     */
    private List<ContactItem> mContactItems;
    private ScrollView mScrollView;
    private ImageView mOpenClosePanelButton;
    private List<Facility> mFacilities;
    /**
     * Related POIs decide whether the AR button is shown. The related dialog indexes into this
     * list by the position that was clicked.
     */
    private ArrayList<Poi> mRelatedPois;
    private ArrowPointer mArrowPointer;
    private SensorServiceConnection mSensorServiceConnection;
    private ImageView mWaypoint;
    /**
     * Last location from the sensor service. It stays null until the first location message
     * arrives, and validateIsInRange treats null as "no GPS signal".
     */
    private Location mCurrentLocation;
    private TextView mDistanceLabel;
    private View mShowOnMapButton;
    /**
     * Theme ids from ARG_SELECTEDTHEMES, or an empty list when that argument is absent. They
     * decide whether the show-on-map button is visible.
     */
    private List<Integer> mSelectedThemeIds;
    /**
     * Read from a boolean resource. When true, the sliding bottom panel is set to GONE instead of
     * being made translucent.
     */
    private boolean mHideBottomPanel;

    public PoiDetailFragment()
    {

    }

    /**
     * Resolves a single fixed file, shareImage.jpg, in the app's private files directory through
     * getFileStreamPath. Every share overwrites this same path, and any caller passing a context
     * gets the same file.
     */
    public static File getShareFile(Context context)
    {
        return context.getApplicationContext().getFileStreamPath("shareImage.jpg");
    }

    private static boolean isValidUrl(String url, String pattern)
    {
        try
        {
            return Pattern.compile(pattern).matcher(url).matches();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    /**
     * True only for a non-null string with at least one character. A string of only spaces still
     * counts as valid.
     */
    private static boolean isValidString(String string)
    {
        return string != null && string.length() > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Notify that this fragment has a menu (action items)
        setHasOptionsMenu(true);

        // Bundle.getInt returns 0 when the key is missing, so the lookup then asks for id 0.
        mPoi = PoiHandler.getPoi(getArguments().getInt("ARG_POI_ID"));

        mHideBottomPanel = getResources().getBoolean(R.bool.hide_bottom_panel);

        // Starts as an empty list so onViewCreated can test its size. It is replaced by the
        // argument list when one was passed.
        mSelectedThemeIds = new ArrayList<>();
        if (getArguments().containsKey("ARG_SELECTEDTHEMES")) {
            mSelectedThemeIds = getArguments().getIntegerArrayList("ARG_SELECTEDTHEMES");
        }

        // A Handler created here is tied to the looper of the thread running onCreate, which is
        // the main thread. The service's messages are therefore handled there.
        Messenger messenger = new Messenger(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Compass update
                    case SensorService.MSG_CLIENT_COM_UPDATE:
                        handleCompassUpdate(msg.getData());
                        break;
                    // Location update
                    case SensorService.MSG_CLIENT_LOC_UPDATE:
                        locationUpdate(msg.getData());
                        break;
                    default:
                        // Message codes other than compass and location updates fall through to
                        // the default Handler behaviour.
                        super.handleMessage(msg);
                }
            }
        });

        // The connection is created once and reused. onResume binds it and onPause disconnects and
        // unbinds it, so updates only arrive while the fragment is resumed.
        mSensorServiceConnection = SensorHelper.createGpsServiceConnection(messenger, new SensorSelector(true, true, SensorSelector.CompassType.COMPASS_2D));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_poiitem_detail, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is only built when ARG_POI_ID was passed. mPoi itself was loaded in onCreate
        // either way.
        if (getArguments().containsKey("ARG_POI_ID"))
        {
            // Get the POI id
            int poiId = getArguments().getInt("ARG_POI_ID");

            // Inflate menu items
            inflater.inflate(R.menu.poi_detail, menu);

            // Favorites can be selected or deselected.
            mMenuItem_favorite_on = menu.findItem(R.id.action_favorite_on);
            mMenuItem_favorite_off = menu.findItem(R.id.action_favorite_off);

            if (getResources().getBoolean(R.bool.enable_favorites)) {
                // Set visibility depending on current state
                if (UserDataHandler.getInstance().checkIsFavorite(0, poiId))
                {
                    // Is already favorite
                    mMenuItem_favorite_on.setVisible(true);
                    mMenuItem_favorite_off.setVisible(false);
                }
                else
                {
                    mMenuItem_favorite_on.setVisible(false);
                    mMenuItem_favorite_off.setVisible(true);
                }
            } else {
                mMenuItem_favorite_on.setVisible(false);
                mMenuItem_favorite_off.setVisible(false);
            }


            // Setup sharing.
            MenuItem shareItem = menu.findItem(R.id.shareItem);

            // Fills the share_text format string with the POI's localized name. This text is
            // shared only when no image is found.
            String shareText = String.format(getString(R.string.share_text), ContentHandler.getLanguageTextById(mPoi.getNameTextId()));
            Binary shareImage = null;

            // Image choice: the primary theme's own image id is used when it is above 0. Otherwise
            // the first image listed for that POI theme's id is used. A lookup that throws counts
            // as an empty list, leaving shareImage null.
            PoiTheme primaryPoiTheme = ThemeHandler.getPoiThemeByPoiId(mPoi.getId());
            List<PoiThemeImage> poiThemeImages = ThemeHandler.getPoiThemeImages(primaryPoiTheme.getThemeId());
            if (primaryPoiTheme.getThemeImageId() > 0) {
                shareImage = BinaryHandler.getBinaryById(primaryPoiTheme.getThemeImageId());
            } else {
                // No theme image defined, check if there are images for this POI theme
                try {
                    poiThemeImages = ThemeHandler.getPoiThemeImages(primaryPoiTheme.getId());
                }
                catch (Exception e) {
                    poiThemeImages = new ArrayList<>();
                }
                if (poiThemeImages != null && poiThemeImages.size() > 0) {
                    shareImage = BinaryHandler.getBinaryById(poiThemeImages.get(0).getImageId());
                }

            }

            // Fetch and store ShareActionProvider
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The MIME type is chosen only from whether a binary was found. The stream extra is
            // added only when the path resolves and the copy below succeeds.
            shareIntent.setType(shareImage != null ? "image/*" : "text/plain");
            if (shareImage != null) {
                // Share Image
                String shareImagePath = ContentHandler.getBinaryPathById(getActivity(), shareImage.getId());
                if (shareImagePath != null) {
                    Uri imageUri = Uri.parse(shareImagePath);
                    // The binary is copied to a fixed file name in the app's private files, which
                    // the file provider lets the chosen app read. Each time the menu is built, the
                    // previous copy is overwritten.
                    File shareFile = getShareFile(getActivity());
                    // FileProvider.getUriForFile needs the authority declared for the provider in
                    // the manifest. It throws IllegalArgumentException if the file lies outside
                    // the provider's configured paths.
                    Uri shareUri = FileProvider.getUriForFile(getActivity(), "dk.oblarel.dnature2.fileprovider", shareFile);

                    try {
                        IOHelper.copyFile(new File(imageUri.getPath()), shareFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        // Without this flag the receiving app could not open the content URI that
                        // points into this app's private files.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (IOException e) {
                        Timber.e("Error creating shareImage: %s", Arrays.toString(e.getStackTrace()));
                    }
                }
            } else
            {
                // Share Text
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            // The provider hands this intent to whichever app the user picks from the share item.
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each branch flips the two menu items only when the handler reports success, so the
        // visible icon keeps matching the stored favorite state.
        if (item.getItemId() == R.id.action_favorite_on)
        {
            // Remove favorite
            if (UserDataHandler.getInstance().removeFavorite(0, mPoi.getId()))
            {
                mMenuItem_favorite_on.setVisible(false);
                mMenuItem_favorite_off.setVisible(true);
            }
        }
        else if (item.getItemId() == R.id.action_favorite_off)
        {
            // Add favorite
            if (UserDataHandler.getInstance().favorite(0, mPoi.getId()))
            {
                mMenuItem_favorite_on.setVisible(true);
                mMenuItem_favorite_off.setVisible(false);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unbind in onPause so no sensor messages are delivered while the fragment
        // is paused.
        SensorHelper.bind(getActivity(), mSensorServiceConnection);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The connection is disconnected before it is unbound, the reverse order of the bind in
        // onResume.
        SensorHelper.disconnect(mSensorServiceConnection);
        SensorHelper.unBind(getActivity(), mSensorServiceConnection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // All view setup, including the call to super.onViewCreated at the end, runs only when
        // ARG_POI_ID was supplied.
        if (getArguments().containsKey("ARG_POI_ID"))
        {
            mPager = (ViewPager) view.findViewById(R.id.pager);
            // The child fragment manager keeps the theme pages nested inside this fragment's
            // lifecycle. The adapter loads its own copy of the POI from the same arguments.
            mAdapter = new PoiDetailsAdapter(getActivity(), getChildFragmentManager(), getArguments());
            mPager.setAdapter(mAdapter);

            // Theming page title indicator
            Resources resources = getResources();

            // Bottom panel
            View bottomPanel = view.findViewById(R.id.slidingPanelLayout);

            // if we show the bottom panel
            // - set alpha transparency
            // otherwise remove it
            if (!mHideBottomPanel) {
                // Alpha runs from 0 to 255, so 216 makes the panel background about 85% opaque.
                Drawable drawable = bottomPanel.getBackground();
                // Set transparency for image (216)
                drawable.setAlpha(216);
            } else {
                bottomPanel.setVisibility(View.GONE);
            }

            // Custom theme for indicator:
            PagerTabStrip pagerTabStrip = PagerTabStrip.class.cast(view.findViewById(R.id.pts_main));
            // Styles the tab strip: no full underline, half-transparent titles for pages that are
            // not selected, and a 16dp text size.
            pagerTabStrip.setDrawFullUnderline(false);
            pagerTabStrip.setTabIndicatorColor(resources.getColor(R.color.tab_indicator_color));
            pagerTabStrip.setBackgroundColor(resources.getColor(R.color.tab_indicator_background_color));
            pagerTabStrip.setNonPrimaryAlpha(0.5f);
            pagerTabStrip.setTextSpacing(15);
            pagerTabStrip.setTextColor(resources.getColor(R.color.tab_indicator_text_color));
            pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            // Register button event handlers
            view.findViewById(R.id.button_poi_camera).setOnClickListener(this);
            view.findViewById(R.id.button_poi_checkin).setOnClickListener(this);
            view.findViewById(R.id.button_poi_quiz).setOnClickListener(this);

            mShowOnMapButton = view.findViewById(R.id.button_poi_showOnMap);
            mShowOnMapButton.setOnClickListener(this);

            // The button is shown only if some selected theme id equals the theme id of one of the
            // POI's themes. Example: selected [3, 7] against POI theme ids [5, 7] gives VISIBLE,
            // while [5] alone gives INVISIBLE, which still keeps the button's space. With no
            // selected ids, the layout's own visibility stays.
            if (mSelectedThemeIds != null && mSelectedThemeIds.size() > 0) {
                List<PoiTheme> poiThemes = ThemeHandler.getPoiThemesByPoiId(mPoi.getId());
                boolean selectedFound = false;
                for (Integer id : mSelectedThemeIds) {
                    for (PoiTheme poiTheme1 : poiThemes) {
                        if (id.intValue() == poiTheme1.getThemeId()) {
                            selectedFound = true;
                        }
                    }
                }
                int visibility = View.INVISIBLE;
                if (selectedFound) {
                    visibility = View.VISIBLE;
                }
                mShowOnMapButton.setVisibility(visibility);
            }

            view.findViewById(R.id.button_poi_facilities).setOnClickListener(this);

            mScrollView = (ScrollView) view.findViewById(R.id.poiDetailScrollview);
            mContactLayout = (LinearLayout) view.findViewById(R.id.contactLayout);
            mOpenClosePanelButton = (ImageView) view.findViewById(R.id.openClosePanelButton);

            SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
            // Registers this fragment so onPanelStateChanged can reset the scroll and icon when
            // the panel collapses.
            slidingLayout.addPanelSlideListener(this);

            Button facilitiesButton = (Button) view.findViewById(R.id.button_poi_facilities);
            Button arButton = (Button) view.findViewById(R.id.button_poi_ar);
            Button gameButton = (Button) view.findViewById(R.id.button_poi_game);
            final Button quizButton = (Button) view.findViewById(R.id.button_poi_quiz);

            // Each present contact field adds one item, in a fixed order. Empty or null fields are
            // skipped.
            mContactItems = new ArrayList<>();

            String phoneNumber = mPoi.getPhoneNumber();
            String address = mPoi.getAddress();
            String internetAddress = mPoi.getInternetAddress();
            String mailAddress = mPoi.getMailAddress();
            String tempHomepage;

            Intent dialIntent = null;
            Intent mailIntent = null;
            Intent homepageIntent = null;
            ContactItem temp;

            if (isValidString(phoneNumber))
            {
                dialIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place a
                // call.
                dialIntent.setData(Uri.parse("tel:" + mPoi.getPhoneNumber()));
                temp = new ContactItem(getString(R.string.btn_poi_details_contact_phone_text), phoneNumber, R.drawable.ic_poi_detail_phone, dialIntent);
                mContactItems.add(temp);
            }

            if (isValidString(address))
            {
                // The address entry shows the address text, but its intent navigates to the POI's
                // coordinates. If no app handles the google.navigation scheme, startActivity
                // throws and onClick shows its error dialog.
                Intent gmapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + mPoi.getLocation().getLatitude() + "," + mPoi.getLocation().getLongitude()));
                temp = new ContactItem(getString(R.string.btn_poi_details_contact_address_text), address, R.drawable.ic_poi_detail_address, gmapIntent);
                mContactItems.add(temp);
            }

            if (isValidString(internetAddress)) {
                String urlPattern = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
                homepageIntent = new Intent(Intent.ACTION_VIEW);
                Boolean isUrlValid = isValidUrl(internetAddress, urlPattern);
                if (!isUrlValid) {
                    tempHomepage = "http://" + internetAddress;
                } else {
                    tempHomepage = internetAddress;
                }
                homepageIntent.setData(Uri.parse(tempHomepage));
                // The subtext shows the address after the scheme has been added, not the raw
                // field.
                temp = new ContactItem(getString(R.string.btn_poi_details_contact_homepage_text), tempHomepage, R.drawable.ic_poi_detail_url, homepageIntent);
                mContactItems.add(temp);
            }

            if (isValidString(mailAddress))
            {
                // Uri.fromParts encodes the address as the mailto part, and the intent is wrapped
                // in a chooser titled "Send Email".
                mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", mailAddress, null));
                temp = new ContactItem(getString(R.string.btn_poi_details_contact_email_text), mailAddress, R.drawable.ic_poi_detail_mail, Intent.createChooser(mailIntent, "Send Email"));
                mContactItems.add(temp);
            }

            int btnSize = getResources().getDimensionPixelSize(R.dimen.facilities_and_contact_icon_size);

            int baseMargin = getResources().getDimensionPixelSize(R.dimen.facilities_and_contact_icon_margin);

            // With no contact items, the spacer is removed so no empty gap is left in the panel.
            if (mContactItems.size() == 0) {
                View spacer = view.findViewById(R.id.contactSpacer);
                spacer.setVisibility(View.GONE);
            } else
            {
                for (int idx = 0; idx < mContactItems.size(); ++idx) {
                    ContactItem item = mContactItems.get(idx);
                    ImageButton imageButton;

                    // Only the last icon gets a right margin of 0, so the row has no trailing gap.
                    // With three items the margins are base, base, 0.
                    int margin = baseMargin;
                    if (idx == mContactItems.size() - 1)
                    {
                        margin = 0;
                    }

                    imageButton = getImageButton(btnSize, margin);

                    imageButton.setImageResource(item.getImageResId());
                    // The ContactItem tag is what sends this icon's clicks to the contact branch
                    // of onClick instead of the id switch.
                    imageButton.setTag(item);
                    imageButton.setOnClickListener(this);
                    mContactLayout.addView(imageButton);
                }
            }

            mWaypoint = (ImageView) view.findViewById(R.id.poiHeading);
            // setImageMatrix only takes effect with the MATRIX scale type, and handleCompassUpdate
            // relies on it to rotate the arrow.
            mWaypoint.setScaleType(ImageView.ScaleType.MATRIX);

            mFacilities = FacilityHandler.getFacilitiesForPoi(mPoi.getId());

            // Hides the facilities button for a null or empty list, so openFacilities is reached
            // from this button only when there are facilities to show.
            if (mFacilities == null || mFacilities.size() == 0) {
                facilitiesButton.setVisibility(View.GONE);
            } else {
                facilitiesButton.setVisibility(View.VISIBLE);
            }

            // Search for related POIs
            mRelatedPois = new ArrayList<>(PoiHandler.getAllRelatedPoisForPoiId(mPoi.getId()));
            if (mRelatedPois != null && mRelatedPois.size() > 0) {
                arButton.setVisibility(View.VISIBLE);
            } else {
                arButton.setVisibility(View.GONE);
            }
            arButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openRelated();
                }
            });

            // Check to see if the POI has any defined games
            final List<Game> games = GameHandler.getGameByPoiId(mPoi.getId());
            // The game button needs the game module enabled and at least one game. A click
            // launches only the first game in the list.
            if (ModuleHandler.getEnabled("MODULE_GAME") && games != null && games.size() > 0) {
                gameButton.setVisibility(View.VISIBLE);
            } else {
                gameButton.setVisibility(View.GONE);
            }
            gameButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), GameActivity.class);
                    intent.putExtra("ARG_GAME_ID", games.get(0).getId());
                    startActivity(intent);
                }
            });

            final Quiz quiz = QuizHandler.getQuizByPoiId(mPoi.getId());
            if (ModuleHandler.getEnabled("MODULE_QUIZ") && quiz != null) {
                quizButton.setVisibility(View.VISIBLE);
            } else {
                quizButton.setVisibility(View.GONE);
            }

            // This listener replaces the fragment-wide listener set on the same button earlier.
            // Quiz clicks therefore open Quiz2Activity here and do not reach the quiz case in
            // onClick.
            quizButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent;
                    intent = new Intent(getActivity(), Quiz2Activity.class);
                    intent.putExtra("ARG_POI_ID", mPoi.getId());
                    intent.putExtra("ARG_QUIZ_ID", quiz.getId());
                    startActivity(intent);
                }
            });

            // Before layout the view's size may still be 0. The pre-draw listener below passes the
            // measured size on every frame.
            mArrowPointer = new ArrowPointer(mWaypoint.getWidth(), mWaypoint.getHeight(), mPoi.getLocation());
            mDistanceLabel = (TextView) view.findViewById(R.id.poi_distanceLabel);

            mWaypoint.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                public boolean onPreDraw()
                {
                    // Returning true lets the frame draw. Because this runs before each draw,
                    // later size changes also reach the pointer.
                    mArrowPointer.update(mWaypoint.getMeasuredWidth(), mWaypoint.getMeasuredHeight());
                    return true;
                }
            });

            // super.onViewCreated is called last, after all views and listeners are set up.
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Builds a square button of the given pixel size with a right margin only. CENTER_INSIDE keeps
     * the icon inside the square without cropping it.
     */
    private ImageButton getImageButton(int size, int margin)
    {
        ImageButton imageButton = new ImageButton(getActivity(), null, R.style.CultureRunActionButton);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(0, 0, margin, 0);
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageButton.setLayoutParams(layoutParams);
        return imageButton;
    }

    /**
     * Rotates the waypoint arrow according to the compass azimuth.
     */
    protected void handleCompassUpdate(Bundle data)
    {
        // The update is dropped when the view has not been set up or the fragment is no longer
        // attached to an activity.
        final int angle = data.getInt("DIRECTION-AZIMUTH");

        if (mWaypoint == null)
            return;
        
        if (getActivity() == null)
            return;

        // runOnUiThread runs the block at once when already on the UI thread, or posts it
        // otherwise. The arrow is redrawn only when calcRotation reports a rotation to apply.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mArrowPointer.update(angle);

                if (mArrowPointer.calcRotation())
                    mWaypoint.setImageMatrix(mArrowPointer.getRotationMatrix());
            }
        });
    }

    /**
     * Stores the newest location, shows the distance to the POI in metres (Location.distanceTo
     * returns metres) in the label, and passes the location to the arrow pointer as well.
     */
    private void locationUpdate(Bundle data)
    {
        // Save current location
        mCurrentLocation = data.getParcelable("LOCATION");

        // Update distance label
        float distance = mCurrentLocation.distanceTo(mPoi.getLocation());
        mDistanceLabel.setText(ContentHandler.formatDistPoiDetail(distance));

        // Give pointer an update
        mArrowPointer.update(mCurrentLocation);
    }

    /**
     * Two checks, each of which shows a dialog and returns false when it fails: first no location
     * yet, then distance above the configured limit. Example: with a limit of 50 and the user 80 m
     * away, the too-far dialog appears.
     */
    private boolean validateIsInRange()
    {
        if (mCurrentLocation == null)
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dnature_app_name)
                    .setMessage(R.string.missing_gps_signal)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return false;
        }

        if (mCurrentLocation.distanceTo(mPoi.getLocation()) > getResources().getInteger(R.integer.poi_action_min_distance_in_meters))
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dnature_app_name)
                    .setMessage(R.string.poi_details_action_too_far_away_text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are dispatched by tag. A null tag means a fixed button, handled by view id. A
        // ContactItem starts its intent, and a Facility shows a toast.
        Object tag = v.getTag();

        if (tag == null)
        {
            // Handle button click
            switch (v.getId())
            {
                case R.id.button_poi_checkin:
                    // Check-in is recorded only when validateIsInRange passes. Otherwise its
                    // dialog is the only feedback.
                    if (!validateIsInRange())
                        break;

                    // Save check-in
                    checkIn();
                    break;

                case R.id.button_poi_camera:
                    takePicture();
                    break;

                case R.id.button_poi_quiz:
                    if (!validateIsInRange())
                        break;

                    startQuiz();
                    break;

                case R.id.button_poi_facilities:
                    openFacilities();
                    break;

                case R.id.button_poi_showOnMap:
                    showOnMap();
                    break;
            }
        }
        else if (tag instanceof ContactItem)
        {
            // Handle contact item
            try
            {
                // Any failure to start the intent, for example when no app can handle it, is
                // caught and reported in a dialog with a fixed message.
                startActivity(((ContactItem) tag).getIntent());
            }
            catch (Exception e)
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dnature_app_name)
                        .setMessage("Handlingen kunne ikke udf\u00f8res.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                e.printStackTrace();
            }
        }
        else if (tag instanceof Facility)
        {
            // Handle facility description
            try
            {
                Facility facility = (Facility) tag;
                // Builds a centred toast with the facility image above its description at 100 by
                // 100 pixels. Any exception in this, such as a missing image path, is caught and
                // only logged.
                Toast toast = Toast.makeText(getActivity(), ContentHandler.getLanguageTextById(facility.getDescriptionTextId()), Toast.LENGTH_SHORT);
                Drawable image = BitmapDrawable.createFromPath(ContentHandler.getBinaryPathById(getActivity(), facility.getImageId()).replace("file://", ""));
                toast.setGravity(Gravity.CENTER, 0, 0);
                View toastLayout = toast.getView();
                TextView toastTV = (TextView) toastLayout.findViewById(android.R.id.message);
                image.setBounds(0, 0, 100, 100);
                toastTV.setCompoundDrawables(null, image, null, null);
                toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
                toastTV.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.ThemeListDrawablePadding));
                toast.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void showOnMap()
    {
        // Hands the POI id to MainActivity, which handles showing it on the map.
        MainActivity.showPoiOnMap(getActivity(), mPoi.getId());
    }

    private void startQuiz()
    {

    }

    private void openRelated()
    {
        // A single-choice list with -1 passed, so nothing is preselected. Picking a row opens a
        // detail screen for that related POI. The neutral button opens AR and the positive button
        // just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems( new ArrayAdapter<Poi>(getActivity(), R.layout.item_related_poi, mRelatedPois)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // A new row is inflated for every call and convertView is not reused.
                        View listItem = inflater.inflate(R.layout.item_related_poi, parent, false);

                        TextView textView = (TextView)listItem.findViewById(R.id.tvName);
                        ImageView imageView = (ImageView)listItem.findViewById(R.id.ivImage);

                        //Bind textview to name:
                        Poi p = getItem(position);
                        textView.setText(ContentHandler.getLanguageTextById(p.getNameTextId()));

                        // An image id of 0 means there is no image. The view is then made
                        // INVISIBLE, so rows keep the same text position.
                        int imageId = p.getBackgroundImageIdForListView();
                        if (imageId != 0)
                        {
                            Bitmap bmp = BitmapFactory.decodeFile(ContentHandler.getBinaryPathById(getActivity(), imageId).replace("file://", ""));
                            Drawable image = new BitmapDrawable(getResources(), bmp);
                            imageView.setImageDrawable(image);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }


                        return listItem;
                    }
                }, -1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(getActivity(), PoiDetailActivity.class);
                        // which is the position in mRelatedPois, the same list the adapter
                        // displays.
                        intent.putExtra("ARG_POI_ID", mRelatedPois.get(which).getId());
                        startActivity(intent);
                    }
                })
                .setTitle(R.string.btn_poi_details_related_pois_text)
                .setNeutralButton(R.string.btn_poi_details_ar_text, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {openAr();}
                })
                .setPositiveButton(android.R.string.cancel, null)
                 .show();
    }

    private void openAr()
    {
        // Asks for camera permission through Dexter before starting AR. When granted, the
        // panicar_enabled flag decides between CameraActivity and ArActivity.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(final PermissionGrantedResponse response) {
                        Intent intent;
                        if (getResources().getBoolean(R.bool.panicar_enabled)) {
                            intent = new Intent(getActivity(), CameraActivity.class);
                        } else {
                            intent = new Intent(getActivity(), ArActivity.class);
                        }

                        // set POI Id for related POIs
                        intent.putExtra("ARG_POI_RELATION_ID", mPoi.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied(final PermissionDeniedResponse response) {
                        // On denial, shows a snackbar with a button that opens the app settings.
                        // The callback's two methods are empty.
                        SnackbarOnDeniedPermissionListener.Builder
                                .with(getView(), getString(R.string.btn_poi_details_ar_text_error))
                                .withOpenSettingsButton(getString(R.string.action_settings))
                                .withCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onShown(final Snackbar snackbar) {}

                                    @Override
                                    public void onDismissed(final Snackbar snackbar, final int event) {}
                                })
                                .build().onPermissionDenied(response);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(final PermissionRequest request, final PermissionToken token) {
                        // Continues the request without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    private void openFacilities()
    {
        // Reuses the TextView from simple_list_item_1 via super.getView, so recycled rows work.
        // The facility image is set as a left compound drawable, sized by ThemeListDrawableSize.
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(new ArrayAdapter<Facility>(getActivity(), android.R.layout.simple_list_item_1, mFacilities) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        TextView textView = (TextView)super.getView(position, convertView, parent);

                        //Simple manual binding:
                        Facility facility = getItem(position);
                        int imageId = facility.getImageId();

                        if (imageId != 0)
                        {
                            Bitmap bmp = BitmapFactory.decodeFile(ContentHandler.getBinaryPathById(getActivity(), imageId).replace("file://", ""));
                            Drawable image = new BitmapDrawable(getResources(), bmp);
                            textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.ThemeListDrawablePadding));
                            int dim = getResources().getDimensionPixelSize(R.dimen.ThemeListDrawableSize);
                            image.setBounds(0, 0, dim, dim);
                            textView.setCompoundDrawables(image, null, null, null);
                        }

                        textView.setText(ContentHandler.getLanguageTextById(facility.getNameTextId()));
                        return textView;
                    }
                }, -1, null)
                .setTitle(R.string.btn_poi_details_facilities_header)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void openContact()
    {
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(new ArrayAdapter<ContactItem>(getActivity(), R.layout.contact_item_layout, mContactItems)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View listItem = inflater.inflate(R.layout.contact_item_layout, parent, false);

                        TextView textView = (TextView)listItem.findViewById(R.id.textView);
                        TextView subTextVIew = (TextView)listItem.findViewById(R.id.textView2);
                        ImageView imageView = (ImageView)listItem.findViewById(R.id.imageView);

                        //Bind textview to name:
                        ContactItem ci = getItem(position);
                        imageView.setImageResource(ci.getImageResId());
                        textView.setText(ci.getText());
                        subTextVIew.setText(ci.getSubText());

                        return listItem;
                    }
                }, -1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            ContactItem item = mContactItems.get(which);
                            startActivity(item.getIntent());
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .setTitle(R.string.btn_poi_details_contact_header)
                .setPositiveButton(android.R.string.cancel, null)
                .show();
    }

    private void checkIn()
    {
        // A POI already checked in only gets an informational dialog. Otherwise the confirmation
        // dialog is shown and the check-in is recorded. show() does not block, so the recording
        // happens right away.
        if (UserDataHandler.getInstance().isCheckedIn(mPoi.getId()))
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getTitle())
                    .setMessage(R.string.poi_details_checkin_already_checkedin)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getTitle())
                    .setMessage(R.string.poi_details_checkin_ok)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            UserDataHandler.getInstance().poiCheckIn(mPoi.getId());
        }
    }

    /**
     * Asks for camera permission, then launches a capture app. The denial and rationale paths
     * match openAr, with their own error text.
     */
    private void takePicture()
    {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(final PermissionGrantedResponse response)
                    {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // resolveActivity guards against having no camera app installed. In that
                        // case nothing is launched and no message is shown.
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
                        {
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    }

                    @Override
                    public void onPermissionDenied(final PermissionDeniedResponse response) {
                        SnackbarOnDeniedPermissionListener.Builder
                                .with(getView(), getString(R.string.btn_poi_details_capture_photo_text_error))
                                .withOpenSettingsButton(getString(R.string.action_settings))
                                .withCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onShown(final Snackbar snackbar) {}

                                    @Override
                                    public void onDismissed(final Snackbar snackbar, final int event) {}
                                })
                                .build().onPermissionDenied(response);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(final PermissionRequest request, final PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .check();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result for this fragment's capture request is handled. Cancelled or
        // other results are ignored.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK)
        {
            Bundle extras = data != null ? data.getExtras() : null;
            // Without an output location the camera returns only a small bitmap, which is put in
            // the gallery here. The message is shown only when that worked.
            Bitmap picture = extras != null ? (Bitmap) extras.get("data") : null;

            Timber.d("We got an image.");

            // insertImage returns null when the save fails, so the dialog appears only after a
            // saved picture.
            if (picture != null && MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), picture, null, null) != null)
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dnature_app_name)
                        .setMessage(getString(R.string.btn_poi_details_picture_saved_in_gallery))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    @Override
    public void onPanelSlide(View view, float v)
    {

    }

    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState panelState, SlidingUpPanelLayout.PanelState panelState2)
    {

        // Only the move to COLLAPSED is handled. The panel's scroll view is returned to the top
        // and the button shows the open icon.
        if (panelState2 == SlidingUpPanelLayout.PanelState.COLLAPSED)
        {
            // scroll to top
            mScrollView.fullScroll(ScrollView.FOCUS_UP);

            mOpenClosePanelButton.setImageResource(R.drawable.ic_poi_open);
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment. FragmentStatePagerAdapter destroys
     * page fragments that leave the screen and keeps their saved state.
     */
    private static class PoiDetailsAdapter extends FragmentStatePagerAdapter
    {
        final Poi mPoi;
        final List<PoiTheme> mPoiThemes;
        final Context mContext;

        public PoiDetailsAdapter(Context context, FragmentManager fm, Bundle args)
        {
            super(fm);

            mPoi = PoiHandler.getPoi(args.getInt("ARG_POI_ID"));
            mPoiThemes = ThemeHandler.getPoiThemesByPoiId(mPoi.getId());
            mContext = context;

            // The visit is recorded when the adapter is constructed, which happens each time
            // onViewCreated builds it.
            UserDataHandler.getInstance().poiVisited(mPoi.getId());
        }

        @Override
        public int getCount()
        {
            // A null theme list gives zero pages, so getPageTitle and getItem are not called.
            return mPoiThemes != null ? mPoiThemes.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            String title = "";

            if (mPoiThemes != null && mPoiThemes.size() > 0)
            {
                // Fetch theme id
                PoiTheme poiTheme = mPoiThemes.get(position);

                // The title is the theme's localized name, with null turned into an empty string.
                // It is then upper-cased in the default locale and given the configured typeface.
                String descr = ContentHandler.getLanguageTextById(ThemeHandler.getTheme(poiTheme.getThemeId()).getNameTextId());
                title = descr == null ? "" : descr;

                return CustomTypefaces.setTextTypeface(title.toUpperCase(Locale.getDefault()), R.string.viewPagerIndicatorTitlesFont);
            }

            return title;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;

            if (mPoiThemes != null && mPoiThemes.size() > 0)
            {
                // Fetch theme id
                PoiTheme poiTheme = mPoiThemes.get(position);
                // Each page gets its PoiTheme and the POI's list-view background image id.
                fragment = ThemeDetailFragment.newInstance(poiTheme, mPoi.getBackgroundImageIdForListView());
            }

            return fragment;
        }
    }
}
