/*
 * Draws a recording strip with three parts: a fill for the recorded share of the duration, a
 * vertical marker at a set time, and an elapsed label, separator line and total label aligned to
 * the right. setDuration sets the marker time and the total, and clears the cached marker
 * position. setProgress turns elapsed seconds into a percent of the duration and updates the
 * elapsed label.
 */
package tv.v51.android.ui.post.create.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.torrorio.android.R;

import unnamed.IntUtils;

public class RecordProgressBar extends View {

    private Paint progressPaint;
    private Paint textPaint;

    // progress(in percent), duration(in second)
    private int progressPercent;
    private int duration = 300;
    private int currentTime = 10;
    /**
     * Marker x in pixels. It stays -1 until onDraw computes it from currentTime, and setDuration
     * resets it.
     */
    private int cachedX = -1;

    private String durationText = "5:00";
    private float textHeight = -1;
    private String startText = "0:00";
    private int leftPadding;
    private int bottomPadding;

    public RecordProgressBar(Context context) {
        super(context);
        init();
    }

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecordProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        if (progressPaint == null) {
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(Color.parseColor("#42bd56"));

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(getResources().getDimension(R.dimen.font_12));

            leftPadding = IntUtils.dpToPx(getContext(), 5);
            bottomPadding = IntUtils.dpToPx(getContext(), 7);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (textHeight < 0) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(durationText, 0, durationText.length(), bounds);
            textHeight = bounds.height();
        }

        // Integer pixel width of the fill: a 600px view at 15 percent gives 90.
        canvas.drawRect(0, 0, width * progressPercent / 100, height, progressPaint);

        if (cachedX == -1) {
            // The time is scaled to the width: 10 seconds of 300 on a 600px view gives 20.
            // duration must be non-zero here.
            cachedX = currentTime * width / duration;
        }
        canvas.drawLine(cachedX, 0, cachedX, height, textPaint);

        float textWidth = textPaint.measureText(durationText);
        float left = (width - getPaddingRight() - textWidth);
        // Baseline that centres the text vertically, using the cached height of durationText.
        float bottom = height - (height - textHeight) / 2;
        canvas.drawText(durationText, left, bottom, textPaint);

        // Half the height minus bottomPadding. The separator runs from this y down to height minus
        // it, so height 40 with padding 8 gives a line from 16 to 24.
        float lineHeight = (height - bottomPadding) / 2;
        left -= leftPadding;
        canvas.drawLine(left, lineHeight, left, height - lineHeight, textPaint);

        textWidth = textPaint.measureText(startText);
        // The elapsed label sits to the left of the separator, one padding away from it.
        left -= leftPadding;
        left -= textWidth;
        canvas.drawText(startText, left, bottom, textPaint);
    }

    public void setProgress(int progress) {
        // progress is in seconds and is truncated to a whole percent: 45 of 300 gives 15.
        this.progressPercent = progress * 100 / duration;
        this.startText = IntUtils.formatTime(progress);
        invalidate();
    }

    public void setDuration(int currentTime, int duration) {
        this.currentTime = currentTime;
        this.duration = duration;
        this.durationText = IntUtils.formatTime(duration);
        // A formatted value that begins with 0 loses that first character.
        if (durationText.startsWith("0")) {
            durationText = durationText.substring(1, durationText.length());
        }

        startText = IntUtils.formatTime(0);
        if (startText.startsWith("0")) {
            startText = startText.substring(1, startText.length());
        }

        // clear cached x.
        cachedX = -1;
        invalidate();
    }

}
