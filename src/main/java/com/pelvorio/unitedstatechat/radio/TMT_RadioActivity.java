/*
 * Plays one streaming URL with a single MediaPlayer that the button toggles. play sets the data
 * source and prepares asynchronously, and the prepared listener starts the sound. stop resets the
 * player to idle so that the next play can set the source again. Errors from preparation or
 * playback show a toast and go through stop, and onDestroy releases the player.
 */
package com.pelvorio.unitedstatechat.radio;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvorio.unitedstatechat.R;

/** Plays the radio stream at R.string.radio_url. */
public class TMT_RadioActivity extends AppCompatActivity {

    MediaPlayer player;
    Button playbtn;
    TextView state;
    /**
     * Set as soon as preparation is requested, not when sound starts, so a tap while the stream is
     * loading stops it instead of preparing twice.
     */
    boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmt_activity_radio);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "HoboStd.otf");
        ((TextView) findViewById(R.id.title)).setTypeface(typeface);
        playbtn = findViewById(R.id.playbtn);
        state = findViewById(R.id.radiostate);

        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                state.setText("Playing");
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(TMT_RadioActivity.this, "Radio error " + what, Toast.LENGTH_SHORT).show();
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        });

        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    stop();
                } else {
                    play();
                }
            }
        });
    }

    void play() {
        try {
            // setDataSource is allowed only in the idle state. Each play follows either a new
            // player or a stop, whose reset returns it there.
            player.setDataSource(getString(R.string.radio_url));
            player.prepareAsync();
            playing = true;
            playbtn.setText("Stop");
            state.setText("Loading");
        } catch (Exception e) {
            // Covers failures thrown by setDataSource or prepareAsync; stop puts the player back
            // to idle and the button back to "Play".
            Toast.makeText(this, "Radio error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            stop();
        }
    }

    void stop() {
        // reset() stops the stream and is allowed in every state, the error state included.
        player.reset();
        playing = false;
        playbtn.setText("Play");
        state.setText("Stopped");
    }

    @Override
    protected void onDestroy() {
        // After release the player must not be used; the button's handlers call it only while the
        // activity is alive.
        player.release();
        super.onDestroy();
    }
}
