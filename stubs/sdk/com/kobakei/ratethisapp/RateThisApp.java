// Stand-in for io.github.kobakei:ratethisapp (not served): counts launches from the first launch and, once enough days
// and launches have passed, asks the user once to rate the app (rate now / later / never).
package com.kobakei.ratethisapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final String KEY_ASK_LATER_DATE = "rta_ask_later_date";

    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    private static Config sConfig = new Config();
    private static long sInstallDate = 0L;
    private static int sLaunchTimes = 0;
    private static boolean sOptOut = false;
    private static long sAskLaterDate = 0L;

    /** Criteria for showing the dialog: days since the first launch and number of launches. */
    public static class Config {
        private final int mCriteriaInstallDays;
        private final int mCriteriaLaunchTimes;

        public Config() {
            this(7, 10);
        }

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            mCriteriaInstallDays = criteriaInstallDays;
            mCriteriaLaunchTimes = criteriaLaunchTimes;
        }
    }

    public static void init(Config config) {
        sConfig = config;
    }

    /** Call on each launch of the main screen: records the first launch and counts launches. */
    public static void onCreate(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int launchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        if (launchTimes == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes + 1);
        editor.apply();

        sInstallDate = pref.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        sLaunchTimes = launchTimes + 1;
        sOptOut = pref.getBoolean(KEY_OPT_OUT, false);
        sAskLaterDate = pref.getLong(KEY_ASK_LATER_DATE, 0L);
    }

    public static boolean shouldShowRateDialog() {
        if (sOptOut) {
            return false;
        }
        if (sLaunchTimes >= sConfig.mCriteriaLaunchTimes) {
            return true;
        }
        long threshold = sConfig.mCriteriaInstallDays * DAY_MILLIS;
        long now = System.currentTimeMillis();
        return now - sInstallDate >= threshold && (sAskLaterDate == 0L || now - sAskLaterDate >= threshold);
    }

    /** Shows the dialog when the criteria are met; returns whether it was shown. */
    public static boolean showRateDialogIfNeeded(final Activity activity) {
        if (activity == null || !shouldShowRateDialog()) {
            return false;
        }
        showRateDialog(activity);
        return true;
    }

    public static void showRateDialog(final Activity activity) {
        final SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Fixed English texts here; the library takes them from its string resources, which Config
        // can replace.
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    String url = "market://details?id=" + activity.getPackageName();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                    setOptOut(pref, true);
                })
                .setNeutralButton("Later", (dialog, which) -> {
                    sAskLaterDate = System.currentTimeMillis();
                    sLaunchTimes = 0;
                    pref.edit().putLong(KEY_ASK_LATER_DATE, sAskLaterDate).putInt(KEY_LAUNCH_TIMES, 0).apply();
                })
                .setNegativeButton("No, thanks", (dialog, which) -> setOptOut(pref, true))
                .show();
    }

    private static void setOptOut(SharedPreferences pref, boolean optOut) {
        sOptOut = optOut;
        pref.edit().putBoolean(KEY_OPT_OUT, optOut).apply();
    }
}
