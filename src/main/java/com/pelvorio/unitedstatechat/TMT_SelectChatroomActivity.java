/*
 * Shows the chatroom picker: a three-column grid of pictures from the app's images asset folder,
 * paired by position with the names in R.array.arrayname. Tapping position 9 opens
 * TMT_RadioActivity. Tapping any other cell stores that room's name in TMT_Utils.cName and opens
 * TMT_ChatMainActivity. The header buttons open profile editing or act as Back.
 */
package com.pelvorio.unitedstatechat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorio.unitedstatechat.radio.TMT_RadioActivity;

import java.io.IOException;
import java.util.ArrayList;

public class TMT_SelectChatroomActivity extends AppCompatActivity {


    GridLayoutManager grid;
    public static RecyclerView rcv;
    public TMT_RvAdapter adapter;
    String[] imageAssets;
    String[] roomNames;
    ArrayList<String> roomImages = new ArrayList<>();
    ImageView img_btn_back,img_editprofile;
    RelativeLayout mainrel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmt_activity_select_chatroom);
        // Keeps the screen on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        roomImages.clear();
        roomNames = getResources().getStringArray(R.array.arrayname);


        rcv = findViewById(R.id.rcv_view_image);
        img_btn_back = findViewById(R.id.img_back);
        img_editprofile=findViewById(R.id.editprofile);
        mainrel = findViewById(R.id.mainrel);

        // Three columns, matching the adapter's cell width of one third of the screen.
        grid = new GridLayoutManager(this, 3);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a
        // relayout when items change.
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(grid);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "HoboStd.otf");
        TextView tv = findViewById(R.id.title);
        tv.setTypeface(typeface);
        try {
            // AssetManager.list returns bare file names inside the images asset folder.
            imageAssets = getAssets().list("images");
        } catch (IOException e) {
            e.printStackTrace();
        }


        for (int b = 0; b < imageAssets.length; b++) {
            imageAssets[b] = "images" + "/" + imageAssets[b];
            roomImages.add(imageAssets[b]);
        }
        img_editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without finish, so Back from profile editing returns to this grid.
                Intent i = new Intent(getApplicationContext(), TMT_EditProfileActivity.class);
                startActivity(i);
            }
        });
        img_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like the system Back button.
                onBackPressed();
            }
        });
        // roomNames sets the item count. roomImages must have at least that many entries or
        // binding a position will throw.
        adapter = new TMT_RvAdapter(this, roomImages, roomNames);

        rcv.setAdapter(adapter);
        // Taps are detected by TMT_RecyclerItemClickListener on the whole list, not by listeners
        // on each cell.
        rcv.addOnItemTouchListener(
                new TMT_RecyclerItemClickListener(getApplicationContext(), new TMT_RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position 9, the tenth cell, opens the radio screen instead of a chat
                        // room. Every other position selects a room by name.
                        if (position == 9) {
                            Intent i = new Intent(getApplicationContext(), TMT_RadioActivity.class);
                            startActivity(i);
                        }
                        else {
                            // The chosen room is passed through the static TMT_Utils.cName, not as
                            // an intent extra.
                            TMT_Utils.cName = roomNames[position];
                            Intent i = new Intent(getApplicationContext(), TMT_ChatMainActivity.class);
                            startActivity(i);
                        }
                    }
                })
        );
    }
}
