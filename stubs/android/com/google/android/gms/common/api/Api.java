/*
 * Stand-in for Google Play services common (com.google.android.gms.common.api), which is not
 * used here because every call goes to the Google Play services app. Written from the callers in
 * this project.
 */
package com.google.android.gms.common.api;

/**
 * A service that a {@link GoogleApiClient} is built for, such as {@code LocationServices.API}.
 * The stand-in's services run in this process, so the client needs nothing from it.
 */
public final class Api {
}
