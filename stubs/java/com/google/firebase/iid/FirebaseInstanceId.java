// Stand-in for Firebase Instance ID: a token made once per install (UUID), kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public Task<InstanceIdResult> getInstanceId() {
        // Needs FirebaseApp.initializeApp first; the token is a local UUID, not one issued by
        // Firebase.
        SharedPreferences prefs = FirebaseApp.getContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        final String t = token;
        return new Task<InstanceIdResult>(() -> t);
    }
}
