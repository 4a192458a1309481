/*
 * Builds a comment from text, up to four pictures and at most one attached post, then passes them
 * to CommentPublisher when the send button is tapped. Picker screens for pictures, links, posts
 * and people are started for a result. Their replies in onActivityResult either insert text into
 * the input or update the picture and post state. Each inserted link, mention or emoji gets a
 * range map in richSpans. A TextWatcher shifts those ranges as the user types or deletes, drops
 * link and mention ranges broken by edits inside them, and redraws the text with blue spans for
 * every range that is not an image. The watcher and the insert code share newSpan, pendingImage
 * and suppressTextChange so that each edit is handled once.
 */
package tv.v51.android.ui.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.emoji.Emojicon;
import io.github.rockerhieu.emojicon.EmojiconsFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.GridSpacingDecoration;
import tv.v51.android.view.SquareImageView;

import unnamed.ImageLoader;
import unnamed.UrlOpener;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * Comment activity
 */

public class CommentActivity extends BaseActivity implements View.OnClickListener, io.github.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, ConfirmDialog.ConfirmListener {

    /**
     * These names serve both as intent extra keys and as keys inside the richSpans range maps;
     * typeKey and idKey are used in both roles.
     */
    public static final String startKey = "start";
    public static final String endKey = "end";
    public static final String typeKey = "type";
    public static final String idKey = "id";
    public static final String usernameKey = "username";
    public static final String titleKey = "title";

    /**
     * Request codes passed to the picker screens; onActivityResult switches on them to decide how
     * to apply the returned data.
     */
    private static final int requestPic = 101;
    private static final int requestLink = 102;
    private static final int requestPost = 103;
    private static final int requestPeople = 104;

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private EmojiconEditText inputEdit;
    private FrameLayout emojiconContainer;
    private LinearLayout picContainer;

    private RelativeLayout postContainer;
    private TextView postNameView;
    private PostBean post;

    private PicAdapter picAdapter;
    /**
     * Local file paths of the chosen pictures. When one to three pictures are chosen, an
     * empty-string entry sits last and the adapter draws it as the add tile.
     */
    private ArrayList<String> picPaths = new ArrayList<>();

    private CommentPublisher commentTask;

    // 删除图片确认对话框
    private ConfirmDialog deleteDialog;
    /**
     * Set by a thumbnail's delete badge before the dialog opens, and read by onConfirm.
     */
    private int selectedPicIndex;

    /**
     * Each map stores start and end as decimal strings (end exclusive), a type of "url", "at" or
     * "img", and the matching url or id and username.
     */
    private ArrayList<HashMap<String, String>> richSpans = new ArrayList<>();
    /**
     * Set just before the watcher calls setText itself, so the nested onTextChanged that setText
     * fires only resets this flag and does not process the edit again.
     */
    private boolean suppressTextChange = false;
    /**
     * Read from the launch extras; a type of 0 or 2 makes the post picker use scope 0, and any
     * other type uses 1.
     */
    private int commentType = 0;
    private String targetId = "";

    /**
     * Rewritten on every adapter bind to the last grid index, which the tile click handlers
     * compare against.
     */
    private int lastPicIndex;
    /**
     * Text length after the previous change; onTextChanged compares the current length with it to
     * tell an insertion from a deletion.
     */
    private int lastTextLength = 0;
    /**
     * Set by onEmojiconClicked just before the emoji is inserted, and consumed by the next
     * onTextChanged.
     */
    private boolean pendingImage = false;
    private String pendingImageUrl = "";
    /**
     * The range recorded for the text being inserted by the current edit, which the watcher must
     * not shift. Cleared once that edit has been handled.
     */
    private HashMap<String, String> newSpan;

