/*
 * Draws a progress ring inside a square view. The constructor reads colours, stroke widths, texts,
 * max, progress and starting angle from the theme attributes into fields and paints. setProgress
 * clamps a new value and asks for a redraw. onDraw works out the ring bounds from the current size
 * on each pass, draws the filled arc and then the remaining arc after it, with a disc in the
 * background colour inside the ring under the text.
 */
package tv.v51.android.lib.cutaudio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import tv.v51.android.lib.cutaudio.R2;

/**
 * A ring that fills clockwise with the progress, with the progress as text ("42%") in its middle
 * and an optional second text below it. Its looks come from the donut_* attributes.
 */
public class DonutProgress extends View {
    private Paint finishedPaint;
    private Paint unfinishedPaint;
    private Paint innerCirclePaint;
    private Paint textPaint;
    private Paint innerBottomTextPaint;

    private RectF ringRect = new RectF();

    /**
     * Progress counts out of max, so the filled sweep is 360 * progress / max degrees; setProgress
     * keeps it within 0..max.
     */
    private int progress;
    private int max;
    private float finishedStrokeWidth;
    private float unfinishedStrokeWidth;
    private String prefixText;
    private String suffixText;
    private String text;
    private String innerBottomText;
    private int startingDegree;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute array must be fully read before recycle below, so every value later code
        // needs is first copied into a field or a local used to build a paint.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R2.Styleable.DonutProgress, defStyleAttr, 0);
        int blue = Color.rgb(66, 145, 241);
        int finishedColor = a.getColor(R2.Styleable.DonutProgress_donut_finished_color, blue);
        int unfinishedColor = a.getColor(R2.Styleable.DonutProgress_donut_unfinished_color, Color.rgb(204, 204, 204));
        max = a.getInt(R2.Styleable.DonutProgress_donut_max, 100);
        progress = a.getInt(R2.Styleable.DonutProgress_donut_progress, 0);
        finishedStrokeWidth = a.getDimension(R2.Styleable.DonutProgress_donut_finished_stroke_width, dp(10));
        unfinishedStrokeWidth = a.getDimension(R2.Styleable.DonutProgress_donut_unfinished_stroke_width, dp(10));
        int textColor = a.getColor(R2.Styleable.DonutProgress_donut_text_color, blue);
        float textSize = a.getDimension(R2.Styleable.DonutProgress_donut_text_size, sp(18));
        prefixText = orEmpty(a.getString(R2.Styleable.DonutProgress_donut_prefix_text));
        // hasValue separates an absent suffix, which gets the default "%", from one that is
        // present, which is used as given with null turned into an empty string.
        suffixText = a.hasValue(R2.Styleable.DonutProgress_donut_suffix_text)
                ? orEmpty(a.getString(R2.Styleable.DonutProgress_donut_suffix_text)) : "%";
        text = a.getString(R2.Styleable.DonutProgress_donut_text);
        int backgroundColor = a.getColor(R2.Styleable.DonutProgress_donut_background_color, Color.TRANSPARENT);
        innerBottomText = a.getString(R2.Styleable.DonutProgress_donut_inner_bottom_text);
        float innerBottomTextSize = a.getDimension(R2.Styleable.DonutProgress_donut_inner_bottom_text_size, sp(18));
        int innerBottomTextColor = a.getColor(R2.Styleable.DonutProgress_donut_inner_bottom_text_color, blue);
        startingDegree = a.getInt(R2.Styleable.DonutProgress_donut_circle_starting_degree, 0);
        a.recycle();

        finishedPaint = strokePaint(finishedColor, finishedStrokeWidth);
        unfinishedPaint = strokePaint(unfinishedColor, unfinishedStrokeWidth);
        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setColor(backgroundColor);
        textPaint = textPaint(textColor, textSize);
        innerBottomTextPaint = textPaint(innerBottomTextColor, innerBottomTextSize);
    }

    public void setProgress(int progress) {
        // Clamps before storing: with max 100, 150 becomes 100 and -5 becomes 0; invalidate then
        // schedules onDraw to show the new sweep.
        this.progress = Math.min(Math.max(progress, 0), max);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the two sides given; an unbounded side takes the other's size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) height = width;
        // Example: at most 300 wide by 500 high gives 300 x 300; an unspecified width with an
        // exact height of 500 gives 500 x 500.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds use the wider stroke so both arcs share one centre line; a stroke is centred
        // on its path, so insetting by half its width keeps it inside the view, e.g. a 10 px
        // stroke in a 200 px view gives bounds 5..195.
        float ringWidth = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        float half = ringWidth / 2f;
        ringRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - ringWidth, innerCirclePaint);

        float sweep = 360f * progress / max;
        // Canvas angles start at 3 o'clock, so subtracting 90 starts the ring at 12 o'clock; the
        // remaining arc begins where the filled one ends. With progress 25 of 100 the filled arc
        // sweeps 90 degrees and the rest 270.
        canvas.drawArc(ringRect, startingDegree - 90, sweep, false, finishedPaint);
        canvas.drawArc(ringRect, startingDegree - 90 + sweep, 360 - sweep, false, unfinishedPaint);

        // Example: an empty prefix, progress 42 and the default suffix give "42%".
        String shown = text != null ? text : prefixText + progress + suffixText;
        drawCentred(canvas, shown, textPaint, getHeight() / 2f);
        if (innerBottomText != null) {
            drawCentred(canvas, innerBottomText, innerBottomTextPaint, getHeight() * 3 / 4f);
        }
    }

    /** Draws text centred across the view and vertically around centreY. */
    private void drawCentred(Canvas canvas, String value, Paint paint, float centreY) {
        // ascent is negative and descent positive, so subtracting their mean makes the glyph box
        // straddle centreY: ascent -14 and descent 4 put the baseline 5 below centreY.
        canvas.drawText(value, (getWidth() - paint.measureText(value)) / 2f,
                centreY - (paint.descent() + paint.ascent()) / 2f, paint);
    }

    private static Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        return paint;
    }

    private static Paint textPaint(int color, float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        return paint;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
