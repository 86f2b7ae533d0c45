/*
 * Fetches a push token, saves it through SNS_Helpers, registers it with Amazon SNS using Cognito
 * credentials, and then sends a local broadcast reporting success or error. The token refresh
 * listener starts this service.
 */
package com.quavafen.bettingtips.activity;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.google.android.gms.iid.InstanceID;

public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("");
    }

    CognitoCachingCredentialsProvider credentialsProvider = null;

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread, so the blocking network calls below stay
        // off the main thread. The intent's contents are ignored.
        registerGCM();
    }

    private void registerGCM() {
        Intent registrationCompleteIntent;
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            String GCMToken = instanceID.getToken(Constants.GGL_DEV_CONSOLE_PROJECT_ID,
                    "GCM", null);

            // The token is stored before SNS registration, so it stays saved even if a later step
            // throws.
            SNS_Helpers.storeEndpointArnOrToken(
                    this, Constants.TYPE_GCMTOKEN_TO_SAVE_PREF, GCMToken);

            // The success intent is built before the SNS calls, so a failure there swaps it for
            // the error intent even though the token was already stored.
            registrationCompleteIntent = new Intent(Constants.REGISTRATION_SUCCESS);
            registrationCompleteIntent.putExtra("token", GCMToken);

            // Initialize the Amazon Cognito credentials provider
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    this,
                    Constants.IDENTITY_POOL_ID, // Identity Pool ID
                    Regions.EU_WEST_1 // Region
            );

            AmazonSNSClient client = new AmazonSNSClient(credentialsProvider);
            // This matches the Cognito provider's region and the eu-west-1 ARNs in Constants.
            client.setRegion(Region.getRegion(Regions.EU_WEST_1));
            SNS_Helpers.registerWithSNS(client, GCMToken, this);

        } catch (Exception e) {
            // This catches a failure in the token fetch, the storage or the SNS registration.
            registrationCompleteIntent = new Intent(Constants.REGISTRATION_ERROR);
        }

        // Notify UI that registration has completed, if the receiver happens to be registered.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationCompleteIntent);
    }
}
