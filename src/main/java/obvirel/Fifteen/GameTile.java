package obvirel.Fifteen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A hidden, non-clickable tile image scaled to the cell size; it moves by animations that report
 * to a shared BusyLock.
 */
public class GameTile extends ImageView
{
    private BusyLock animationListener;
    
    public GameTile(Context context, Bitmap tileImage, int width, int height)
    {
        super(context);
        // The tile bitmap is scaled once here, with filtering, so drawing never rescales it.
        Bitmap bitmap = Bitmap.createScaledBitmap(tileImage, width, height, true);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        setImageDrawable(drawable);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setClickable(false);
        setVisibility(View.INVISIBLE);
    }

    public void slideBy(int x, int y)
    {
        // Relative move: x and y are offsets; slideTo uses an absolute target instead.
        ViewAnimations.moveBy(this, x, y, animationListener);
    }

    public void slideTo(int x, int y)
    {
        ViewAnimations.animateTo(this, x, y, animationListener);
    }

    public void setPosition(int x, int y)
    {
        setX(x);
        setY(y);
    }

    /**
     * Must be set before slideBy or slideTo, or the animations get a null listener.
     */
    public void setManagerAnimationListener(BusyLock listener)
    {
        animationListener = listener;
    }
}