    /**
     * 启动
     */
    public static void launch(Activity activity, int type, String targetId, int requestCode) {
        Intent intent = new Intent(activity, CommentActivity.class);
        // Any activities above an existing CommentActivity in the task are cleared when this one
        // is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(typeKey, type);
        intent.putExtra(idKey, targetId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecosphere_comment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a reply without data leaves all state unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case requestPic:
                    // 图片选择页返回的图片列表
                    picPaths.clear();
                    picPaths.addAll(data.getStringArrayListExtra("list"));
                    if (picPaths.size() != 0 && picPaths.size() < 4) picPaths.add("");
                    picContainer.setVisibility(View.VISIBLE);
                    picAdapter.setData(picPaths);
                    break;
                case requestLink:
                    // 链接输入页返回的链接url
                    int start = inputEdit.getSelectionStart();
                    Editable editable = inputEdit.getText();
                    String link = data.getStringExtra("link");
                    HashMap<String, String> singleLinkSpan = new HashMap<>();
                    singleLinkSpan.put(startKey, String.valueOf(start));
                    singleLinkSpan.put(endKey, String.valueOf(link.length() + start));
                    singleLinkSpan.put(typeKey, "url");
                    singleLinkSpan.put("url", link);
                    richSpans.add(singleLinkSpan);
                    newSpan = singleLinkSpan;
                    editable.insert(start, link);
                    break;
                case requestPost:
                    // 选择帖子页返回的帖子对象
                    postContainer.setVisibility(View.VISIBLE);
                    post = data.getParcelableExtra("postbean");
                    String postName = post.title == null ? "" : post.title;
                    postNameView.setText(postName);
                    break;
                case requestPeople:
                    // 选择好友页返回的好友列表
                    ArrayList<UserBean> userList = data.getParcelableArrayListExtra("list");
                    for (int i = 0; i < userList.size(); i++) {
                        int atStart = inputEdit.getSelectionStart();
                        Editable editable1 = inputEdit.getText();
                        String id = userList.get(i).id == null ? "" : userList.get(i).id;
                        String username = "@" + (userList.get(i).username == null ? "" : userList.get(i).username);
                        HashMap<String, String> singleUserSpan = new HashMap<>();
                        singleUserSpan.put(startKey, String.valueOf(atStart));
                        singleUserSpan.put(endKey, String.valueOf(username.length() + atStart));
                        singleUserSpan.put(typeKey, "at");
                        singleUserSpan.put(idKey, id);
                        singleUserSpan.put(usernameKey, username);
                        richSpans.add(singleUserSpan);
                        newSpan = singleUserSpan;
                        editable1.insert(atStart, username);
                    }
                    break;
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        commentType = getIntent().getIntExtra(typeKey, 0);
        targetId = getIntent().getStringExtra(idKey);

        inputEdit = ViewFinder.find(this, R.id.et_comment_input);
        emojiconContainer = ViewFinder.find(this, R.id.fl_emojicons);
        picContainer = ViewFinder.find(this, R.id.ll_comment_pic);
        postContainer = ViewFinder.find(this, R.id.rl_comment_post);
        postNameView = ViewFinder.find(this, R.id.tv_comment_post_name);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                L.e("beforeTextChanged: " + s + ", " + start + ", " + count + ", " +after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                L.e("onTextChanged: " + s + ", " + start + ", " + before + ", " + count);

                // 表情处理
                if (pendingImage) {
                    pendingImage = false;
                    HashMap<String, String> singleImgSpan = new HashMap<>();
                    singleImgSpan.put(startKey, String.valueOf(start));
                    singleImgSpan.put(endKey, String.valueOf(start + count));
                    singleImgSpan.put(typeKey, "img");
                    singleImgSpan.put("url", pendingImageUrl);
                    richSpans.add(singleImgSpan);
                    newSpan = singleImgSpan;
                }

                if (!suppressTextChange) {
                    // 遍历集合中高亮词   对添加的文字或删除的文字做增量处理
                    if (richSpans.size() == 0) return;
                    // The text is rebuilt from a plain string, so old color spans are dropped and
                    // only the current non-image ranges are colored again.
                    SpannableString ss = new SpannableString(inputEdit.getText().toString());
                    for (int i = 0; i < richSpans.size(); i++) {
                        HashMap<String, String> singleSpan = richSpans.get(i);
                        int spanStart = Integer.parseInt(singleSpan.get(startKey));
                        int spanEnd = Integer.valueOf(singleSpan.get(endKey));
                        int currentLength = s.toString().length();
                        // An insertion makes the text longer than lastTextLength and a deletion
                        // makes it shorter; an edit that keeps the length falls through both
                        // branches and adjusts no range.
                        if (currentLength > lastTextLength) {
                            // 新增字符
                            if (start <= spanStart) {
                                // 在当前高亮词（或表情）以前输入文字
                                if (singleSpan != newSpan) {
                                    // 当前高亮词（或表情）不是本次输入的内容
                                    spanStart = spanStart + count;
                                    spanEnd = spanEnd + count;
                                    // 更新当前高亮词（或表情）范围
                                    singleSpan.put(startKey, String.valueOf(spanStart));
                                    singleSpan.put(endKey, String.valueOf(spanEnd));
                                    // 保存更新后的高亮词(或表情)对象
                                    richSpans.set(i, singleSpan);
                                }
                                // 高亮当前高亮词
                                if (!"img".equals(singleSpan.get(typeKey)))
                                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommentActivity.this, R.color.blue_3b9ff4)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                // Text typed after the start of a link or mention: strictly inside
                                // the range removes it, at or after its end keeps it. For example,
                                // range [3, 8) is dropped for typing at 5 and kept for typing at
                                // 8. Image ranges are neither shifted nor removed here.
                                if (!"img".equals(singleSpan.get(typeKey))) {
                                    if (start > spanStart && start < spanEnd) {
                                        // 在当前at字符串中间输入文字  解除高亮及at信息
                                        richSpans.remove(i);
                                        // Stepping back after a removal keeps the next range from
                                        // being skipped.
                                        i--;
                                    } else {
                                        // 为之前输入状态下的@人超链字符添加颜色
                                        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommentActivity.this, R.color.blue_3b9ff4)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        } else if (currentLength < lastTextLength) {
                            // 删减为字符
                            int step = lastTextLength - currentLength;
                            // A deletion starting before the range start moves the range left by
                            // step. For example, range [5, 9) with one character deleted at 2
                            // becomes [4, 8).
                            if (start + 1 <= spanStart) {
                                // 在当前高亮词（或表情）前删除文字
                                int newStart = spanStart - step;
                                int newEnd = spanEnd - step;
                                // 更新当前高亮词（或表情）范围
                                singleSpan.put(startKey, String.valueOf(newStart));
                                singleSpan.put(endKey, String.valueOf(newEnd));
                                // 保存更新后的高亮词类对象
                                richSpans.set(i, singleSpan);
                                // 高亮新变化的的范围
                                if (!"img".equals(singleSpan.get(typeKey)))
                                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommentActivity.this, R.color.blue_3b9ff4)), newStart, newEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                if (!"img".equals(singleSpan.get(typeKey))) {
                                    // A deletion whose first removed character lies in [spanStart,
                                    // spanEnd) removes the link or mention. For example, a
                                    // backspace at index 8 in range [5, 9) gives 9 <= 9, so the
                                    // range is dropped.
                                    if (start + 1 > spanStart && start + 1 <= spanEnd) {
                                        // 在当前高亮词中删除文字  解除高亮信息
                                        richSpans.remove(i);
                                        i--;
                                    } else {
                                        // 为之前输入状态下的@人超链字符添加颜色
                                        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommentActivity.this, R.color.blue_3b9ff4)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                } else {
                                    // An image range is dropped only when the deletion ends
                                    // exactly at its end. For example, removing 2 characters at 4
                                    // from range [4, 6) gives 4 + 2 == 6.
                                    if (start + step == spanEnd) {
                                        // 删除当前表情
                                        richSpans.remove(i);
                                        i--;
                                    }
                                }
                            }
                        }
                    }
                    // Cleared so that later edits shift the newly added range like any other.
                    newSpan = null;
                    // The setText below fires this watcher again; the flag makes that nested call
                    // take the else branch and reset it.
                    suppressTextChange = true;
                    inputEdit.setText(ss);
                    // The cursor goes after the inserted text, or to the deletion point because
                    // count is 0 for deletions, limited to the text length.
                    int cursorIndex = start + count;
                    if (cursorIndex > ss.length()) cursorIndex = ss.length();
                    Selection.setSelection(inputEdit.getText(), cursorIndex);
                } else {
                    suppressTextChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored for the next onTextChanged to compare against.
                lastTextLength = s.toString().length();
            }
        });

