// Stand-in for Google Play services' GooglePlayServicesUtil: the services always count as present.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** This stand-in never reports an error the user could fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        // False for every code, unlike Play services, which gives true for codes such as
        // SERVICE_MISSING.
        return false;
    }

    /** Nothing to show: no error is ever reported. */
    public static void showErrorNotification(int errorCode, Context context) {
    }
}
