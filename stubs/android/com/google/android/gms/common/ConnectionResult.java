/*
 * Stand-in for Google Play services common (com.google.android.gms.common), which is not used
 * here because every call goes to the Google Play services app. Written from the callers in this
 * project.
 */
package com.google.android.gms.common;

/**
 * Why a {@link com.google.android.gms.common.api.GoogleApiClient} could not connect. The stand-in
 * client always connects, so none is ever made; the type is only the callback's parameter.
 */
public class ConnectionResult {
}
