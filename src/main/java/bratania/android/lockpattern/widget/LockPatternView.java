/*
 * Turns one-finger touches into a pattern string and draws it. onTouchEvent sends DOWN, MOVE, UP
 * and CANCEL to clearPattern and addCellAt; addCellAt hit-tests with cellAt and appends through
 * select, and onDraw paints the line and dots from the same state. mCells holds the order and
 * mUsed the membership, and every change touches both. mDrawing is set on DOWN and cleared on UP,
 * so MOVE and UP do nothing without a DOWN first. Because DOWN clears the old pattern before a new
 * one starts, a setWrong mark stays until the next touch.
 */
package bratania.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn with one finger. Cells are numbered 1..9 row by
 * row; the pattern is the numbers of the cells touched, in order, each at most once (e.g.
 * "14789"). A stroke across an unused cell between two cells in line (such as 1 to 3 over 2)
 * takes that cell too. When the finger lifts, the listener gets the pattern.
 */
public class LockPatternView extends View {

    /**
     * Told when a pattern has been drawn.
     */
    public interface OnPatternListener {
        /**
         * A new pattern is begun.
         */
        void onPatternStart();

        /**
         * Called on ACTION_UP with the cell numbers, such as "14789", but only when at least one
         * cell was selected.
         */
        void onPatternDetected(String pattern);
    }

    /**
     * Grid side: a 0-based cell index maps to row cell / SIZE and column cell % SIZE.
     */
    private static final int SIZE = 3;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Takes its color from updateColors, like mLinePaint, so dots and line switch between green
     * and red together.
     */
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset before each use.
     */
    private final Path mPath = new Path();

    /**
     * Selected cells, 0-based (row * 3 + column).
     */
    private final List<Integer> mCells = new ArrayList<>();
    /**
     * Indexed by cell 0..8, true when the cell is in mCells, so membership needs no list search.
     */
    private final boolean[] mUsed = new boolean[SIZE * SIZE];
    /**
     * Last finger position; onDraw extends the line to it while mDrawing is true.
     */
    private float mTouchX;
    private float mTouchY;
    private boolean mDrawing;
    private boolean mWrong;
    /**
     * May be null; every call to it is guarded.
     */
    private OnPatternListener mListener;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(Color.rgb(158, 158, 158));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        // Run once here so the paints start green, since mWrong is false.
        updateColors();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    /**
     * The pattern drawn so far, as cell numbers 1..9.
     */
    private String getPattern() {
        StringBuilder pattern = new StringBuilder();
        for (int cell : mCells) {
            // Shifts the 0-based index to 1..9: mCells [0, 3, 6, 7, 8] gives "14789".
            pattern.append(cell + 1);
        }
        return pattern.toString();
    }

    /**
     * Shows the drawn pattern as wrong (red) until the next touch.
     */
    public void setWrong() {
        // Only the colors change; the cells stay until clearPattern runs on the next DOWN or
        // CANCEL.
        mWrong = true;
        updateColors();
        invalidate();
    }

    /**
     * Removes the drawn pattern.
     */
    private void clearPattern() {
        mCells.clear();
        for (int i = 0; i < mUsed.length; i++) {
            mUsed[i] = false;
        }
        mWrong = false;
        mDrawing = false;
        updateColors();
        invalidate();
    }

    private void updateColors() {
        // Red for a wrong pattern, green otherwise, for both the selected dots and the line.
        int color = mWrong ? Color.rgb(211, 47, 47) : Color.rgb(46, 125, 50);
        mSelectedPaint.setColor(color);
        mLinePaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: as large as both dimensions allow.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // An unspecified height, as inside a vertical scroll, takes the width; 600 wide by 900
        // high with both bounded gives 600 square.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // Uses the smaller side, so the grid stays square even if the view is laid out wider or
        // taller: 600x900 gives 200.
        return Math.min(getWidth(), getHeight()) / (float) SIZE;
    }

