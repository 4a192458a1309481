/*
 * Publishes a comment as soon as it is constructed. It reads the trimmed text from the activity's
 * comment input and splits it into typed parts around the given spans, plus an optional article
 * part. It then uploads the local images and sends the parts as a JSON array, with the uploaded
 * image URLs, to one of four endpoints chosen by type. UploadCallback instances share
 * uploadedUrls, the pic URL fields and uploadFailed, and the comment is posted only once a
 * callback has arrived for every path and none has failed. On success the activity finishes with
 * RESULT_OK. On failure a toast is shown, the loading view is dismissed and an empty placeholder
 * path is appended back to the caller's imagePaths list, which is held by reference and so sees
 * these changes.
 */
package tv.v51.android.ui.comment;

import android.app.Activity;
import android.text.TextUtils;

import com.torrorio.android.R;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.UploadFileBean;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class CommentPublisher {

    private Activity activity;
    private EmojiconEditText contentInput;
    /**
     * Each map needs numeric "start" and "end" strings that are character offsets into the trimmed
     * content; buildSpanParts reorders this list in place and adds the maps themselves as parts,
     * so their other keys reach the JSON.
     */
    private ArrayList<HashMap<String, String>> spans;
    private String content;
    private PostBean post;
    private CommonLayout layout;
    /**
     * Kept with an empty placeholder as its last entry while it holds fewer than four paths;
     * uploadImages strips that entry before uploading and the failure paths put it back.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Receives one entry per finished upload, "" for a failure, in completion order rather than
     * index order; its size is compared with imagePaths to detect that all uploads are done.
     */
    private List<String> uploadedUrls = new ArrayList<>(4);
    /**
     * Set by upload index 0 to 3; any that stay null are sent as null pic parameters.
     */
    private String pic1Url, pic2Url, pic3Url, pic4Url;
    /**
     * Ordered content pieces, each a map whose "type" key decides which other keys
     * buildCommentJson reads.
     */
    private List<HashMap<String, String>> parts = new ArrayList<>();
    private ApiCallback<Void> submitCallback;
    private int type;
    private String targetId;
    /**
     * Set by any failed upload and never reset, so one failure stops the post even if the other
     * uploads succeed.
     */
    private boolean uploadFailed = false;
    private String token = "";
    private ArrayList<UploadCallback> uploadTasks = new ArrayList<>(4);

    public CommentPublisher(Activity activity,
                            ArrayList<HashMap<String, String>> spans,
                            PostBean post,
                            List<String> imagePaths,
                            int type, String targetId) {
        this.activity = activity;
        this.spans = spans;
        this.post = post;
        this.imagePaths = imagePaths;
        this.type = type;
        this.targetId = targetId;
        submit();
    }

    /**
     * Runs synchronously from the constructor, so the activity must already show the common layout
     * and the comment input. Empty text stops here with a hint toast, and nothing is uploaded or
     * posted.
     */
    private void submit() {
        token = UserSession.getInstance().getToken(activity);
        layout = ViewFinder.find(activity, R.id.common_layout);
        contentInput = ViewFinder.find(activity, R.id.et_comment_input);
        content = contentInput.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtils.showMessage(activity, R.string.comment_input_content);

        } else {
            layout.showLoading();
            submitCallback = new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    ToastUtils.showMessage(activity, R.string.comment_successed);
                    layout.showContent();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

                @Override
                public void onFailure(ApiError ex) {
                    ToastUtils.showMessage(activity, R.string.comment_failed);
                    layout.showContent();
                    if (imagePaths.size() < 4)
                        imagePaths.add("");//添加占位符
                }
            };

            // Parts must be built before uploading, because postComment may run inside
            // uploadImages when there are no images.
            buildParts();
            uploadImages();
        }
    }

    /**
     * Text parts come first, then the article part, so an attached post always ends the JSON
     * array; null id or title become "" so the JSON keeps both keys.
     */
    private void buildParts() {
        if (content.length() != 0) {
            if (spans.size() == 0) {
                addTextPart(content);
            } else {
                buildSpanParts();
            }
        }
        if (post != null) {
            HashMap<String, String> part = new HashMap<>();
            part.put("type", "article");
            part.put("id", post.id == null ? "" : post.id);
            part.put("title", post.title == null ? "" : post.title);
            parts.add(part);
        }
    }

    private void addTextPart(String text) {
        HashMap<String, String> part = new HashMap<>();
        part.put("type", "text");
        part.put("text", text);
        parts.add(part);
    }

    /**
     * Exchange sort by start, which leaves the smallest remaining start at position i; for example
     * starts [8,2,5] become [2,8,5] and then [2,5,8].
     */
    private void buildSpanParts() {
        for (int i = 0; i < spans.size(); i++) {
            HashMap<String, String> map = spans.get(i);
            int preStart = Integer.valueOf(map.get("start"));
            for (int j = i + 1; j < spans.size(); j++) {
                HashMap<String, String> map2 = spans.get(j);
                if (preStart > Integer.valueOf(map2.get("start"))) {
                    spans.set(i, map2);
                    spans.set(j, map);
                    map = map2;
                    preStart = Integer.valueOf(map2.get("start"));
                }
            }
        }
        // Fills the text around the sorted spans; for content "hi @bob ok" with one span 3..7,
        // this yields text "hi ", the span, then text " ok".
        for (int i = 0; i < spans.size(); i++) {
            HashMap<String, String> map = spans.get(i);
            int spanStart = Integer.valueOf(map.get("start"));
            int spanEnd = Integer.valueOf(map.get("end"));
            if (i == 0 && spanStart != 0) {
                //第一段文字
                addTextPart(content.substring(0, spanStart));
            }
            parts.add(map);
            if (i == spans.size() - 1 && spanEnd != content.length()) {
                //最后一段文字
                addTextPart(content.substring(spanEnd, content.length()));
            }
            if (i + 1 < spans.size()) {
                HashMap<String, String> nextMap = spans.get(i + 1);
                int nextStart = Integer.valueOf(nextMap.get("start"));
                // Adjacent spans (end equals the next start) add no empty text part between them.
                if (spanEnd < nextStart) {
                    addTextPart(content.substring(spanEnd, nextStart));
                }
            }
        }
    }

    /**
     * Expects the list to be set up as described on imagePaths: ["a","b",""] becomes ["a","b"] and
     * uploads indexes 0 and 1, while four real paths are uploaded unchanged.
     */
    private void uploadImages() {
        uploadTasks.clear();
        int size = imagePaths.size();
        if (size > 0) {
            //去除占位符
            if (size < 4) {
                // With fewer than four entries the last one is removed whatever it holds.
                imagePaths.remove(size - 1);
                size--;
            }
            if (size == 4 && TextUtils.isEmpty(imagePaths.get(size - 1))) {
                imagePaths.remove(size - 1);
                size--;
            }
            // Only a placeholder was present, so the comment is posted with no pictures.
            if (size == 0) {
                postComment();
                return;
            }
            // Paths whose file does not exist count as failed uploads, so the callbacks still
            // reach imagePaths.size().
            for (int i = 0; i < size; i++) {
                File file = new File(imagePaths.get(i));
                L.e(i + " >>> " + imagePaths.get(i));
                if (file.exists()) {
                    UploadCallback callback = new UploadCallback(i);
                    uploadTasks.add(callback);

                    // The callback keeps index i, so each URL lands in the matching pic field
                    // whatever order the uploads finish in.
                    CommonApi.request("upfile", callback,
                            "image", i, file);
                } else {
                    // This call runs synchronously, so if every file is missing the failure toast
                    // appears before uploadImages returns.
                    new UploadCallback(i).onFailure(null);
                }
            }
        } else {
            postComment();
        }
    }

    /**
     * The pic fields are read only here, after every upload has reported, so none is still
     * pending.
     */
    private void postComment() {
        QuanZiApi.CommentParams params = new QuanZiApi.CommentParams();
        params.content = buildCommentJson();
        params.pic1 = pic1Url;
        params.pic2 = pic2Url;
        params.pic3 = pic3Url;
        params.pic4 = pic4Url;
        // Types 0 and 1 comment on a post, using targetId as themid, on the circle or self-media
        // API; 2 and any other value reply to a comment, using targetId as commentid.
        switch (type) {
            case 0:
                //话题评论
                params.themid = targetId;
                QuanZiApi.request("pinglun", submitCallback, token, params);
                break;
            case 1:
                //自媒体评论
                params.themid = targetId;
                ZimeitiApi.request("pinglun", submitCallback, token, params);
                break;
            case 2:
                //回复话题评论
                params.commentid = targetId;
                QuanZiApi.request("reping", submitCallback, token, params);
                break;
            default:
                //回复自媒体评论
                params.commentid = targetId;
                ZimeitiApi.request("reping", submitCallback, token, params);
                break;
        }
    }

    /**
     * Each part becomes one JSON object; unknown types, including the "article" part, fall into
     * the last branch and send id and title.
     */
    private JSONArray buildCommentJson() {
        JSONArray array = new JSONArray();
        for (HashMap<String, String> part : parts) {
            try {
                JSONObject json = new JSONObject();
                String type = part.get("type");
                json.put("type", type);
                if ("text".equals(type)) {
                    json.put("text", part.get("text"));
                } else if ("url".equals(type)) {
                    json.put("url", part.get("url"));
                } else if ("img".equals(type)) {
                    json.put("url", part.get("url"));
                } else if ("at".equals(type)){
                    json.put("id", part.get("id"));
                    json.put("username", part.get("username"));
                }else {
                    json.put("id", part.get("id"));
                    json.put("title", part.get("title"));
                }
                array.put(json);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return array;
    }

    /**
     * One instance per upload index; both outcomes add to uploadedUrls, so the instance whose
     * result arrives last decides between posting and reporting failure.
     */
    private class UploadCallback implements ApiCallback<UploadFileBean> {

        private int index;

        public UploadCallback(int index) {
            this.index = index;
        }

        @Override
        public void onSuccess(UploadFileBean data) {
            // A null URL is stored as "" so it still counts toward the completion check.
            String imageUrl = data.url == null ? "" : data.url;
            uploadedUrls.add(imageUrl);
            L.e(index + ", " + imageUrl);
            switch (index) {
                case 0:
                    pic1Url = imageUrl;
                    break;
                case 1:
                    pic2Url = imageUrl;
                    break;
                case 2:
                    pic3Url = imageUrl;
                    break;
                case 3:
                    pic4Url = imageUrl;
                    break;
            }

            // This is the last result when the counts match; for example with two images the
            // second callback to arrive, success or failure, runs the final step.
            if (uploadedUrls.size() == imagePaths.size()) {
                if (uploadFailed) {
                    ToastUtils.showMessage(activity, R.string.mine_add_commodity_upload_failed);
                    layout.showContent();
                    if (imagePaths.size() < 4)
                        imagePaths.add("");//添加占位符
                } else {
                    postComment();
                }
            }
        }

        @Override
        public void onFailure(ApiError ex) {
            // The empty entry keeps the count in step with successes, so the completion check
            // still fires.
            uploadedUrls.add("");
            uploadFailed = true;
            if (uploadedUrls.size() == imagePaths.size()) {
                ToastUtils.showMessage(activity, R.string.mine_add_commodity_upload_failed);
                layout.showContent();
                if (imagePaths.size() < 4)
                    imagePaths.add("");//添加占位符
            }
        }
    }
}
