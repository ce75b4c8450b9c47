/*
 * Checks that ViewAnimations.formatTime handles hours, minutes, zero and negative input. Also
 * checks that ResultsStore keeps the ten fastest times per board index through a save and reload,
 * and that showResults lists them fastest first.
 */
package obvirel.Fifteen;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Best times: formatting, and the ten fastest kept per board across a save. */
@RunWith(RobolectricTestRunner.class)
public class ResultsStoreTest {
    @Test
    public void formatTimeShowsHoursOnlyWhenThereAreAny() {
        // 3725000 ms is 1 h 2 min 5 s, and 3599999 ms drops its spare milliseconds to 59:59.
        assertEquals("01:02:05", ViewAnimations.formatTime(3725000));
        assertEquals("59:59", ViewAnimations.formatTime(3599999));
        assertEquals("00:00", ViewAnimations.formatTime(0));
        // A negative time formats as an empty string.
        assertEquals("", ViewAnimations.formatTime(-1));
    }

    @Test
    public void keepsTheTenFastestOfEachBoard() {
        Player player = new Player();
        ResultsStore store = new ResultsStore(player.activity);
        long[] times = {9000, 3000, 12000, 1000, 7000, 11000, 2000, 5000, 10000, 4000, 6000, 8000};
        for (long time : times) {
            // Multiplying by 60 turns 1000..12000 into 1 to 12 minutes in milliseconds, all on
            // board 2. Board 0 gets 500 ms, which must not show up on board 2.
            store.addResult(time * 60, 2);
        }
        store.addResult(500, 0);
        store.save(player.activity);

        ResultsStore reread = new ResultsStore(player.activity);
        assertEquals(60000L, (long) reread.getBestTime(2));
        // A board with no results reports -1.
        assertEquals(-1L, (long) reread.getBestTime(1));
        FrameLayout content = new FrameLayout(player.activity);
        reread.showResults(player.activity, content, 2);
        LinearLayout list = content.findViewById(R.id.results_linearlayout);
        assertEquals(10, list.getChildCount());
        for (int i = 0; i < 10; i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.result_time);
            // The rows read 01:00 to 10:00, so the 11- and 12-minute times were dropped.
            assertEquals(String.format("%02d:00", i + 1), time.getText().toString());
        }
    }
}
