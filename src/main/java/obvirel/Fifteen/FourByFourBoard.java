package obvirel.Fifteen;

import android.widget.FrameLayout;

import java.util.Random;

/**
 * 4×4 board with lessons 0..4, fixing in turn two rows and two columns, two rows and the first
 * column, two rows, one row, or nothing.
 */
public class FourByFourBoard extends PuzzleBoard {
	@Override
	protected void loadDrawables() {
		drawableIds = new int[] { R.drawable._4_1, R.drawable._4_2,
				R.drawable._4_3, R.drawable._4_4, R.drawable._4_5,
				R.drawable._4_6, R.drawable._4_7, R.drawable._4_8,
				R.drawable._4_9, R.drawable._4_10, R.drawable._4_11,
				R.drawable._4_12, R.drawable._4_13, R.drawable._4_14,
				R.drawable._4_15, R.drawable._4_16 };
	}

	public FourByFourBoard(MyActivity activity, FrameLayout layout,
			int boardWidth) {
		super(activity, layout, boardWidth, 4);
		lastLesson = 4;
		lessonTextIds = new int[] { R.string._4_lesson_text_1,
				R.string._4_lesson_text_2, R.string._4_lesson_text_3,
				R.string._4_lesson_text_4, R.string._4_lesson_text_5 };
	}

	@Override
	protected void evaluateLesson() {
		if (isSolved(grid)) {
			completePuzzle();
			return;
		}

		boolean good = true;
		// Goals are checked from level 4 down: row 1, row 2, column 1, then column 2. i ends as
		// the first unmet goal, or 0.
		int i = 4;
		while (good) {
			switch (i) {
			case 4:
				// First row
				int j = 0;
				while (j < boardSize) {
					if (grid[0][j] != ++j) {
						good = false;
					}
				}
				break;
			case 3:
				// Second row
				for (j = 0; j < boardSize; j++) {
					if (grid[1][j] != 5 + j) {
						good = false;
					}
				}
				break;
			case 2:
				// First column
				if (grid[2][0] != 9 || grid[3][0] != 13)
					good = false;
				break;
			case 1:
				// Second column
				if (grid[2][1] != 10 || grid[3][1] != 14)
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
						// Lesson 0: the first two rows and columns are fixed. 13 and 14 sit in
						// column 0/1 already, so they are excluded from the random part.
						if (vi <= 1 || si <= 1) {
							index = vi * boardSize + si + 1;
							break;
						}

						// When 11 and 12 are already in place, the blank is forced next to them so
						// the remaining cells are not trivially solved.
						if (vi == 3 && si == 2 && grid[2][2] == 11
								&& grid[2][3] == 12) {
							index = 0;
							break;
						}

						// Loop until we find a number available in our
						// array of available numbers - remember that 0 is
						// the empty block
						index = random.nextInt(15);
						while (found[index] || index == 13 || index == 14) {
							// Go forward sequentially until we
							// find an unused number
							index++;

							// Wrap around to 0
							if (index > 15) {
								index = 0;
							}
						}
						break;
					case 1:
						if (vi <= 1) {
							index = vi * boardSize + si + 1;
							break;
						}

						// Lesson 1 fixes 9 and 13 in column 0 and keeps 10 and 14 out of their
						// home cells.
						if (vi * boardSize + si + 1 == 9) {
							index = 9;
							break;
						} else if (vi * boardSize + si + 1 == 13) {
							index = 13;
							break;
						}

						// This is second column
						// Loop until we find a number available in our
						// array of available numbers - remember that 0 is
						// the empty block
						index = random.nextInt(15);
						while (found[index]
								|| index == 13
								|| (vi * boardSize + si + 1 == 10 && index == 10)
								|| (vi * boardSize + si + 1 == 14 && index == 14)) {
							// Go forward sequentially until we
							// find an unused number
							index++;

							// Wrap around to 0
							if (index > 15) {
								index = 0;
							}
						}
						break;
					case 2:
						if (vi <= 1) {
							index = vi * boardSize + si + 1;
							break;
						}

						int solvedValue = vi * boardSize + si + 1;

						// Loop until we find a number available in our
						// array of available numbers - remember that 0 is
						// the empty block
						index = random.nextInt(15);
						// Lesson 2 keeps 9 and 13 out of their home cells, so the first column is
						// left to solve.
						while (found[index]
								|| (solvedValue == 9 && index == 9)
								|| (solvedValue == 13 && index == 13)) {
							// Go forward sequentially until we
							// find an unused number
							index++;

							// Wrap around to 0
							if (index > 15) {
								index = 0;
							}
						}
						break;
					case 3:
						if (vi == 0) {
							index = vi * boardSize + si + 1;
							break;
						}

						// Loop until we find a number available in our
						// array of available numbers - remember that 0 is
						// the empty block
						index = random.nextInt(15);
						while (found[index]) {
							// Go forward sequentially until we
							// find an unused number
							index++;

							// Wrap around to 0
							if (index > 15) {
								index = 0;
							}
						}
						break;
					case 4:
						// Loop until we find a number available in our
						// array of available numbers - remember that 0 is
						// the empty block
						index = random.nextInt(15);
						while (found[index]) {
							// Go forward sequentially until we
							// find an unused number
							index++;

							// Wrap around to 0
							if (index > 15) {
								index = 0;
							}
						}
						break;
					default:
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
	protected void ensureSolvable(int[][] grid, int sum, int blankRow) {
		// Ensure the configuration is solvable
		if (sum % 2 != 0) {
			// If it's not, swap two non-empty tiles to make it solvable
			int line = grid[3][3] != 0 && grid[3][2] != 0 ? 3 : 2;
			int tmp = grid[line][3];
			grid[line][3] = grid[line][2];
			grid[line][2] = tmp;
		}
	}
}
