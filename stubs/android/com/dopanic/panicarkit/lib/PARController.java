/*
 * Stand-in for the PanicAR kit (com.dopanic.panicarkit.lib), a proprietary AR library that is not
 * served. A plain camera-less overlay written from the callers in this project (ar/panicar/*).
 */
package com.dopanic.panicarkit.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the labels that the AR view shows. One per process; used on the main thread.
 */
public class PARController {
    private static PARController sInstance;

    private final List<PARPoiLabel> mPois = new ArrayList<>();
    private Runnable mOnChange;

    private PARController() {
    }

    public static synchronized PARController getInstance() {
        if (sInstance == null) {
            sInstance = new PARController();
        }
        return sInstance;
    }

    /**
     * Removes every label.
     */
    public void clearObjects() {
        mPois.clear();
        changed();
    }

    public void addPoi(PARPoiLabel label) {
        mPois.add(label);
        changed();
    }

    /**
     * A copy of the labels, in the order they were added.
     */
    List<PARPoiLabel> getPois() {
        return new ArrayList<>(mPois);
    }

    /**
     * Set by the AR view that is showing, so it redraws when the labels change.
     */
    void setOnChange(Runnable onChange) {
        mOnChange = onChange;
    }

    private void changed() {
        Runnable onChange = mOnChange;
        if (onChange != null) {
            onChange.run();
        }
    }
}
