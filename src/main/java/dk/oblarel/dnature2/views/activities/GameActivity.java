/*
 * Shows one game, chosen by the ARG_GAME_ID intent extra, with its background image, name,
 * description and recent highscores. onCreate binds the views and the start button, then initGame
 * looks up the game, fills the views and calls loadHighscores. loadHighscores runs only when the
 * user already holds a non-empty game user key for the game. It fetches results asynchronously and
 * rebuilds the result layout from them. The start button marks the game active, logs the start,
 * opens GameMapActivity and closes this screen.
 */
package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GameHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.UserDataHandler;
import dk.oblarel.dnature2.handlers.rest.ServiceHandler;
import dk.oblarel.dnature2.helpers.GameHelper;
import dk.oblarel.dnature2.models.Game;
import dk.oblarel.dnature2.models.GameResult;
import dk.oblarel.dnature2.models.json.QuizGameResult;
import dk.oblarel.dnature2.models.json.QuizResult;
import dk.oblarel.dnature2.views.GameResultHighscoreItem;
import dk.oblarel.toolbox.helpers.DateHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Activity showing a game with its description and highscores
 */
public class GameActivity extends BaseActivity {

    /**
     * The game
     */
    private Game mGame;

    /**
     * The game id
     */
    private int mGameId;

    /**
     * List of highscore for the game
     */
    private ArrayList<GameResult> mUserHighscoreList;

    /**
     * LinearLayout reference for gameresults
     */
    private LinearLayout mLinearLayoutGameResult;

    protected ImageView imageViewGameBackgroundImage;

    protected TextView textViewGameHeader;

    protected TextView textViewGameDescription;

