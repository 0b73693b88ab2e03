/*
 * Builds one row for a game question: the question's icon, plus, once the question has been
 * answered, a correct/wrong marker and the time taken. All three constructors differ only in the
 * LinearLayout super call and then share initView. initView inflates the row layout and fills it
 * from the GameQuestion. When the question is answered, it reads the active game's start time to
 * compute the elapsed time.
 */
package dk.oblarel.dnature2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.helpers.GameHelper;
import dk.oblarel.dnature2.models.GameAnswer;
import dk.oblarel.dnature2.models.GameQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GamePoiItem extends LinearLayout {

    private ImageView imageButtonGamePoiItem;
    private ImageView imageViewGamePoiItem;
    private TextView textViewGamePoiItem;


    public GamePoiItem(Context context, AttributeSet attrs, int defStyle, GameQuestion gameQuestion, View.OnClickListener onClickListener) {

        super(context, attrs, defStyle);
        initView(gameQuestion, onClickListener);

    }

    public GamePoiItem(Context context, AttributeSet attrs, GameQuestion gameQuestion, View.OnClickListener onClickListener) {

        super(context, attrs);
        initView(gameQuestion, onClickListener);

    }

    public GamePoiItem(Context context, GameQuestion gameQuestion, View.OnClickListener onClickListener) {

        super(context);
        initView(gameQuestion, onClickListener);

    }

    private void initView(GameQuestion gameQuestion, View.OnClickListener onClickListener) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(infService);
        // Inflating with a null root means the XML root's layout params are not applied; the
        // inflated view is added as this layout's only child at the end of initView.
        View v = li.inflate(R.layout.game_poi_item, null);

        imageButtonGamePoiItem = (ImageView) v.findViewById(R.id.imageButtonGamePoiItem);
        imageViewGamePoiItem = (ImageView) v.findViewById(R.id.imageViewGamePoiItem);
        textViewGamePoiItem = (TextView) v.findViewById(R.id.textViewGamePoiItem);

        // The row takes the question id as its view id, so a parent can look the row up by
        // question id.
        this.setId(gameQuestion.getId());

        ContentHandler.setImage(
            this.getContext(),//context
            imageButtonGamePoiItem,//imageView
            gameQuestion.getIconImageId(),//iconId
            false,
            R.drawable.ic_icon_game_summary_clean2x,
            null
        );

        // The tag carries the question id so a click listener shared by many rows can tell which
        // icon was tapped.
        imageButtonGamePoiItem.setTag(gameQuestion.getId());

        if (onClickListener != null) {
            imageButtonGamePoiItem.setOnClickListener(onClickListener);
        }

        if (gameQuestion.getIsAnswered()) {

            GameAnswer gameAnswer = gameQuestion.getGameAnswer();

            boolean answerResult;

            if (gameAnswer != null) {
                answerResult = gameAnswer.getIsCorrectAnswer();
            } else {
                // An answered question with no GameAnswer is shown with the correct marker.
                answerResult = true; // no answer button
            }

            // Elapsed time is the question's end time minus the active game's start time, so an
            // active game must exist whenever an answered question is shown.
            long startTime = GameHelper.getActiveGame().getStartTime();

            stampTimeAndSetStatusIcon(gameQuestion.getEndTime()-startTime, answerResult);

        }

        this.addView(v);

    }

    public void stampTimeAndSetStatusIcon(long milliseconds, boolean isLastAnwserCorrect) {
        if (isLastAnwserCorrect) {
            this.imageViewGamePoiItem.setImageResource(R.drawable.ic_game_result_icon_correct);
        } else {
            this.imageViewGamePoiItem.setImageResource(R.drawable.ic_game_result_icon_wrong);
        }

        // "m:ss" renders the milliseconds as minute-of-hour and seconds, e.g. 125000 ms becomes
        // "2:05". A full hour is not shown, so 3,700,000 ms becomes "1:40".
        SimpleDateFormat df = new SimpleDateFormat("m:ss");
        this.textViewGamePoiItem.setText(df.format(new Date(milliseconds)));
    }

}
