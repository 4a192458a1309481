/*
 * Screen for an expert's Q&A page, where a visitor builds a question from ordered text, image,
 * video and audio sections in a header above the expert's comment list. Each section lives in
 * `sections`. Results from the text editor, picture selector, audio recorder and media picker
 * callback append or edit a SectionBean and then call refreshSections, which pushes the list to
 * the adapter and the header presenter and swaps the input hint for the section list. EventBus is
 * registered in onCreate and unregistered in onDestroy, and its main-thread subscribers reload the
 * list, clear a sent question, or count finished loads until the loading view can switch to
 * content. Sections are reordered by long-press drag through ItemTouchHelper and removed through a
 * confirm dialog.
 */
package tv.v51.android.ui.Qa;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.SectionBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.comment.SelectPicActivity;
import tv.v51.android.ui.comment.ShowPhotoActivity;
import tv.v51.android.ui.common.VideoViewActivity;
import tv.v51.android.ui.post.create.PostInputTextActivity;
import tv.v51.android.ui.post.create.RecordAudioActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerItemDecoration;

import unnamed.DragStartListener;
import unnamed.ExpertCommentListController;
import unnamed.ExpertAskEvent;
import unnamed.ExpertQuestionFragment;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.ItemTouchCallback;
import unnamed.MediaItem;
import unnamed.MediaPicker;
import unnamed.MediaPickerConfig;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * Implements DragStartListener so the section adapter can hand a long-pressed row to this screen's
 * ItemTouchHelper.
 */
public class QaExpertDetailActivity extends BaseActivity implements View.OnClickListener, DragStartListener{

    private CommonLayout commonLayout;

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private String expertId = "";
    private String expertName = "";

    /**
     * Number of ExpertDetailLoadFinishEvent posts still awaited before the loading state is
     * replaced by content; onNewIntent resets it to 2.
     */
    private int pendingLoads = 2;
    /**
     * onActivityResult branches on these codes; a literal 17 is used alongside them for
     * re-recording an existing audio section, matching the code passed when an audio row is
     * clicked.
     */
    public static final int REQUEST_TEXT = 11;
    public static final int REQUEST_EDIT_TEXT = 12;
    private static final String EXTRA_ID = "id";

    private static final String EXTRA_NAME = "name";
    public static final int REQUEST_PICTURE = 14;
    public static final int REQUEST_VIDEO = 15;
    public static final int REQUEST_AUDIO = 16;

    private ExpertCommentListController listPresenter;
    private ExpertQuestionFragment headerPresenter;
    /**
     * Ordered question sections being composed; created once in initViews and cleared after a
     * question is sent.
     */
    private ArrayList<SectionBean> sections;
    private LinearLayout addLayout;
    private TextView divider;


    private RecyclerView postRecyclerView;
    private SectionAdapter sectionAdapter;
    private ItemTouchHelper touchHelper;
    private TextView createTextHint;
    private View headerView;
    private TextView noticeView;
    private Dialog noticeDialog;
    private TextView noticeTitleView;
    private ProgressDialog progressDialog;


