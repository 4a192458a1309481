/*
 * Shows a square 84 dp popup holding one remotely loaded image, anchored below a given view. The
 * image request starts in the constructor, so it can load before show is called.
 */
package tv.v51.android.ui.eco.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torrorio.android.R;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;

public class TabPopup {

    private PopupWindow popupWindow;
    private int margin;


    public TabPopup(Context context, String imageUrl){
        margin = context.getResources().getDimensionPixelSize(R.dimen.common_margin);
        popupWindow = new PopupWindow(context);
        popupWindow.setOutsideTouchable(true);
        int width = IntUtils.toPx(context, 84);
        popupWindow.setWidth(width);
        popupWindow.setHeight(width);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        popupWindow.setContentView(imageView);
        ImageLoader.getInstance().loadImageWithColorPlaceholder(imageView, ImageUrlBuilder.build(imageUrl));
    }

    public void show(View view){
        // Calls made while the popup is visible do nothing, so it is never shown twice at once.
        if (!popupWindow.isShowing()){
            // An x offset of minus 1.5 times common_margin shifts the popup left of the anchor's
            // left edge; with a 10 px margin it sits 15 px further left.
            popupWindow.showAsDropDown(view, -(int)(1.5*margin), 0);
        }
    }
}
