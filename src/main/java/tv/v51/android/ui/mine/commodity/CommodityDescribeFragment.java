/*
 * Edits a commodity's cover picture and an ordered list of text and image description sections.
 * Clicks start picker or text-input screens with request codes, and onActivityResult turns their
 * results into a new picPath or changes to the sections list. refreshSections then hands the list
 * to SectionAdapter and swaps the hint for the list. Each row can be deleted after confirmation,
 * opened for editing or preview, and dragged by long press through ItemTouchHelper. The caller
 * reads or preloads the picture and sections through the public getters and setters, and
 * picChanged records whether the cover was picked or deleted.
 */
package tv.v51.android.ui.mine.commodity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.base.BaseActivity2;
import tv.v51.android.model.SectionBean;
import tv.v51.android.ui.comment.SelectPicActivity;
import tv.v51.android.ui.comment.ShowPhotoActivity;
import tv.v51.android.ui.post.create.PostInputTextActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerItemDecoration;
import tv.v51.android.view.FullyLinearLayoutManager;

import unnamed.DragStartListener;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.ItemTouchCallback;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class CommodityDescribeFragment extends BaseActivity2 implements View.OnClickListener, unnamed.DragStartListener {
    /**
     * Request codes sent with the started screens and matched in onActivityResult; each must
     * differ from the others.
     */
    public static final int REQUEST_EDIT_TEXT = 12;
    public static final int REQUEST_ADD_TEXT = 21;
    public static final int REQUEST_ADD_PIC = 22;
    public static final int REQUEST_ADD_PICS = 23;

    private ImageView picView;
    private ImageView deletePicView;
    private TextView describeHint;
    private RecyclerView describeList;
    private SectionAdapter sectionAdapter;
    private ItemTouchHelper dragHelper;

    /**
     * A local file path after a pick, the value given to setPicPath, or empty after a delete.
     */
    private String picPath = "";
    /**
     * getSections returns this list itself, so callers see the sections as they stand after adds
     * and edits.
     */
    private List<SectionBean> sections = new ArrayList<>();
    /**
     * Set to true by a pick or a delete; setPicPath leaves it alone, so loading an existing cover
     * does not count as a change.
     */
    private boolean picChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != activity)
            initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_EDIT_TEXT:
                    // -1 marks a result without a position; any other value must still index into
                    // sections, since the position is looked up when the row is tapped.
                    int position = data.getIntExtra("position", -1);
                    if (position > -1) {
                        SectionBean bean = sections.get(position);
                        bean.text = data.getStringExtra("text");
                        refreshSections();
                    }
                    break;

                // New text is always appended as the last section.
                case REQUEST_ADD_TEXT:
                    String text = data.getStringExtra("text");
                    SectionBean sectionText = new SectionBean();
                    sectionText.type = "text";
                    sectionText.text = text;
                    sections.add(sectionText);
                    refreshSections();
                    break;

                case REQUEST_ADD_PIC:
                    ArrayList<String> pic = data.getStringArrayListExtra("list");
                    if (null != pic && pic.size() > 0) {
                        picPath = pic.get(0);
                        ImageLoader.getInstance().loadImage(picView, "file://" + picPath);
                        deletePicView.setVisibility(View.VISIBLE);
                        picChanged = true;
                    }
                    break;

                case REQUEST_ADD_PICS:
                    ArrayList<String> pics = data.getStringArrayListExtra("list");
                    // Each path is checked on its own: a too-large file gets a toast and is
                    // skipped, others become image sections tagged "1" to mark a local file.
                    // Example: three picks with one too large add two sections and show one toast.
                    for (String pathUrl : pics) {
                        SectionBean sectionPic = new SectionBean();
                        sectionPic.type = "image";
                        sectionPic.url = pathUrl;
                        sectionPic.tag = "1";
                        if (FileUtils.isTooLarge(pathUrl)) {
                            ToastUtils.showShort(activity, R.string.common_picture_less_than_5m_hint);
                        } else {
                            sections.add(sectionPic);
                        }
                    }
                    // Called even when every picture was skipped; refreshSections then changes
                    // nothing if the list is still empty.
                    refreshSections();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_commodity_pic:
                // Asks the picker for a single picture, which becomes the cover.
                SelectPicActivity.startForActivity(activity, REQUEST_ADD_PIC, 1, new ArrayList<String>());
                break;
            case R.id.iv_add_commodity_del_pic:
                // Restores the placeholder and marks the cover as changed, so the caller can tell
                // a removal from no change.
                deletePicView.setVisibility(View.GONE);
                picView.setImageResource(R.drawable.ic_ecosphere_create_sel_pic);
                picPath = "";
                picChanged = true;
                break;
            // The hint text and the text icon both add a new text section.
            case R.id.tv_add_commodity_describe:
                PostInputTextActivity.startForResult(activity, REQUEST_ADD_TEXT);
                break;
            case R.id.iv_add_commodity_describe_text:
                PostInputTextActivity.startForResult(activity, REQUEST_ADD_TEXT);
                break;
            case R.id.iv_add_commodity_describe_pic:
                // Up to 6 pictures per request; each becomes its own image section.
                SelectPicActivity.startForActivity(activity, REQUEST_ADD_PICS, 6, new ArrayList<String>());
                break;
        }
    }

    private void initViews() {
        /**
         * 初始化商品标图
         */
        picView = ViewFinder.find(activity, R.id.iv_add_commodity_pic);
        deletePicView = ViewFinder.find(activity, R.id.iv_add_commodity_del_pic);
        picView.setOnClickListener(this);
        deletePicView.setOnClickListener(this);

        /**
         * 初始化商品描述
         */
        describeHint = ViewFinder.find(activity, R.id.tv_add_commodity_describe);
        describeHint.setOnClickListener(this);
        ViewFinder.find(activity, R.id.iv_add_commodity_describe_text).setOnClickListener(this);
        ViewFinder.find(activity, R.id.iv_add_commodity_describe_pic).setOnClickListener(this);
        describeList = ViewFinder.find(activity, R.id.rv_commodity_describe);
        describeList.setLayoutManager(new FullyLinearLayoutManager(activity));
        describeList.addItemDecoration(new DividerItemDecoration(activity, 10));
        sectionAdapter = new SectionAdapter(activity, this);
        describeList.setAdapter(sectionAdapter);
        // The callback wraps the adapter; in the shown code a drag starts only from a long press
        // through onStartDrag.
        ItemTouchHelper.Callback callback = new ItemTouchCallback(sectionAdapter);
        dragHelper = new ItemTouchHelper(callback);
        dragHelper.attachToRecyclerView(describeList);

        // Shows any sections already present; with none, the hint stays as laid out.
        refreshSections();
    }

    /**
     * Handles only the non-empty case, so it never brings the hint back; showEmptyHint does that
     * after the last row is deleted.
     */
    private void refreshSections() {
        if (!sections.isEmpty()) {
            sectionAdapter.setData(sections);
            if (describeHint.getVisibility() != View.GONE)
                describeHint.setVisibility(View.GONE);
            if (describeList.getVisibility() != View.VISIBLE)
                describeList.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyHint() {
        describeHint.setVisibility(View.VISIBLE);
        describeList.setVisibility(View.GONE);
    }

    public String getPicPath() {
        return picPath;
    }

    public boolean isPicChanged() {
        return picChanged;
    }

    public void setPicChanged(boolean picChanged) {
        this.picChanged = picChanged;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
        ImageLoader.getInstance().loadImage(picView, ImageUrlBuilder.build(this.picPath));
    }

    public List<SectionBean> getSections() {
        return sections;
    }

    /**
     * Appends to the current sections rather than replacing them.
     */
    public void addSections(List<SectionBean> newSections) {
        sections.addAll(newSections);
        refreshSections();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        dragHelper.startDrag(viewHolder);
    }

    private class SectionAdapter extends BaseRecyclerAdapter<SectionBean> {
        private final DragStartListener dragListener;
        /**
         * One dialog per adapter; each delete tap rebinds its confirm listener to the tapped row
         * before showing it.
         */
        private ConfirmDialog deleteDialog;

        public SectionAdapter(Activity activity, DragStartListener dragListener) {
            super(activity, R.layout.item_create_post_section);
            this.dragListener = dragListener;
            deleteDialog = new ConfirmDialog(activity, activity.getString(R.string.common_dialog_delete_message));
        }

        @Override
        protected void bindItem(ViewHolder holder, final SectionBean bean, final int position) {
            TextView textView = holder.getView(R.id.tv_create_post_text);
            ImageView imageView = holder.getView(R.id.iv_create_post_section);
            ImageView labelView = holder.getView(R.id.iv_create_post_section_type);
            ImageView deleteView = holder.getView(R.id.iv_create_post_delete);
            // The type label is hidden on every row.
            labelView.setVisibility(View.GONE);

            if ("text".equals(bean.type)) {
                textView.setText(bean.text);
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            } else if ("image".equals(bean.type)) {
                // Tag "1" marks a freshly picked local file; other image sections are treated as
                // stored paths and built into a URL.
                if ("1".equals(bean.tag)) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(imageView, "file://" + bean.url);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(imageView, ImageUrlBuilder.build(bean.url));
                }
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            }

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Removes by object, not by the bound position, so it still hits the
                            // right row after drags have reordered the list.
                            data.remove(bean);
                            notifyDataSetChanged();
                            deleteDialog.dismiss();
                            if (data.isEmpty())
                                showEmptyHint();
                        }

                        @Override
                        public void onCancel() {
                            deleteDialog.dismiss();
                        }
                    });
                    // Keeps a second tap from showing the already open dialog again.
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                }
            });

            View container = holder.getView(R.id.fl_create_post_section);
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    dragListener.onStartDrag(holder);
                    // Returning true consumes the long press, so the row's click handler does not
                    // also run.
                    return true;
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("text".equals(bean.type)) {
                        // The row's current position travels with the request and comes back in
                        // REQUEST_EDIT_TEXT to find the section to update.
                        PostInputTextActivity.startForResultWithText((Activity) context, REQUEST_EDIT_TEXT,
                            data.indexOf(bean), bean.text);
                    } else if ("image".equals(bean.type)) {
                        // The preview gets a one-item list and starts at index 0.
                        ArrayList<String> pics = new ArrayList<>();
                        pics.add(bean.url);
                        ShowPhotoActivity.start(activity, pics, 0);
                    }
                }
            });
        }
    }
}
