package com.quavafen.bettingtips.activity;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

// this class is called when a refresh of the token is received
public class GCMTokenRefreshListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Reruns the full registration so the new token is stored and sent to SNS.
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