    /**
     * Posted elsewhere when one load finishes; two posts are counted before content is shown.
     */
    public static class ExpertDetailLoadFinishEvent {}

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, since Android requires it to
     * start an activity from outside an activity task.
     */
    public static void start(Context context, String expertId, String expertName) {
        Intent intent = new Intent(context, QaExpertDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_ID, expertId);
        intent.putExtra(EXTRA_NAME, expertName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration stays active until onDestroy unregisters it, so the subscribers below
        // receive events for the whole lifetime of the screen.
        EventBus.getDefault().register(this);
        initViews(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        headerPresenter.checkOrder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_expert_detail;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        commonLayout.showLoading();

        // Two finish events are awaited again for the new expert, so the counter goes back to 2
        // before any new loads start.
        pendingLoads = 2;

        // The id and the header presenter are refreshed here. expertName and the title still hold
        // the values from the first intent.
        expertId = getIntent().getStringExtra(EXTRA_ID);
        // A new header presenter is bound to the same header view, so header work uses the new id.
        headerPresenter = new ExpertQuestionFragment(this, headerView, expertId);
        refreshSections();
        listPresenter.loadExpert(expertId);
    }

    private void initViews(Bundle savedInstanceState) {
        // The id is read before the presenters are built because both take it as a constructor
        // argument.
        expertId = getIntent().getStringExtra(EXTRA_ID);
        expertName = getIntent().getStringExtra(EXTRA_NAME);
        commonLayout = ViewFinder.find(this, R.id.common_layout);

        RecyclerView commentView = ViewFinder.find(this, R.id.elv_comment);
        commentView.setLayoutManager(new LinearLayoutManager(this));

        headerView = LayoutInflater.from(this).inflate(R.layout.activity_expert_detail_header, commentView, false);
        headerPresenter = new ExpertQuestionFragment(this, headerView, expertId);
        listPresenter = new ExpertCommentListController("0", this, expertId, commentView, headerView, commonLayout);

        titleBar.setTitle(getString(R.string.title_name,expertName));
        titleBar.setLeftIconRes(R.drawable.ic_back);

        noticeView = ViewFinder.find(headerView,R.id.qa_notice);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoticeDialog(getString(R.string.ask_notice_title),getString(R.string.ask_notice));
            }
        });

        addLayout = ViewFinder.find(headerView, R.id.add_ll);
        divider = ViewFinder.find(headerView, R.id.line);
        // When the expert shown is the signed-in user, the ask area and its divider are hidden, so
        // nobody composes a question to themselves.
        if (expertId.equals(UserSession.getInstance().getUserId(this))) {
            addLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            addLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        createTextHint = ViewFinder.find(headerView, R.id.tv_create_expert_click_to_input_text);
        createTextHint.setOnClickListener(this);
        postRecyclerView = ViewFinder.find(headerView, R.id.rv_post);
        postRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        postRecyclerView.addItemDecoration(new DividerItemDecoration(this, 10));

        sectionAdapter = new SectionAdapter(this, this);
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_create_post_footer, postRecyclerView, false);
        // The footer is attached before the adapter is set on the RecyclerView, so it is present
        // from the first layout.
        sectionAdapter.addFooterView(footerView);
        postRecyclerView.setAdapter(sectionAdapter);

