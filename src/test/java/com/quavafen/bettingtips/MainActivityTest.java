package com.quavafen.bettingtips;

import static com.quavafen.bettingtips.Backend.serve;
import static com.quavafen.bettingtips.Backend.start;
import static com.quavafen.bettingtips.Backend.tip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.PlayBilling;
import com.quavafen.bettingtips.activity.Constants;
import com.quavafen.bettingtips.activity.MainActCustomBaseAdapter;
import com.quavafen.bettingtips.activity.MainActivity;
import com.quavafen.bettingtips.activity.MatchDetails;
import com.quavafen.bettingtips.fragments.FreeTipsFragment;
import com.quavafen.bettingtips.fragments.SubscribeVIPFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static int vipState(MainActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(Constants.PrefNames.VIP_BOUGHT_PREF_NAME, 0);
    }

    @Test
    public void opensOnTheFreeTipsWithTheVipPageOneTabAway() throws Exception {
        serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), null);
        MainActivity activity = start();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FreeTipsFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof SubscribeVIPFragment);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Constants.PERMISSION_REQUEST_CODE, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);

        PagerTabStrip strip = activity.findViewById(R.id.tab_strip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            if (((TextView) tab).getText().toString().equals(activity.getString(R.string.vip_title))) {
                tab.performClick();
            }
        }
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theStoreAnswersUnpaidUnlessTheTestPaid() throws Exception {
        serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), null);
        MainActivity activity = start();
        Button oneMonth = activity.findViewById(R.id.buttonOneMonth);
        assertEquals(activity.getString(R.string.one_month) + "\nPrice: 4.99 EUR", oneMonth.getText().toString());

        oneMonth.performClick();
        assertEquals(activity.getString(R.string.purchase_not_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.Buy_Vip_States.VIP_NOT_BOUGHT, vipState(activity));

        PlayBilling.setBoughtForTest(Constants.BillingSKUs.SUBS_VIP_1_YEAR);
        activity.findViewById(R.id.buttonOneYear).performClick();
        assertEquals(activity.getString(R.string.purchase_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.Buy_Vip_States.VIP_BOUGHT, vipState(activity));
    }

    @Test
    public void aLockedRowIsCutAndBlurredAndLeadsToTheVipPage() throws Exception {
        serve(tip("free", 0, 1, "Roma - Lazio", "?", "?"), null);
        MainActivity activity = start();
        ArrayList<MatchDetails> rows = new ArrayList<>(Arrays.asList(
                new MatchDetails("Borussia Moenchengladbach - Werder Bremen", "121401", "Germany Bundesliga", "1", "1.70",
                        "2-0", "ok", R.drawable.germany, Constants.Blurred_Status.BLURRED_AKA_VIP_NOT_BOUGHT),
                new MatchDetails("Roma - Lazio", "121402", "Italy Serie A", "2", "2.10", "0-1", "nok", R.drawable.italy,
                        Constants.Blurred_Status.BLURRED_AKA_VIP_NOT_BOUGHT),
                new MatchDetails("Roma - Lazio", "121403", "Italy Serie A", "2", "2.10", "0-1", "nok", R.drawable.italy,
                        Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT)));
        MainActCustomBaseAdapter adapter = new MainActCustomBaseAdapter(activity, rows, activity);

        View row = adapter.getView(0, null, null);
        assertEquals("Borussia Moench - Werder Bremen", ((TextView) row.findViewById(R.id.match)).getText().toString());
        assertEquals("Germany", ((TextView) row.findViewById(R.id.country)).getText().toString());
        assertEquals("Home to win", ((TextView) row.findViewById(R.id.tip)).getText().toString());
        assertEquals(activity.getString(R.string.unlock_vip), ((TextView) row.findViewById(R.id.result)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.match)).getPaint().getMaskFilter() != null);
        int lostColour = ((TextView) adapter.getView(1, null, null).findViewById(R.id.odd)).getCurrentTextColor();
        assertEquals(((TextView) row.findViewById(R.id.odd)).getCurrentTextColor(), lostColour);

        row.performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // the locked row's view, recycled for a VIP row, is readable again
        assertEquals(row, adapter.getView(2, row, null));
        assertEquals(null, ((TextView) row.findViewById(R.id.match)).getPaint().getMaskFilter());
        assertEquals(null, ((TextView) row.findViewById(R.id.country)).getPaint().getMaskFilter());
        assertEquals(Typeface.NORMAL, ((TextView) row.findViewById(R.id.result)).getTypefaceStyle());
    }
}
