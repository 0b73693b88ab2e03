/*
 * A RecyclerView that accepts only a GridLayoutManager and fills grid layout-animation parameters
 * for each child. This lets a GridLayoutAnimationController play row- and column-based entry
 * animations. Row and column are derived from the child's index, counted back from the last child,
 * using the manager's span count.
 */
package dk.oblarel.dnature2.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Any manager that is not a GridLayoutManager throws, and so does null, since null is
        // never an instance.
        if (!(layout instanceof GridLayoutManager)) {
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");
        }

        super.setLayoutManager(layout);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, @NonNull ViewGroup.LayoutParams params, int index, int count) {

        // Without an adapter, or before a grid manager is set, the default linear parameters are
        // used instead.
        if (getAdapter() != null && (getLayoutManager() instanceof GridLayoutManager)) {

            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            // A params object from an earlier layout pass is reused; a fresh one is created only
            // on the first pass.
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();

            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columns;
            // Integer division. For example, 7 children in 3 columns give rowsCount 2.
            animationParams.rowsCount = count / columns;

            // Counting from the end pins the last child to the last row and column. With 6
            // children and 3 columns, index 4 gives invertedIndex 1, column 1, row 1, and index 0
            // gives invertedIndex 5, column 0, row 0.
            int invertedIndex = count - 1 - index;
            animationParams.column = columns - 1 - (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

}
