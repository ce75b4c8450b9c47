package obvirel.Fifteen;

import android.widget.FrameLayout;

import java.util.Random;

/**
 * 3×3 board with lessons 0..2: the first row and column fixed, the first row fixed, then fully
 * random.
 */
public class ThreeByThreeBoard extends PuzzleBoard {
	@Override
	protected void ensureSolvable(int[][] grid, int sum, int blankRow) {
		// Ensure the configuration is solvable
		if ((sum % 2 == 0 && blankRow != 1)
				|| (sum % 2 != 0 && blankRow == 1)) {
			// If it's not, swap two non-empty tiles to make it solvable
			int line = grid[2][2] != 0 && grid[2][1] != 0 ? 2 : 1;
			int tmp = grid[line][2];
			grid[line][2] = grid[line][1];
			grid[line][1] = tmp;
		}
	}

	public ThreeByThreeBoard(MyActivity activity, FrameLayout layout,
			int boardWidth) {
		super(activity, layout, boardWidth, 3);
		lastLesson = 2;
		lessonTextIds = new int[] { R.string._3_lesson_text_1,
				R.string._3_lesson_text_2, R.string._3_lesson_text_3 };
	}

	@Override
	protected void evaluateLesson() {
		if (isSolved(grid)) {
			completePuzzle();
			return;
		}

		// Checks each goal from the row down; i ends at the number of goals still unmet, 2 being
		// none, which is the level shown to the player.
		boolean good = true;
		int i = 2;
		while (good) {
			switch (i) {
			case 2:
				// First row
				int j = 0;
				while (j < boardSize) {
					// The pre-increment compares cell j with j+1, so the first row must read 1, 2,
					// 3.
					if (grid[0][j] != ++j) {
						good = false;
					}
				}
				break;
			case 1:
				// First column
				if (grid[1][0] != 4 || grid[2][0] != 7)
					good = false;
				break;
			default:
				// We've tried everything and there's nothing by default
				good = false;
				break;
			}
			// If we are not done checking all conditions and the
			// result is good, fall one condition down
			if (i > 0) {
				if (good) {
					i--;
				}
			}
		}

		// If the current level doesn't match overall completed level, update
		// the solved level
		if (completedLevel != i) {
			setLessonLevel(i);
		}
	}

	@Override
	protected int[][] createTrainingGrid() {
		int grid[][] = new int[boardSize][boardSize];

		// Pools of available numbers
		boolean found[] = null;
		int space[] = null;
		for (;;) {
			found = new boolean[boardSize * boardSize];
			space = new int[boardSize * boardSize];
			Random random = new Random();
			int blankRow = -1;

			// Loop over the rows
			for (int vi = 0; vi < boardSize; vi++) {
				// Loop over the columns
				for (int si = 0; si < boardSize; si++) {
					int index;
					switch (lessonIndex) {
					case 0:
						// Lesson 0: the first row and column are placed solved, and the rest is
						// random without 7.
						if (vi == 0 || si == 0) {
							index = vi * boardSize + si + 1;
							break;
						}

						// Loop until we find a number available in our
						// array of available numbers - remember that 0 is
						// the empty block
						index = random.nextInt(8);
						// Excludes 7, which is already placed at [2][0]. It also avoids putting 8
						// right after 5 and 6, which would set the position up already solved.
						// index reaches 8 only by probing, because nextInt(8) returns 0..7.
						while (found[index]
								|| index == 7
								|| (grid[1][1] == 5 && grid[1][2] == 6
										&& vi == 2 && si == 1 && index == 8)) {
							// Go forward sequentially until we
							// find an unused number
							index++;

							// Wrap around to 0
							if (index > 8) {
								index = 0;
							}
						}
						break;
					case 1:
						if (vi == 0) {
							index = vi * boardSize + si + 1;
							break;
						}

						// Avoid generating the first column already in place
						// Loop until we find a number available in our
						// array of available numbers - remember that 0 is
						// the empty block
						index = random.nextInt(8);
						// Lesson 1: avoids 7 landing at [2][0] when 4 is already at [1][0], which
						// would hand the player the first column.
						while (found[index]
								|| (grid[1][0] == 4 && index == 7
										&& vi * boardSize + si + 1 == 7)) {
							// Go forward sequentially until we
							// find an unused number
							index++;

							// Wrap around to 0
							if (index > 8) {
								index = 0;
							}
						}
						break;
					case 2:
						// Loop until we find a number available in our
						// array of available numbers - remember that 0 is
						// the empty block
						index = random.nextInt(8);
						while (found[index]) {
							// Go forward sequentially until we
							// find an unused number
							index++;

							// Wrap around to 0
							if (index > 8) {
								index = 0;
							}
						}
						break;
					default:
						// The index -1 below throws; lessonIndex must stay within 0..lastLesson.
						index = -1;
						break;
					}

					found[index] = true;
					grid[vi][si] = index;
					space[vi * boardSize + si] = index;

					if (index == 0) {
						blankRow = vi;
					}

				}
			}

			// Count inversions in the generated sequence. This is
			// used in the equation of solvable board
			int inversions = 0;
			for (int vi = 0; vi < space.length; vi++) {
				int inner = 0;
				for (int si = vi; si < space.length; si++) {
					if (space[si] < space[vi] && space[si] != 0)
						inner++;
				}

				// We look ahead for inversions, so instead of
				// storing in a matrix, we
				// simply add to the existing variable
				inversions += inner;
			}

			int sum = inversions + blankRow + 1;
			ensureSolvable(grid, sum, blankRow);

			// Keep trying until the grid is not already solved
			if (!isSolved(grid)) {
				break;
			}
		}

		return grid;
	}

	@Override
	protected void loadDrawables() {
		drawableIds = new int[] { R.drawable._3_1, R.drawable._3_2,
				R.drawable._3_3, R.drawable._3_4, R.drawable._3_5,
				R.drawable._3_6, R.drawable._3_7, R.drawable._3_8,
				R.drawable._3_9 };
	}
}
