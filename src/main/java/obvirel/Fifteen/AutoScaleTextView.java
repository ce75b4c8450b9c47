/*
 * Shrinks its text after each measure until the text fits a target box given by setTargetSize.
 * onMeasure runs the normal measure and then scaleTextToFit, which divides the text size by the
 * larger overflow ratio and measures again. The size before the first shrink is kept, so
 * onTextChanged can restore it and new text is scaled from the full size.
 */
package obvirel.Fifteen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoScaleTextView extends TextView
{
    /**
     * A negative target means none has been set, and scaling is skipped until setTargetSize is
     * called.
     */
    private float targetWidth   = -1.0f;
    private float targetHeight  = -1.0f;
    /**
     * Holds the text size before any shrinking; it is negative until the first shrink.
     */
    private float originalTextSize = -1.0f;

    public AutoScaleTextView(Context context)
    {
        super(context);
    }
    
    public AutoScaleTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * setTextSize requests a layout, so the nested measure re-enters this method through
     * onMeasure. Shrinking repeats until the text is inside the target or the ratio is exactly 1.
     */
    private void scaleTextToFit(int heightMeasureSpec)
    {
        if (targetWidth < 0.0f || targetHeight < 0.0f) {
            return;
        }

        int width =  getMeasuredWidth();
        int height = getMeasuredHeight();
        
        if (width == 0 || height == 0) {
            return;
        }

        float textSize = getTextSize();
        
        // The comparison is strict, so a size exactly on the target still goes on to the ratio
        // check.
        if (width < targetWidth && height < targetHeight) {
            return;
        }

        float widthRatio = width / targetWidth;
        float heightRatio = height / targetHeight;
        // The text shrinks by the larger of the two overflows. Example: measured 300x100 with a
        // target of 200x100 gives ratios 1.5 and 1.0, so a 30 px text becomes 20 px.
        float ratio = Math.max(widthRatio, heightRatio);

        // A ratio of 1 under an unbounded height is an exact fit; under a bounded height the text
        // may be cut off, so it is measured once more unbounded below.
        if (ratio == 1.0f && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }

        if (originalTextSize < 0.0f) {
            originalTextSize = textSize;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize / ratio);
        // The width bounds the wrapping; the height is unbounded so that every line is counted.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
    }
    
    /**
     * requestLayout triggers a new measure, so the new target takes effect at once.
     */
    public void setTargetSize(int width, int height)
    {
        targetWidth = width;
        targetHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec , heightMeasureSpec);
        scaleTextToFit(heightMeasureSpec);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Each new text starts again from the unshrunk size and is fitted anew on the next
        // measure.
        if (originalTextSize > 0.0f) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
    }
}
