package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Glide behind the ImageLoader: with(context).load(url), the options, then into a view or a
 * target. Each option returns this engine, so a request reads as one chain.
 */
public class ImageEngine {

    private final RequestManager manager;
    private DrawableRequestBuilder<String> request;

    private ImageEngine(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageEngine with(Context context) {
        return new ImageEngine(Glide.with(context));
    }

    /**
     * Glide itself, for its caches.
     */
    public static Glide get(Context context) {
        return Glide.get(context);
    }

    public ImageEngine load(String url) {
        request = manager.load(url);
        return this;
    }

    public ImageEngine centerCrop() {
        request = request.centerCrop();
        return this;
    }

    public ImageEngine fitCenter() {
        request = request.fitCenter();
        return this;
    }

    public ImageEngine crossFade() {
        request = request.crossFade();
        return this;
    }

    public ImageEngine placeholder(int resId) {
        request = request.placeholder(resId);
        return this;
    }

    public ImageEngine placeholderDrawable(Drawable drawable) {
        request = request.placeholder(drawable);
        return this;
    }

    public ImageEngine cacheStrategy(CacheStrategy strategy) {
        request = request.diskCacheStrategy(strategy.strategy);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }

    /**
     * Loads at the picture's own size and hands it to the target.
     */
    public void intoTarget(final SimpleImageTarget<ImageDrawable> target) {
        request.into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(final GlideDrawable resource,
                                        final GlideAnimation<? super GlideDrawable> animation) {
                target.onResourceReady(new ImageDrawable(resource), new ImageAnimation<ImageDrawable>() {
                    @Override
                    public boolean animate(ImageDrawable current, ViewAdapter adapter) {
                        return animation.animate(resource, adapter);
                    }
                });
            }
        });
    }
}
