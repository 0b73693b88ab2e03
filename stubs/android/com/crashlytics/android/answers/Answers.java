/*
 * Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which is not served.
 * Written from the callers in this project.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * The usage statistics kit; it sends nothing.
 */
public class Answers extends Kit {
}
