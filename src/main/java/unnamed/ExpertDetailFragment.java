/*
 * Shows an expert's detail screen. Its header lets the viewer draft a question as an ordered list
 * of text, image, audio and video sections, and the expert's answer list sits below it, handled by
 * ExpertCommentListLoader. Sections come in from child activities through onActivityResult and
 * from the media picker callback. Each add or edit changes the shared sections list, and
 * refreshSections then pushes that list to SectionAdapter and ExpertQuestionFragment. The content
 * layout appears only after two DetailLoadFinishEvent posts arrive on the EventBus, and an
 * ExpertAskEvent clears the draft and asks for more answers.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.SectionBean;
import tv.v51.android.ui.comment.SelectPicActivity;
import tv.v51.android.ui.comment.ShowPhotoActivity;
import tv.v51.android.ui.common.VideoViewActivity;
import tv.v51.android.ui.post.create.PostInputTextActivity;
import tv.v51.android.ui.post.create.RecordAudioActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerItemDecoration;

import wxc.android.logwriter.L;

public class ExpertDetailFragment extends LazyFragment implements View.OnClickListener, DragStartListener {
    private static final String ARG_ID = "id";
    private static final String ARG_NAME = "name";
    private static final String ARG_ZHUAN = "ifzhuan";
    private RecyclerView postList;
    private TextView emptyHint;
    private ItemTouchHelper itemTouchHelper;
    private ArrayList<SectionBean> sections;
    private SectionAdapter sectionAdapter;
    private View headerView;
    private ExpertQuestionFragment questionHeader;
    private String expertId = "";
    private String expertName = "";
    private ProgressDialog progressDialog;
    private Dialog noticeDialog;
    private TextView dialogTitle, noticeView;
    private LinearLayout addLayout;
    private TextView dividerView;
    private Handler handler;
    private ExpertCommentListLoader answerPresenter;
    private CommonLayout commonLayout;
    private String zhuanType;
    /**
     * Counts the DetailLoadFinishEvent posts still expected before content is shown. It starts at
     * 2, and onDetailLoadFinishEvent calls showContent only when it reaches exactly 0.
     */
    private int pendingLoads = 2;

    /**
     * 上传图片、语音
     */
    public static final int REQUEST_TEXT = 11;
    /**
     * The edit request codes carry a position in sections back through the result Intent, so the
     * matching branch can change an existing bean instead of appending one.
     */
    public static final int REQUEST_EDIT_TEXT = 12;
    public static final int REQUEST_PICTURE = 14;
    public static final int REQUEST_VIDEO = 15;
    public static final int REQUEST_AUDIO = 16;
    public static final int REQUEST_EDIT_AUDIO = 17;

    //视频参数
    private boolean allowCamera = false;
    /**
     * openMediaPicker copies these picker settings into MediaPickerConfig on every call: images
     * are off and video is on, with selection bounded by minSelect and maxSelect.
     */
    private int maxSelect = 9;
    private int minSelect = 2;
    private boolean allowImage = false;
    private boolean allowVideo = true;
    private boolean allowGif = true;
    private boolean allowCompress = true;
    /**
     * Holds the picker's last selection and is handed back as the preselected media the next time
     * openMediaPicker runs.
     */
    private List<MediaItem> selectedMedia = new ArrayList<>();
    private int selectMode = 1;

    /**
     * Turns the picker's selection into one video section. Only the first item is used: a
     * thumbnail bitmap is taken from its file and saved through FileUtils, and the new section
     * keeps both the saved thumbnail path and the original video path.
     */
    private MediaPicker.MediaCallback mediaCallback = new MediaPicker.MediaCallback() {
        @Override
        public void onSelected(List<MediaItem> items) {
            selectedMedia = items;

            Log.i("callBack_result", selectedMedia.size() + "");

            if (selectedMedia != null) {
                File file = new File(selectedMedia.get(0).getPath());
                File file1 = null;
                try {
                    // The file name takes the current time in milliseconds so that each thumbnail
                    // gets its own file.
                    Bitmap thumbnail = ImageUrlBuilder.createVideoThumbnail(file.getPath());
                    if (thumbnail == null) {
                        // No frame could be read from the file, so there is no thumbnail to save.
                        return;
                    }
                    file1 = FileUtils.saveBitmap(thumbnail, "video" + System.currentTimeMillis());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                SectionBean newBean = new SectionBean();
                SectionBean bean = new SectionBean();
                bean.type = "video";
                bean.thumb = file1.getPath();
                bean.url = selectedMedia.get(0).getPath();
                // The pattern matches the activity-result branches: append to sections, then call
                // refreshSections so the adapter and the question header see the new list.
                sections.add(bean);
                refreshSections();
            }
        }
    };

    /**
     * Packs the three values into the fragment arguments, and onCreateView reads them back from
     * there. A fragment built without these arguments would find getArguments() returning null.
     */
    public static ExpertDetailFragment newInstance(String expertId, String expertName, String ifzhuan) {
        ExpertDetailFragment fragment = new ExpertDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, expertId);
        args.putString(ARG_NAME, expertName);
        args.putString(ARG_ZHUAN, ifzhuan);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_expert_detail, container, false);
        // Registration here is paired with unregister in onDestroyView, so the two @Subscribe
        // handlers run only while the view exists.
        EventBus.getDefault().register(this);
        expertId = getArguments().getString(ARG_ID);
        expertName = getArguments().getString(ARG_NAME);
        zhuanType = getArguments().getString(ARG_ZHUAN);
        initViews(v, savedInstanceState);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // answerPresenter is created in initViews, so this depends on onCreateView having run for
        // this view.
        answerPresenter.unregister();
        super.onDestroyView();
    }

    @Override
    public void initData() {
        // Only marks the lazy fragment as initialized; no request is started here.
        setDataInitialized(true);
    }

    @Override
    public void cancelInit() {

    }

    private void initViews(View v, Bundle savedInstanceState) {
        commonLayout = ViewFinder.find(v, R.id.common_layout);
        RecyclerView rvExpertList = ViewFinder.find(v, R.id.elv_comment);
        rvExpertList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The header is inflated with the answer RecyclerView as parent but is not attached to it.
        // The same view is passed to both ExpertQuestionFragment and ExpertCommentListLoader, so
        // they share its widgets.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_expert_detail_header, rvExpertList, false);
        questionHeader = new ExpertQuestionFragment(getActivity(), headerView, expertId);

        answerPresenter = new ExpertCommentListLoader("1", getActivity(), expertId, rvExpertList, headerView, commonLayout);

        noticeView = ViewFinder.find(headerView, R.id.qa_notice);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNoticeDialog(getString(R.string.ask_notice_title), getString(R.string.ask_notice));

            }
        });
        addLayout = ViewFinder.find(headerView, R.id.add_ll);
        dividerView = ViewFinder.find(headerView, R.id.line);

        // When the signed-in user's id matches expertId, the ask controls and their divider are
        // hidden; otherwise both are shown.
        if (expertId.equals(UserSession.getInstance().getUserId(getActivity()))) {
            addLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            addLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

        emptyHint = ViewFinder.find(headerView, R.id.tv_create_expert_click_to_input_text);
        emptyHint.setOnClickListener(this);
        postList = ViewFinder.find(headerView, R.id.rv_post);
        postList.setLayoutManager(new LinearLayoutManager(getActivity()));
        postList.addItemDecoration(new DividerItemDecoration(getActivity(), 10));
        sectionAdapter = new SectionAdapter(getActivity(), ExpertDetailFragment.this);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_create_post_footer, postList, false);
        sectionAdapter.addFooterView(footerView);
        postList.setAdapter(sectionAdapter);
        // ItemTouchCallback works on the section adapter. Drags start through onStartDrag, which
        // each row's long-press listener calls.
        ItemTouchHelper.Callback callback = new ItemTouchCallback(sectionAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(postList);

        ViewFinder.find(headerView, R.id.iv_create_post_text).setOnClickListener(this);
        ViewFinder.find(headerView, R.id.iv_create_post_video).setOnClickListener(this);
        ViewFinder.find(headerView, R.id.iv_create_post_picture).setOnClickListener(this);
        ViewFinder.find(headerView, R.id.iv_create_post_audio).setOnClickListener(this);
        // An existing list is kept, so drafted sections survive the view being rebuilt while the
        // same fragment instance lives on.
        if (sections == null) {
            sections = new ArrayList<>();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. Each branch reads its extras from data only
        // after this check.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == REQUEST_TEXT) {
                String text = data.getStringExtra("text");
                SectionBean bean = new SectionBean();
                bean.type = "text";
                bean.text = text;
                sections.add(bean);
                refreshSections();
            } else if (requestCode == REQUEST_EDIT_TEXT) {
                // The position is the one the editor was started with, taken from the tapped row's
                // indexOf lookup. A value of -1, meaning missing or not found, skips the update.
                int position = data.getIntExtra("position", -1);
                if (position > -1) {
                    sections.get(position).text = data.getStringExtra("text");
                    refreshSections();
                }
            } else if (requestCode == REQUEST_PICTURE) {
                // Adds one image section per returned path, in the returned order, and then
                // refreshes once for the whole batch.
                List<String> paths = data.getStringArrayListExtra("list");
                for (String path : paths) {
                    SectionBean bean = new SectionBean();
                    bean.type = "image";
                    bean.url = path;
                    sections.add(bean);
                }
                refreshSections();
            } else if (requestCode == REQUEST_VIDEO) {

            } else if (requestCode == REQUEST_AUDIO) {
                String path = data.getStringExtra("audio_path");
                String cover = data.getStringExtra("audio_cover");
                // The duration defaults to 0 seconds when the recorder sends none.
                int sec = data.getIntExtra("audio_duration", 0);
                SectionBean bean = new SectionBean();
                bean.type = "audio";
                bean.url = path;
                bean.thumb = cover;
                bean.duration = sec;
                sections.add(bean);
                refreshSections();
            } else if (requestCode == REQUEST_EDIT_AUDIO) {
                String path = data.getStringExtra("audio_path");
                String cover = data.getStringExtra("audio_cover");
                int sec = data.getIntExtra("audio_duration", 0);
                int position = data.getIntExtra("position", -1);
                if (position > -1) {
                    // Changes the existing bean in place, so its type and its place in the list
                    // stay the same.
                    SectionBean bean = sections.get(position);
                    bean.url = path;
                    bean.thumb = cover;
                    bean.duration = sec;
                    refreshSections();
                }
            }

        }
    }


    /**
     * Pushes the current list to the adapter and to the question header, then swaps the empty hint
     * for the list. An empty list changes nothing here; the empty state is restored through
     * showEmptyView instead.
     */
    public void refreshSections() {
        if (!sections.isEmpty()) {
            sectionAdapter.setData(sections);
            questionHeader.setSections(sections);
            if (emptyHint.getVisibility() != View.GONE) {
                emptyHint.setVisibility(View.GONE);
            }
            if (postList.getVisibility() != View.VISIBLE) {
                postList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each finished load posts one event. From the starting value of 2, the first event leaves 1
     * and does nothing; the second brings it to 0, and the shared CommonLayout switches to
     * content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDetailLoadFinishEvent(DetailLoadFinishEvent event) {
        pendingLoads--;
        if (pendingLoads == 0) {
            commonLayout.showContent();
        }
    }

    /**
     * After a question is sent, the draft list is cleared, answers are fetched again through
     * loadMore, and the composer falls back to its empty hint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExpertAskFinish(ExpertAskEvent event) {
        sections.clear();
        answerPresenter.loadMore();
        showEmptyView();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Called from a row's long press; the holder goes to ItemTouchHelper so the row can be
        // dragged into a new order.
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public void onClick(View v) {
        // The text icon and the empty hint both open the text editor with REQUEST_TEXT. The
        // picture picker gets a fixed 6 and an empty preselected list. Video goes through
        // openMediaPicker, and its result arrives in mediaCallback rather than in
        // onActivityResult.
        switch (v.getId()) {
            case R.id.iv_create_post_text:
            case R.id.tv_create_expert_click_to_input_text:
                PostInputTextActivity.startForResult(ExpertDetailFragment.this, REQUEST_TEXT);
                break;
            case R.id.iv_create_post_picture:
                SelectPicActivity.startForFragment(ExpertDetailFragment.this, REQUEST_PICTURE, 6, new ArrayList<String>());
                break;
            case R.id.iv_create_post_audio:
                RecordAudioActivity.start(ExpertDetailFragment.this, REQUEST_AUDIO);
                break;
            case R.id.iv_create_post_video:
                openMediaPicker();
                break;

        }
    }

    /**
     * Reverses the visibility swap made by refreshSections and leaves the adapter data untouched.
     */
    private void showEmptyView() {
        emptyHint.setVisibility(View.VISIBLE);
        postList.setVisibility(View.GONE);
    }

    /**
     * Creates the dialog and sets its body text only on the first call. The title view found then
     * is reused, and on every call it gets the new title or is hidden when the title is empty.
     */
    private void showNoticeDialog(String title, String content) {

        View v = null;
        v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notice, null);
        if (noticeDialog == null) {

            noticeDialog = new Dialog(getActivity(), R.style.CommonDialog);

            noticeDialog.setContentView(v);
            noticeDialog.setCanceledOnTouchOutside(false);

            TextView noticeText = ViewFinder.find(v, R.id.notice_text);
            dialogTitle = ViewFinder.find(v, R.id.tv_sel_city_item);
            dialogTitle.setText(title);
            noticeText.setText(content);
        }
        TextView cancel = ViewFinder.find(v, R.id.tv_dialog_single_choice_cancel);
        cancel.setText(getString(R.string.ask_notice_ok));
        cancel.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_e84064));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();

            }
        });

        if (TextUtils.isEmpty(title)) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setText(title);
            dialogTitle.setVisibility(View.VISIBLE);
        }
        noticeDialog.show();
    }

    /**
     * Adapter for the drafted sections. A row click opens the viewer or editor for that section's
     * type, a long press starts a drag, and the delete icon removes the row only after
     * confirmation.
     */
    private class SectionAdapter extends BaseRecyclerAdapter<SectionBean> {
        private final DragStartListener dragListener;
        private ConfirmDialog deleteDialog;

        public SectionAdapter(Activity activity, DragStartListener dragListener) {
            super(activity, R.layout.item_create_post_section);
            this.dragListener = dragListener;
            // One ConfirmDialog serves the whole adapter. Its listener is replaced on each delete
            // tap, so a confirmation always acts on the row tapped last.
            deleteDialog = new ConfirmDialog(activity, activity.getString(R.string.common_dialog_delete_message));
        }

        @Override
        protected void bindItem(ViewHolder holder, SectionBean item, int position) {
            TextView tvText = holder.getView(R.id.tv_create_post_text);
            ImageView ivSection = holder.getView(R.id.iv_create_post_section);
            ImageView ivType = holder.getView(R.id.iv_create_post_section_type);
            ImageView deleteView = holder.getView(R.id.iv_create_post_delete);
            L.e(item.thumb + "，" + item.url);
            if ("text".equals(item.type)) {
                tvText.setText(item.text);
                tvText.setVisibility(View.VISIBLE);
                ivSection.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
            } else if ("video".equals(item.type)) {
                // A path that exists on disk is loaded as it is, and any other path is expanded by
                // ImageUrlBuilder.buildUrl before loading. Video and audio rows use thumb for
                // this, and image rows use url.
                if (new File(item.thumb).exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, item.thumb);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, ImageUrlBuilder.buildUrl(item.thumb));
                }
                ivType.setImageResource(R.drawable.ic_create_post_video);
                ivSection.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
            } else if ("audio".equals(item.type)) {
                if (new File(item.thumb).exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, item.thumb);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, ImageUrlBuilder.buildUrl(item.thumb));
                }
                ivType.setImageResource(R.drawable.ic_create_post_audio);
                ivSection.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
            } else if ("image".equals(item.type)) {
                if (new File(item.url).exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, item.url);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, ImageUrlBuilder.buildUrl(item.url));
                }
                ivSection.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
            }

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Removes the item from the adapter's own data list, and the same list
                            // is then checked for emptiness to bring back the hint.
                            data.remove(item);
                            notifyDataSetChanged();
                            deleteDialog.dismiss();
                            if (data.isEmpty()) {
                                showEmptyView();
                            }
                        }

                        @Override
                        public void onCancel() {
                            deleteDialog.dismiss();
                        }
                    });
                    // Skips show when the dialog is already open, for example after a quick second
                    // tap.
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                }
            });
            View root = holder.getView(R.id.fl_create_post_section);
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true so the long press is consumed and the row's click listener does
                    // not also fire.
                    dragListener.onStartDrag(holder);
                    return true;
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("text".equals(item.type)) {
                        // The position passed here is looked up when tapped, comes back with
                        // REQUEST_EDIT_TEXT and picks the section to update.
                        PostInputTextActivity.startForResultWithText(ExpertDetailFragment.this, REQUEST_EDIT_TEXT, sections.indexOf(item), item.text);
                    } else if ("video".equals(item.type)) {
                        VideoViewActivity.start(context, item);
                    } else if ("audio".equals(item.type)) {
                        RecordAudioActivity.start(ExpertDetailFragment.this, REQUEST_EDIT_AUDIO, sections.indexOf(item), item.url, item.thumb);
                    } else if ("image".equals(item.type)) {
                        // The photo viewer gets a one-item list opened at index 0, and the path
                        // follows the same local-or-remote rule as bindItem.
                        ArrayList<String> showItems = new ArrayList<>();
                        if (new File(item.url).exists()) {
                            showItems.add(item.url);
                        } else {
                            showItems.add(ImageUrlBuilder.buildUrl(item.url));
                        }
                        ShowPhotoActivity.start(context, showItems, 0);
                    }
                }
            });
        }
    }

    /**
     * Empty marker event; each post of it counts pendingLoads down by one.
     */
    public static class DetailLoadFinishEvent {

    }

    /**
     * Builds a fresh config from the fields on every call and reinitializes MediaPicker before
     * pick, so the current selectedMedia appears preselected. The selection comes back through
     * mediaCallback.
     */
    private void openMediaPicker() {
        MediaPickerConfig config = new MediaPickerConfig();
        config.setMediaType(2);
        config.setCopyMode(0);
        config.setShowCamera(allowCamera);
        config.setPreviewEnabled(true);
        config.setCropEnabled(true);
        config.setMaxSelect(maxSelect);
        config.setMinSelect(minSelect);
        config.setShowImage(allowImage);
        config.setShowVideo(allowVideo);
        config.setCompress(allowCompress);
        config.setShowGif(allowGif);
        config.setVideoQuality(1);
        config.setSpanCount(4);
        config.setSelectedMedia(selectedMedia);
        config.setSelectMode(selectMode);
        MediaPicker.init(config);

        MediaPicker.getInstance().pick(getActivity(), mediaCallback);
    }

}
