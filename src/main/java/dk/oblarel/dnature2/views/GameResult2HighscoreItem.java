/*
 * Builds one row of a highscore list from a GameResult: its rank and username, the percent solved
 * and the duration. Two flags change the look: userResultItem tints the background to mark the
 * current user's own result, and showHeader reveals the column header above the row. All
 * constructors pass their arguments unchanged to initView.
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

public class GameResult2HighscoreItem extends RelativeLayout {

    private RelativeLayout layoutParent;
    private RelativeLayout layoutResultHeader;
    private TextView textViewGameResultHighscoreName;
    private TextView textViewGameResultHighscoreScore;
    private TextView textViewGameResultHighscoreTime;

    public GameResult2HighscoreItem(Context context, AttributeSet attrs, int defStyle, GameResult gameResult, int position, boolean userResultItem, boolean showHeader) {

        super(context, attrs, defStyle);
        initView(gameResult, position, userResultItem, showHeader);

    }

    public GameResult2HighscoreItem(Context context, AttributeSet attrs, GameResult gameResult, int position, boolean userResultItem, boolean showHeader) {

        super(context, attrs);
        initView(gameResult, position, userResultItem, showHeader);

    }

    public GameResult2HighscoreItem(Context context, GameResult gameResult, int position, boolean userResultItem, boolean showHeader) {

        super(context);
        initView(gameResult, position, userResultItem, showHeader);

    }

    private void initView(GameResult gameResult, int position, boolean userResultItem, boolean showHeader) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(infService);
        View v = li.inflate(R.layout.game_highscore_2_list_item, null);

        layoutParent = (RelativeLayout)v.findViewById(R.id.layoutParent);

        // Only the user's own result gets the highlight colour; other rows keep the layout's
        // background.
        if (userResultItem) {
            layoutParent.setBackgroundColor(getResources().getColor(R.color.quiz_answer_list_user_background));
        }

        layoutResultHeader = (RelativeLayout)v.findViewById(R.id.layoutResultHeader);

        // The header is only ever made visible here, so when showHeader is false its visibility
        // comes from the layout XML.
        if (showHeader) {
            layoutResultHeader.setVisibility(VISIBLE);
        }

        textViewGameResultHighscoreName = (TextView) v.findViewById(R.id.textViewGameResultHighscoreName);
        textViewGameResultHighscoreScore = (TextView) v.findViewById(R.id.textViewGameResultHighscoreScore);
        textViewGameResultHighscoreTime = (TextView) v.findViewById(R.id.textViewGameResultHighscoreTime);

        // The row id is the result id, so a parent can find the row for a given result.
        this.setId(gameResult.getId());

        // The rank is shown exactly as passed in, e.g. position 3 and username "anna" give "3:
        // anna".
        textViewGameResultHighscoreName.setText(String.valueOf(position) + ": " + gameResult.getUsername());
        // Casting to int drops any fraction, e.g. 87.9 becomes "87%".
        textViewGameResultHighscoreScore.setText((int) gameResult.getPercentSolved() + "%");

        SimpleDateFormat df = new SimpleDateFormat("m:ss");
        // Duration in milliseconds is shown as minute-of-hour and seconds, e.g. 95000 becomes
        // "1:35".
        textViewGameResultHighscoreTime.setText(df.format(new Date(gameResult.getDuration())));

        this.addView(v);

    }

}
