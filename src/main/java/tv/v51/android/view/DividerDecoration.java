/*
 * Reserves a gap under each row in getItemOffsets and paints a rectangle into it in onDraw; both
 * skip the row at the adapter's last position.
 */
package tv.v51.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grey line under every row of a vertical list except the last: 1 px by default, or the given
 * height in dp, inset from both sides by the given margin in dp.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int height;
    private int margin;
    private Paint paint = new Paint();

    /**
     * This form keeps the line at exactly 1 px whatever the density, with no margin.
     */
    public DividerDecoration(Context context) {
        this.height = 1;
        paint.setColor(0xffe5e5e5);
    }

    public DividerDecoration(Context context, int heightDp) {
        this(context, heightDp, 0);
    }

    public DividerDecoration(Context context, int heightDp, int marginDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded down but at least 1 px: heightDp 1 at density 1.5 gives 1 px, and heightDp 0
        // also gives 1 px.
        this.height = Math.max(1, (int) (heightDp * density));
        this.margin = (int) (marginDp * density);
        paint.setColor(0xffe5e5e5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLast(view, parent, state)) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list width less its padding and the margin; for example, a 16 dp
        // margin at density 2 cuts 32 px from each side.
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isLast(child, parent, state)) {
                // Adding translationY keeps the line under a row while that row is animated.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                        + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
