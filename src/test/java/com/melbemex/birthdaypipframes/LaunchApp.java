/*
 * Builds MainActivity from the package's launcher intent, as a device launcher would start it. It
 * then draws the window's decor view into a bitmap of the same size and writes it as a PNG under
 * target, printing the path. Nothing is asserted: the test fails only if starting or drawing
 * throws.
 */
package com.melbemex.birthdaypipframes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host as the launcher does and saves the start screen as
 * target/start-screen.png. Run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melbemex.birthdaypipframes");
        View screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get()
                .getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Photos.write picks PNG because the name does not end in .jpg, and it creates the target
        // directory first.
        File file = Photos.write(shot, new File("target", "start-screen.png"));
        System.out.println("Start screen saved to " + file.getAbsolutePath());
    }
}
