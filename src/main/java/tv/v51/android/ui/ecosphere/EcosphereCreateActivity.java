/*
 * Collects a title, an introduction and one picture for a new circle, then submits them in two
 * network steps: the picture file is uploaded first, and the URL it returns is sent with the text
 * to create the circle. The toolbar's save button checks the fields in order and either starts the
 * upload or, when the current picture is already uploaded, goes straight to the create call. The
 * upload callback chains into the create call itself, and a successful create opens the new circle
 * and closes this screen. Leaving with any input opens a choice dialog whose answer comes back
 * through EventBus, so the activity registers in onCreate and unregisters in onDestroy.
 */
package tv.v51.android.ui.ecosphere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torrorio.android.R;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CreateSphereResultBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.UploadFileBean;
import tv.v51.android.presenter.SingleChoiceDialogPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.comment.SelectPicActivity;

import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class EcosphereCreateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built on the first back press and reused after that.
	 */
	private SingleChoiceDialogPresenter abandonDialog;
	private ImageView circleIcon;
	private EditText titleInput;
	private EditText introInput;
	private String placeholder;
	/**
	 * Both callbacks are assigned in initViews after the save listener is set; the listener reads
	 * them only when clicked, so they exist by then.
	 */
	private BaseApiCallback<UploadFileBean> uploadCallback;
	private BaseApiCallback<CreateSphereResultBean> createCallback;

	@InjectView
	private ToolbarPage titleBar = new ToolbarPage();

	private String userId = "";
	/**
	 * Stays empty until an upload succeeds; a null URL from the server is also stored as empty.
	 */
	private String imageUrl = "";
	private String title = "";
	private String intro = "";
	/**
	 * Empty means no picture has been chosen; both the save checks and the back-press check test
	 * for this.
	 */
	private String imagePath = "";
	/**
	 * True only after the current imagePath was uploaded, so a repeated save after a failed create
	 * skips the upload and calls create again.
	 */
	private boolean imageUploaded = false;

	private static final int REQUEST_SELECT_PIC = 101;

	// Intent params
	private static final String EXTRA_LIST = "list";

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, which Android requires when
	 * starting an activity from outside an activity.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, EcosphereCreateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		initViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ecosphere_create;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any successful result that carries the list extra is
		// taken as a picture choice.
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<String> imagePathList = data.getStringArrayListExtra(EXTRA_LIST);
			if (imagePathList != null && imagePathList.size() > 0) {
				// A new picture clears the upload flag so the next save uploads this file instead
				// of reusing the old URL.
				imageUploaded = false;
				imagePath = imagePathList.get(0);
				ImageLoader.getInstance().loadImage(circleIcon, "file://" + imagePath);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (abandonDialog == null) {
			String[] choiceMenu = getResources().getStringArray(R.array.ecosphere_create_abandon);
			abandonDialog = new SingleChoiceDialogPresenter(choiceMenu);
		}
		// The fields are read again here, so whitespace-only input counts as empty and the screen
		// closes without asking.
		title = titleInput.getText().toString().trim();
		intro = introInput.getText().toString().trim();
		if ("".equals(title) && "".equals(intro) && "".equals(imagePath)) {
			super.onBackPressed();
		} else {
			abandonDialog.show(this);
		}
	}

	private void initViews() {
		userId = UserSession.getInstance().getUserId(this);
		circleIcon = ViewFinder.find(this, R.id.iv_create_circle_icon);
		titleInput = ViewFinder.find(this, R.id.et_create_input_title);
		introInput = ViewFinder.find(this, R.id.et_create_input_intro);
		circleIcon.setOnClickListener(this);

		titleBar.setTitleRes(R.string.ecosphere_create);
		titleBar.setLeftIconRes(R.drawable.ic_back);
		titleBar.setRightTextRes(R.string.ecosphere_create_save);
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title = titleInput.getText().toString().trim();
				intro = introInput.getText().toString().trim();
				// Checks run in this order: title, introduction, then picture; the first one
				// missing shows its toast and nothing is sent.
				if ("".equals(title)) {
					ToastUtils.show(EcosphereCreateActivity.this, getString(R.string.ecosphere_create_input_title1));
				} else if ("".equals(intro)) {
					ToastUtils.show(EcosphereCreateActivity.this, getString(R.string.ecosphere_create_input_intro1));
				} else if ("".equals(imagePath)) {
					ToastUtils.show(EcosphereCreateActivity.this, getString(R.string.ecosphere_create_sel_icon));
				} else if (!imageUploaded) {
					File imageFile = new File(imagePath);
					// Only the upload starts here; the create request is sent from uploadCallback
					// once the URL is known.
					CommonApi.request("upfile", uploadCallback, "image", 0, imageFile);
				} else {
					QuanZiApi.request("addcate", createCallback, userId, title, intro, imageUrl);
				}
			}
		});
		uploadCallback = new BaseApiCallback<UploadFileBean>(this, getString(R.string.ecosphere_create_uploading)) {
			@Override
			public void onSuccess(UploadFileBean uploadFileBean) {
				super.onSuccess(uploadFileBean);
				imageUrl = uploadFileBean.url == null ? "" : uploadFileBean.url;
				imageUploaded = true;
				QuanZiApi.request("addcate", createCallback, userId, title, intro, imageUrl);
			}
		};
		createCallback = new BaseApiCallback<CreateSphereResultBean>(this, getString(R.string.ecosphere_create_submiting)) {
			@Override
			public void onSuccess(CreateSphereResultBean createSphereResultBean) {
				super.onSuccess(createSphereResultBean);
				// Builds the circle locally from the submitted values and the new id, so the
				// content screen can open without fetching it again.
				PostBean post = new PostBean();
				post.id = createSphereResultBean.id;
				post.quanimg = imageUrl;
				post.quanname = title;
				post.quannotice = intro;
				post.fansnum = "1";
				post.creatid = UserSession.getInstance().getUserId(EcosphereCreateActivity.this);
				EcosphereContentListActivity.launch(EcosphereCreateActivity.this, post, true);
				// Finishing removes the form, so going back from the new circle does not return to
				// it.
				finish();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_create_circle_icon:
				ArrayList<String> selPicList = new ArrayList<>();
				// The current picture is passed in with a limit of 1, so the picker can show it as
				// already selected.
				if (!"".equals(imagePath)) {
					selPicList.add(imagePath);
				}
				SelectPicActivity.startForActivity(this,
						REQUEST_SELECT_PIC, 1, selPicList);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onItemClickEvent(SingleChoiceDialogPresenter.ChoiceEvent event) {
		// Any choice closes the dialog; only position 0 also closes the screen.
		abandonDialog.dismiss();
		if (event.position == 0) {
			finish();
		}
	}
}
