/*
 * Lets the user compose a post as an ordered list of sections (text, image, audio, video, link and
 * search-result cards) and pass it on to a preview screen. onCreate takes a Post from postEditor
 * or from the saved bundle, lets launch-intent extras override its fields, and fills the
 * presenters and the sections list. Each toolbar button starts another activity for a result;
 * onActivityResult turns the returned extras into a SectionBean, appends it to sections or edits
 * one in place, and calls refreshSections to hand the list to PostSectionAdapter. Video sections
 * instead arrive through the MediaPicker callback. buildPost gathers the current state into a new
 * Post, which is used for the preview, for saved instance state and for the draft kept by the
 * back-press dialog.
 */
package tv.v51.android.ui.post.create;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import tv.v51.android.db.Post;
import tv.v51.android.model.CateBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.SingleChoiceDialogPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.comment.InputLinkActivity;
import tv.v51.android.ui.comment.SelectPeopleActivity;
import tv.v51.android.ui.comment.SelectPicActivity;
import tv.v51.android.ui.comment.ShowPhotoActivity;
import tv.v51.android.ui.common.VideoViewActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerItemDecoration;

import unnamed.AttachPresenter;
import unnamed.CategoryPresenter;
import unnamed.DragStartListener;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.ItemTouchCallback;
import unnamed.LabelPresenter;
import unnamed.MediaItem;
import unnamed.MediaPicker;
import unnamed.MediaPickerConfig;
import unnamed.PostEditFragment;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * Acts as its own click listener for the toolbar buttons, and as the DragStartListener the adapter
 * calls on a long press so that ItemTouchHelper can begin reordering.
 */
public class CreatePostActivity extends BaseActivity implements OnClickListener, DragStartListener {
    /**
     * Request codes tell onActivityResult which child screen a result comes from, so every value
     * here and the private ones below must stay distinct; the adapter's row clicks use
     * REQUEST_EDIT_TEXT and REQUEST_EDIT_AUDIO.
     */
    public static final int REQUEST_INPUT_TEXT = 11;
    public static final int REQUEST_EDIT_TEXT = 12;
    public static final int REQUEST_RESERVED_13 = 13;
    public static final int REQUEST_PICK_IMAGES = 14;
    public static final int REQUEST_RESERVED_15 = 15;
    public static final int REQUEST_RECORD_AUDIO = 16;
    public static final int REQUEST_EDIT_AUDIO = 17;
    public static final int REQUEST_SELECT_PEOPLE = 18;
    public static final int REQUEST_SEARCH_POST = 19;
    /**
     * The same key is used for the Post extra that startCreate puts on the intent and for the Post
     * that onSaveInstanceState stores in the bundle.
     */
    public static final String EXTRA_POST = "post";
    public static final String EXTRA_COURSE_ID = "course_id";
    private static final int REQUEST_UNUSED_103 = 103;
    private static final int REQUEST_LINK = 102;
    private static final String EXTRA_SPHERE_ID = "sphere_id";
    private static final String EXTRA_IS_MODIFY = "is_modify";
    private static final String EXTRA_ARC_TYPE = "is_arctype";
    private static final String EXTRA_IF_HUO = "if_huo";
    /**
     * Static so the static nested adapter can reach it; onCreate reloads it and gives it bounds
     * each time, because setCompoundDrawables draws a drawable only within its bounds.
     */
    private static Drawable linkIcon;
    /**
     * The annotated presenters and the editor fragment are built with the activity, and onCreate
     * reads from and writes to them right after super.onCreate.
     */
    @InjectView
    private ToolbarPage draftPresenter = new ToolbarPage();
    @InjectView
    private CategoryPresenter categoryPresenter = new CategoryPresenter();
    @InjectView
    private LabelPresenter labelPresenter = new LabelPresenter();
    @InjectView
    private AttachPresenter attachPresenter = new AttachPresenter();
    /**
     * The ordered post body. It is never null after onCreate, every add or edit path changes it,
     * and buildPost hands this same list object to the Post.
     */
    private ArrayList<SectionBean> sections;
    @InjectView
    private PostEditFragment postEditor = new PostEditFragment();
    private PostSectionAdapter sectionAdapter;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private TextView hintText;
    /**
     * These values round-trip through reused Post fields: sphereId through summary, courseId
     * through coverUrl, arcType through content and postCode through title. buildPost writes them
     * back to the same fields that onCreate reads them from.
     */
    private Long postId;
    private String sphereId;
    private String courseId;
    private String arcType;
    private String ifHuo;
    private String postCode;
    private boolean isModify;
    /**
     * Replaced wholesale when the people picker returns, and passed to that picker each time the
     * at button is pressed.
     */
    private ArrayList<UserBean> users;
    private ImageView atButton;
    private ProgressDialog progressDialog;
    /**
     * Created on the first back press and reused after that.
     */
    private SingleChoiceDialogPresenter exitPresenter;


