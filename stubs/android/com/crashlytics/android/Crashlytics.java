/*
 * Stand-in for Crashlytics (com.crashlytics.android), which is not served. Written from the
 * callers in this project.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit; it reports nothing.
 */
public class Crashlytics extends Kit {
}
