/*
 * Ends a fade-out by hiding the view and then posting a RemoveViewTask, which detaches the view
 * from the group given at construction.
 */
package obvirel.Fifteen;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
    final View view;
    final ViewGroup group;

    FadeOutListener(View view, ViewGroup group) {
        this.view = view;
        this.group = group;
    }

    @Override public void onAnimationStart(Animation animation) { }

    @Override public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.INVISIBLE);
        // The removal runs later, after this end callback has returned, through the current
        // thread's message queue.
        new Handler().post(new RemoveViewTask(this));
    }

    @Override public void onAnimationRepeat(Animation animation) {}
}
