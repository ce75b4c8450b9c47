/*
 * Runs the game screen, which holds three puzzle boards indexed by mode, a game timer, and
 * overlays for results and about text. The boards are built after the first layout in onResume,
 * and touches and button clicks go to the board of the current mode. Elapsed time is always
 * computed as now minus startTime. Pauses record pauseTime and resumes move startTime forward by
 * the gap, so time spent away is not counted. The mode is kept in shared preferences and best
 * times in a ResultsStore.
 */
package obvirel.Fifteen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class MyActivity extends Activity
{
    /**
     * Closing the results or about overlay always returns to PLAYING_STATE.
     */
    private enum GameScreenState
    {
        PLAYING_STATE,
        TRAINING_STATE,
        RESULTS_STATE,
        ABOUT_STATE
    }
    private GameScreenState screenState = GameScreenState.PLAYING_STATE; 

    /**
     * Runs on the Timer thread, so the view update is posted to the UI thread. elapsedTime is
     * recomputed from startTime on each tick rather than added to, so a shifted startTime shows at
     * once.
     */
    private class ElapsedTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    elapsedTime = System.currentTimeMillis() - startTime;
                    currentTimeView.setText(ViewAnimations.formatTime(elapsedTime));
                }
            });
        }
    }

    /**
     * Index into boards, from 0 to 2; nextMode wraps 2 back to 0.
     */
    private int mode = 1;
    /**
     * Worked example: a game starts at 10000 ms, pauses at 25000 and resumes at 40000. startTime
     * then becomes 25000, so at 41000 the shown time is 16000.
     */
    private long startTime;
    private long elapsedTime;
    private long pauseTime;
    /**
     * Set by the first back press and cleared two seconds later by a helper thread; a second press
     * inside that window leaves the activity.
     */
    private boolean backPressArmed;
    private Timer timer;
    private AboutPanel aboutPanel;
    private ResultsStore bestTimes;
    private TextView bestTimeView;
    private TextView currentTimeView;
    private TextView trainingHeaderView;
    private AutoScaleTextView trainingTextView;
    private PuzzleBoard[] boards = null;
    /**
     * True whenever no game is being timed. The overlays and onResume restart the timer only while
     * this is false.
     */
    private boolean timerStopped = true;

    private void loadMode()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Mode 1 is used when nothing has been saved yet.
        mode = settings.getInt("mode", 1);
    }
    
    private void saveMode()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("mode", mode);
        editor.apply();
    }

    /**
     * Opens the about overlay when it is closed and closes it otherwise. Opening is refused while
     * the board animates.
     */
    private void toggleAbout()
    {
        if (screenState != GameScreenState.ABOUT_STATE) {
            if (boards[mode].isAnimating()) {
                return;
            }
            screenState = GameScreenState.ABOUT_STATE;
            boards[mode].pauseGame(); 
            if (timer != null) {
                timer.cancel();
            }
            // Recorded so that closing the overlay can shift startTime by the time the overlay was
            // open.
            pauseTime = System.currentTimeMillis();
            findViewById(R.id.button_newgame).setVisibility(View.INVISIBLE);
            findViewById(R.id.button_training).setVisibility(View.INVISIBLE);
            findViewById(R.id.button_results).setVisibility(View.INVISIBLE);
            findViewById(R.id.button_mode).setVisibility(View.INVISIBLE);
            ViewAnimations.fadeOutText(bestTimeView);
            ViewAnimations.fadeOutText(currentTimeView);
            aboutPanel.showAbout(this, findViewById(R.id.game_view));
        } else {
            screenState = GameScreenState.PLAYING_STATE;
            boards[mode].resumeGame();
            if (!timerStopped) {
                // The first tick is posted to the UI thread and runs after this method returns, so
                // it already sees the startTime shifted on the next line.
                startTimer();
            }
            startTime += System.currentTimeMillis() - pauseTime;
            findViewById(R.id.button_newgame).setVisibility(View.VISIBLE);
            findViewById(R.id.button_training).setVisibility(View.VISIBLE);
            findViewById(R.id.button_results).setVisibility(View.VISIBLE);
            findViewById(R.id.button_mode).setVisibility(View.VISIBLE);
            ViewAnimations.fadeInText(bestTimeView);
            ViewAnimations.fadeInText(currentTimeView);
            aboutPanel.hideAbout(findViewById(R.id.game_view));
        }
    }    

    /**
     * Works like toggleAbout, but hides the about button instead of the results button and shows
     * the results for the current mode.
     */
    private void toggleResults()
    {
        if (screenState != GameScreenState.RESULTS_STATE) {
            if (boards[mode].isAnimating()) {
                return;
            }
            screenState = GameScreenState.RESULTS_STATE;
            boards[mode].pauseGame(); 
            if (timer != null) {
                timer.cancel();
            }
            pauseTime = System.currentTimeMillis();
            findViewById(R.id.button_newgame).setVisibility(View.INVISIBLE);
            findViewById(R.id.button_training).setVisibility(View.INVISIBLE);
            findViewById(R.id.button_about).setVisibility(View.INVISIBLE);
            findViewById(R.id.button_mode).setVisibility(View.INVISIBLE);
            ViewAnimations.fadeOutText(bestTimeView);
            ViewAnimations.fadeOutText(currentTimeView);
            bestTimes.showResults(this, findViewById(R.id.game_view), mode);
        } else {
            screenState = GameScreenState.PLAYING_STATE;
            boards[mode].resumeGame();
            if (!timerStopped) {
                startTimer();
            }
            startTime += System.currentTimeMillis() - pauseTime;
            findViewById(R.id.button_newgame).setVisibility(View.VISIBLE);
            findViewById(R.id.button_training).setVisibility(View.VISIBLE);
            findViewById(R.id.button_about).setVisibility(View.VISIBLE);
            findViewById(R.id.button_mode).setVisibility(View.VISIBLE);
            ViewAnimations.fadeInText(bestTimeView);
            ViewAnimations.fadeInText(currentTimeView);
            bestTimes.hideResults(findViewById(R.id.game_view));
        }
    }

    private void startTimer()
    {
        // A cancelled Timer cannot take new tasks, so a fresh one is made on each start. The first
        // tick comes at once, then one every 1000 ms.
        timer = new Timer("GameTimer");
        timer.schedule(new ElapsedTimeTask(), 0, 1000);
    }

    public void updateTrainingText()
    {
        ViewAnimations.crossfadeText(trainingTextView, boards[mode].getLessonText());
    }

    public void startGame()
    {
        startTime = System.currentTimeMillis();
        startTimer();
        screenState = GameScreenState.PLAYING_STATE;
        timerStopped = false;
    }

    /**
     * The final time is taken from the clock, not from the last tick. The best-time view is then
     * reloaded from the store, so it shows whichever result is best for this mode.
     */
    public void stopGame()
    {
        if (timer != null) {
            timer.cancel();
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        currentTimeView.setText(ViewAnimations.formatTime(elapsedTime));
        bestTimes.addResult(elapsedTime, mode);
        bestTimeView.setText(ViewAnimations.formatTime(bestTimes.getBestTime(mode)));
        screenState = GameScreenState.PLAYING_STATE;
        timerStopped = true;
    }

    public void updateTrainingHeader()
    {
        ViewAnimations.crossfadeText(trainingHeaderView, boards[mode].getHeaderText());
    }

    /**
     * The mode is advanced before boards[mode] is used, so the new board is the one set up.
     * Example: mode 2 becomes 3 and then wraps to 0. In a game, the new board restarts and its
     * best time is shown; otherwise its lesson starts and the training texts are shown.
     */
    public void nextMode()
    {
        ++mode;
        if (mode > 2) {
            mode = 0;
        }
        TextView textView;
        String textToShow;
        if (screenState == GameScreenState.PLAYING_STATE) {
            boards[mode].restartGame();
            textView = bestTimeView;
            textToShow = ViewAnimations.formatTime(bestTimes.getBestTime(mode));
        } else {
            boards[mode].startLesson();
            ViewAnimations.fadeInWithText(trainingHeaderView, boards[mode].getHeaderText());
            textView = trainingTextView;
            textToShow = boards[mode].getLessonText();
        }
        ViewAnimations.fadeInWithText(textView, textToShow);
    }

    /**
     * Training is not timed: the timer is cancelled and timerStopped is set, so pausing and
     * resuming do not restart it.
     */
    public void startTraining()
    {
        startTime = System.currentTimeMillis();
        if (timer != null) {
            timer.cancel();
        }
        screenState = GameScreenState.TRAINING_STATE;
        timerStopped = true;
    }

    public void updateTrainingHint()
    {
        ViewAnimations.crossfadeText(trainingTextView, boards[mode].getCompleteMessage());
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open overlay; otherwise the first press shows a toast, and only a second
        // press within two seconds exits.
        switch (screenState) {
        case ABOUT_STATE:
            toggleAbout();
            break;
        case RESULTS_STATE:
            toggleResults();
            break;
        default:
            if (!backPressArmed) {
                backPressArmed = true;
                Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
                new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                // Cleared in finally, so the window closes even if the sleep is
                                // interrupted.
                                backPressArmed = false;
                            }
                        }
                    }).start();
            }
            else {
                super.onBackPressed();
            }
        }
    }

    public void onButtonClicked(View view)
    {
        // No button acts while the board animates, so its state cannot change mid-move.
        if (boards[mode].isAnimating()) {
            return;
        }
        switch (view.getId()) {
        // Leaves training for a fresh game and shows the best time and a zero current time again.
        case R.id.button_cancel_training:
            findViewById(R.id.game_buttons).setVisibility(View.VISIBLE);
            findViewById(R.id.training_buttons).setVisibility(View.INVISIBLE);
            boards[mode].restartGame();
            ViewAnimations.fadeInWithText(bestTimeView, ViewAnimations.formatTime(bestTimes.getBestTime(mode)));
            elapsedTime = 0;
            ViewAnimations.fadeInWithText(currentTimeView, ViewAnimations.formatTime(elapsedTime));
            ViewAnimations.fadeOutText(trainingHeaderView);
            ViewAnimations.fadeOutText(trainingTextView);
            break;
        case R.id.button_training: 
            findViewById(R.id.game_buttons).setVisibility(View.INVISIBLE);
            findViewById(R.id.training_buttons).setVisibility(View.VISIBLE);
            boards[mode].startLesson();
            ViewAnimations.fadeOutText(bestTimeView);
            ViewAnimations.fadeOutText(currentTimeView);
            ViewAnimations.fadeInWithText(trainingHeaderView, boards[mode].getHeaderText());
            ViewAnimations.fadeInWithText(trainingTextView, boards[mode].getLessonText());
            break;
        case R.id.button_prevlesson:
            boards[mode].previousLesson();
            break;
        case R.id.button_repeat:
            boards[mode].startLesson();
            break;
        case R.id.button_nextlesson:
            boards[mode].nextLesson();
            break;
        case R.id.button_results:
            toggleResults();
            break;
        case R.id.button_about:
            toggleAbout();
            break;
        case R.id.button_newgame:
            // The time display is zeroed before the board restarts.
            if (timer != null) {
                timer.cancel();
            }
            elapsedTime = 0;
            currentTimeView.setText(ViewAnimations.formatTime(elapsedTime));
            boards[mode].restartGame();
            break;
        case R.id.button_mode:
            if (timer != null) {
                timer.cancel();
            }
            elapsedTime = 0;
            currentTimeView.setText(ViewAnimations.formatTime(elapsedTime));
            // Only the texts of the current state are faded out before the board changes mode.
            if (screenState == GameScreenState.PLAYING_STATE) {
                ViewAnimations.fadeOutText(bestTimeView);
            }
            if (screenState == GameScreenState.TRAINING_STATE) {
                ViewAnimations.fadeOutText(trainingHeaderView);
                ViewAnimations.fadeOutText(trainingTextView);
            }
            boards[mode].changeMode();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // A 32-bit window format and a dithered background give smoother colour gradients.
        w.setFormat(PixelFormat.RGBA_8888);
        w.getDecorView().getBackground().setDither(true);

        setContentView(R.layout.main);

        findViewById(R.id.training_buttons).setVisibility(View.INVISIBLE);

        bestTimeView = findViewById(R.id.best_time_textview);
        currentTimeView = findViewById(R.id.current_time_textview);
        trainingHeaderView = findViewById(R.id.training_header);
        trainingTextView = findViewById(R.id.training_textview);

        // The mode is loaded before the best-time lookup below, so the shown best time belongs to
        // the saved mode.
        loadMode();
        bestTimes = new ResultsStore(getApplicationContext());
        aboutPanel = new AboutPanel();

        elapsedTime = 0;
        currentTimeView.setText(ViewAnimations.formatTime(elapsedTime));
        bestTimeView.setText(ViewAnimations.formatTime(bestTimes.getBestTime(mode)));
    }

    @Override
    protected void onDestroy()
    {
        saveMode();
        // The boards are still null when the activity is destroyed before they were built.
        if (boards != null) {
            for (PuzzleBoard board : boards) {
                // Each board stores its own progress, not only the board of the current mode.
                board.saveProgress();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the ticks while the activity is in the background.
        if (timer != null) {
            timer.cancel();
        }
        // The pause start is recorded so onResume can leave the time in the background out of the
        // game.
        if (screenState == GameScreenState.PLAYING_STATE && !timerStopped) {
            pauseTime = System.currentTimeMillis();
        }
        // Best times and the mode are saved on every pause, since onDestroy is not guaranteed to
        // run.
        bestTimes.save(getApplicationContext());
        saveMode();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume runs after every pause, so this check keeps the boards from being built more
        // than once.
        if (boards == null) {
            final FrameLayout gameView = findViewById(R.id.game_view);
            // Boards are built once the layout has been measured, as a square of the smaller side
            gameView.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The game area becomes a square of the smaller side. Example: 1080 by
                        // 1500 gives 1080 by 1080.
                        int size = Math.min(gameView.getWidth(), gameView.getHeight());
                        gameView.getLayoutParams().width = size;
                        gameView.getLayoutParams().height = size;
                        // The index matches mode, so mode 0 selects ThreeByThreeBoard and mode 2
                        // selects FiveByFiveBoard.
                        boards = new PuzzleBoard[3];
                        boards[0] = new ThreeByThreeBoard(MyActivity.this, gameView, size);
                        boards[1] = new FourByFourBoard(MyActivity.this, gameView, size);
                        boards[2] = new FiveByFiveBoard(MyActivity.this, gameView, size);
                        // Only the board of the current mode shows its tiles.
                        boards[mode].showAllTiles();
                        gameView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event)
                                {
                                    // Only the first touch-down is consumed, with coordinates
                                    // relative to the game area; other actions are passed on.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        boards[mode].onTileTap((int) event.getX(), (int) event.getY());
                                        return true;
                                    }
                                    return false;
                                }
                            });
                    }
                });
        }
        // Restarts the timer cancelled in onPause, but only in a running game, with startTime
        // moved forward by the time spent in the background.
        if (screenState == GameScreenState.PLAYING_STATE && !timerStopped) {
            startTime += System.currentTimeMillis() - pauseTime;
            startTimer();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Once the window has focus, the parent has its laid-out size, which becomes the target
        // the training text shrinks to fit. This runs on every focus change.
        super.onWindowFocusChanged(hasFocus);
        ViewGroup parentView = findViewById(R.id.training_textview_parent);
        trainingTextView.setTargetSize(parentView.getWidth(), parentView.getHeight());
    }
}
