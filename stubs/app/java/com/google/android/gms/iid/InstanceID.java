/*
 * Stand-in for Google Play services' InstanceID (play-services-iid is served by no registry here):
 * a token made for this installation and sender, the same on each call.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("com.google.android.gms.iid.stand_in", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle options) {
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).commit();
        }
        // Built locally from a stored random id, with no network call; Play services requests
        // tokens from its servers.
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
