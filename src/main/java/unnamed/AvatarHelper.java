package unnamed;

import android.content.Context;

import com.mikhaellopez.circularimageview.CircularImageView;

public class AvatarHelper {

    /**
     * Sets the ring around a round avatar, its width given in dp.
     */
    public static void setBorder(Context context, CircularImageView avatar, int widthDp) {
        avatar.setBorderWidth(IntUtils.dpToPx(context, widthDp));
    }
}
