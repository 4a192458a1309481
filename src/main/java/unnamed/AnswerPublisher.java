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
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.IndexApi;
import tv.v51.android.api.ProgressMessenger;
import tv.v51.android.api.ProgressRequestBody;
import tv.v51.android.api.WendaApi;
import tv.v51.android.download.DownloadPathHelper;
import tv.v51.android.lib.cutaudio.view.LoadingDialog;
import tv.v51.android.model.CommentBean;
import tv.v51.android.model.PublishSuccessBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UploadFileBean;

import wxc.android.logwriter.L;

/**
 * One instance serves every submission from its activity; per-submission counters are reset in
 * startUpload, while sections and cccId persist until replaced or cleared.
 */
public class AnswerPublisher implements View.OnClickListener {
    /**
     * Passed as an extra argument only with the "testupfile" request that video sections use.
     */
    private static final String UPLOAD_FLAG = "3";
    private Activity activity;
    private LoadingDialog loadingDialog;

    private PayHelper draftStore;
    private TextView noticeView;
    private TextView costView;
    private TextView askButton;

    /**
     * Built on each click from the user token plus the formatted current date; it goes with video
     * uploads and, for video answers, with the final submission.
     */
    private String cccId = "";
    /**
     * Set to "video" once a video section is queued, which makes submitAnswer include cccId.
     */
    private String mediaType = "";
    private String questionId = "";

    private boolean refreshOnLoad = true;
    /**
     * Byte totals behind the progress percentage; both are zeroed when a submission starts, and
     * totalBytes grows as each local file is queued.
     */
    private long totalBytes = 0;
    private long uploadedBytes = 0;
    /**
     * Uploads still outstanding; it is lowered when a path is skipped as remote, when an upload
     * succeeds or fails, and when an asset copy fails.
     */
    private int pendingUploads;
    /**
     * Uploads that failed in the current submission; any non-zero value stops submitAnswer and
     * lets endFailedPublish close the dialog.
     */
    private int failedUploads;
    /**
     * Marks a path as already uploaded: uploadMedia skips such paths, and buildContentJson strips
     * the prefix before sending.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final int HTTP_PREFIX_LENGTH = HTTP_PREFIX.length();
    /**
     * Every UploadCallback started in this submission, cleared at the start of each one.
     */
    private ArrayList<UploadCallback> uploadTasks;
    private String draftText = "";
    /**
     * Guard against a second submission while one is running; it is cleared on failure and on a
     * publish result that keeps the activity open.
     */
    private boolean isSubmitting;
    private View placeholderView;
    private TextView hintView;

    private ApiCallback<List<CommentBean>> commentCallback;

    private ArrayList<SectionBean> sections;

    public AnswerPublisher(Activity activity, String questionId) {
        this.activity = activity;
        this.questionId = questionId;
        initViews();
    }