    /**
     * Starts the screen for a course. Only the course id is put on the intent, so onCreate shows
     * the single fixed homework category. CLEAR_TOP closes any activities above an existing
     * instance, and NEW_TASK is added because starting an activity from a context that is not an
     * Activity needs it.
     */
    public static void startForCourse(Context context, String courseId, boolean useCamera) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(EXTRA_COURSE_ID, courseId);
        context.startActivity(intent);
    }
    /**
     * Starts a new post in a sphere with a given arc type, with no Post and not in modify mode.
     */
    public static void startWithArcType(Context context, String sphereId, String arcType) {
        startCreate(context, sphereId, null, false, arcType, null);
    }

    /**
     * Opens with a Post but not in modify mode, so the adapter uses its non-editable binding
     * branches.
     */
    public static void startWithPost(Context context, Post post) {
        startCreate(context, null, post, false, null, null);
    }

    /**
     * Opens an existing post in modify mode; onCreate passes isModify to the adapter as its
     * editable flag, and the next button passes it on to the preview.
     */
    public static void startEditPost(Context context, Post post, String arcType) {
        startCreate(context, null, post, true, arcType, null);
    }

    /**
     * Shared launcher. Extras that are null are still put on the intent; onCreate then falls back
     * to the matching Post field for the sphere, course and arc type, but not for ifHuo.
     */
    public static void startCreate(Context context, String sphereId, Post post, boolean isModify, String arcType, String ifHuo) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_SPHERE_ID, sphereId);
        intent.putExtra(EXTRA_POST, post);
        intent.putExtra(EXTRA_IS_MODIFY, isModify);
        intent.putExtra(EXTRA_ARC_TYPE, arcType);
        intent.putExtra(EXTRA_IF_HUO, ifHuo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The icon is loaded before the adapter exists, so that "chain" rows bound later already
        // have a drawable with bounds.
        linkIcon = getResources().getDrawable(R.drawable.ic_comment_external_link);
        linkIcon.setBounds(0, 0, linkIcon.getMinimumWidth(), linkIcon.getMinimumHeight());

        // Registration lets onItemClickEvent receive the exit dialog's ChoiceEvent; onDestroy
        // unregisters to match.
        EventBus.getDefault().register(this);

        // A fresh start takes the post from postEditor, which also receives the post saved
        // from the exit dialog; after a restart, the post written by onSaveInstanceState is used
        // instead.
        Post post;
        if (savedInstanceState == null) {
            post = postEditor.getPost();
        } else {
            post = savedInstanceState.getParcelable(EXTRA_POST);
        }

        // With no stored post, an empty Post is used, so every field read below falls back to
        // whatever a new Post holds.
        if (post == null) {
            post = new Post();
        }

        postId = post.postId;

        // An intent extra takes priority over the Post field. For example, a draft saved from the
        // exit dialog with summary "5", reopened without a sphere extra, gets sphereId "5" back.
        sphereId = getIntent().getStringExtra(EXTRA_SPHERE_ID);
        if (sphereId == null) {
            sphereId = post.summary;
        }

        courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
        if (courseId == null) {
            courseId = post.coverUrl;
        }

        arcType = getIntent().getStringExtra(EXTRA_ARC_TYPE);
        L.e("mArcType ------> " + arcType);
        if (arcType == null) {
            arcType = post.content;
        }

        // Unlike the other values, ifHuo is read only from the intent; buildPost copies it into
        // post.extra when it is not empty.
        ifHuo = getIntent().getStringExtra(EXTRA_IF_HUO);

        postCode = post.title;

        // Defaults to false when the launcher did not set it, for example startForCourse.
        isModify = getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false);

        initTopBar();

        ViewFinder.find(this, R.id.iv_create_post_text).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_create_post_picture).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_create_post_video).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_create_post_audio).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_comment_find_post).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_comment_input_link).setOnClickListener(this);

        // sphereId 不为 null 时隐藏分类选择框
        categoryPresenter.setVisibility(sphereId == null ? View.VISIBLE : View.GONE);
        // Without a course, saved categories whose id is empty but whose cateid is set get id
        // copied from cateid, so the category presenter sees an id for every such entry. Note that
        // this changes the Post's own CateBean objects.
        if (courseId == null) {
            if (post.categories != null) {
                for (CateBean category : post.categories) {
                    if (TextUtils.isEmpty(category.id) && !TextUtils.isEmpty(category.cateid)) {
                        category.id = category.cateid;
                    }
                }
            }
            categoryPresenter.setCategories(post.categories);

        } else {
            // A course post always gets exactly one category, with id "0" and the homework label,
            // and any categories stored on the Post are ignored.
            ArrayList<CateBean> categories = new ArrayList<>();
            CateBean cateBean = new CateBean();
            cateBean.id = "0";
            cateBean.classifyname = getString(R.string.chapter_detail_hand_in_homework);
            categories.add(cateBean);
            categoryPresenter.setCategories(categories);
        }
        // The label travels in post.thumbUrl, matching buildPost, which writes
        // labelPresenter.getLabel() back there.
        labelPresenter.setLabel(post.thumbUrl);
        users = post.users;

        atButton = ViewFinder.find(this, R.id.iv_create_post_at);
        atButton.setOnClickListener(this);

        attachPresenter.setLink(post.link);

        hintText = ViewFinder.find(this, R.id.tv_create_post_click_to_input_text);
        hintText.setOnClickListener(this);

        recyclerView = ViewFinder.find(this, R.id.rv_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 10));
        // The activity is both the context and the drag listener. isModify decides whether card
        // rows read their typed fields (proname, quanimg and so on) or the generic title, url and
        // text.
        sectionAdapter = new PostSectionAdapter(this, this, isModify);
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_create_post_footer, recyclerView, false);
        // The footer is added before the adapter is attached, so it appears from the first layout
        // pass.
        sectionAdapter.addFooterView(footerView);
        recyclerView.setAdapter(sectionAdapter);
        // ItemTouchCallback wraps the adapter, and the helper performs the drag that onStartDrag
        // begins on a row's long press.
        ItemTouchHelper.Callback cb = new ItemTouchCallback(sectionAdapter);
        itemTouchHelper = new ItemTouchHelper(cb);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // A null section list from the Post is replaced with an empty one so that later add calls
        // and the isEmpty checks never see null.
        sections = post.getSections();
        if (sections == null) {
            sections = new ArrayList<>();
        }
        // With an empty list, refreshSections does nothing and the layout's initial visibility
        // stays as it is.
        refreshSections();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_post;
    }

    /**
     * Stores a full snapshot built by buildPost under EXTRA_POST, so a recreated activity restores
     * its sections, categories, label, link and users, because onCreate reads this key whenever
     * savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_POST, buildPost());
    }

    /**
     * Builds the toolbar: a back title with empty text and a right-hand next button that checks
     * the post before opening the preview.
     */
    private void initTopBar() {
        draftPresenter.showBackTitle("");
        draftPresenter.setRightTextRes(R.string.common_next);
        draftPresenter.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: label valid, then at least one section, then either a
                // sphere id or a non-empty category list. For example, with no sphere and no
                // categories picked, the user gets the please-select toast and stays on this
                // screen.
                if (labelPresenter.isValid()) {
                    if (sections == null || sections.isEmpty()) {
                        ToastUtils.showToast(CreatePostActivity.this, R.string.create_post_detail_hint);
                        return;
                    }
                    Post post = buildPost();
                    if (post.summary != null || (post.getCategories() != null && !post.getCategories().isEmpty())) {
                        // This screen finishes after starting the preview, so from here on the
                        // preview holds the built post.
                        PostPreviewActivity.start(CreatePostActivity.this, post, isModify, arcType);
                        finish();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), R.string.common_please_select_label);
                    }
                }
            }
        });
    }

    /**
     * Each call makes a new Post and stamps createTime with the current time. A saved draft, a
     * restored state and a preview therefore each carry the time they were built.
     */
    private Post buildPost() {
        Post post = new Post();
        post.postId = postId;
        post.title = postCode;
        post.summary = sphereId;
        post.coverUrl = courseId;
        post.categories = categoryPresenter.getCategories();
        post.thumbUrl = labelPresenter.getLabel();
        // This is the live sections list, not a copy, so later edits on this screen would show
        // through this Post object.
        post.sections = sections;
        post.users = users;
        post.content = arcType;
        post.link = attachPresenter.getLink();
        post.createTime = System.currentTimeMillis();
        // An empty ifHuo leaves post.extra at whatever a new Post holds.
        if (!StringUtils.isEmpty(ifHuo))
            post.extra = ifHuo;
        return post;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty-content hint and the text button both open the same text input, and its
            // result is appended as a new text section.
            case R.id.tv_create_post_click_to_input_text:
                PostInputTextActivity.startForResult(this, REQUEST_INPUT_TEXT);
                break;
            case R.id.iv_create_post_text:
                PostInputTextActivity.startForResult(this, REQUEST_INPUT_TEXT);
                break;
            // 展示图像的选择器
            case R.id.iv_create_post_picture:
                SelectPicActivity.startForActivity(this, REQUEST_PICK_IMAGES, 9, new ArrayList<String>());
                break;
            case R.id.iv_create_post_audio:
                RecordAudioActivity.start(this, REQUEST_RECORD_AUDIO);
                break;
            // Video does not go through onActivityResult; the MediaPicker callback adds the
            // section.
            case R.id.iv_create_post_video:
                openVideoPicker();
                break;
            // The search result comes back under REQUEST_SEARCH_POST, carrying a type that picks
            // which card to build.
            case R.id.iv_comment_find_post: {
                CreatePostSearchActivity.start(this, REQUEST_SEARCH_POST);
            }
            break;
            case R.id.iv_comment_input_link:
                InputLinkActivity.launch(this, REQUEST_LINK);
                break;
            // The current users list is passed along, and the returned list replaces it
            // completely.
            case R.id.iv_create_post_at:
                SelectPeopleActivity.start(this, REQUEST_SELECT_PEOPLE, users);
                break;
        }
    }

    /**
     * Only RESULT_OK results change anything, so a cancelled child screen leaves the sections as
     * they were. Every branch reads data without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int position;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // New text is always appended at the end of the list.
                case REQUEST_INPUT_TEXT:
                    String text = data.getStringExtra("text");
                    SectionBean textSection = new SectionBean();
                    textSection.type = "text";
                    textSection.text = text;
                    sections.add(textSection);
                    refreshSections();
                    break;
                case REQUEST_EDIT_TEXT:
                    // A missing position falls back to -1, and the edit is then dropped.
                    position = data.getIntExtra("position", -1);
                    if (position > -1) {
                        String editedText = data.getStringExtra("text");
                        // The position is the index the adapter had when the row was tapped, and it
                        // indexes sections directly.
                        sections.get(position).text = editedText;
                        refreshSections();
                    }
                    break;
                case REQUEST_PICK_IMAGES:
                    // Each returned path becomes its own image section, in the order returned. For
                    // example, three picked images add three sections after the existing ones,
                    // followed by a single refresh.
                    ArrayList<String> images = data.getStringArrayListExtra("list");
                    for (String s : images) {
                        SectionBean imageSection = new SectionBean();
                        imageSection.type = "image";
                        imageSection.url = s;
                        sections.add(imageSection);
                    }
                    refreshSections();
                    break;
                case REQUEST_RESERVED_15:
                    break;
                case REQUEST_RECORD_AUDIO:
                    // A new audio section keeps the file path in url, the cover in thumb and the
                    // duration, which is 0 when the extra is missing.
                    String path = data.getStringExtra("audio_path");
                    String longPath = data.getStringExtra("audio_cover");
                    int duration = data.getIntExtra("audio_duration", 0);
                    SectionBean audioSection = new SectionBean();
                    audioSection.type = "audio";
                    audioSection.url = path;
                    audioSection.thumb = longPath;
                    audioSection.duration = duration;
                    sections.add(audioSection);
                    refreshSections();
                    break;
                case REQUEST_EDIT_AUDIO:
                    // Editing replaces the path, cover and duration of the section at the returned
                    // position in place, so its place in the list does not change.
                    String updatedPath = data.getStringExtra("audio_path");
                    String updatedLongPath = data.getStringExtra("audio_cover");
                    int updatedDuration = data.getIntExtra("audio_duration", 0);
                    position = data.getIntExtra("position", -1);
                    if (position > -1) {
                        SectionBean section = sections.get(position);
                        section.url = updatedPath;
                        section.thumb = updatedLongPath;
                        section.duration = updatedDuration;
                        refreshSections();
                    }
                    break;
                case REQUEST_SELECT_PEOPLE:
                    // There is no refresh here, because selected users are not shown in the
                    // section list.
                    users = data.getParcelableArrayListExtra("list");
                    break;
                case REQUEST_SEARCH_POST:
                    // postBean is used for the "zimeiti" and "quanzi" types and peoductBean for
                    // "product". A type matching none of the cases adds nothing.
                    String type=data.getStringExtra("type");
                    String text1=data.getStringExtra("text");
                    PostBean postBean=data.getParcelableExtra("post");
                    ProductBean peoductBean=data.getParcelableExtra("peoduct");
                    L.e("postBean 圈子和自媒体 ： "+new Gson().toJson(postBean));
                    L.e("postBean 商品 ： "+new Gson().toJson(peoductBean));
                    L.e("type : "+type);
                    L.e("text : "+text1);
                    SectionBean sectionBean=new SectionBean();
                    switch (type){
                        case "zimeiti":
                        {
                            sectionBean.id=postBean.id;
                            sectionBean.type="zimeiti";
                            String url=null;
                            // The first image with a non-empty url, or the first audio or video
                            // with a non-empty thumb, becomes the cover and ends the loop, and
                            // each text item met before that overwrites text. For example, [text
                            // "a", image "", video thumb "v.jpg", text "b"] gives text "a" and url
                            // "v.jpg", and "b" is never read.
                            for(SectionBean item:postBean.content2){
                                if(item.type.equals("image"))
                                {
                                    if(TextUtils.isEmpty(item.url))
                                        continue;
                                    url=item.url;
                                    break;
                                }
                                else if(item.type.equals("audio"))
                                {
                                    if(TextUtils.isEmpty(item.thumb))
                                        continue;
                                    url=item.thumb;
                                    break;
                                }
                                else if(item.type.equals("video"))
                                {
                                    if(TextUtils.isEmpty(item.thumb))
                                        continue;
                                    url=item.thumb;
                                    break;
                                }
                                if(item.type.equals("text"))
                                    sectionBean.text=IntUtils.asString(item.text);
                            }
                            // When no media item has a usable path, url stays null and text holds
                            // the last text item.
                            sectionBean.url=url;
                            sectionBean.title=postBean.title;
                            sections.add(sectionBean);
                            refreshSections();
                        }
                        break;
                        case "product":
                        {
                            // Product data is stored in the generic fields (price in text, name in
                            // title, image in url), which the non-editable product branch of the
                            // adapter reads back.
                            sectionBean.id=peoductBean.id;
                            sectionBean.type="product";
                            sectionBean.text=peoductBean.price;
                            sectionBean.title=peoductBean.proname;
                            sectionBean.url=peoductBean.proimg;
                            sections.add(sectionBean);
                            refreshSections();
                        }
                        break;
                        case "quanzi":
                        {
                            // The quanzi notice, image and name go into text, url and title, and
                            // the follow status is kept in attentionStatus.
                            sectionBean.id=postBean.id;
                            sectionBean.type="quanzi";
                            sectionBean.text=postBean.quannotice;
                            sectionBean.url=postBean.quanimg;
                            sectionBean.title=postBean.quanname;
                            sectionBean.attentionStatus=postBean.ifguan;
                            sections.add(sectionBean);
                            refreshSections();
                        }
                        break;
                    }

                    break;
                case REQUEST_LINK: {
                    // A link is stored with type "chain" and the link string in text, which the
                    // non-editable chain branch shows.
                    SectionBean imageSection1 = new SectionBean();
                    String link = data.getStringExtra("link");
                    imageSection1.type = "chain";
                    imageSection1.text = link;
                    sections.add(imageSection1);
                    refreshSections();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 刷新界面显示
     */
    private void refreshSections() {
        // Does nothing for an empty list; the switch back to the hint is done by showEmptyState,
        // which the adapter calls after the last delete. The visibility checks skip calls that
        // would not change anything.
        if (!sections.isEmpty()) {
            sectionAdapter.setData(sections);
            if (hintText.getVisibility() != View.GONE) {
                hintText.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示页面空内容
     */
    private void showEmptyState() {
        // Reverses refreshSections: the hint comes back and the list is hidden.
        hintText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by a row's long-press listener; the helper then moves the row, using the
        // ItemTouchCallback attached in onCreate.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Does not call super, so back never closes the screen directly; the exit dialog's choice
     * decides, through onItemClickEvent.
     */
    @Override
    public void onBackPressed() {
        if (exitPresenter == null) {
            String[] options = getResources().getStringArray(R.array.create_post_exit);
            exitPresenter = new SingleChoiceDialogPresenter(options);
        }
        exitPresenter.show(this);
    }

    /**
     * Runs on the main thread because it dismisses a dialog and may finish the activity. Position
     * 0 stores the current post in postEditor as a draft and closes, position 1 closes without
     * saving, and any other position only dismisses the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClickEvent(SingleChoiceDialogPresenter.ChoiceEvent event) {
        exitPresenter.dismiss();
        if (event.position == 0) {
            // This is the post that onCreate reads from postEditor on the next fresh start.
            postEditor.setPost(buildPost());
            finish();
        } else if (event.position == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the register call in onCreate.
        EventBus.getDefault().unregister(this);

        // The adapter's delete dialog is closed here so its window does not outlive the activity.
        if (sectionAdapter.confirmDialog.isShowing()) {
            sectionAdapter.confirmDialog.dismiss();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the activity through
     * its context, which is cast to CreatePostActivity for showEmptyState and to Activity for
     * starting screens for a result.
     */
    private static class PostSectionAdapter extends BaseRecyclerAdapter<tv.v51.android.model.SectionBean> {
        private final DragStartListener dragListener;
        private boolean editable;
        /**
         * One dialog is shared by all rows; each delete tap installs a new listener, so the dialog
         * acts on the row tapped last.
         */
        private ConfirmDialog confirmDialog;

        public PostSectionAdapter(Activity activity, DragStartListener dragListener, boolean isEditable) {
            super(activity, R.layout.item_create_post_section);
            this.dragListener = dragListener;
            confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.common_dialog_delete_message));
            // True when editing an existing post; the card and chain branches below use it to
            // choose which fields to read.
            editable = isEditable;
        }

        @Override
        protected void bindItem(final ViewHolder holder, final tv.v51.android.model.SectionBean section, final int position) {
            TextView text = holder.getView(R.id.tv_create_post_text);
            ImageView image = holder.getView(R.id.iv_create_post_section);
            ImageView icon = holder.getView(R.id.iv_create_post_section_type);
            ImageView delete = holder.getView(R.id.iv_create_post_delete);

            ImageView quanziImage = holder.getView(R.id.search_result_cover);
            LinearLayout quanziLayout = holder.getView(R.id.search_result_context_layout);
            LinearLayout quanziLayoutAT = holder.getView(R.id.search_result_context_layout_at);
            TextView quanziName = holder.getView(R.id.search_result_title);
            LinearLayout shangpingLayout = holder.getView(R.id.search_result_context_layout_product);
            TextView shangpingName = holder.getView(R.id.search_result_context_product);
            TextView quewName = holder.getView(R.id.search_result_title_product);
            TextView quanziNotice =holder.getView(R.id.search_result_context);
            TextView searchResultAttent=holder.getView(R.id.search_result_attention);
            if ("text".equals(section.type)) {
                text.setText(section.text);
                text.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                quanziImage.setVisibility(View.GONE);
                searchResultAttent.setVisibility(View.GONE);
                shangpingLayout.setVisibility(View.GONE);
                quanziLayout.setVisibility(View.GONE);
                quanziLayoutAT.setVisibility(View.GONE);

            } else if ("video".equals(section.type)) {
                // A thumb that exists as a file on the device is loaded directly; otherwise it is
                // treated as a server path and turned into a URL by ImageUrlBuilder. For example,
                // a freshly saved video frame loads from disk, while a section from a fetched post
                // goes through buildUrl.
                File file = new File(section.thumb);
                if (file.exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(image, section.thumb);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(image, ImageUrlBuilder.buildUrl(section.thumb));
                }
                icon.setImageResource(R.drawable.ic_create_post_video);
                image.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                quanziImage.setVisibility(View.GONE);
                searchResultAttent.setVisibility(View.GONE);
                shangpingLayout.setVisibility(View.GONE);
                quanziLayout.setVisibility(View.GONE);
                quanziLayoutAT.setVisibility(View.GONE);
            } else if ("audio".equals(section.type)) {
                // Audio rows show the cover stored in thumb, using the same choice between local
                // file and built URL, with an audio badge on top.
                File file = new File(section.thumb);
                if (file.exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(image, section.thumb);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(image, ImageUrlBuilder.buildUrl(section.thumb));
                }
                icon.setImageResource(R.drawable.ic_create_post_audio);
                image.setVisibility(View.VISIBLE);
                icon.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                quanziImage.setVisibility(View.GONE);
                searchResultAttent.setVisibility(View.GONE);
                shangpingLayout.setVisibility(View.GONE);
                quanziLayout.setVisibility(View.GONE);
                quanziLayoutAT.setVisibility(View.GONE);
            } else if ("image".equals(section.type)) {
                // Image rows resolve url rather than thumb in the same way and show no type badge.
                File file = new File(section.url);
                if (file.exists()) {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(image, section.url);
                } else {
                    ImageLoader.getInstance().loadImageWithColorPlaceholder(image, ImageUrlBuilder.buildUrl(section.url));
                }
                image.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                quanziImage.setVisibility(View.GONE);
                searchResultAttent.setVisibility(View.GONE);
                shangpingLayout.setVisibility(View.GONE);
                quanziLayout.setVisibility(View.GONE);
                quanziLayoutAT.setVisibility(View.GONE);
            }else if ("zimeiti".equals(section.type)) {
                // In modify mode the cover and notice come from the nested content2 items.
                // Otherwise they come from the url and text that onActivityResult filled in when
                // the card was picked.
                if(editable==true) {
                    image.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    searchResultAttent.setVisibility(View.GONE);
                    quanziName.setText(section.title);
                    String url="";
                    L.e("自媒体图片Path ： "+section.url);
                    // The cover uses the same first-usable-media rule as onActivityResult but
                    // starts from an empty string, so a post with no media item appends nothing to
                    // the fixed host prefix.
                    for(SectionBean item:section.content2){
                        if(item.type.equals("image"))
                        {
                            if(TextUtils.isEmpty(item.url))
                                continue;
                            url=item.url;
                            break;
                        }
                        else if(item.type.equals("audio"))
                        {
                            if(TextUtils.isEmpty(item.thumb))
                                continue;
                            url=item.thumb;
                            break;
                        }
                        else if(item.type.equals("video"))
                        {
                            if(TextUtils.isEmpty(item.thumb))
                                continue;
                            url=item.thumb;
                            break;
                        }
                    }
                    String notiecsSmallVideo="";
                    // Unlike the cover loop, this loop runs through all of content2, so the notice
                    // is the last text item anywhere in the list.
                    for (SectionBean item : section.content2) {
                        notiecsSmallVideo = item.type.equals("text")?IntUtils.asString(item.text):notiecsSmallVideo;
                    }
                    ImageLoader.getInstance().loadImage(quanziImage, "http://www.pictures.example" + url);
                    quanziNotice.setText(notiecsSmallVideo);
                    shangpingLayout.setVisibility(View.GONE);
                    quanziImage.setVisibility(View.VISIBLE);
                    quanziLayoutAT.setVisibility(View.GONE);
                    quanziLayout.setVisibility(View.VISIBLE);
                }else {
                    image.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    searchResultAttent.setVisibility(View.GONE);
                    quanziName.setText(section.title);
                    L.e("自媒体图片Path ： "+section.url);
                    // The stored url is a relative path, and the fixed host string is put in front
                    // of it to load the cover.
                    ImageLoader.getInstance().loadImage(quanziImage, "http://www.pictures.example" + section.url);
                    quanziNotice.setText(section.text);
                    quanziImage.setVisibility(View.VISIBLE);
                    shangpingLayout.setVisibility(View.GONE);
                    quanziLayoutAT.setVisibility(View.GONE);
                    quanziLayout.setVisibility(View.VISIBLE);
                }
            }else if ("quanzi".equals(section.type)) {
                L.e("圈子图片Path ： "+section.url);
                // In modify mode the quanzi card reads its dedicated quanname, quanimg and
                // quannotice fields; otherwise it reads title, url and text, where
                // onActivityResult put those values.
                if(editable==true) {
                    image.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    searchResultAttent.setVisibility(View.GONE);
                    quanziName.setText(section.quanname);
                    ImageLoader.getInstance().loadImage(quanziImage, "http://www.pictures.example" + section.quanimg);
                    quanziNotice.setText(section.quannotice);
                    shangpingLayout.setVisibility(View.GONE);
                    quanziImage.setVisibility(View.VISIBLE);
                    quanziLayoutAT.setVisibility(View.GONE);
                    quanziLayout.setVisibility(View.VISIBLE);

                }else {
                    image.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    searchResultAttent.setVisibility(View.GONE);
                    quanziName.setText(section.title);
                    ImageLoader.getInstance().loadImage(quanziImage, "http://www.pictures.example" + section.url);
                    quanziNotice.setText(section.text);
                    quanziImage.setVisibility(View.VISIBLE);
                    shangpingLayout.setVisibility(View.GONE);
                    quanziLayoutAT.setVisibility(View.GONE);
                    quanziLayout.setVisibility(View.VISIBLE);
                }
            }else if ("product".equals(section.type)) {
                L.e("商品图片Path ： "+section.url);
                // In modify mode the product card reads proname, proimg and price; otherwise it
                // reads title, url and text. The price is shown after the currency sign and a
                // space, so a price of "12.5" appears as "￥ 12.5".
                if(editable==true) {
                    image.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    searchResultAttent.setVisibility(View.GONE);
                    quewName.setText(section.proname);
                    ImageLoader.getInstance().loadImage(quanziImage, "http://www.pictures.example" + section.proimg);
                    shangpingName.setText("￥" + " " + section.price);
                    quanziLayoutAT.setVisibility(View.GONE);
                    quanziLayout.setVisibility(View.GONE);
                    shangpingLayout.setVisibility(View.VISIBLE);
                    quanziImage.setVisibility(View.VISIBLE);


                }else{
                    image.setVisibility(View.GONE);
                    text.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    searchResultAttent.setVisibility(View.GONE);
                    quewName.setText(section.title);
                    quanziImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(quanziImage, "http://www.pictures.example" + section.url);
                    shangpingName.setText("￥" + " " + section.text);
                    quanziLayoutAT.setVisibility(View.GONE);
                    quanziLayout.setVisibility(View.GONE);
                    shangpingLayout.setVisibility(View.VISIBLE);
                }
            }  else if ("chain".equals(section.type)) {
                // In modify mode the row shows section.url; otherwise it shows section.text, where
                // the link-input result is stored. Both branches color the text and put the link
                // icon at its start.
                if (editable==true){
                    text.setText(section.url);
                    L.e("外部链接 text ："+section.text);
                    text.setTextColor(Color.rgb(231, 165, 25));
                    text.setCompoundDrawables(linkIcon, null, null, null);
                    text.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    searchResultAttent.setVisibility(View.GONE);
                    quanziLayoutAT.setVisibility(View.GONE);
                    quanziLayout.setVisibility(View.GONE);
                    shangpingLayout.setVisibility(View.GONE);
                    quanziImage.setVisibility(View.GONE);
                }else {
                    text.setText(section.text);
                    L.e("外部链接 text ："+section.text);
                    text.setTextColor(Color.rgb(231, 165, 25));
                    text.setCompoundDrawables(linkIcon, null, null, null);
                    text.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    searchResultAttent.setVisibility(View.GONE);
                    quanziLayoutAT.setVisibility(View.GONE);
                    quanziLayout.setVisibility(View.GONE);
                    shangpingLayout.setVisibility(View.GONE);
                    quanziImage.setVisibility(View.GONE);
                }
            }

            // Deletes by object rather than by index, so the right section goes even after drags
            // have shifted positions. Once the adapter data is empty, the activity switches back
            // to its hint.
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            data.remove(section);
                            notifyDataSetChanged();
                            confirmDialog.dismiss();

                            if (data.isEmpty()) {
                                ((CreatePostActivity) context).showEmptyState();
                            }
                        }

                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                    // Repeated taps while the dialog is open only swap the listener and do not
                    // show it a second time.
                    if (!confirmDialog.isShowing()) {
                        confirmDialog.show();
                    }
                }
            });

            View sectionView = holder.getView(R.id.fl_create_post_section);
            sectionView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    dragListener.onStartDrag(holder);
                    return true;
                }
            });
            sectionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Text and audio rows open their editors for a result, passing the adapter
                    // position at tap time; REQUEST_EDIT_TEXT and REQUEST_EDIT_AUDIO use it to
                    // edit that entry. Card and chain rows do nothing on tap.
                    if ("text".equals(section.type)) {
                        PostInputTextActivity.startForResultWithText((Activity) context, REQUEST_EDIT_TEXT, holder.getAdapterPosition(), section.text);
                    } else if ("video".equals(section.type)) {
                        VideoViewActivity.start(context, section);
                    } else if ("audio".equals(section.type)) {
                        RecordAudioActivity.start((Activity) context, REQUEST_EDIT_AUDIO, holder.getAdapterPosition(), section.url, section.thumb);
                    }else if ("image".equals(section.type)) {
                        // The viewer gets a one-item list opened at index 0, resolved to a local
                        // path or a built URL in the same way as in binding.
                        ArrayList<String> images = new ArrayList<>();
                        File file = new File(section.url);
                        if (file.exists()) {
                            images.add(section.url);
                        } else {
                            images.add(ImageUrlBuilder.buildUrl(section.url));
                        }
                        ShowPhotoActivity.start(context,images,0);
                    }
                }
            });
        }
    }


    /**
     * Builds a new config from the fields below on each call, passes in the previous selection,
     * and must call init before getInstance().pick so the picker uses this config. The result
     * arrives in mediaCallback, not in onActivityResult.
     */
    private void openVideoPicker() {
        MediaPickerConfig config = new MediaPickerConfig();

        config.setMediaType(2);

        config.setSelectType(0);
        config.setUseCamera(useCamera);
        config.setMultiSelect(true);
        config.setEditable(true);
        config.setMaxSelect(maxSelect);
        config.setMinSelect(minSelect);
        config.setShowImages(showImages);
        config.setShowVideos(showVideos);
        config.setShowCameraButton(showCameraButton);
        config.setShowPreview(showPreview);

        config.setSpanCount(1);
        config.setGridColumns(4);

        config.setSelectedMedia(selectedMedia);
        config.setSortMode(sortMode);

        MediaPicker.init(config);
        MediaPicker.getInstance().pick(this, mediaCallback);
    }

    //Media Picker Configs
    private boolean useCamera = false;
    private int maxSelect = 9;
    private int minSelect = 2;

    private boolean showImages = false;
    private boolean showVideos = true;
    private boolean showPreview = true;
    private boolean showCameraButton = true;
    /**
     * Replaced by each picker result, then passed back in as the starting selection the next time
     * the picker opens.
     */
    private List<MediaItem> selectedMedia = new ArrayList<>();

    private int sortMode = 1;
    /**
     * Only the first picked item becomes a section. A frame from the video is saved as a file
     * named "video" plus the current time and used as the thumb, while url keeps the video path.
     */
    private MediaPicker.MediaCallback mediaCallback = new MediaPicker.MediaCallback() {
        @Override
        public void onSelected(List<MediaItem> medias) {
            selectedMedia = medias;
            Log.i("callBack_result", selectedMedia.size() + "");
            if (selectedMedia != null) {
                File f = new File(selectedMedia.get(0).getPath());
                Bitmap bitmap = null;
                File saveBitmap = null;
                try {
                    bitmap = ImageUrlBuilder.loadBitmap(f.getPath());
                    if (bitmap == null) {
                        // No frame could be read from the file, so there is no thumb to save.
                        return;
                    }
                    // Saving the frame gives a file path that the adapter's file-exists check
                    // loads directly.
                    saveBitmap = FileUtils.saveBitmap(bitmap, "video" + System.currentTimeMillis());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                SectionBean section = new SectionBean();
                SectionBean sectionBean = new SectionBean();
                sectionBean.type = "video";
                sectionBean.thumb = saveBitmap.getPath();
                sectionBean.url = selectedMedia.get(0).getPath();
                // The size stored is one third of the frame's pixel size, using integer division;
                // a 1080×1920 frame gives width "360" and height "640".
                sectionBean.width = String.valueOf(bitmap.getWidth() / 3);
                sectionBean.height = String.valueOf(bitmap.getHeight() / 3);
                sections.add(sectionBean);
                refreshSections();
            }
        }
    };
}
