/*
 * Replacement for the AppRate rating-prompt library, which no registry here serves, written from
 * MainActivity's calls. It counts launches in SharedPreferences and, once the minimum launches and
 * days are reached, asks the user to rate the app on its store page.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Setters chain and must all run before init, which reads them once. Launch count, first-launch
 * time, the opt-out flag, the crash flag and the last version code live in one private
 * SharedPreferences file that init, the dialog callbacks and the crash handler share. Choosing
 * Later or cancelling the dialog wipes the count and start time so the wait begins again, while
 * Rate it or No thanks stops all later prompts. With crash tracking on, a default
 * uncaught-exception handler records a crash and then passes the exception to the handler it
 * replaced.
 */
public class AppRate implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private static final String PREFS_NAME = "apprate_prefs";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW_AGAIN = "dont_show_again";
    private static final String APP_HAS_CRASHED = "app_has_crashed";
    private static final String VERSION_CODE = "version_code";

    private final Activity hostActivity;
    private final SharedPreferences preferences;
    private long minLaunchesUntilPrompt = 0;
    private long minDaysUntilPrompt = 0;
    private boolean showIfHasCrashed = true;
    private boolean resetOnAppUpgrade = false;

    public AppRate(Activity hostActivity) {
        this.hostActivity = hostActivity;
        preferences = hostActivity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
        this.minDaysUntilPrompt = minDaysUntilPrompt;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean showIfCrash) {
        this.showIfHasCrashed = showIfCrash;
        return this;
    }

    public AppRate setResetOnAppUpgrade(boolean resetOnAppUpgrade) {
        this.resetOnAppUpgrade = resetOnAppUpgrade;
        return this;
    }

    /** Counts this launch and shows the prompt when it is due. */
    public void init() {
        if (resetOnAppUpgrade) {
            int versionCode = versionCode();
            if (preferences.getInt(VERSION_CODE, versionCode) != versionCode) {
                startCountAgain();
            }
            preferences.edit().putInt(VERSION_CODE, versionCode).commit();
        }
        if (!showIfHasCrashed) {
            recordCrashes();
        }
        if (preferences.getBoolean(DONT_SHOW_AGAIN, false)
                || (!showIfHasCrashed && preferences.getBoolean(APP_HAS_CRASHED, false))) {
            return;
        }

        long launchCount = preferences.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = preferences.getLong(FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        preferences.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

        if (launchCount >= minLaunchesUntilPrompt
                && System.currentTimeMillis() >= firstLaunch + minDaysUntilPrompt * DateUtils.DAY_IN_MILLIS) {
            showDialog();
        }
    }

    private void showDialog() {
        CharSequence appName = hostActivity.getApplicationInfo().loadLabel(hostActivity.getPackageManager());
        new AlertDialog.Builder(hostActivity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate it", this)
                .setNeutralButton("Later", this)
                .setNegativeButton("No thanks", this)
                .setOnCancelListener(this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            startCountAgain();
            return;
        }
        preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + hostActivity.getPackageName())));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        startCountAgain();
    }

    private void startCountAgain() {
        preferences.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).commit();
    }

    private int versionCode() {
        try {
            return hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Marks the app as crashed on an uncaught exception, then hands it on to the handler before. */
    private void recordCrashes() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashRecorder) {
            previous = ((CrashRecorder) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(preferences, previous));
    }

    private static class CrashRecorder implements Thread.UncaughtExceptionHandler {
        private final SharedPreferences preferences;
        private final Thread.UncaughtExceptionHandler previous;

        CrashRecorder(SharedPreferences preferences, Thread.UncaughtExceptionHandler previous) {
            this.preferences = preferences;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            preferences.edit().putBoolean(APP_HAS_CRASHED, true).commit();
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
