/*
 * Loads remote images into ImageView instances through Glide, with one method per display style
 * that differ in crop mode, placeholder and disk caching. Every loader returns without doing
 * anything when the URL is null, and the view keeps whatever it was showing. Requests are bound to
 * the application context, so they are not tied to an activity's lifecycle. The fit-width loader
 * first downloads the image outside the view to learn its aspect ratio, resizes the view's height
 * to match, and then loads the same URL into the view through the color-placeholder loader.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torrorio.android.R;

import wxc.android.logwriter.L;

public class ImageLoader {

    /**
     * Created on the first getInstance call. The class holds no other state, so every caller
     * shares this single stateless instance.
     */
    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
    }

    /**
     * Center-crops the image into the view with a drawable placeholder and a cross-fade.
     * DiskCacheStrategy.SOURCE keeps the downloaded original on disk rather than the resized
     * result.
     */
    public void loadImage(ImageView imageView, String url) {
        if (url != null) {
            Glide.with(imageView.getContext().getApplicationContext()).load(url).centerCrop()
                    .crossFade().placeholder(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
    }

    /**
     * The placeholder is a ColorDrawable of the bg_image color, resolved through the view's
     * context. No disk cache strategy is set, so Glide's default applies.
     */
    public void loadImageWithColorPlaceholder(ImageView imageView, String url) {
        if (url != null) {
            Glide.with(imageView.getContext().getApplicationContext()).load(url).centerCrop()
                    .placeholder(new ColorDrawable(ContextCompat.getColor(imageView
                            .getContext(), R.color.bg_image))).crossFade().into(imageView);
        }
    }

    public void loadUserAvatar(ImageView imageView, String url) {
        if (url != null) {
            Glide.with(imageView.getContext().getApplicationContext()).load(url).centerCrop()
                    .placeholder(R.drawable.img_user_avatar_default).crossFade().into(imageView);
        }
    }

    public void loadShopBanner(ImageView imageView, String url) {
        if (url != null) {
            Glide.with(imageView.getContext().getApplicationContext()).load(url).centerCrop()
                    .placeholder(R.drawable.img_shop_banner_default).crossFade().into(imageView);
        }
    }

    /**
     * Uses the same color placeholder as loadImageWithColorPlaceholder, but fitCenter scales the
     * whole image inside the view instead of cropping it.
     */
    public void loadImageFromEmpty(ImageView imageView, String url) {
        if (url != null) {
            Glide.with(imageView.getContext().getApplicationContext()).load(url).fitCenter()
                    .placeholder(new ColorDrawable(ContextCompat.getColor(imageView
                            .getContext(), R.color.bg_image))).crossFade().into(imageView);
        }
    }

    /**
     * Sets the view's height from the image's aspect ratio at the view's measured width. Until
     * that height is known, the view is a grey box 100 dp tall that uses FIT_CENTER.
     */
    public void loadFitWidthImage(final ImageView view, final String url) {
        if (url != null) {
            L.e(url);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Gives the view a temporary height while the real one is unknown, and requestLayout
            // applies the change.
            view.getLayoutParams().height = IntUtils.dpToPx(view.getContext(), 100);
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.grey_ededed));
            view.requestLayout();

            // Loads into a SimpleTarget rather than the view, so this first drawable is used only
            // to read its intrinsic width and height.
            Glide.with(view.getContext().getApplicationContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade().into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(final GlideDrawable resource,
                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // Waits for the next layout pass so getMeasuredWidth holds a real value. The
                    // listener removes itself first, so it acts at most once; if the width is
                    // still 0, nothing is resized.
                    view.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                if (view.getMeasuredWidth() > 0) {
                                    // Divides width by height. For example, an 800x400 image gives
                                    // 2.0, which heightForRatio combines with the measured width
                                    // to produce the new layout height.
                                    float ratio = (float) resource.getIntrinsicWidth() /
                                            (float) resource.getIntrinsicHeight();
                                    int height = ScreenUtils.heightForRatio(view.getMeasuredWidth(), ratio);
                                    view.getLayoutParams().height = height;
                                    view.requestLayout();
                                    L.e(url + ", " + ratio + ", " + height + " >>> " +
                                            view.getMeasuredWidth());
                                    // Drops the grey background set earlier. After 100 ms it loads
                                    // the URL into the view itself through
                                    // loadImageWithColorPlaceholder, which center-crops the image
                                    // into the resized bounds.
                                    view.setBackground(null);
                                    view.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadImageWithColorPlaceholder(view, url);
                                        }
                                    }, 100);
                                }
                            }
                        });

                    // The posted runnable repeats the same resize once the queued work ahead of it
                    // has run, so the height can be set even if no further global layout happens.
                    // When the width is still 0, it does nothing.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.getMeasuredWidth() > 0) {
                                float ratio = (float) resource.getIntrinsicWidth() /
                                        (float) resource.getIntrinsicHeight();
                                int height = ScreenUtils.heightForRatio(view.getMeasuredWidth(), ratio);
                                view.getLayoutParams().height = height;
                                view.requestLayout();
                                L.e(url + ", " + ratio + ", " + height);
                                view.setBackground(null);
                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadImageWithColorPlaceholder(view, url);
                                    }
                                }, 100);
                            }
                        }
                    });
                }

            });
        }
    }

    /**
     * Center-crops with a cross-fade and sets no placeholder for the loading period.
     */
    public void loadImageNoPlaceholder(ImageView imageView, String url) {
        if (url != null) {
            Glide.with(imageView.getContext().getApplicationContext()).load(url).centerCrop()
                    .crossFade().into(imageView);
        }
    }

    /**
     * Clears the in-memory caches of the Glide instance returned for this context; disk caches are
     * left as they are.
     */
    public void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }
}
