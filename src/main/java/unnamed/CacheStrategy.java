package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * What ImageEngine keeps in the disk cache. SOURCE keeps the downloaded original, so another size
 * of the same picture needs no new download.
 */
public enum CacheStrategy {
    SOURCE(DiskCacheStrategy.SOURCE);

    final DiskCacheStrategy strategy;

    CacheStrategy(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
