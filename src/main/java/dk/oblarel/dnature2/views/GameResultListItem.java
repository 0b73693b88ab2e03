/*
 * Builds one row of a game's result list for a single GameQuestion. Every constructor hands off to
 * initView, which inflates the row layout, styles and fills its views, then adds the inflated tree
 * as a child of this RelativeLayout. The row shows the question's localized name and the time from
 * the active game's start to the question's end. It also shows a separator and, for answered
 * questions, a correct or wrong icon.
 */
package dk.oblarel.dnature2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.helpers.GameHelper;
import dk.oblarel.dnature2.models.GameAnswer;
import dk.oblarel.dnature2.models.GameQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GameResultListItem extends RelativeLayout {

    private ImageView imageViewGameResultListItem;
    private TextView textViewGameResultListItem;
    private TextView textViewGameResultSubtimes;
    private View viewGameResultListSeperator;

    public GameResultListItem(Context context, AttributeSet attrs, int defStyle, GameQuestion gameQuestion, boolean isLast) {
        super(context, attrs, defStyle);

        initView(gameQuestion, isLast);
    }

    public GameResultListItem(Context context, AttributeSet attrs, GameQuestion gameQuestion, boolean isLast) {
        super(context, attrs);

        initView(gameQuestion, isLast);
    }

    public GameResultListItem(Context context, GameQuestion gameQuestion, boolean isLast) {
        super(context);

        initView(gameQuestion, isLast);
    }

    private void initView(GameQuestion gameQuestion, boolean isLast) {
        String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflaterService);
        // Inflated with a null parent, so the XML root's layout params are not applied; the tree
        // only joins this layout through addView at the end.
        View view = li.inflate(R.layout.game_result_list_item, null);
        imageViewGameResultListItem = (ImageView) view.findViewById(R.id.imageViewGameResultListItem);
        textViewGameResultListItem = (TextView) view.findViewById(R.id.textViewGameResultListItem);
        textViewGameResultSubtimes = (TextView) view.findViewById(R.id.textViewGameResultSubtimes);

        CustomTypefaces.setTypeFace(textViewGameResultListItem, R.string.game_font);
        CustomTypefaces.setTypeFace(textViewGameResultSubtimes, R.string.game_font);

        viewGameResultListSeperator = view.findViewById(R.id.viewGameResultListSeperator);

        // The row's view id becomes the question id, so rows built from different questions get
        // distinct ids only if the question ids differ.
        setId(gameQuestion.getId());

        textViewGameResultListItem.setText(ContentHandler.getLanguageTextById(gameQuestion.getNameTextId()));
        // The "m" pattern is minute-in-hour. A question ending 125000 ms after the game start
        // shows "2:05", while a gap of 61 minutes shows "1:00".
        SimpleDateFormat formatter = new SimpleDateFormat("m:ss");
        // GameHelper.getActiveGame() must return a game here, or the subtraction throws a
        // NullPointerException.
        textViewGameResultSubtimes.setText(formatter.format(new Date(gameQuestion.getEndTime() - GameHelper.getActiveGame().getStartTime())));
        // Only the row built with isLast true shows the separator; INVISIBLE still reserves its
        // space in the layout.
        viewGameResultListSeperator.setVisibility(isLast ? View.VISIBLE : View.INVISIBLE);

        // Set the image view
        if (gameQuestion.getIsAnswered())
        {
            GameAnswer gameAnswer = gameQuestion.getGameAnswer();
            // An answered question with no GameAnswer counts as correct; unanswered questions keep
            // whatever image the layout gives.
            boolean isCorrect = gameAnswer == null || gameAnswer.getIsCorrectAnswer();
            imageViewGameResultListItem.setImageResource(isCorrect ?
                    R.drawable.ic_game_result_icon_correct :
                    R.drawable.ic_game_result_icon_wrong);
        }

        // Must come after all setup, since the inflated tree is not attached until here.
        addView(view);
    }
}
