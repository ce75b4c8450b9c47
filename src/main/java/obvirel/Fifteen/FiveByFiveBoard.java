/*
 * Sets up the shared puzzle board for a 5×5 grid and supplies seven training lessons.
 * createTrainingGrid shuffles a grid for the current lessonIndex, pins that lesson's cells to
 * their solved values and fixes the parity through ensureSolvable. evaluateLesson later checks the
 * player's grid against the same pinned regions to choose the lesson level. Tiles are 1 to 24, 0
 * is the blank, and the cell at row i, column j is in place when it holds i*5+j+1.
 */
package obvirel.Fifteen;

import android.widget.FrameLayout;

import java.util.Random;

/**
 * 5×5 board whose lesson grids keep the rows and cells already covered by earlier lessons in
 * place and shuffle the rest.
 */
public class FiveByFiveBoard extends PuzzleBoard {
    public FiveByFiveBoard(MyActivity activity, FrameLayout layout, int boardWidth) {
        super(activity, layout, boardWidth, 5);

        // Lesson indexes run from 0 to 6, the same range the lesson switches below handle.
        lastLesson = 6;

        // Seven texts for lessons 0 to lastLesson, matching the seven lessonIndex cases 0 to 6 in
        // createTrainingGrid.
        lessonTextIds = new int[]{
                R.string._5_lesson_text_1,
                R.string._5_lesson_text_2,
                R.string._5_lesson_text_3,
                R.string._5_lesson_text_4,
                R.string._5_lesson_text_5,
                R.string._5_lesson_text_6,
                R.string._5_lesson_text_7
        };
    }

    @Override
    protected void loadDrawables() {
        // Twenty-five ids, matching the 25 cells of a 5×5 grid.
        drawableIds = new int[]{
                R.drawable._5_1,
                R.drawable._5_2,
                R.drawable._5_3,
                R.drawable._5_4,
                R.drawable._5_5,
                R.drawable._5_6,
                R.drawable._5_7,
                R.drawable._5_8,
                R.drawable._5_9,
                R.drawable._5_10,
                R.drawable._5_11,
                R.drawable._5_12,
                R.drawable._5_13,
                R.drawable._5_14,
                R.drawable._5_15,
                R.drawable._5_16,
                R.drawable._5_17,
                R.drawable._5_18,
                R.drawable._5_19,
                R.drawable._5_20,
                R.drawable._5_21,
                R.drawable._5_22,
                R.drawable._5_23,
                R.drawable._5_24,
                R.drawable._5_25
        };
    }

    // Ensures this grid of tiles is solvable, adjusting it if necessary.
    // paritySum is the inversion count plus the blank row number (counted from 1).
    @Override
    protected void ensureSolvable(int[][] grid, int paritySum, int blankRow) {
        // Both branches come down to an odd inversion count, because blankRow here counts from 0.
        // For rows 1 or 3 the added blankRow + 1 is even, and for rows 0, 2 or 4 it is odd.
        // Example: 7 inversions with the blank in row 2 give 7 + 3 = 10, parity 0, so a swap is
        // made.
        int parity = paritySum % 2;
        if((parity == 0 && blankRow != 1 && blankRow != 3)
                || (parity != 0 && (blankRow == 1 || blankRow == 3))) {
            // Swapping two neighbouring non-blank tiles changes the inversion count by exactly
            // one. Row 3 is used when the blank sits in row 4's last two cells. All four candidate
            // cells are shuffled in every lesson, so no pinned tile moves.
            int row = (grid[4][4] == 0 || grid[4][3] == 0) ? 3 : 4;
            int temp = grid[row][4];
            grid[row][4] = grid[row][3];
            grid[row][3] = temp;
        }
    }

