/*
 * Adds a shop product, or edits one when an id extra is given, in which case the product is loaded
 * and its values fill the form and the fragments. Startup requests the category list, then loads
 * the product in edit mode, and keeps the loading layout up until that chain ends. Submitting
 * validates the fields and uploads the main picture if it changed. It then uploads every
 * description image that still holds a local path and sends the product only after the last upload
 * reply. pendingUploads and failedUploads are shared by those reply callbacks. The loaded times,
 * distributor ids, top flag and sort order are kept so an edit sends them back unchanged.
 */
package tv.v51.android.ui.mine.commodity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.IndexApi;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CateBean;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UploadFileBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.FileUtils;
import unnamed.ProductHolder;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class AddCommodityActivity extends BaseActivity {

    /**
     * A null value under this key means add mode; any other value is the id of the product to
     * edit.
     */
    private static final String EXTRA_ID = "id";

    /**
     * Holds the local picture path until the upload replies, then the server url that is sent as
     * proimg.
     */
    private String picturePath;
    private String userId;
    private String productId;
    /**
     * Filled only by loadProduct and sent back unchanged by submitProduct in edit mode.
     */
    private String startTime, endTime;
    private String top;
    private String distributorId, distributorShopId;
    private String sortOrder;

    private String token = "";

    /**
     * Snapshot taken in uploadImages; buildDescriptionJson reads it, so it must be set before
     * submitProduct runs.
     */
    private List<SectionBean> sections;

    private EditText priceEdit, carriageEdit, nameEdit, stockEdit;

    /**
     * Number of description image uploads in the current round that have not replied yet; the
     * reply that brings it to zero triggers submitProduct.
     */
    private int pendingUploads = 0;
    /**
     * Failures in the current round; submitProduct checks it and resets it to 0.
     */
    private int failedUploads = 0;
    private ArrayList<PictureUploadCallback> uploadTasks = new ArrayList<>();

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    @InjectView
    private CommodityDescribeFragment descriptionEditor = new CommodityDescribeFragment();
    @InjectView
    private CommodityClassifyFragment categorySelector = new CommodityClassifyFragment();
    @InjectView
    private CommodityStandardFragment specSelector = new CommodityStandardFragment();
    private CommonLayout loadingLayout;

    private ApiCallback<UploadFileBean> uploadCallback;
    private ApiCallback<Void> addCallback;
    private ApiCallback<Void> editCallback;
    private ApiCallback<List<CateBean>> cateCallback;
    private ApiCallback<ListProductBean> productCallback;

    public static void start(Context context, String productId) {
        Intent intent = new Intent(context, AddCommodityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_ID, productId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_commodity;
    }

    private void initView() {
        userId = UserSession.getInstance().getUserId(AddCommodityActivity.this);
        token = UserSession.getInstance().getToken(this);

        // Null when the activity was started without an id, which selects add mode throughout.
        productId = getIntent().getStringExtra(EXTRA_ID);
        loadingLayout = ViewFinder.findView(this, R.id.common_layout);
        loadingLayout.showLoading();

        presenter.setLeftIconRes(R.drawable.ic_back);
        presenter.setToolbarBackgroundColor(Color.WHITE);

        if (productId == null)
            presenter.setTitleRes(R.string.mine_add_commodity);
        else
            presenter.setTitleRes(R.string.mine_edit_commodity);

        nameEdit = ViewFinder.findView(this, R.id.et_add_commodity_name);
        carriageEdit = ViewFinder.findView(this, R.id.et_add_commodity_carriage);
        priceEdit = ViewFinder.findView(this, R.id.et_add_commodity_price);
        stockEdit = ViewFinder.findView(this, R.id.et_add_commodity_stock);
        // Must run before the submit listener and the classify request, since both pass these
        // callback fields by value.
        initCallbacks();

        ViewFinder.findView(this, R.id.tv_customer_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, price and stock are required in that order, and only the first missing one
                // is reported; carriage is not checked.
                if (nameEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(AddCommodityActivity.this, R.string.mine_edit_input_name);
                } else if (priceEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(AddCommodityActivity.this, R.string.mine_edit_input_price);
                } else if (stockEdit.getText().toString().trim().length() == 0) {
                    ToastUtils.showToast(AddCommodityActivity.this, R.string.mine_edit_input_stock);
                } else {
                    picturePath = descriptionEditor.getPicPath();
                    // An empty path means no main picture has been chosen.
                    if ("".equals(picturePath)) {
                        ToastUtils.showToast(AddCommodityActivity.this, R.string.mine_add_commodity_sel_pic);
                    } else {
                        // An unchanged picture, such as the url loaded in edit mode, is not
                        // uploaded again, so the flow goes straight to the description images.
                        if (descriptionEditor.isPicChanged()) {
                            // Oversized files are rejected locally before any request is made.
                            if (FileUtils.isFileTooLarge(picturePath)) {
                                ToastUtils.showLongToast(AddCommodityActivity.this,
                                        R.string.common_picture_less_than_5m_hint);
                            } else {
                                loadingLayout.showLoading();
                                CommonApi.request(
                                        "upfile",
                                        uploadCallback,
                                        "image",
                                        0,
                                        new File(picturePath));
                            }
                        } else {
                            loadingLayout.showLoading();
                            uploadImages();
                        }
                    }
                }
            }
        });

        // Starts the load chain: the classify reply leads to loadProduct in edit mode, or hides
        // the loader in add mode.
        UserApi.request("classify", cateCallback, token);
    }

    private void initCallbacks() {
        uploadCallback = new ApiCallback<UploadFileBean>() {
            @Override
            public void onSuccess(UploadFileBean result) {
                // The server url replaces the local path; a null url becomes "" and is sent as the
                // picture.
                picturePath = result.url == null ? "" : result.url;
                // Clearing the flag means a retry after a later failure skips this upload and
                // reuses the url.
                descriptionEditor.setPicChanged(false);
                uploadImages();
            }

            @Override
            public void onFailure(ApiError error) {
                // The loader is hidden on every failure path so the user can submit again.
                loadingLayout.showContent();
                ToastUtils.showToast(AddCommodityActivity.this, R.string.mine_add_commodity_upload_failed);
            }
        };

        addCallback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                loadingLayout.showContent();
                ToastUtils.showToast(AddCommodityActivity.this,
                        R.string.mine_add_commodity_submit_successed);
                finish();
            }

            @Override
            public void onFailure(ApiError error) {
                loadingLayout.showContent();
                ToastUtils.showToast(AddCommodityActivity.this,
                        R.string.mine_add_commodity_submit_failed);
            }
        };

        editCallback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                loadingLayout.showContent();
                ToastUtils.showToast(AddCommodityActivity.this,
                        R.string.mine_add_commodity_submit_successed);

                // After a successful edit, the form values and the picture url are posted on the
                // default EventBus as a ProductHolder before finishing; add mode posts nothing.
                ProductBean product = new ProductBean();
                product.proname = nameEdit.getText().toString().trim();
                product.postage = carriageEdit.getText().toString().trim();
                product.price = priceEdit.getText().toString().trim();
                product.stock = stockEdit.getText().toString().trim();
                product.proimg = picturePath;

                ProductHolder holder = new ProductHolder();
                holder.product = product;
                EventBus.getDefault().post(holder);
                finish();
            }

            @Override
            public void onFailure(ApiError error) {
                loadingLayout.showContent();
                ToastUtils.showToast(AddCommodityActivity.this,
                        R.string.mine_add_commodity_submit_failed);
            }
        };

        cateCallback = new ApiCallback<List<CateBean>>() {
            @Override
            public void onSuccess(List<CateBean> result) {
                List<CateBean> largeClasses = new ArrayList<>();
                List<CateBean> smallClasses = new ArrayList<>();

                // A category with a null parentid is a top-level class and any other is a
                // subclass; a null or empty result adds none.
                if (result != null && result.size() > 0) {
                    for (CateBean cate : result) {
                        if (cate.parentid == null) {
                            largeClasses.add(cate);
                        } else {
                            smallClasses.add(cate);
                        }
                    }
                    categorySelector.addLargeClasses(largeClasses);
                    categorySelector.addSmallClasses(smallClasses);
                }
                // Success and failure both continue to loadProduct in edit mode, so a failed
                // category request does not block editing.
                if (productId != null) {
                    loadProduct();
                } else {
                    loadingLayout.showContent();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (productId != null) {
                    loadProduct();
                } else {
                    loadingLayout.showContent();
                }
            }
        };
    }

    private void loadProduct() {
        productCallback = new ApiCallback<ListProductBean>() {
            @Override
            public void onSuccess(ListProductBean result) {
                if (result.list != null && result.list.size() > 0) {
                    ProductBean product = result.list.get(0);
                    // Missing values get defaults: name "", postage, price and stock "0", so a
                    // product with a null postage shows 0 in the carriage field.
                    String name = product.proname == null ? "" : product.proname;
                    String postage = product.postage == null ? "0" : product.postage;
                    String price = product.price == null ? "0" : product.price;
                    String stock = product.stock == null ? "0" : product.stock;
                    startTime = product.start_time;
                    endTime = product.end_time;
                    top = product.top;
                    distributorId = product.fenxiaoid;
                    distributorShopId = product.fenxiaoshopid;
                    sortOrder = product.paixu;

                    nameEdit.setText(name);
                    carriageEdit.setText(postage);
                    priceEdit.setText(price);
                    stockEdit.setText(stock);

                    if (product.prodescription1 != null && product.prodescription1.size() > 0) {
                        descriptionEditor.addSections(product.prodescription1);
                    }
                    if (product.proimg != null) {
                        descriptionEditor.setPicPath(product.proimg);
                    }
                    if (product.waiguan != null && product.waiguan.length > 0) {
                        specSelector.setSizes(Arrays.asList(product.waiguan));
                    }
                    if (product.spec != null && product.spec.length > 0) {
                        specSelector.setStandards(Arrays.asList(product.spec));
                    }
                    // The product's own categories are added to the selector after the server
                    // list.
                    if (product.cate1 != null) {
                        categorySelector.setLargeClassId(product.cate1);
                    }
                    if (product.cate2 != null) {
                        categorySelector.setSmallClassId(product.cate2);
                    }
                }
                // An empty list still shows the form, left blank; only a request error shows the
                // error state.
                loadingLayout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                loadingLayout.showError();
            }
        };

        IndexApi.ListproductParams params = new IndexApi.ListproductParams();
        // The request is limited to one item by id and user, and only element 0 of the reply is
        // used.
        params.limit = "1";
        params.id = productId;
        params.uid = userId;

        IndexApi.request("listproduct", productCallback, params);
    }

    // Uploads every newly added description image; the product is submitted once all uploads have finished.
    private void uploadImages() {
        // The first pass counts every upload before any request is sent, so the count is complete
        // before any reply decrements it. With two new images it starts at 2, and the second reply
        // brings it to 0 and submits.
        sections = descriptionEditor.getSections();
        for (SectionBean sectionBean : sections) {
            // A tag of "1" marks a section whose url is still a local file path; a successful
            // upload sets the tag to "0".
            if ("image".equals(sectionBean.type) && "1".equals(sectionBean.tag))
                pendingUploads++;
        }
        L.e("submitDescribe: " + pendingUploads);
        boolean didUpload = false;
        // Keeps a reference to this round's callbacks.
        uploadTasks.clear();
        for (SectionBean sectionBean : sections) {
            if ("image".equals(sectionBean.type) && "1".equals(sectionBean.tag)) {
                String fileName = sectionBean.url;
                PictureUploadCallback callback = new PictureUploadCallback(sectionBean);
                uploadTasks.add(callback);
                CommonApi.request(
                        "upfile", callback, "image", 0, new File(fileName));
                didUpload = true;
            }
        }
        // With no description image to upload, no reply will come, so the product is submitted
        // here.
        if (!didUpload) {
            submitProduct();
        }
    }

    private void submitProduct() {
        // Any failed description upload cancels the whole submit. Sections that did upload are
        // already tagged "0", so a retry sends only the failed ones.
        if (failedUploads != 0) {
            loadingLayout.showContent();
            ToastUtils.showToast(AddCommodityActivity.this, R.string.mine_add_commodity_upload_failed);
            failedUploads = 0;
        } else {
            UserApi.EditCommodity product = new UserApi.EditCommodity();
            product.proname = nameEdit.getText().toString().trim();
            product.postage = carriageEdit.getText().toString().trim();
            product.price = priceEdit.getText().toString().trim();
            product.stock = stockEdit.getText().toString().trim();
            product.proimg = picturePath;
            product.cate1 = categorySelector.getLargeClassId();
            product.cate2 = categorySelector.getSmallClassId();
            // Built from the sections snapshot, which by now holds server urls for the uploaded
            // images.
            product.prodescription = buildDescriptionJson();
            product.wai1 = new JSONArray(specSelector.getSizes());
            product.gui1 = new JSONArray(specSelector.getStandards());
            // A description with no sections produces an empty array, which blocks submission.
            if (product.prodescription == null || product.prodescription.length() <= 0) {
                ToastUtils.showLongToast(
                        this, getString(R.string.toast_product_desc_not_empty));
                loadingLayout.showContent();
                return;
            }
            // Add mode posts through IndexApi; edit mode adds the preserved fields and the id and
            // posts through UserApi.
            if (productId == null) {
                IndexApi.request("addpro", addCallback, token, product);
            } else {
                product.start_time = startTime;
                product.end_time = endTime;
                product.fenxiaoid = distributorId;
                product.fenxiaoshopid = distributorShopId;
                product.top = top;
                product.paixu = sortOrder;
                product.id = productId;
                UserApi.request("editProduct", editCallback, token, product);
            }
        }
    }

    /**
     * Turns each section into {type, text} for text, {type, url} for image, or {type} alone for
     * any other type. A section whose JSON cannot be built is left out.
     */
    private JSONArray buildDescriptionJson() {
        JSONArray array = new JSONArray();
        for (SectionBean sectionBean : sections) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", sectionBean.type);
                if ("text".equals(sectionBean.type)) {
                    json.put("text", sectionBean.text);
                } else if ("image".equals(sectionBean.type)) {
                    json.put("url", sectionBean.url);
                }
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Each instance is tied to one description section, so its reply updates that section alone.
     */
    private class PictureUploadCallback implements ApiCallback<UploadFileBean> {

        private SectionBean section;

        public PictureUploadCallback(SectionBean section) {
            this.section = section;
        }

        @Override
        public void onSuccess(UploadFileBean result) {
            // On success the section gets the server url and tag "0", so buildDescriptionJson
            // sends the url and a retry skips this section; a null result leaves the section
            // untouched.
            if (result != null) {
                section.url = result.url;
                section.tag = "0";
            } else {
                failedUploads++;
            }
            pendingUploads--;
            L.e("onApiResult: " + pendingUploads);
            // Whichever reply comes last calls submitProduct, and that method decides from
            // failedUploads whether to send.
            if (pendingUploads <= 0) {
                submitProduct();
            }
        }

        @Override
        public void onFailure(ApiError error) {
            pendingUploads--;
            // A failure still counts as a reply, so the round always ends and submitProduct
            // reports the failure.
            failedUploads++;
            L.e("onApiError: " + pendingUploads);
            if (pendingUploads <= 0) {
                submitProduct();
            }
        }
    }
}
