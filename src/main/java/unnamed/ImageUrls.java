package unnamed;

/**
 * The ImageUrlBuilder url under the name the home cards use.
 */
public class ImageUrls {

    public static String resolve(String path) {
        return ImageUrlBuilder.build(path);
    }
}
