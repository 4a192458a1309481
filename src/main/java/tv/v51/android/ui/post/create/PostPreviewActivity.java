package tv.v51.android.ui.post.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.HomeworkApi;
import tv.v51.android.api.ProgressMessenger;
import tv.v51.android.api.ProgressRequestBody;
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.db.DatabaseManager;
import tv.v51.android.db.Post;
import tv.v51.android.download.DownloadPathHelper;
import tv.v51.android.lib.cutaudio.view.LoadingDialog;
import tv.v51.android.model.CateBean;
import tv.v51.android.model.PublishSuccessBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UploadFileBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;

import unnamed.ApiError;
import unnamed.FileUtils;
import unnamed.ModifyListEvent;
import unnamed.PostPublishEvent;
import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;
import unnamed.DateUtils;

import wxc.android.logwriter.L;

public class PostPreviewActivity extends BaseActivity {

	private static final String EXTRA_POST = "post";
	private static final String EXTRA_IS_MODIFY = "is_modify";
	private static final String EXTRA_IS_ARC_TYPE = "is_arcType";
	private static final String HTTP_PREFIX = "http://";
	private static final int HTTP_PREFIX_LENGTH = HTTP_PREFIX.length();
	private static final String TAG = "PostPreviewActivity";
	@InjectView
	private ToolbarPage titlePresenter = new ToolbarPage();

	private Post post;
	private boolean isModify;
	/**
	 * Uploads not yet finished in the current send. uploadSections sets it, and it drops by one
	 * per skip, completion or failure, so reaching zero marks the end of the batch.
	 */
	private int pendingUploads;
	/**
	 * Uploads that ended without a usable result. Any nonzero value at the end of the batch leads
	 * to onPublishFailed instead of submitPost.
	 */
	private int failedUploads;
	/**
	 * Callbacks of the uploads started in the current send, cleared at the start of each send.
	 */
	private ArrayList<UploadFileCallback> uploadList;
	private LoadingDialog loadingDialog;
	private Handler handler;
	/**
	 * Bytes reported sent so far, summed from progress messages. Together with totalBytes it
	 * drives the dialog percentage.
	 */
	private long uploadedBytes = 0l;
	/**
	 * Sum of contentLength over every request body created in this activity.
	 */
	private long totalBytes = 0l;
	private String arcType;

	// 判斷是否重複傳送
	private boolean isPublishing;

	/**
	 * Built from the user token and the current date on each send tap. It goes with video uploads
	 * and, when a video was uploaded, with the submit request.
	 */
	private String cccid = "";

	private String uploadType = "";

