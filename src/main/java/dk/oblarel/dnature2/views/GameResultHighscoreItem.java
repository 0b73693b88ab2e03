/*
 * Builds one highscore list row from a GameResult, showing its rank and username, percent solved
 * and duration. A separator line can be shown or hidden per row. All constructors pass their
 * arguments to initView, which inflates the layout and fills it.
 */
package dk.oblarel.dnature2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.models.GameResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GameResultHighscoreItem extends RelativeLayout {

    private TextView textViewGameResultHighscoreName;
    private TextView textViewGameResultHighscoreScore;
    private TextView textViewGameResultHighscoreTime;
    private View viewGameResultHighscoreSeperator;

    public GameResultHighscoreItem(Context context, AttributeSet attrs, int defStyle, GameResult gameResult, boolean showSeparator, int position) {

        super(context, attrs, defStyle);
        initView(gameResult, showSeparator, position);

    }

    public GameResultHighscoreItem(Context context, AttributeSet attrs, GameResult gameResult, boolean showSeparator, int position) {

        super(context, attrs);
        initView(gameResult, showSeparator, position);

    }

    public GameResultHighscoreItem(Context context, GameResult gameResult, boolean showSeparator, int position) {

        super(context);
        initView(gameResult, showSeparator, position);

    }

    private void initView(GameResult gameResult, boolean showSeparator, int position) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(infService);
        // The layout is inflated without a root and added as this view's child at the end of
        // initView.
        View v = li.inflate(R.layout.game_highscore_list_item, null);

        textViewGameResultHighscoreName = (TextView) v.findViewById(R.id.textViewGameResultHighscoreName);
        textViewGameResultHighscoreScore = (TextView) v.findViewById(R.id.textViewGameResultHighscoreScore);
        textViewGameResultHighscoreTime = (TextView) v.findViewById(R.id.textViewGameResultHighscoreTime);

        viewGameResultHighscoreSeperator = v.findViewById(R.id.viewGameResultHighscoreSeperator);

        // The row takes the result id as its view id, letting a parent locate a specific result's
        // row.
        this.setId(gameResult.getId());

        // The position is printed unchanged before the username, e.g. 1 and "anna" give "1: anna".
        textViewGameResultHighscoreName.setText(String.valueOf(position) + ": " + gameResult.getUsername());
        // Any fractional percent is truncated by the int cast, e.g. 66.7 shows as "66%".
        textViewGameResultHighscoreScore.setText((int)gameResult.getPercentSolved() + "%");
        // INVISIBLE keeps the separator's space, so rows keep the same height whether or not the
        // line is drawn.
        viewGameResultHighscoreSeperator.setVisibility(showSeparator?VISIBLE:INVISIBLE);

        SimpleDateFormat df = new SimpleDateFormat("m:ss");
        // "m:ss" shows minute-of-hour and seconds, so durations of an hour or more wrap around.
        textViewGameResultHighscoreTime.setText(df.format(new Date(gameResult.getDuration())));

        this.addView(v);

    }

}
