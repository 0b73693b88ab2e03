/*
 * Shows the active game's questions as map markers and as a list, and drives answering them one by
 * one. A question is activated either by a QR scan result or, when scanning is turned off by
 * resource, by tapping its marker within a set distance. Questions that have answers open
 * GameQuestionActivity, and the chosen answer id comes back through onActivityResult; questions
 * without answers are marked answered at once. Each step then dims the marker and rebuilds the
 * list, and once every question is answered it ends the game, logs the score and opens the result
 * screen. State is shared through GameHelper (active game, active question, question list) and
 * through currentMarkers, which links question ids to markers. A 500 ms timer shows the elapsed
 * game time until the game has an end time.
 */
package dk.oblarel.dnature2.views.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.handlers.ConfigHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GameHandler;
import dk.oblarel.dnature2.handlers.MapHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.helpers.GameHelper;
import dk.oblarel.dnature2.helpers.MapHelper;
import dk.oblarel.dnature2.helpers.mapoverlay.MapOptionsHelper;
import dk.oblarel.dnature2.maps.MapMarkerInformation;
import dk.oblarel.dnature2.models.Game;
import dk.oblarel.dnature2.models.GameAnswer;
import dk.oblarel.dnature2.models.GameQuestion;
import dk.oblarel.dnature2.models.Map;
import dk.oblarel.dnature2.views.GamePoiItem;
import dk.oblarel.mapdownloader.MapDownloader;
import dk.oblarel.mapdownloader.MapInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class GameMapActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener{

    protected TextView textViewAccumilatedGameTime;

    protected GoogleMap mGoogleMap;
    protected MapFragment mapFragment;
    /**
     * Maps each question id to its marker. Only questions with positive latitude and longitude get
     * an entry, so lookups for any other question return null.
     */
    protected Hashtable<Integer, Marker> currentMarkers;
    /**
     * Collects the marker positions and the user's location in initGameMap; mapZoom fits the
     * camera to whatever it holds.
     */
    protected LatLngBounds.Builder builder;
    protected ImageButton imageButtonScan;
    protected LinearLayout linearLayoutGameQuestionList;
    protected Button buttonGameResultButton;

    private ImageButton mapLayerTypeButton;
    private MapOptionsHelper mapOptionsHelper;

    // Map cache downloader
    protected MapDownloader mapDownloader;

    protected MapHelper mapHelper;

    /**
     * Request codes that let onActivityResult tell an answer result from a QR scan result.
     */
    private static int GAMEQUESTION_INTENT = 2;
    private static int SCAN_INTENT = 1;

    /**
     * When true, the scan button is hidden and marker taps activate questions instead. When false,
     * marker taps get only the map's default handling.
     */
    private boolean mQRDisabled;

    /**
     * Read once in onCreate; the clock timer reads its elapsed time and end time on every tick.
     */
    private Game mActiveGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_map);

        mQRDisabled = getResources().getBoolean(R.bool.game_qr_disabled);

        mapHelper = new MapHelper(this);

        mActiveGame = GameHelper.getActiveGame();

        // add back button to actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set header from game information
        setActionBarTitle(ContentHandler.getLanguageTextById(mActiveGame.getNameTextId()));


        currentMarkers = new Hashtable<Integer, Marker>();

        this.builder = LatLngBounds.builder();

        // Every known map's information goes to the downloader. A null list from MapHandler leaves
        // the downloader with an empty list.
        ArrayList<MapInformation> mapInfo = new ArrayList<>();
        List<Map> maps = MapHandler.getAllMap();
        if(maps != null) {
            for (Map map : maps) {
                mapInfo.add(map.getMapInformation());
            }
        }

        this.mapDownloader = new MapDownloader(this, mapInfo, getResources().getBoolean(R.bool.content_is_online));

        imageButtonScan  = (ImageButton) findViewById(R.id.imageButtonScan);
        // Scanning needs the camera permission first. GameQRActivity opens only when the
        // permission is granted, and its result comes back under SCAN_INTENT.
        imageButtonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check camera permissions
                Dexter.withActivity(GameMapActivity.this)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent =  new Intent(GameMapActivity.this, GameQRActivity.class);
                                GameMapActivity.this.startActivityForResult(intent, SCAN_INTENT);

                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // On denial a snackbar shows the error text and offers a button
                                // that opens the settings; no scan is started.
                                SnackbarOnDeniedPermissionListener.Builder.with(imageButtonScan, GameMapActivity.this.getString(R.string.btn_poi_details_ar_text_error))
                                        .withOpenSettingsButton(GameMapActivity.this.getString(R.string.action_settings))
                                        .withCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onShown(Snackbar snackbar) {
                                            }

                                            @Override
                                            public void onDismissed(Snackbar snackbar, int event) {
                                            }
                                        })
                                        .build()
                                        .onPermissionDenied(response);
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Goes on with the request without a rationale of its own, so the
                                // system permission dialog is shown.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        imageButtonScan.setVisibility(mQRDisabled ? View.GONE : View.VISIBLE);

        textViewAccumilatedGameTime = (TextView) findViewById(R.id.textViewAccumilatedGameTime);

        linearLayoutGameQuestionList  = (LinearLayout) findViewById(R.id.linearLayoutGameQuestionList);

        buttonGameResultButton  = (Button) findViewById(R.id.buttonGameResultButton);
        buttonGameResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goto game result activity
                Intent gameResultActivity =  new Intent(GameMapActivity.this, GameResultActivity.class);
                GameMapActivity.this.startActivity(gameResultActivity);
            }
        });

        this.mapHelper = new MapHelper(this);
        mapLayerTypeButton = (ImageButton) findViewById(R.id.mapLayerTypeButton);
        // The chooser button is wired and made visible only when ConfigHandler reports
        // MAP_CHOOSER_ACTIVE as enabled.
        if (ConfigHandler.getEnabled("MAP_CHOOSER_ACTIVE", true)) {
            mapLayerTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mapOptionsHelper.showChooser(getSupportFragmentManager(), -1, new MapOptionsHelper.MapOverlayCallback() {
                        @Override
                        public void onSetType(int mapType) {
                        }

                        @Override
                        public void onSetOverlayEnabled(Map map, boolean enable) {
                            // Turning an overlay off removes that map's overlays through the
                            // downloader; turning it on lets mapHelper add them to mGoogleMap.
                            if (mapDownloader != null) {
                                if (!enable) {
                                    mapDownloader.removeMapOverlays(map.getMapInformation());
                                } else {
                                    mapHelper.handleMapOverlays(mapDownloader, mGoogleMap, map);
                                }
                            }
                        }
                    });
                }
            });

            mapLayerTypeButton.setVisibility(View.VISIBLE);
        }

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.googleMapGameFragment);
        mGoogleMap = mapFragment.getExtendedMap();

        // Sanity check
        if (mGoogleMap != null) {
            // All map-dependent setup below, including markers, the clock timer and the
            // result-button check, runs only when the extended map is available.
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.setOnMyLocationChangeListener(DNature2Application.getInstance());

            // listen to click events
            mGoogleMap.setOnMarkerClickListener(this);

            // mapOptionsHelper is created only here, so the chooser button's listener relies on
            // the map being available.
            this.mapOptionsHelper = new MapOptionsHelper(this, mGoogleMap);

            UiSettings settings = mGoogleMap.getUiSettings();

            settings.setZoomControlsEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            settings.setMapToolbarEnabled(false);

            if (MainActivity.sMapDownloader != null) {
                MainActivity.sMapDownloader.setMapOverlays(mGoogleMap, false, false, null, null);
            }

            // Get selected game ID
            Intent intent = getIntent();
            // Defaults to 0 when the extra is absent. initGameMap builds its markers from
            // GameHelper's active question list.
            int gameId = intent.getIntExtra("ARG_GAME_ID", 0);

            // update view
            initGameMap(gameId);

            final Handler handler = new Handler();

            // The pattern m:ss turns the elapsed milliseconds into minutes and seconds; for
            // example, 75000 ms is shown as 1:15.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("m:ss");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViewAccumilatedGameTime.setText(simpleDateFormat.format(new Date(mActiveGame.getElapsedTime())));

                    // Post the next update to the message queue with a delay of 500 ms
                    // while the game has not ended

                    if(mActiveGame.getEndTime() == 0) {
                        handler.postDelayed(this, 500);
                    }else {
                        handler.removeCallbacks(this);
                    }
                }
            }, 500);

            // Covers a game whose questions were all answered before this screen opened, so the
            // result button is shown without a new answer.
            if(GameHelper.isQuestionsAnswered()) {
                buttonGameResultButton.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public void onBackPressed()
    {
        // Leaving needs confirmation. No closes only the dialog, and the game map stays open.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.gamePopupExitTitle)
                .setMessage(R.string.dialog_confirm_exit)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // get active question
        GameQuestion gameQuestion = GameHelper.getActiveQuestion();

        // did the user press back?
        if(intent == null || resultCode == RESULT_CANCELED) return;

        // A question result carries the chosen answer id. An unknown id, or 0 when the extra is
        // absent, stores no answer, but the next step still runs and dims the marker and rechecks
        // completion.
        if(requestCode == GAMEQUESTION_INTENT)
        {
            if(resultCode == RESULT_OK)
            {
                // update result in persistent storage
                GameAnswer gameAnswer = GameHandler.getGameAnswerById(intent.getIntExtra("answerId", 0));

                if(gameAnswer != null)
                {
                    gameQuestion.setGameAnswer(gameAnswer);
                    GameHelper.updateGameQuestion(gameQuestion);
                }

                doGameNextStep(gameQuestion);

            }
        }
        else if(requestCode == SCAN_INTENT){
            if(resultCode == RESULT_OK)
            {
                // Defaults to 0 when the scanner returns no id. In that case no question matches,
                // and whichever question was active before stays active.
                int questionId = intent.getIntExtra("questionId", 0);
                // The scanned question becomes the active one, as a marker tap makes it.
                for (GameQuestion question : GameHelper.getActiveQuestions())
                {
                    if (question.getId() == questionId)
                    {
                        GameHelper.setActiveQuestion(question);
                    }
                }
                doActivateGameQuestion(GameHelper.getActiveQuestion(), questionId);
            }
        }
    }

    /**
     * Questions with answers open GameQuestionActivity. That screen shows GameHelper's active
     * question, not the questionId extra, so callers must set the question active first. Questions
     * without answers count as answered at once.
     */
    private void doActivateGameQuestion(GameQuestion gameQuestion, int questionId)
    {
        List<GameAnswer> gameAnswerList = GameHandler.getGameAnswerByGameQuestionId(questionId);

        if(!gameAnswerList.isEmpty()) {
            // goto game question activity
            Intent gameQuestionActivity = new Intent(GameMapActivity.this, GameQuestionActivity.class);
            gameQuestionActivity.putExtra("questionId", questionId);
            startActivityForResult(gameQuestionActivity, GAMEQUESTION_INTENT);
        }
        else {
            // mark question as answered and continue with the game
            gameQuestion.setIsAnswered();
            GameHelper.updateGameQuestion(gameQuestion);
            doGameNextStep(gameQuestion);
        }
    }

    private void doGameNextStep(GameQuestion gameQuestion)
    {
        // Runs after each answered question. On the last answer it sets the end time, which stops
        // the clock timer from onCreate; it also logs the correct-answer count for the game's POI
        // and opens the result screen.
        updateGameMarker(gameQuestion);

        // update list (background of answered questions)
        initGamePoiIcons();

        // check if game is complete
        if (GameHelper.isQuestionsAnswered()) {

            GameHelper.getActiveGame().setEndTime();

            buttonGameResultButton.setVisibility(View.VISIBLE);

            Game poiGame = GameHelper.getActiveGame();

            UserDataHandler.getInstance().gameLog(poiGame.getPoiId(), poiGame.getId(),GameHelper.getAmountOfCorrectAnswers());

            // goto game result activity
            Intent gameResultActivity =  new Intent(GameMapActivity.this, GameResultActivity.class);
            GameMapActivity.this.startActivity(gameResultActivity);

        }
    }

    protected void updateGameMarker(GameQuestion gameQuestion)
    {
        // Questions without positive coordinates have no marker, so nothing is dimmed for them. An
        // alpha of 0.3 marks a marker as done.
        Marker marker = this.currentMarkers.get(gameQuestion.getId());

        if(marker != null)
            marker.setAlpha(0.3f);

    }

    protected void initGamePoiIcons()
    {
        // The list is rebuilt from scratch, so repeated calls after each answer don't duplicate
        // items.
        linearLayoutGameQuestionList.removeAllViews();

        List<GameQuestion> gameQuestionList = GameHelper.getActiveQuestions();

        for (final GameQuestion gameQuestion : gameQuestionList) {

            GamePoiItem gameQuestionButtonItem = new GamePoiItem(this, gameQuestion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only questions that got a marker in initGameMap can move the camera. The
                    // marker is found through the clicked view's tag, which must equal the
                    // question-id key in currentMarkers.
                    if(gameQuestion.getLatitude() > 0 && gameQuestion.getLongitude() > 0) {

                        Marker marker = GameMapActivity.this.currentMarkers.get(v.getTag());

                        if (marker != null) {
                            // newLatLng centres the camera on the marker and keeps the current
                            // zoom.
                            CameraUpdate c = CameraUpdateFactory.newLatLng(marker.getPosition());
                            GameMapActivity.this.mGoogleMap.moveCamera(c);
                        }
                    }
                }
            });

            linearLayoutGameQuestionList.addView(gameQuestionButtonItem);

        }
    }

    protected void initGameMap(int gameId)
    {
        List<GameQuestion> gameQuestionList = GameHelper.getActiveQuestions();

        for (GameQuestion gameQuestion : gameQuestionList) {
            // A question needs both coordinates above zero to get a marker; other questions appear
            // only in the list.
            if (gameQuestion.getLongitude() > 0 && gameQuestion.getLatitude() > 0) {

                String path = null;

                int iconImageId = gameQuestion.getIconImageId();

                // An icon id of 0 or less leaves path null.
                if(iconImageId > 0)
                    path = ContentHandler.getBinaryPathById(this, iconImageId);

                // The question object is passed in here; onMarkerClick casts the marker data's
                // getObject() back to GameQuestion.
                MapMarkerInformation mapMarkerInformation = mapHelper.createMapMarkerInfo(
                        gameQuestion,
                        3,
                        gameQuestion.getLatitude(),
                        gameQuestion.getLongitude(),
                        path,
                        ContentHandler.getLanguageTextById(gameQuestion.getNameTextId()),
                        "",
                        0);

                Marker marker = mapHelper.addMarkerFromMapMarkerInfo(mapMarkerInformation, mGoogleMap, getResources(),
                        getResources().getBoolean(R.bool.adjust_marker_icons));

                builder.include(marker.getPosition());

                // add item to hashtable
                this.currentMarkers.put(gameQuestion.getId(), marker);
            }
        }

        // add user location to map bounds
        if(DNature2Application.getInstance().getCurrentLocation() != null) {
            builder.include(new LatLng(DNature2Application.getInstance().getCurrentLocation().getLatitude(),DNature2Application.getInstance().getCurrentLocation().getLongitude()));
        }

        // Without a marker or a user location the bounds stay empty and there is nothing to fit.
        final boolean hasBounds = !currentMarkers.isEmpty() || DNature2Application.getInstance().getCurrentLocation() != null;

        // The bounds fit and the list build are both posted; the first try runs after 250 ms.
        final Handler waitMapHandler = new Handler();
        waitMapHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The camera can only fit the bounds once the map view is laid out and visible, so
                // this check is repeated every 250 ms, and the question list is built only after
                // it succeeds or when there are no bounds to fit.
                if (hasBounds && !mapZoom()) {
                    // Retry with a delay of 250 ms until the map is ready

                    waitMapHandler.postDelayed(this, 250);
                } else {
                    initGamePoiIcons();
                }
            }
        }, 250);
    }

    /**
     * Returns true only once the camera fit has started. newLatLngBounds with 50 px padding throws
     * while the map has no size yet, and build() throws when nothing was included. Both cases are
     * caught as false, so initGameMap retries, and its hasBounds check keeps the empty case from
     * retrying forever.
     */
    private boolean mapZoom()
    {
        // Handles zoom snapping to bounds onCreate()
        if (mapFragment != null && mapFragment.getView() != null && mapFragment.getView().getVisibility() == View.VISIBLE) {
            try {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            }catch (Exception ex){
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // markers only activate questions when QR scanning is disabled
        if(!mQRDisabled)
            return false;

        // nothing to do when all questions are answered
        if(GameHelper.isQuestionsAnswered())
            return false;

        // get marker information
        MapMarkerInformation markerInformation = (MapMarkerInformation)marker.getData();

        if(markerInformation == null)
            return false;

        // validate distance

        int activeDistance = getResources().getInteger(R.integer.game_question_active_distance);

        // The provider name is only a label; this Location just carries the marker's coordinates
        // for distanceTo.
        Location markerLocation = new Location("dummyprovider");
        markerLocation.setLatitude(markerInformation.getLatitude());
        markerLocation.setLongitude(markerInformation.getLongitude());

        Location currentLocation = DNature2Application.getInstance().getCurrentLocation();

        // no known user location yet
        if(currentLocation == null)
            return false;

        // inactive
        if(currentLocation.distanceTo(markerLocation) > activeDistance)
            return false;

        // search for question id

        GameQuestion question = (GameQuestion)markerInformation.getObject();


        // set this question as active
        GameHelper.setActiveQuestion(question);

        // handle
        doActivateGameQuestion(GameHelper.getActiveQuestion(), question.getId());

        // Always false, so the map's default marker tap handling still runs after any activation.
        return false;
    }

    @Override
    protected void sendToGoogleAnalytics() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow goes through the same exit confirmation as the back key. False
        // is returned for every item.
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return false;
    }
}
