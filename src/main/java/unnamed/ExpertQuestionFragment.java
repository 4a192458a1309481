/*
 * Publishes a question to an expert, built from a list of sections, after the user pays for it.
 * The ask button shows a confirm dialog whose confirm calls askDialog.pay(). PayHelper hands back
 * an order code and a result, and either an "ok" result or checkOrder seeing status "1" starts
 * uploadSections. That method counts two upload slots per section in pendingUploads, uploads local
 * files with progress fed to uploadHandler and rewrites section paths to server URLs. When every
 * slot is released with no failure, submitQuestion sends the sections as JSON; isPublishing blocks
 * a second run meanwhile.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.IndexApi;
import tv.v51.android.api.OrderApi;
import tv.v51.android.api.ProgressMessenger;
import tv.v51.android.api.ProgressRequestBody;
import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity2;
import tv.v51.android.download.DownloadPathHelper;
import tv.v51.android.lib.cutaudio.view.LoadingDialog;
import tv.v51.android.model.CommentBean;
import tv.v51.android.model.PublishSuccessBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UploadFileBean;
import tv.v51.android.view.ConfirmDialog;

import wxc.android.logwriter.L;

public class ExpertQuestionFragment extends BaseActivity2 implements View.OnClickListener,PayHelper.OrderCodeListener {
    /**
     * Sent with video uploads in uploadVideoSection and to PayHelper in initViews.
     */
    private static final String TYPE_CODE = "3";
    private Activity activity;
    private View rootView;
    private String userId = "";
    private boolean anonymous = true;
    /// task 发布相关
    private TextView askButton;
    private ArrayList<SectionBean> sections;
    private boolean isPublishing;
    /**
     * Upload slots not yet released in the current publish: set to two per section, then
     * decremented as each slot is skipped, finished or failed.
     */
    private int pendingUploads;
    /**
     * Slots that failed in the current publish; any nonzero value stops the submit.
     */
    private int failedUploads;
    private LoadingDialog loadingDialog;
    private PayHelper askDialog;
    private ConfirmDialog uploadDialog;
    /**
     * Sum of the content lengths of the bodies uploaded in this publish, used as the progress
     * denominator.
     */
    public long totalBytes = 0;
    /**
     * Bytes reported through uploadHandler in this publish; uploadSections resets it together with
     * totalBytes.
     */
    private long uploadedBytes = 0;
    private static final String HTTP_PREFIX = "http://";
    private static final int HTTP_PREFIX_LENGTH = HTTP_PREFIX.length();
    private Handler uploadHandler;
    /**
     * Callbacks of the uploads started in the current publish; the list is cleared at each start.
     */
    private ArrayList<UploadCallback> uploadCallbacks;
    /**
     * Id built from the token and the date when payment succeeds; sent with the video upload and,
     * for video publishes, with the submit.
     */
    private String videoCccid = "";
    /**
     * "video" once a video section is seen in the current publish, otherwise empty; it decides
     * whether submitQuestion sends the cccid.
     */
    private String mediaType = "";
    /**
     * Order code from onOrderCode; checkOrder runs only while it is non-empty, and it is cleared
     * on failure or after the upload starts.
     */
    private String orderId = "";

    /**
     * Fields are set before initViews because initViews builds dialogs on activity and gives
     * userId to PayHelper.
     */
    public ExpertQuestionFragment(Activity activity, View rootView, String userId) {
        this.activity = activity;
        this.userId = userId;
        this.rootView = rootView;
        this.initViews(rootView);
    }

    /**
     * Polls the order's status. Status "1" starts the upload with a fresh videoCccid, any other
     * status leaves orderId in place so the check can run again, and a failed request drops the
     * order code.
     */
    public void checkOrder() {
        if (!TextUtils.isEmpty(orderId)) {
            String token = UserSession.getInstance().getToken(activity);
            OrderApi.request("orderstatus", new ApiCallback<OrderApi.OrderStatus>() {
                @Override
                public void onSuccess(OrderApi.OrderStatus orderChecked) {
                    String status = orderChecked.status;
                    if (status.equals("1")) {
                        String token = UserSession.getInstance().getToken(activity);
                        videoCccid = token + IntUtils.format(new java.util.Date());
                        // uploadSections ignores this call if a publish is already running, so
                        // reaching it from both here and onPaySuccess starts only one publish.
                        uploadSections();
                        orderId = "";
                    }
                }

                @Override
                public void onFailure(ApiError code) {
                    orderId = "";
                }
            }, token, orderId);
        }
    }
    private void initViews(View view) {
        uploadHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // arg1 1 is the value given to every ProgressMessenger in this class, and the code
                // treats what as the count of bytes just sent.
                switch (msg.arg1) {
                    case 1:
                        // upload
                        int progress;
                        if (msg.what > 0) {
                            int rec = msg.what;
                            uploadedBytes += rec;
                            // Integer math on longs: with totalBytes 1000 and 600 bytes reported,
                            // 600 / 2 = 300, times 100 is 30000, and over 1000 gives 30.
                            progress = (int)(uploadedBytes / 2 * 100 / totalBytes);
                            // Progress is clamped to 0..100. The ratio can still drift out of
                            // range.
                            if (progress > 100) {
                                progress = 100;
                            }
                            if (progress < 0) {
                                progress = 0;
                            }

                            loadingDialog.setProgress(progress);
                        }
                        break;
                }
            }
        };
        uploadDialog = new ConfirmDialog(
                activity,
                activity.getString(R.string.expert_dialog_upload_title),
                activity.getString(R.string.expert_dialog_upload_message));
        /// task 发布相关
        sections = new ArrayList<>();
        askButton = ViewFinder.findView(view, R.id.tv_expert_detail_ask);
        askButton.setOnClickListener(this);
        // This class is the order-code listener, so the code from PayHelper lands in onOrderCode.
        askDialog = new PayHelper(activity, "5", TYPE_CODE, userId, this);
        askDialog.setResultListener(new PayHelper.PayResultListener() {
            @Override
            public void onPaySuccess(String result) {
                // Only a result of "ok" starts the upload; cancel and failure do nothing and leave
                // orderId for checkOrder.
                if(result.equals("ok")){
                    String token = UserSession.getInstance().getToken(activity);
                    videoCccid = token + IntUtils.format(new java.util.Date());
                    uploadSections();
                    orderId = "";
                }
            }

            @Override
            public void onPayCancel() {}

            @Override
            public void onPayFailed() {}
        });

    }

    /**
     * Stores userId, which submitQuestion later sends as touserid, and the anonymous flag, then
     * requests the "shanglist" list.
     */
    public void requestList(String userId, boolean anonymous) {
        this.userId = userId;
        this.anonymous = anonymous;
        IndexApi.request("shanglist", commentCallback, null, this.userId, 10000);
    }
    //////////////////////////////////////  task 发布相关 //////////////////////////////////////


    private ApiCallback<List<CommentBean>> commentCallback;
    /**
     * Keeps the caller's list itself: uploads rewrite its sections' url and thumb, and a
     * successful publish clears it.
     */
    public void setSections(ArrayList<SectionBean> sections) {
        this.sections = sections;
    }

    private void uploadSections() {
        // Re-entry is ignored while a publish is in progress. Only the publish callback resets
        // this flag, when the submit succeeds or fails.
        if (isPublishing) {
            return;
        } else {
            isPublishing = true;
        }
        if (uploadCallbacks == null) {
            uploadCallbacks = new ArrayList<>();
        }
        uploadCallbacks.clear();
        // A new dialog is made for each publish; endFailedPublish and publishCallback dismiss this
        // instance.
        loadingDialog = new LoadingDialog(activity, activity.getResources().getString(R.string.loading_content), true, false);
        loadingDialog.show();
        // Byte counters and mediaType are reset so that progress and the cccid choice reflect only
        // this publish.
        totalBytes = 0;
        uploadedBytes = 0;
        mediaType = "";
        if (sections != null) {
            // Two slots per section, released as each is handled. For a text section, a local
            // image and an audio section with local url and thumb, the count starts at 6: text
            // releases 2, the image releases 1 before uploading its url, and audio uploads both,
            // leaving 3 until the callbacks arrive.
            pendingUploads = sections.size() * 2;
            failedUploads = 0;
            L.e("publishPost: " + pendingUploads + ", " + failedUploads);
            for (int i = 0; i < sections.size(); ++i) {
                SectionBean section = sections.get(i);
                // An image needs only its url uploaded, so its thumb slot is released here.
                if ("image".equals(section.type)) {
                    pendingUploads--;
                    uploadSection("image", section, false, i);
                } else if ("audio".equals(section.type)) {
                    uploadSection("audio", section, false, i);
                    uploadSection("image", section, true, i);
                } else if("video".equals(section.type)) {
                    // Video sets mediaType and sends its file through uploadVideoSection and its
                    // thumb through uploadSection.
                    mediaType = "video";
                    uploadVideoSection("video", section, false, i);
                    uploadSection("image", section, true, i);
                } else {
                    pendingUploads--; /// 文字类型不需要提交upload请求
                    pendingUploads--;
                }
            }
            // Reached when every slot was released without a pending upload, e.g. all sections are
            // text or already remote; otherwise the last UploadCallback submits.
            if (pendingUploads <= 0) {
                submitQuestion();
            }
        }
    }

    private void uploadSection(String type, SectionBean section, boolean isThumb, int index) {
        String sourcePath = isThumb ? section.thumb : section.url;
        if (sourcePath.startsWith(HTTP_PREFIX)) {
            pendingUploads--;
        } else {
            if (sourcePath.startsWith("file:///android_asset/")) {
                final String assetPath = sourcePath;
                new AsyncTask<Void, Integer, String>() {
                    protected String doInBackground(Void... params) {
                        String temPath = "";
                        InputStream inputStream = null;
                        FileOutputStream fos = null;
                        try {
                            String assetFileName = assetPath.substring(assetPath.indexOf("file:///android_asset/") + "file:///android_asset/".length());
                            inputStream = activity.getAssets().open(assetFileName);
                            DownloadPathHelper downloadPathHelper = new DownloadPathHelper();
                            // Named by index and role, e.g. a thumb at index 2 gives
                            // temp_2_thumb.jpg, so each section and field gets its own file.
                            temPath = downloadPathHelper.getFilePath(activity, Environment.DIRECTORY_PICTURES, "temp_" + index + (isThumb ? "_thumb" : "") + ".jpg");
                            fos = new FileOutputStream(temPath);
                            byte[] buff = new byte[1024];
                            int byteCount;
                            // Copies 1024 bytes at a time until read returns no more.
                            while ((byteCount = inputStream.read(buff)) > 0) {
                                fos.write(buff, 0, byteCount);
                            }
                            fos.close();
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // null tells onPostExecute that the copy failed.
                            temPath = null;
                        } finally {
                            FileUtils.closeQuietly(fos);
                            FileUtils.closeQuietly(inputStream);
                        }
                        return temPath;
                    }

                    @Override
                    protected void onPostExecute(String savePath) {
                        super.onPostExecute(savePath);
                        L.e("savePath: " + savePath);
                        if (savePath != null) {
                            // The copied asset replaces the source that was being uploaded. If the
                            // copy fails, the slot is released as a failed upload.
                            if (isThumb) {
                                section.thumb = savePath;
                            } else {
                                section.url = savePath;
                            }
                            // Re-enters with the file path, which takes the file branch and uses
                            // the slot still held for this field.
                            uploadSection(type, section, isThumb, index);
                        } else {
                            pendingUploads--;
                            failedUploads++;
                            endFailedPublish();
                        }
                    }
                }.execute();
            } else {
                L.e("upload file: " + sourcePath);
                File file;
                if (sourcePath.startsWith("file://")) {
                    try {
                        file = new File(URLDecoder.decode(sourcePath.substring(7), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        file = new File(sourcePath.substring(7));
                    }
                } else if (sourcePath.startsWith("file:")) {
                    try {
                        // A bare file: prefix cuts 5 chars, e.g. file:/sdcard/x.jpg gives
                        // /sdcard/x.jpg.
                        file = new File(URLDecoder.decode(sourcePath.substring(5), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        file = new File(sourcePath.substring(5));
                    }
                } else {
                    file = new File(sourcePath);
                }
                L.e("upload file 2: " + file.getPath());
                // The callback records which field the returned URL replaces.
                UploadCallback uploadCallback = new UploadCallback(isThumb, section);
                uploadCallbacks.add(uploadCallback);
                ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressMessenger(uploadHandler, 1));
                try {
                    // Each body's length adds to the progress total; if the length cannot be read,
                    // the total is left as is.
                    totalBytes += requestBody.contentLength();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Posted with the upload type and the section index.
                CommonApi.request("upfile", uploadCallback, type, index, requestBody);
            }
        }
    }

    /**
     * Video counterpart of uploadSection, with the same slot rules. A copied asset is kept as the
     * section's thumb and sent as an image thumb, while a file is posted with videoCccid and
     * TYPE_CODE.
     */
    private void uploadVideoSection(String type, SectionBean section, boolean isThumb, int index) {    // 上传视频用的是testupfile
        String sourcePath = isThumb ? section.thumb : section.url;
        if (sourcePath.startsWith(HTTP_PREFIX)) {
            pendingUploads--;
        } else {
            if (sourcePath.startsWith("file:///android_asset/")) {
                final String assetPath = sourcePath;
                new AsyncTask<Void, Integer, String>() {
                    protected String doInBackground(Void... params) {
                        String temPath = "";
                        InputStream inputStream = null;
                        FileOutputStream fos = null;
                        try {
                            String assetFileName = assetPath.substring(assetPath.indexOf("file:///android_asset/") + "file:///android_asset/".length());
                            inputStream = activity.getAssets().open(assetFileName);
                            DownloadPathHelper downloadPathHelper = new DownloadPathHelper();
                            // Asset copies made here are named temp_<index>_video.jpg.
                            temPath = downloadPathHelper.getFilePath(activity, Environment.DIRECTORY_PICTURES, "temp_" + index + "_video.jpg");
                            fos = new FileOutputStream(temPath);
                            byte[] buff = new byte[1024];
                            int byteCount;
                            while ((byteCount = inputStream.read(buff)) > 0) {
                                fos.write(buff, 0, byteCount);
                            }
                            fos.close();
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            temPath = null;
                        } finally {
                            FileUtils.closeQuietly(fos);
                            FileUtils.closeQuietly(inputStream);
                        }
                        return temPath;
                    }

                    @Override
                    protected void onPostExecute(String savePath) {
                        super.onPostExecute(savePath);
                        L.e("savePath: " + savePath);
                        if (savePath != null) {
                            section.thumb = savePath;
                            uploadSection("image", section, true, index);
                        } else {
                            pendingUploads--;
                            failedUploads++;
                            endFailedPublish();
                        }
                    }
                }.execute();
            } else {
                L.e("upload file: " + sourcePath);
                File file;
                if (sourcePath.startsWith("file://")) {
                    try {
                        file = new File(URLDecoder.decode(sourcePath.substring(7), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        file = new File(sourcePath.substring(7));
                    }
                } else if (sourcePath.startsWith("file:")) {
                    try {
                        file = new File(URLDecoder.decode(sourcePath.substring(5), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        file = new File(sourcePath.substring(5));
                    }
                } else {
                    file = new File(sourcePath);
                }
                L.e("upload file 2: " + file.getPath());
                UploadCallback uploadCallback = new UploadCallback(isThumb, section);
                uploadCallbacks.add(uploadCallback);
                ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressMessenger(uploadHandler, 1));
                try {
                    totalBytes += requestBody.contentLength();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CommonApi.request("testupfile", uploadCallback, type, index, videoCccid, TYPE_CODE, requestBody); // 上传视频用的是testupfile
            }
        }
    }

    @Override
    public void onOrderCode(String code) {
        this.orderId = code;
    }

    /**
     * Completes one slot: on success it writes the returned URL into the section's url or thumb,
     * then either submits or checks for a failed end.
     */
    private class UploadCallback implements ApiCallback<UploadFileBean> {
        private boolean isThumb;
        private SectionBean section;

        public UploadCallback(boolean isThumb, SectionBean section) {
            this.isThumb = isThumb;
            this.section = section;
        }

        @Override
        public void onSuccess(UploadFileBean body) {
            if (body != null) {
                if (isThumb) {
                    section.thumb = "http://" + body.url;
                } else {
                    section.url = "http://" + body.url;
                }
            } else {
                // An empty body counts as a failure but still releases the slot.
                failedUploads++;
            }
            pendingUploads--;
            L.e("UploadFileCallback: " + pendingUploads + ", " + failedUploads);
            // Submits only when this was the last slot and none failed; otherwise endFailedPublish
            // acts once the count reaches zero with a failure, and does nothing while slots
            // remain.
            if (pendingUploads <= 0 && failedUploads <= 0) {
                submitQuestion();
            } else {
                endFailedPublish();
            }
        }

        @Override
        public void onFailure(ApiError error) {
            // The slot is released and marked failed; the publish ends only once the other slots
            // are released too.
            pendingUploads--;
            failedUploads++;
            L.e("UploadFileCallback error: " + pendingUploads + ", " + failedUploads);
            endFailedPublish();
        }

    }

    /**
     * Once every slot is released and one of them failed, the publish ends: the dialog closes and
     * isPublishing is cleared, as a failed submit does.
     */
    private void endFailedPublish() {
        if (pendingUploads <= 0 && failedUploads > 0) {
            loadingDialog.dismiss();
            isPublishing = false;
            ToastUtils.showToast(activity, R.string.create_post_publish_error);
        }
    }

    /**
     * Sends the sections, with their scheme-stripped URLs, as a question to userId.
     */
    private void submitQuestion() {
        String token = UserSession.getInstance().getToken(activity);
        WendaApi.ExpertAddQaParams params = new WendaApi.ExpertAddQaParams();
        params.touserid = userId;
        params.content = toJsonArray(sections);
        params.token = token;
        // The cccid is sent only when a video section was seen. mediaType is reset at the start
        // of every publish.
        params.cccid = mediaType.equals("video") ? videoCccid : "";
        WendaApi.request("usertiwen", publishCallback, params);
    }

    private static JSONArray toJsonArray(ArrayList<SectionBean> sections) {
        JSONArray root = new JSONArray();
        if (sections != null) {
            for (SectionBean section : sections) {
                JSONObject object;
                try {
                    object = new JSONObject();
                    object.put("type", section.type);
                    if (section.text != null) {
                        object.put("text", section.text);
                    }
                    if (section.url != null) {
                        String url = section.url;
                        if (url.startsWith(HTTP_PREFIX)) {
                            url = section.url.substring(HTTP_PREFIX_LENGTH);
                        }
                        object.put("url", url);
                    }
                    if (section.thumb != null) {
                        String thumb = section.thumb;
                        if (thumb.startsWith(HTTP_PREFIX)) {
                            thumb = section.thumb.substring(HTTP_PREFIX_LENGTH);
                        }
                        object.put("thumb", thumb);
                    }
                    root.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return root;
    }

    /**
     * Both outcomes end the publish the same way: close the dialog, clear sections, post
     * ExpertAskEvent and reset isPublishing; a non-empty cccid in the reply only changes the
     * toast.
     */
    private ApiCallback<PublishSuccessBean> publishCallback = new ApiCallback<PublishSuccessBean>() {
        @Override
        public void onSuccess(PublishSuccessBean model) {
            if (TextUtils.isEmpty(model.cccid)) {
                loadingDialog.dismiss();
                ToastUtils.showToast(activity, activity.getString(R.string.ask_ok));
                sections.clear();
                EventBus.getDefault().post(new ExpertAskEvent());
                isPublishing = false;
            } else {
                loadingDialog.dismiss();
                ToastUtils.showToast(activity, activity.getString(R.string.create_post_publish_success_quickly));
                sections.clear();
                EventBus.getDefault().post(new ExpertAskEvent());
                isPublishing = false;
            }
        }

        @Override
        public void onFailure(ApiError error) {
            // Every error ends the publish. Only a 400 error with a message is shown to the user.
            loadingDialog.dismiss();
            isPublishing = false;
            if (error.code == 400) {
                if (error.message != null) {
                    ToastUtils.showToast(activity, error.message);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_expert_detail_ask:
                // Nothing is published without sections; the user gets a hint instead.
                if (sections == null || sections.size() == 0) {
                    ToastUtils.showToast(activity, R.string.create_post_detail_hint);
                } else {
                    // The listener is set on each click; confirming closes the dialog and starts
                    // payment, which leads to the upload.
                    uploadDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            uploadDialog.dismiss();
                            askDialog.pay();
                        }

                        @Override
                        public void onCancel() {
                            uploadDialog.dismiss();
                        }
                    });
                    // Prevents showing the dialog a second time on repeated taps.
                    if (!uploadDialog.isShowing()) {
                        uploadDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

}
