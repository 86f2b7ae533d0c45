package com.quavafen.bettingtips;

import com.android.vending.billing.PlayBilling;
import com.quavafen.bettingtips.activity.Constants;
import com.quavafen.bettingtips.activity.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AppStart;
import standin.AwsStandIn;

/** The AWS stand-in serving the tables that a test gives; nothing bought in the store. */
final class Backend {

    /** Serves TipsTable and MsgTable with these items, or without the table when null. */
    static AwsStandIn serve(String tips, String messages) throws Exception {
        List<String> tables = new ArrayList<>();
        if (tips != null) {
            tables.add("\"TipsTable\": {\"Keys\": [\"Type\", \"MonthDayMatchNb\"], \"Items\": [" + tips + "]}");
        }
        if (messages != null) {
            tables.add("\"MsgTable\": {\"Keys\": [\"Type\"], \"Items\": [" + messages + "]}");
        }
        File file = File.createTempFile("tables", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"IdentityPools\": [\"" + Constants.IDENTITY_POOL_ID + "\"], \"PlatformApplications\": [\""
                + Constants.PLATFORM_APP_ARN + "\"], \"Tables\": {" + String.join(", ", tables) + "}}").getBytes(StandardCharsets.UTF_8));
        PlayBilling.setBoughtForTest();
        return AwsStandIn.serve(file);
    }

    static String tip(String type, int daysAgo, int match, String teams, String result, String status) {
        return String.format("{\"Type\": \"%s\", \"MonthDayMatchNb\": {\"DaysAgo\": %d, \"Match\": %d}, \"Match\": \"%s\","
                + " \"Competition\": \"England Premier League\", \"Tip\": \"1\", \"Odd\": \"1.50\", \"Result\": \"%s\","
                + " \"Status\": \"%s\"}", type, daysAgo, match, teams, result, status);
    }

    static String message(String text) {
        return "{\"Type\": \"" + Constants.MsgType.FREE_LINK + "\", \"Msg\": \"" + text + "\"}";
    }

    /** Starts the app and lets it settle: tips fetched, push registration done. */
    static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle(() -> !AppStart.fetching());
        return activity;
    }
}
