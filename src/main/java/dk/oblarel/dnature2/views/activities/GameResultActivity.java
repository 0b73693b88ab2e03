/*
 * Shows the outcome of a finished quiz, or of a game opened from the logbook, next to online
 * highscores, and lets the player submit the score under a name. onCreate fills the per-question
 * list and score texts from GameHelper, or in logbook mode builds a bare GameResult from the
 * stored user key. It then calls initOnlineActivities at once, or polls connectivity until a
 * network appears. initOnlineActivities fetches highscores through loadHighscores and wires the
 * period picker. Submission runs displayNamePopup, then submitResult, then reloads highscores and
 * rebuilds the options menu so the share item gets the new user key; activeGameResult is shared by
 * all these steps and is replaced after a successful submit.
 */
package dk.oblarel.dnature2.views.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GameHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.handlers.rest.ServiceHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.helpers.GameHelper;
import dk.oblarel.dnature2.models.Game;
import dk.oblarel.dnature2.models.GameQuestion;
import dk.oblarel.dnature2.models.GameResult;
import dk.oblarel.dnature2.models.json.QuizGameResult;
import dk.oblarel.dnature2.models.json.QuizResult;
import dk.oblarel.dnature2.models.json.QuizSubmit;
import dk.oblarel.dnature2.models.json.RootElement;
import dk.oblarel.dnature2.models.json.SubmitResult;
import dk.oblarel.dnature2.views.GameResultHighscoreItem;
import dk.oblarel.dnature2.views.GameResultListItem;
import dk.oblarel.toolbox.helpers.DateHelper;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * View for showing result of a quiz. Combines the users result and the
 * highscores.
 */
public class GameResultActivity extends BaseActivity {
    /**
     * True when started with ARG_FROM_LOGBOOK; then no per-question list is built, the submit
     * button and details section are hidden, and no share menu is created.
     */
    private boolean mFromLogbook;
    /**
     * Period value passed to the highscore request; it starts at 365 and is replaced by the number
     * parsed from the item chosen in the period dialog.
     */
    int PERIOD_INTERVAL = 365;
    private Game activeGame;
    /**
     * Result being shown and submitted; its user key decides whether personal highscore rows and
     * the share item appear. It is replaced by the server's copy after a successful submit.
     */
    private GameResult activeGameResult;
    private ShareActionProvider mShareActionProvider;
    protected TextView textViewGameResultCorrectAnswers;
    protected TextView textViewGameResultAccumilatedTime;
    protected TextView textViewGameResultOnlineStatus;
    protected Button buttonGameResultSubmit;
    protected Button buttonGameResultPeriod;
    protected LinearLayout linearLayoutGameResult;
    protected LinearLayout linearLayoutGameHighscore;
    protected LinearLayout linearLayoutUserGameHighscore;
    protected LinearLayout linearLayoutUserGameHighscores;
    protected RelativeLayout relativeLayoutOnlineActions;
    protected RelativeLayout relativeLayoutDetails;
    protected ImageView imageViewGameResultBackgroundImage;
    /**
     * The pattern m:ss formats a millisecond duration as minutes and seconds, e.g. 95000 ms gives
     * 1:35.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Rebuilt from scratch on every highscore response; each item's rank is its 1-based position
     * in the server's list.
     */
    private ArrayList<GameResult> highscores;
    /**
     * The player's own result rows, with rank copied from the server; filled only when a user key
     * exists.
     */
    private ArrayList<GameResult> userhighscorelist;
    // Stores the selected item from the Period combo box.
    private int mSelectedPeriodItem = 0;

