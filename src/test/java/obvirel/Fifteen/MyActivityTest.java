/*
 * Drives MyActivity through a Player the way a user would, with button clicks, taps on game_view,
 * Back and lifecycle calls. It checks what shows on screen, together with board state read by
 * reflection. The game clock follows wall time, so clock checks sleep past a second and then
 * settle the main looper to run what the timer posted. Puzzles are solved with Player.playUntil,
 * which searches 3×3 grids only, hence toThreeByThree before each solve. The relaunch test relies
 * on results, mode and lesson positions surviving a full destroy and a new launch.
 */
package obvirel.Fifteen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Arrays;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The player's jobs, each driven from MyActivity with clicks, taps on game_view and Back. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * The solved 3×3 layout, 1..8 row-major with the blank last, used as the goal for playUntil.
     */
    private static final Predicate<int[][]> SOLVED =
            grid -> Arrays.deepEquals(grid, new int[][] {{1, 2, 3}, {4, 5, 6}, {7, 8, 0}});

    /**
     * Returns {row, column} of the 0 cell. The column loop bounds on grid.length, so the grid must
     * be square.
     */
    private static int[] blankOf(int[][] grid) {
        for (int row = 0; row < grid.length; row++) {
            for (int column = 0; column < grid.length; column++) {
                if (grid[row][column] == 0) {
                    return new int[] {row, column};
                }
            }
        }
        throw new AssertionError("no blank");
    }

    /**
     * 1100 ms is one full second plus a margin, so after settling the display is expected to have
     * moved on by one second.
     */
    private static void waitForTick() throws InterruptedException {
        // The game clock is real time: wait for the timer thread, then run what it posted.
        Thread.sleep(1100);
        Player.settle();
    }

    @Test
    public void newGameShufflesSolvablyAndStartsTheClock() throws Exception {
        Player player = new Player();
        player.click(R.id.button_newgame);

        PuzzleBoard board = player.board();
        assertTrue(Player.solvable(board.grid));
        assertFalse(board.isSolved(board.grid));
        int[] blank = blankOf(board.grid);
        // Tile 0 is the blank image, hidden while a game is in play.
        assertEquals(View.INVISIBLE, player.tile(0).getVisibility());
        assertEquals("00:00", player.text(R.id.current_time_textview));
        // Time spent in the background is left out of the game.
        player.controller.pause();
        // This second asleep while paused must not count: after resuming and one tick the display
        // reads 00:01, not 00:02.
        Thread.sleep(1100);
        player.controller.resume();
        waitForTick();
        assertEquals("00:01", player.text(R.id.current_time_textview));

        // On a fresh launch the first tap on the board starts a game as well.
        Player other = new Player();
        // The cell tapped is any cell of the other player's fresh 4×4 board; the tap alone must
        // leave a shuffled, unsolved grid.
        other.tap(blank[0], blank[1]);
        assertFalse(other.board().isSolved(other.board().grid));
    }

    @Test
    public void tapsShiftTilesTowardTheBlankOnly() {
        Player player = new Player();
        player.click(R.id.button_newgame);
        // After New game the 4×4 board is in play, hence the % 4 and the index 3 below.
        int[][] grid = player.board().grid;
        int[] blank = blankOf(grid);
        int row = blank[0];
        int column = blank[1];

        // A tap on the blank, or off its row and column, changes nothing.
        int[][] before = Player.copy(grid);
        player.tap(row, column);
        // Shifting both coordinates by one (mod 4) gives a cell on neither the blank's row nor its
        // column.
        player.tap((row + 1) % 4, (column + 1) % 4);
        assertArrayEquals(before, player.board().grid);

        // Taps at the ends of the blank's row, then of its column, each way: the tiles between
        // shift one cell toward the blank.
        int[][] expected = Player.copy(grid);
        // The first two taps go to the ends of the blank's row. They leave the blank at (row, 3),
        // so the last three run along column 3: top, bottom and top again.
        for (int[] cell : new int[][] {{row, 0}, {row, 3}, {0, 3}, {3, 3}, {0, 3}}) {
            int[] from = blankOf(expected);
            int rowStep = Integer.signum(cell[0] - from[0]);
            int columnStep = Integer.signum(cell[1] - from[1]);
            for (int r = from[0], c = from[1]; r != cell[0] || c != cell[1]; r += rowStep, c += columnStep) {
                expected[r][c] = expected[r + rowStep][c + columnStep];
            }
            expected[cell[0]][cell[1]] = 0;
            player.tap(cell[0], cell[1]);
            assertArrayEquals(expected, player.board().grid);
        }

        // A tap while tiles are still moving is ignored.
        player.press(3, 3);
        // moving is taken right after the first press. Equality after settling shows that the
        // second press changed nothing.
        int[][] moving = Player.copy(player.board().grid);
        player.press(0, 3);
        Player.settle();
        assertArrayEquals(moving, player.board().grid);
    }

    @Test
    public void solvingStopsTheClockAndRecordsTheTime() throws Exception {
        Player player = new Player();
        player.toThreeByThree();
        player.playUntil(SOLVED);

        String time = player.text(R.id.current_time_textview);
        // A first solve on this board makes its time the best time.
        assertEquals(time, player.text(R.id.best_time_textview));
        View blankTile = player.tile(0);
        // On a solve the blank tile is shown again, in the bottom-right cell.
        assertEquals(View.VISIBLE, blankTile.getVisibility());
        // A tile sits a cell/8 inset from its cell's corner. For example, a 720-pixel view gives
        // 240-pixel cells and a position of 30 + 480 = 510.
        int cell = player.gameView().getWidth() / 3;
        assertEquals(cell / 8 + 2 * cell, (int) blankTile.getX());
        assertEquals(cell / 8 + 2 * cell, (int) blankTile.getY());
        // A tick later the clock still shows the solve time, so it has stopped.
        waitForTick();
        assertEquals(time, player.text(R.id.current_time_textview));
    }

    @Test
    public void modeCyclesBoardsInGameAndInTraining() {
        Player player = new Player();
        // Launch is on the 4×4 board, so Mode moves through 5×5 and 3×3 back to 4×4, each time
        // showing a shuffled board.
        int[] sizes = {5, 3, 4};
        for (int size : sizes) {
            player.click(R.id.button_mode);
            assertEquals(size, player.board().boardSize);
            assertFalse(player.board().isSolved(player.board().grid));
        }
        // The 3×3 board keeps its best time; the others have none.
        player.click(R.id.button_mode);
        player.click(R.id.button_mode);
        player.playUntil(SOLVED);
        String best = player.text(R.id.best_time_textview);
        assertNotEquals("", best);
        // One click leads to 4×4, which has no best time; two more lead back to 3×3.
        player.click(R.id.button_mode);
        assertEquals("", player.text(R.id.best_time_textview));
        player.click(R.id.button_mode);
        player.click(R.id.button_mode);
        assertEquals(best, player.text(R.id.best_time_textview));

        // Mode also changes board while in training. From 3×3 one click gives 4×4, starting at its
        // first lesson.
        player.click(R.id.button_training);
        player.click(R.id.button_mode);
        assertEquals(4, player.board().boardSize);
        assertEquals("Lesson 1", player.text(R.id.training_header));
        assertEquals(player.activity.getString(R.string._4_lesson_text_1), player.text(R.id.training_textview));
    }

    @Test
    public void trainingFollowsTheGoalsAndLessons() {
        Player player = new Player();
        player.toThreeByThree();
        player.click(R.id.button_training);
        // Training hides the game button bar and shows the training bar instead.
        assertEquals(View.INVISIBLE, player.activity.findViewById(R.id.game_buttons).getVisibility());
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.training_buttons).getVisibility());
        assertEquals("Lesson 1", player.text(R.id.training_header));
        assertEquals(player.activity.getString(R.string._3_lesson_text_1), player.text(R.id.training_textview));

        // Lesson 1 leaves only the corner: moving a tile out of the first row brings back that
        // goal's hint, and putting it back the corner's.
        player.tap(0, blankOf(player.board().grid)[1]);
        assertEquals(player.activity.getString(R.string._3_lesson_text_3), player.text(R.id.training_textview));
        // Play reaches the state lesson 1's grid is built to keep: the first row and first column
        // in place.
        player.playUntil(grid -> grid[0][0] == 1 && grid[0][1] == 2 && grid[0][2] == 3 && grid[1][0] == 4 && grid[2][0] == 7);
        assertEquals(player.activity.getString(R.string._3_lesson_text_1), player.text(R.id.training_textview));

        // Solving the whole board completes lesson 1.
        player.playUntil(SOLVED);
        assertEquals(player.activity.getString(R.string.lesson_complete_1), player.text(R.id.training_textview));

        // Prev on the first lesson stays at index 0. Three Next clicks stop at index 2, the last
        // 3×3 lesson.
        player.click(R.id.button_prevlesson);
        assertEquals(0, player.board().lessonIndex);
        player.click(R.id.button_nextlesson);
        player.click(R.id.button_nextlesson);
        player.click(R.id.button_nextlesson);
        assertEquals(2, player.board().lessonIndex);
        assertEquals("Lesson 3", player.text(R.id.training_header));
        assertEquals(player.activity.getString(R.string._3_lesson_text_3), player.text(R.id.training_textview));
        // Solving the last lesson shows the all-lessons message.
        player.playUntil(SOLVED);
        assertEquals(player.activity.getString(R.string.lesson_complete_all), player.text(R.id.training_textview));

        player.click(R.id.button_cancel_training);
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.game_buttons).getVisibility());
        assertEquals(View.INVISIBLE, player.activity.findViewById(R.id.training_buttons).getVisibility());
        // Cancelling training returns to a shuffled game with the clock back at 00:00.
        assertFalse(player.board().isSolved(player.board().grid));
        assertEquals("00:00", player.text(R.id.current_time_textview));
    }

    @Test
    public void resultsListTheBestTimesAndPauseTheClock() throws Exception {
        // Results for board 1, the 4×4 board in play at launch, are saved before the activity
        // starts so that it loads them. The times are in milliseconds: 65000 shows as 01:05 and
        // 5000 as 00:05, listed fastest first.
        ResultsStore stored = new ResultsStore(RuntimeEnvironment.getApplication());
        stored.addResult(65000, 1);
        stored.addResult(5000, 1);
        stored.save(RuntimeEnvironment.getApplication());
        Player player = new Player();
        player.click(R.id.button_newgame);
        player.click(R.id.button_results);

        // While the results list is open, these buttons are hidden.
        for (int id : new int[] {R.id.button_newgame, R.id.button_training, R.id.button_about, R.id.button_mode}) {
            assertEquals(View.INVISIBLE, player.activity.findViewById(id).getVisibility());
        }
        LinearLayout list = player.activity.findViewById(R.id.results_linearlayout);
        assertEquals(2, list.getChildCount());
        String[] expected = {"1. 00:05", "2. 01:05"};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.result_number)).getText().toString()
                    + ((TextView) row.findViewById(R.id.result_time)).getText());
        }

        // More than a second passes with results open, yet the clock still reads 00:00 after
        // closing, so that time is not counted.
        Thread.sleep(1100);
        player.click(R.id.button_results);
        // Closing takes the list out of the view hierarchy.
        assertNull(player.activity.findViewById(R.id.results_linearlayout));
        Thread.sleep(300);
        Player.settle();
        assertEquals("00:00", player.text(R.id.current_time_textview));
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.button_mode).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndMailLink() {
        Player player = new Player();
        player.click(R.id.button_about);

        assertEquals("Version 1.0", player.text(R.id.about_version));
        TextView support = player.activity.findViewById(R.id.about_support);
        URLSpan[] links = ((Spanned) support.getText()).getSpans(0, support.length(), URLSpan.class);
        // The link is a mailto URI built from the address and subject strings. LinkMovementMethod
        // makes it respond to taps.
        assertEquals("mailto:" + player.activity.getString(R.string.about_email) + "?subject="
                + player.activity.getString(R.string.about_subject), links[0].getURL());
        assertTrue(support.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(View.INVISIBLE, player.activity.findViewById(R.id.button_newgame).getVisibility());

        player.click(R.id.button_about);
        assertNull(player.activity.findViewById(R.id.about_version));
        assertEquals(View.VISIBLE, player.activity.findViewById(R.id.button_newgame).getVisibility());
    }

    @Test
    public void backClosesOverlaysThenWarnsThenExits() {
        Player player = new Player();
        player.click(R.id.button_about);
        // Back first closes whatever overlay is open, without a toast.
        player.back();
        assertNull(player.activity.findViewById(R.id.about_version));
        player.click(R.id.button_results);
        player.back();
        assertNull(player.activity.findViewById(R.id.results_linearlayout));
        assertNull(ShadowToast.getLatestToast());

        // With nothing open, the first Back only shows the exit toast. A second Back finishes the
        // activity.
        player.back();
        assertEquals(player.activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(player.activity.isFinishing());
        player.back();
        assertTrue(player.activity.isFinishing());
    }

    @Test
    public void resultsModeAndLessonsComeBackAfterARelaunch() {
        Player player = new Player();
        player.toThreeByThree();
        player.playUntil(SOLVED);
        String best = player.text(R.id.best_time_textview);
        player.click(R.id.button_training);
        player.click(R.id.button_nextlesson);
        // Full teardown of the first activity, so whatever the relaunch shows must come from saved
        // state.
        player.controller.pause().stop().destroy();

        Player again = new Player();
        // The relaunch comes up on the 3×3 board at lesson index 1, while the 4×4 board is still
        // at lesson 0, so lessons are kept per board.
        assertEquals(3, again.board().boardSize);
        assertEquals(1, again.board().lessonIndex);
        assertEquals(0, again.board(1).lessonIndex);
        assertEquals(best, again.text(R.id.best_time_textview));
        again.click(R.id.button_training);
        assertEquals("Lesson 2", again.text(R.id.training_header));

        // An activity destroyed before its boards were built still keeps the mode.
        Robolectric.buildActivity(MyActivity.class).create().start().resume().pause().stop().destroy();
        assertEquals(3, new Player().board().boardSize);
    }

    @Test
    public void longHintShrinksToFitAndShortTextRestoresTheSize() {
        Player player = new Player();
        player.click(R.id.button_training);
        TextView hint = player.activity.findViewById(R.id.training_textview);
        ViewGroup parent = player.activity.findViewById(R.id.training_textview_parent);
        // Baseline text size, taken with the short first 4×4 hint showing.
        float size = hint.getTextSize();

        StringBuilder longText = new StringBuilder();
        // Twelve copies of a long hint overflow the parent box, so the view must shrink its text
        // to fit.
        for (int i = 0; i < 12; i++) {
            longText.append(player.activity.getString(R.string._4_lesson_text_5)).append(' ');
        }
        hint.setText(longText);
        Player.settle();
        assertTrue(hint.getTextSize() < size);
        assertTrue(hint.getWidth() <= parent.getWidth());
        assertTrue(hint.getHeight() <= parent.getHeight());

        hint.setText(R.string._4_lesson_text_1);
        Player.settle();
        // Short text brings the size back to the baseline, within 0.01.
        assertEquals(size, hint.getTextSize(), 0.01f);

        // A hint exactly as wide as its box fits as it is.
        parent.getLayoutParams().width = hint.getWidth();
        parent.requestLayout();
        Player.settle();
        // A focus change after the relayout must still leave the baseline size.
        player.controller.windowFocusChanged(true);
        Player.settle();
        assertEquals(size, hint.getTextSize(), 0.01f);
        assertEquals(parent.getWidth(), hint.getWidth());
    }
}