        titleBar.setTitleRes(R.string.comment);
        titleBar.setLeftIconRes(0);
        titleBar.setLeftTextRes(R.string.ecosphere_content_cancel);
        titleBar.setRightTextRes(R.string.comment_send);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current ranges, attached post, picture list, comment type and target
                // id to the publisher.
                commentTask = new CommentPublisher(CommentActivity.this, richSpans, post, picPaths, CommentActivity.this.commentType, CommentActivity.this.targetId);
            }
        });

        RecyclerView picRecyclerView = ViewFinder.find(this, R.id.rv_comment_pic);
        picRecyclerView.addItemDecoration(new GridSpacingDecoration(this, 5, 5));
        // Four columns match the four-picture limit.
        picRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        picAdapter = new PicAdapter(this);
        picRecyclerView.setAdapter(picAdapter);

        ViewFinder.find(this, R.id.iv_comment_face).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_comment_pic).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_comment_find_people).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_comment_find_post).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_comment_input_link).setOnClickListener(this);
        ViewFinder.find(this, R.id.iv_comment_post_del).setOnClickListener(this);

        // One dialog is reused for every picture; which picture to delete is taken from
        // selectedPicIndex when it is confirmed.
        deleteDialog = new ConfirmDialog(this);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setConfirmListener(this);

        // Touching the input hides the emoji panel. Returning false lets the EditText still handle
        // the touch for cursor placement and the keyboard.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) emojiconContainer.setVisibility(View.GONE);
                return false;
            }
        });

        // The emoji fragment is placed into its container once here; the buttons then only toggle
        // the container's visibility.
        showEmojiPanel(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_comment_face:
                // 点击表情图标
                UrlOpener.open(this);
                emojiconContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_comment_pic:
                // 点击图片图标
                emojiconContainer.setVisibility(View.GONE);
                // The list size, placeholder included, is compared with four before the picker
                // opens with a limit of four.
                if (picPaths.size() < 4) SelectPicActivity.startForActivity(this, requestPic, 4, picPaths);
                else ToastUtils.show(this, R.string.comment_add_four_pic);
                break;
            case R.id.iv_comment_find_people:
                // 点击@人图标
                emojiconContainer.setVisibility(View.GONE);
                SelectPeopleActivity.start(this, requestPeople, null);
                break;
            case R.id.iv_comment_find_post:
                // 点击@帖图标
                emojiconContainer.setVisibility(View.GONE);
                // Only one post can be attached; a second attempt shows a toast until the current
                // post is removed.
                if (post == null) SelectPostActivity.start(CommentActivity.this, requestPost, commentType == 0 || commentType == 2 ? 0 : 1);
                else ToastUtils.show(this, R.string.comment_no_more_post);
                break;
            case R.id.iv_comment_input_link:
                // 点击超链图标
                emojiconContainer.setVisibility(View.GONE);
                InputLinkActivity.launch(this, requestLink);
                break;
            case R.id.iv_comment_post_del:
                // 删除帖超链
                postContainer.setVisibility(View.GONE);
                // Removing the post clears the field and hides its row; the text is left
                // unchanged.
                post = null;
                break;
        }
    }

    @Override
    public void onConfirm() {
        deleteDialog.dismiss();
        // Given the placeholder rule, a size of two means one picture plus the add tile, so
        // deleting it empties the list and hides the strip. Otherwise, for example, [a, b, c, d]
        // minus b becomes [a, c, d], and a placeholder is appended to give [a, c, d, ""].
        if (picPaths.size() == 2) {
            picPaths.clear();
            picContainer.setVisibility(View.GONE);
        } else {
            picPaths.remove(selectedPicIndex);
            if (picPaths.size() == 3 && !"".equals(picPaths.get(picPaths.size() - 1))) picPaths.add("");
        }
        picAdapter.setData(picPaths);
    }

    /**
     * 加载emoji面板
     */
    private void showEmojiPanel(boolean isBackspace) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_emojicons, EmojiconsFragment.newInstance(isBackspace))
                .commit();
    }

    @Override
    public void onCancel() {
        deleteDialog.dismiss();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The library removes the characters, and the watcher treats the removal like any other
        // deletion.
        EmojiconsFragment.backspace(inputEdit);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // The flag is set before the input call so that the onTextChanged the input fires records
        // the emoji as an "img" range.
        pendingImage = true;
        try {
            // The "url" of an emoji range is the emoji text percent-encoded as UTF-8; if encoding
            // throws, the previous value is kept.
            pendingImageUrl = URLEncoder.encode(emojicon.getEmoji(), Xml.Encoding.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        EmojiconsFragment.input(inputEdit, emojicon);
    }

    private class PicAdapter extends BaseRecyclerAdapter<String> {

        public PicAdapter(Context context) {
            super(context, R.layout.item_activity_select_pic);
        }

        @Override
        protected void bindItem(ViewHolder holder, String path, final int position) {
            SquareImageView imageView = holder.getView(R.id.siv_sel_pic_item);
            ImageView deleteImgView = holder.getView(R.id.iv_pic_sel_icon);

            lastPicIndex = getItemCount() - 1;

            // Only an empty entry in the last slot is drawn as the add tile without a delete
            // badge; every other entry is loaded from its path as a thumbnail.
            if (lastPicIndex == position && "".equals(picPaths.get(position))) {
                deleteImgView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.ic_comment_add_pic);
            } else {
                deleteImgView.setVisibility(View.VISIBLE);
                deleteImgView.setImageResource(R.drawable.ic_create_post_delete);
                String url = "file://";
                url += path;
                ImageLoader.getInstance().loadImage(imageView, url);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile reopens the picker with the chosen paths minus the placeholder.
                    // Its result then replaces the whole list in onActivityResult.
                    if (position == lastPicIndex && "".equals(picPaths.get(position))) {
                        // 点击添加图片图标
                        ArrayList<String> chosenPaths = new ArrayList<>(picPaths);
                        chosenPaths.remove(position);
                        SelectPicActivity.startForActivity(CommentActivity.this, requestPic, 4, chosenPaths);
                    } else {
                        // 点击已选图片
                        ShowPhotoActivity.start(CommentActivity.this, picPaths, position);
                    }
                }
            });

            deleteImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is stored for onConfirm to remove.
                    selectedPicIndex = position;
                    deleteDialog.show();
                    deleteDialog.setMessage(getString(R.string.comment_del_pic));
                }
            });
        }
    }
}