    protected Button buttonGameStart;
    /**
     * @inheritDoc
     */
    @Override
    protected void sendToGoogleAnalytics() {
        // mGame stays null until initGame has found the game, so in that case the event is sent
        // without a name.
        GoogleAnalyticsHandler.getInstance(this).logEvent("view_item",
                mGameId,
                (mGame != null) ? ContentHandler.getLanguageTextById(mGame.getNameTextId()) : null,
                GoogleAnalyticsHandler.ContentType.GAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // The list exists before any highscore callback can fill it.
        mUserHighscoreList = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textViewGameHeader = (TextView)findViewById(R.id.textViewGameHeader);
        textViewGameDescription = (TextView)findViewById(R.id.textViewGameDescription);

        // Prepare start game button
        buttonGameStart = (Button)findViewById(R.id.buttonGameStart);
        // The handler reads mGame. initGame finishes the activity when no game is found, so a
        // started game always has one.
        buttonGameStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start time is set before the game is stored as active, so the active game
                // carries it.
                mGame.setStartTime();
                GameHelper.setActiveGame(mGame);

                // Log game start to UserDataHandler
                UserDataHandler.getInstance().gameLog(mGame.getPoiId(), mGame.getId(), 0);
                // An empty key counts as not logged in in loadHighscores, so highscores stay
                // hidden while the key is empty.
                UserDataHandler.getInstance().addGameUserKey(mGame.getId(), "");

                Intent i = new Intent(GameActivity.this, GameMapActivity.class);
                // finish() after startActivity removes this screen, so going back from the map
                // skips it.
                i.putExtra("ARG_GAME_ID", mGame.getId());
                startActivity(i);
                finish();
            }
        });

        mLinearLayoutGameResult = (LinearLayout) findViewById(R.id.linearLayoutGameResult);

        imageViewGameBackgroundImage = (ImageView) findViewById(R.id.imageViewGameBackgroundImage);

        // let's remove elevation effects on Lollipop+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        // get arguments
        mGameId = getIntent().getIntExtra("ARG_GAME_ID", 0);

        // This must follow the findViewById calls, because initGame writes into those views. A
        // missing extra gives id 0, which initGame treats as not found.
        initGame(mGameId);
    }

    /**
     * Set the game
     *
     * @param gameId Id of game to show
     */
    private void initGame(int gameId) {
        mGame = GameHandler.getGameById(gameId);

        // A null game and a non-positive id both mean not found. finish() does not end the method,
        // so the return is needed to avoid using a null game.
        if (mGame == null || mGame.getId() <= 0) {
            Timber.d("Game with id " + gameId + " not found");
            finish();

            return;
        }

        // Set background image
        ContentHandler.setImage(this, imageViewGameBackgroundImage, mGame.getBackgroundImageId(), true, R.drawable.background_placeholder, null);

        textViewGameHeader.setText(ContentHandler.getLanguageTextById(mGame.getNameTextId()));
        textViewGameDescription.setText(ContentHandler.getLanguageTextById(mGame.getDescriptionTextId()));

        // Highscores load after the text is set, so the page is filled while the request is
        // pending.
        loadHighscores(mGame);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like back, returning to whatever screen opened this one.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Load highscores for game
     *
     * @param game The game
     */
    private void loadHighscores(Game game) {
        boolean gameIsLoggedIn = false;

        String gameUserKey = UserDataHandler.getInstance().getGameUserKey(game.getId());

        // A null key and an empty key, such as the one stored at game start, both leave
        // gameIsLoggedIn false.
        if (gameUserKey != null && gameUserKey.length() > 0) {
            gameIsLoggedIn = true;
        }

        if (!gameIsLoggedIn) {
            //Hide highscores results if the game s not yet started
            mLinearLayoutGameResult.setVisibility(View.GONE);
        } else {
            //Call the service handler to retreive highscores for game, limit results last 365 days
            ServiceHandler.getInstance(this).getGameResults(game.getId(),
                    365, 0,
                    getResources().getInteger(R.integer.game_amount_of_highscores),
                    gameUserKey,
                    getResources().getInteger(R.integer.game_amount_userresults_before),
                    getResources().getInteger(R.integer.game_amount_userresults_after),
                    new Callback<QuizResult>() {
                        @Override
                        public void onResponse(Call<QuizResult> call,
                                               Response<QuizResult> response) {
                            // A non-success status has no body and fails as a lost connection
                            // does.
                            if (!response.isSuccessful()) {
                                onFailure(call, new HttpException(response));
                                return;
                            }

                            // Both the list and the layout are cleared first, so a repeated
                            // response replaces the rows instead of appending duplicates.
                            mUserHighscoreList.clear();
                            mLinearLayoutGameResult.removeAllViews();

                            // Ranks follow the order in which the service returns results,
                            // starting at 1. Three results get ranks 1, 2 and 3.
                            int rank = 1;

                            // Map received DTO data values to internal model before using them in the view
                            for(QuizGameResult gameResult: response.body().getUserGameResults()) {
                                GameResult result = new GameResult();
                                result.setAmountOfCorrectAnswers(gameResult.getAmountOfCorrectAnswers());
                                result.setAmountOfQuestions(gameResult.getAmountOfQuestions());
                                result.setCompletedDate(DateHelper.jd2d(gameResult.getCompletedDate()));
                                // intValue() drops any fractional part of the duration.
                                result.setDuration(gameResult.getDuration().intValue());
                                result.setQuizId(gameResult.getQuizId());
                                result.setId(gameResult.getId());
                                result.setUserKey(gameResult.getUserKey());
                                result.setUsername(gameResult.getUsername());
                                result.setRank(rank);

                                mUserHighscoreList.add(result);

                                rank++;
                            }

                            // Create gameResult item views
                            int count = 0;
                            // count is incremented before the comparison, so the flag is true for
                            // every item but the last. With three results it is true, true, false.
                            for (GameResult result: mUserHighscoreList) {
                                ++count;
                                GameResultHighscoreItem resultItemView = new GameResultHighscoreItem(GameActivity.this, result, (count < mUserHighscoreList.size()), result.getRank());
                                mLinearLayoutGameResult.addView(resultItemView);
                            }
                            // Show highscores
                            mLinearLayoutGameResult.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(Call<QuizResult> call, Throwable t) {
                            // Failure changes no view, so the layout keeps whatever visibility and
                            // rows it had.
                            Timber.d("Failed retrieving highscores: %s", t.getMessage());
                        }
                    });
        }
    }
}
