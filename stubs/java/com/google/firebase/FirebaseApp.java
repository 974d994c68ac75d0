// Stand-in for Firebase (core): keeps the application context for the other stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context appContext;

    public static void initializeApp(Context context) { appContext = context.getApplicationContext(); }

    public static Context getContext() { return appContext; }
}
