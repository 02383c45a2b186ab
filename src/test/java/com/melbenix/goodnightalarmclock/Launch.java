/*
 * Sets the host's facts before building the activity, because qualifiers and settings must be in
 * place when it is created. It then waits in real time and drains the main looper so the clock's
 * timer output reaches the views. Only then does it read the digit, date, zone and button views
 * and render the decor view.
 */
package com.melbenix.goodnightalarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: Robolectric plays the Android host, launches MainActivity on a 1080x1920 phone,
 * lets the clock tick, prints what the screen shows and writes a PNG of the window under target/.
 * Run by `mvn -q test -Dtest=Launch`, with -Dorientation=land for landscape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        boolean land = "land".equals(System.getProperty("orientation"));
        // xxhdpi means a density of 3, so 360x640 dp is 1080x1920 pixels, and the landscape pair
        // is 1920x1080.
        RuntimeEnvironment.setQualifiers(land ? "w640dp-h360dp-land-xxhdpi" : "w360dp-h640dp-port-xxhdpi");
        // What the host knows: the click sound's media, and the system's brightness mode.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Written before the activity exists, so anything it reads at start finds automatic mode.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out when read below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clock's timer runs on its own thread, so the test must sleep; idle() then runs what
        // that thread posted to the paused main looper.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder clock = new StringBuilder();
        // In 12-hour mode h1 may be empty, as the tests expect at hour 9.
        for (int id : new int[] {R.id.h1, R.id.h2, R.id.colon, R.id.m1, R.id.m2}) {
            clock.append(((TextView) activity.findViewById(id)).getText());
        }
        clock.append(" ").append(((TextView) activity.findViewById(R.id.ss)).getText());
        for (int id : new int[] {R.id.am, R.id.pm}) {
            TextView label = activity.findViewById(id);
            // Only the visible label is added, and the tests show that 24-hour mode hides both.
            if (label.getVisibility() == View.VISIBLE) clock.append(" ").append(label.getText());
        }
        System.out.println("Screen (" + (land ? "landscape" : "portrait") + "): " + clock);
        System.out.println("Date: " + ((TextView) activity.findViewById(R.id.day)).getText());
        System.out.println("Time zone: " + ((TextView) activity.findViewById(R.id.timezone)).getText());
        for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn5, R.id.btn6}) {
            View button = activity.findViewById(id);
            // The resource entry name, such as btn2a_green, names the icon and its colour.
            int icon = shadowOf(button.getBackground()).getCreatedFromResId();
            System.out.println(activity.getResources().getResourceEntryName(id) + " shows "
                    + activity.getResources().getResourceEntryName(icon));
        }

        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the decor view has a side of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/ is
        // absent.
        File png = new File("target/screen-" + (land ? "land" : "port") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }
}
