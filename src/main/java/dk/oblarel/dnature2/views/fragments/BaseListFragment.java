package dk.oblarel.dnature2.views.fragments;

import android.support.v4.app.ListFragment;

/**
 * Base class for the app's <code>ListFragment</code>s.
 */
public class BaseListFragment extends ListFragment {
    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public BaseListFragment() {
    }
}
