/*
 * Holds a product reference and a shared static row index that starts at 0.
 */
package unnamed;

import tv.v51.android.model.ProductBean;

public class ProductHolder {

    public ProductBean product;

    public static int selectedPosition;
}