    private float centerX(int cell) {
        // Cell 5 is column 2, so with cellSize 200 the center x is (2 + 0.5) * 200 = 500.
        return (cell % SIZE + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        // Cell 5 is row 1, so with cellSize 200 the center y is 300.
        return (cell / SIZE + 0.5f) * cellSize();
    }

    /**
     * The cell whose dot area holds the point, or -1.
     */
    private int cellAt(float x, float y) {
        float cellSize = cellSize();
        // Before layout the size is 0, so no touch can hit a cell.
        if (cellSize <= 0) {
            return -1;
        }
        // 35% of the cell: 70 px for 200 px cells. The circles stay apart, since centers are 200
        // apart, so at most one cell matches.
        float hitRadius = cellSize * 0.35f;
        for (int cell = 0; cell < SIZE * SIZE; cell++) {
            float dx = x - centerX(cell);
            float dy = y - centerY(cell);
            if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                return cell;
            }
        }
        return -1;
    }

    private void select(int cell) {
        if (!mCells.isEmpty()) {
            int last = mCells.get(mCells.size() - 1);
            // Two cells have a cell halfway between them only when both the row sum and the column
            // sum are even. From 0 to 2 the sums are 0 and 2, giving 1; from 0 to 8 they are 2 and
            // 2, giving 4. From 0 to 5 the row sum is 1, so nothing is added.
            int rowSum = last / SIZE + cell / SIZE;
            int columnSum = last % SIZE + cell % SIZE;
            if (rowSum % 2 == 0 && columnSum % 2 == 0) {
                int between = (rowSum / 2) * SIZE + columnSum / 2;
                // A cell already used is not added again when crossed.
                if (between != last && between != cell && !mUsed[between]) {
                    mUsed[between] = true;
                    mCells.add(between);
                }
            }
        }
        // Added after any in-between cell so the order follows the stroke.
        mUsed[cell] = true;
        mCells.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the events to other views.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                mDrawing = true;
                if (mListener != null) {
                    mListener.onPatternStart();
                }
                addCellAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    // A fast swipe batches several points into one MOVE; handling each historical
                    // point in order keeps dots it passed over from being skipped.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    // Catches a final cell that the last MOVE did not reach.
                    addCellAt(x, y);
                    mDrawing = false;
                    // Redraws after mDrawing is cleared, so the trailing segment to the finger
                    // goes away.
                    invalidate();
                    // A stroke that never touched a dot reports nothing.
                    if (!mCells.isEmpty() && mListener != null) {
                        mListener.onPatternDetected(getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming after DOWN.
        return true;
    }

    private void addCellAt(float x, float y) {
        // The position is stored even off a dot, so the trailing line follows the finger.
        mTouchX = x;
        mTouchY = y;
        int cell = cellAt(x, y);
        if (cell >= 0 && !mUsed[cell]) {
            select(cell);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellSize = cellSize();
        // Line width is 8% of a cell: 16 px for 200 px cells.
        mLinePaint.setStrokeWidth(cellSize * 0.08f);

        if (!mCells.isEmpty()) {
            mPath.reset();
            mPath.moveTo(centerX(mCells.get(0)), centerY(mCells.get(0)));
            for (int i = 1; i < mCells.size(); i++) {
                mPath.lineTo(centerX(mCells.get(i)), centerY(mCells.get(i)));
            }
            if (mDrawing) {
                mPath.lineTo(mTouchX, mTouchY);
            }
            canvas.drawPath(mPath, mLinePaint);
        }

        // Drawn after the path so the dots sit on top of the line; a used cell gets a larger
        // colored circle (18% against 10% of a cell).
        for (int cell = 0; cell < SIZE * SIZE; cell++) {
            canvas.drawCircle(centerX(cell), centerY(cell), cellSize * 0.1f, mDotPaint);
            if (mUsed[cell]) {
                canvas.drawCircle(centerX(cell), centerY(cell), cellSize * 0.18f, mSelectedPaint);
            }
        }
    }
}
