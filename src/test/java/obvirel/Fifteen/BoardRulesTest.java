/*
 * Checks three board rules on the PuzzleBoard objects of a launched MyActivity, reached through
 * one shared Player. The first test checks that ensureSolvable makes any random permutation
 * solvable and leaves already solvable ones untouched. The second checks that training grids keep
 * their solved cells and start unsolved. The third checks that evaluateLesson reports the level a
 * given grid has reached. Player supplies the boards, grid copies and the inversion and
 * solvability checks. The helpers here build solved grids, check that a grid is a permutation, and
 * run evaluateLesson on a chosen grid.
 */
package obvirel.Fifteen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the boards rest on: the solvability fix, the lesson grids and the lesson levels. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
    /**
     * One Player, and so one activity, is launched per test instance. Its boards are reached by
     * mode index: 0 is the 3×3 board, 1 the 4×4 and 2 the 5×5.
     */
    private final Player player = new Player();

    /**
     * Fills row-major with 1 to n*n-1 and leaves the last cell 0, because Java zeroes new arrays.
     * For n = 3 the grid reads 1..8 and then the blank.
     */
    private static int[][] solved(int n) {
        int[][] grid = new int[n][n];
        for (int i = 0; i < n * n - 1; i++) {
            grid[i / n][i % n] = i + 1;
        }
        return grid;
    }

    /**
     * Passes only if the grid holds each of 0..n*n-1 exactly once. After sorting, index i must
     * hold i, so a duplicate or a missing value fails at the first index where they part.
     */
    private static void assertPermutation(int[][] grid) {
        List<Integer> cells = new ArrayList<>();
        for (int[] row : grid) {
            for (int cell : row) {
                cells.add(cell);
            }
        }
        Collections.sort(cells);
        for (int i = 0; i < cells.size(); i++) {
            assertEquals(i, (int) cells.get(i));
        }
    }

    /**
     * Resets completedLevel to -1 before evaluating, so the result comes only from this grid. The
     * board keeps the new grid afterwards.
     */
    private static int level(PuzzleBoard board, int[][] grid) {
        board.grid = grid;
        board.completedLevel = -1;
        board.evaluateLesson();
        return board.completedLevel;
    }

    @Test
    public void solvabilityFixMakesEveryArrangementSolvable() {
        // The fixed seed makes the 300 shuffles per board the same on every run.
        Random random = new Random(15);
        for (int mode = 0; mode < 3; mode++) {
            PuzzleBoard board = player.board(mode);
            int n = board.boardSize;
            for (int round = 0; round < 300; round++) {
                List<Integer> cells = new ArrayList<>();
                for (int i = 0; i < n * n; i++) {
                    cells.add(i);
                }
                Collections.shuffle(cells, random);
                int[][] grid = new int[n][n];
                // blankRow is 0-based from the top, taken from the cell that holds 0.
                int blankRow = -1;
                for (int i = 0; i < n * n; i++) {
                    grid[i / n][i % n] = cells.get(i);
                    if (cells.get(i) == 0) {
                        blankRow = i / n;
                    }
                }
                // Taken before the call, since ensureSolvable works on grid in place.
                boolean wasSolvable = Player.solvable(grid);
                int[][] before = Player.copy(grid);
                // The second argument is the inversion count plus the blank's 1-based row from the
                // top. For example, 5 inversions with the blank in row index 2 gives 5 + 2 + 1 =
                // 8. The third argument is the 0-based row itself.
                board.ensureSolvable(grid, Player.inversions(grid) + blankRow + 1, blankRow);
                assertTrue(Player.solvable(grid));
                assertPermutation(grid);
                // A grid that was solvable already must come back unchanged, cell for cell.
                if (wasSolvable) {
                    assertArrayEquals(before, grid);
                }
            }
        }
    }

    @Test
    public void lessonGridsKeepTheirFixedCellsAndStartAtTheirLevel() {
        // Per board, the rows and columns each lesson keeps in solved order.
        int[][][] fixed = {
            {{1, 1}, {1, 0}, {0, 0}},
            {{2, 2}, {2, 1}, {2, 0}, {1, 0}, {0, 0}},
            {{3, 3}, {3, 2}, {3, 1}, {3, 0}, {2, 0}, {1, 0}, {0, 0}},
        };
        // The lessons whose grids are built so that their own goal is still open.
        boolean[][] atLevel = {
            {true, true, false},
            {true, true, true, false, false},
            {true, false, false, true, false, false, false},
        };
        for (int mode = 0; mode < 3; mode++) {
            PuzzleBoard board = player.board(mode);
            int n = board.boardSize;
            // The fixed table fixes the lesson counts at 3, 5 and 7 for the 3×3, 4×4 and 5×5
            // boards; lastLesson is the index of the last one.
            assertEquals(fixed[mode].length - 1, board.lastLesson);
            for (int lesson = 0; lesson <= board.lastLesson; lesson++) {
                // lessonIndex selects which lesson createTrainingGrid builds.
                board.lessonIndex = lesson;
                for (int round = 0; round < 20; round++) {
                    // Each lesson's grid is built twenty times, and every result is checked.
                    int[][] grid = board.createTrainingGrid();
                    assertPermutation(grid);
                    assertTrue(Player.solvable(grid));
                    assertFalse(board.isSolved(grid));
                    for (int row = 0; row < n; row++) {
                        for (int column = 0; column < n; column++) {
                            // A cell must hold its solved tile when its row is above the first
                            // bound or its column left of the second. For example, 4×4 lesson
                            // index 1 keeps {2,1}, meaning rows 0–1 and column 0, so grid[2][0]
                            // must be 2*4+0+1 = 9.
                            if (row < fixed[mode][lesson][0] || column < fixed[mode][lesson][1]) {
                                assertEquals(row * n + column + 1, grid[row][column]);
                            }
                        }
                    }
                    // Lessons marked false get no level check.
                    if (atLevel[mode][lesson]) {
                        assertEquals(lesson, level(board, grid));
                    }
                }
            }
        }
    }

    @Test
    public void lessonLevelIsTheFirstUnmetGoal() {
        // Per board, pairs of cells to swap in a solved grid, and the level that leaves.
        int[][][] swaps = {
            {{2, 1, 2, 2, 0}, {1, 0, 1, 1, 1}, {0, 1, 1, 1, 2}},
            {{3, 2, 3, 3, 0}, {2, 1, 2, 2, 1}, {3, 0, 3, 1, 2}, {1, 0, 2, 0, 3}, {0, 3, 1, 3, 4}},
            {{4, 3, 4, 4, 0}, {3, 2, 3, 3, 1}, {4, 1, 4, 2, 2}, {3, 0, 3, 1, 3},
                {2, 4, 3, 4, 4}, {1, 0, 1, 1, 5}, {0, 0, 0, 1, 6}},
        };
        for (int mode = 0; mode < 3; mode++) {
            PuzzleBoard board = player.board(mode);
            for (int[] swap : swaps[mode]) {
                // Each case swaps two cells of a solved grid, and the fifth number is the expected
                // level. On 3×3, swapping tile 8 with the blank at (2,1)/(2,2) gives 0. Swapping
                // tiles 2 and 5 at (0,1)/(1,1) breaks the first row and gives 2, the last lesson.
                int[][] grid = solved(board.boardSize);
                int tile = grid[swap[0]][swap[1]];
                grid[swap[0]][swap[1]] = grid[swap[2]][swap[3]];
                grid[swap[2]][swap[3]] = tile;
                assertEquals(swap[4], level(board, grid));
            }
        }
    }
}
