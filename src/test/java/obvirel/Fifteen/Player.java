/*
 * Test helper that launches MyActivity under Robolectric and acts on it as a user would: button
 * clicks, Back key presses, and touch-down events at cell centres of game_view. Every action
 * except press ends with settle, which advances the main looper two seconds so posted work and
 * animations finish. Private fields are read by reflection: mode picks the board in play from
 * boards, and each board's tiles array gives the tile views. A breadth-first solver finds tap
 * sequences for 3×3 grids. Static grid helpers copy grids, count inversions and test solvability.
 */
package obvirel.Fifteen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives MyActivity as a player does: launch, button clicks, taps on game_view, Back. */
class Player {
    final ActivityController<MyActivity> controller;
    final MyActivity activity;

    Player() {
        // setup() takes the activity through creation to resumed and visible. Settling then runs
        // layout and posted work before the focus change is sent.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        settle();
        controller.windowFocusChanged(true);
    }

    /** Runs posted work and lets every animation finish. */
    static void settle() {
        // idleFor moves the paused looper's clock on two seconds and runs everything due in that
        // span. Work timed further out stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void click(int buttonId) {
        activity.findViewById(buttonId).performClick();
        settle();
    }

    void back() {
        // A full key press, down then up, is what the activity sees as one Back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    FrameLayout gameView() {
        return activity.findViewById(R.id.game_view);
    }

    /** Presses down on the centre of a cell of the board in play, without letting it settle. */
    void press(int row, int column) {
        // Integer cell size, with the event aimed at the cell centre. For example, a 720-pixel
        // view on 4×4 gives 180-pixel cells, so row 1, column 2 lands at x 450, y 270.
        int cell = gameView().getWidth() / board().boardSize;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                column * cell + cell / 2, row * cell + cell / 2, 0);
        gameView().dispatchTouchEvent(down);
    }

    void tap(int row, int column) {
        press(row, column);
        settle();
    }

    PuzzleBoard board() {
        // mode is read by reflection and unboxed as an Integer index into boards.
        return board(field("mode", Integer.class));
    }

    PuzzleBoard board(int mode) {
        return field("boards", PuzzleBoard[].class)[mode];
    }

    /** The view of tile k of the board in play, 0 being the blank. */
    View tile(int k) {
        return field(board(), PuzzleBoard.class, "tiles", GameTile[].class)[k];
    }

    <T> T field(String name, Class<T> type) {
        return field(activity, MyActivity.class, name, type);
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, hence the declaring
     * argument. A missing field or a refused access becomes an AssertionError, so the test fails.
     */
    static <T> T field(Object owner, Class<?> declaring, String name, Class<T> type) {
        try {
            Field f = declaring.getDeclaredField(name);
            f.setAccessible(true);
            return type.cast(f.get(owner));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks Mode until the 3×3 board is in play. */
    void toThreeByThree() {
        while (board().boardSize != 3) {
            click(R.id.button_mode);
        }
    }

    /** Taps the shortest run of single moves that makes the 3×3 board meet the goal. */
    void playUntil(Predicate<int[][]> goal) {
        // Cells are numbered row-major 0..8, so cell 5 is tapped at row 1, column 2.
        for (int cell : movesTo(board().grid, goal)) {
            tap(cell / 3, cell % 3);
        }
    }

    /** Breadth-first search over 3×3 grids; each step names the cell whose tile moves. */
    static List<Integer> movesTo(int[][] start, Predicate<int[][]> goal) {
        // cameFrom maps each reached state to the state it came from, with null for the start. It
        // also serves as the visited set.
        Map<String, String> cameFrom = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        String first = encode(start);
        cameFrom.put(first, null);
        queue.add(first);
        while (!queue.isEmpty()) {
            String state = queue.poll();
            if (goal.test(decode(state))) {
                List<Integer> taps = new ArrayList<>();
                // Walks back from the goal to the start. In each state the blank sits where the
                // tapped tile was, so its index is the cell to tap. Inserting at the front gives
                // taps in start-to-goal order; a start that already meets the goal gives an empty
                // list.
                for (String s = state; cameFrom.get(s) != null; s = cameFrom.get(s)) {
                    taps.add(0, s.indexOf('0'));
                }
                return taps;
            }
            int blank = state.indexOf('0');
            // The up and down neighbours are ±3. Left and right are ±1 only off the column edge;
            // otherwise -1, which the bounds check drops. For example, a blank at 3 (row 1, column
            // 0) gives 0, 6, -1 and 4.
            for (int next : new int[] {blank - 3, blank + 3, blank % 3 > 0 ? blank - 1 : -1, blank % 3 < 2 ? blank + 1 : -1}) {
                if (next >= 0 && next < 9) {
                    char[] cells = state.toCharArray();
                    cells[blank] = cells[next];
                    cells[next] = '0';
                    String moved = new String(cells);
                    // In breadth-first order the first path recorded to a state is a shortest one.
                    if (!cameFrom.containsKey(moved)) {
                        cameFrom.put(moved, state);
                        queue.add(moved);
                    }
                }
            }
        }
        // Reached only once every state reachable from the start has been visited and none meets
        // the goal.
        throw new AssertionError("no moves reach the goal");
    }

    static int[][] copy(int[][] grid) {
        int[][] copy = new int[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            // Each row is cloned, so the copy shares no row arrays with the source.
            copy[i] = grid[i].clone();
        }
        return copy;
    }

    /**
     * Joins the cells as decimal digits. decode reverses this only for 3×3 grids, where every
     * value is a single digit.
     */
    static String encode(int[][] grid) {
        StringBuilder s = new StringBuilder();
        for (int[] row : grid) {
            for (int cell : row) {
                s.append(cell);
            }
        }
        return s.toString();
    }

    static int[][] decode(String state) {
        int[][] grid = new int[3][3];
        for (int i = 0; i < 9; i++) {
            grid[i / 3][i % 3] = state.charAt(i) - '0';
        }
        return grid;
    }

    /** Pairs of tiles out of order, the blank left out, reading row by row. */
    static int inversions(int[][] grid) {
        // Compares each tile with all tiles read before it. For example, 2, 1, 3 read row by row
        // gives one inversion.
        int inversions = 0;
        List<Integer> earlier = new ArrayList<>();
        for (int[] row : grid) {
            for (int cell : row) {
                if (cell != 0) {
                    for (int before : earlier) {
                        if (before > cell) {
                            inversions++;
                        }
                    }
                    earlier.add(cell);
                }
            }
        }
        return inversions;
    }

    /** The standard rule: odd widths need an even inversion count, even widths an odd sum with the blank's row from the bottom. */
    static boolean solvable(int[][] grid) {
        int n = grid.length;
        int blankRowFromBottom = 0;
        for (int row = 0; row < n; row++) {
            for (int cell : grid[row]) {
                if (cell == 0) {
                    // Rows count from 1 at the bottom, so a blank in the last row gives 1.
                    blankRowFromBottom = n - row;
                }
            }
        }
        // Example: a 4×4 grid with one inversion and the blank in the bottom row gives 1 + 1 = 2,
        // which is even, so it is not solvable.
        return n % 2 == 1 ? inversions(grid) % 2 == 0 : (inversions(grid) + blankRowFromBottom) % 2 == 1;
    }
}
