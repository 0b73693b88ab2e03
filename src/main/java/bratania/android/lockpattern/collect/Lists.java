package bratania.android.lockpattern.collect;

import java.util.ArrayList;

/**
 * Factory for lists.
 */
public class Lists {

    private Lists() {
    }

    /**
     * Returns a new, empty, mutable {@link ArrayList}.
     */
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }
}