    @Override
    protected void sendToGoogleAnalytics() {
        // Falls back to id 0 and no name when no game is active.
        GoogleAnalyticsHandler.getInstance(this).logEvent("view_item", ((activeGame != null) ? activeGame.getId() : 0),
                (activeGame != null) ? ContentHandler.getLanguageTextById(activeGame.getNameTextId()) : null, GoogleAnalyticsHandler.ContentType.GAME_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_result);
        mFromLogbook = getIntent().getBooleanExtra("ARG_FROM_LOGBOOK", false);
        linearLayoutGameResult = (LinearLayout) findViewById(R.id.linearLayoutGameResult);
        linearLayoutGameHighscore = (LinearLayout) findViewById(R.id.linearLayoutGameHighscore);
        linearLayoutUserGameHighscore = (LinearLayout) findViewById(R.id.linearLayoutUserGameHighscore);
        linearLayoutUserGameHighscores = (LinearLayout)findViewById(R.id.linearLayoutUserGameHighscores);
        relativeLayoutOnlineActions = (RelativeLayout) findViewById(R.id.relativeLayoutOnlineActions);
        relativeLayoutDetails = (RelativeLayout) findViewById(R.id.relativeLayoutDetails);
        imageViewGameResultBackgroundImage = (ImageView) findViewById(R.id.imageViewGameResultBackgroundImage);
        textViewGameResultCorrectAnswers = (TextView) findViewById(R.id.textViewGameResultCorrectAnswers);
        textViewGameResultAccumilatedTime = (TextView) findViewById(R.id.textViewGameResultAccumilatedTime);
        buttonGameResultSubmit = (Button) findViewById(R.id.buttonGameResultSubmit);
        buttonGameResultSubmit.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          displayNamePopup();
                                                      }
                                                  }
        );
        buttonGameResultPeriod = (Button) findViewById(R.id.buttonGameResultPeriod);
        textViewGameResultOnlineStatus = (TextView) findViewById(R.id.textViewGameResultOnlineStatus);
        CustomTypefaces.setTypeFace(textViewGameResultCorrectAnswers, R.string.game_font);
        CustomTypefaces.setTypeFace(textViewGameResultOnlineStatus, R.string.game_font);
        CustomTypefaces.setTypeFace(textViewGameResultAccumilatedTime, R.string.game_font);
        // The up arrow is handled in onOptionsItemSelected, where it acts like Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);

        }

        highscores = new ArrayList<>();
        userhighscorelist = new ArrayList<>();
        simpleDateFormat = new SimpleDateFormat("m:ss");
        if (mFromLogbook) {
            // Logbook mode: only the game id and the user key stored for that game at submit time
            // are known, so the per-question list and score texts stay empty.
            int gameId = getIntent().getIntExtra("ARG_GAME_ID", 0);
            activeGame = GameHandler.getGameById(gameId);
            activeGameResult = new GameResult();
            activeGameResult.setGameId(gameId);
            activeGameResult.setUserKey(UserDataHandler.getInstance().getGameUserKey(gameId));
        } else {
            // Fresh game: the game and result are the ones GameHelper holds for the play just
            // finished.
            activeGame = GameHelper.getActiveGame();
            activeGameResult = GameHelper.getGameResult();
            if (GameHelper.isQuestionsAnswered()) {
                int questionIndex = 0;
                for (GameQuestion question : GameHelper.getActiveQuestions()) {
                    // The flag is false only for the last question, e.g. with three questions it
                    // goes true, true, false.
                    GameResultListItem resultListItem = new GameResultListItem(this, question, ++questionIndex < GameHelper.getActiveQuestions().size());
                    linearLayoutGameResult.addView(resultListItem);
                }
                // The cast drops any fractional part, so 66.7 shows as 66%.
                textViewGameResultCorrectAnswers.setText((int) GameHelper.getPercentSolved() + "%");
                // Elapsed milliseconds are wrapped in a Date so the m:ss pattern can format them.
                textViewGameResultAccumilatedTime.setText(simpleDateFormat.format(new Date(activeGame.getElapsedTime())));
            } else
                Timber.d("Questions unanswered but we are at gameresults!!!");
        }
        // Set the game's background image if the game has an id
        if (activeGame != null && activeGame.getId() > 0) {
            ContentHandler.setImage(this, imageViewGameResultBackgroundImage, activeGame.getBackgroundImageId(), false,R.drawable.background_placeholder, null);
        }

        // Handle offline
        if (!isOnline()) {
            // While offline the online actions are hidden and a status text is shown. Connectivity
            // is checked every 2000 ms until the screen closes, and the online part is set up on
            // the first check that finds a network.
            relativeLayoutOnlineActions.setVisibility(View.INVISIBLE);
            textViewGameResultOnlineStatus.setText(R.string.gameResultOnlineStatus);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A closed screen stops checking.
                    if (isFinishing()) {
                        return;
                    }
                    if (!isOnline()) {
                        handler.postDelayed(this, 2000);
                    } else {
                        // Empty status-text on invocation
                        handler.removeCallbacks(this);
                        initOnlineActivities();
                    }
                }
            }, 2000);
        } else {
            initOnlineActivities();
        }
    }

    /**
     * Asks for the name to submit under, prefilled with the name saved by the last successful pass
     * through submitResult, or empty if there is none.
     */
    private void displayNamePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.game_username_dialog, null);
        builder.setView(dialogView);
        final EditText submitResultUsername = (EditText) dialogView.findViewById(R.id.submitResultUsername);
        submitResultUsername.setText(Config.getConfiguration(this, "USER_NAME", ""));
        builder.setTitle(R.string.gameResultSubmitPopupTitle);
        // Add action buttons
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String username = submitResultUsername.getText().toString();
                        // An empty entry leaves any earlier username in place; if there is none,
                        // submitResult opens this dialog again.
                        if (username.length() > 0) {
                            activeGameResult.setUsername(username);
                        }
                        submitResult();
                        dialog.dismiss();

                    }
                }
        );
        // Cancel submits nothing, and the submit button stays visible.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
        );

        builder.create().show();
        // Focus and the soft keyboard are requested 200 ms after the dialog is shown.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitResultUsername.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(submitResultUsername, InputMethodManager.SHOW_IMPLICIT);
            }
        }
                , 200);
    }

    /**
     * Prerequisite: the device is online.
     */
    private void initOnlineActivities() {
        // This also runs from the connectivity poll in onCreate, so it is where the status text is
        // cleared and the online section revealed.
        loadHighscores();
        textViewGameResultOnlineStatus.setText("");
        relativeLayoutOnlineActions.setVisibility(View.VISIBLE);
        if (mFromLogbook) {
            relativeLayoutDetails.setVisibility(View.GONE);
            buttonGameResultSubmit.setVisibility(View.GONE);
        } else {
            // Shown only while GameHelper reports no submitted result.
            buttonGameResultSubmit.setVisibility(GameHelper.getIsResultSubmitted() ? View.GONE : View.VISIBLE);
        }

        // adapter for the drop down
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.game_result_period_items, android.R.layout.simple_list_item_single_choice);
        // Handle dialog for period:
        buttonGameResultPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the previous choice checked; choosing an entry closes it
                // and reloads highscores with the new period.
                new AlertDialog.Builder(GameResultActivity.this)
                        .setSingleChoiceItems(adapter, mSelectedPeriodItem, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                mSelectedPeriodItem = item;
                                String selectedItem = (String) adapter.getItem(item);
                                buttonGameResultPeriod.setText(selectedItem);
                                PERIOD_INTERVAL = Integer.parseInt(selectedItem);
                                loadHighscores();
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    // Populates the highscore lists
    private void loadHighscores() {


        // Computed before the request, so the response handler uses the key as it was at call
        // time; true only for a non-null, non-empty key.
        final boolean showUserGameResults = activeGameResult.getUserKey() != null &&
                activeGameResult.getUserKey().length()>0 ? true : false;

        // Passes the game id, the period, the user key and three counts read from integer
        // resources; activeGame must be set here.
        ServiceHandler.getInstance(this).getGameResults(activeGame.getId(),
                PERIOD_INTERVAL,
                0,
                getResources().getInteger(R.integer.game_amount_of_highscores),
                activeGameResult.getUserKey(),
                getResources().getInteger(R.integer.game_amount_userresults_before),
                getResources().getInteger(R.integer.game_amount_userresults_after),
                new retrofit2.Callback<QuizResult>() {
                    @Override
                    public void onResponse(Call<QuizResult> call,
                                           Response<QuizResult> response) {
                        // Old rows are cleared before the body is checked, so a reply with no body
                        // leaves both lists blank rather than stale.
                        highscores.clear();
                        linearLayoutGameHighscore.removeAllViews();

                        userhighscorelist.clear();
                        linearLayoutUserGameHighscore.removeAllViews();

                        QuizResult quizResult = response.body();
                        if (quizResult == null) {
                            return;
                        }

                        // Read highscoreitems
                        int itemrank = 0;
                        // Ranks are counted locally in server order: the first item gets 1, the
                        // second 2, and so on.
                        for (QuizGameResult quizGameResult : quizResult.getGameResults()) {
                            GameResult highscoreItem = new GameResult();
                            itemrank++;
                            highscoreItem.setRank(itemrank);
                            highscoreItem.setAmountOfCorrectAnswers(quizGameResult.getAmountOfCorrectAnswers());
                            highscoreItem.setAmountOfQuestions(quizGameResult.getAmountOfQuestions());
                            highscoreItem.setCompletedDate(DateHelper.jd2d(quizGameResult.getCompletedDate()));
                            highscoreItem.setDuration(quizGameResult.getDuration().intValue());
                            highscoreItem.setQuizId(quizGameResult.getQuizId());
                            highscoreItem.setId(quizGameResult.getId());
                            highscoreItem.setUserKey(quizGameResult.getUserKey());
                            highscoreItem.setUsername(quizGameResult.getUsername());
                            highscores.add(highscoreItem);
                        }

                        if (showUserGameResults) {
                            // Read user highinscoreitems
                            for (QuizGameResult userQuizGameResult : quizResult.getUserGameResults()) {
                                GameResult highscoreItem = new GameResult();
                                highscoreItem.setAmountOfCorrectAnswers( userQuizGameResult.getAmountOfCorrectAnswers() );
                                highscoreItem.setAmountOfQuestions( userQuizGameResult.getAmountOfQuestions() );
                                highscoreItem.setCompletedDate( DateHelper.jd2d( userQuizGameResult.getCompletedDate() ) );
                                highscoreItem.setDuration( userQuizGameResult.getDuration().intValue() );
                                highscoreItem.setQuizId( userQuizGameResult.getQuizId() );
                                highscoreItem.setId(userQuizGameResult.getId());
                                highscoreItem.setUserKey( userQuizGameResult.getUserKey() );
                                highscoreItem.setUsername(userQuizGameResult.getUsername());
                                // Unlike the top list, rank here is copied from the server rather
                                // than counted.
                                highscoreItem.setRank(userQuizGameResult.getRank());
                                userhighscorelist.add(highscoreItem);
                            }
                        }

                        if (highscores.size() > 0) {
                            Context context = getApplicationContext();
                            int i = 0;
                            for (GameResult highscoreItem : highscores) {
                                // The flag is false only for the last row; i, already incremented,
                                // serves as the displayed rank and matches setRank above.
                                GameResultHighscoreItem highscoreDetails = new GameResultHighscoreItem(context, highscoreItem, ++i < highscores.size(), i );
                                linearLayoutGameHighscore.addView(highscoreDetails);
                            }
                        }
                        if (showUserGameResults) {
                            Context context = getApplicationContext();
                            int i = 0;
                            for (GameResult userHighscoreItem : userhighscorelist) {
                                // Here the server rank is passed instead of the row position.
                                GameResultHighscoreItem highscoreDetails = new GameResultHighscoreItem(context, userHighscoreItem, ++i < userhighscorelist.size(),userHighscoreItem.getRank() );
                                linearLayoutUserGameHighscore.addView(highscoreDetails);
                            }
                            linearLayoutUserGameHighscores.setVisibility(View.VISIBLE);
                        } else {
                            // Hide view that contain all user scores if there are none.
                            linearLayoutUserGameHighscores.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFailure(Call<QuizResult> call, Throwable t) {
                        // A failure only logs; the lists keep whatever the previous load showed.
                        Timber.d("Failed retrieving highscores: %s", t.getMessage());
                    }
                });
    }

    /**
     * Submits only with a non-empty username; otherwise it reopens the name dialog, whose OK
     * button calls back here.
     */
    private void submitResult() {
        if (activeGameResult.getUsername()!=null && activeGameResult.getUsername().length()>0) {
            // Saved so the next name dialog is prefilled.
            Config.setConfiguration(this,"USER_NAME", activeGameResult.getUsername());

            // Completion time is sent as its epoch milliseconds wrapped as /Date(...+0000)/, e.g.
            // 1234 ms gives /Date(1234+0000)/.
            RootElement rootElement = new RootElement(
                    activeGameResult.getAmountOfCorrectAnswers(),
                    activeGameResult.getAmountOfQuestions(),
                    "/Date("+activeGameResult.getCompletedDate().getTime()+"+0000)/",
                    Long.valueOf(activeGameResult.getDuration()),
                    null,
                    0,
                    activeGameResult.getQuizId(),
                    activeGameResult.getUserKey(),
                    activeGameResult.getUsername());
            QuizSubmit quizSubmit = new QuizSubmit(rootElement);

            // The game's submit token goes with the request.
            ServiceHandler.getInstance(this).putGameResults(activeGame.getId(), activeGame.getSubmitToken(), quizSubmit, new retrofit2.Callback<SubmitResult>() {
                @Override
                public void onResponse(Call<SubmitResult> call,
                                       Response<SubmitResult> response) {
                    // A reply without a body changes nothing, so the submit button stays and the
                    // user can try again.
                    if ( response.body()!=null ) {
                        SubmitResult gameSubmitResult = response.body();

                        GameHelper.setResultIsSubmitted();
                        buttonGameResultSubmit.setVisibility(View.GONE);
                        // Confirm submission with a toast
                        Toast.makeText(getApplicationContext(), R.string.gameResultHighscoreSubmitConfirm,Toast.LENGTH_SHORT).show();

                        // Set values in activeGameResult to values returned from service (eg. Id, date, ...)
                        GameResult gameResult = new GameResult();
                        gameResult.setAmountOfCorrectAnswers( gameSubmitResult.getAmountOfCorrectAnswers() );
                        gameResult.setAmountOfQuestions( gameSubmitResult.getAmountOfQuestions() );
                        gameResult.setCompletedDate( DateHelper.jd2d(gameSubmitResult.getCompletedDate()) );
                        gameResult.setDuration(gameSubmitResult.getDuration().intValue());
                        gameResult.setGameId(gameSubmitResult.getGameId());
                        gameResult.setId(gameSubmitResult.getId());
                        gameResult.setUserKey(gameSubmitResult.getUserKey());
                        gameResult.setUsername(gameSubmitResult.getUsername());
                        // GameHelper stores the server's copy, and its return value becomes the
                        // active result, so later reloads and the share item use the
                        // server-assigned user key.
                        activeGameResult = GameHelper.setGameResult( gameResult );

                        // Save userkey for this game
                        UserDataHandler.getInstance().addGameUserKey(activeGameResult.getGameId(), gameSubmitResult.getUserKey());

                        // Reloads now that a user key exists, so the personal rows appear;
                        // invalidateOptionsMenu reruns onCreateOptionsMenu, which can then build
                        // the share intent.
                        loadHighscores();
                        invalidateOptionsMenu();
                    }
                }

                @Override
                public void onFailure(Call<SubmitResult> call, Throwable t) {
                    // A failure only logs; the submit button stays visible.
                    Timber.d("Failed submitting gameresult: %s", t.getMessage());
                }
            });
        } else {
            displayNamePopup();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Logbook mode adds no share menu.
        if (!mFromLogbook) {
            Intent shareIntent = new Intent();
            // The game id and the user key are passed as arguments 0 and 1 of the
            // gameResultShareUrl pattern.
            String shareUrl = MessageFormat.format(getString(R.string.gameResultShareUrl), activeGame.getId(), activeGameResult.getUserKey());
            Timber.d("ShareUrl: " + shareUrl);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            getMenuInflater().inflate(R.menu.poi_detail, menu);

            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.shareItem));

            // User key NULL means that gameresult is not yet uploaded (no share button to show)
            if (activeGameResult.getUserKey() == null) {
                // Returning false keeps the menu from being displayed; after a submit,
                // invalidateOptionsMenu calls this again with the key set.
                return false;
            } else {
                // The share text receives the game name, the elapsed time as m:ss and the share
                // URL as pattern arguments 0 to 2.
                shareIntent.putExtra(Intent.EXTRA_TEXT, MessageFormat.format(getString(R.string.gameResultShareText),
                        ContentHandler.getLanguageTextById(activeGame.getNameTextId()),
                        simpleDateFormat.format(new Date(activeGame.getElapsedTime())),
                        shareUrl));
                mShareActionProvider.setShareIntent(shareIntent);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate behaves like Back.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any exception counts as offline, including the one raised when getActiveNetworkInfo returns
     * null because no network is active.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }
}
