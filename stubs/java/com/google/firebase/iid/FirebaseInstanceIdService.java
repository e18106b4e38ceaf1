// Stand-in for Firebase's FirebaseInstanceIdService: the Service whose onTokenRefresh() is called when the install's token is issued (the start calls it).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
