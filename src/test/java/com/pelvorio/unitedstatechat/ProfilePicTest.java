/*
 * Robolectric tests of the registration screen and of TMT_AdjustBitmap's EXIF rotation. saveAs
 * types a name, presses save, runs the looper and returns the whole "User" node, so each test sees
 * the database after the click's writes. Most tests check the record, the preferences, the
 * FIRSTRUN flag and the screen's finishing together. Photos come either from
 * RoboSupport.pickFromGallery or from a camera intent answered by writing through its content:
 * Uri.
 */
package com.pelvorio.unitedstatechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilePicTest {
    Activity screen;

    @Before
    public void setUp() throws Exception {
        RoboSupport.beforeEachTest();
        screen = Robolectric.setupActivity(TMT_ProfilePicActivity.class);
        // Runs whatever the screen queued while starting, before any test clicks.
        RoboSupport.idle();
    }

    private DataSnapshot saveAs(String name) {
        ((EditText) screen.findViewById(R.id.c_nombre)).setText(name);
        screen.findViewById(R.id.btnenv).performClick();
        RoboSupport.idle();
        return RoboSupport.read("User");
    }

    private SharedPreferences prefs() {
        return screen.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void blankNameIsRefused() {
        // A name made only of spaces counts as blank: nothing is written under "User", FIRSTRUN
        // keeps its default true and the screen stays open.
        assertEquals(0, saveAs("  ").getChildrenCount());
        assertEquals("Please register name First!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).getBoolean("FIRSTRUN", true));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void nameAndGenderWithoutPhotoMakeTheRecordAndOpenTheRooms() {
        ((Spinner) screen.findViewById(R.id.c_gender)).setSelection(2);
        RoboSupport.idle();
        DataSnapshot user = saveAs("Bob").getChildren().iterator().next();
        assertEquals("Bob", user.child("name").getValue());
        assertEquals("abc", user.child("imgurl").getValue());
        // With no saved id, both the record and the prefs get "0".
        assertEquals("0", user.child("user").getValue());
        assertEquals("Bob", prefs().getString("name", null));
        assertEquals("Female", prefs().getString("gender", null));
        assertEquals("0", prefs().getString("userstring", null));
        assertFalse(screen.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).getBoolean("FIRSTRUN", true));
        // After registering, the screen opens the room list and finishes, so going back does not
        // return to registration.
        assertEquals(TMT_SelectChatroomActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void galleryPhotoIsUploadedAndItsUrlKept() throws Exception {
        RoboSupport.pickFromGallery(screen);
        // isShown is true only if the preview and all of its ancestors are visible.
        assertTrue(screen.findViewById(R.id.foto1).isShown());

        String url = (String) saveAs("Cy").getChildren().iterator().next().child("imgurl").getValue();
        assertEquals(url, prefs().getString("imgurl", null));
        // The bytes of fileimg must equal those of the file behind the stored URL, so the upload
        // copies the prepared file unchanged.
        assertArrayEquals(Files.readAllBytes(TMT_ProfilePicActivity.fileimg.toPath()),
                Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
    }

    @Test
    public void removedPhotoIsNotUploaded() throws Exception {
        RoboSupport.pickFromGallery(screen);
        screen.findViewById(R.id.elim1).performClick();
        assertEquals("abc", saveAs("Cy").getChildren().iterator().next().child("imgurl").getValue());
    }

    @Test
    public void cameraPhotoIsWrittenThroughTheProviderAndPreviewed() throws Exception {
        screen.findViewById(R.id.btnfotos).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camerabtn).performClick();
        // EXTRA_OUTPUT carries the content: Uri into which the camera writes. The FileProvider set
        // up in RoboSupport.beforeEachTest resolves it.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // the camera app writes its picture to the content: Uri that it is handed
        try (OutputStream out = screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data Intent, so the screen must find the picture in the file it handed
        // out and not in the result.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(screen.findViewById(R.id.foto1).isShown());
        assertTrue(TMT_ProfilePicActivity.fileimg.length() > 0);
    }

    @Test
    public void failedUploadSavesTheProfileWithoutPhoto() {
        // Pointing fileimg at a file that does not exist makes the upload fail. The profile is
        // still saved with "abc", and the screen finishes.
        TMT_ProfilePicActivity.fileimg = new File(Environment.getExternalStorageDirectory(), "temp/missing.jpg");
        assertEquals("abc", saveAs("Dee").getChildren().iterator().next().child("imgurl").getValue());
        assertEquals("abc", prefs().getString("imgurl", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adjustBitmapTurnsByExifOrientation() throws Exception {
        File jpeg = new File(screen.getCacheDir(), "turned.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The 40x20 JPEG is tagged ROTATE_90, but a separate 40x20 bitmap is passed in; only the
        // file's EXIF is read. A 90-degree turn swaps the sides, so the result is 20x40.
        Bitmap turned = TMT_AdjustBitmap.adjustImageOrientation(jpeg, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }
}
