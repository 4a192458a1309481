/*
 * Lets the user read a question and build an answer to it as an ordered list of sections: text,
 * image, video and audio. The four buttons and the empty prompt open editors or pickers for a
 * result. onActivityResult and the video picker callback add or update SectionBean entries in the
 * shared sections list, and refreshSections pushes that list to the adapter and to the
 * AnswerPublisher. In SectionAdapter, each row can be deleted after a confirm dialog, dragged by
 * long press through the ItemTouchHelper, or tapped to edit or view it. EventBus events count down
 * pending loads before the main view appears, and clear the draft once an answer is published.
 */
package tv.v51.android.ui.Qa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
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
import java.util.Locale;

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
import tv.v51.android.ui.share.ShareDialog;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerItemDecoration;

import unnamed.MediaPicker;
import unnamed.MediaPickerConfig;
import unnamed.MediaItem;
import unnamed.ExpertAnswerEvent;
import unnamed.QaDetailLoadEvent;
import unnamed.ImageLoader;
import unnamed.ExpertAnswerPanel;
import unnamed.AnswerPublisher;
import unnamed.FileUtils;
import unnamed.ImageUrlBuilder;
import unnamed.ViewFinder;
import unnamed.DragStartListener;
import unnamed.ItemTouchCallback;

import wxc.android.logwriter.L;

public class QaDetailActivity extends BaseActivity implements View.OnClickListener, DragStartListener {

    /**
     * Request codes given to the screens this activity launches; onActivityResult picks its branch
     * by them. REQUEST_EDIT_TEXT and the audio-edit code 17 also expect a "position" extra back,
     * naming the section to change.
     */
    public static final int REQUEST_CREATE_TEXT = 11;
    public static final int REQUEST_EDIT_TEXT = 12;
    public static final int REQUEST_PICK_IMAGE = 14;
    public static final int REQUEST_PICK_VIDEO = 15;
    public static final int REQUEST_RECORD_AUDIO = 16;
    /**
     * Intent extra keys; start writes them and initViews reads them back into the fields below.
     */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_IF_GUAKAI = "ifguakai";
    private static final String EXTRA_ZHUAN_ID = "zhuan_id";
    private static final String EXTRA_IF_HUI = "ifhui";
    private static final String EXTRA_BEAN = "bean";
    /**
     * Copied from the launching intent. qaId keys the AnswerPublisher and the share link, and goes
     * to ExpertAnswerPanel with the other three flags.
     */
    private String qaId,zhuanId,ifGuakai,ifHui,qaName;
    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    /**
     * Picker settings that openVideoPicker copies into a fresh MediaPickerConfig on every call;
     * selectedMedia is replaced by each pick result and passed back in on the next pick.
     */
    private boolean cropEnabled = false;
    private int maxSelectCount = 9;
    private int gridColumns = 2;
    private boolean showCamera = true;
    private boolean previewEnabled = false;
    private boolean saveToGallery = true;
    private boolean compressEnabled = true;
    private List<MediaItem> selectedMedia = new ArrayList<>();
    private int selectionMode = 1;


    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, because Android requires a
     * new task to start an activity from outside one.
     */
    public static void start(Context context, String id, String name,String ifguakai,String zhuan_id,String ifhui) {
        Intent intent = new Intent(context, QaDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_IF_GUAKAI, ifguakai);
        intent.putExtra(EXTRA_ZHUAN_ID, zhuan_id);
        intent.putExtra(EXTRA_IF_HUI, ifhui);
        context.startActivity(intent);
    }

