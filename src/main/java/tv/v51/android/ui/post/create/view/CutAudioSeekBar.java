/*
 * Lets the user pick a start and end time within an audio clip by dragging two handles along a
 * horizontal bar. Time labels sit at each end, and a playback fill is drawn inside the chosen
 * range. The first onDraw builds barRect from the view size and the label widths, and sets cutRect
 * to the whole bar. onTouchEvent then moves cutRect's edges and turns their pixel offsets into
 * seconds using maxTime, so touches depend on a draw having already happened. Callers set the clip
 * length with setMaxTime, push a playback percent with setProgress, and read getStartTime and
 * getEndTime; the listener fires when a drag begins on a handle.
 */
package tv.v51.android.ui.post.create.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torrorio.android.R;

import unnamed.IntUtils;

/**
 * Cut the audio seek bar.
 *
 */
public class CutAudioSeekBar extends ImageView {

    // cut start/end time, in second
    private int startTime;
    private int endTime;

    // slide audition playing progress
    private int progress;

    // audio total time, in second
    private int maxTime = 300;

    /**
     * Track thickness in pixels, converted from 3dp in init.
     */
    private int barHeight;
    private int textMargin;
    /**
     * Half the handle bitmap height. It sets the touch width around each cut edge, the smallest
     * allowed cut width and the measured view height.
     */
    private float handleRadius;

    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private int grayTextColor;
    private int trackColor;
    private int progressColor;

    /**
     * Full track in pixels. It is built once on the first draw and serves as the 0..maxTime scale
     * for both handles.
     */
    private RectF barRect;
    /**
     * Selected range in pixels. It starts as a copy of barRect, so the first selection covers the
     * whole clip.
     */
    private RectF cutRect;
    private Paint paint;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Set on ACTION_DOWN when the touch lands on a handle; moves are ignored while it is false.
     */
    private boolean dragging;
    private boolean leftHandleSelected;

    private String startLabel = "00:00";
    private String endLabel = "05:00";

    /**
     * A negative value means the baseline has not been computed yet; onDraw fills it in once.
     */
    private int textBaseline = -1;

    private OnCutChangeListener cutChangeListener;

    public CutAudioSeekBar(final Context context) {
        super(context);
        init(context);
    }

