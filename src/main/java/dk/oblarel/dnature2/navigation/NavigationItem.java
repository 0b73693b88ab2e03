/*
 * Holds one navigation drawer entry: a display name, an int icon value and the Fragment it stands
 * for, all in final fields set once by the constructor.
 */
package dk.oblarel.dnature2.navigation;

import android.app.Fragment;

/**
 * Represents item in NavigationDrawer
 */
public class NavigationItem {
    private final String mName;
    private final int mIcon;
    private final Fragment mFragment;

    public NavigationItem(String name, int icon, Fragment fragment){
        this.mName =name;
        this.mIcon = icon;
        this.mFragment = fragment;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * Returns the very Fragment instance passed in, so every caller shares it.
     */
    public Fragment getFragment() { return mFragment;}
}
