/*
 * Robolectric tests of TMT_SelectChatroomActivity's grid of rooms and its two buttons. setUp
 * builds a fresh activity and calls RoboSupport.idle before any test reads cells, since
 * findViewHolderForAdapterPosition gives null for a cell not yet laid out. The tests compare the
 * grid with R.array.arrayname and the images asset folder, tap cells as a finger would, and read
 * which activity each tap or click starts.
 */
package com.pelvorio.unitedstatechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorio.unitedstatechat.radio.TMT_RadioActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectChatroomTest {
    Activity screen;
    RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        RoboSupport.beforeEachTest();
        screen = Robolectric.setupActivity(TMT_SelectChatroomActivity.class);
        grid = screen.findViewById(R.id.rcv_view_image);
        RoboSupport.idle();
    }

    /** A finger's tap on the grid's cell at position, and the screen that it opens. */
    private String tap(int position) {
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        // Middle of the cell in the grid's own coordinates, since getLeft and getTop are relative
        // to the parent: a cell at left 300 and width 300 gives x = 450.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the pair reads as a tap rather
        // than a drag or a long press. getNextStartedActivity then takes that intent off
        // Robolectric's queue, so each of two taps sees only its own.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gridShowsOneCellPerRoomWithItsPicture() throws Exception {
        String[] rooms = screen.getResources().getStringArray(R.array.arrayname);
        assertEquals(rooms.length, grid.getAdapter().getItemCount());
        // three columns: cell 3 starts the second row
        View first = grid.findViewHolderForAdapterPosition(0).itemView, fourth = grid.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(first.getLeft(), fourth.getLeft());
        assertEquals(first.getBottom(), fourth.getTop());
        // the adapter pairs pictures with rooms by position; the framework's own images sort after
        assertArrayEquals(new String[] {"00.png", "01.png", "02.png", "03.png", "04.png", "05.png", "06.png", "07.png",
                "08.png", "09.png", "10.png", "11.png"}, Arrays.copyOf(screen.getAssets().list("images"), rooms.length));
    }

    @Test
    public void tapOpensTheCellsRoomAndCellNineTheRadio() {
        assertEquals(TMT_ChatMainActivity.class.getName(), tap(3));
        assertEquals("New York", TMT_Utils.cName);
        assertEquals(TMT_RadioActivity.class.getName(), tap(9));
        // cName still holds the city from cell 3, so opening the radio leaves it unchanged.
        assertEquals("New York", TMT_Utils.cName);
    }

    @Test
    public void buttonsOpenEditProfileAndGoBack() {
        screen.findViewById(R.id.editprofile).performClick();
        assertEquals(TMT_EditProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.img_back).performClick();
        assertEquals(true, screen.isFinishing());
    }
}
