/*
 * Shows the active game question with its image and one numbered button per answer, then returns
 * the tapped answer's id to the caller. The question comes from GameHelper, not from the intent. A
 * tap finishes with RESULT_OK and an "answerId" extra, which GameMapActivity stores. Leaving by
 * back gives RESULT_CANCELED without data, which that caller ignores.
 */
package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GameHandler;
import dk.oblarel.dnature2.helpers.GameHelper;
import dk.oblarel.dnature2.models.GameAnswer;
import dk.oblarel.dnature2.models.GameQuestion;
import dk.oblarel.dnature2.views.GameQuestionButtonItem;

public class GameQuestionActivity extends BaseActivity {

    protected TextView textViewGameQuestionHeader;
    protected TextView textViewGameQuestion;
    protected LinearLayout linearLayoutGameAnswerList;
    protected ImageView imageViewGameQuestionBackgroundImage;
    protected ImageView imageViewGameQuestionImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_question);


        textViewGameQuestionHeader  = (TextView) findViewById(R.id.textViewGameQuestionHeader);
        textViewGameQuestion = (TextView) findViewById(R.id.textViewGameQuestion);
        linearLayoutGameAnswerList = (LinearLayout) findViewById(R.id.linearLayoutGameAnswerList);
        imageViewGameQuestionBackgroundImage = (ImageView) findViewById(R.id.imageViewGameQuestionBackgroundImage);
        imageViewGameQuestionImage = (ImageView) findViewById(R.id.imageViewGameQuestionImage);


        GameQuestion gameQuestion = GameHelper.getActiveQuestion();

        if(gameQuestion != null) {

            // A question with an id of 0 or less, or one already answered, gets no question text
            // and no answer buttons, so back is the only way out.
            if (gameQuestion.getId() > 0 && !gameQuestion.getIsAnswered()) {

                textViewGameQuestionHeader.setText(ContentHandler.getLanguageTextById(gameQuestion.getNameTextId()));
                textViewGameQuestion.setText(ContentHandler.getLanguageTextById(gameQuestion.getQuestionTextId()));

                // A question image fills both the foreground and the background view. Without one,
                // the foreground view is hidden and the game's background image is used.
                if (gameQuestion.getQuestionImageId() > 0) {
                    ContentHandler.setImage(this, this.imageViewGameQuestionImage, gameQuestion.getQuestionImageId(), false, R.drawable.image_placeholder, null);
                    ContentHandler.setImage(this, this.imageViewGameQuestionBackgroundImage, gameQuestion.getQuestionImageId(), false, R.drawable.background_placeholder, null);
                }else {
                    // hide question image (not used)
                    this.imageViewGameQuestionImage.setVisibility(View.GONE);

                    int backgroundImageId = GameHelper.getActiveGame().getBackgroundImageId();

                    ContentHandler.setImage(this, this.imageViewGameQuestionBackgroundImage, backgroundImageId, false, R.drawable.background_placeholder, null);
                }
                initAnswerList(gameQuestion.getId());
            }

        }
    }

    private void initAnswerList(int questionId)
    {
        // Answers are numbered from 1 in the order GameHandler returns them.
        int count = 1;

        List<GameAnswer> gameAnswerList = GameHandler.getGameAnswerByGameQuestionId(questionId);

        for(GameAnswer gameAnswer : gameAnswerList) {

            GameQuestionButtonItem gameQuestionButtonItem = new GameQuestionButtonItem(this, count, gameAnswer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's tag must hold its GameAnswer. Its id goes back as
                    // answerId, and the activity finishes at once.
                    GameAnswer gameAnswer = (GameAnswer) v.getTag();

                    Intent intent=new Intent();
                    intent.putExtra("answerId", gameAnswer.getId());
                    setResult(RESULT_OK,intent);
                    finish();

                }
            });

            linearLayoutGameAnswerList.addView(gameQuestionButtonItem);

            count++;
        }
    }

    @Override
    protected void sendToGoogleAnalytics() {

    }
}
