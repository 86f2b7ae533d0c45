package com.quavafen.bettingtips.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.quavafen.bettingtips.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers shared by the activity, the fragments and the adapter.
 */
public class Utils {

    private static final String PLAY_STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public static void logMessage(String message, Throwable tr) {
        if (Constants.MESSAGE_SHOULD_BE_LOGGED) {
            Log.d(Constants.LOG_TAG, message, tr);
        }
    }

    /**
     * The tip code in words: "1" home win, "X" draw, "2" away win, "1X", "X2", "12" the double
     * chances. Locked rows (showTeams false) say Home/Away in place of the names. Other tips are
     * shown as given.
     */
    public static String translateTip(Context ctx, String match, String tip, boolean showTeams) {
        String home = "Home";
        String away = "Away";
        String[] teams = (showTeams && match != null) ? match.split("-") : new String[0];
        if (teams.length > 1) {
            home = teams[0].trim();
            away = teams[1].trim();
        }
        switch (tip == null ? "" : tip.trim().toUpperCase(Locale.US)) {
            case "1":
                return ctx.getString(R.string.tip_home, home);
            case "X":
                return ctx.getString(R.string.tip_draw);
            case "2":
                return ctx.getString(R.string.tip_home, away);
            case "1X":
                return ctx.getString(R.string.tip_home_or_draw, home);
            case "X2":
                return ctx.getString(R.string.tip_draw_or_away, away);
            case "12":
                return ctx.getString(R.string.tip_home_or_away, home, away);
            default:
                return tip;
        }
    }

    /**
     * MMDDNN (month, day, match number) to its date, "121403" giving "Dec 14".
     */
    public static String getDate(String monthDayMatchNb) {
        int month = Integer.parseInt(monthDayMatchNb.substring(0, 2));
        int day = Integer.parseInt(monthDayMatchNb.substring(2, 4));
        return new DateFormatSymbols(Locale.US).getShortMonths()[month - 1] + " " + day;
    }

    /**
     * Today less Constants.TOTAL_NB_OF_HISTORY_DAYS days, as MMDD00: the oldest tip listed.
     */
    public static String getLastMonthDayMatchNb(Context ctx) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -Constants.TOTAL_NB_OF_HISTORY_DAYS);
        return Integer.toString((day.get(Calendar.MONTH) + 1) * 10000 + day.get(Calendar.DAY_OF_MONTH) * 100);
    }

    /**
     * Returns the message's text before its first link; the link, to the end of the message,
     * replaces what the buffer held (nothing when there is no link).
     */
    public static String parseMsgTable(String msg, StringBuffer link) {
        link.setLength(0);
        int start = msg.indexOf(Constants.HTTP_STRING_FOR_REGEX);
        if (start < 0) {
            return msg.trim();
        }
        link.append(msg.substring(start).trim());
        return msg.substring(0, start).trim();
    }

    /**
     * The flag named after the competition's first word, "England Premier League" giving
     * R.drawable.england, else the default flag.
     */
    public static int getFlagIcon(Context ctx, String competition) {
        String name = competition == null ? "" : competition.trim().split("\\s+")[0].toLowerCase(Locale.US);
        int id = name.isEmpty() ? 0 : ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        return id != 0 ? id : R.drawable.default_flag;
    }

    public static void openLink(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openPlayStore(Context ctx, String packageName) {
        try {
            openLink(ctx, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openLink(ctx, PLAY_STORE_PAGE + packageName);
        }
    }

    public static void rateThisApp(Context ctx) {
        openPlayStore(ctx, ctx.getPackageName());
    }

    public static void shareThisApp(Context ctx) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_text, PLAY_STORE_PAGE + ctx.getPackageName()));
        ctx.startActivity(Intent.createChooser(send, ctx.getString(R.string.share_via)));
    }

    public static boolean isNetworkOK(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void makeAToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }
}
