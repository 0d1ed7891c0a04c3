package com.solrivik.insurcircle.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app as Android would start it from the launcher, then
 * prints the screen on top with its texts and writes a picture of it to target/screen.png.
 * -Dstart.millis sets how long the app runs before the screen is read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        // The launch intent of the app's own package, as the launcher sends it.
        Intent launcher = host.app().getPackageManager().getLaunchIntentForPackage(host.app().getPackageName());
        host.launch(launcher);
        // 3000 ms unless -Dstart.millis is given.
        host.run(Long.getLong("start.millis", 3000L));
        // Read after the run, so a screen that opened another and finished is already gone.
        Activity top = host.top();
        File png = Host.screenshot(top, "screen");
        System.out.println("Top activity: " + top.getClass().getName());
        System.out.println("Texts: " + Host.texts(top.getWindow().getDecorView()));
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
