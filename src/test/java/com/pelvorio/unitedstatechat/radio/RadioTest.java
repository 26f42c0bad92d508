/*
 * Robolectric tests of TMT_RadioActivity's play button and its error handling. setUp registers the
 * stream with ShadowMediaPlayer under the radio_url string, which must be the data source the
 * activity sets, as 60 s long and 100 ms to prepare. It also switches the player to ASSERT, so a
 * call in the wrong player state fails the test. A click shows Loading until preparation ends and
 * then Playing; a second click or an error shows Stopped.
 */
package com.pelvorio.unitedstatechat.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelvorio.unitedstatechat.R;
import com.pelvorio.unitedstatechat.RoboSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    TMT_RadioActivity screen;

    @Before
    public void setUp() {
        screen = Robolectric.setupActivity(TMT_RadioActivity.class);
        // the stream as Robolectric's media player plays it: 100 ms to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen.getString(R.string.radio_url)),
                new ShadowMediaPlayer.MediaInfo(60_000, 100));
        shadowOf(screen.player).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
    }

    private String state() {
        return ((TextView) screen.findViewById(R.id.radiostate)).getText().toString();
    }

    @Test
    public void playStartsTheStreamAndStopStopsIt() {
        screen.findViewById(R.id.playbtn).performClick();
        assertEquals("Loading", state());
        // Running the pending work lets the 100 ms preparation complete, and that is what moves
        // the label from Loading to Playing.
        RoboSupport.idle();
        assertEquals("Playing", state());
        assertTrue(screen.player.isPlaying());
        assertEquals(DataSource.toDataSource(screen.getString(R.string.radio_url)), shadowOf(screen.player).getDataSource());

        screen.findViewById(R.id.playbtn).performClick();
        assertEquals("Stopped", state());
        // IDLE is the MediaPlayer state after reset, so the player is reset rather than only
        // paused.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(screen.player).getState());
        assertEquals("Play", ((TextView) screen.findViewById(R.id.playbtn)).getText().toString());
    }

    @Test
    public void playerErrorReturnsToStopped() {
        screen.findViewById(R.id.playbtn).performClick();
        RoboSupport.idle();
        shadowOf(screen.player).invokeErrorListener(1, 0);
        assertEquals("Stopped", state());
        assertEquals("Radio error 1", ShadowToast.getTextOfLatestToast());
    }
}
