/*
 * Draws a circular image whose height follows its width: the width spec is passed for both
 * dimensions, so the view measures as a square sized by the width constraint.
 */
package tv.v51.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mikhaellopez.circularimageview.CircularImageView;

/**
 * Round image as tall as it is wide.
 */
public class SquareCircularImageView extends CircularImageView {

    public SquareCircularImageView(Context context) {
        super(context);
    }

    public SquareCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any height set in the layout is ignored; only the width spec decides both sizes.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
