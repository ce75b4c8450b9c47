package obvirel.Fifteen;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Base for an N×N sliding puzzle. grid holds tile numbers by [row][column], 0 being the blank, and
 * tiles maps each number to its view; subclasses supply drawables, lesson grids and the parity
 * fix.
 */
public abstract class PuzzleBoard {
	private MyActivity activity;

	private int boardWidth;
	protected int boardSize = 4;
	protected int[] lessonTextIds;
	private int[] headerTextIds = { R.string.lesson_header_1,
			R.string.lesson_header_2, R.string.lesson_header_3,
			R.string.lesson_header_4, R.string.lesson_header_5,
			R.string.lesson_header_6, R.string.lesson_header_7 };
	private int[] completeTextIds = { R.string.lesson_complete_1,
			R.string.lesson_complete_2, R.string.lesson_complete_3,
			R.string.lesson_complete_4, R.string.lesson_complete_5,
			R.string.lesson_complete_6 };
	private BusyLock busyLock = null;
	private int tileSize;
	private GameTile tiles[];
	protected int grid[][];
	private GameRequest state = GameRequest.NEED_NEW_GAME;
	private GameRequest savedState = GameRequest.NONE_NEED;
	protected int lessonIndex = 0;
	protected int lastLesson = 0;
	protected int completedLevel = 0;
	protected int[] drawableIds = null;

	public PuzzleBoard(MyActivity activity, FrameLayout layout, int boardWidth,
			int boardSize) {
		this.activity = activity;
		this.boardWidth = boardWidth;
		this.boardSize = boardSize;

		// Get the progress for this board
		loadProgress();

		// Integer division: a 250 px board of size 4 gives 62 px tiles, leaving 2 px unused on the
		// right and bottom.
		tileSize = boardWidth / boardSize;

		// Runs each time tile animations finish. The NEED_* states are two-step requests: the
		// first idle after sliding away builds the new grid, and the next idle, after sliding in,
		// starts play.
		busyLock = new BusyLock() {
			@Override
			void onBusy() {
			}

			@Override
			void onIdle() {
				switch (state) {
				case NEED_NEW_GAME:
					state = GameRequest.NEED_PLAYING;
					grid = createShuffledGrid();
					positionTilesAnimated();
					// Tile 0 is the blank and stays hidden while a puzzle is in progress.
					tiles[0].setVisibility(View.INVISIBLE);
					showTiles();
					break;
				case PLAYING:
					checkSolved();
					break;
				case NEED_PLAYING:
					state = GameRequest.PLAYING;
					activity.startGame();
					break;
				case NEED_NEW_TRAINING:
					state = GameRequest.NEED_TRAINING;
					grid = createTrainingGrid();
					positionTilesAnimated();
					tiles[0].setVisibility(View.INVISIBLE);
					showTiles();
					break;
				case TRAINING:
					evaluateLesson();
					break;
				case NEED_TRAINING:
					state = GameRequest.TRAINING;
					activity.startTraining();
					break;
				case NEED_NEW_MODE:
					activity.nextMode();
					break;
				case NEED_RESUME:
					state = savedState;
					savedState = GameRequest.NONE_NEED;
					break;
				}
			}
		};
		// Must run before the tile loop below, which reads drawableIds; subclass fields are not
		// yet initialised here, so loadDrawables can only assign, not read them.
		loadDrawables();

		grid = new int[boardSize][boardSize];
		tiles = new GameTile[boardSize * boardSize];
		for (int vi = 0; vi < boardSize; vi++) {
			for (int si = 0; si < boardSize; si++) {
				// First index into the array [vi][si] is
				// actually y coordinate, second
				// is x. This means that
				// [3][1] is at (1,3), i.e. in the second column,
				// fourth row.
				int index = vi * boardSize + si;
				// Each bitmap is scaled to three quarters of a cell, leaving a margin of
				// tileSize/8 on each side; for 62 px cells that is 47 px tiles and a 7 px offset.
				GameTile tile = new GameTile(
						activity,
						BitmapFactory.decodeResource(activity.getResources(),
								drawableIds[index]), tileSize - tileSize
								* 2 / 8, tileSize - tileSize
								* 2 / 8);
				// Add the tile to the view
				layout.addView(tile);

				// Place the tile at its start position
				tile.setPosition(tileSize / 8 + si * tileSize,
						tileSize / 8 + tileSize * vi);

				// Report the tile animations to the board
				tile.setManagerAnimationListener(busyLock);

				// Last tile should be empty
				if (vi == boardSize - 1 && si == boardSize - 1) {
					// The image at the last position becomes tile 0, so the starting layout is
					// already the solved one: 1..N*N-1, then the blank.
					index = 0;
				} else {
					index++;
				}

				grid[vi][si] = index;
				tiles[index] = tile;
			}
		}
	}

