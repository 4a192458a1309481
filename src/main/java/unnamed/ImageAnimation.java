package unnamed;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * The transition ImageEngine would run when a loaded picture is shown; a SimpleImageTarget may run
 * it or ignore it.
 */
public interface ImageAnimation<R> extends GlideAnimation<R> {
}
