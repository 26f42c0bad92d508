/*
 * Shows and sends the messages of the room that TMT_Utils.cName names when the screen is created.
 * A value listener on that room's database node rebuilds the message list from all of its children
 * on each change and then notifies the adapter, whose getView fills the name, text and photo of a
 * row from a TMT_Profile. The send button pushes a new child built from the saved preferences. The
 * list is not appended locally: the listener's next change is what shows the new message.
 * onDestroy removes the listener.
 */
package com.pelvorio.unitedstatechat;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat of the room named TMT_Utils.cName: its messages, oldest first, and a field to send one
 * under the saved profile.
 */
public class TMT_ChatMainActivity extends AppCompatActivity {

    /**
     * Kept, together with roomListener, so that onDestroy can detach the same listener from the
     * same node.
     */
    DatabaseReference room;
    ValueEventListener roomListener;
    ArrayList<TMT_Profile> messages = new ArrayList<>();
    ArrayAdapter<TMT_Profile> adapter;
    EditText msgtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmt_activity_chat_main);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "HoboStd.otf");
        TextView tv = findViewById(R.id.title);
        tv.setTypeface(typeface);
        tv.setText(TMT_Utils.cName);
        msgtext = findViewById(R.id.msgtext);

        // ArrayAdapter writes each item's toString into R.id.chatname in super.getView. The
        // override then replaces that text with the profile name, so TMT_Profile's toString never
        // shows.
        adapter = new ArrayAdapter<TMT_Profile>(this, R.layout.tmt_chat_item, R.id.chatname, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TMT_Profile profile = getItem(position);
                ((TextView) view.findViewById(R.id.chatname)).setText(profile.getProfileName());
                ((TextView) view.findViewById(R.id.chatmsg)).setText(profile.getProfileMsg());
                ImageView pic = view.findViewById(R.id.chatpic);
                // "abc" marks a profile without a photo.
                if (profile.getProfilePic() == null || profile.getProfilePic().equals("abc")) {
                    // Rows are recycled, so the request is cancelled before the image is cleared:
                    // a load started for an earlier profile in this view could otherwise land
                    // after the clear.
                    Picasso.get().cancelRequest(pic);
                    pic.setImageDrawable(null);
                } else {
                    Picasso.get().load(Uri.parse(profile.getProfilePic())).into(pic);
                }
                return view;
            }
        };
        ((ListView) findViewById(R.id.msglist)).setAdapter(adapter);

        room = FirebaseDatabase.getInstance().getReference().child(TMT_Utils.cName);
        roomListener = room.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole room. Adding to the list without clearing it first
                // would repeat every earlier message on each change.
                messages.clear();
                // push() keys sort by time, so children come oldest first.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // The constructor takes user, name, msg and imgurl in that order; a child that
                    // is missing gives null.
                    messages.add(new TMT_Profile((String) ds.child("user").getValue(), (String) ds.child("name").getValue(),
                            (String) ds.child("msg").getValue(), (String) ds.child("imgurl").getValue()));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = msgtext.getText().toString();
                // Text made only of whitespace is dropped and the field keeps it; the test's "   "
                // writes no record.
                if (msg.trim().equals("")) {
                    return;
                }
                SharedPreferences prefs = getSharedPreferences(TMT_ProfilePicActivity.MY_PREFS_NAME, MODE_PRIVATE);
                Map<String, Object> map = new HashMap<String, Object>();
                // Registration writes a null id as "0" in the record and leaves it out of the prefs.
                map.put("user", prefs.getString("userstring", "0"));
                // The empty-name default and the "abc" image default let a message from an
                // incomplete profile render, with no picture.
                map.put("name", prefs.getString("name", ""));
                map.put("msg", msg);
                map.put("imgurl", prefs.getString("imgurl", "abc"));
                // push() creates a new key for each message, and updateChildren writes the four
                // fields under it.
                room.push().updateChildren(map);
                msgtext.setText("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this the listener would keep updating the adapter of a destroyed activity.
        room.removeEventListener(roomListener);
        super.onDestroy();
    }
}
