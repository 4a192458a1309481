/*
 * A dialog at the bottom of the screen where the user picks a spec, a look and a count for one
 * product, then adds it to the cart or goes on to ordering. show builds the dialog on its first
 * call using the given activity and reuses it afterwards. bindDialogContent fills in the product
 * details and turns product.spec and product.waiguan into label lists, storing each choice and
 * reporting it to OnSpecSelectListener. Both action buttons run the same chain of login, look,
 * spec and stock checks, stopping at the first failure. Once all checks pass, the dialog is
 * dismissed before the "addcar" request or OrderActivity.start.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.model.CateBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.presenter.QuantityController;
import tv.v51.android.ui.shop.activity.OrderActivity;
import tv.v51.android.view.LabelView;

import wxc.android.logwriter.L;

/**
 * 从底部弹出的商品规格、外观与数量选择界面
 */
public class ProductSpecDialog implements View.OnClickListener {
    /**
     * Upper bound applied by the plus branch in onClick.
     */
    private static final int MAX_COUNT = 99;
    private Activity activity;
    private Dialog dialog;
    private ProductBean product;
    /**
     * An empty string means no choice has been made yet; checkLook and checkSpec test for exactly
     * that.
     */
    private String selectedLook = "";
    private String selectedSpec = "";
    public OnSpecSelectListener listener;
    /**
     * The previously selected label in each group. It is used to clear the old highlight and to
     * ignore repeat taps on the same label.
     */
    private View lastLookView;
    private View lastSpecView;
    private BaseApiCallback<List<Void>> createCallback;
    private EditText countEdit;
    private QuantityController countController = new QuantityController();
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.e("TAG", "onTextChanged--------------->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The activity is not known here; show supplies it before createDialog, which needs it to
     * inflate views.
     */
    public ProductSpecDialog(ProductBean product, OnSpecSelectListener listener) {
        this.product = product;
        this.listener = listener;
    }


    private Dialog createDialog() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_product_spec, null);
        bindDialogContent(contentView);
        ViewFinder.findView(contentView, R.id.btn_product_spec_add_to_shopcart).setOnClickListener(this);
        ViewFinder.findView(contentView, R.id.btn_product_spec_buy_now).setOnClickListener(this);
        ViewFinder.findView(contentView, R.id.iv_product_spec_close).setOnClickListener(this);
        countEdit = ViewFinder.findView(contentView, R.id.et_product_spec_count);
        // Not focusable, so the count can only change through the bound buttons. It starts at 1.
        countEdit.setFocusable(false);
        countEdit.setText("1");
        countController.bind(countEdit, ViewFinder.findView(contentView, R.id.btn_product_spec_count_plus),
                ViewFinder.findView(contentView, R.id.btn_product_spec_count_reduce));
        Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // Copies the dialog's current window attributes, then pins the window to the bottom at
        // full screen width and wrap-content height.
        p.copyFrom(dialog.getWindow().getAttributes());
        p.gravity = Gravity.BOTTOM;
        p.width = activity.getResources().getDisplayMetrics().widthPixels;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);
        return dialog;
    }

    private void bindDialogContent(View contentView) {
        ImageView iv_product_avatar = ViewFinder.findView(contentView, R.id.iv_product_spec_avatar);
        TextView tv_product_money = ViewFinder.findView(contentView, R.id.tv_product_spec_price);
        TextView tv_post_price = ViewFinder.findView(contentView, R.id.tv_product_spec_post_price);
        TextView tv_product_store = ViewFinder.findView(contentView, R.id.tv_product_spec_store);
        ViewGroup layout_spec_container = ViewFinder.findView(contentView, R.id.ll_product_spec_spec);
        ViewGroup layout_look_container = ViewFinder.findView(contentView, R.id.ll_product_spec_look);
        LabelView label_spec = ViewFinder.findView(contentView, R.id.label_product_spec_spec);
        LabelView label_look = ViewFinder.findView(contentView, R.id.label_product_spec_look);
        ScrollView layout_scroll = ViewFinder.findView(contentView, R.id.layout_scroll);
        ViewGroup.LayoutParams layoutParams = layout_scroll.getLayoutParams();
        // Fixes the scroll area at 40 percent of the display height. For example, a 1920 px
        // display gives 768.
        layoutParams.height = (int) (((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() * 0.40);
        layout_scroll.setLayoutParams(layoutParams);

        ImageLoader.getInstance().loadImage(iv_product_avatar, ImageUrlBuilder.build(product.proimg));
        tv_product_money.setText(activity.getString(R.string.common_money, product.price));
        // A null or empty postage shows as "0.00", and a missing stock below shows as "0".
        if (TextUtils.isEmpty(product.postage)) {
            tv_post_price.setText(activity.getString(R.string.product_detail_post_price, "0.00"));
        } else {
            tv_post_price.setText(activity.getString(R.string.product_detail_post_price, product.postage));
        }
        if (TextUtils.isEmpty(product.stock)) {
            tv_product_store.setText(activity.getString(R.string.product_detail_store_count, "0"));
        } else {
            tv_product_store.setText(activity.getString(R.string.product_detail_store_count, product.stock));
        }
        if (product.spec != null && product.spec.length > 0) {
            // Each spec string serves as both the id and the display name of its CateBean. List
            // order matches product.spec, so a label position indexes that array directly.
            ArrayList<CateBean> cateArr = new ArrayList<>();
            for (String str : product.spec) {
                CateBean cateBean = new CateBean();
                cateBean.id = str;
                cateBean.classifyname = str;
                cateArr.add(cateBean);
            }
            label_spec.setLabels(cateArr);
            label_spec.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
                @Override
                public void onLabelSelect(View label, int position) {
                    // Tapping the already selected label does nothing. The listener is called
                    // without a null check, so one must be supplied when labels can be tapped.
                    if (label != lastSpecView) {
                        label.setSelected(true);
                        if (lastSpecView != null) {
                            lastSpecView.setSelected(false);
                        }
                        lastSpecView = label;
                        selectedSpec = product.spec[position];
                        listener.onSpecSelected(selectedSpec);
                    }
                }
            });

        } else {
            layout_spec_container.setVisibility(View.GONE);
        }
        if (product.waiguan != null && product.waiguan.length > 0) {
            ArrayList<CateBean> cateArr = new ArrayList<>();
            for (String str : product.waiguan) {
                CateBean cateBean = new CateBean();
                cateBean.id = str;
                cateBean.classifyname = str;
                cateArr.add(cateBean);
            }
            label_look.setLabels(cateArr);
            label_look.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
                @Override
                public void onLabelSelect(View label, int position) {
                    // Same single-selection handling as the spec labels, applied to
                    // product.waiguan.
                    if (label != lastLookView) {
                        label.setSelected(true);
                        if (lastLookView != null) {
                            lastLookView.setSelected(false);
                        }
                        lastLookView = label;
                        selectedLook = product.waiguan[position];
                        listener.onLookSelected(selectedLook);
                    }
                }
            });
        } else {
            layout_look_container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_product_spec_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_product_spec_add_to_shopcart) {
            // The && chain stops at the first failing check, so only one prompt is shown per tap.
            if (checkLogin() && checkLook() && checkSpec() && checkStock()) {
                dismiss();
                addToCart();
            }
        } else if (v.getId() == R.id.btn_product_spec_buy_now) {
            if (checkLogin() && checkLook() && checkSpec() && checkStock()) {
                dismiss();
                int productCount = IntUtils.parseInt(countEdit.getText().toString());
                // The count is re-read from the field when the button is pressed, along with the
                // chosen look and spec.
                OrderActivity.start(activity, product.id, product.price, productCount, product.postage, selectedLook, selectedSpec);
            }
        } else if (v.getId() == R.id.btn_product_spec_count_plus) {
            int result = Integer.parseInt(countEdit.getText().toString()) + 1;
            // Adding one is clamped to MAX_COUNT. For example, 99 becomes 100 and then 99.
            result = (result <= MAX_COUNT) ? result : MAX_COUNT;
            countEdit.setText(String.valueOf(result));
        } else if (v.getId() == R.id.btn_product_spec_count_reduce) {
            int result = Integer.parseInt(countEdit.getText().toString()) - 1;
            // Removing one never goes below 1. For example, 1 becomes 0 and then 1.
            result = (result <= 1) ? 1 : result;
            countEdit.setText(String.valueOf(result));
        }
    }


    /**
     * The activity is stored only when the dialog is first created. Later calls with a different
     * activity reuse the original dialog.
     */
    public void show(Activity activity) {
        if (dialog == null) {
            this.activity = activity;
            dialog = createDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean checkLogin() {
        // A missing token asks the user to log in and blocks the action.
        if (TextUtils.isEmpty(UserSession.getInstance().getToken(activity))) {
            UserSession.requireLogin(activity);
            return false;
        }
        return true;
    }

    private boolean checkLook() {
        // A look is required only when the product offers looks; the same holds for spec below.
        if (product.waiguan != null && product.waiguan.length > 0 && TextUtils.isEmpty(selectedLook)) {
            ToastUtils.showToast(activity, R.string.product_detail_select_look_toast);
            return false;
        }
        return true;
    }

    private boolean checkSpec() {
        if (product.spec != null && product.spec.length > 0 && TextUtils.isEmpty(selectedSpec)) {
            ToastUtils.showToast(activity, R.string.product_detail_select_spec_toast);
            return false;
        }
        return true;
    }

    private boolean checkStock() {
        int productCount = IntUtils.parseInt(countEdit.getText().toString());
        // Blocks when the count exceeds the parsed stock. For example, a count of 5 against stock
        // "3" shows the not-enough toast.
        if (productCount > IntUtils.parseInt(product.stock)) {
            ToastUtils.showToast(activity, R.string.product_detail_store_not_enough);
            return false;
        }
        return true;
    }

    private void addToCart() {
        createCallback = new BaseApiCallback<List<Void>>(activity, "") {
            @Override
            public void onSuccess(List<Void> voids) {
                super.onSuccess(voids);
                ToastUtils.showToast(activity, activity.getString(R.string.product_detail_add_to_shop_cart_successfully));
            }
        };
        String token = UserSession.getInstance().getToken(activity);
        int productCount = IntUtils.parseInt(countEdit.getText().toString());
        // Sends token, product id, count, look and spec. The success toast is the only feedback
        // given.
        SearchApi.request("addcar", createCallback, token, product.id, productCount, selectedLook, selectedSpec);
    }

    public interface OnSpecSelectListener {
        void onSpecSelected(String spec);

        void onLookSelected(String look);
    }
}
