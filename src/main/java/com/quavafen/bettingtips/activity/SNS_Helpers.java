package com.quavafen.bettingtips.activity;

import android.content.Context;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device's GCM token as an Amazon SNS platform endpoint and subscribes it to the
 * topics.
 */
public class SNS_Helpers {

    public static void storeEndpointArnOrToken(Context ctx, String key, String value) {
        ctx.getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Creates the endpoint when none is stored or SNS no longer knows it, brings its token and
     * Enabled flag up to date, then subscribes it to the topics. Failures propagate.
     */
    public static void registerWithSNS(AmazonSNSClient client, String token, Context ctx) {
        String endpointArn = ctx.getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getString(Constants.TYPE_ENDPOINT_TO_SAVE_PREF, null);
        if (endpointArn == null) {
            endpointArn = createEndpoint(client, token, ctx);
        }
        Map<String, String> attributes = null;
        try {
            attributes = client.getEndpointAttributes(
                    new GetEndpointAttributesRequest().withEndpointArn(endpointArn)).getAttributes();
        } catch (NotFoundException e) {
            // A new endpoint holds this token and is enabled: nothing to update.
            endpointArn = createEndpoint(client, token, ctx);
        }
        if (attributes != null
                && (!token.equals(attributes.get("Token")) || !"true".equalsIgnoreCase(attributes.get("Enabled")))) {
            Map<String, String> update = new HashMap<String, String>();
            update.put("Token", token);
            update.put("Enabled", "true");
            client.setEndpointAttributes(new SetEndpointAttributesRequest()
                    .withEndpointArn(endpointArn).withAttributes(update));
        }
        for (int topic = 1; topic <= Constants.MAX_NB_OF_TOPICS; topic++) {
            client.subscribe(new SubscribeRequest(Constants.TOPIC_ARN + topic, "application", endpointArn));
        }
    }

    private static String createEndpoint(AmazonSNSClient client, String token, Context ctx) {
        String endpointArn = client.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                .withPlatformApplicationArn(Constants.PLATFORM_APP_ARN).withToken(token)).getEndpointArn();
        storeEndpointArnOrToken(ctx, Constants.TYPE_ENDPOINT_TO_SAVE_PREF, endpointArn);
        return endpointArn;
    }
}