	/**
	 * Passes the post as a Parcelable extra. CLEAR_TOP reuses an instance already in the back
	 * stack, and NEW_TASK is added because Android requires it when starting an activity from a
	 * non-Activity context.
	 */
	public static void start(Context context, Post post, boolean isModify,
			String arcType) {
		Intent intent = new Intent(context, PostPreviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(EXTRA_IS_ARC_TYPE, arcType);
		intent.putExtra(EXTRA_IS_MODIFY, isModify);
		intent.putExtra(EXTRA_POST, post);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titlePresenter.showBackTitleRes(R.string.create_post_preview);
		titlePresenter.setRightTextRes(R.string.comment_send);
		titlePresenter.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回到上頁
				onBackPressed();
			}
		});
		titlePresenter.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new cccid is built on every tap, though uploadSections does nothing while
				// isPublishing is set.
				String userToken = UserSession.getInstance().getToken(PostPreviewActivity.this);
				// 產生辨識碼
				cccid = userToken + DateUtils.format(new Date());

				uploadSections();
			}
		});
		post = getIntent().getParcelableExtra(EXTRA_POST);
		isModify = getIntent().getBooleanExtra(EXTRA_IS_MODIFY, false);
		arcType = getIntent().getStringExtra(EXTRA_IS_ARC_TYPE);

		L.e("mArcType ------> " + arcType);

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout ll = ViewFinder.find(this, R.id.ll_post_preview);
		TextView title = (TextView) inflater.inflate(
				R.layout.item_post_preview_title, ll, false);
		// The preview title comes from post.thumbUrl, the same field submitPost sends as the
		// title.
		title.setText(post.thumbUrl);
		ll.addView(title);

		ProductDetailActivity.renderDetailSections(this, ll, post.sections, !isModify);

		if (post.categories != null) {
			TextView label = (TextView) inflater.inflate(
					R.layout.item_post_preview_labels, ll, false);
			// All category names go into one TextView, each followed by a space, e.g. "A B ".
			for (CateBean cate : post.categories) {
				label.append(cate.classifyname + " ");
			}
			ll.addView(label);
		}

		// Handles progress messages on the main thread. arg1 1 matches the 1 given to each
		// ProgressMessenger, and what carries the bytes sent since the last message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1: // 上傳更新進度紀錄(本次累加結果)
					if (msg.what > 0) {
						uploadedBytes += (msg.what);
						int progress = 0;
						// Example: with totalBytes 1000 and uploadedBytes 600, this gives 600/2 =
						// 300, times 100 = 30000, divided by 1000 = 30. The checks below clamp the
						// result to 0..100.
						progress = (int) (((uploadedBytes) / 2) * 100 / (totalBytes));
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
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_post_preview;
	}

	@Override
	public void onBackPressed() {
		// A post with no database id, or whose type is not 1, reopens the editor with this post
		// instead of a plain back. onPublishFailed sets type 1 before it saves a draft.
		if (post.postId == null || post.type != 1) {
			CreatePostActivity.startEditPost(this, post, "1");
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private Post copyZimeitiContent(Post post, boolean flag){
		// 如果是自媒體 , 複製一份文章内容
		if(flag) {
			SectionBean section;
			for (int i = 0; i < post.sections.size(); i++){
				if(post.sections.get(i).type.equals("zimeiti")) {
					section = new SectionBean();
					section.content2 = post.sections.get(i).content2;
				}
			}
		}

		return post;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each section reserves two upload slots. Image sections give one back and upload only url,
	 * audio uploads url and thumb, video uploads url through uploadVideoSection plus thumb, and
	 * other types give both back. Example: sections image, text and video start at 6, drop to 5
	 * after the image and to 3 after the text, leaving 3 pending if every file is local.
	 */
	private void uploadSections() {
		// 如果現在還是false 可以發文
		if (isPublishing == false) {
			isPublishing = true;
			if (uploadList == null) {
				uploadList = new ArrayList<UploadFileCallback>();
			}
			uploadList.clear();
			// A new dialog is made for each send; every outcome path dismisses it.
			loadingDialog = new LoadingDialog(this, getResources().getString(
					R.string.loading_content), true, false);
			loadingDialog.show();

			if (post.sections != null) {
				pendingUploads = post.sections.size() * 2;
				failedUploads = 0;
				L.e("publishPost: " + pendingUploads + ", " + failedUploads);
				for (int i = 0; i < post.sections.size(); i++) {
					SectionBean section = post.sections.get(i);
					if ("image".equals(section.type)) {
						pendingUploads--;
						uploadSection("image", section, false, i);
					} else if ("audio".equals(section.type)) {
						uploadSection("audio", section, false, i);
						uploadSection("image", section, true, i);
					} else if ("video".equals(section.type)) {
						uploadVideoSection("video", section, false, i);
						uploadSection("image", section, true, i);
					} else {
						pendingUploads -= 2;
					}
				}
				if (pendingUploads <= 0) {
					submitPost();
				}
			}
		}

	}

	private void uploadSection(String fileType, SectionBean section,
			boolean isThumb, int order) {
		String path = isThumb ? section.thumb : section.url;

		if (path.startsWith(HTTP_PREFIX)) { // only upload local file
			pendingUploads--;
		} else if (isModify && !(new File(path)).exists()) {
			pendingUploads--;
		} else if (path.startsWith("file:///android_asset/")) {

			// An asset cannot be sent as a File. It is first copied to a temporary file, and this
			// method is called again with that path; that second call releases the slot, not this
			// one.
			final String assetPath = path;

			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String savePath = null;
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						String imageName = assetPath
								.substring(assetPath
										.indexOf("file:///android_asset/")
										+ "file:///android_asset/".length());

						is = getAssets().open(imageName);
						// The temp name uses the section order and a thumb suffix, e.g.
						// temp_2_thumb.jpg, so files of different sections do not overwrite each
						// other.
						savePath = (new DownloadPathHelper())
								.getFilePath(getApplicationContext(),
										Environment.DIRECTORY_PICTURES,
										"temp_" + order + (isThumb ? "_thumb" : "") + ".jpg");
						fos = new FileOutputStream(savePath);
						byte[] buf = new byte[1024];
						int len = 0;
						while ((len = is.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
						fos.close();
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						savePath = null;
					} finally {
						// These calls also close the streams when an exception skipped the
						// explicit close above.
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
						// 以複製後的檔案取代原本讀取的路徑再上傳
						if (isThumb) {
							section.thumb = savePath;
						} else {
							section.url = savePath;
						}
						uploadSection("image", section, isThumb, order);
					} else {
						// A failed copy counts as a finished but failed upload. If it was the last
						// one pending the send fails here; otherwise the last upload callback
						// reports it.
						pendingUploads--;
						failedUploads++;
						if (pendingUploads <= 0) {
							onPublishFailed();
						}
					}
				}
			};
			task.execute();

		} else {
			L.e("upload file: " + path);
			File file;
			if (path.startsWith("file://")) {
				try {
					file = new File(URLDecoder.decode(path.substring(7),
							"utf-8"));
				} catch (UnsupportedEncodingException e) {
					file = new File(path.substring(7));
				}
			} else if (path.startsWith("file:")) {
				try {
					file = new File(URLDecoder.decode(path.substring(5),
							"utf-8"));
				} catch (UnsupportedEncodingException e) {
					file = new File(path.substring(5));
				}
			} else {
				file = new File(path);
			}

			L.e("upload file 2: " + file.getPath());
			UploadFileCallback callback = new UploadFileCallback(isThumb,
					section);
			// On success the callback itself rewrites the section field.
			uploadList.add(callback);

			// The body reports its progress to handler with arg1 1.
			ProgressRequestBody rb = new ProgressRequestBody(file,
					new ProgressMessenger(handler, 1));
			// If the length cannot be read, that file is left out of totalBytes.
			try {
				// 累加file length in bytes
				totalBytes += (rb.contentLength());
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Sent as an "upfile" request with the file type and section order; the result arrives
			// in callback.
			CommonApi.request("upfile", callback, fileType, order, rb);
		}

	}

	/**
	 * Follows uploadSection with three differences. It sets uploadType. An asset path is copied to
	 * temp_<order>_video.jpg and uploaded as the section's thumb image. A local file goes to
	 * "testupfile" together with cccid and arcType.
	 */
	private void uploadVideoSection(String fileType, SectionBean section,
			boolean isThumb, int order) {

		String path = isThumb ? section.thumb : section.url;

		if (path.startsWith(HTTP_PREFIX)) { // only upload local file
			pendingUploads--;
		} else {

			uploadType = "video";

			if (isModify && !(new File(path)).exists()) {
				pendingUploads--;
			} else if (path.startsWith("file:///android_asset/")) {

				final String assetPath = path;

				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String savePath = null;
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							String imageName = assetPath.substring(assetPath
									.indexOf("file:///android_asset/")
									+ "file:///android_asset/".length());

							is = getAssets().open(imageName);
							savePath = (new DownloadPathHelper())
									.getFilePath(getApplicationContext(),
											Environment.DIRECTORY_PICTURES,
											"temp_" + order + "_video.jpg");
							fos = new FileOutputStream(
									savePath);
							byte[] buf = new byte[1024];
							int len = 0;
							while ((len = is.read(buf)) > 0) {
								fos.write(buf, 0, len);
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
							// The copied file replaces section.thumb, not section.url, and goes up
							// as a thumb image. That call releases this slot.
							section.thumb = savePath;
							uploadSection("image", section, true, order);
						} else {
							pendingUploads--;
							failedUploads++;
							if (pendingUploads <= 0) {
								onPublishFailed();
							}
						}
					}
				};
				task.execute();

			} else {
				L.e("upload file: " + path);
				File file;
				if (path.startsWith("file://")) {
					try {
						file = new File(URLDecoder.decode(path.substring(7),
								"utf-8"));
					} catch (UnsupportedEncodingException e) {
						file = new File(path.substring(7));
					}
				} else if (path.startsWith("file:")) {
					try {
						file = new File(URLDecoder.decode(path.substring(5),
								"utf-8"));
					} catch (UnsupportedEncodingException e) {
						file = new File(path.substring(5));
					}
				} else {
					file = new File(path);
				}

				L.e("upload file 2: " + file.getPath());
				UploadFileCallback callback = new UploadFileCallback(isThumb,
						section);
				uploadList.add(callback);

				ProgressRequestBody rb = new ProgressRequestBody(file,
						new ProgressMessenger(handler, 1));

				try {
					long temp = rb.contentLength();
					L.e("視頻長度-----> " + temp);
					// 累加file length in bytes
					totalBytes += (temp);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The video request carries this send's cccid and the arcType from the intent. The
				// same cccid goes with the submit request, because uploadType is now "video".
				if (cccid.equals("")) {
					CommonApi.request("testupfile", callback, fileType, order,
							"", arcType, rb);
				} else {
					CommonApi.request("testupfile", callback, fileType, order,
							cccid, arcType, rb);
				}

			}

		}

	}

	/**
	 * Completion handler for one file upload, tied to one section field picked by isThumb.
	 */
	private class UploadFileCallback implements ApiCallback<UploadFileBean> {
		private boolean isThumb;
		private SectionBean section;

		public UploadFileCallback(boolean isThumb, SectionBean section) {
			this.isThumb = isThumb;
			this.section = section;
		}

		@Override
		public void onSuccess(UploadFileBean uploadFileBean) {
			if (uploadFileBean != null) {
				if (isThumb) {
					section.thumb = HTTP_PREFIX + uploadFileBean.url;
				} else {
					section.url = HTTP_PREFIX + uploadFileBean.url;
				}
			} else {
				failedUploads++;
			}

			pendingUploads--;
			L.e("UploadFileCallback: " + pendingUploads + ", " + failedUploads);
			// The last upload to finish decides: submit when nothing failed, otherwise save a
			// draft through onPublishFailed.
			if (pendingUploads <= 0 && failedUploads <= 0) {
				submitPost();
			} else if (pendingUploads <= 0) {
				onPublishFailed();
			}
		}

		@Override
		public void onFailure(ApiError error) {
			pendingUploads--;
			failedUploads++;
			L.e("UploadFileCallback error: " + pendingUploads + ", "
					+ failedUploads);
			// A failure that is not the last pending upload is only counted. The final completion,
			// success or failure, sees failedUploads and fails the send.
			if (pendingUploads <= 0 && failedUploads > 0) {
				onPublishFailed();
			}
		}
	}

	/**
	 * When modifying, a null summary selects ZimeitiApi edit with title as aid; otherwise
	 * QuanZiApi edit runs with summary as cid. When adding, a non-null coverUrl selects
	 * HomeworkApi add with it as jiaoid; otherwise the same summary test picks ZimeitiApi or
	 * QuanZiApi. Every branch sends thumbUrl as title and link as location.
	 */
	private void submitPost() {

		String token = UserSession.getInstance().getToken(PostPreviewActivity.this);
		if (isModify) {
			if (post.summary == null) {

				ZimeitiApi.AddParams params = new ZimeitiApi.AddParams();
				params.aid = post.title;
				params.title = post.thumbUrl;
				params.location = post.link;
				// Only the ZimeitiApi branches send categories.
				if (post.categories != null) {
					params.cate = toCatesJson(post.categories);
				}
				if (post.users != null) {
					params.atusers = toUsersJson(post.users);
				}
				params.content = toSectionsJson(post.sections);

				L.e("\u81ea\u5a92\u4f53\u5185\u5bb9 content \uff1a" + params.content);

				// cccid is sent only when a video was uploaded in this activity; otherwise an
				// empty string is sent.
				if (uploadType.equals("video")) {
					ZimeitiApi.request("edit", publishCallback, token, cccid,
							params);
				} else {
					ZimeitiApi.request("edit", publishCallback, token, "",
							params);
				}

			} else {

				QuanZiApi.AddParams params = new QuanZiApi.AddParams();
				params.aid = post.title;
				params.cid = post.summary;
				params.title = post.thumbUrl;
				params.location = post.link;
				if (post.users != null) {
					params.atusers = toUsersJson(post.users);
				}
				params.content = toSectionsJson(post.sections);

				if (uploadType.equals("video")) {
					QuanZiApi.request("edit", publishCallback, token, cccid,
							params);
				} else {
					QuanZiApi.request("edit", publishCallback, token, "",
							params);
				}

			}
		} else {
			if (post.coverUrl != null) {
				HomeworkApi.AddParams params = new HomeworkApi.AddParams();
				params.jiaoid = post.coverUrl;
				params.title = post.thumbUrl;
				params.location = post.link;
				if (post.users != null) {
					params.atusers = toUsersJson(post.users);
				}
				params.content = toSectionsJson(post.sections);
				// The HomeworkApi request carries neither cccid nor categories.
				HomeworkApi.request("add", publishCallback, token, params);
			} else if (post.summary == null) {

				ZimeitiApi.AddParams params = new ZimeitiApi.AddParams();
				params.title = post.thumbUrl;
				params.location = post.link;
				if (post.categories != null) {
					params.cate = toCatesJson(post.categories);
				}
				if (post.users != null) {
					params.atusers = toUsersJson(post.users);
				}
				params.content = toSectionsJson(post.sections);

				// Only new ZimeitiApi posts send extra, as ifhuo.
				if (post.extra != null) {
					params.ifhuo = post.extra;
				}

				L.e("\u81ea\u5a92\u4f53\u5185\u5bb9 content \uff1a" + params.content);

				if (uploadType.equals("video")) {
					ZimeitiApi.request("add", publishCallback, token, cccid,
							params);
				} else {
					ZimeitiApi.request("add", publishCallback, token, "",
							params);
				}

			} else {
				QuanZiApi.AddParams params = new QuanZiApi.AddParams();
				params.cid = post.summary;
				params.title = post.thumbUrl;
				params.location = post.link;
				if (post.users != null) {
					params.atusers = toUsersJson(post.users);
				}
				params.content = toSectionsJson(post.sections);
				if (uploadType.equals("video")) {
					QuanZiApi.request("add", publishCallback, token, cccid,
							params);
				} else {
					QuanZiApi.request("add", publishCallback, token, "",
							params);
				}
			}
		}

	}

	/**
	 * Handles the publish reply for all five submit branches.
	 */
	private ApiCallback<PublishSuccessBean> publishCallback = new ApiCallback<PublishSuccessBean>() {
		@Override
		public void onSuccess(PublishSuccessBean successBean) {
			loadingDialog.dismiss();
			// 區分編輯
			if (isModify == false) {
				// 是否有加集分
				if ("1".equals(successBean.jiajifen)) {
					// Four toasts are possible: jiajifen "1" picks the points variants, and a
					// non-empty cccid in the reply picks the quick variants.
					if (!TextUtils.isEmpty(successBean.cccid)) {
						ToastUtils
								.showSuccess(PostPreviewActivity.this,
										getString(R.string.create_post_publish_success_quickly));
					} else {
						ToastUtils.showSuccess(PostPreviewActivity.this,
								getString(R.string.create_post_publish_success_points));
					}

				} else {

					if (!TextUtils.isEmpty(successBean.cccid)) {
						ToastUtils
								.showSuccess(PostPreviewActivity.this,
										getString(R.string.create_post_publish_success_quickly_general));
					} else {
						ToastUtils.showSuccess(PostPreviewActivity.this,
								getString(R.string.create_post_publish_success));
					}

				}

				// New posts raise PostPublishEvent. Edits raise PostEditedEvent, and also
				// ModifyListEvent when the reply carries a cccid.
				EventBus.getDefault().post(new PostPublishEvent());
			} else {
				EventBus.getDefault().post(new PostEditedEvent());
				// In the edit branch, successBean.cccid is checked with isEmpty, like the
				// checks used above.
				if (!TextUtils.isEmpty(successBean.cccid)) {
					EventBus.getDefault().post(new ModifyListEvent());
				}

			}
			// A post loaded from the local database has a postId; once it is published, the stored
			// copy is deleted.
			if (post.postId != null) {
				DatabaseManager.getInstance().deletePost(post);
			}
			finish();
		}

		@Override
		public void onFailure(ApiError error) {
			// A 400 with a message is shown as it is, and the activity stays open with
			// isPublishing cleared so the user can send again. Any other failure saves a draft and
			// closes.
			if (error.code == 400 && error.message != null) {
				loadingDialog.dismiss();
				ToastUtils.show(PostPreviewActivity.this, error.message);
				isPublishing = false;
			} else {
				onPublishFailed();
			}
		}
	};

	/**
	 * Sets type to 1, the value onBackPressed checks, stores the post locally, then closes the
	 * preview.
	 */
	private void onPublishFailed() {
		post.type = 1;
		DatabaseManager.getInstance().savePost(this, post);
		loadingDialog.dismiss();
		ToastUtils.show(this, R.string.create_post_publish_error);
		finish();
	}

	private static JSONArray toSectionsJson(ArrayList<SectionBean> sections) {
		JSONArray array = new JSONArray();
		if (sections != null) {
			for (SectionBean section : sections) {
				try {
					JSONObject obj = new JSONObject();
					JSONObject obj2 = new JSONObject();
					obj.put("type", section.type);
					if (section.text != null) {
						obj.put("text", section.text);
					}

					if (section.url != null) {
						String url = section.url;
						if (url.startsWith(HTTP_PREFIX)) {
							url = section.url.substring(HTTP_PREFIX_LENGTH);
						}
						obj.put("url", url);
					}
					if (section.thumb != null) {
						String thumb = section.thumb;
						if (thumb.startsWith(HTTP_PREFIX)) {
							thumb = section.thumb.substring(HTTP_PREFIX_LENGTH);
						}
						obj.put("thumb", thumb);
					}

					if (section.type.equals("zimeiti")) {
						obj2.put("type", section.type);
						obj2.put("id", section.id);
						array.put(obj2);
					} else if (section.type.equals("quanzi")) {
						obj2.put("type", section.type);
						obj2.put("id", section.id);
						array.put(obj2);
					}

					// 修改商品設定
					else if (section.type.equals("product")) {
						obj2.put("type", section.type);
						obj2.put("id", section.id);
						array.put(obj2);
					}
					// 修改連結設定
					else if (section.type.equals("chain")) {
						obj2.put("type", section.type);
						obj2.put("url", section.text);
					}

					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}

	/**
	 * Each user becomes {id, name} built from id and username. A null list gives an empty array.
	 */
	private static JSONArray toUsersJson(ArrayList<UserBean> users) {
		JSONArray array = new JSONArray();
		if (users != null) {
			for (UserBean user : users) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("id", user.id);
					obj.put("name", user.username);
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}

	/**
	 * Each category becomes {id, name}, with classifyname as the name. A null list gives an empty
	 * array.
	 */
	private static JSONArray toCatesJson(ArrayList<CateBean> cates) {
		JSONArray array = new JSONArray();
		if (cates != null) {
			for (CateBean cate : cates) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("id", cate.id);
					obj.put("name", cate.classifyname);
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}

	/**
	 * Marker event raised after a successful edit.
	 */
	public static class PostEditedEvent {
	}

}
