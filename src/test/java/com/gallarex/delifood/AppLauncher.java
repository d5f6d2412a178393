/*
 * Renders the launched app to an image. launch builds the splash activity, advances the main
 * looper past the splash, starts whatever activity the splash asked for, and draws that activity's
 * decor view into a bitmap saved as PNG.
 */
package com.gallarex.delifood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gallarex.delifood.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host does, under Robolectric: the manifest's launcher activity
 * against the backend stand-in (started here, or the one -Ddelifood.baseUrl names), lets the
 * splash pass, and writes the main screen to target/main-screen.png. Not part of `mvn test`:
 * run it with `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestApp.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must request its next activity within these 3100 ms; otherwise next is null
        // and the test fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is read from the intent, not fixed, so the launch follows whatever the splash
        // chose.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        TestApp.settle();
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the configured screen qualifiers,
        // and NATIVE graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws. PNG is lossless, so the
        // quality argument has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to target/main-screen.png");
    }
}
