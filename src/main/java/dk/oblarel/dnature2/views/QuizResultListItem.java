/*
 * A single quiz result row showing one answer text in a given color with the Lato regular
 * typeface. Each constructor calls initView, which inflates the row layout, fills its text, shows
 * the spacing view when asked, and adds the inflated tree as a child of this RelativeLayout.
 */
package dk.oblarel.dnature2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.models.Quiz;
import dk.oblarel.dnature2.util.Font;

public class QuizResultListItem extends RelativeLayout {

    private TextView textViewQuizResultListItem;

    public QuizResultListItem(Context context, AttributeSet attrs, int defStyle, Quiz quiz, String answerText, int answerTextColor, boolean showSpacing) {
        super(context, attrs, defStyle);

        initView(quiz, answerText, answerTextColor, showSpacing);
    }

    public QuizResultListItem(Context context, AttributeSet attrs, Quiz quiz, String answerText, int answerTextColor, boolean showSpacing) {
        super(context, attrs);

        initView(quiz, answerText, answerTextColor, showSpacing);
    }

    public QuizResultListItem(Context context, Quiz quiz, String answerText, int answerTextColor, boolean showSpacing) {
        super(context);

        initView(quiz, answerText, answerTextColor, showSpacing);
    }

    private void initView(Quiz quiz, String answerText, int answerTextColor, boolean showSpacing) {
        String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(inflaterService);
        // Inflated with a null parent, so the XML root's layout params are dropped and the tree is
        // attached only by addView.
        View view = li.inflate(R.layout.quiz_result_list_item, null);

        textViewQuizResultListItem = (TextView) view.findViewById(R.id.textViewQuizResultListItem);
        View viewSpacing = view.findViewById(R.id.viewSpacing);

        // Typeface.NORMAL keeps the font as is, with no synthetic bold or italic.
        textViewQuizResultListItem.setTypeface(Font.LATO_REGULAR.getTypeface(), Typeface.NORMAL);
        textViewQuizResultListItem.setText(answerText);
        // answerTextColor is a color int, not a resource id.
        textViewQuizResultListItem.setTextColor(answerTextColor);
        // The spacing view is only ever made visible here; when showSpacing is false it keeps the
        // visibility set in the layout XML.
        if (showSpacing)
            viewSpacing.setVisibility(VISIBLE);

        addView(view);
    }
}
