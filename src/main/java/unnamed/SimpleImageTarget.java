package unnamed;

/**
 * Receives a picture ImageEngine has loaded, instead of an ImageView.
 */
public abstract class SimpleImageTarget<Z> {

    public abstract void onResourceReady(Z resource, ImageAnimation<? super Z> animation);
}
