/*
 * Runs the app as a launch would and saves a PNG of each screen it reaches, asserting only the
 * route between them. The launcher intent must resolve to SplashScreenActivity. The test grants
 * the permissions the splash requested and returns the grant through onRequestPermissionsResult,
 * then saves the splash. It follows the splash to MainActivity, lets two seconds of main-looper
 * time pass and saves that screen too. save renders the window's decor view offscreen at the
 * display's size.
 */
package com.dorraro.photovideoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorraro.photovideoeditor.activities.MainActivity;
import com.dorraro.photovideoeditor.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start command (README): launches the app as Android does and saves a PNG of each screen it reaches. */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        // the app asks for storage; the user grants it
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // This takes the permission screen off the started list, so the next started intent read
        // later is the one the splash itself starts.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // The permissions are granted on the app before the callback, so any permission check run
        // inside the callback finds them granted; the result array holds two grants.
        shadowOf(app).grantPermissions(asked);
        splash.onRequestPermissionsResult(107, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the work the callback posted before the splash is saved.
        shadowOf(Looper.getMainLooper()).idle();
        save(splash, "splash");

        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Advances the main looper clock by two seconds, so posts delayed up to then run before
        // the main screen is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(main, "main");
    }

    /** Draws the window's decor view, laid out at the display's size, into target/screens/NAME.png. */
    private static void save(Activity activity, String name) throws Exception {
        DisplayMetrics size = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        // Measuring with EXACTLY specs and laying out at 0,0 fix the decor view at the display's
        // width and height, matching the bitmap it is drawn into.
        decor.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, size.widthPixels, size.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; it is made absolute so the
        // printed path can be found.
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file);
    }
}
