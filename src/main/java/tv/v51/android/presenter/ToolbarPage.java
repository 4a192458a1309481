/*
 * Base activity that wires a shared toolbar layout into title, left and right slots and offers
 * setters for them. onCreate runs the superclass setup and then initToolbar. initToolbar looks up
 * the toolbar views once and makes this class the left container's click listener, so the left
 * side acts as back by default. Subclasses set up the toolbar after that point. In the left and
 * right slots, choosing text or an icon through the setters that change visibility hides the
 * other.
 */
package tv.v51.android.presenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity2;

import unnamed.ViewFinder;

/**
 * Description:toolbar 页面的基类
 */
public class ToolbarPage extends BaseActivity2 implements View.OnClickListener {

    private View toolbar;

    private TextView leftText;
    private ImageView leftIcon;
    private FrameLayout leftContainer;

    private TextView titleView;

    private TextView rightText;
    private ImageView rightIcon;
    private FrameLayout rightContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
    }

    /**
     * Finds the toolbar through the inherited activity field, so the layout holding R.id.toolbar
     * must already be in place when onCreate reaches this call; every setter below needs these
     * fields filled.
     */
    public void initToolbar() {
        toolbar = ViewFinder.find(activity, R.id.toolbar);

        leftText = ViewFinder.find(toolbar, R.id.tv_toolbar_left);
        leftIcon = ViewFinder.find(toolbar, R.id.ib_toolbar_left);
        leftContainer = ViewFinder.find(toolbar, R.id.fl_toolbar_left);

        titleView = ViewFinder.find(toolbar, R.id.tv_toolbar_title);

        rightText = ViewFinder.find(toolbar, R.id.tv_toolbar_right);
        rightIcon = ViewFinder.find(toolbar, R.id.ib_toolbar_right);
        rightContainer = ViewFinder.find(toolbar, R.id.fl_toolbar_right);

        //设置 leftContainer 处理点击事件
        leftContainer.setOnClickListener(this);
    }


    /*
     *   ----------------------------------------- toolbar 的容器控制 ------------------------------------------
     */


    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    /**
     * Only the left container is routed here by default; the null check guards the back call.
     */
    @Override
    public void onClick(View v) {
        //处理默认点击事件，如果子类没有设置则可以统一使用默认返回
        if (v.getId() == R.id.fl_toolbar_left) {
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }


    /*
     *   ----------------------------------------- toolbar 的颜色背景设置 ------------------------------------------
     */


    public void setToolbarBackgroundRes(int res) {
        toolbar.setBackgroundResource(res);
    }

    public void setToolbarBackgroundColor(int color) {
        toolbar.setBackgroundColor(color);
    }


    /*
     *   ----------------------------------------- toolbar 的文字图标的绑定 ------------------------------------------
     */


    /**
     * 设置标题的资源
     */
    public void setTitleRes(int textRes) {
        this.titleView.setText(textRes);
    }

    /**
     * Only changes gravity; no setter in this class restores centering.
     */
    public void setTitleLeftAligned() {
        this.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Sets the text only; visibility and the other slots are untouched.
        this.titleView.setText(title);
    }

    /**
     * Unlike setLeftTextRes, this leaves visibility alone, so the text stays hidden if an icon was
     * chosen before.
     */
    public void setLeftText(String text) {
        leftText.setText(text);
    }

    /**
     * Text and icon share the slot; INVISIBLE keeps the hidden view's space, so the slot's size
     * does not change.
     */
    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
    }


    /**
     * 设置 toolbar 左边的文字资源
     */
    public void setLeftTextRes(int textRes) {
        leftText.setText(textRes);
        leftText.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置 toolbar 左边的图标资源
     */
    public void setLeftIconRes(int iconRes) {
        leftIcon.setImageResource(iconRes);
        leftIcon.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置 toolbar 右边的文字
     */
    public void setRightTextRes(int textRes) {
        rightText.setText(textRes);
        rightText.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置 toolbar 右边的图标
     */
    public void setRightIconRes(int iconRes) {
        rightIcon.setImageResource(iconRes);
        rightIcon.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.INVISIBLE);
    }


    /*
     *   ----------------------------------------- toolbar 的点击事件 ------------------------------------------
     */

    /**
     * 设置 toolbar 左边的点击事件
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        // A View holds one click listener, so this replaces the default back handling set in
        // initToolbar.
        leftContainer.setOnClickListener(listener);
    }

    /**
     * 设置 toolbar 右边的点击事件
     */
    public void setRightClickListener(View.OnClickListener listener) {
        // initToolbar sets no listener on the right container, so it reacts only after this call.
        rightContainer.setOnClickListener(listener);
    }


    /*
     *   ----------------------------------------- toolbar 的通用配置 ------------------------------------------
     */

    /**
     * 简洁返回，只显示返回键和标题
     */
    public void showBackTitleRes(int textRes) {
        // Resolves the string through the container's context, then delegates to showBackTitle.
        String name = leftContainer.getContext().getString(textRes);
        showBackTitle(name);
    }

    /**
     * 简洁返回，只显示返回键和标题
     */
    public void showBackTitle(String titleName) {
        // Applies a fixed look: the given title, a white background and the back icon, which also
        // hides the left text.
        this.setTitle(titleName);
        this.setToolbarBackgroundColor(Color.WHITE);
        this.setLeftIconRes(R.drawable.ic_back);
    }


    public void setTitleColor(int color){
        this.titleView.setTextColor(color);
    }

}
