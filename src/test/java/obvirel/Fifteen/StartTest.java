package obvirel.Fifteen;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launching MyActivity lays out a square board with the 4×4 tiles in solved order. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsSolvedFourByFourBoard() {
        Player player = new Player();
        FrameLayout gameView = player.gameView();

        assertEquals(gameView.getWidth(), gameView.getHeight());
        // The 3×3, 4×4 and 5×5 boards all keep their tiles in game_view.
        assertEquals(9 + 16 + 25, gameView.getChildCount());
        assertEquals(4, player.board().boardSize);
        // The 4×4 tiles follow the 3×3 ones; image k sits in cell k-1, the blank image last.
        int cell = gameView.getWidth() / 4;
        for (int k = 0; k < 16; k++) {
            View tile = gameView.getChildAt(9 + k);
            assertEquals(View.VISIBLE, tile.getVisibility());
            // A cell of 200 px puts tile 5 at x = 25 + 1 * 200 = 225.
            assertEquals(cell / 8 + (k % 4) * cell, (int) tile.getX());
            assertEquals(cell / 8 + (k / 4) * cell, (int) tile.getY());
        }
        // Child 0 belongs to the 3×3 board, which is hidden while 4×4 is in play.
        assertEquals(View.INVISIBLE, gameView.getChildAt(0).getVisibility());
        assertEquals("00:00", player.text(R.id.current_time_textview));
        // No result has been recorded, so the best time is empty.
        assertEquals("", player.text(R.id.best_time_textview));
    }
}
