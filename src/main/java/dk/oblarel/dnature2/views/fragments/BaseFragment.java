/*
 * Common support-library Fragment base with only a public no-argument constructor.
 */
package dk.oblarel.dnature2.views.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

}