    @Override
    protected int[][] createTrainingGrid() {
        int[][] grid;
        // The whole grid is rebuilt while isSolved accepts it, so a lesson does not start already
        // finished.
        do {
            int[] singleDim = new int[boardSize * boardSize];
            grid = new int[boardSize][boardSize];
            boolean[] used = new boolean[boardSize * boardSize];
            Random r = new Random();
            int inversions = 0;
            // Pinned cells take their solved value. Other cells draw a start from 0 to 23 and
            // probe upward past used or excluded values, wrapping from 24 back to 0.
            int position = -1;
            int blankRow = -1;
            for (int i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    switch(lessonIndex) {
                        case 0:
                            // Lesson 0 leaves only (3,3), (3,4), (4,3) and (4,4) free, so they
                            // share the values 0, 19, 20 and 24.
                            if (i <= 2 || j <= 2) position = i * boardSize + j + 1;
                            else {
                                position = r.nextInt(24);
                                // 21 to 23 belong to row 4's pinned cells, which are filled after
                                // this row, so used does not mark them yet. The last clause keeps
                                // 24 out of (4,3) when 19 and 20 are already in place, since that
                                // would put tiles 1 to 24 in order with the blank last.
                                while (used[position] || // already been used
                                        position == 17 ||
                                        position == 18 ||
                                        position == 21 ||
                                        position == 22 ||
                                        position == 23 ||
                                        grid[3][3] == 19 && grid[3][4] == 20 && i * boardSize + j + 1 == 24 && position == 24) {
                                    position++; // try the next value
                                    if (position > 24) position = 0; // resume if we go over
                                }
                            }
                            break;
                        case 1:
                            // Lesson 1 pins rows 0-2 and columns 0-1. 21 and 22 are kept for the
                            // pinned cells (4,0) and (4,1).
                            if (i <= 2 || j <= 1) position = i * boardSize + j + 1;
                            else {
                                position = r.nextInt(24);
                                while (used[position] || // already been used
                                        position == 17 ||
                                        position == 21 ||
                                        position == 22) {
                                    position++; // try the next value
                                    if (position > 24) position = 0; // resume if we go over
                                }
                            }
                            break;
                        case 2:
                            // Lesson 2 pins rows 0-2 and column 0, and 21 stays free for (4,0).
                            if (i <= 2 || j == 0) position = i * boardSize + j + 1;
                            else {
                                position = r.nextInt(24);
                                while (used[position] || // already been used
                                        position == 21) {
                                    position++; // try the next value
                                    if (position > 24) position = 0; // resume if we go over
                                }
                            }
                            break;
                        case 3:
                            // Lesson 3 pins rows 0-2 only. If 16 landed in (3,0), 21 is kept out
                            // of (4,0), so column 0's lower cells do not start in place.
                            if (i <= 2) position = i * boardSize + j + 1;
                            else {
                                position = r.nextInt(24);
                                while (used[position] || // already been used
                                        grid[3][0] == 16 && // first in this row solved
                                                i * boardSize + j + 1 == 21 && position == 21) {
                                    position++; // try the next value
                                    if (position > 24) position = 0; // resume if we go over
                                }
                            }
                            break;
                        case 4:
                            if (i <= 1) position = i * boardSize + j + 1;
                            else {
                                position = r.nextInt(24);
                                while (used[position]) { // already been used
                                    position++; // try the next value
                                    if (position > 24) position = 0; // resume if we go over
                                }
                            }
                            break;
                        case 5:
                            if (i == 0) position = j + 1;
                            else {
                                position = r.nextInt(24);
                                while (used[position]) { // already been used
                                    position++; // try the next value
                                    if (position > 24) position = 0; // resume if we go over
                                }
                            }
                            break;
                        case 6:
                            position = r.nextInt(24);
                            while (used[position]) { // already been used
                                position++; // try the next value
                                if (position > 24) position = 0; // resume if we go over
                            }
                            break;
                        default:
                            position = -1;
                            break;
                    }

                    used[position] = true;
                    grid[i][j] = position;
                    singleDim[i * boardSize + j] = position;
                    // blankRow counts from 0 and feeds the parity check.
                    if(position == 0) blankRow = i;
                }
            }

            // Counts pairs in row-major order where a later tile is smaller than an earlier one,
            // ignoring the blank.
            for(int x = 0; x < singleDim.length; x++) {
                for(int y = x; y < singleDim.length; y++) {
                    if(singleDim[y] < singleDim[x] && singleDim[y] != 0) inversions++;
                }
            }

            // The parity sum uses the blank row counted from 1.
            ensureSolvable(grid, inversions + (blankRow + 1), blankRow);

        } while(isSolved(grid));

        return grid;
    }

    @Override
    protected void evaluateLesson() {
        if (isSolved(grid)) completePuzzle();
        else {
            // Walks down from 6, checking row 0, row 1, row 2, then the lower cells of columns 0,
            // 1 and 2, and stops at the first region out of place. The result is the lesson whose
            // pinned cells are all in place. Example: rows 0 and 1 correct but row 2 not gives
            // level 4.
            int level = 6;
            boolean condition = true;

            while(condition) {
                switch(level) {
                    case 0:
                        condition = false;
                        break;
                    case 1:
                        // Cases 1 to 3 check one column's cells in rows 3 and 4, and a match keeps
                        // condition true.
                        if (grid[3][2] == 18 && grid[4][2] == 23) break;
                        else { condition = false; break; }
                    case 2:
                        if (grid[3][1] == 17 && grid[4][1] == 22) break;
                        else { condition = false; break; }
                    case 3:
                        if (grid[3][0] == 16 && grid[4][0] == 21) break;
                        else { condition = false; break; }
                    case 4:
                        for (int i = 0; i < boardSize; i++) {
                            if(grid[2][i] != i + 11) condition = false;
                        }
                        break;
                    case 5:
                        for (int i = 0; i < boardSize; i++) {
                            if(grid[1][i] != i + 6) condition = false;
                        }
                        break;
                    case 6:
                        for (int i = 0; i < boardSize; i++) {
                            if(grid[0][i] != i + 1) condition = false;
                        }
                        break;
                }
                // Level 0 ends the walk even when its region holds.
                if(level > 0 && condition) level--;
                else break;
            }
            if(completedLevel != level) setLessonLevel(level);
        }
    }
}
