/*
 * Builds one answer row for a game question: a button labelled with the answer's localized text
 * and a label showing the number passed in. The GameAnswer is attached to the button so the shared
 * click listener can identify the chosen answer.
 */
package dk.oblarel.dnature2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.models.GameAnswer;

public class GameQuestionButtonItem extends LinearLayout {

    private Button buttonGameQuestion;
    private TextView textViewGameQuestionNumberLabel;


    public GameQuestionButtonItem(Context context, AttributeSet attrs, int defStyle, int questionNumber, GameAnswer gameAnswer, OnClickListener onClickListener) {

        super(context, attrs, defStyle);
        initView(questionNumber, gameAnswer, onClickListener);

    }

    public GameQuestionButtonItem(Context context, AttributeSet attrs, int questionNumber, GameAnswer gameAnswer, OnClickListener onClickListener) {

        super(context, attrs);
        initView(questionNumber, gameAnswer, onClickListener);

    }

    public GameQuestionButtonItem(Context context, int questionNumber, GameAnswer gameAnswer, OnClickListener onClickListener) {

        super(context);
        initView(questionNumber, gameAnswer, onClickListener);

    }

    private void initView(int questionNumber, GameAnswer gameAnswer, OnClickListener onClickListener) {

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)this.getContext().getSystemService(infService);
        // A null root is used, so the inflated view is added afterwards as this layout's child.
        View v = li.inflate(R.layout.game_question_item , null);

        buttonGameQuestion = (Button) v.findViewById(R.id.buttonGameQuestion);
        textViewGameQuestionNumberLabel = (TextView) v.findViewById(R.id.textViewGameQuestionNumberLabel);

        // The row's tag holds the answer id, while the button's tag holds the whole GameAnswer; a
        // listener on the button receives the button, so it reads the object rather than the id.
        this.setTag(gameAnswer.getId());

        buttonGameQuestion.setTag(gameAnswer);
        // The answer text is resolved through the language lookup by text id, not stored directly
        // on the answer.
        buttonGameQuestion.setText(ContentHandler.getLanguageTextById(gameAnswer.getAnswerTextId()));

        textViewGameQuestionNumberLabel.setText(String.valueOf(questionNumber));

        // With a null listener, the button is shown but does nothing when tapped.
        if (onClickListener != null) {
            buttonGameQuestion.setOnClickListener(onClickListener);
        }

        this.addView(v);

    }

}
