/*
 * Robolectric tests of the chat screen against the Firebase database in the test process. setUp
 * resets shared state, opens the room "Texas" and saves a profile into the preferences that the
 * send button reads. send types a message, clicks and runs the main looper so the database's
 * answer reaches the room listener. shown reads each row through the adapter's getView to get what
 * the list would display.
 */
package com.pelvorio.unitedstatechat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMainTest {
    Activity screen;

    @Before
    public void setUp() throws Exception {
        RoboSupport.beforeEachTest();
        TMT_Utils.cName = "Texas";
        screen = Robolectric.setupActivity(TMT_ChatMainActivity.class);
        // The profile is written after the activity starts. This still works because the button
        // reads the prefs at each click, not when the screen is created.
        screen.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("name", "Ann").putString("userstring", "4").putString("imgurl", "abc").commit();
    }

    private void send(String msg) {
        ((EditText) screen.findViewById(R.id.msgtext)).setText(msg);
        screen.findViewById(R.id.send).performClick();
        RoboSupport.idle();
    }

    /** "name: msg" of each row that the list shows. */
    private List<String> shown() {
        ListView list = screen.findViewById(R.id.msglist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView inflate a fresh row for each position, whatever the
            // ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.chatname)).getText() + ": " + ((TextView) row.findViewById(R.id.chatmsg)).getText());
        }
        return rows;
    }

    @Test
    public void sentMessagesShowInOrderAndBlankOnesAreNotSent() {
        assertEquals("Texas", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        send("hello");
        send("   ");
        send("how are you");
        assertEquals(List.of("Ann: hello", "Ann: how are you"), shown());
        assertEquals("", ((EditText) screen.findViewById(R.id.msgtext)).getText().toString());
        // The blank send wrote nothing, so the room has two records. The first child, by push-key
        // order, is "hello", whose user is the saved "4".
        assertEquals(2, RoboSupport.read("Texas").getChildrenCount());
        assertEquals("4", RoboSupport.read("Texas").getChildren().iterator().next().child("user").getValue());
    }

    @Test
    public void anotherRoomsMessagesDoNotShow() {
        Map<String, Object> other = new HashMap<>();
        other.put("name", "Bob");
        other.put("msg", "howdy");
        // Written before the send, so the idle inside send would also deliver this record if the
        // listener watched anything beyond "Texas".
        FirebaseDatabase.getInstance().getReference().child("Ohio").push().updateChildren(other);
        send("hi");
        assertEquals(List.of("Ann: hi"), shown());
    }
}
