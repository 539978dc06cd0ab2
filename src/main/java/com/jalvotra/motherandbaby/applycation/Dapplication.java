/*
 * Holds the logged-in user's details in static fields shared by every screen; userId starts empty
 * and is sent as "uid" with server requests.
 */
package com.jalvotra.motherandbaby.applycation;

import android.app.Application;

public class Dapplication extends Application {
    public static String userId = "";
    public static String userName;
    public static String face;
    public static String pregnant;
    public static String UM_deviceTokens;
}
