/*
 * Draws a row of banner dots: count circles in the unselected colour, then the circle at selection
 * again in the selected colour on top. Radius, spacing and both colours come from styled
 * attributes, with defaults when unset. Measuring sizes the view to fit every dot plus padding
 * unless the parent fixes the size. setCount triggers both a relayout and a redraw, while
 * setSelection only redraws.
 */
package tv.v51.android.ui.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import tv.v51.android.R;

public class BannerIndicator extends View {
    private int count, selection;
    private float spacing;
    /**
     * Pixels; used when the radius attribute is absent.
     */
    private float radius = 20;
    /**
     * -1 means unset; the first onDraw fills these from the padding and keeps those values
     * afterward.
     */
    private float originX = -1, originY = -1;
    private Paint normalPaint, selectedPaint;

    public BannerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Three dots until setCount is called.
        count = 3;
        spacing = 8;
        int selectedColor, unselectedColor;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
        try {
            // Attributes are read by index 0 to 3 of the styleable, and the values above are kept
            // when an attribute is absent.
            spacing = ta.getDimension(1, spacing);
            radius = ta.getDimension(0, radius);
            selectedColor = ta.getColor(2, 0x8cfff4b5);
            unselectedColor = ta.getColor(3, 0x4cfff5bd);
        } finally {
            ta.recycle();
        }

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(unselectedColor);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(selectedColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Example: count 3, radius 20, spacing 8 and no padding give 3*40 + 2*8 = 136. AT_MOST
            // caps this at the offered size; UNSPECIFIED uses it as is.
            result = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * spacing);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Adding 1 before truncating keeps a fractional diameter from being cut off; radius 20
            // with no padding gives 41.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1f);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (originX < 0) {
            originX = getPaddingLeft();
        }
        if (originY < 0) {
            originY = getPaddingTop();
        }

        // Every dot shares one centre line, one radius below the top origin.
        float cx, cy = originY + radius;
        for (int i = 0; i < count; i++) {
            cx = circleCenterX(i);
            canvas.drawCircle(cx, cy, radius, normalPaint);
        }
        // Drawn after the loop so the selected colour covers that dot's normal fill.
        cx = circleCenterX(selection);
        canvas.drawCircle(cx, cy, radius, selectedPaint);
    }

    /**
     * Example: x = 2, radius 20, spacing 8 gives originX + 5*20 + 2*8 = originX + 116.
     */
    private float circleCenterX(int x) {
        // 第x个圆的圆心：前面x个圆的直径加半个直径，再加x个间距
        return originX +  (x * 2 + 1) * radius + spacing * x;
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        // The measured width depends on count, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

}