	private void checkSolved() {
		if (isSolved(grid)) {
			// Show the empty tile in the bottom right corner
			tiles[0].setPosition(tileSize / 8 + (boardSize - 1) * tileSize,
					tileSize / 8 + (boardSize - 1) * tileSize);
			tiles[0].setVisibility(View.VISIBLE);
			state = GameRequest.NONE_NEED;
			activity.stopGame();
		}
	}

	private void loadProgress() {
		// Load previously saved progress based on the board size
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// The key is per board size, such as "lesson3" or "lesson4", so each size keeps its own
		// lesson.
		lessonIndex = preferences.getInt("lesson" + boardSize, 0);
	}

	/**
	 * Produces a random, solvable, unsolved arrangement, retrying until the result is not already
	 * solved.
	 */
	private int[][] createShuffledGrid() {
		int[][] grid = new int[boardSize][boardSize];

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
					// Loop until we find a number available in our
					// array of available numbers - remember that 0 is
					// the empty block
					int index = random.nextInt(boardSize * boardSize - 1);
					// Linear probing from the random start; it always ends because exactly one
					// free number remains per empty cell.
					while (found[index]) {
						// Go forward sequentially until we
						// find an unused number
						index++;

						// Wrap around to 0
						if (index > boardSize * boardSize - 1) {
							index = 0;
						}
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
					// Counts later non-blank values smaller than this one. The blank is skipped
					// only as the smaller value; when space[vi] is 0 nothing can be smaller, so it
					// adds nothing.
					if (space[si] < space[vi] && space[si] != 0)
						inner++;
				}

				// We look ahead for inversions, so instead of
				// storing in a matrix, we
				// simply add to the existing variable
				inversions += inner;
			}

			// blankRow + 1 is the blank's row counted from 1; the subclass decides what parity
			// of this sum is solvable.
			int sum = inversions + blankRow + 1;
			ensureSolvable(grid, sum, blankRow);