        // The callback wraps the adapter, so moves made by dragging are applied to the adapter's
        // items.
        ItemTouchCallback callback = new ItemTouchCallback(sectionAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(postRecyclerView);

        ViewFinder.find(headerView, R.id.iv_create_post_text).setOnClickListener(this);
        ViewFinder.find(headerView, R.id.iv_create_post_video).setOnClickListener(this);
        ViewFinder.find(headerView, R.id.iv_create_post_picture).setOnClickListener(this);
        ViewFinder.find(headerView, R.id.iv_create_post_audio).setOnClickListener(this);

        // Only fills an unset list, so an existing list is never replaced here.
        if (sections == null) {
            sections = new ArrayList<>();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results return here, so the section list is left unchanged.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_TEXT) {
            String text = data.getStringExtra("text");

            SectionBean section = new SectionBean();
            section.type = "text";
            section.text = text;

            sections.add(section);

            refreshSections();

        } else if (requestCode == REQUEST_EDIT_TEXT) {
            // The default of -1 marks a missing position, and the edit is skipped in that case.
            int position = data.getIntExtra("position", -1);
            if (position > -1) {
                String text = data.getStringExtra("text");
                sections.get(position).text = text;
                refreshSections();
            }
        }else if(requestCode==REQUEST_PICTURE){
            // Each returned path becomes its own image section, appended in the order the selector
            // returned them.
            List<String> images = data.getStringArrayListExtra("list");

            for (String path : images) {
                SectionBean bean = new SectionBean();
                bean.type = "image";
                bean.url = path;
                sections.add(bean);
            }
            refreshSections();
        }else if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) {
            // Videos are added through the media picker callback.
        }else if (requestCode == REQUEST_AUDIO) {
            String path = data.getStringExtra("audio_path");
            String cover = data.getStringExtra("audio_cover");
            // A missing duration defaults to 0.
            int duration = data.getIntExtra("audio_duration", 0);
            SectionBean section = new SectionBean();
            section.type = "audio";
            section.url = path;
            section.thumb = cover;
            section.duration = duration;
            sections.add(section);
            refreshSections();
        } else if (requestCode == 17) {
            String path = data.getStringExtra("audio_path");
            String cover = data.getStringExtra("audio_cover");
            int duration = data.getIntExtra("audio_duration", 0);
            int position = data.getIntExtra("position", -1);
            if (position > -1) {
                SectionBean section = sections.get(position);
                section.url = path;
                section.thumb = cover;
                section.duration = duration;
                refreshSections();
            }
        }
    }
    private void refreshSections() {
        // An empty list changes nothing here, so the hint or the list stays as it was;
        // showCreateHint handles the empty case.
        if (!sections.isEmpty()) {
            sectionAdapter.setData(sections);

            headerPresenter.setSections(sections);
            // The visibility checks skip setting a state that is already in place.
            if (createTextHint.getVisibility() != View.GONE) {
                createTextHint.setVisibility(View.GONE);
            }
            if (postRecyclerView.getVisibility() != View.VISIBLE) {
                postRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(listPresenter != null){
            listPresenter.unregister();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(listPresenter!=null){
            listPresenter.refresh();
        }
    }

    public static class RefreshAnswerEvent {}

    /**
     * Reloads the comment list on the main thread whenever a RefreshAnswerEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefushAnswerEvent(QaExpertDetailActivity.RefreshAnswerEvent event) {
        listPresenter.loadMore();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExpertDetailLoadFinishEvent(QaExpertDetailActivity.ExpertDetailLoadFinishEvent event) {
        // Counts down, for example 2 to 1 on the first event and 1 to 0 on the second, and only at
        // 0 does the loading view switch to content.
        pendingLoads--;
        if (pendingLoads == 0) {
            commonLayout.showContent();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExpertAskFinish(ExpertAskEvent event) {
        // After a question is sent, its sections are dropped, the list reloads and the empty input
        // hint returns.
        sections.clear();
        listPresenter.loadMore();
        showCreateHint();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from a section row's long press and starts dragging that row.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_create_post_text:
                PostInputTextActivity.startForResult(this, REQUEST_TEXT);
                break;
            case R.id.tv_create_expert_click_to_input_text:
                PostInputTextActivity.startForResult(this, REQUEST_TEXT);
                break;
            case R.id.iv_create_post_picture:
                SelectPicActivity.startForActivity(this, REQUEST_PICTURE, 6, new ArrayList<String>());
                break;
            case R.id.iv_create_post_video:
                //视频
               openMediaPicker();
                break;
            case R.id.iv_create_post_audio:
                RecordAudioActivity.start(this, QaExpertDetailActivity.REQUEST_AUDIO);
                break;
        }
    }

    /**
     * Shows the tap-to-type hint in place of the section list; used when no sections remain.
     */
    private void showCreateHint() {
        createTextHint.setVisibility(View.VISIBLE);
        postRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Binds each SectionBean to a row that shows text or a thumbnail, and handles long-press drag,
     * tap-to-open and delete.
     */
    private static class SectionAdapter extends BaseRecyclerAdapter<SectionBean> {

        private final DragStartListener dragListener;
        private ConfirmDialog deleteDialog;

        public SectionAdapter(Activity context, DragStartListener dragListener) {
            super(context, R.layout.item_create_post_section);
            this.dragListener = dragListener;
            // One confirm dialog is shared by every row; its listener is replaced each time a
            // delete icon is tapped.
            this.deleteDialog = new ConfirmDialog(context, context.getString(R.string.common_dialog_delete_message));
        }

        @Override
        protected void bindItem(final ViewHolder holder, final SectionBean bean, final int position) {
            TextView tvText = holder.getView(R.id.tv_create_post_text);
            TextView tvDes = holder.getView(R.id.search_result_attention);
            ImageView ivSection = holder.getView(R.id.iv_create_post_section);
            ImageView ivType = holder.getView(R.id.iv_create_post_section_type);
            ImageView ivDelete = holder.getView(R.id.iv_create_post_delete);

            ImageView ivCover = holder.getView(R.id.search_result_cover);
            LinearLayout llkeyword = holder.getView(R.id.search_result_context_layout);
            LinearLayout llProduct = holder.getView(R.id.search_result_context_layout_product);
            LinearLayout llInfo = holder.getView(R.id.search_result_context_layout_at);

            // These views are hidden on every bind, so a reused holder never shows them in a
            // section row.
            tvDes.setVisibility(View.GONE);
            ivCover.setVisibility(View.GONE);
            llkeyword.setVisibility(View.GONE);
            llProduct.setVisibility(View.GONE);
            llInfo.setVisibility(View.GONE);

            L.e(bean.thumb+"，"+bean.url);
            // The type string chooses the row layout; a type other than these four leaves the text
            // and image views as they were.
            if ("text".equals(bean.type)) {
                tvText.setText(bean.text);
                tvText.setVisibility(View.VISIBLE);
                ivSection.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
            } else if ("video".equals(bean.type)) {
                // A thumb that exists as a local file is loaded directly; otherwise it is treated
                // as a server path and expanded with ImageUrlBuilder.
                if (new File(bean.thumb).exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, bean.thumb);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, ImageUrlBuilder.getFullUrl(bean.thumb));
                }
                ivType.setImageResource(R.drawable.ic_create_post_video);
                ivSection.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
            } else if ("audio".equals(bean.type)) {
                if (new File(bean.thumb).exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, bean.thumb);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, ImageUrlBuilder.getFullUrl(bean.thumb));
                }
                ivType.setImageResource(R.drawable.ic_create_post_audio);
                ivSection.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
            } else if ("image".equals(bean.type)) {
                if (new File(bean.url).exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, bean.url);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(ivSection, ImageUrlBuilder.getFullUrl(bean.url));
                }
                ivSection.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
            }

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set at tap time, so confirming removes the bean from the row
                    // that was tapped last.
                    deleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            SectionAdapter.this.data.remove(bean);
                            notifyDataSetChanged();
                            deleteDialog.dismiss();
                            // Deleting the last section brings back the input hint through the
                            // owning activity.
                            if (data.isEmpty()) {
                                QaExpertDetailActivity activity = (QaExpertDetailActivity) SectionAdapter.this.context;
                                activity.showCreateHint();
                            }
                        }

                        @Override
                        public void onCancel() {
                            deleteDialog.dismiss();
                        }
                    });
                    // Guards against showing the shared dialog a second time while it is already
                    // open.
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                }
            });

            View container = holder.getView(R.id.fl_create_post_section);
            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    dragListener.onStartDrag(holder);
                    return true;
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("text".equals(bean.type)) {
                        // The index is looked up at click time, so a drag or delete without a
                        // rebind does not point it at a different item.
                        PostInputTextActivity.startForResultWithText((Activity) context, REQUEST_EDIT_TEXT, data.indexOf(bean), bean.text);
                    } else if ("video".equals(bean.type)) {
                        VideoViewActivity.start(context, bean);
                    } else if ("audio".equals(bean.type)) {
                        // Opens the recorder with request code 17 and the section's current index,
                        // which onActivityResult uses to replace that audio section.
                        RecordAudioActivity.start((Activity) context, 17, data.indexOf(bean), bean.url, bean.thumb);
                    } else if ("image".equals(bean.type)) {
                        // The viewer gets a one-item list and starts at index 0, with the path
                        // resolved the same way as the thumbnail.
                        ArrayList<String> list = new ArrayList<String>();
                        if (new File(bean.url).exists()) {
                            list.add(bean.url);
                        } else {
                            list.add(ImageUrlBuilder.getFullUrl(bean.url));
                        }
                        ShowPhotoActivity.start(context, list, 0);
                    }
                }
            });
        }
    }
    /**
     * Shows a one-button notice dialog; the dialog is built and its texts are filled only on the
     * first call and reused afterwards.
     */
    private void showNoticeDialog(String title, String info){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice, null);
        if(noticeDialog==null){
            noticeDialog = new Dialog(this, R.style.CommonDialog);
            noticeDialog.setContentView(view);
            noticeDialog.setCanceledOnTouchOutside(false);
            TextView noticeInfoView = ViewFinder.find(view, R.id.notice_text);
            noticeTitleView = ViewFinder.find(view, R.id.tv_sel_city_item);
            noticeTitleView.setText(title);
            noticeInfoView.setText(info);
        }
        TextView action = ViewFinder.find(view, R.id.tv_dialog_single_choice_cancel);
        action.setText(getString(R.string.ask_notice_ok));
        action.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        // An empty title hides the title view, and a non-empty one sets it and makes it visible
        // again.
        if (TextUtils.isEmpty(title)) {
            noticeTitleView.setVisibility(View.GONE);
        } else {
            noticeTitleView.setText(title);
            noticeTitleView.setVisibility(View.VISIBLE);
        }
        noticeDialog.show();
    }

    /**
     * Picker settings used by openMediaPicker: no camera entry, at most 9 seconds per video and at
     * most 2 videos.
     */
    private boolean showCamera = false;
    private int maxVideoSeconds = 9;
    private int maxVideoCount = 2;
    private boolean enableCrop = true;
    private boolean enableGif = false;
    private boolean enableMultiSelect = true;
    private boolean enablePreview = true;
    /**
     * Replaced by each picker result and handed back to the next picker configuration.
     */
    private List<MediaItem> selectedMedia =new ArrayList<>();
    private int selectedCount =1;
    /**
     * Configures the shared picker for videos from the fields above, then opens it with
     * mediaCallback.
     */
    private void openMediaPicker(){
        MediaPickerConfig config = new MediaPickerConfig();
        //选择视频
        config.setMediaType(2);
        config.setSelectMode(0);
        config.setShowCamera(showCamera);
        config.setCompressEnabled(true);
        config.setCheckNumberMode(true);
        //视频选择最大时长
        config.setMaxVideoSeconds(maxVideoSeconds);
        //可选视频最大个数
        config.setMaxSelect(maxVideoCount);
        config.setCropEnabled(enableCrop);
        config.setGifEnabled(enableGif);
        config.setPreviewEnabled(enablePreview);
        config.setMultiSelect(enableMultiSelect);
        config.setMinSelectCount(1);
        config.setSpanCount(4);
        // The previous selection is passed in along with the rest of the configuration.
        config.setSelectedMedia(selectedMedia);

        config.setSelectedCount(selectedCount);

        // init is called before getInstance, so the picker uses this configuration.
        MediaPicker.init(config);
        MediaPicker.getInstance().pick(QaExpertDetailActivity.this, mediaCallback);
    }
    private MediaPicker.MediaCallback mediaCallback = new MediaPicker.MediaCallback() {
        @Override
        public void onSelected(List<MediaItem> mediaItems) {
            selectedMedia = mediaItems;
            Log.i("callBack_result", selectedMedia.size() + "");
            if(selectedMedia!=null){
                // Only the first picked item becomes a section, even though the picker allows more
                // than one.
                File videoFile = new File(selectedMedia.get(0).getPath());
                File videoThumbFile = null;
                try {
                    Bitmap thumbnail = ImageUrlBuilder.createVideoThumbnail(videoFile.getPath());
                    if (thumbnail == null) {
                        // No frame could be read from the file, so there is no thumbnail to save.
                        return;
                    }
                    // The thumbnail is saved under a name that includes the current time in
                    // milliseconds, so repeated picks do not reuse one name.
                    videoThumbFile = FileUtils.saveBitmap(thumbnail, "video" + System.currentTimeMillis());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                SectionBean vBean = new SectionBean();
                vBean.type = "video";
                // Saving the thumbnail succeeded, so videoThumbFile is set here.
                vBean.thumb = videoThumbFile.getPath();
                vBean.url = selectedMedia.get(0).getPath();
                // The new video section goes at the end of the list and shows up after
                // refreshSections.
                sections.add(vBean);
                refreshSections();
            }
        }
    };
}
