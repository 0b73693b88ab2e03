/*
 * A quiz answer row for one AnswerOption. The row shows a letter button and the option's localized
 * text, and tracks whether the answer is selected. Clicking either the row or the button calls
 * setState. setState updates the button's selected look and the isSelected field, then reports the
 * answer id and new state to the AnswerSelectedListener passed to the constructor. setCheckbox
 * changes only the button's look, without touching isSelected or notifying the listener.
 */
package dk.oblarel.dnature2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.db.models.AnswerOption;
import dk.oblarel.dnature2.handlers.ContentHandler;

public class QuizAnswerListItem extends RelativeLayout {

    private AnswerSelectedListener listener;
    private RelativeLayout layoutParent;
    private Button quiz_answer_checkbox;
    /**
     * Kept apart from the button's own selected flag; after setCheckbox the two can disagree, and
     * isChecked reads only this field.
     */
    private boolean isSelected;
    private TextView quiz_answer_textbox;

    public QuizAnswerListItem(Context context, AttributeSet attrs, int defStyle, AnswerOption answerOption, int answerLetter, AnswerSelectedListener listener) {
        super(context, attrs, defStyle);

        initView(answerOption, answerLetter, listener);
    }

    public QuizAnswerListItem(Context context, AttributeSet attrs, AnswerOption answerOption, int answerLetter, AnswerSelectedListener listener) {
        super(context, attrs);

        initView(answerOption, answerLetter, listener);
    }

    public QuizAnswerListItem(Context context, AnswerOption answerOption, int answerLetter, AnswerSelectedListener listener) {
        super(context);

        initView(answerOption, answerLetter, listener);
    }

    public boolean isChecked()
    {
        return this.isSelected;
    }

    public void setCheckbox(boolean checked)
    {
        // Visual only: the listener is not called and isChecked keeps its previous value.
        quiz_answer_checkbox.setSelected(checked);
    }

    private void initView(AnswerOption answerOption, int answerLetter, AnswerSelectedListener listener) {
        this.listener = listener;

        String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflaterService);
        View view = li.inflate(R.layout.quiz_answer_list_item, null);

        layoutParent = (RelativeLayout) view.findViewById(R.id.layoutParent);

        quiz_answer_checkbox = (Button) view.findViewById(R.id.quiz_answer_checkbox);

        quiz_answer_textbox = (TextView) view.findViewById(R.id.quiz_answer_textbox);

        // The view id is the answer option id, which setState later reports to the listener.
        setId(answerOption.getId());

        // The row and the button both pass the inverse of the clicked view's own selected state
        // to setState.
        layoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(!v.isSelected());
            }
        });

        quiz_answer_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(!v.isSelected());
            }
        });

        // answerLetter is an int, so String.valueOf renders its decimal digits; 3 shows as "3".
        quiz_answer_checkbox.setText(String.valueOf(answerLetter));
        quiz_answer_textbox.setText(ContentHandler.getLanguageTextById(answerOption.getTextId()));

        addView(view);
    }

    private void setState(boolean value) {
        quiz_answer_checkbox.setSelected(value);
        this.isSelected = value;

        // The listener must be non-null, or every click throws here. getId() returns the option id
        // set in initView.
        listener.onAnswerSelected(getId(), this.isSelected);
    }

    public interface AnswerSelectedListener {
        /**
         * Called on every state change, including a repeat of the same value.
         */
        public abstract void onAnswerSelected(int answerId, boolean selected);
    }
}
