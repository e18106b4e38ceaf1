/*
 * Holds build settings as static constants: admin base URLs and Firebase project IDs, each in a
 * dev and a prod form, plus a mutable platform name.
 */
package com.alderen.helper;

public class DojoConfig {

    //Admin schools base URL
    public static final String ADMIN_BASE_URL_DEV = "https://admin-dev.example";
    public static final String ADMIN_BASE_URL_PROD = "https://admin-prod.example";

    public static final String FIREBASE_02_DEV = "YOUR_FIREBASE_DEV_PROJECT_ID";
    public static final String FIREBASE_02_PROD = "YOUR_FIREBASE_PROD_PROJECT_ID";

    public static String PLATFORM = "android";
}
