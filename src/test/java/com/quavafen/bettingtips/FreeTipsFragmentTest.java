package com.quavafen.bettingtips;

import static com.quavafen.bettingtips.Backend.message;
import static com.quavafen.bettingtips.Backend.serve;
import static com.quavafen.bettingtips.Backend.start;
import static com.quavafen.bettingtips.Backend.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.quavafen.bettingtips.activity.Constants;
import com.quavafen.bettingtips.activity.MainActivity;
import com.quavafen.bettingtips.fragments.FreeTipsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import standin.AppStart;
import standin.AwsStandIn;

@RunWith(RobolectricTestRunner.class)
public class FreeTipsFragmentTest {

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("MMM d", Locale.US).format(day.getTime());
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.srListView);
    }

    private static FreeTipsFragment fragment(MainActivity activity) {
        return (FreeTipsFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static int oddColor(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.odd)).getCurrentTextColor();
    }

    /** Presses a button of the dialog shown, which has this title. */
    private static void press(String title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listsTheFreeTipsOfTheLastDaysNewestFirst() throws Exception {
        serve(tip("free", 5, 1, "Old - Match", "1-1", "ok") + "," + tip("free", 2, 1, "Arsenal - Chelsea", "2-1", "ok") + ","
                + tip("free", 0, 2, "Roma - Lazio", "?", "?") + "," + tip("free", 1, 3, "Lyon - Nice", "0-1", "NOK") + ","
                + tip("vip", 0, 3, "Vip - Only", "?", "?"), null);
        MainActivity activity = start();

        ListView list = list(activity);
        assertEquals(Arrays.asList(
                "England Premier League | " + day(0) + " | Roma - Lazio | Roma to win | 1.50",
                "England Premier League | " + day(1) + " | Lyon - Nice | Lyon to win | Score: 0-1 | 1.50",
                "England Premier League | " + day(2) + " | Arsenal - Chelsea | Arsenal to win | Score: 2-1 | 1.50"),
                AppStart.texts(list));
        Context ctx = activity;
        assertEquals(ctx.getColor(R.color.odd_pending_color), oddColor(list, 1));
        assertEquals(ctx.getColor(R.color.odd_lost_color), oddColor(list, 2));
        assertEquals(ctx.getColor(R.color.odd_win_color), oddColor(list, 3));
        assertEquals(R.drawable.england, shadowOf(((ImageView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theBannerShowsTheMessageAndOpensItsLink() throws Exception {
        serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), message("Try our VIP app! https://example.com/vip"));
        MainActivity activity = start();

        ListView list = list(activity);
        assertEquals("Try our VIP app!", AppStart.texts(list).get(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("https://example.com/vip", nextStarted().getDataString());
        fragment(activity).openPlaystore();
        assertEquals("https://example.com/vip", nextStarted().getDataString());
    }

    @Test
    public void withoutAMessageOrForAVipUserTheBannerOpensThePlayStore() throws Exception {
        serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), "");
        fragment(start()).openPlaystore();
        assertEquals("market://details?id=com.quavafen.bettingtips", nextStarted().getDataString());

        AwsStandIn server = serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), message("Try our VIP app! https://example.com/vip"));
        PlayBilling.setBoughtForTest(Constants.BillingSKUs.SUBS_VIP_1_YEAR);
        MainActivity vip = start();
        assertEquals(Collections.singletonList("TipsTable"), server.queries);
        assertEquals("England Premier League | " + day(0) + " | Roma - Lazio | Roma to win | 1.50", AppStart.texts(list(vip)).get(0));
        fragment(vip).openPlaystore();
        assertEquals("market://details?id=com.quavafen.bettingtips", nextStarted().getDataString());
    }

    @Test
    public void offlineTheNoInternetDialogOffersToTryAgain() throws Exception {
        AwsStandIn server = serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), null);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertTrue(server.queries.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayBilling.setBoughtForTest(Constants.BillingSKUs.UNLIMITED_VIP_SKU);
        press(activity.getString(R.string.no_internet_conn), DialogInterface.BUTTON_POSITIVE);
        AppStart.settle(() -> !AppStart.fetching());
        assertEquals(1, AppStart.texts(list(activity)).size());
        assertEquals(Constants.Buy_Vip_States.VIP_BOUGHT, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(Constants.PrefNames.VIP_BOUGHT_PREF_NAME, 0));
    }

    @Test
    public void aFailingServerIsTriedThreeTimesAndNoTipsSaysSo() throws Exception {
        AwsStandIn server = serve(null, null);
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.no_internet_conn), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(Arrays.asList("MsgTable", "TipsTable", "TipsTable", "TipsTable"), server.queries);

        serve("", null);
        activity = start();
        press(activity.getString(R.string.no_tip_on_server), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheSpinnerAsksWhetherToQuit() throws Exception {
        serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), null);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppStart.fetching());

        ShadowDialog.getLatestDialog().cancel();
        AppStart.settle(() -> true);
        press(activity.getString(R.string.quit_alertDialog_title), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppStart.fetching());

        ShadowDialog.getLatestDialog().cancel();
        AppStart.settle(() -> true);
        press(activity.getString(R.string.quit_alertDialog_title), DialogInterface.BUTTON_NEGATIVE);
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateUsAndShareOpenTheStorePageAndTheShareChooser() throws Exception {
        serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), null);
        MainActivity activity = start();

        activity.findViewById(R.id.rate_us).performClick();
        assertEquals("market://details?id=com.quavafen.bettingtips", nextStarted().getDataString());
        activity.findViewById(R.id.share_this_app).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.quavafen.bettingtips"));
        assertFalse(activity.isFinishing());
    }
}
