package com.pelvorio.unitedstatechat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;

/** The host's part that Robolectric leaves out, and a fresh start for the app's static state. */
public final class RoboSupport {
    private RoboSupport() {}

    public static void beforeEachTest() throws ReflectiveOperationException {
        // Robolectric creates no manifest <provider>: Picasso.get() needs PicassoProvider, and
        // uploads read the FileProvider's content: Uris.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelvorio.unitedstatechat.com.squareup.picasso");
        // FileProvider caches its roots statically; every test has a new data dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Robolectric.buildContentProvider(FileProvider.class).create();
        // Statics outlive a test in Robolectric's class loader.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        TMT_StartActivity.pername = TMT_StartActivity.perimgurl = TMT_StartActivity.id = null;
        TMT_ProfilePicActivity.fileimg = null;
        TMT_ProfilePicActivity.bitmapImg = null;
    }

    /** Runs what the main thread has queued, the database's answers included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
