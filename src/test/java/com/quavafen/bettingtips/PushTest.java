/*
 * Drives the app's push side under Robolectric against the AwsStandIn HTTPS server. Registration
 * must save its token and endpoint ARN in preferences, leave matching SNS records on the server
 * and report the outcome by local broadcast, which listen() collects. Registration runs either
 * through Backend.start or by starting GCMRegistrationIntentService and letting AppStart.settle
 * finish it. The other tests start the refresh and message services directly and read
 * Robolectric's started-service queue and its notifications.
 */
package com.quavafen.bettingtips;

import static com.quavafen.bettingtips.Backend.serve;
import static com.quavafen.bettingtips.Backend.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavafen.bettingtips.activity.Constants;
import com.quavafen.bettingtips.activity.GCMPushReceiverService;
import com.quavafen.bettingtips.activity.GCMRegistrationIntentService;
import com.quavafen.bettingtips.activity.GCMTokenRefreshListenerService;
import com.quavafen.bettingtips.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppStart;
import standin.AwsStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    /**
     * The preferences in which the registration code keeps its token and endpoint ARN. Tests read
     * them back to match the server's records, and one test seeds an old endpoint into them.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Must be called before registration starts, since LocalBroadcastManager delivers only to
     * receivers registered when the broadcast is sent. Both actions are caught, so a test sees
     * whichever one arrives first.
     */
    private void listen() {
        IntentFilter filter = new IntentFilter(Constants.REGISTRATION_SUCCESS);
        filter.addAction(Constants.REGISTRATION_ERROR);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Test
    public void theStartedAppRegistersItsTokenWithSnsAndTheTopics() throws Exception {
        AwsStandIn server = serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), null);
        listen();
        Backend.start();

        String token = prefs().getString(Constants.TYPE_GCMTOKEN_TO_SAVE_PREF, null);
        String endpoint = prefs().getString(Constants.TYPE_ENDPOINT_TO_SAVE_PREF, null);
        // The saved ARN must key an endpoint on the server whose Token equals the saved token, and
        // only one endpoint may exist.
        assertEquals(token, server.endpoints.get(endpoint).get("Token"));
        assertEquals(1, server.endpoints.size());
        // The server records each Subscribe as "topic endpoint" in call order, so topic 1 must be
        // subscribed before topic 2.
        assertEquals(Arrays.asList(Constants.TOPIC_ARN + "1 " + endpoint, Constants.TOPIC_ARN + "2 " + endpoint),
                server.subscriptions);
        assertEquals(Constants.REGISTRATION_SUCCESS, broadcasts.get(0).getAction());
        assertEquals(token, broadcasts.get(0).getStringExtra("token"));
    }

    @Test
    public void anEndpointThatSnsNoLongerKnowsIsCreatedAgain() throws Exception {
        AwsStandIn server = serve("", null);
        // Derives an endpoint ARN from the platform app ARN the way the server names its
        // endpoints, but one it never created, so any lookup of it there answers NotFound.
        String gone = Constants.PLATFORM_APP_ARN.replace(":app/", ":endpoint/") + "/gone";
        prefs().edit().putString(Constants.TYPE_ENDPOINT_TO_SAVE_PREF, gone).commit();
        listen();
        app.startService(new Intent(app, GCMRegistrationIntentService.class));
        // Runs the main looper and every service the app starts until the first broadcast has
        // arrived and those services have stopped.
        AppStart.settle(() -> !broadcasts.isEmpty());

        String endpoint = prefs().getString(Constants.TYPE_ENDPOINT_TO_SAVE_PREF, null);
        assertNotEquals(gone, endpoint);
        assertEquals("true", server.endpoints.get(endpoint).get("Enabled"));
        assertEquals(Constants.REGISTRATION_SUCCESS, broadcasts.get(0).getAction());
    }

    @Test
    public void anSnsFailureIsBroadcastAndShownByTheActivity() throws Exception {
        File noSns = File.createTempFile("no-sns", ".json");
        // A data file that lists only the identity pool and no PlatformApplications, so Cognito
        // sign-in works but CreatePlatformEndpoint answers NotFound.
        Files.write(noSns.toPath(), ("{\"IdentityPools\": [\"" + Constants.IDENTITY_POOL_ID + "\"]}").getBytes(StandardCharsets.UTF_8));
        AwsStandIn.serve(noSns);
        MainActivity activity = Backend.start();
        assertEquals(activity.getString(R.string.registration_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTokenRefreshRunsTheRegistrationAgain() {
        // startCommand calls onTokenRefresh. The registration service it starts is only queued by
        // Robolectric, not run, so the check reads that queued intent.
        Robolectric.buildService(GCMTokenRefreshListenerService.class).create().startCommand(0, 1);
        assertEquals(GCMRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPushMessageIsNotifiedToUsersWithoutVipOnly() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Big match tonight");
        Robolectric.buildService(GCMPushReceiverService.class, push).create().startCommand(0, 1);
        // With no VIP preference, exactly one notification must show the message as its text and
        // open MainActivity when tapped.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Big match tonight", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // cancelAll empties the shadow's list, so the second check sees only what the second push
        // posts once VIP_BOUGHT is stored.
        app.getSystemService(NotificationManager.class).cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(Constants.PrefNames.VIP_BOUGHT_PREF_NAME, Constants.Buy_Vip_States.VIP_BOUGHT).commit();
        Robolectric.buildService(GCMPushReceiverService.class, push).create().startCommand(0, 1);
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
