/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served. Written from the
 * callers in this project.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the kits it is given for the application, one of each kind (the first given); it sends
 * nothing anywhere.
 */
public class Fabric {
    private static Fabric sInstance;

    private final Context mContext;
    private final List<Kit> mKits = new ArrayList<>();

    private Fabric(Context context) {
        mContext = context;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new Fabric(application);
        }
        for (Kit kit : kits) {
            if (getKit(kit.getClass()) == null) {
                sInstance.mKits.add(kit);
            }
        }
        return sInstance;
    }

    /**
     * The kit of this class given to {@link #with}, or null.
     */
    private static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        if (sInstance != null) {
            for (Kit kit : sInstance.mKits) {
                if (kit.getClass() == kitClass) {
                    return kitClass.cast(kit);
                }
            }
        }
        return null;
    }
}