    private void initViews() {
        sections = new ArrayList<SectionBean>();
        noticeView = ViewFinder.findView(activity, R.id.qa_notice);
        costView = ViewFinder.findView(activity, R.id.tv_expert_detail_cost_num);
        // INVISIBLE keeps the cost view's space in the layout, while GONE removes the notice view
        // from it.
        costView.setVisibility(View.INVISIBLE);
        noticeView.setVisibility(View.GONE);

        askButton = ViewFinder.findView(activity, R.id.tv_expert_detail_ask);
        askButton.setText("提交答案");
        askButton.setOnClickListener(this);
        // The Handler binds to the looper of the thread that runs the constructor, so progress
        // from the upload bodies is applied to the dialog on that thread.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 is the channel given to ProgressMessenger, which every upload here sets to
                // 1; msg.what is added to uploadedBytes.
                switch (msg.arg1) {
                    case 1:
                        if (msg.what > 0) {
                            uploadedBytes += msg.what;
                            // The uploaded count is halved before it is divided by the total: with
                            // totalBytes 1000 and uploadedBytes 600 this gives 300 * 100 / 1000 =
                            // 30, and the result is then clamped to 0..100.
                            int percent = (int) (uploadedBytes / 2 * 100 / totalBytes);
                            percent = percent <= 100 ? percent : 100;
                            percent = percent < 0 ? 0 : percent;
                            loadingDialog.setProgress(percent);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Replaces questionId, so a later submitAnswer posts to the new key.
     */
    public void loadList(String key, boolean isNew) {
        questionId = key;
        refreshOnLoad = isNew;
        IndexApi.request("shanglist", commentCallback, null, questionId, 10000);
    }

    public void setSections(ArrayList<SectionBean> sections) {
        this.sections = sections;
    }

    /**
     * Dispatches every section's uploads. Example: sections [text, image, video] start at 6; text
     * takes off 2 (4), image takes off 1 for its unused thumb (3), and video keeps both (3).
     */
    private void startUpload() {
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        totalBytes = 0;
        uploadedBytes = 0;
        // The list is reused across submissions and emptied, so it holds only this round's
        // callbacks.
        if (uploadTasks == null) {
            uploadTasks = new ArrayList<UploadCallback>();
        }
        uploadTasks.clear();
        // The dialog is created before any upload starts, because progressHandler and the
        // callbacks all use loadingDialog.
        loadingDialog = new LoadingDialog(activity, activity.getResources().getString(R.string.loading_content), true, false);
        loadingDialog.show();
        if (sections != null) {
            // every section counts two uploads (media and thumbnail); the ones not needed are subtracted
            pendingUploads = sections.size() * 2;
            failedUploads = 0;
            L.e("publishPost: " + pendingUploads + ", " + failedUploads);
            for (int i = 0; i < sections.size(); i++) {
                SectionBean section = sections.get(i);
                if ("image".equals(section.type)) {
                    pendingUploads--;
                    uploadMedia("image", section, false, i);
                } else if ("audio".equals(section.type)) {
                    // Audio uploads both its file and its thumb; the thumb is always sent with
                    // type "image".
                    uploadMedia("audio", section, false, i);
                    uploadMedia("image", section, true, i);
                } else if ("video".equals(section.type)) {
                    mediaType = "video";
                    uploadMediaForTest("video", section, false, i);
                    uploadMedia("image", section, true, i);
                } else {
                    // Sections of any other type, such as text, upload nothing, so both counted
                    // slots are removed.
                    pendingUploads -= 2;
                }
            }

            if (pendingUploads <= 0) {
                submitAnswer();
            }
        }

    }

    /**
     * Uploads either section.thumb (isThumb) or section.url with the given type and section index.
     * The path decides the branch: remote paths only lower the counter, asset paths are copied
     * first, and anything else is read as a local file.
     */
    private void uploadMedia(String type, SectionBean section, boolean isThumb, int index) {
        String uploadPath = isThumb ? section.thumb : section.url;
        if (uploadPath.startsWith(HTTP_PREFIX)) {
            pendingUploads--;
        } else if (uploadPath.startsWith("file:///android_asset/")) {
            new AsyncTask<Void, Void, String>() {

                private final String assetPath;

                {
                    assetPath = uploadPath;
                }

                @Override
                protected String doInBackground(Void... params) {
                    String savePath = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        String fileName = assetPath.substring(assetPath.indexOf("file:///android_asset/")
                                + "file:///android_asset/".length());
                        is = activity.getAssets().open(fileName);
                        savePath = new DownloadPathHelper()
                                .getFilePath(activity, Environment.DIRECTORY_PICTURES, "temp_" + index + (isThumb ? "_thumb" : "") + ".jpg");
                        fos = new FileOutputStream(savePath);
                        byte[] buffer = new byte[1024];
                        int size;
                        // read returns -1 at the end of the stream, which ends the copy.
                        while ((size = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, size);
                        }
                        fos.close();
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        savePath = null;
                    } finally {
                        FileUtils.closeQuietly(is);
                        FileUtils.closeQuietly(fos);
                    }
                    return savePath;
                }

                @Override
                protected void onPostExecute(String savePath) {
                    super.onPostExecute(savePath);
                    L.e("savePath: " + savePath);
                    if (savePath != null) {
                        // The copied path replaces the source that was being uploaded, so the
                        // recursive call takes the local-file branch below instead of copying the
                        // asset again.
                        if (isThumb) {
                            section.thumb = savePath;
                        } else {
                            section.url = savePath;
                        }
                        uploadMedia("image", section, isThumb, index);
                    } else {
                        // A failed copy counts as a finished upload that failed, so pendingUploads
                        // can still reach zero.
                        pendingUploads--;
                        failedUploads++;
                        endFailedPublish();
                    }
                }
            }.execute();
        } else {
            L.e("upload file: " + uploadPath);
            File uploadFile;
            if (uploadPath.startsWith("file://")) {
                try {
                    uploadFile = new File(URLDecoder.decode(uploadPath.substring(7), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    uploadFile = new File(uploadPath.substring(7));
                }
            } else if (uploadPath.startsWith("file:")) {
                try {
                    uploadFile = new File(URLDecoder.decode(uploadPath.substring(5), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    uploadFile = new File(uploadPath.substring(5));
                }
            } else {
                uploadFile = new File(uploadPath);
            }

            L.e("upload file 2: " + uploadFile.getPath());

            // The callback remembers which field of which section to overwrite with the returned
            // address.
            UploadCallback callBack = new UploadCallback(isThumb, section);
            ProgressRequestBody rb = new ProgressRequestBody(uploadFile, new ProgressMessenger(progressHandler, 1));
            try {
                // totalBytes grows with each file queued, so the percentage is measured against
                // all uploads started in this submission; it is reset when a submission starts.
                totalBytes += rb.contentLength();
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadTasks.add(callBack);
            // The upload runs asynchronously; its result arrives in callBack.onSuccess or
            // callBack.onFailure.
            CommonApi.request("upfile", callBack, type, index, rb);
        }
    }

    /**
     * Same flow as uploadMedia, except that a local file goes to "testupfile" with cccId and
     * UPLOAD_FLAG. An asset source is copied to "temp_<index>_video.jpg" and then sent as the
     * section's image thumb.
     */
    private void uploadMediaForTest(String type, SectionBean section, boolean isThumb, int index) {
        String uploadPath = isThumb ? section.thumb : section.url;
        if (uploadPath.startsWith(HTTP_PREFIX)) {
            pendingUploads--;
        } else if (uploadPath.startsWith("file:///android_asset/")) {
            new AsyncTask<Void, Void, String>() {

                private final String assetPath;

                {
                    assetPath = uploadPath;
                }

                @Override
                protected String doInBackground(Void... params) {
                    String savePath = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        String fileName = assetPath.substring(assetPath.indexOf("file:///android_asset/")
                                + "file:///android_asset/".length());
                        is = activity.getAssets().open(fileName);
                        savePath = new DownloadPathHelper()
                                .getFilePath(activity, Environment.DIRECTORY_PICTURES, "temp_" + index + "_video.jpg");
                        fos = new FileOutputStream(savePath);
                        byte[] buffer = new byte[1024];
                        int size;
                        while ((size = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, size);
                        }
                        fos.close();
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        savePath = null;
                    } finally {
                        FileUtils.closeQuietly(is);
                        FileUtils.closeQuietly(fos);
                    }
                    return savePath;
                }

                @Override
                protected void onPostExecute(String savePath) {
                    super.onPostExecute(savePath);
                    L.e("savePath: " + savePath);
                    if (savePath != null) {
                        // The copied asset is stored in section.thumb, not section.url, and
                        // uploaded through uploadMedia as an image thumbnail.
                        section.thumb = savePath;
                        uploadMedia("image", section, true, index);
                    } else {
                        pendingUploads--;
                        failedUploads++;
                        endFailedPublish();
                    }
                }
            }.execute();
        } else {
            L.e("upload file: " + uploadPath);
            File uploadFile;
            if (uploadPath.startsWith("file://")) {
                try {
                    uploadFile = new File(URLDecoder.decode(uploadPath.substring(7), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    uploadFile = new File(uploadPath.substring(7));
                }
            } else if (uploadPath.startsWith("file:")) {
                try {
                    uploadFile = new File(URLDecoder.decode(uploadPath.substring(5), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    uploadFile = new File(uploadPath.substring(5));
                }
            } else {
                uploadFile = new File(uploadPath);
            }

            L.e("upload file 2: " + uploadFile.getPath());

            UploadCallback callBack = new UploadCallback(isThumb, section);
            ProgressRequestBody rb = new ProgressRequestBody(uploadFile, new ProgressMessenger(progressHandler, 1));
            try {
                totalBytes += rb.contentLength();
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadTasks.add(callBack);
            CommonApi.request("testupfile", callBack, type, index, cccId, UPLOAD_FLAG, rb);
        }
    }

    private void submitAnswer() {
        String userTocken = UserSession.getInstance().getToken(activity);
        WendaApi.AnswerQaParams params = new WendaApi.AnswerQaParams();
        params.tid = questionId;
        params.content = buildContentJson(sections);
        params.token = userTocken;
        // cccId is sent only when a video section was queued; otherwise an empty string goes.
        params.cccid = mediaType.equals("video") ? cccId : "";
        WendaApi.request("userhuida", publishCallback, params);
    }

    /**
     * Builds one JSON object per section. type is always written, and text, url and thumb only
     * when non-null, so a text section carries only type and text.
     */
    private static JSONArray buildContentJson(ArrayList<SectionBean> sections) {
        JSONArray array = new JSONArray();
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
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_expert_detail_ask:
                if (sections == null || sections.size() == 0) {
                    ToastUtils.showTextResource(activity, R.string.create_post_detail_hint);
                } else {
                    // A new cccId is built for every attempt, so a retry after a failure uses a
                    // fresh value.
                    cccId = UserSession.getInstance().getToken(activity) + IntUtils.formatDate(new Date());
                    startUpload();
                }
                break;
        }
    }

    /**
     * Completion handler for one upload, carrying the section and the field it rewrites.
     */
    private class UploadCallback implements ApiCallback<UploadFileBean> {
        private SectionBean section;
        private boolean isThumb;

        public UploadCallback(boolean isThumb, SectionBean section) {
            this.isThumb = isThumb;
            this.section = section;
        }

        @Override
        public void onSuccess(UploadFileBean response) {
            // A null response counts as a failure, but the remote address is not written.
            if (response != null) {
                if (isThumb) {
                    section.thumb = "http://" + response.url;
                } else {
                    section.url = "http://" + response.url;
                }
            } else {
                failedUploads++;
            }
            pendingUploads--;
            L.e("UploadFileCallback: " + pendingUploads + ", " + failedUploads);
            // Only the last upload to finish can submit. If any earlier one failed,
            // endFailedPublish closes the dialog once nothing is pending.
            if (pendingUploads <= 0 && failedUploads <= 0) {
                submitAnswer();
            } else {
                endFailedPublish();
            }
        }

        @Override
        public void onFailure(ApiError error) {
            pendingUploads--;
            failedUploads++;
            L.e("UploadFileCallback error: " + pendingUploads + ", " + failedUploads);
            endFailedPublish();
        }
    }

    /**
     * Acts only when nothing is pending and something failed. Example: 3 pending, the first fails
     * (2 pending, 1 failed, no action), the other two succeed, and the last success reaches 0
     * pending and dismisses the dialog here.
     */
    private void endFailedPublish() {
        if (pendingUploads <= 0 && failedUploads > 0) {
            loadingDialog.dismiss();
            ToastUtils.showTextResource(activity, R.string.update_answer_error);
            isSubmitting = false;
        }
    }

    /**
     * Handles the answer submission and decides whether the activity finishes.
     */
    private ApiCallback<PublishSuccessBean> publishCallback = new ApiCallback<PublishSuccessBean>() {

        @Override
        public void onSuccess(PublishSuccessBean response) {
            // A non-empty cccid in the response finishes the activity after the success message.
            // Otherwise the activity stays open, and isSubmitting is cleared so the user can
            // submit again.
            if (!TextUtils.isEmpty(response.cccid)) {
                loadingDialog.dismiss();
                ToastUtils.showText(activity, activity.getString(R.string.create_post_publish_success_quickly_general));
                sections.clear();
                EventBus.getDefault().post(new ExpertAnswerEvent());
                activity.finish();
            } else {
                loadingDialog.dismiss();
                ToastUtils.showText(activity, activity.getString(R.string.answer_ok));
                sections.clear();
                EventBus.getDefault().post(new ExpertAnswerEvent());
                isSubmitting = false;
            }
        }

        @Override
        public void onFailure(ApiError error) {
            // Any error dismisses the dialog and clears isSubmitting; only a 400 error with a
            // message shows that message.
            loadingDialog.dismiss();
            isSubmitting = false;
            if (error.code == 400 && error.message != null) {
                ToastUtils.showText(activity, error.message);
            }
        }
    };

    /**
     * Assigned in initViews during construction, before any upload can report progress.
     */
    private Handler progressHandler;
}