			// Keep trying until the grid is not already solved
			if (!isSolved(grid)) {
				break;
			}
		}

		return grid;
	}

	private void placeTiles() {
		for (int vi = 0; vi < boardSize; vi++) {
			for (int si = 0; si < boardSize; si++) {
				GameTile tile = tiles[grid[vi][si]];

				// Animate the tiles
				tile.slideTo(tileSize / 8 + si * tileSize, tileSize / 8
						+ tileSize * vi);
			}
		}
	}

	private void positionTilesAnimated() {
		int direction = -1;

		// Place the tiles off screen, alternating sides by row
		for (int vi = 0; vi < boardSize; vi++) {
			for (int si = 0; si < boardSize; si++) {
				// Get the current tile
				GameTile tile = tiles[grid[vi][si]];

				// Places each row one board width off to the left or right, so that placeTiles
				// brings it sliding in.
				tile.setPosition(tileSize / 8 + si * tileSize + boardWidth
						* direction, tileSize / 8 + tileSize * vi);
			}
			// Now switch the direction so we come in the next row from
			// the opposite side
			direction *= -1;
		}
	}

	private void slideTilesAway() {
		int direction = -1;

		for (int vi = 0; vi < boardSize; vi++) {
			for (int si = 0; si < boardSize; si++) {
				GameTile tile = tiles[grid[vi][si]];
				tile.slideBy(direction * boardWidth, 0);
			}

			// Switch direction after each row
			direction *= -1;
		}
	}

	private void showTiles() {
		// Set the visibility of all tiles except the empty one
		for (int i = 1; i < tiles.length; i++) {
			tiles[i].setVisibility(View.VISIBLE);
		}

		placeTiles();
	}

	protected abstract void evaluateLesson();

	protected void setLessonLevel(int level) {
		completedLevel = level;
		activity.updateTrainingText();
	}

	/**
	 * Coordinates are in board pixels. A tap moves every tile between the tapped cell and the
	 * blank one step toward the blank.
	 */
	public void onTileTap(int x, int y) {
		// Ignore taps while tiles are moving
		if (busyLock.isHeld()) {
			return;
		}

		if (state == GameRequest.NEED_NEW_GAME) {
			restartGame();
			return;
		} else if (state != GameRequest.PLAYING
				&& state != GameRequest.TRAINING) {
			return;
		}

		// Eliminate off-by-one errors if boardWidth is not evenly
		// divisible by tileSize
		int vi = Math.min(y / tileSize, boardSize - 1);
		int si = Math.min(x / tileSize, boardSize - 1);

		// Ignore taps on the empty block
		if (grid[vi][si] == 0) {
			return;
		}

		int emptyVi = -1;
		int emptySi = -1;
		for (int dy = 0; dy < boardSize; dy++) {
			for (int dx = 0; dx < boardSize; dx++) {
				if (grid[dy][dx] == 0) {
					emptyVi = dy;
					emptySi = dx;
					// Leaves only the inner loop; the outer keeps scanning, which is harmless
					// because there is only one 0.
					break;
				}
			}
		}
		// The tap must share a row or a column with the blank; otherwise it is ignored.
		if (vi != emptyVi && si != emptySi) {
			// If this is not the row or column where the blank space is, we
			// just quit because this is not a place to
			// move to.
			return;
		}

		// Same row: shift the run of cells toward the blank, overwriting it; the tapped cell is
		// cleared to 0 afterwards.
		if (vi == emptyVi) {
			if (si < emptySi)
				System.arraycopy(grid[vi], si, grid[vi], si + 1, emptySi - si);
			else
				System.arraycopy(grid[vi], emptySi + 1, grid[vi], emptySi, si
						- emptySi);
		} else if (vi < emptyVi) {
			// The whole column needs to be shifted
			for (int to = emptyVi; to > vi; to--)
				grid[to][si] = grid[to - 1][si];
		} else {
			// The whole column needs to be shifted
			for (int to = emptyVi; to < vi; to++)
				grid[to][si] = grid[to + 1][si];
		}

		// The tapped cell becomes the empty one
		grid[vi][si] = 0;

		// Animate the move
		placeTiles();
	}

	protected boolean isSolved(int[][] grid) {
		// In solved version, goes from 1..0 from the top left corner
		int start = 1;
		for (int vi = 0; vi < boardSize; vi++) {
			for (int si = 0; si < boardSize; si++) {
				// Check that all tiles are at correct positions,
				// starting from upper left
				if (vi == boardSize - 1 && si == boardSize - 1) {
					// Exception is bottom right square, which is
					// actually the blank square
					if (grid[vi][si] != 0) {
						// Not solved
						return false;
					}
				} else if (grid[vi][si] != start) {
					// Not solved
					return false;
				}

				start++;
			}
		}
		return true;
	}

	public String getCompleteMessage() {
		// The last lesson gets the "all complete" text, so completeTextIds needs just lastLesson
		// entries.
		if (lessonIndex != lastLesson) {
			return activity.getResources().getString(
					completeTextIds[lessonIndex]);
		} else {
			return activity.getResources().getString(
					R.string.lesson_complete_all);
		}

	}

	public String getHeaderText() {
		return activity.getResources().getString(headerTextIds[lessonIndex]);
	}

	public String getLessonText() {
		return activity.getResources().getString(
				lessonTextIds[completedLevel]);
	}

	protected abstract int[][] createTrainingGrid();

	// Swaps two tiles when the generated grid would not be solvable
	protected abstract void ensureSolvable(int[][] grid, int sum, int blankRow);

	protected abstract void loadDrawables();

	public boolean isAnimating() {
		return busyLock.isHeld();
	}

	protected void completePuzzle() {
		// Show the empty tile in the bottom right corner
		tiles[0].setPosition(tileSize / 8 + (boardSize - 1) * tileSize,
				tileSize / 8 + (boardSize - 1) * tileSize);
		tiles[0].setVisibility(View.VISIBLE);
		state = GameRequest.NONE_NEED;
		activity.updateTrainingHint();
	}

	public void restartGame() {
		if (busyLock.isHeld()) {
			return;
		}

		state = GameRequest.NEED_NEW_GAME;
		slideTilesAway();
	}

	public void nextLesson() {
		if (busyLock.isHeld()) {
			return;
		}

		lessonIndex++;
		// Clamped at the last lesson; in that case no lesson is restarted.
		if (lessonIndex > lastLesson) {
			lessonIndex = lastLesson;
		} else {
			startLesson();
			activity.updateTrainingHeader();
			activity.updateTrainingText();
		}
	}

	public void changeMode() {
		if (busyLock.isHeld()) {
			return;
		}
		state = GameRequest.NEED_NEW_MODE;
		slideTilesAway();
	}

	public void pauseGame() {
		// Remembered so resumeGame can bring back the state through NEED_RESUME once the tiles are
		// shown again.
		savedState = state;
		state = GameRequest.NEED_PAUSE;
		slideTilesAway();
	}

	public void previousLesson() {
		if (busyLock.isHeld()) {
			return;
		}

		lessonIndex--;
		if (lessonIndex < 0) {
			lessonIndex = 0;
		} else {
			startLesson();
			activity.updateTrainingHeader();
			activity.updateTrainingText();
		}
	}

	public void resumeGame() {
		state = GameRequest.NEED_RESUME;
		showTiles();
	}

	public void saveProgress() {
		// Save the game progress based on its size
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("lesson" + boardSize, lessonIndex);
		// Writes synchronously and blocks until it is stored.
		editor.commit();
	}

	public void showAllTiles() {
		for (GameTile tile : tiles)
			tile.setVisibility(View.VISIBLE);
	}

	public void startLesson() {
		if (busyLock.isHeld()) {
			return;
		}

		// Resets the shown lesson text when switching lesson, or after a solved puzzle set the
		// state to NONE_NEED.
		if (completedLevel != lessonIndex || state == GameRequest.NONE_NEED) {
			completedLevel = lessonIndex;
			activity.updateTrainingText();
		}
		state = GameRequest.NEED_NEW_TRAINING;
		slideTilesAway();
	}
}