    private ExpertAnswerPanel qaDetailPresenter;
    /**
     * Assigned only in onNewIntent, where it takes the new question id.
     */
    private String currentId = "";
    private AnswerPublisher sectionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before initViews means events posted while the presenters are built are
        // already delivered to this activity.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qa_detail;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below read the new extras instead of the original
        // ones.
        setIntent(intent);
        // Resets the load countdown, so the main view becomes visible again only after three more
        // QaDetailLoadEvents.
        pendingLoads = 3;
        currentId = getIntent().getStringExtra("id");
        qaId = currentId;
        qaName = getIntent().getStringExtra(EXTRA_NAME);
        // A new publisher for the new question id; refreshSections then hands it the current
        // sections, but only if the list is not empty.
        sectionPresenter = new AnswerPublisher(this, qaId);
        refreshSections();
        titleBar.setTitle(qaName+"的提问");
        qaDetailPresenter.reloadAnswer(currentId);
    }

    private RecyclerView recyclerView;
    private SectionAdapter sectionAdapter;
    private ArrayList<SectionBean> sections;
    private ItemTouchHelper itemTouchHelper;
    private TextView emptyTextView;

    private ShareDialog shareHelper;

    private void initViews() {
        qaId = getIntent().getStringExtra(EXTRA_ID);
        qaName = getIntent().getStringExtra(EXTRA_NAME);
        ifGuakai = getIntent().getStringExtra(EXTRA_IF_GUAKAI);
        zhuanId = getIntent().getStringExtra(EXTRA_ZHUAN_ID);
        ifHui = getIntent().getStringExtra(EXTRA_IF_HUI);
        // Kept so onQaDetailLoadFinishEvent can show it once every load has finished.
        mainView = ViewFinder.findView(this, R.id.main_view);
        sectionPresenter = new AnswerPublisher(this, qaId);
        emptyTextView = ViewFinder.findView(this, R.id.tv_create_expert_click_to_input_text);
        emptyTextView.setOnClickListener(this);
        recyclerView = ViewFinder.findView(this, R.id.rv_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 10));
        // The activity is both the adapter's context and its DragStartListener, so a long press on
        // a row reaches onStartDrag and then itemTouchHelper.
        sectionAdapter = new SectionAdapter(this, this);
        // Inflated with the RecyclerView as parent but not attached, so it gets the right layout
        // params and the adapter adds it as a footer.
        View root2 = LayoutInflater.from(this).inflate(R.layout.item_create_post_footer, recyclerView, false);
        sectionAdapter.addFooterView(root2);
        recyclerView.setAdapter(sectionAdapter);
        // The callback wraps the adapter so drag gestures handled by the ItemTouchHelper act on
        // its rows.
        ItemTouchCallback callback = new ItemTouchCallback(sectionAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // All four buttons go to onClick, which switches on the view id.
        ViewFinder.findView(this, R.id.iv_create_post_text).setOnClickListener(this);
        ViewFinder.findView(this, R.id.iv_create_post_video).setOnClickListener(this);
        ViewFinder.findView(this, R.id.iv_create_post_picture).setOnClickListener(this);
        ViewFinder.findView(this, R.id.iv_create_post_audio).setOnClickListener(this);

        // sections is null only on first setup, so an existing list is kept.
        if (sections == null) {
            sections = new ArrayList<>();
        }
        qaDetailPresenter = new ExpertAnswerPanel(this, this,qaId,zhuanId,ifGuakai,ifHui);
        shareHelper = new ShareDialog(null,currentId, false);

        titleBar.setTitle(qaName+"的提问");
        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setRightIconRes(R.drawable.ic_share_grey);
        // The share values are read at click time, so they use the comment the presenter holds
        // when the icon is tapped; fenpic is appended to the host to build the image address.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHelper.setShareUrl(String.format(Locale.ENGLISH,"http://www.app.example/Weishang/wendaarticle/id/%s.html", qaId));
                shareHelper.setShareImageUrl("http://www.app.example"+qaDetailPresenter.getComment().fenpic);
                shareHelper.setShareText(qaDetailPresenter.getComment().fentext);
                shareHelper.setShareTitle(qaName+"的提问");
                shareHelper.show(QaDetailActivity.this);
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results end here, so no branch below runs for them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A new text section is always appended at the end of the list.
        if (requestCode == REQUEST_CREATE_TEXT) {
            String text = data.getStringExtra("text");
            SectionBean section = new SectionBean();
            section.type = "text";
            section.text = text;
            sections.add(section);
            refreshSections();
        } else if (requestCode == REQUEST_EDIT_TEXT) {
            // -1 is the default when no "position" extra came back; in that case nothing is
            // changed.
            int position = data.getIntExtra("position", -1);
            if (position > -1) {
                SectionBean section = sections.get(position);
                String text = data.getStringExtra("text");
                section.text = text;
                refreshSections();
            }
        }
        else if (requestCode == REQUEST_PICK_IMAGE) {
            // Each returned path becomes its own image section, in the order given; for example,
            // three paths add three sections before one refresh.
            if (data!=null&&data.getStringArrayListExtra("list")!=null) {
                for(String list:data.getStringArrayListExtra("list")){
                    SectionBean section = new SectionBean();
                    section.type = "image";
                    section.url = list;
                    sections.add(section);
                }
                refreshSections();
            }
        }
        else if (requestCode == REQUEST_RECORD_AUDIO) {
            // url holds the recording, thumb a cover and duration defaults to 0 when the extra is
            // missing.
            String audioPath = data.getStringExtra("audio_path");
            String audioCover = data.getStringExtra("audio_cover");
            int duration = data.getIntExtra("audio_duration", 0);
            SectionBean section = new SectionBean();
            section.type = "audio";
            section.url = audioPath;
            section.thumb = audioCover;
            section.duration = duration;
            sections.add(section);
            refreshSections();
        } else if (requestCode == 17) {
            String audioPath = data.getStringExtra("audio_path");
            String audioCover = data.getStringExtra("audio_cover");
            int duration = data.getIntExtra("audio_duration", 0);
            int position = data.getIntExtra("position", -1);
            if (position > -1) {
                SectionBean section = sections.get(position);
                section.url = audioPath;
                section.thumb = audioCover;
                section.duration = duration;
                refreshSections();
            }
        }
    }




    /**
     * Does nothing for an empty list, so callers that empty it must call showEmptyState
     * themselves. The visibility checks avoid setting a value the view already has.
     */
    private void refreshSections() {
        if (!sections.isEmpty()) {
            sectionAdapter.setData(sections);
            sectionPresenter.setSections(sections);
            if (emptyTextView.getVisibility() != View.GONE) {
                emptyTextView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_create_post_text:
            // The text button and the empty-list prompt both open a new text input.
            case R.id.tv_create_expert_click_to_input_text:
                PostInputTextActivity.startForResult(this, REQUEST_CREATE_TEXT);
                break;
            case R.id.iv_create_post_picture:
                // Opens the picture selector with a limit of 6 and nothing preselected.
                SelectPicActivity.startForActivity(this, REQUEST_PICK_IMAGE, 6, new ArrayList<String>());
                break;
            case R.id.iv_create_post_video:
                openVideoPicker();

                break;
            case R.id.iv_create_post_audio:
                RecordAudioActivity.start(this, REQUEST_RECORD_AUDIO);
                break;
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called from a row's long press; hands the holder to the ItemTouchHelper so it starts
        // dragging that row.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * A static nested class, so it keeps no implicit reference to the activity; it reaches the
     * activity only through the context it was built with.
     */
    private static class SectionAdapter extends BaseRecyclerAdapter<SectionBean> {

        private final DragStartListener dragListener;
        private ConfirmDialog deleteDialog;

        public SectionAdapter(Activity context, DragStartListener dragListener) {
            super(context, R.layout.item_create_post_section);
            this.dragListener = dragListener;
            // A single dialog serves all rows, and each delete tap replaces its listener, so a
            // confirm always removes the row tapped last.
            deleteDialog = new ConfirmDialog(context, context.getString(R.string.common_dialog_delete_message));
        }

        @Override
        protected void bindItem(final ViewHolder holder, final SectionBean section, final int position) {
            TextView tvText = holder.getView(R.id.tv_create_post_text);
            ImageView ivSection = holder.getView(R.id.iv_create_post_section);
            ImageView ivType = holder.getView(R.id.iv_create_post_section_type);
            ImageView ivDelete = holder.getView(R.id.iv_create_post_delete);
            // Logs thumb and url for every bound row.
            L.e(section.thumb+"，"+section.url);
            if ("text".equals(section.type)) {
                tvText.setText(section.text);
                tvText.setVisibility(View.VISIBLE);
                ivSection.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
            } else if ("video".equals(section.type)) {

                // A thumb that exists as a local file is loaded directly; otherwise it is treated
                // as a server path and turned into a URL by ImageUrlBuilder. Video and audio rows
                // use thumb, image rows use url.
                if(new File(section.thumb).exists()){
                    ImageLoader.getInstance()
                            .loadImageWithColorPlaceholder(ivSection, section.thumb);
                }else {
                    ImageLoader.getInstance()
                            .loadImageWithColorPlaceholder(ivSection, ImageUrlBuilder.buildUrl(section.thumb));
                }
                ivType.setImageResource(R.drawable.ic_create_post_video);
                ivSection.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
            } else if ("audio".equals(section.type)) {
                if(new File(section.thumb).exists()){
                    ImageLoader.getInstance()
                            .loadImageWithColorPlaceholder(ivSection, section.thumb);
                }else {
                    ImageLoader.getInstance()
                            .loadImageWithColorPlaceholder(ivSection,  ImageUrlBuilder.buildUrl(section.thumb));
                }
                ivType.setImageResource(R.drawable.ic_create_post_audio);
                ivSection.setVisibility(View.VISIBLE);
                ivType.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
            } else if ("image".equals(section.type)) {
                if(new File(section.url).exists()){
                    ImageLoader.getInstance()
                            .loadImageWithColorPlaceholder(ivSection, section.url);
                }else {
                    ImageLoader.getInstance()
                            .loadImageWithColorPlaceholder(ivSection,  ImageUrlBuilder.buildUrl(section.url));
                }
                ivSection.setVisibility(View.VISIBLE);
                tvText.setVisibility(View.GONE);
                ivType.setVisibility(View.GONE);
            }
            // Deleting asks for confirmation first, through the shared dialog.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Removal is by object rather than position, so the right section goes
                            // even after drags have changed the indexes.
                            data.remove(section);
                            notifyDataSetChanged();
                            deleteDialog.dismiss();
                            // The last removal shows the empty prompt, because refreshSections
                            // does nothing for an empty list.
                            if (data.isEmpty()) {
                                ((QaDetailActivity)context).showEmptyState();
                            }
                        }

                        @Override
                        public void onCancel() {
                            deleteDialog.dismiss();
                        }
                    });
                    // The check stops a second show when the delete icon is tapped again while the
                    // dialog is open.
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                }
            });
            View root = holder.getView(R.id.fl_create_post_section);
            // Returning true consumes the long press, so the click listener below does not also
            // fire.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dragListener.onStartDrag(holder);
                    return true;
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("text".equals(section.type)) {
                        // The index, looked up at click time, is sent along and comes back in
                        // onActivityResult as the index of the section to edit.
                        PostInputTextActivity.startForResultWithText((Activity)context, REQUEST_EDIT_TEXT, data.indexOf(section), section.text);
                    } else if ("video".equals(section.type)) {
                        // Video rows open the player for the section; audio rows reopen the
                        // recorder with code 17 and their current index.
                        VideoViewActivity.start(context,section);
                    } else if ("audio".equals(section.type)) {
                        RecordAudioActivity.start((Activity) context, 17, data.indexOf(section), section.url, section.thumb);
                    } else if ("image".equals(section.type)) {
                        // The viewer gets a one-item list, local path or built URL, opened at
                        // index 0.
                        ArrayList<String> urls=new ArrayList<>();
                        if(new File(section.url).exists()){
                            urls.add(section.url);
                        }else {
                            urls.add(ImageUrlBuilder.buildUrl(section.url));
                        }
                        ShowPhotoActivity.start(context,urls,0);
                    }
                }
            });
        }
    }

    /**
     * Shows the text prompt in place of the list; called when the adapter's last row is deleted
     * and after an answer is published.
     */
    private void showEmptyState() {
        emptyTextView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate; the panel also drops its own bus registration.
        EventBus.getDefault().unregister(this);
        if (qaDetailPresenter != null) {
            qaDetailPresenter.unregisterBus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (qaDetailPresenter != null) {
            qaDetailPresenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (qaDetailPresenter != null) {
            qaDetailPresenter.onResume();
        }
    }

    /**
     * Starts at 2 on first launch, while onNewIntent sets 3.
     */
    private int pendingLoads = 2;
    private LinearLayout mainView;
    private ProgressDialog progressDialog;

    // The main view is shown once every pending load has reported back.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQaDetailLoadFinishEvent(QaDetailLoadEvent event) {
        // Starting from 2, the second event brings it to 0 and shows the view; further events take
        // it below zero and change nothing.
        pendingLoads--;
        if (pendingLoads == 0) {
            mainView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * After an answer is published the panel reloads, the local draft is cleared and hidden, and
     * AnsweredFinishEvent is posted for the answer list screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExpertAnswerFinishEvent(ExpertAnswerEvent tag) {
        // Called before the draft is cleared.
        qaDetailPresenter.reloadAfterPay();
        sections.clear();
        showEmptyState();
        EventBus.getDefault().post(new QaAnswerListActivity.AnsweredFinishEvent());
    }

    private void openVideoPicker() {
        // The config is rebuilt from the fields on each call; the media type 2 and source type 0
        // values are passed as given. init must run before getInstance().pick, and the result
        // arrives in pickCallback.
        MediaPickerConfig mediaPickerConfig = new MediaPickerConfig();
        mediaPickerConfig.setMediaType(2);
        mediaPickerConfig.setSourceType(0);
        mediaPickerConfig.setCropEnabled(cropEnabled);
        mediaPickerConfig.setMultiSelect(true);
        mediaPickerConfig.setRememberSelection(true);
        mediaPickerConfig.setMaxSelect(maxSelectCount);
        mediaPickerConfig.setGridColumns(gridColumns);
        mediaPickerConfig.setShowCamera(showCamera);
        mediaPickerConfig.setPreviewEnabled(previewEnabled);
        mediaPickerConfig.setCompressEnabled(compressEnabled);
        mediaPickerConfig.setSaveToGallery(saveToGallery);
        mediaPickerConfig.setMinSelectCount(1);
        mediaPickerConfig.setMaxPreviewCount(4);
        mediaPickerConfig.setSelectedMedia(selectedMedia);
        mediaPickerConfig.setSelectionMode(selectionMode);
        MediaPicker.init(mediaPickerConfig);
        MediaPicker.getInstance().pick(this, pickCallback);
    }

    private MediaPicker.MediaCallback pickCallback = new MediaPicker.MediaCallback() {
        @Override
        public void onSelected(List<MediaItem> mediaItemList) {
            // The returned list replaces selectedMedia, so it is offered again on the next pick.
            selectedMedia = mediaItemList;
            Log.i("callBack_result", selectedMedia.size() + "");
            if (selectedMedia!=null) {
                // Only the first selected item is used, whatever the count.
                File file=new File(selectedMedia.get(0).getPath());
                File videoFile=null;
                try {
                    // The picked file is saved again through FileUtils under "video" plus the
                    // current time in milliseconds; if that throws, no section is added.
                    videoFile=FileUtils.saveFile(ImageUrlBuilder.toFileUrl(file.getPath()),"video"+System.currentTimeMillis());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                SectionBean bean=new SectionBean();
                SectionBean section = new SectionBean();
                // The saved copy's path becomes the thumb and the picked file's own path the url,
                // which is what bindItem and VideoViewActivity read.
                section.type ="video";
                section.thumb =videoFile.getPath();
                section.url = selectedMedia.get(0).getPath();
                sections.add(section);
                refreshSections();
            }

        }


    };

}
