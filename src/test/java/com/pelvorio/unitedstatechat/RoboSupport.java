package com.pelvorio.unitedstatechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
        // Statics outlive a test in Robolectric's class loader; a Snackbar of an earlier test
        // would keep the later ones queued.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        FirebaseDatabase.getInstance().getReference().setValue(null);
        TMT_StartActivity.pername = TMT_StartActivity.perimgurl = TMT_StartActivity.id = null;
        TMT_ProfilePicActivity.fileimg = null;
        TMT_ProfilePicActivity.bitmapImg = null;
    }

    /** The photo button, the dialog's gallery button, and a picture picked in the gallery. */
    public static void pickFromGallery(Activity screen) throws IOException {
        File picked = new File(screen.getCacheDir(), "picked.png");
        try (InputStream in = screen.getAssets().open("images/00.png")) {
            Files.copy(in, picked.toPath());
        }
        screen.findViewById(R.id.btnfotos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryimg).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** The database's value at path, as the app's screens read it. */
    public static DataSnapshot read(String path) {
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                out[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** Runs what the main thread has queued, the database's answers included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
