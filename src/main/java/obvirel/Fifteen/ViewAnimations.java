/*
 * Static helpers for the app's view effects: 300 ms linear fades, text swaps with a fade, and
 * moves whose duration grows with distance, plus formatting of millisecond times as clock text.
 * fadeIn, fadeInText and fadeInWithText make their view visible when the fade starts, and
 * fadeOutText and fadeOutAndRemove hide it when the fade ends. fadeOutAndRemove also hands the
 * view to FadeOutListener, which detaches it from its parent. animateTo, which moveBy also uses,
 * wraps each real move in a BusyLock acquire and release.
 */
package obvirel.Fifteen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class ViewAnimations {
    public static String formatTime(long time) {
        // A negative time, such as the -1 getBestTime returns for no results, gives an empty
        // string.
        if (time < 0) return "";
        // Each lower field subtracts the whole larger units, and leftover milliseconds are
        // dropped. Example: 3,725,000 ms is 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5
        // seconds, giving "01:02:05".
        if(time >= 3600000) { // has hours
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                    TimeUnit.MILLISECONDS.toSeconds(time) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
            );
        }
        else { // doesn't have hours
            // Below an hour the hour term is 0, so 65,432 ms gives 1 minute and 65 − 60 = 5
            // seconds, "01:05".
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                    TimeUnit.MILLISECONDS.toSeconds(time) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
            );
        }
    }

    // gradually fade in a view
    public static void fadeIn(final View view) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            // Setting VISIBLE at the start lets a view that was hidden appear as the fade begins.
            @Override public void onAnimationStart(Animation animation) {
                // initially will be invisible, but will fade in
                view.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(anim);
    }

    public static void setPosition(View view, int x, int y) {
        view.setX(x);
        view.setY(y);
    }

    public static void moveBy(View view, int offsetX, int offsetY, BusyLock busyLock) {
        // Targets are taken relative to the current getX and getY, truncated to whole pixels.
        int origX = (int)view.getX();
        int origY = (int)view.getY();
        animateTo(view, origX + offsetX, origY + offsetY, busyLock);
    }

    public static void fadeOutAndRemove(final View view, final ViewGroup parent) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        // FadeOutListener hides the view when the fade ends and then posts its removal from the
        // parent.
        anim.setAnimationListener(new FadeOutListener(view, parent));
        view.startAnimation(anim);
    }

    public static void fadeOutText(final TextView view) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            // An alpha animation without fillAfter does not keep its end value, so the view is
            // hidden explicitly.
            @Override public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(anim);
    }

    public static void crossfadeText(final TextView view, final String text) {
        Animation anim;
        final Animation.AnimationListener listener;
        // Empty text is simply faded in. Otherwise the old text fades out and the new text fades
        // in, 600 ms in all. Visibility is never changed here.
        if (view.getText().length() == 0) {
            anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            anim.setInterpolator(new LinearInterpolator());
            listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setText(text);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
        else {
            anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(300);
            listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The text changes while the view is fully transparent, then a second
                    // animation fades it back in.
                    view.setText(text);
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(300);
                    anim.setInterpolator(new LinearInterpolator());
                    view.startAnimation(anim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }

    // Moves the view to (x, y). The lock, if given, is acquired when the
    // animation starts and released when it ends.
    public static void animateTo(final View view, final int x, final int y, final BusyLock busyLock) {
        final int origX = (int)view.getX();
        final int origY = (int)view.getY();
        // An early return skips the lock, so a zero-length move never triggers onBusy or onIdle.
        if (x == origX && y == origY) return; // no need to animate
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", origX, x);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", origY, y);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animX, animY);
        // Duration in ms is the straight-line distance divided by 2.5: a move of 150 px across and
        // 200 px down is 250 px, so 100 ms.
        long duration = (long)(Math.sqrt(Math.pow(x - origX, 2.0) + Math.pow(y - origY, 2.0))/2.5);
        set.setDuration(duration);
        set.setInterpolator(new LinearInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                // The moving view is drawn above its siblings, and the lock is acquired only when
                // the set actually starts.
                view.bringToFront();
                if (busyLock != null) {
                    busyLock.acquire();
                }
            }
            @Override public void onAnimationEnd(Animator animation) {
                // Setting the position leaves the view exactly at (x, y), and this release pairs
                // with the acquire in onAnimationStart.
                setPosition(view, x, y);
                if (busyLock != null) busyLock.release();
            }
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        set.start();
    }

    // set the text and gradually fade in a text view
    public static void fadeInWithText(final TextView view, final String str) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // The new text and visibility are applied together as the fade begins.
                view.setText(str);
                view.setVisibility(View.VISIBLE); // initially will be invisible, but will fade in
            }
            @Override public void onAnimationEnd(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(anim);
    }

    // gradually fade in a text view
    public static void fadeInText(final TextView view) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE); // initially will be invisible, but will fade in
            }
            @Override public void onAnimationEnd(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(anim);
    }
}
