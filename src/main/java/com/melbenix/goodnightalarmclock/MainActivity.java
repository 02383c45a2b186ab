/*
 * Runs a single digital clock screen. onCreate asks for ad consent, sizes every view from a
 * 1080x1920 portrait design scaled to the display, and loads the saved color and 12/24-hour
 * choice. It then wires five buttons and starts a Timer. Every 500 ms the timer thread computes
 * the digit, date and time-zone strings into fields, then posts a Runnable that copies them into
 * the views on the main thread. The fields color, time24 and flagScr are shared by the button
 * handlers and setColor, which use them to choose each icon variant; color and time24 are
 * persisted in the default SharedPreferences.
 */
package com.melbenix.goodnightalarmclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.tjeannin.apprate.AppRate;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends Activity {
    /**
     * Every button is sized to a 159x159 design square and has one drawable per color. btn1 opens
     * the system alarm list, btn2 flips 12/24-hour display, btn3 switches automatic brightness,
     * btn5 steps through the colors and btn6 switches keep-screen-on.
     */
    private Button btn1, btn2, btn3, btn5, btn6;
    private MediaPlayer click_sound;

    /**
     * h1/h2 show the hour digits, m1/m2 the minute digits and ss the seconds. Each is filled from
     * the matching *Str field below, which UpdateGUI writes on the timer thread and myRunnable
     * reads on the main thread.
     */
    private TextView h1, h2, colon, m1, m2, ss, am, pm, tv_day, tv_timezone;
    private String h1Str, h2Str, m1Str, m2Str, ssStr;

    /**
     * Mirrors whether FLAG_KEEP_SCREEN_ON is set on the window, so btn6 and setColor can pick the
     * matching icon. It is static, so every instance in the process shares it, and onCreate resets
     * it to true whenever it adds the flag.
     */
    public static boolean flagScr=true;
    /**
     * Created during field initialization, so it is bound to the Looper of the thread that builds
     * the activity. Posting myRunnable through it therefore moves view updates off the Timer
     * thread.
     */
    final Handler myHandler = new Handler();

    TextView HyperLink;
    float ppSize;
    Spanned Text;

    // size-related variables
    static final float TEXTSIZEFACTOR = 0.05f;

    /**
     * The smaller of the display-to-design ratios for width and height. Every design pixel size in
     * onCreate is multiplied by it, so the whole layout fits inside the shorter of the two scaled
     * dimensions.
     */
    double ScaleFactor = 1.0;
    double ScaleFactorW = 1.0, ScaleFactorH = 1.0;
    /**
     * Layout numbers in onCreate are given in this portrait design space of 1080x1920 px at
     * density 3.0. They are converted to real pixels through ScaleFactor.
     */
    final int DESIGNWIDTH = 1080;
    final int DESIGNHEIGHT = 1920;
    final float DESIGNDENSITY = 3.00f;
    /**
     * Device density divided by DESIGNDENSITY. For example, density 2.0 gives 2.0 / 3.0 = 0.667.
     */
    float DensityFactor = 1f;
    final double BMPSCALEFACTOR = 1.1;
    /**
     * Pixel size of the main digits. The seconds use half of it and the AM/PM labels one sixth.
     */
    float stdTimeSize;

    ImageView ivDisplay, logo, tac_title;

    // clock variables
    Timer myTimer;
    String tmpStr, dayofweek, month;
    Calendar c;
    /**
     * Filled by UpdateGUI on each timer tick. Of these, hours24 decides which of AM/PM is visible
     * and date chooses the English ordinal suffix.
     */
    int hours, minutes, seconds, milliseconds, am_pm, date, hours24;
    int i, stdInt, stdInt2;

    public long startTime;
    TimeZone tz;

    /**
     * Read by getAdSize to choose the banner type, so onCreate must set it before calling
     * loadBanner.
     */
    boolean portrait = true;
    /**
     * Holds an R.color resource ID, not an ARGB value; every switch compares it with the ten
     * R.color constants. An ID matching none of them leaves the affected backgrounds and images
     * unchanged.
     */
    int color;
    int brightness = 6;
    /**
     * True shows a two-digit 24-hour clock with both AM/PM labels hidden; false shows a 12-hour
     * clock with one label visible.
     */
    boolean time24 = false;
    /**
     * Set by the first call to initializeMobileAdsSdk, so the SDK is initialized at most once even
     * though two consent paths may call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private FrameLayout adContainerView;
    private AdView adView;
    private static final String TAG = "UMP_Msg";
    /**
     * Assigned in requestConsentForm and read again inside its asynchronous callbacks, so it must
     * be set before the update request is made.
     */
    private ConsentInformation consentInformation;

    /**
     * Requests updated consent status from the User Messaging Platform, shows the consent form
     * when one is required, and initializes the ads SDK once canRequestAds reports true.
     */
    private void requestConsentForm() {

        // The request marks the user as not under the age of consent; no debug settings are added.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation =
                UserMessagingPlatform.getConsentInformation(this);
        // Asynchronous. The first lambda runs when the status update succeeds and the second when
        // it fails; the method returns before either one runs.
        consentInformation.requestConsentInfoUpdate(
          this,
          params,
          () -> {
              // Loads and shows the form only when the updated status requires it. The callback
              // gets a FormError, or null when no error occurred.
              UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                      this,
                      loadAndShowError -> {
                          // On a form error the code only logs it and still goes on to the
                          // canRequestAds check below. Ads can therefore still start if consent
                          // from an earlier session allows them.
                          if (loadAndShowError != null) {
                              // Consent gathering failed.
                              Log.w(
                                      TAG,
                                      String.format(
                                              "%s: %s",
                                              loadAndShowError.getErrorCode(),
                                              loadAndShowError.getMessage()));
                          }

                          // Consent has been gathered.
                          if (consentInformation.canRequestAds()) {
                              initializeMobileAdsSdk();
                          }
                      });
          },
          requestConsentError -> {
              // Consent gathering failed.
              Log.w(
                      TAG,
                      String.format(
                              "%s: %s",
                              requestConsentError.getErrorCode(),
                              requestConsentError.getMessage()));
          });

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // This call and the one inside the form callback may both run; the AtomicBoolean in
            // initializeMobileAdsSdk turns the second one into a no-op.
            initializeMobileAdsSdk();
        }
    }

    /**
     * Initializes the Mobile Ads SDK exactly once per activity instance.
     */
    private void initializeMobileAdsSdk() {
    // getAndSet returns the previous value and stores true in one atomic step. The first caller
    // sees false and continues; any later caller sees true and returns.
    if (isMobileAdsInitializeCalled.getAndSet(true)) {
        return;
    }

    // Initialize the Google Mobile Ads SDK.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
        // The completion callback is empty, so nothing waits on initialization to finish.
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {}
    });

}

    /**
     * The order matters. Preferences load before any drawable is chosen, portrait is set before
     * each loadBanner, every button exists before setColor runs, and the timer starts last, after
     * every view it updates has been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView. Only the request starts here; its callbacks arrive later
        // on their own schedule.
        requestConsentForm();

        setContentView(R.layout.activity_main);

        adContainerView = findViewById(R.id.adView_container);
        // The AdView is created and attached before either orientation branch calls loadBanner,
        // which needs adView to exist.
        adView = new AdView(this);
        adContainerView.addView(adView);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        /*  Make underlined text clickable */
        HyperLink = findViewById(R.id.privacy_policy);
        String text = "<a href='https://app-info.example/alarm_clock_info'>Info</a>";
        // Html.fromHtml turns the anchor tag into text carrying a URL span whose visible label is
        // "Info".
        Text = Html.fromHtml(text);
        // Without LinkMovementMethod the span would be drawn but would not respond to taps.
        HyperLink.setMovementMethod(LinkMovementMethod.getInstance());
        HyperLink.setText(Text);

        // Forces US locale for the process default. Day and month names from DateFormat, and the
        // time-zone name in myRunnable, follow this default.
        Locale myLocale = Locale.US;
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;

        // Applies the US locale to the application context's resources. The deprecated
        // updateConfiguration call replaces the resources' locale in place.
        getApplicationContext().getResources().updateConfiguration(config, null);

        // Calculate scalefactor
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's current pixel size and density. The size depends on the
        // current orientation, which is why the swap below follows.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int dh = metrics.heightPixels;
        int dw = metrics.widthPixels;
        float density = metrics.density;

    	/*  Use the portrait dimensions regardless of orientation. */
        if (dh < dw) {
            // Example: a landscape reading of 2340x1080 becomes dw = 1080 and dh = 2340, so the
            // same ratios result in either orientation.
            dh = metrics.widthPixels;
            dw = metrics.heightPixels;
        }

        // Example: dw = 1080, dh = 2340 gives scaleW = 1080 / 1080 = 1.0 and scaleH = 2340 / 1920
        // = 1.219.
        double scaleW = (double) dw / DESIGNWIDTH;
        double scaleH = (double) dh / DESIGNHEIGHT;
        // Keeps the smaller ratio; with scaleW = 1.0 and scaleH = 1.219, ScaleFactor = 1.0. When
        // the two ratios are equal the first branch takes scaleH, which has the same value.
        if (scaleW >= scaleH)
            ScaleFactor = scaleH;
        else if (scaleW <= scaleH)
            ScaleFactor = scaleW;

        // The link text is 22 design px. With ScaleFactor 0.667 that gives about 14.7 real px, set
        // in pixel units so no extra density scaling is applied.
        ppSize = 22 * (float) ScaleFactor;
        HyperLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, ppSize);

        DensityFactor = density / DESIGNDENSITY;

        //Rate
        AppRate appRate = new AppRate(this)
                .setMinDaysUntilPrompt(0)
                .setMinLaunchesUntilPrompt(5)
                .setShowIfAppHasCrashed(false)
                .setResetOnAppUpgrade(false);

        // Configures the AppRate prompt: no minimum day count, at least five launches, no prompt
        // after a crash, and counts not reset on upgrade. init then applies these settings for
        // this launch.
        appRate.init();

        // Must run before the switches below, which choose each button's drawable from color and
        // time24.
        loadSavedPreferences();

        // dw/dh were forced to portrait, so in landscape the on-screen width corresponds to the
        // design height. Example: scaleW 1.0 and scaleH 1.219 give ScaleFactorW = 1.219 in
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScaleFactorW = scaleW;
            ScaleFactorH = scaleH;
        } else {
            ScaleFactorW = scaleH;
            ScaleFactorH = scaleW;
        }

        // Each font is loaded from the app's assets; createFromAsset throws if a file is absent,
        // which would abort onCreate.
        Typeface tf1 = Typeface.createFromAsset(this.getAssets(), "DS-DIGIB.ttf");
        Typeface tf2 = Typeface.createFromAsset(this.getAssets(), "digital-7 (mono).ttf");
        Typeface tf3 = Typeface.createFromAsset(this.getAssets(), "Verdana.ttf");
        Typeface tf4 = Typeface.createFromAsset(this.getAssets(), "DS-DIGIT.ttf");
        Typeface tf5 = Typeface.createFromAsset(this.getAssets(), "DS-DIGI.ttf");

        // Both branches size the same views from different design numbers; only the landscape
        // branch also sizes f_logo.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            // portrait is set on the line above so getAdSize, which loadBanner calls, picks the
            // anchored adaptive banner.
            loadBanner();

            ImageView f_rlt0 = findViewById(R.id.f_rlt0);
            // Each layout size is a design pixel value times ScaleFactor, rounded. Example: 1020 ×
            // 0.667 = 680.3 rounds to 680 px.
            f_rlt0.getLayoutParams().width = (int) Math.round(1 * ScaleFactor);
            f_rlt0.getLayoutParams().height = (int) Math.round(250 * ScaleFactor);

            RelativeLayout rlt0 = findViewById(R.id.rlt0);
            rlt0.getLayoutParams().width = (int) Math.round(1020 * ScaleFactor);
            rlt0.getLayoutParams().height = (int) Math.round(550 * ScaleFactor);

            // The portrait digit size is 300 design px; with ScaleFactor 0.667 it is 200 px.
            stdTimeSize = (float) ScaleFactor * (50 * 6);
            // timeh1 through timem2 are styled like the live digits but kept only in locals.
            // myRunnable never sets their text and setColor never recolors them.
            TextView timeh1 = findViewById(R.id.timeh1);
            timeh1.setTypeface(tf1, Typeface.NORMAL);
            timeh1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            // Turning off font padding makes the view height follow the glyph bounds instead of
            // adding the font's extra ascent and descent space.
            timeh1.setIncludeFontPadding(false);

            TextView timeh2 = findViewById(R.id.timeh2);
            timeh2.setTypeface(tf1, Typeface.NORMAL);
            timeh2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timeh2.setIncludeFontPadding(false);

            TextView timecolon = findViewById(R.id.timecolon);
            timecolon.setTypeface(tf1, Typeface.NORMAL);
            timecolon.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timecolon.setIncludeFontPadding(false);

            TextView timem1 = findViewById(R.id.timem1);
            timem1.setTypeface(tf1, Typeface.NORMAL);
            timem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timem1.setIncludeFontPadding(false);

            TextView timem2 = findViewById(R.id.timem2);
            timem2.setTypeface(tf1, Typeface.NORMAL);
            timem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timem2.setIncludeFontPadding(false);

            h1 = findViewById(R.id.h1);
            h1.setTypeface(tf1, Typeface.NORMAL);
            h1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            h1.setIncludeFontPadding(false);

            h2 = findViewById(R.id.h2);
            h2.setTypeface(tf1, Typeface.NORMAL);
            h2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            h2.setIncludeFontPadding(false);

            colon = findViewById(R.id.colon);
            colon.setTypeface(tf1, Typeface.NORMAL);
            colon.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            colon.setIncludeFontPadding(false);

            m1 = findViewById(R.id.m1);
            m1.setTypeface(tf1, Typeface.NORMAL);
            m1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            m1.setIncludeFontPadding(false);

            m2 = findViewById(R.id.m2);
            m2.setTypeface(tf1, Typeface.NORMAL);
            m2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            m2.setIncludeFontPadding(false);

            // Seconds use the second digital font at half the digit size: 300 → 150 design px.
            ss = findViewById(R.id.ss);
            ss.setTypeface(tf2, Typeface.NORMAL);
            ss.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize / 2);
            ss.setIncludeFontPadding(false);

            am = findViewById(R.id.am);
            am.setTypeface(tf3, Typeface.NORMAL);
            // AM and PM use Verdana at one sixth of the digit size: 300 → 50 design px. myRunnable
            // later shows at most one of them.
            am.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize / 6);
            am.setIncludeFontPadding(false);

            pm = findViewById(R.id.pm);
            pm.setTypeface(tf3, Typeface.NORMAL);
            pm.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize / 6);
            pm.setIncludeFontPadding(false);

            tv_day = findViewById(R.id.day);
            tv_day.setTypeface(tf4, Typeface.NORMAL);
            // The date line is sized from ScaleFactor directly, 70 design px, so it does not
            // follow stdTimeSize.
            tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ScaleFactor * 70);
            tv_day.setIncludeFontPadding(false);

            tv_timezone = findViewById(R.id.timezone);
            tv_timezone.setTypeface(tf5, Typeface.NORMAL);
            tv_timezone.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ScaleFactor * 60);
            tv_timezone.setIncludeFontPadding(false);

            logo = findViewById(R.id.logo);
            logo.getLayoutParams().width = (int) Math.round(1080 * ScaleFactor);
            logo.getLayoutParams().height = (int) Math.round(100 * ScaleFactor);

            ivDisplay = findViewById(R.id.ivDisplay);
            ivDisplay.getLayoutParams().width = (int) Math.round(1080 * ScaleFactor);
            ivDisplay.getLayoutParams().height = (int) Math.round(1080 * ScaleFactor);

            tac_title = findViewById(R.id.tac_title);
            tac_title.getLayoutParams().width = (int) Math.round(700 * ScaleFactor);
            tac_title.getLayoutParams().height = (int) Math.round(150 * ScaleFactor);

            ImageView f_day = findViewById(R.id.f_day);
            f_day.getLayoutParams().width = (int) Math.round(40 * ScaleFactor);
            f_day.getLayoutParams().height = (int) Math.round(120 * ScaleFactor);

            RelativeLayout rl3 = findViewById(R.id.rl3);
            rl3.getLayoutParams().width = (int) Math.round(1000 * ScaleFactor);
            rl3.getLayoutParams().height = (int) Math.round(90 * ScaleFactor);

            RelativeLayout rl5 = findViewById(R.id.rl5);
            rl5.getLayoutParams().width = (int) Math.round(920 * ScaleFactor);
            rl5.getLayoutParams().height = (int) Math.round(70 * ScaleFactor);

            ImageView f_timezone = findViewById(R.id.f_timezone);
            f_timezone.getLayoutParams().width = (int) Math.round(80 * ScaleFactor);
            f_timezone.getLayoutParams().height = (int) Math.round(900 * ScaleFactor);

            ImageView f_tac_title = findViewById(R.id.f_tac_title);
            f_tac_title.getLayoutParams().width = (int) Math.round(389 * ScaleFactor);
            f_tac_title.getLayoutParams().height = (int) Math.round(1250 * ScaleFactor);

        } else {
            // In landscape the design numbers describe a wide band, for example rlt0 at 1600x400
            // instead of 1020x550.
            portrait = false;
            loadBanner();

            ImageView f_rlt0 = findViewById(R.id.f_rlt0);
            f_rlt0.getLayoutParams().width = (int) Math.round(120 * ScaleFactor);
            f_rlt0.getLayoutParams().height = (int) Math.round(125 * ScaleFactor);

            RelativeLayout rlt0 = findViewById(R.id.rlt0);
            rlt0.getLayoutParams().width = (int) Math.round(1600 * ScaleFactor);
            rlt0.getLayoutParams().height = (int) Math.round(400 * ScaleFactor);

            // The landscape digit size is 350 design px; with ScaleFactor 1.0 it is 350 px, half
            // of that for seconds and about 58.3 px for AM/PM.
            stdTimeSize = (float) ScaleFactor * (50 * 7);
            TextView timeh1 = findViewById(R.id.timeh1);
            timeh1.setTypeface(tf1, Typeface.NORMAL);
            timeh1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timeh1.setIncludeFontPadding(false);

            TextView timeh2 = findViewById(R.id.timeh2);
            timeh2.setTypeface(tf1, Typeface.NORMAL);
            timeh2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timeh2.setIncludeFontPadding(false);

            TextView timecolon = findViewById(R.id.timecolon);
            timecolon.setTypeface(tf1, Typeface.NORMAL);
            timecolon.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timecolon.setIncludeFontPadding(false);

            TextView timem1 = findViewById(R.id.timem1);
            timem1.setTypeface(tf1, Typeface.NORMAL);
            timem1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timem1.setIncludeFontPadding(false);

            TextView timem2 = findViewById(R.id.timem2);
            timem2.setTypeface(tf1, Typeface.NORMAL);
            timem2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            timem2.setIncludeFontPadding(false);

            h1 = findViewById(R.id.h1);
            h1.setTypeface(tf1, Typeface.NORMAL);
            h1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            h1.setIncludeFontPadding(false);

            h2 = findViewById(R.id.h2);
            h2.setTypeface(tf1, Typeface.NORMAL);
            h2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            h2.setIncludeFontPadding(false);

            colon = findViewById(R.id.colon);
            colon.setTypeface(tf1, Typeface.NORMAL);
            colon.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            colon.setIncludeFontPadding(false);

            m1 = findViewById(R.id.m1);
            m1.setTypeface(tf1, Typeface.NORMAL);
            m1.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            m1.setIncludeFontPadding(false);

            m2 = findViewById(R.id.m2);
            m2.setTypeface(tf1, Typeface.NORMAL);
            m2.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize);
            m2.setIncludeFontPadding(false);

            ss = findViewById(R.id.ss);
            ss.setTypeface(tf2, Typeface.NORMAL);
            ss.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize / 2);
            ss.setIncludeFontPadding(false);

            am = findViewById(R.id.am);
            am.setTypeface(tf3, Typeface.NORMAL);
            am.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize / 6);
            am.setIncludeFontPadding(false);

            pm = findViewById(R.id.pm);
            pm.setTypeface(tf3, Typeface.NORMAL);
            pm.setTextSize(TypedValue.COMPLEX_UNIT_PX, stdTimeSize / 6);
            pm.setIncludeFontPadding(false);

            tv_day = findViewById(R.id.day);
            tv_day.setTypeface(tf4, Typeface.NORMAL);
            tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ScaleFactor * 70);
            tv_day.setIncludeFontPadding(false);

            tv_timezone = findViewById(R.id.timezone);
            tv_timezone.setTypeface(tf5, Typeface.NORMAL);
            tv_timezone.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ScaleFactor * 60);
            tv_timezone.setIncludeFontPadding(false);

            logo = findViewById(R.id.logo);
            logo.getLayoutParams().width = (int) Math.round(350 * ScaleFactor);
            logo.getLayoutParams().height = (int) Math.round(100 * ScaleFactor);

            ivDisplay = findViewById(R.id.ivDisplay);
            ivDisplay.getLayoutParams().width = (int) Math.round(1920 * ScaleFactor);
            ivDisplay.getLayoutParams().height = (int) Math.round(640 * ScaleFactor);

            tac_title = findViewById(R.id.tac_title);
            tac_title.getLayoutParams().width = (int) Math.round(520 * ScaleFactor);
            tac_title.getLayoutParams().height = (int) Math.round(100 * ScaleFactor);

            // f_logo is sized only in landscape; the portrait branch leaves it at its layout size.
            ImageView f_logo = findViewById(R.id.f_logo);
            f_logo.getLayoutParams().width = (int) Math.round(50 * ScaleFactor);
            f_logo.getLayoutParams().height = (int) Math.round(700 * ScaleFactor);

            ImageView f_day = findViewById(R.id.f_day);
            f_day.getLayoutParams().width = (int) Math.round(160 * ScaleFactor);
            f_day.getLayoutParams().height = (int) Math.round(40 * ScaleFactor);

            RelativeLayout rl3 = findViewById(R.id.rl3);
            rl3.getLayoutParams().width = (int) Math.round(1600 * ScaleFactor);
            rl3.getLayoutParams().height = (int) Math.round(100 * ScaleFactor);

            RelativeLayout rl5 = findViewById(R.id.rl5);
            rl5.getLayoutParams().width = (int) Math.round(905 * ScaleFactor);
            rl5.getLayoutParams().height = (int) Math.round(80 * ScaleFactor);

            ImageView f_timezone = findViewById(R.id.f_timezone);
            f_timezone.getLayoutParams().width = (int) Math.round(520 * ScaleFactor);
            f_timezone.getLayoutParams().height = (int) Math.round(510 * ScaleFactor);

            ImageView f_tac_title = findViewById(R.id.f_tac_title);
            f_tac_title.getLayoutParams().width = (int) Math.round(1360 * ScaleFactor);
            f_tac_title.getLayoutParams().height = (int) Math.round(700 * ScaleFactor);
        }

        // Each creation starts with the screen kept on. flagScr is set to match, so btn6 and
        // setColor show the "on" icon variant.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        flagScr=true;

        // One MediaPlayer is shared by every button's click sound; onDestroy releases it.
        click_sound = MediaPlayer.create(this, R.raw.button23);

        // The button is a square of 159 design px; for example 159 × 0.667 rounds to 106 px.
        btn1 = findViewById(R.id.btn1);
        btn1.getLayoutParams().width = (int) Math.round(159 * ScaleFactor);
        btn1.getLayoutParams().height = (int) Math.round(159 * ScaleFactor);
        // Picks the btn1 icon for the loaded color. This runs before setColor, which sets the same
        // icon again at the end of onCreate.
        switch (color) {
            case R.color.black:
                btn1.setBackgroundResource(R.drawable.btn1_black);
                break;
            case R.color.blue:
                btn1.setBackgroundResource(R.drawable.btn1_blue);
                break;
            case R.color.green:
                btn1.setBackgroundResource(R.drawable.btn1_green);
                break;
            case R.color.indigo:
                btn1.setBackgroundResource(R.drawable.btn1_indigo);
                break;
            case R.color.orange:
                btn1.setBackgroundResource(R.drawable.btn1_orange);
                break;
            case R.color.pink:
                btn1.setBackgroundResource(R.drawable.btn1_pink);
                break;
            case R.color.red:
                btn1.setBackgroundResource(R.drawable.btn1_red);
                break;
            case R.color.violet:
                btn1.setBackgroundResource(R.drawable.btn1_violet);
                break;
            case R.color.white:
                btn1.setBackgroundResource(R.drawable.btn1_white);
                break;
            case R.color.yellow:
                btn1.setBackgroundResource(R.drawable.btn1_yellow);
                break;
        }
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // One MediaPlayer serves every button, so a press during playback rewinds the
                // sound to the start instead of being ignored.
                if (click_sound.isPlaying())
                    click_sound.seekTo(0);
                click_sound.start();

                // Opens whatever activity handles ACTION_SHOW_ALARMS. If none is installed,
                // startActivity throws ActivityNotFoundException.
                startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
            }
        });

        btn2 = findViewById(R.id.btn2);
        btn2.getLayoutParams().width = (int) Math.round(159 * ScaleFactor);
        btn2.getLayoutParams().height = (int) Math.round(159 * ScaleFactor);
        // The initial btn2 icon depends on time24: the "a" drawables when it is true and the "b"
        // drawables when it is false.
        if (time24) {
            switch (color) {
                case R.color.black:
                    btn2.setBackgroundResource(R.drawable.btn2a_black);
                    break;
                case R.color.blue:
                    btn2.setBackgroundResource(R.drawable.btn2a_blue);
                    break;
                case R.color.green:
                    btn2.setBackgroundResource(R.drawable.btn2a_green);
                    break;
                case R.color.indigo:
                    btn2.setBackgroundResource(R.drawable.btn2a_indigo);
                    break;
                case R.color.orange:
                    btn2.setBackgroundResource(R.drawable.btn2a_orange);
                    break;
                case R.color.pink:
                    btn2.setBackgroundResource(R.drawable.btn2a_pink);
                    break;
                case R.color.red:
                    btn2.setBackgroundResource(R.drawable.btn2a_red);
                    break;
                case R.color.violet:
                    btn2.setBackgroundResource(R.drawable.btn2a_violet);
                    break;
                case R.color.white:
                    btn2.setBackgroundResource(R.drawable.btn2a_white);
                    break;
                case R.color.yellow:
                    btn2.setBackgroundResource(R.drawable.btn2a_yellow);
                    break;
            }
        } else {
            switch (color) {
                case R.color.black:
                    btn2.setBackgroundResource(R.drawable.btn2b_black);
                    break;
                case R.color.blue:
                    btn2.setBackgroundResource(R.drawable.btn2b_blue);
                    break;
                case R.color.green:
                    btn2.setBackgroundResource(R.drawable.btn2b_green);
                    break;
                case R.color.indigo:
                    btn2.setBackgroundResource(R.drawable.btn2b_indigo);
                    break;
                case R.color.orange:
                    btn2.setBackgroundResource(R.drawable.btn2b_orange);
                    break;
                case R.color.pink:
                    btn2.setBackgroundResource(R.drawable.btn2b_pink);
                    break;
                case R.color.red:
                    btn2.setBackgroundResource(R.drawable.btn2b_red);
                    break;
                case R.color.violet:
                    btn2.setBackgroundResource(R.drawable.btn2b_violet);
                    break;
                case R.color.white:
                    btn2.setBackgroundResource(R.drawable.btn2b_white);
                    break;
                case R.color.yellow:
                    btn2.setBackgroundResource(R.drawable.btn2b_yellow);
                    break;
            }
        }
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click_sound.isPlaying())
                    click_sound.seekTo(0);
                click_sound.start();

                // Flips time24 and stores it at once with commit. UpdateGUI reads the new mode on
                // its next tick, within 500 ms.
                if (time24) {
                    time24 = false;
                    savePreferencesBoolean("time24", false);
                } else {
                    time24 = true;
                    savePreferencesBoolean("time24", true);
                }

                // After the flip, true selects the "b" drawables and false the "a" drawables. This
                // pairing is the reverse of the one used at startup and in setColor.
                if (time24) {
                    switch (color) {
                        case R.color.black:
                            btn2.setBackgroundResource(R.drawable.btn2b_black);
                            break;
                        case R.color.blue:
                            btn2.setBackgroundResource(R.drawable.btn2b_blue);
                            break;
                        case R.color.green:
                            btn2.setBackgroundResource(R.drawable.btn2b_green);
                            break;
                        case R.color.indigo:
                            btn2.setBackgroundResource(R.drawable.btn2b_indigo);
                            break;
                        case R.color.orange:
                            btn2.setBackgroundResource(R.drawable.btn2b_orange);
                            break;
                        case R.color.pink:
                            btn2.setBackgroundResource(R.drawable.btn2b_pink);
                            break;
                        case R.color.red:
                            btn2.setBackgroundResource(R.drawable.btn2b_red);
                            break;
                        case R.color.violet:
                            btn2.setBackgroundResource(R.drawable.btn2b_violet);
                            break;
                        case R.color.white:
                            btn2.setBackgroundResource(R.drawable.btn2b_white);
                            break;
                        case R.color.yellow:
                            btn2.setBackgroundResource(R.drawable.btn2b_yellow);
                            break;
                    }
                } else {
                    switch (color) {
                        case R.color.black:
                            btn2.setBackgroundResource(R.drawable.btn2a_black);
                            break;
                        case R.color.blue:
                            btn2.setBackgroundResource(R.drawable.btn2a_blue);
                            break;
                        case R.color.green:
                            btn2.setBackgroundResource(R.drawable.btn2a_green);
                            break;
                        case R.color.indigo:
                            btn2.setBackgroundResource(R.drawable.btn2a_indigo);
                            break;
                        case R.color.orange:
                            btn2.setBackgroundResource(R.drawable.btn2a_orange);
                            break;
                        case R.color.pink:
                            btn2.setBackgroundResource(R.drawable.btn2a_pink);
                            break;
                        case R.color.red:
                            btn2.setBackgroundResource(R.drawable.btn2a_red);
                            break;
                        case R.color.violet:
                            btn2.setBackgroundResource(R.drawable.btn2a_violet);
                            break;
                        case R.color.white:
                            btn2.setBackgroundResource(R.drawable.btn2a_white);
                            break;
                        case R.color.yellow:
                            btn2.setBackgroundResource(R.drawable.btn2a_yellow);
                            break;
                    }
                }
            }
        });

        btn3 = findViewById(R.id.btn3);
        btn3.getLayoutParams().width = (int) Math.round(159 * ScaleFactor);
        btn3.getLayoutParams().height = (int) Math.round(159 * ScaleFactor);
        // If reading the brightness mode throws, the icon is not set and a toast asks for Write
        // Settings.
        try {
            // Reading the system brightness mode throws SettingNotFoundException when the setting
            // is absent, which lands in the catch below.
            int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                switch (color) {
                    case R.color.black:
                        btn3.setBackgroundResource(R.drawable.btn3a_black);
                        break;
                    case R.color.blue:
                        btn3.setBackgroundResource(R.drawable.btn3a_blue);
                        break;
                    case R.color.green:
                        btn3.setBackgroundResource(R.drawable.btn3a_green);
                        break;
                    case R.color.indigo:
                        btn3.setBackgroundResource(R.drawable.btn3a_indigo);
                        break;
                    case R.color.orange:
                        btn3.setBackgroundResource(R.drawable.btn3a_orange);
                        break;
                    case R.color.pink:
                        btn3.setBackgroundResource(R.drawable.btn3a_pink);
                        break;
                    case R.color.red:
                        btn3.setBackgroundResource(R.drawable.btn3a_red);
                        break;
                    case R.color.violet:
                        btn3.setBackgroundResource(R.drawable.btn3a_violet);
                        break;
                    case R.color.white:
                        btn3.setBackgroundResource(R.drawable.btn3a_white);
                        break;
                    case R.color.yellow:
                        btn3.setBackgroundResource(R.drawable.btn3a_yellow);
                        break;
                }
            } else {
                switch (color) {
                    case R.color.black:
                        btn3.setBackgroundResource(R.drawable.btn3b_black);
                        break;
                    case R.color.blue:
                        btn3.setBackgroundResource(R.drawable.btn3b_blue);
                        break;
                    case R.color.green:
                        btn3.setBackgroundResource(R.drawable.btn3b_green);
                        break;
                    case R.color.indigo:
                        btn3.setBackgroundResource(R.drawable.btn3b_indigo);
                        break;
                    case R.color.orange:
                        btn3.setBackgroundResource(R.drawable.btn3b_orange);
                        break;
                    case R.color.pink:
                        btn3.setBackgroundResource(R.drawable.btn3b_pink);
                        break;
                    case R.color.red:
                        btn3.setBackgroundResource(R.drawable.btn3b_red);
                        break;
                    case R.color.violet:
                        btn3.setBackgroundResource(R.drawable.btn3b_violet);
                        break;
                    case R.color.white:
                        btn3.setBackgroundResource(R.drawable.btn3b_white);
                        break;
                    case R.color.yellow:
                        btn3.setBackgroundResource(R.drawable.btn3b_yellow);
                        break;
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(this, "To allow brightness control, please enable Write Settings for Good Night Alarm Clock.",
                            Toast.LENGTH_SHORT).show();
        }
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (click_sound.isPlaying())
                    click_sound.seekTo(0);
                click_sound.start();

                // Runs before the toggle. On API 23+ without write permission it only opens the
                // settings screen and returns at once, so the putInt below may still fail.
                setBright();

                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        // Switches to manual mode, then sets brightness to 0, the lowest value of
                        // the 0–255 system range. Without write permission putInt throws
                        // SecurityException, which reaches the catch.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
                        switch (color) {
                            case R.color.black:
                                btn3.setBackgroundResource(R.drawable.btn3b_black);
                                break;
                            case R.color.blue:
                                btn3.setBackgroundResource(R.drawable.btn3b_blue);
                                break;
                            case R.color.green:
                                btn3.setBackgroundResource(R.drawable.btn3b_green);
                                break;
                            case R.color.indigo:
                                btn3.setBackgroundResource(R.drawable.btn3b_indigo);
                                break;
                            case R.color.orange:
                                btn3.setBackgroundResource(R.drawable.btn3b_orange);
                                break;
                            case R.color.pink:
                                btn3.setBackgroundResource(R.drawable.btn3b_pink);
                                break;
                            case R.color.red:
                                btn3.setBackgroundResource(R.drawable.btn3b_red);
                                break;
                            case R.color.violet:
                                btn3.setBackgroundResource(R.drawable.btn3b_violet);
                                break;
                            case R.color.white:
                                btn3.setBackgroundResource(R.drawable.btn3b_white);
                                break;
                            case R.color.yellow:
                                btn3.setBackgroundResource(R.drawable.btn3b_yellow);
                                break;
                        }
                    } else {
                        // Switching back to automatic mode leaves the stored brightness value as
                        // it is.
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        switch (color) {
                            case R.color.black:
                                btn3.setBackgroundResource(R.drawable.btn3a_black);
                                break;
                            case R.color.blue:
                                btn3.setBackgroundResource(R.drawable.btn3a_blue);
                                break;
                            case R.color.green:
                                btn3.setBackgroundResource(R.drawable.btn3a_green);
                                break;
                            case R.color.indigo:
                                btn3.setBackgroundResource(R.drawable.btn3a_indigo);
                                break;
                            case R.color.orange:
                                btn3.setBackgroundResource(R.drawable.btn3a_orange);
                                break;
                            case R.color.pink:
                                btn3.setBackgroundResource(R.drawable.btn3a_pink);
                                break;
                            case R.color.red:
                                btn3.setBackgroundResource(R.drawable.btn3a_red);
                                break;
                            case R.color.violet:
                                btn3.setBackgroundResource(R.drawable.btn3a_violet);
                                break;
                            case R.color.white:
                                btn3.setBackgroundResource(R.drawable.btn3a_white);
                                break;
                            case R.color.yellow:
                                btn3.setBackgroundResource(R.drawable.btn3a_yellow);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading or writing the setting ends up here; the icon
                    // keeps its current drawable.
                    Toast.makeText(MainActivity.this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn5 = findViewById(R.id.btn5);
        btn5.getLayoutParams().width = (int) Math.round(159 * ScaleFactor);
        btn5.getLayoutParams().height = (int) Math.round(159 * ScaleFactor);
        switch (color) {
            case R.color.black:
                btn5.setBackgroundResource(R.drawable.btn4_black);
                break;
            case R.color.blue:
                btn5.setBackgroundResource(R.drawable.btn4_blue);
                break;
            case R.color.green:
                btn5.setBackgroundResource(R.drawable.btn4_green);
                break;
            case R.color.indigo:
                btn5.setBackgroundResource(R.drawable.btn4_indigo);
                break;
            case R.color.orange:
                btn5.setBackgroundResource(R.drawable.btn4_orange);
                break;
            case R.color.pink:
                btn5.setBackgroundResource(R.drawable.btn4_pink);
                break;
            case R.color.red:
                btn5.setBackgroundResource(R.drawable.btn4_red);
                break;
            case R.color.violet:
                btn5.setBackgroundResource(R.drawable.btn4_violet);
                break;
            case R.color.white:
                btn5.setBackgroundResource(R.drawable.btn4_white);
                break;
            case R.color.yellow:
                btn5.setBackgroundResource(R.drawable.btn4_yellow);
                break;
        }
        btn5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (click_sound.isPlaying())
                    click_sound.seekTo(0);
                click_sound.start();

                // Steps through all ten colors in one cycle: black → white → green → pink → red →
                // orange → yellow → blue → indigo → violet → black. Each case updates btn5's icon
                // for the new color.
                switch (color) {
                    case R.color.black:
                        color = R.color.white;
                        btn5.setBackgroundResource(R.drawable.btn4_white);
                        break;
                    case R.color.blue:
                        color = R.color.indigo;
                        btn5.setBackgroundResource(R.drawable.btn4_indigo);
                        break;
                    case R.color.green:
                        color = R.color.pink;
                        btn5.setBackgroundResource(R.drawable.btn4_pink);
                        break;
                    case R.color.indigo:
                        color = R.color.violet;
                        btn5.setBackgroundResource(R.drawable.btn4_violet);
                        break;
                    case R.color.orange:
                        color = R.color.yellow;
                        btn5.setBackgroundResource(R.drawable.btn4_yellow);
                        break;
                    case R.color.pink:
                        color = R.color.red;
                        btn5.setBackgroundResource(R.drawable.btn4_red);
                        break;
                    case R.color.red:
                        color = R.color.orange;
                        btn5.setBackgroundResource(R.drawable.btn4_orange);
                        break;
                    case R.color.violet:
                        color = R.color.black;
                        btn5.setBackgroundResource(R.drawable.btn4_black);
                        break;
                    case R.color.white:
                        color = R.color.green;
                        btn5.setBackgroundResource(R.drawable.btn4_green);
                        break;
                    case R.color.yellow:
                        color = R.color.blue;
                        btn5.setBackgroundResource(R.drawable.btn4_blue);
                        break;
                }
                // Recolors every view and icon and persists the new color; btn5's icon is set
                // again inside setColor.
                setColor(color);
            }
        });

        btn6 = findViewById(R.id.btn6);
        btn6.getLayoutParams().width = (int) Math.round(159 * ScaleFactor);
        btn6.getLayoutParams().height = (int) Math.round(159 * ScaleFactor);
        // flagScr was set to true just above, so btn6 gets its "a" icon here.
        if (flagScr) {
            switch (color) {
                case R.color.black:
                    btn6.setBackgroundResource(R.drawable.btn5a_black);
                    break;
                case R.color.blue:
                    btn6.setBackgroundResource(R.drawable.btn5a_blue);
                    break;
                case R.color.green:
                    btn6.setBackgroundResource(R.drawable.btn5a_green);
                    break;
                case R.color.indigo:
                    btn6.setBackgroundResource(R.drawable.btn5a_indigo);
                    break;
                case R.color.orange:
                    btn6.setBackgroundResource(R.drawable.btn5a_orange);
                    break;
                case R.color.pink:
                    btn6.setBackgroundResource(R.drawable.btn5a_pink);
                    break;
                case R.color.red:
                    btn6.setBackgroundResource(R.drawable.btn5a_red);
                    break;
                case R.color.violet:
                    btn6.setBackgroundResource(R.drawable.btn5a_violet);
                    break;
                case R.color.white:
                    btn6.setBackgroundResource(R.drawable.btn5a_white);
                    break;
                case R.color.yellow:
                    btn6.setBackgroundResource(R.drawable.btn5a_yellow);
                    break;
            }
        } else {
            switch (color) {
                case R.color.black:
                    btn6.setBackgroundResource(R.drawable.btn5b_black);
                    break;
                case R.color.blue:
                    btn6.setBackgroundResource(R.drawable.btn5b_blue);
                    break;
                case R.color.green:
                    btn6.setBackgroundResource(R.drawable.btn5b_green);
                    break;
                case R.color.indigo:
                    btn6.setBackgroundResource(R.drawable.btn5b_indigo);
                    break;
                case R.color.orange:
                    btn6.setBackgroundResource(R.drawable.btn5b_orange);
                    break;
                case R.color.pink:
                    btn6.setBackgroundResource(R.drawable.btn5b_pink);
                    break;
                case R.color.red:
                    btn6.setBackgroundResource(R.drawable.btn5b_red);
                    break;
                case R.color.violet:
                    btn6.setBackgroundResource(R.drawable.btn5b_violet);
                    break;
                case R.color.white:
                    btn6.setBackgroundResource(R.drawable.btn5b_white);
                    break;
                case R.color.yellow:
                    btn6.setBackgroundResource(R.drawable.btn5b_yellow);
                    break;
            }
        }
        btn6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (click_sound.isPlaying())
                    click_sound.seekTo(0);
                click_sound.start();

                // Each press flips both the window flag and flagScr together, keeping them in step
                // for setColor.
                if (flagScr) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    flagScr = false;
                    switch (color) {
                        case R.color.black:
                            btn6.setBackgroundResource(R.drawable.btn5b_black);
                            break;
                        case R.color.blue:
                            btn6.setBackgroundResource(R.drawable.btn5b_blue);
                            break;
                        case R.color.green:
                            btn6.setBackgroundResource(R.drawable.btn5b_green);
                            break;
                        case R.color.indigo:
                            btn6.setBackgroundResource(R.drawable.btn5b_indigo);
                            break;
                        case R.color.orange:
                            btn6.setBackgroundResource(R.drawable.btn5b_orange);
                            break;
                        case R.color.pink:
                            btn6.setBackgroundResource(R.drawable.btn5b_pink);
                            break;
                        case R.color.red:
                            btn6.setBackgroundResource(R.drawable.btn5b_red);
                            break;
                        case R.color.violet:
                            btn6.setBackgroundResource(R.drawable.btn5b_violet);
                            break;
                        case R.color.white:
                            btn6.setBackgroundResource(R.drawable.btn5b_white);
                            break;
                        case R.color.yellow:
                            btn6.setBackgroundResource(R.drawable.btn5b_yellow);
                            break;
                    }
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    flagScr = true;
                    switch (color) {
                        case R.color.black:
                            btn6.setBackgroundResource(R.drawable.btn5a_black);
                            break;
                        case R.color.blue:
                            btn6.setBackgroundResource(R.drawable.btn5a_blue);
                            break;
                        case R.color.green:
                            btn6.setBackgroundResource(R.drawable.btn5a_green);
                            break;
                        case R.color.indigo:
                            btn6.setBackgroundResource(R.drawable.btn5a_indigo);
                            break;
                        case R.color.orange:
                            btn6.setBackgroundResource(R.drawable.btn5a_orange);
                            break;
                        case R.color.pink:
                            btn6.setBackgroundResource(R.drawable.btn5a_pink);
                            break;
                        case R.color.red:
                            btn6.setBackgroundResource(R.drawable.btn5a_red);
                            break;
                        case R.color.violet:
                            btn6.setBackgroundResource(R.drawable.btn5a_violet);
                            break;
                        case R.color.white:
                            btn6.setBackgroundResource(R.drawable.btn5a_white);
                            break;
                        case R.color.yellow:
                            btn6.setBackgroundResource(R.drawable.btn5a_yellow);
                            break;
                    }
                }
            }
        });

        // Applies the loaded color to all text views, images and button icons, then saves it back
        // to preferences.
        setColor(color);

        //Timer
        myTimer = new Timer();
        // Runs UpdateGUI on the Timer's own background thread with no initial delay, then every
        // 500 ms. Ticking twice per second keeps the shown seconds at most about half a second
        // late; onDestroy cancels the timer.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                UpdateGUI();
            }
        }, 0, 500);
    }

    /**
     * Builds the banner size from the screen width in dp; portrait decides which adaptive size
     * type is used.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Pixels divided by density give dp, truncated. Example: 1080 px / 2.625 = 411.4 → 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        if (portrait) {
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            // In landscape, an inline adaptive banner is used with a maximum height of 35 dp,
            // keeping the ad short across the wide screen.
            return AdSize.getInlineAdaptiveBannerAdSize(adWidth, 35);
        }
    }

    /**
     * Sets the size before loading, since an AdView needs its size before loadAd is called. The
     * request is a plain default AdRequest.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Runs on the Timer thread. It reads the clock once into Calendar c and derives every display
     * string from that one reading, so the digits, date and zone all match. It then hands the view
     * work to the main thread.
     */
    private void UpdateGUI()
    {
        i++;
        // Each tick takes a fresh Calendar in the default time zone, so zone changes are picked up
        // on the next tick.
        c = Calendar.getInstance();
        hours = c.get(Calendar.HOUR);
        minutes = c.get(Calendar.MINUTE);
        seconds = c.get(Calendar.SECOND);
        am_pm = c.get(Calendar.AM_PM);
        date = c.get(Calendar.DAY_OF_MONTH);
        hours24 = c.get(Calendar.HOUR_OF_DAY);
        tz = c.getTimeZone();
        milliseconds = c.get(Calendar.MILLISECOND);

        Locale l = getResources().getConfiguration().locale;
        // Default date text: full weekday, full month name, day without padding, and four-digit
        // year.
        dayofweek=DateFormat.format("EEEE, MMMM d, yyyy", c).toString();
        // For the UK locale the day gets an English ordinal suffix and the pattern becomes
        // weekday, day with suffix, month, year.
        if (l.equals(Locale.UK)) {
            int lastDigit = date % 10;
            // 11, 12 and 13 have date / 10 == 1, so they get "th"; last digit 0 or 4–9 gives "th";
            // 1 gives "st", 2 gives "nd" and 3 gives "rd". Examples: 1 → st, 12 → th, 22 → nd, 30
            // → th.
            String suffix = (date / 10 == 1 || lastDigit == 0 || lastDigit > 3) ? "th"
                    : lastDigit == 1 ? "st" : lastDigit == 2 ? "nd" : "rd";
            dayofweek = DateFormat.format("EEEE, d", c).toString() + suffix +  DateFormat.format(" MMMM, yyyy", c).toString();
        }

        // "h" gives the 12-hour value without padding, one or two digits. "kk" gives the 24-hour
        // value padded to two digits.
        if (time24 == false)
            tmpStr = String.valueOf(DateFormat.format("h", c));
        else
            tmpStr = String.valueOf(DateFormat.format("kk", c));

        // A one-digit hour such as "9" makes h1Str empty and h2Str "9", so the tens view shows
        // nothing. "12" splits into "1" and "2".
        if (tmpStr.length() > 1) {
            h1Str = tmpStr.substring(0, 1);
            h2Str = tmpStr.substring(1, 2);
        }
        else {
            h1Str = "";
            h2Str = tmpStr;
        }
        // "mm" is always two digits, so both substrings are safe. Example: "07" → m1Str "0", m2Str
        // "7".
        tmpStr = String.valueOf(DateFormat.format("mm", c));
        m1Str = tmpStr.substring(0, 1);
        m2Str = tmpStr.substring(1, 2);
        ssStr = String.valueOf(DateFormat.format("ss", c));

        // Hands the strings computed above to the main thread; the Timer thread itself never
        // touches a view.
        myHandler.post(myRunnable);
    }

    /**
     * Runs on the main thread through myHandler and copies the strings computed by the latest
     * UpdateGUI tick into the views.
     */
    final Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            ss.setText(ssStr);
            m1.setText(m1Str);
            m2.setText(m2Str);
            h1.setText(h1Str);
            h2.setText(h2Str);

            if (time24 == false) {
                // In 12-hour mode, hours24 from 12 to 23 shows PM and 0 to 11 shows AM. Example:
                // hours24 = 12 at noon → PM.
                if (hours24 >= 12) {
                    am.setVisibility(View.INVISIBLE);
                    pm.setVisibility(View.VISIBLE);
                } else {
                    am.setVisibility(View.VISIBLE);
                    pm.setVisibility(View.INVISIBLE);
                }
            } else {
                am.setVisibility(View.INVISIBLE);
                pm.setVisibility(View.INVISIBLE);
            }
            tv_day.setText(dayofweek);
            // Passing false asks for the standard-time long name, so the shown name does not
            // switch wording during daylight time; it is in the default locale, which onCreate set
            // to US.
            tv_timezone.setText(tz.getDisplayName(false, TimeZone.LONG, Locale.getDefault()));
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass. All orientation-specific sizing is done in onCreate,
        // none here.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stops the timer, so it posts no more updates for this activity, and releases the click sound.
     */
    @Override
    protected void onDestroy() {
        myTimer.cancel();
        click_sound.release();
        super.onDestroy();
    }

    /**
     * Defaults apply on first run: green and 12-hour mode.
     */
    private void loadSavedPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        color = sharedPreferences.getInt("color", R.color.green);
        time24 = sharedPreferences.getBoolean("time24", false);
    }

    private void savePreferences(String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, here the main thread, and its boolean
        // result is ignored.
        editor.commit();
    }

    /**
     * Same synchronous commit as savePreferences, for boolean keys such as "time24".
     */
    private void savePreferencesBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The parameter shadows the field of the same name. getColor resolves the resource ID to an
     * ARGB value for each text view.
     */
    private void setColor(int color) {
        h1.setTextColor(getResources().getColor(color));
        h2.setTextColor(getResources().getColor(color));
        colon.setTextColor(getResources().getColor(color));
        m1.setTextColor(getResources().getColor(color));
        m2.setTextColor(getResources().getColor(color));
        ss.setTextColor(getResources().getColor(color));
        am.setTextColor(getResources().getColor(color));
        pm.setTextColor(getResources().getColor(color));
        tv_day.setTextColor(getResources().getColor(color));
        tv_timezone.setTextColor(getResources().getColor(color));
        // Each case sets the display screen image, logo, title and all five button icons for that
        // color. btn2's icon follows time24 and btn6's follows flagScr.
        switch (color) {
            case R.color.black:
                ivDisplay.setImageResource(R.drawable.screen_black);
                logo.setImageResource(R.drawable.logo2_black);
                tac_title.setImageResource(R.drawable.gnac_title_black);
                btn1.setBackgroundResource(R.drawable.btn1_black);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_black);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_black);
                // The brightness mode is read again so btn3's icon matches the current system
                // setting. If the read fails, btn3 keeps its old icon and a toast appears.
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_black);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_black);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_black);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_black);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_black);
                break;
            case R.color.blue:
                ivDisplay.setImageResource(R.drawable.screen_blue);
                logo.setImageResource(R.drawable.logo2_blue);
                tac_title.setImageResource(R.drawable.gnac_title_blue);
                btn1.setBackgroundResource(R.drawable.btn1_blue);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_blue);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_blue);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_blue);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_blue);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_blue);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_blue);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_blue);
                break;
            case R.color.green:
                ivDisplay.setImageResource(R.drawable.screen_green);
                logo.setImageResource(R.drawable.logo2_green);
                tac_title.setImageResource(R.drawable.gnac_title_green);
                btn1.setBackgroundResource(R.drawable.btn1_green);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_green);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_green);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_green);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_green);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_green);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_green);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_green);
                break;
            case R.color.indigo:
                ivDisplay.setImageResource(R.drawable.screen_indigo);
                logo.setImageResource(R.drawable.logo2_indigo);
                tac_title.setImageResource(R.drawable.gnac_title_indigo);
                btn1.setBackgroundResource(R.drawable.btn1_indigo);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_indigo);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_indigo);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_indigo);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_indigo);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_indigo);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_indigo);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_indigo);
                break;
            case R.color.orange:
                ivDisplay.setImageResource(R.drawable.screen_orange);
                logo.setImageResource(R.drawable.logo2_orange);
                tac_title.setImageResource(R.drawable.gnac_title_orange);
                btn1.setBackgroundResource(R.drawable.btn1_orange);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_orange);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_orange);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_orange);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_orange);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_orange);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_orange);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_orange);
                break;
            case R.color.pink:
                ivDisplay.setImageResource(R.drawable.screen_pink);
                logo.setImageResource(R.drawable.logo2_pink);
                tac_title.setImageResource(R.drawable.gnac_title_pink);
                btn1.setBackgroundResource(R.drawable.btn1_pink);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_pink);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_pink);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_pink);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_pink);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_pink);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_pink);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_pink);
                break;
            case R.color.red:
                ivDisplay.setImageResource(R.drawable.screen_red);
                logo.setImageResource(R.drawable.logo2_red);
                tac_title.setImageResource(R.drawable.gnac_title_red);
                btn1.setBackgroundResource(R.drawable.btn1_red);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_red);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_red);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_red);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_red);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_red);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_red);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_red);
                break;
            case R.color.violet:
                ivDisplay.setImageResource(R.drawable.screen_violet);
                logo.setImageResource(R.drawable.logo2_violet);
                tac_title.setImageResource(R.drawable.gnac_title_violet);
                btn1.setBackgroundResource(R.drawable.btn1_violet);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_violet);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_violet);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_violet);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_violet);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_violet);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_violet);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_violet);
                break;
            case R.color.white:
                ivDisplay.setImageResource(R.drawable.screen_white);
                logo.setImageResource(R.drawable.logo2_white);
                tac_title.setImageResource(R.drawable.gnac_title_white);
                btn1.setBackgroundResource(R.drawable.btn1_white);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_white);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_white);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_white);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_white);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_white);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_white);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_white);
                break;
            case R.color.yellow:
                ivDisplay.setImageResource(R.drawable.screen_yellow);
                logo.setImageResource(R.drawable.logo2_yellow);
                tac_title.setImageResource(R.drawable.gnac_title_yellow);
                btn1.setBackgroundResource(R.drawable.btn1_yellow);
                if (time24 == false)
                    btn2.setBackgroundResource(R.drawable.btn2a_yellow);
                else
                    btn2.setBackgroundResource(R.drawable.btn2b_yellow);
                try {
                    int brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                        btn3.setBackgroundResource(R.drawable.btn3a_yellow);
                    else
                        btn3.setBackgroundResource(R.drawable.btn3b_yellow);
                } catch (Exception e) {
                    Toast.makeText(this, "Auto-brightness not accessible on device",
                            Toast.LENGTH_SHORT).show();
                }
                btn5.setBackgroundResource(R.drawable.btn4_yellow);
                if (flagScr == true)
                    btn6.setBackgroundResource(R.drawable.btn5a_yellow);
                else
                    btn6.setBackgroundResource(R.drawable.btn5b_yellow);
                break;
        }
        // Saves the color even when no case matched, so an unknown ID is written back unchanged.
        savePreferences("color", color);
    }

    /* ask for the Write Settings permission if it is missing */
    private void setBright() {
        // Settings.System.canWrite exists only from API 23. On older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!Settings.System.canWrite(this)) {
                    Toast.makeText(this, "To allow brightness control, please enable Write Settings for Good Night Alarm Clock.",
                            Toast.LENGTH_LONG).show();
                    // Opens the system write-settings screen without waiting for a result; the
                    // calling click handler goes on at once.
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    startActivity(myIntent);
                    Toast.makeText(this, "To allow brightness control, please enable Write Settings for Good Night Alarm Clock.",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Shows the exception's message as a short toast.
                Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
