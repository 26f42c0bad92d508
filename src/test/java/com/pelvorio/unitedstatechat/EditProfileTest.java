/*
 * Robolectric tests of the edit-profile screen. setUp stores one profile in both the preferences
 * and a "User" record, then runs the start screen so its static fields hold that profile before
 * the edit screen opens. saveAs types a name, presses save, runs the looper, checks that the
 * screen finishes and returns the first "User" child. The tests check what changes in that record
 * and in the prefs after a name change, a gallery pick and a removed pick.
 */
package com.pelvorio.unitedstatechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    Activity screen;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        RoboSupport.beforeEachTest();
        // a profile saved by an earlier run, loaded by the start screen
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The id "0" is stored in both the prefs and the record; the second user added in
        // pickedPhotoIsUploadedAndItsUrlStored uses "1".
        prefs.edit().putString("name", "Ann").putString("imgurl", "abc").putString("userstring", "0").commit();
        Map<String, Object> user = new HashMap<>();
        user.put("user", "0");
        user.put("name", "Ann");
        user.put("imgurl", "abc");
        FirebaseDatabase.getInstance().getReference().child("User").push().updateChildren(user);
        Robolectric.setupActivity(TMT_StartActivity.class);
        screen = Robolectric.setupActivity(TMT_EditProfileActivity.class);
    }

    @Test
    public void nameChangeKeepsTheSavedPhoto() {
        // The photo URL changes after setUp has already loaded the statics, so the start screen
        // runs again to reload them, and a new edit screen opens on the new values.
        prefs.edit().putString("imgurl", "file:///photo.jpg").commit();
        Robolectric.setupActivity(TMT_StartActivity.class);
        screen = Robolectric.setupActivity(TMT_EditProfileActivity.class);
        assertEquals("Bo", saveAs("Bo").child("name").getValue());
        assertEquals("file:///photo.jpg", prefs.getString("imgurl", null));
    }

    private DataSnapshot saveAs(String name) {
        ((EditText) screen.findViewById(R.id.c_nombre)).setText(name);
        screen.findViewById(R.id.btnenv).performClick();
        RoboSupport.idle();
        assertTrue(screen.isFinishing());
        // Returns the first child by key. Ann's record was pushed in setUp, before any other, so
        // its key sorts first and this is always hers.
        return RoboSupport.read("User").getChildren().iterator().next();
    }

    @Test
    public void showsTheSavedNameAndSavesTheNewOne() {
        assertEquals("Ann", ((EditText) screen.findViewById(R.id.c_nombre)).getText().toString());
        DataSnapshot user = saveAs("Anna");
        assertEquals("Anna", user.child("name").getValue());
        assertEquals("abc", user.child("imgurl").getValue());
        assertEquals("Anna", prefs.getString("name", null));
        // Collects the visible, non-empty texts of the whole window, where the confirmation must
        // appear.
        assertTrue(RunApp.texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("Updated name"));
    }

    @Test
    public void pickedPhotoIsUploadedAndItsUrlStored() throws Exception {
        Map<String, Object> other = new HashMap<>();
        other.put("user", "1");
        other.put("name", "Cal");
        other.put("imgurl", "file:///cal.jpg");
        DatabaseReference cal = FirebaseDatabase.getInstance().getReference().child("User").push();
        cal.updateChildren(other);
        RoboSupport.pickFromGallery(screen);

        // A photo was picked before saving, so the record's imgurl changes from "abc" to the URL
        // of the upload.
        String url = (String) saveAs("Anna").child("imgurl").getValue();
        // The URL is parsed as a Uri and its path must name a file that exists; the URL is the
        // assertion message if it fails.
        assertTrue(url, new File(Uri.parse(url).getPath()).isFile());
        assertEquals(url, prefs.getString("imgurl", null));
        assertEquals("Anna", prefs.getString("name", null));
        // the other user's record is left as it was
        assertEquals(other, RoboSupport.read("User").child(cal.getKey()).getValue());
    }

    @Test
    public void removedPhotoIsNotUploaded() throws Exception {
        RoboSupport.pickFromGallery(screen);
        // Removing the picked photo before saving leaves both the record and the prefs at "abc".
        screen.findViewById(R.id.elim1).performClick();
        assertEquals("abc", saveAs("Ann").child("imgurl").getValue());
        assertEquals("abc", prefs.getString("imgurl", null));
    }
}
