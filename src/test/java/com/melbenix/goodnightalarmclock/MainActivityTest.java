/*
 * Robolectric tests that drive MainActivity through its buttons, clock, link, ad banner and rating
 * prompt, and check views, SharedPreferences, system settings, window flags and started intents.
 * Each test launches through launch(), which builds a fresh activity and waits for one tick of its
 * timer. Later launches in the same test see the preferences that earlier ones saved, and the
 * persistence and rating tests rely on this. setUpHost runs before each test so the click sound
 * can be prepared and its player captured. restore() undoes the JVM-wide changes that setHour and
 * the crash test make, and the helpers name drawables by resource entry name so icons compare as
 * strings.
 */
package com.melbenix.goodnightalarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {
    /**
     * These are taken when JUnit creates the test instance, before the test can change them;
     * restore() puts both back because they are JVM-wide and would otherwise carry into later
     * tests.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Set by the create listener to the last MediaPlayer created, so after launch it holds the
     * player made for the click sound.
     */
    private MediaPlayer clickSound;
    /**
     * Both are replaced on every launch(): launchedAt backs shownTime, and launched lets a test
     * drive the lifecycle of the newest activity.
     */
    private Calendar launchedAt;
    private ActivityController<MainActivity> launched;

    @Before
    public void setUpHost() {
        // Facts of the host: the click sound's media is known, and the brightness mode is automatic.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clickSound = player);
        // Automatic mode is why btn3 starts with its btn3a icon in the brightness test.
        setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    @After
    public void restore() {
        TimeZone.setDefault(defaultZone);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Test
    public void startInPortraitShowsTheCurrentTime() throws Exception {
        MainActivity activity = launch();
        // The minute may have turned since the last tick, so the expected time comes from
        // shownTime rather than from the clock.
        Calendar now = shownTime(activity);
        // h is the 12-hour field without padding: 9 gives 9, and both 0 and 12 give 12.
        String hour = DateFormat.format("h", now).toString();
        assertEquals(hour, text(activity, R.id.h1) + text(activity, R.id.h2));
        assertEquals(DateFormat.format("mm", now).toString(), text(activity, R.id.m1) + text(activity, R.id.m2));
        // The seconds always take two digits, such as 07.
        assertEquals(2, text(activity, R.id.ss).length());
        boolean afternoon = now.get(Calendar.HOUR_OF_DAY) >= 12;
        assertEquals(afternoon, visible(activity, R.id.pm));
        assertEquals(!afternoon, visible(activity, R.id.am));
        // Full weekday and month names with an unpadded day, in the default locale.
        assertEquals(DateFormat.format("EEEE, MMMM d, yyyy", now).toString(), text(activity, R.id.day));
        // The long standard-time name is used even while daylight time is in force, because the
        // first argument is false.
        assertEquals(TimeZone.getDefault().getDisplayName(false, TimeZone.LONG, Locale.getDefault()),
                text(activity, R.id.timezone));
        // getTextSize is in pixels, so 300 at density 3 is 100 in dp-scaled units.
        assertEquals(300f, ((TextView) activity.findViewById(R.id.h2)).getTextSize(), 0.01f);
        // 1080 pixels is the full width of the portrait screen.
        assertEquals(1080, activity.findViewById(R.id.ivDisplay).getLayoutParams().height);

        // Closing the screen stops its timer: the seconds are no longer written.
        launched.pause().stop().destroy();
        ((TextView) activity.findViewById(R.id.ss)).setText("");
        // ss is blanked first so that any write by a timer still running after destroy would show,
        // and the tick gives such a timer time to make it.
        tick();
        assertEquals("", text(activity, R.id.ss));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void startInLandscapeUsesTheLandscapeSizes() throws Exception {
        MainActivity activity = launch();
        assertEquals(DateFormat.format("mm", shownTime(activity)).toString(),
                text(activity, R.id.m1) + text(activity, R.id.m2));
        // Landscape sizes in pixels differ from portrait, where the digit is 300 and the image
        // 1080.
        assertEquals(350f, ((TextView) activity.findViewById(R.id.h2)).getTextSize(), 0.01f);
        assertEquals(640, activity.findViewById(R.id.ivDisplay).getLayoutParams().height);
        assertEquals(700, activity.findViewById(R.id.f_logo).getLayoutParams().height);
    }

    @Test
    public void alarmButtonClicksAndOpensTheAlarmList() throws Exception {
        MainActivity activity = launch();
        // A second tap while the sound plays starts it again, as a real MediaPlayer allows.
        shadowOf(clickSound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // No looper time passes between the taps, so the second finds the 100 ms sound still
        // playing.
        activity.findViewById(R.id.btn1).performClick();
        activity.findViewById(R.id.btn1).performClick();
        assertTrue(clickSound.isPlaying());
        // getNextStartedActivity hands out the earliest intent not yet taken, so this checks the
        // first tap's intent.
        assertEquals("android.intent.action.SHOW_ALARMS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void hourModeButtonSwitchesTo24HoursAndSavesIt() throws Exception {
        // The zone is chosen before launch so that the first tick already formats hour 9.
        setHour(9);
        MainActivity activity = launch();
        activity.findViewById(R.id.btn2).performClick();
        // The default here is false, so true means the tap wrote the key.
        assertTrue(preferences().getBoolean("time24", false));
        assertEquals("btn2b_green", icon(activity, R.id.btn2));
        // The new format is checked only after a tick has redrawn the digits; in 24-hour mode the
        // hour is padded, so 9 shows as 09.
        tick();
        assertEquals("09", text(activity, R.id.h1) + text(activity, R.id.h2));
        assertFalse(visible(activity, R.id.am));
        assertFalse(visible(activity, R.id.pm));

        activity.findViewById(R.id.btn2).performClick();
        // The default here is true, so false proves the second tap stored false rather than
        // removing the key.
        assertFalse(preferences().getBoolean("time24", true));
        assertEquals("btn2a_green", icon(activity, R.id.btn2));
    }

    @Test
    public void brightnessButtonTogglesAutomaticAndManual() throws Exception {
        MainActivity activity = launch();
        assertEquals("btn3a_green", icon(activity, R.id.btn3));
        activity.findViewById(R.id.btn3).performClick();
        // Switching to manual also writes brightness 0 into the system settings.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, systemInt(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, systemInt(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("btn3b_green", icon(activity, R.id.btn3));

        activity.findViewById(R.id.btn3).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, systemInt(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals("btn3a_green", icon(activity, R.id.btn3));
    }

    @Test
    public void colourButtonRepaintsAndSaves() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn5).performClick();
        // The saved colour is the colour resource id, not the ARGB value it resolves to; one tap
        // moves from the default green to pink.
        assertEquals(R.color.pink, preferences().getInt("color", 0));
        assertEquals(activity.getColor(R.color.pink), ((TextView) activity.findViewById(R.id.h2)).getCurrentTextColor());
        assertEquals("screen_pink", image(activity, R.id.ivDisplay));
        assertEquals("btn4_pink", icon(activity, R.id.btn5));
    }

    @Test
    public void keepScreenOnButtonTogglesTheWindowFlag() throws Exception {
        MainActivity activity = launch();
        // The screen is kept on from launch, before any tap.
        assertTrue(keepsScreenOn(activity));
        activity.findViewById(R.id.btn6).performClick();
        assertFalse(keepsScreenOn(activity));
        assertEquals("btn5b_green", icon(activity, R.id.btn6));
        activity.findViewById(R.id.btn6).performClick();
        assertTrue(keepsScreenOn(activity));
        assertEquals("btn5a_green", icon(activity, R.id.btn6));
    }

    @Test
    public void colourAndHourModeComeBackOnTheNextLaunch() throws Exception {
        MainActivity first = launch();
        // Green is the colour of a first launch.
        assertEquals(first.getColor(R.color.green), ((TextView) first.findViewById(R.id.h1)).getCurrentTextColor());
        assertEquals("btn2a_green", icon(first, R.id.btn2));
        first.findViewById(R.id.btn5).performClick();
        first.findViewById(R.id.btn2).performClick();

        // A new activity in the same test reads the same SharedPreferences, so pink and 24-hour
        // mode come back; btn2b_pink shows both at once.
        MainActivity second = launch();
        assertEquals(second.getColor(R.color.pink), ((TextView) second.findViewById(R.id.h1)).getCurrentTextColor());
        assertEquals("btn2b_pink", icon(second, R.id.btn2));
        assertFalse(visible(second, R.id.am));
        assertFalse(visible(second, R.id.pm));
    }

    @Test
    public void infoLinkOpensItsAddress() throws Exception {
        MainActivity activity = launch();
        TextView link = activity.findViewById(R.id.privacy_policy);
        assertEquals("Info", link.getText().toString());
        // The link's text is a Spanned whose URLSpan holds the address, and clicking that span is
        // what starts the view intent checked below.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        spans[0].onClick(link);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(spans[0].getURL(), intent.getDataString());
    }

    @Test
    public void consentInitialisesAdsOnceAndLoadsTheBanner() throws Exception {
        MainActivity activity = launch();
        // The MobileAds stub logs one line for each initialize call, so a single entry means
        // exactly one call during this launch.
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());
        FrameLayout container = activity.findViewById(R.id.adView_container);
        AdView adView = (AdView) container.getChildAt(0);
        // The stub's AdSize keeps the 320x50 shape: 360 x 50 / 320 = 56.25, which rounds to 56.
        assertEquals(360, adView.getAdSize().getWidth());
        assertEquals(56, adView.getAdSize().getHeight());
    }

    @Test
    public void ratingPromptComesOnTheFifthLaunchAndOpensTheStore() throws Exception {
        // Launches 1 to 4 show no dialog, and each adds one to AppRate's launch count, which
        // persists within the test.
        for (int i = 1; i < 5; i++) {
            launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The fifth launch reaches the count at which the prompt appears.
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog handles its button click through a message to the main looper, so idle() must
        // run it before the intent is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // AppRate builds the store address from the package name.
        assertEquals("market://details?id=com.melbenix.goodnightalarmclock", intent.getDataString());
    }

    @Test
    public void twelveHourDigitsAndLabels() throws Exception {
        setHour(9);
        MainActivity nine = launch();
        // At 9 the tens digit is empty rather than 0, and only AM shows.
        assertEquals("", text(nine, R.id.h1));
        assertEquals("9", text(nine, R.id.h2));
        assertTrue(visible(nine, R.id.am));
        assertFalse(visible(nine, R.id.pm));

        setHour(12);
        MainActivity noon = launch();
        // Noon shows as 12 PM, and midnight below shows as 12 AM, because hour 0 also takes the 12
        // of the 12-hour field.
        assertEquals("12", text(noon, R.id.h1) + text(noon, R.id.h2));
        assertTrue(visible(noon, R.id.pm));
        assertFalse(visible(noon, R.id.am));

        setHour(0);
        MainActivity midnight = launch();
        assertEquals("12", text(midnight, R.id.h1) + text(midnight, R.id.h2));
        assertTrue(visible(midnight, R.id.am));
        assertFalse(visible(midnight, R.id.pm));
    }

    @Test
    public void colourCycleRunsThroughAllTenAndWraps() throws Exception {
        MainActivity activity = launch();
        // The cycle begins after green, the starting colour, and ten taps end on green again,
        // which proves that it wraps.
        String[] order = {"pink", "red", "orange", "yellow", "blue", "indigo", "violet", "black", "white", "green"};
        int[] texts = {R.id.h1, R.id.h2, R.id.colon, R.id.m1, R.id.m2, R.id.ss, R.id.am, R.id.pm, R.id.day, R.id.timezone};
        for (String name : order) {
            activity.findViewById(R.id.btn5).performClick();
            // Resolves each colour name to its resource id, which is the value the preference
            // should hold.
            int colour = activity.getResources().getIdentifier(name, "color", activity.getPackageName());
            assertEquals(colour, preferences().getInt("color", 0));
            for (int id : texts) {
                // The colour name is the assertion message, so a failure says which step broke.
                assertEquals(name, activity.getColor(colour), ((TextView) activity.findViewById(id)).getCurrentTextColor());
            }
            // Each drawable's entry name is a base name plus the colour, such as screen_pink.
            assertEquals("screen_" + name, image(activity, R.id.ivDisplay));
            assertEquals("logo2_" + name, image(activity, R.id.logo));
            assertEquals("gnac_title_" + name, image(activity, R.id.tac_title));
            assertEquals("btn1_" + name, icon(activity, R.id.btn1));
            assertEquals("btn2a_" + name, icon(activity, R.id.btn2));
            assertEquals("btn3a_" + name, icon(activity, R.id.btn3));
            assertEquals("btn4_" + name, icon(activity, R.id.btn5));
            assertEquals("btn5a_" + name, icon(activity, R.id.btn6));
        }
    }

    @Test
    public void brightnessWithoutWriteSettingsAccessOpensTheSystemScreen() throws Exception {
        MainActivity activity = launch();
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies the write-settings operation for this app's uid, so the tap cannot
        // change brightness and must send the user to the system screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.btn3).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.showedToast(
                "To allow brightness control, please enable Write Settings for Good Night Alarm Clock."));
    }

    @Test
    public void brightnessThatCannotBeReadShowsNotAccessible() throws Exception {
        // A null value cannot be parsed as a number, so Settings.System.getInt fails and the mode
        // cannot be read.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, null);
        MainActivity activity = launch();
        // Toasts shown during launch are dropped so that the latest toast is the one from the tap.
        ShadowToast.reset();
        activity.findViewById(R.id.btn3).performClick();
        assertEquals("Auto-brightness not accessible on device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void landscapeBannerIsInlineAdaptive35High() throws Exception {
        MainActivity activity = launch();
        AdView adView = (AdView) ((FrameLayout) activity.findViewById(R.id.adView_container)).getChildAt(0);
        assertEquals(640, adView.getAdSize().getWidth());
        assertEquals(35, adView.getAdSize().getHeight());
    }

    @Test
    public void noRatingPromptOnceTheAppHasCrashed() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before launch, so any crash recorder that AppRate installs during launch keeps
        // this handler as the one it hands errors on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        launch();
        RuntimeException crash = new RuntimeException("crash");
        // The handler is called directly rather than the error being thrown, so the test thread
        // carries on; the default handler here is whatever launch left in place.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The error reached this test's handler, which proves the chain was kept.
        assertEquals(crash, handedOn.get(0));
        // Four more launches make five in all, which would bring the prompt if the crash had not
        // been recorded.
        for (int i = 2; i <= 5; i++) {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- helpers ----

    private MainActivity launch() throws InterruptedException {
        // Taken before the build, so it is no later than the time of the first tick.
        launchedAt = Calendar.getInstance();
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launched.get();
        // One tick makes the views hold the timer's first output by the time a test reads them.
        tick();
        return activity;
    }

    /** The clock's Timer is a real thread: let it run, then hand its posts to the main looper. */
    private static void tick() throws InterruptedException {
        // idle() runs only what is queued by then, so anything the timer posts later waits for the
        // next tick.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clock shows the time of its last tick: now, or the launch time when a minute has ended since. */
    private Calendar shownTime(MainActivity activity) {
        Calendar now = Calendar.getInstance();
        String shown = text(activity, R.id.m1) + text(activity, R.id.m2);
        // Example: the activity launches at 10:59 and shows 59, then is read at 11:00; now gives
        // 00, which differs from 59, so launchedAt is returned.
        return DateFormat.format("mm", now).toString().equals(shown) ? now : launchedAt;
    }

    /** Chooses a default time zone in which the local hour is now the given one, for the next seconds. */
    private static void setHour(int hour) throws InterruptedException {
        // Waits out the last 15 seconds of each hour so that the hour set below does not roll over
        // during the next seconds of the test.
        while (Calendar.getInstance().get(Calendar.MINUTE) == 59 && Calendar.getInstance().get(Calendar.SECOND) >= 45) {
            Thread.sleep(1000);
        }
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Keeps the offset within -12..11. Hour 9 with UTC hour 20 gives floorMod(1, 24) - 12 =
        // -11, and 20 - 11 = 9. Hour 0 with UTC hour 13 gives floorMod(-1, 24) - 12 = 11, and 13 +
        // 11 = 24, which is hour 0.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // Only whole hours are offset, so minutes and seconds stay those of UTC; GMT%+d gives ids
        // such as GMT-11 or GMT+0.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", offset)));
    }

    private static SharedPreferences preferences() {
        // These are the app's default preferences, which hold the time24 and color keys that the
        // tests read.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void setBrightnessMode(int mode) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    private static int systemInt(String name) throws Settings.SettingNotFoundException {
        // Throws SettingNotFoundException when the setting is absent or not a number.
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), name);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean keepsScreenOn(MainActivity activity) {
        // Tests the one flag bit among the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static String icon(MainActivity activity, int id) {
        return name(activity, activity.findViewById(id).getBackground());
    }

    private static String image(MainActivity activity, int id) {
        return name(activity, ((ImageView) activity.findViewById(id)).getDrawable());
    }

    private static String name(MainActivity activity, Drawable drawable) {
        // The name comes from the resource id that Robolectric saw the drawable created from, such
        // as btn2a_green.
        return activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