    public CutAudioSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CutAudioSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CutAudioSeekBar(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_create_post_audio_cut);
        rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_create_post_audio_cut);

        grayTextColor = Color.parseColor("#666666");
        trackColor = Color.parseColor("#cccccc");
        progressColor = Color.parseColor("#42bd56");

        barHeight = IntUtils.dpToPx(context, 3);
        textMargin = IntUtils.dpToPx(context, 5);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_14));

        // The bitmap height is divided as an integer before it is widened to float, so a 41px
        // bitmap gives 20, not 20.5.
        handleRadius = (leftHandleBitmap.getHeight() / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only x is tested. A touch within handleRadius on either side of an edge grabs
                // that edge, and the left edge wins when the two ranges overlap.
                if (x > (cutRect.left - handleRadius) && x < (cutRect.left + handleRadius)) {
                    dragging = true;
                    leftHandleSelected = true;
                } else if (x > (cutRect.right - handleRadius) && x < (cutRect.right + handleRadius)) {
                    dragging = true;
                    leftHandleSelected = false;
                } else {
                    dragging = false;
                }

                lastTouchX = x;

                // The listener is notified only when a drag starts, not on each move, so times
                // read inside it are still the values from before this drag.
                if (dragging && cutChangeListener != null) {
                    cutChangeListener.onCutChanged();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    // Movement must be mostly horizontal: dx 10 with dy 4 moves the handle, but dy
                    // 6 does not. Because lastTouchX is still updated below, a rejected motion is
                    // dropped rather than carried into the next move.
                    if (Math.abs(dx) > Math.abs(dy) * 2) {
                        if (leftHandleSelected) {
                            // left
                            cutRect.left += dx;
                            if (cutRect.left < barRect.left) {
                                cutRect.left = barRect.left;
                            }

                            // cut min width
                            if (cutRect.right - cutRect.left <= handleRadius * 2) {
                                cutRect.left = cutRect.right - handleRadius * 2;
                            }

                            // update time
                            startTime = (int) ((cutRect.left - barRect.left) / barRect.width() * maxTime);
                            startLabel = DateUtils.formatElapsedTime(startTime);
                        } else {
                            // right
                            cutRect.right += dx;
                            if (cutRect.right > barRect.right) {
                                cutRect.right = barRect.right;
                            }

                            // cut min width
                            if (cutRect.right - cutRect.left <= handleRadius * 2) {
                                cutRect.right = cutRect.left + handleRadius * 2;
                            }

                            // update time
                            endTime = (int) ((1 - (barRect.right - cutRect.right) / barRect.width()) * maxTime);
                            endLabel = IntUtils.formatTime(endTime);
                        }

                        invalidate();
                    }
                }
                break;

            default:
                break;
        }

        // Stored after every event, including rejected moves, so each move's delta is measured
        // only from the previous event.
        lastTouchX = x;
        lastTouchY = y;
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is overridden to the handle diameter plus vertical padding, so the view is as
        // tall as one handle bitmap.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // force set height
        setMeasuredDimension(widthMeasureSpec,
                ((int) (handleRadius * 2)) +
                getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int top = getPaddingTop();

        // calc the text baseline
        if (textBaseline < 0) {
            // Computed once from startLabel's bounds to centre the text vertically: a height of 60
            // with text 20 high gives a baseline of 60 - 20 = 40.
            Rect rect = new Rect();
            paint.getTextBounds(startLabel, 0, startLabel.length(), rect);

            textBaseline = height - (height - rect.height()) / 2;
        }

        // draw left & right time
        paint.setColor(Color.WHITE);
        float left = getPaddingLeft();
        canvas.drawText(startLabel, left, textBaseline, paint);

        // The end label is right-aligned inside the right padding; left keeps that x and is reused
        // below to end the bar.
        float textWidth = paint.measureText(endLabel);
        left = width - getPaddingRight() - textWidth;
        canvas.drawText(endLabel, left, textBaseline, paint);

        // bar rect
        if (barRect == null) {
            // Built only once, so later changes in label width do not move the bar. It runs from
            // after the start label plus the margin to before the end label minus the margin,
            // inset by handleRadius on each side so the handles fit.
            textWidth = paint.measureText(startLabel);
            float barTop = (height - barHeight) / 2;
            float barLeft = getPaddingLeft() + (textWidth + textMargin);
            left += -textMargin;

            barRect = new RectF(barLeft + handleRadius, barTop, left - handleRadius, barTop + barHeight);
        }
        paint.setColor(grayTextColor);
        canvas.drawRect(barRect, paint);

        if (cutRect == null) {
            cutRect = new RectF(barRect);
        }

        // draw cut range
        paint.setColor(trackColor);
        canvas.drawRect(cutRect, paint);

        paint.setColor(progressColor);
        // progress is a percent of the cut range, not of the whole bar: a 200px range at 25 fills
        // 50px from the left handle.
        canvas.drawRect(cutRect.left, cutRect.top, cutRect.left + (cutRect.width() * progress / 100), cutRect.bottom, paint);

        // draw left/right handle
        canvas.drawBitmap(leftHandleBitmap, cutRect.left - handleRadius, top, paint);
        // Handle bitmaps are centred horizontally on the cut edges and drawn from the top padding
        // down.
        canvas.drawBitmap(leftHandleBitmap, cutRect.left - handleRadius, top, paint);
        canvas.drawBitmap(rightHandleBitmap, cutRect.right - handleRadius, top, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Resets the end time and end label to the full length, but leaves cutRect and startTime as
     * they are.
     */
    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        this.endLabel = IntUtils.formatTime(maxTime);
        this.endTime = maxTime;
        invalidate();
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * The listener is called from onTouchEvent when a handle is pressed.
     */
    public void setOnCutChangeListener(OnCutChangeListener cutChangeListener) {
        this.cutChangeListener = cutChangeListener;
    }

    public interface OnCutChangeListener {
        void onCutChanged();
    }

}
