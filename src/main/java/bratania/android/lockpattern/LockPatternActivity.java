package bratania.android.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import bratania.android.lockpattern.widget.LockPatternView;

import dk.oblarel.dnature2.R;

import java.util.ArrayList;

/**
 * Lets the user draw a pattern on a 3x3 grid and compares it with the patterns given through
 * {@link IntentBuilder#newPatternComparatorClear}. A match finishes with RESULT_OK and the
 * matched pattern in {@link #EXTRA_PATTERN_CLEAR}; otherwise the user is told the pattern is
 * wrong and may draw again. Back finishes with RESULT_CANCELED. Patterns are the grid's cell
 * numbers 1..9 in drawing order, e.g. "14789".
 */
public class LockPatternActivity extends Activity implements LockPatternView.OnPatternListener {

    /**
     * Result extra: the pattern that matched, as a clear-text String.
     */
    public static final String EXTRA_PATTERN_CLEAR = LockPatternActivity.class.getName() + ".PATTERN_CLEAR";

    /**
     * Intent extra: the patterns to compare with (ArrayList of String).
     */
    private static final String EXTRA_PATTERNS_CLEAR = LockPatternActivity.class.getName() + ".PATTERNS_CLEAR";

    private ArrayList<String> mPatterns;
    private TextView mMessage;
    private LockPatternView mPatternView;

    /**
     * Builds the intent that starts this activity.
     */
    public static class IntentBuilder {
        private final Intent mIntent;

        private IntentBuilder(Intent intent) {
            mIntent = intent;
        }

        /**
         * An intent to compare a drawn pattern with the given clear-text patterns.
         */
        public static IntentBuilder newPatternComparatorClear(Context context, ArrayList<String> patterns) {
            Intent intent = new Intent(context, LockPatternActivity.class);
            intent.putStringArrayListExtra(EXTRA_PATTERNS_CLEAR, patterns);
            return new IntentBuilder(intent);
        }

        public Intent build() {
            return mIntent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);

        mPatterns = getIntent().getStringArrayListExtra(EXTRA_PATTERNS_CLEAR);

        mMessage = (TextView) findViewById(R.id.lockpattern_message);
        mPatternView = (LockPatternView) findViewById(R.id.lockpattern_view);
        mPatternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternStart() {
        mMessage.setText(R.string.lockpattern_prompt);
    }

    /**
     * A match finishes with RESULT_OK, otherwise the user is told the pattern is wrong and may
     * retry.
     */
    @Override
    public void onPatternDetected(String pattern) {
        if (mPatterns.contains(pattern)) {
            Intent result = new Intent();
            result.putExtra(EXTRA_PATTERN_CLEAR, pattern);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        mMessage.setText(R.string.lockpattern_wrong);
        mPatternView.setWrong();
    }
}
