package cn.solrelin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose content is drawn turned by a fixed angle around its centre.
 */
public class RotateTextView extends TextView {

    /**
     * Angle in degrees; negative turns counter-clockwise.
     */
    private static final float ROTATE_DEGREES = -10f;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved and restored so the rotation does not carry over to whatever is drawn on this
        // canvas after the text.
        canvas.save();
        // The pivot is the view's centre, (100, 25) for a 200x50 view. Only the drawing turns;
        // size, layout and touch area stay unrotated.
        canvas.rotate(ROTATE_DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
