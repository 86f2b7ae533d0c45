/*
 * Pins four Utils helpers: turning tip codes into words with or without team names, turning an
 * MMDDNN code into a short date, splitting a message from its trailing link, and picking a flag
 * from a competition name.
 */
package com.quavafen.bettingtips;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quavafen.bettingtips.activity.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void tipsAreTranslatedWithOrWithoutTheTeamNames() {
        String match = "Arsenal - Chelsea";
        assertEquals("Arsenal to win", Utils.translateTip(ctx, match, "1", true));
        assertEquals("Draw", Utils.translateTip(ctx, match, "X", true));
        assertEquals("Chelsea to win", Utils.translateTip(ctx, match, "2", true));
        assertEquals("Arsenal or draw", Utils.translateTip(ctx, match, "1X", true));
        assertEquals("Draw or Chelsea", Utils.translateTip(ctx, match, "X2", true));
        assertEquals("Arsenal or Chelsea to win", Utils.translateTip(ctx, match, "12", true));
        assertEquals("Home or Away to win", Utils.translateTip(ctx, match, "12", false));
        // A match not written as "A - B" falls back to Home, even when names are wanted.
        assertEquals("Home to win", Utils.translateTip(ctx, "Arsenal v Chelsea", "1", true));
        // Codes other than 1, X, 2 and their pairs come back as given.
        assertEquals("Over 2.5", Utils.translateTip(ctx, match, "Over 2.5", true));
    }

    @Test
    public void theMonthDayMatchNumberGivesTheDate() {
        // 121403 is month 12, day 14, match 03, giving "Dec 14"; 010501 shows the day without its
        // leading zero.
        assertEquals("Dec 14", Utils.getDate("121403"));
        assertEquals("Jan 5", Utils.getDate("010501"));
    }

    @Test
    public void theMessageIsSplitFromItsLink() {
        // The buffer is an out-parameter: parseMsgTable replaces its old text with the link found,
        // or empties it when there is none, and returns the trimmed message.
        StringBuffer link = new StringBuffer("https://old.example.com");
        assertEquals("Try our app!", Utils.parseMsgTable("Try our app! https://example.com/app", link));
        assertEquals("https://example.com/app", link.toString());
        assertEquals("No link here", Utils.parseMsgTable(" No link here ", link));
        assertEquals("", link.toString());
    }

    @Test
    public void theFlagFollowsTheCompetitionsFirstWord() {
        assertEquals(R.drawable.england, Utils.getFlagIcon(ctx, "England Premier League"));
        assertEquals(R.drawable.default_flag, Utils.getFlagIcon(ctx, "Champions League"));
    }
}
