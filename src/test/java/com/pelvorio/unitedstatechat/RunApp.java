/*
 * Runs the app's launcher screen once under Robolectric, outside a normal test run. main runs the
 * single test through JUnitCore, prints any failures and exits with a status. The test finds the
 * launcher activity through the package manager's launch intent, builds it through setup and
 * prints its visible texts. Where native graphics are available it draws the window into a PNG.
 * texts also serves EditProfileTest, for reading what a window shows.
 */
package com.pelvorio.unitedstatechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's launcher activity,
 * prints the texts on the screen and, where Robolectric's native graphics load (Linux x86_64, not
 * Arm), writes target/screenshot-start.png.
 *   mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    /**
     * True on any system other than Linux, and on Linux only for amd64 or x86_64; Linux aarch64,
     * for example, gives false.
     */
    static final boolean NATIVE = !System.getProperty("os.name").startsWith("Linux")
            || System.getProperty("os.arch").matches("amd64|x86_64");

    public static void main(String[] args) {
        if (NATIVE) {
            // Set before JUnitCore starts Robolectric, so the runner picks the mode up when it
            // loads.
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result r = JUnitCore.runClasses(RunApp.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTestHeader() + ": " + f.getTrace());
        }
        // Picasso's and Robolectric's threads are not daemons: exit explicitly.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        RoboSupport.beforeEachTest();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through creation and resume and lays out the window. Its size
        // comes from the @Config qualifiers: 360x640 dp at xhdpi, which is 2 px per dp.
        View decor = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        RoboSupport.idle();
        System.out.println("SCREEN " + launcher.getSimpleName() + ": " + texts(decor, new ArrayList<>()));
        if (!NATIVE) {
            System.out.println("No screenshot: Robolectric's native graphics have no Linux " + System.getProperty("os.arch") + " library");
            return;
        }
        // Uses the size from the layout pass; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", "screenshot-start.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("SCREENSHOT: " + out.getAbsolutePath());
    }

    static List<String> texts(View v, List<String> out) {
        // A view that is invisible or gone skips its whole subtree. Visible views add any
        // non-empty text in depth-first order, each parent before its children.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
