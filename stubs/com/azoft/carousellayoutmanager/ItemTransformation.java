// Stand-in for com.azoft.carousellayoutmanager.ItemTransformation (no registry serves it): the scale and shift a
// CarouselLayoutManager.PostLayoutListener gives one child.
package com.azoft.carousellayoutmanager;

public class ItemTransformation {
    final float scaleX;
    final float scaleY;
    final float translationX;
    final float translationY;

    public ItemTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }
}
