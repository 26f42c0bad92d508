/*
 * Launcher screen. It copies the saved profile from preferences into three public static fields
 * and sends the start button down one of two paths by a first-run flag kept in a separate
 * preferences file. Each run of onCreate refreshes the statics; the edit-profile test starts this
 * screen again after changing the prefs to reload them.
 */
package com.pelvorio.unitedstatechat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher. It loads the saved profile into the static fields that the other screens read. Start
 * opens registration on a first run and the chatroom list afterwards.
 */
public class TMT_StartActivity extends AppCompatActivity {

    /**
     * Each of these is null when its preference was never saved, as before registration.
     */
    public static String pername, perimgurl, id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmt_activity_start);

        SharedPreferences prefs = getSharedPreferences(TMT_ProfilePicActivity.MY_PREFS_NAME, MODE_PRIVATE);
        pername = prefs.getString("name", null);
        perimgurl = prefs.getString("imgurl", null);
        id = prefs.getString("userstring", null);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "HoboStd.otf");
        TextView tv = findViewById(R.id.title);
        tv.setTypeface(typeface);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration clears FIRSTRUN.
                boolean firstRun = getSharedPreferences("your_prefs", MODE_PRIVATE).getBoolean("FIRSTRUN", true);
                Intent i = new Intent(TMT_StartActivity.this, firstRun ? TMT_ProfilePicActivity.class : TMT_SelectChatroomActivity.class);
                startActivity(i);
            }
        });
        findViewById(R.id.privacybtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TMT_StartActivity.this, TMT_Priv_policy.class));
            }
        });
    }
}
